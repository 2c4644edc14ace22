/*
 * Picks a vehicle's body collision boxes by type, config filters and size limits, falling back
 * from the active boxes to all boxes when none qualify. The boxes are merged into either
 * world-axis bounds (BodyBounds) or a rectangle turned to the vehicle's heading in the horizontal
 * plane (BodyFootprint). These give gap, overlap and separating-axis contact tests.
 * refreshBodyHitboxes first runs the vehicle's own collision-box update by reflection so the boxes
 * match its current state, then overwrites the encompassing box from those bounds.
 */
package dev.codex.ivcollisionradio.collision;

import dev.codex.ivcollisionradio.config.AddonConfig;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import minecrafttransportsimulator.baseclasses.BoundingBox;
import minecrafttransportsimulator.baseclasses.Point3D;
import minecrafttransportsimulator.entities.instances.EntityVehicleF_Physics;
import minecrafttransportsimulator.jsondefs.JSONAnimationDefinition;
import minecrafttransportsimulator.jsondefs.JSONCollisionGroup;

final class VehicleHitboxUtil {
    /**
     * Length below which a horizontal vector counts as zero, used to skip degenerate axes and to
     * fall back to another forward direction.
     */
    private static final double EPSILON = 0.0001D;
    /**
     * Resolved once when the class loads. It is null when no class in the hierarchy declares the
     * method, and then the native update is skipped.
     */
    private static final Method UPDATE_COLLISION_BOXES = findUpdateCollisionBoxesMethod();

    private VehicleHitboxUtil() {
    }

    /**
     * The update must come first, because compaction reads the collision boxes it produces.
     */
    static void refreshBodyHitboxes(EntityVehicleF_Physics vehicle) {
        runNativeCollisionUpdate(vehicle);
        compactOuterHitbox(vehicle);
    }

    /**
     * The result may be empty when neither collection has a usable box, which makes bodyBounds and
     * bodyFootprint return null.
     */
    static List<BoundingBox> bodyBoxes(EntityVehicleF_Physics vehicle) {
        List<BoundingBox> boxes = collectBodyBoxes(vehicle, vehicle.collisionBoxes);
        return boxes.isEmpty() ? collectBodyBoxes(vehicle, vehicle.allCollisionBoxes) : boxes;
    }

    static BodyBounds bodyBounds(EntityVehicleF_Physics vehicle) {
        return BodyBounds.from(bodyBoxes(vehicle));
    }

    static BodyFootprint bodyFootprint(EntityVehicleF_Physics vehicle) {
        return BodyFootprint.from(vehicle, bodyBoxes(vehicle));
    }

    /**
     * Keeps the source order and adds the same box objects that the source holds.
     */
    private static List<BoundingBox> collectBodyBoxes(EntityVehicleF_Physics vehicle, Collection<BoundingBox> source) {
        List<BoundingBox> boxes = new ArrayList<>();
        for (BoundingBox box : source) {
            if (isUsableBodyBox(vehicle, box)) {
                boxes.add(box);
            }
        }
        return boxes;
    }

    /**
     * A box qualifies only with a non-null collisionTypes containing VEHICLE or ENTITY, passing
     * each enabled ignore filter, and with all three radii above zero and no larger than
     * MAX_BODY_BOX_RADIUS. For example, with a maximum of 4 a box of width radius 5 is dropped.
     */
    private static boolean isUsableBodyBox(EntityVehicleF_Physics vehicle, BoundingBox box) {
        double maxRadius = AddonConfig.MAX_BODY_BOX_RADIUS.get();
        return box.collisionTypes != null
            && (box.collisionTypes.contains(JSONCollisionGroup.CollisionType.VEHICLE)
            || box.collisionTypes.contains(JSONCollisionGroup.CollisionType.ENTITY))
            && !(AddonConfig.IGNORE_PART_SLOT_HITBOXES.get() && vehicle.partSlotBoxes.containsKey(box))
            && !(AddonConfig.IGNORE_ACTION_HITBOXES.get() && box.definition != null && box.definition.action != null)
            && !(AddonConfig.IGNORE_DOOR_HITBOXES.get() && isDoorLikeBox(box))
            && box.widthRadius > 0D
            && box.heightRadius > 0D
            && box.depthRadius > 0D
            && box.widthRadius <= maxRadius
            && box.heightRadius <= maxRadius
            && box.depthRadius <= maxRadius;
    }

    // The collision box update is not public, so it is looked up through the class hierarchy.
    private static Method findUpdateCollisionBoxesMethod() {
        // The walk starts at the vehicle class and goes up through its superclasses, and the first
        // declaration found is used.
        Class<?> type = EntityVehicleF_Physics.class;
        while (type != null) {
            try {
                Method method = type.getDeclaredMethod("updateCollisionBoxes", boolean.class);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException ignored) {
                // The method is not declared on this class, so the parent is tried next. The loop
                // ends after Object, whose superclass is null.
                type = type.getSuperclass();
            }
        }
        return null;
    }

    private static void runNativeCollisionUpdate(EntityVehicleF_Physics vehicle) {
        if (UPDATE_COLLISION_BOXES == null) {
            return;
        }
        try {
            // Any reflective failure, including an exception thrown inside the method, is
            // swallowed, so compaction then works with the boxes as they already are.
            UPDATE_COLLISION_BOXES.invoke(vehicle, true);
        } catch (ReflectiveOperationException ignored) {
        }
    }

    /**
     * A box is door-like when the definition's variableName, the group's applyAfter, or any group
     * animation variable contains "door" in any letter case. For example, "Door_Left" matches.
     */
    private static boolean isDoorLikeBox(BoundingBox box) {
        if (containsDoor(box.definition == null ? null : box.definition.variableName)) {
            return true;
        }
        if (box.groupDef == null) {
            return false;
        }
        if (containsDoor(box.groupDef.applyAfter)) {
            return true;
        }
        if (box.groupDef.animations != null) {
            for (JSONAnimationDefinition animation : box.groupDef.animations) {
                if (containsDoor(animation.variable)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean containsDoor(String value) {
        return value != null && value.toLowerCase().contains("door");
    }

    /**
     * Two modes are used. Collapse mode makes the box a cube of OUTER_HITBOX_RADIUS around the
     * body centre, or around the vehicle position when there are no body boxes. Otherwise the box
     * is fitted to the body bounds plus a margin, and left untouched when there are no body boxes.
     */
    private static void compactOuterHitbox(EntityVehicleF_Physics vehicle) {
        if (!AddonConfig.COMPACT_OUTER_HITBOX.get()) {
            return;
        }

        BodyBounds bounds = bodyBounds(vehicle);
        if (AddonConfig.COLLAPSE_OUTER_HITBOX.get()) {
            Point3D center = bounds == null
                ? vehicle.position
                : new Point3D(
                (bounds.minX + bounds.maxX) / 2D,
                (bounds.minY + bounds.maxY) / 2D,
                (bounds.minZ + bounds.maxZ) / 2D);
            double radius = AddonConfig.OUTER_HITBOX_RADIUS.get();
            // The existing encompassing box is changed in place, not replaced.
            vehicle.encompassingBox.globalCenter.set(center);
            vehicle.encompassingBox.widthRadius = radius;
            vehicle.encompassingBox.heightRadius = radius;
            vehicle.encompassingBox.depthRadius = radius;
            return;
        }

        if (bounds == null) {
            return;
        }

        // Each radius is half the span plus the margin, with a floor of 0.35. For example, X
        // bounds -1..3 with margin 0.1 give centre x 1 and width radius 2.1, while a 0.2 high Y
        // span gives 0.2, which is raised to 0.35.
        double margin = AddonConfig.OUTER_HITBOX_MARGIN.get();
        vehicle.encompassingBox.globalCenter.set(
            (bounds.minX + bounds.maxX) / 2D,
            (bounds.minY + bounds.maxY) / 2D,
            (bounds.minZ + bounds.maxZ) / 2D);
        vehicle.encompassingBox.widthRadius = Math.max(0.35D, (bounds.maxX - bounds.minX) / 2D + margin);
        vehicle.encompassingBox.heightRadius = Math.max(0.35D, (bounds.maxY - bounds.minY) / 2D + margin);
        vehicle.encompassingBox.depthRadius = Math.max(0.35D, (bounds.maxZ - bounds.minZ) / 2D + margin);
    }

    /**
     * World-axis-aligned union of a set of boxes.
     */
    record BodyBounds(double minX, double maxX, double minY, double maxY, double minZ, double maxZ) {
        private static BodyBounds from(List<BoundingBox> boxes) {
            // Null stands for "no body" to every caller here.
            if (boxes.isEmpty()) {
                return null;
            }
            // The infinities are seeds, so the first box sets every bound.
            double minX = Double.POSITIVE_INFINITY;
            double maxX = Double.NEGATIVE_INFINITY;
            double minY = Double.POSITIVE_INFINITY;
            double maxY = Double.NEGATIVE_INFINITY;
            double minZ = Double.POSITIVE_INFINITY;
            double maxZ = Double.NEGATIVE_INFINITY;
            for (BoundingBox box : boxes) {
                minX = Math.min(minX, VehicleHitboxUtil.minX(box));
                maxX = Math.max(maxX, VehicleHitboxUtil.maxX(box));
                minY = Math.min(minY, VehicleHitboxUtil.minY(box));
                maxY = Math.max(maxY, VehicleHitboxUtil.maxY(box));
                minZ = Math.min(minZ, VehicleHitboxUtil.minZ(box));
                maxZ = Math.max(maxZ, VehicleHitboxUtil.maxZ(box));
            }
            return new BodyBounds(minX, maxX, minY, maxY, minZ, maxZ);
        }

        /**
         * True when the vertical gap is at most max(0.25, contact skin) and the horizontal
         * distance between the bounds is at most padding. For example, an xGap of 0.3 and a zGap
         * of 0.4 give a distance of 0.5, which passes with padding 0.5 but fails with 0.4.
         */
        boolean within(BodyBounds other, double padding) {
            double xGap = axisGap(minX, maxX, other.minX, other.maxX);
            double yGap = axisGap(minY, maxY, other.minY, other.maxY);
            double zGap = axisGap(minZ, maxZ, other.minZ, other.maxZ);
            double verticalPadding = Math.max(0.25D, AddonConfig.HITBOX_CONTACT_SKIN.get());
            return yGap <= verticalPadding && xGap * xGap + zGap * zGap <= padding * padding;
        }

        /**
         * Stretches the bounds back along -delta so they also cover where the body was before
         * moving by delta. For example, X 0..2 with delta.x 1 becomes -1..2. The other side stays
         * put because each bound keeps its original value through min or max.
         */
        BodyBounds swept(Point3D delta) {
            return new BodyBounds(
                Math.min(minX, minX - delta.x),
                Math.max(maxX, maxX - delta.x),
                Math.min(minY, minY - delta.y),
                Math.max(maxY, maxY - delta.y),
                Math.min(minZ, minZ - delta.z),
                Math.max(maxZ, maxZ - delta.z));
        }

        /**
         * X and Z are padded on both boxes, so the tolerance is twice the padding, while Y is
         * unpadded and touching counts as intersecting. For example, maxX 1 against other.minX 1.8
         * with padding 0.5 gives 1.5 >= 1.3, which is true.
         */
        boolean intersects(BodyBounds other, double padding) {
            return minX - padding <= other.maxX + padding
                && maxX + padding >= other.minX - padding
                && minY <= other.maxY
                && maxY >= other.minY
                && minZ - padding <= other.maxZ + padding
                && maxZ + padding >= other.minZ - padding;
        }
    }

    /**
     * Horizontal rectangle aligned with the vehicle's right and forward vectors, plus a world-Y
     * extent.
     */
    record BodyFootprint(Point3D center, Point3D right, Point3D forward,
                         double halfWidth, double halfDepth, double minY, double maxY) {
        private static BodyFootprint from(EntityVehicleF_Physics vehicle, List<BoundingBox> boxes) {
            if (boxes.isEmpty()) {
                return null;
            }
            Point3D forward = forwardVector(vehicle);
            Point3D right = rightVector(forward);
            double minRight = Double.POSITIVE_INFINITY;
            double maxRight = Double.NEGATIVE_INFINITY;
            double minForward = Double.POSITIVE_INFINITY;
            double maxForward = Double.NEGATIVE_INFINITY;
            double minY = Double.POSITIVE_INFINITY;
            double maxY = Double.NEGATIVE_INFINITY;
            // Each box centre is projected relative to the vehicle position. Its widthRadius is
            // applied along right and its depthRadius along forward.
            for (BoundingBox box : boxes) {
                Point3D offset = box.globalCenter.copy().subtract(vehicle.position);
                double rightCenter = offset.dotProduct(right, false);
                double forwardCenter = offset.dotProduct(forward, false);
                minRight = Math.min(minRight, rightCenter - box.widthRadius);
                maxRight = Math.max(maxRight, rightCenter + box.widthRadius);
                minForward = Math.min(minForward, forwardCenter - box.depthRadius);
                maxForward = Math.max(maxForward, forwardCenter + box.depthRadius);
                minY = Math.min(minY, VehicleHitboxUtil.minY(box));
                maxY = Math.max(maxY, VehicleHitboxUtil.maxY(box));
            }
            double centerRight = (minRight + maxRight) / 2D;
            double centerForward = (minForward + maxForward) / 2D;
            // right and forward have zero Y, so the centre keeps the vehicle position's Y.
            Point3D center = vehicle.position.copy()
                .addScaled(right, centerRight)
                .addScaled(forward, centerForward);
            // Half extents have a floor of 0.05 so that a projected radius is never zero.
            return new BodyFootprint(center, right, forward,
                Math.max(0.05D, (maxRight - minRight) / 2D),
                Math.max(0.05D, (maxForward - minForward) / 2D),
                minY, maxY);
        }

        /**
         * Separating-axis test over both rectangles' right and forward axes. The overlap on an
         * axis is the sum of the projected radii minus the distance between the centres. For
         * example, radii 1 and 1 with centres 0 and 2.5 give -0.5. With padding 0.3 this axis does
         * not separate (-0.5 + 0.6 > 0), but it clears the overlapping flag.
         */
        FootprintContact contactWith(BodyFootprint other, double padding) {
            double verticalGap = axisGap(minY, maxY, other.minY, other.maxY);
            // A vertical gap beyond max(0.25, contact skin) rules out contact before any
            // horizontal work is done.
            if (verticalGap > Math.max(0.25D, AddonConfig.HITBOX_CONTACT_SKIN.get())) {
                return null;
            }

            Point3D[] axes = {right, forward, other.right, other.forward};
            double bestOverlap = Double.POSITIVE_INFINITY;
            Point3D bestNormal = null;
            boolean overlapping = true;
            for (Point3D axisSource : axes) {
                Point3D axis = axisSource.copy();
                axis.y = 0D;
                // Near-zero axes are skipped.
                if (axis.length() < EPSILON) {
                    continue;
                }
                axis.normalize();
                double firstRadius = projectedRadius(axis);
                double secondRadius = other.projectedRadius(axis);
                double firstCenter = center.dotProduct(axis, false);
                double secondCenter = other.center.dotProduct(axis, false);
                double actualOverlap = firstRadius + secondRadius - Math.abs(secondCenter - firstCenter);
                // Separation beyond twice the padding on any axis ends the test with no contact.
                if (actualOverlap + padding * 2D <= 0D) {
                    return null;
                }
                if (actualOverlap <= 0D) {
                    overlapping = false;
                }
                // The smallest overlap chooses the normal. The flip makes the normal point from
                // this footprint toward the other.
                if (actualOverlap < bestOverlap) {
                    bestOverlap = actualOverlap;
                    bestNormal = axis;
                    if (secondCenter < firstCenter) {
                        bestNormal.invert();
                    }
                }
            }
            // Null here means every axis was skipped.
            if (bestNormal == null) {
                return null;
            }
            // The point lies midway between the centres. When the rectangles are separated,
            // bestOverlap is the most negative overlap, so gap is the largest separation along any
            // tested axis and penetration is zero.
            Point3D point = center.copy().add(other.center).scale(0.5D);
            return new FootprintContact(bestNormal, point, Math.max(0D, bestOverlap),
                bestOverlap >= 0D ? 0D : -bestOverlap, overlapping);
        }

        /**
         * Half extent of the rectangle along axis. For example, an axis at 45 degrees to right
         * with halfWidth 1 and halfDepth 2 gives about 0.707 + 1.414 = 2.12.
         */
        private double projectedRadius(Point3D axis) {
            return Math.abs(axis.dotProduct(right, false)) * halfWidth
                + Math.abs(axis.dotProduct(forward, false)) * halfDepth;
        }
    }

    record FootprintContact(Point3D normal, Point3D point, double penetration, double gap, boolean overlapping) {
    }

    /**
     * Rotates +Z by the vehicle orientation and flattens it. If that is near zero, the flattened
     * heading vector is used, and if that is also near zero, +Z.
     */
    private static Point3D forwardVector(EntityVehicleF_Physics vehicle) {
        Point3D forward = new Point3D(0D, 0D, 1D).rotate(vehicle.orientation);
        forward.y = 0D;
        if (forward.length() < EPSILON) {
            forward = vehicle.headingVector.copy();
            forward.y = 0D;
        }
        if (forward.length() < EPSILON) {
            return new Point3D(0D, 0D, 1D);
        }
        return forward.normalize();
    }

    private static Point3D rightVector(Point3D forward) {
        // (z, 0, -x) turns forward a quarter turn about Y. For example, forward (0,0,1) gives
        // right (1,0,0).
        return new Point3D(forward.z, 0D, -forward.x).normalize();
    }

    /**
     * These helpers treat a box as axis-aligned about its globalCenter, with each radius as a half
     * extent.
     */
    static double minX(BoundingBox box) {
        return box.globalCenter.x - box.widthRadius;
    }

    static double maxX(BoundingBox box) {
        return box.globalCenter.x + box.widthRadius;
    }

    static double minY(BoundingBox box) {
        return box.globalCenter.y - box.heightRadius;
    }

    static double maxY(BoundingBox box) {
        return box.globalCenter.y + box.heightRadius;
    }

    static double minZ(BoundingBox box) {
        return box.globalCenter.z - box.depthRadius;
    }

    static double maxZ(BoundingBox box) {
        return box.globalCenter.z + box.depthRadius;
    }

    /**
     * Returns 0 when the intervals overlap or touch, otherwise the distance between them. For
     * example, [0,1] and [1.5,3] give 0.5.
     */
    static double axisGap(double firstMin, double firstMax, double secondMin, double secondMax) {
        if (firstMax < secondMin) {
            return secondMin - firstMax;
        }
        if (secondMax < firstMin) {
            return firstMin - secondMax;
        }
        return 0D;
    }
}
