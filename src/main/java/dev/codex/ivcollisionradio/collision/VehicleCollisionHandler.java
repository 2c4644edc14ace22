/*
 * Detects and resolves collisions between loaded vehicle entities on each server world tick, built
 * on the vehicle physics of the simulation library. At the end of a tick every eligible vehicle is
 * gathered, pending push and yaw from earlier hits are applied, and then each unordered pair is
 * tested against its body hitboxes. Those hitboxes are widened by a contact skin that grows with
 * how far the two vehicles moved relative to each other. A found contact has its closing velocity
 * blocked and its overlap pushed apart; impulse, steering push, yaw, damage and a sound follow
 * only when the impact is fast enough and the pair's cooldown has passed. Every position or yaw
 * change is refreshed into the hitboxes and sent to clients, and two maps carry cooldowns and
 * decaying residual impacts between ticks.
 */
package dev.codex.ivcollisionradio.collision;

import dev.codex.ivcollisionradio.config.AddonConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import mcinterface1201.WrapperWorld;

import minecrafttransportsimulator.baseclasses.BoundingBox;
import minecrafttransportsimulator.baseclasses.Damage;
import minecrafttransportsimulator.baseclasses.Point3D;
import minecrafttransportsimulator.entities.instances.EntityVehicleF_Physics;
import minecrafttransportsimulator.mcinterface.InterfaceManager;
import minecrafttransportsimulator.packets.instances.PacketVehicleServerMovement;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class VehicleCollisionHandler {
    /**
     * Shared zero vectors; each use passes a copy, so outgoing deltas never alias these constants.
     */
    private static final Point3D ZERO_ROTATION = new Point3D();
    private static final Point3D ZERO_MOTION = new Point3D();
    /**
     * Threshold below which lengths, velocities, yaw angles and corrections are treated as zero.
     */
    private static final double EPSILON = 1.0E-4;

    /**
     * Game time before which a pair may not take another hard impact, keyed by the
     * order-independent pair key so one entry covers both orderings.
     */
    private final Map<CollisionKey, Long> cooldowns = new HashMap<>();
    /**
     * Decaying force and yaw still to be applied to a vehicle on later ticks, keyed by vehicle
     * UUID; at most one entry per vehicle, with new hits merged in.
     */
    private final Map<UUID, ResidualImpact> residualImpacts = new HashMap<>();

    /**
     * Runs once per level tick in the END phase, on server levels only, and does nothing while
     * collisions are disabled in config.
     */
    @SubscribeEvent
    public void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level) || !AddonConfig.COLLISIONS_ENABLED.get()) {
            return;
        }
        WrapperWorld wrapper = WrapperWorld.getWrapperFor(level);
        List<EntityVehicleF_Physics> vehicles = collectVehicles(wrapper);
        if (vehicles.isEmpty()) {
            return;
        }
        // Residual impacts run before the pair-count check, so a lone vehicle still finishes the
        // push and yaw of an earlier hit.
        applyResidualImpacts(vehicles);
        if (vehicles.size() < 2) {
            return;
        }

        // Game time drives both cooldown expiry and the periodic cleanup below.
        long gameTime = level.m_46467_();
        // Expired cooldowns, and residual impacts that expired or whose vehicle is no longer valid,
        // are only removed once every 200 ticks.
        if (gameTime % 200L == 0L) {
            // Dropping a passed cooldown does not change behavior: a missing key reads as 0 in
            // handlePair, which also allows impacts.
            cooldowns.entrySet().removeIf(entry -> entry.getValue() <= gameTime);
            residualImpacts.entrySet().removeIf(entry -> entry.getValue().isExpired() || !entry.getValue().vehicle.isValid);
        }

        // Visits each unordered pair exactly once, so 4 vehicles give 6 calls; earlier pairs can
        // move or turn a vehicle, and later pairs in the same tick see that change.
        for (int firstIndex = 0; firstIndex < vehicles.size() - 1; ++firstIndex) {
            EntityVehicleF_Physics first = vehicles.get(firstIndex);
            for (int secondIndex = firstIndex + 1; secondIndex < vehicles.size(); ++secondIndex) {
                EntityVehicleF_Physics second = vehicles.get(secondIndex);
                handlePair(level, gameTime, first, second);
            }
        }
    }

    /**
     * Keeps only vehicles eligible this tick: valid, older than five ticks, having a body
     * footprint, and not aircraft while ground-only mode is on.
     */
    private static List<EntityVehicleF_Physics> collectVehicles(WrapperWorld wrapper) {
        List<EntityVehicleF_Physics> vehicles = new ArrayList<>();
        for (EntityVehicleF_Physics vehicle : wrapper.getEntitiesOfType(EntityVehicleF_Physics.class)) {
            if (!vehicle.isValid || vehicle.ticksExisted <= 5) {
                continue;
            }
            // Hitboxes are refreshed before the footprint is read, so every later test this tick
            // starts from current positions.
            VehicleHitboxUtil.refreshBodyHitboxes(vehicle);
            if (VehicleHitboxUtil.bodyFootprint(vehicle) == null) {
                continue;
            }
            if (AddonConfig.GROUND_VEHICLES_ONLY.get() && vehicle.definition.motorized.isAircraft) {
                continue;
            }
            vehicles.add(vehicle);
        }
        return vehicles;
    }


    /**
     * Tests one pair and applies its response; soft resolution runs on every contact, while hard
     * effects need the configured minimum impact speed and a passed cooldown, after which a new
     * cooldown is stored.
     */
    private void handlePair(ServerLevel level, long gameTime, EntityVehicleF_Physics first, EntityVehicleF_Physics second) {
        double contactSkin = getDynamicContactSkin(first, second);
        if (!isPotentialPair(first, second, contactSkin)) {
            return;
        }

        CollisionContact contact = findContact(first, second, contactSkin, true);
        if (contact == null) {
            return;
        }

        // Motion is in blocks per tick, and multiplying by 20 ticks per second gives speeds per
        // second; first moving (0.5,0,0) and second (-0.25,0,0) with normal (1,0,0) gives relative
        // speed 15 and normal speed 15.
        Point3D relativeMotion = first.motion.copy().subtract(second.motion);
        double relativeSpeed = relativeMotion.length() * 20.0;
        // Only the closing component along the normal counts; a pair separating along the normal
        // scores 0.
        double normalSpeed = Math.max(0.0, relativeMotion.dotProduct(contact.normal, false)) * 20.0;
        // Overlapping boxes may slide past each other with little motion along the normal, so they
        // use the full relative speed; a near contact with normal (0,0,1) and motion only along x
        // scores 0.
        double impactSpeed = contact.overlapping ? Math.max(relativeSpeed, normalSpeed) : normalSpeed;
        CollisionKey key = CollisionKey.of(first.uniqueUUID, second.uniqueUUID);
        // A pair with no stored cooldown reads 0, which allows a hard impact.
        boolean hardImpactAllowed = cooldowns.getOrDefault(key, 0L) <= gameTime;
        // Runs before the speed and cooldown checks, so overlapping vehicles are still pushed
        // apart during a cooldown or at low speed.
        resolveHitbox(first, second, contact, contactSkin);

        if (impactSpeed < AddonConfig.MIN_IMPACT_SPEED.get()) {
            return;
        }
        if (!hardImpactAllowed) {
            return;
        }

        // The impulse uses only the normal speed, while steering, damage and sound use
        // impactSpeed, which for overlapping contacts can be larger.
        applyImpulse(first, second, contact, normalSpeed);
        applyDirectionalDrivingEffects(first, second, contact, impactSpeed);
        applyDamage(first, second, contact, impactSpeed);
        playImpactSound(level, contact, impactSpeed);
        // The cooldown starts only after a hard impact, so soft contacts never delay the next one.
        cooldowns.put(key, gameTime + AddonConfig.PAIR_COOLDOWN_TICKS.get().longValue());
    }


    /**
     * Applies one tick of each pending residual impact to its vehicle and then decays it; entries
     * are removed here when expired or stale, and also by the periodic cleanup.
     */
    private void applyResidualImpacts(List<EntityVehicleF_Physics> vehicles) {
        for (EntityVehicleF_Physics vehicle : vehicles) {
            ResidualImpact residual = residualImpacts.get(vehicle.uniqueUUID);
            if (residual == null) {
                continue;
            }
            // An entry left by an earlier entity with this UUID, one since unloaded, is dropped.
            if (residual.isExpired() || residual.vehicle != vehicle) {
                residualImpacts.remove(vehicle.uniqueUUID);
                continue;
            }
            // The stored force is added unchanged, then horizontal motion is damped by the
            // retention factor, as with a fresh hit.
            vehicle.motion.add(residual.force);
            retainPlanarMotion(vehicle.motion);
            applyYawAndSync(vehicle, residual.yawDegrees);
            // Decay comes after applying, so the first residual tick uses the full queued 45%
            // amount.
            residual.tick();
        }
    }

    /**
     * Widens the skin by the pair's relative travel this tick so fast vehicles are caught before
     * passing through; deltas of 0.6 and -0.2 along x give travel 0.8, and a swept scale of 0.5
     * adds 0.4 unless the configured maximum is smaller.
     */
    private static double getDynamicContactSkin(EntityVehicleF_Physics first, EntityVehicleF_Physics second) {
        Point3D relativeDelta = getTickDelta(first).subtract(getTickDelta(second));
        double sweptPadding = Math.min(AddonConfig.MAX_SWEPT_CONTACT_DISTANCE.get(), relativeDelta.length() * AddonConfig.SWEPT_COLLISION_SCALE.get());
        return AddonConfig.HITBOX_CONTACT_SKIN.get() + sweptPadding;
    }

    /**
     * Broad-phase filter: both vehicles must accept collision with each other, then any one test
     * suffices, whether footprint contact within the skin, bounds within the skin of each other,
     * or bounds swept over each vehicle's tick movement intersecting.
     */
    private static boolean isPotentialPair(EntityVehicleF_Physics first, EntityVehicleF_Physics second, double contactSkin) {
        if (!first.canCollideWith(second) || !second.canCollideWith(first)) {
            return false;
        }
        VehicleHitboxUtil.BodyFootprint firstFootprint = VehicleHitboxUtil.bodyFootprint(first);
        VehicleHitboxUtil.BodyFootprint secondFootprint = VehicleHitboxUtil.bodyFootprint(second);
        if (firstFootprint == null || secondFootprint == null) {
            return false;
        }
        if (firstFootprint.contactWith(secondFootprint, contactSkin) != null) {
            return true;
        }

        VehicleHitboxUtil.BodyBounds firstBounds = VehicleHitboxUtil.bodyBounds(first);
        VehicleHitboxUtil.BodyBounds secondBounds = VehicleHitboxUtil.bodyBounds(second);
        if (firstBounds == null || secondBounds == null) {
            return false;
        }
        if (firstBounds.within(secondBounds, contactSkin)) {
            return true;
        }
        return firstBounds.swept(getTickDelta(first)).intersects(secondBounds.swept(getTickDelta(second)), contactSkin);
    }

    /**
     * A footprint contact wins outright; otherwise the best box-pair contact is taken, and swept
     * boxes are tried only if none was found and includeSwept is set. Separation passes call this
     * with zero skin and no sweep, so only real overlap is reported.
     */
    private static CollisionContact findContact(EntityVehicleF_Physics first, EntityVehicleF_Physics second, double contactSkin, boolean includeSwept) {
        CollisionContact footprintContact = findFootprintContact(first, second, contactSkin);
        if (footprintContact != null) {
            return footprintContact;
        }

        CollisionContact bestContact = null;
        for (BoundingBox firstBox : VehicleHitboxUtil.bodyBoxes(first)) {
            for (BoundingBox secondBox : VehicleHitboxUtil.bodyBoxes(second)) {
                CollisionContact contact = CollisionContact.from(firstBox, secondBox, contactSkin);
                if (contact != null && isBetterContact(contact, bestContact)) {
                    bestContact = contact;
                }
            }
        }
        if (bestContact == null && includeSwept) {
            bestContact = findSweptContact(first, second, contactSkin);
        }
        return bestContact;
    }

    /**
     * Turns a footprint contact into a CollisionContact, pairing it with each vehicle's body box
     * nearest the contact point; those boxes are what applyDamage hits, and the swept flag is
     * false.
     */
    private static CollisionContact findFootprintContact(EntityVehicleF_Physics first, EntityVehicleF_Physics second, double contactSkin) {
        VehicleHitboxUtil.BodyFootprint firstFootprint = VehicleHitboxUtil.bodyFootprint(first);
        VehicleHitboxUtil.BodyFootprint secondFootprint = VehicleHitboxUtil.bodyFootprint(second);
        if (firstFootprint == null || secondFootprint == null) {
            return null;
        }
        VehicleHitboxUtil.FootprintContact contact = firstFootprint.contactWith(secondFootprint, contactSkin);
        if (contact == null) {
            return null;
        }
        Point3D point = contact.point();
        return new CollisionContact(
            nearestBodyBox(first, point),
            nearestBodyBox(second, point),
            contact.normal(),
            point,
            contact.penetration(),
            contact.gap(),
            contact.overlapping(),
            false
        );
    }

    /**
     * Returns the body box whose global center is closest to the point, or null when the vehicle
     * has no body boxes, which makes applyDamage skip the hit.
     */
    private static BoundingBox nearestBodyBox(EntityVehicleF_Physics vehicle, Point3D point) {
        BoundingBox bestBox = null;
        double bestDistance = Double.POSITIVE_INFINITY;
        for (BoundingBox box : VehicleHitboxUtil.bodyBoxes(vehicle)) {
            double distance = box.globalCenter.distanceTo(point);
            if (distance < bestDistance) {
                bestDistance = distance;
                bestBox = box;
            }
        }
        return bestBox;
    }

    /**
     * Only box pairs whose swept extents intersect become contacts, and their normal comes from
     * relative travel rather than box overlap.
     */
    private static CollisionContact findSweptContact(EntityVehicleF_Physics first, EntityVehicleF_Physics second, double contactSkin) {
        Point3D firstDelta = getTickDelta(first);
        Point3D secondDelta = getTickDelta(second);
        CollisionContact bestContact = null;
        for (BoundingBox firstBox : VehicleHitboxUtil.bodyBoxes(first)) {
            for (BoundingBox secondBox : VehicleHitboxUtil.bodyBoxes(second)) {
                if (!sweptBoxesIntersect(firstBox, firstDelta, secondBox, secondDelta, contactSkin)) {
                    continue;
                }
                CollisionContact contact = CollisionContact.sweptFrom(firstBox, secondBox, firstDelta, secondDelta);
                if (contact != null && isBetterContact(contact, bestContact)) {
                    bestContact = contact;
                }
            }
        }
        return bestContact;
    }

    /**
     * Overlapping beats near, then non-swept beats swept, then deeper penetration for overlaps or
     * a smaller gap for near contacts; ties keep the current best, so the earliest box pair in
     * iteration order wins.
     */
    private static boolean isBetterContact(CollisionContact contact, CollisionContact currentBest) {
        if (currentBest == null) {
            return true;
        }
        if (contact.overlapping != currentBest.overlapping) {
            return contact.overlapping;
        }
        if (contact.swept != currentBest.swept) {
            return !contact.swept;
        }
        if (contact.overlapping) {
            return contact.penetration > currentBest.penetration;
        }
        return contact.gap < currentBest.gap;
    }

    /**
     * When position changed by less than EPSILON, current motion is used instead, so a vehicle
     * with motion but no recorded displacement still gets a sweep.
     */
    private static Point3D getTickDelta(EntityVehicleF_Physics vehicle) {
        Point3D delta = vehicle.position.copy().subtract(vehicle.prevPosition);
        if (delta.length() < EPSILON) {
            return vehicle.motion.copy();
        }
        return delta;
    }

    // Boxes are extended back toward their previous-tick position; padding applies horizontally only.
    private static boolean sweptBoxesIntersect(BoundingBox firstBox, Point3D firstDelta, BoundingBox secondBox, Point3D secondDelta, double padding) {
        // On x, a box spanning 10 to 12 that moved +2 spans 8 to 12 swept, and with padding 0.1 it
        // reaches 7.9 to 12.1 when compared with the other box's padded span.
        return sweptMinX(firstBox, firstDelta) - padding <= sweptMaxX(secondBox, secondDelta) + padding
            && sweptMaxX(firstBox, firstDelta) + padding >= sweptMinX(secondBox, secondDelta) - padding
            && sweptMinY(firstBox, firstDelta) <= sweptMaxY(secondBox, secondDelta)
            && sweptMaxY(firstBox, firstDelta) >= sweptMinY(secondBox, secondDelta)
            && sweptMinZ(firstBox, firstDelta) - padding <= sweptMaxZ(secondBox, secondDelta) + padding
            && sweptMaxZ(firstBox, firstDelta) + padding >= sweptMinZ(secondBox, secondDelta) - padding;
    }

    /**
     * A positive delta extends the min edge back by the delta; a negative delta leaves the min
     * unchanged and the matching max extends instead.
     */
    private static double sweptMinX(BoundingBox box, Point3D delta) {
        return Math.min(VehicleHitboxUtil.minX(box), VehicleHitboxUtil.minX(box) - delta.x);
    }

    private static double sweptMaxX(BoundingBox box, Point3D delta) {
        return Math.max(VehicleHitboxUtil.maxX(box), VehicleHitboxUtil.maxX(box) - delta.x);
    }

    private static double sweptMinY(BoundingBox box, Point3D delta) {
        return Math.min(VehicleHitboxUtil.minY(box), VehicleHitboxUtil.minY(box) - delta.y);
    }

    private static double sweptMaxY(BoundingBox box, Point3D delta) {
        return Math.max(VehicleHitboxUtil.maxY(box), VehicleHitboxUtil.maxY(box) - delta.y);
    }

    private static double sweptMinZ(BoundingBox box, Point3D delta) {
        return Math.min(VehicleHitboxUtil.minZ(box), VehicleHitboxUtil.minZ(box) - delta.z);
    }

    private static double sweptMaxZ(BoundingBox box, Point3D delta) {
        return Math.max(VehicleHitboxUtil.maxZ(box), VehicleHitboxUtil.maxZ(box) - delta.z);
    }

    /**
     * Pushes the vehicles apart along the normal, which points from first toward second. Each
     * share is the other vehicle's mass fraction, so the lighter one moves more: masses 1000 and
     * 3000 give shares 0.75 and 0.25. Mass falls back to getMass when currentMass is not positive,
     * with a floor of 1.
     */
    private static void applyImpulse(EntityVehicleF_Physics first, EntityVehicleF_Physics second, CollisionContact contact, double normalSpeed) {
        double firstMass = Math.max(1.0, first.currentMass > 0.0 ? first.currentMass : first.getMass());
        double secondMass = Math.max(1.0, second.currentMass > 0.0 ? second.currentMass : second.getMass());
        double totalMass = firstMass + secondMass;
        double firstShare = secondMass / totalMass;
        double secondShare = firstMass / totalMass;

        // normalSpeed is divided by 20 back to blocks per tick before scaling, then capped at the
        // configured maximum impulse.
        double impulse = Math.min(AddonConfig.MAX_IMPULSE.get(), (normalSpeed / 20.0) * AddonConfig.IMPULSE_SCALE.get());
        Point3D impulseVector = contact.normal.copy().scale(impulse);

        first.motion.addScaled(impulseVector, -firstShare);
        second.motion.addScaled(impulseVector, secondShare);
        retainPlanarMotion(first.motion);
        retainPlanarMotion(second.motion);
    }


    /**
     * Damps only x and z and leaves vertical motion alone; it runs after each added force, so two
     * additions in one tick apply the factor twice.
     */
    private static void retainPlanarMotion(Point3D motion) {
        double retention = AddonConfig.MOTION_RETENTION.get();
        motion.x *= retention;
        motion.z *= retention;
    }

    /**
     * Swept contacts get one anti-tunnel push, while overlapping contacts are separated repeatedly
     * up to the configured iteration count, recomputing the contact after each step; with zero
     * iterations only velocity is blocked.
     */
    private static void resolveHitbox(EntityVehicleF_Physics first, EntityVehicleF_Physics second, CollisionContact contact, double contactSkin) {
        blockClosingVelocity(first, second, contact);
        if (contact.swept) {
            applyAntiTunnelCorrection(first, second, contact, contactSkin);
            return;
        }

        CollisionContact currentContact = contact;
        for (int iteration = 0; iteration < AddonConfig.SEPARATION_ITERATIONS.get(); ++iteration) {
            if (currentContact == null || !currentContact.overlapping) {
                return;
            }
            applySeparation(first, second, currentContact);
            blockClosingVelocity(first, second, currentContact);
            // With zero skin and no sweep, the loop stops as soon as the boxes no longer truly
            // overlap or no contact is found.
            currentContact = findContact(first, second, 0.0, false);
        }
    }

    /**
     * Cancels part of the velocity with which first approaches second along the normal, split by
     * mass share so closing speed drops by exactly the canceled amount; closing 0.4, retention
     * 0.25 and shares 0.75 and 0.25 make first lose 0.225 and second gain 0.075, leaving 0.1.
     */
    private static void blockClosingVelocity(EntityVehicleF_Physics first, EntityVehicleF_Physics second, CollisionContact contact) {
        double closingVelocity = first.motion.copy().subtract(second.motion).dotProduct(contact.normal, false);
        // A zero or negative value means the pair is already separating along the normal.
        if (closingVelocity <= EPSILON) {
            return;
        }

        double firstMass = Math.max(1.0, first.currentMass > 0.0 ? first.currentMass : first.getMass());
        double secondMass = Math.max(1.0, second.currentMass > 0.0 ? second.currentMass : second.getMass());
        double totalMass = firstMass + secondMass;
        double firstShare = secondMass / totalMass;
        double secondShare = firstMass / totalMass;
        double canceledVelocity = closingVelocity * (1.0 - AddonConfig.NORMAL_VELOCITY_RETENTION.get());

        first.motion.addScaled(contact.normal, -canceledVelocity * firstShare);
        second.motion.addScaled(contact.normal, canceledVelocity * secondShare);
    }

    /**
     * Moves the pair apart by the larger of the contact skin and 55% of their relative travel this
     * tick, capped at the configured maximum and split by mass share; skin 0.1 and travel 1.0 give
     * 0.55.
     */
    private static void applyAntiTunnelCorrection(EntityVehicleF_Physics first, EntityVehicleF_Physics second, CollisionContact contact, double contactSkin) {
        double firstMass = Math.max(1.0, first.currentMass > 0.0 ? first.currentMass : first.getMass());
        double secondMass = Math.max(1.0, second.currentMass > 0.0 ? second.currentMass : second.getMass());
        double totalMass = firstMass + secondMass;
        double firstShare = secondMass / totalMass;
        double secondShare = firstMass / totalMass;

        double relativeTravel = getTickDelta(first).subtract(getTickDelta(second)).length();
        double correction = Math.min(AddonConfig.MAX_ANTITUNNEL_CORRECTION.get(), Math.max(contactSkin, relativeTravel * 0.55));
        if (correction <= EPSILON) {
            return;
        }
        Point3D correctionVector = contact.normal.copy().scale(correction);
        moveAndSync(first, correctionVector.copy().scale(-firstShare));
        moveAndSync(second, correctionVector.copy().scale(secondShare));
    }

    /**
     * Each vehicle is pushed away from the other: first along the inverted normal, second along
     * the normal.
     */
    private void applyDirectionalDrivingEffects(EntityVehicleF_Physics first, EntityVehicleF_Physics second, CollisionContact contact, double impactSpeed) {
        if (!AddonConfig.DIRECTIONAL_FORCES_ENABLED.get()) {
            return;
        }

        applyDirectionalEffect(first, contact.normal.copy().invert(), contact.point, impactSpeed);
        applyDirectionalEffect(second, contact.normal.copy(), contact.point, impactSpeed);
    }

    /**
     * Splits the push into forward and sideways parts in the vehicle's horizontal frame. A
     * sideways push always adds force; a push along the heading adds forward force, one against it
     * brakes, and a forward part within ±0.28 does neither. The contact offset then gives a
     * clamped yaw, and a share of the force and yaw is queued as residual.
     */
    private void applyDirectionalEffect(EntityVehicleF_Physics vehicle, Point3D pushDirection, Point3D contactPoint, double impactSpeed) {
        Point3D forward = getForwardVector(vehicle);
        Point3D right = getRightVector(forward);
        double forwardPressure = pushDirection.dotProduct(forward, false);
        double lateralPressure = pushDirection.dotProduct(right, false);
        // impactSpeed converted to blocks per tick and capped at the same maximum as impulses.
        double impact = Math.min(AddonConfig.MAX_IMPULSE.get(), impactSpeed / 20.0);

        Point3D force = new Point3D();
        force.addScaled(right, lateralPressure * impact * AddonConfig.LATERAL_IMPULSE_SCALE.get());
        if (forwardPressure > 0.28) {
            force.addScaled(forward, forwardPressure * impact * AddonConfig.FORWARD_IMPULSE_SCALE.get());
        } else if (forwardPressure < -0.28) {
            // Braking scales horizontal motion down and is capped at 0.38; forward pressure -1
            // with impact 2 gives 0.36, keeping 64% of x and z motion, while impact 3 would give
            // 0.54, clamped to 0.38.
            double braking = clamp(Math.abs(forwardPressure) * impact * 0.18, 0.0, 0.38);
            vehicle.motion.x *= (1.0 - braking);
            vehicle.motion.z *= (1.0 - braking);
        }
        if (!force.isZero()) {
            vehicle.motion.add(force);
            retainPlanarMotion(vehicle.motion);
        }

        Point3D localContact = contactPoint.copy().subtract(vehicle.position);
        double hitForward = localContact.dotProduct(forward, false);
        double hitSide = localContact.dotProduct(right, false);
        // Horizontal cross product of contact offset and push direction: a sideways push at the
        // nose, or a push along the heading off to one side, turns the vehicle, while a hit
        // through the center gives 0.
        double yawTorque = hitForward * lateralPressure - hitSide * forwardPressure;
        // Hits behind the vehicle's position use the configured rear bias as a multiplier; hits
        // ahead use 1.
        double rearBias = hitForward < 0 ? AddonConfig.PIT_REAR_BIAS.get() : 1.0;
        double yawDegrees = clamp(yawTorque * impactSpeed * AddonConfig.YAW_IMPULSE_SCALE.get() * rearBias, -AddonConfig.MAX_YAW_PER_HIT.get(), AddonConfig.MAX_YAW_PER_HIT.get());
        applyYawAndSync(vehicle, yawDegrees);
        // Queued even when the force is zero, so a pure yaw hit can still linger.
        queueResidualImpact(vehicle, force, yawDegrees);
    }

    /**
     * Queues 45% of the hit's force and yaw for later ticks; nothing is queued when residual ticks
     * are zero or less or both parts are negligible, and an existing entry absorbs the new one.
     */
    private void queueResidualImpact(EntityVehicleF_Physics vehicle, Point3D force, double yawDegrees) {
        int ticks = AddonConfig.RESIDUAL_FORCE_TICKS.get();
        if (ticks <= 0) {
            return;
        }
        Point3D residualForce = force.copy().scale(0.45);
        double residualYaw = yawDegrees * 0.45;
        if (residualForce.isZero() && Math.abs(residualYaw) < EPSILON) {
            return;
        }
        residualImpacts.merge(vehicle.uniqueUUID, new ResidualImpact(vehicle, residualForce, residualYaw, ticks), ResidualImpact::merge);
    }

    /**
     * Horizontal unit heading: the heading vector flattened, else +Z rotated by the orientation
     * and flattened, else plain +Z when both vanish.
     */
    private static Point3D getForwardVector(EntityVehicleF_Physics vehicle) {
        Point3D forward = vehicle.headingVector.copy();
        forward.y = 0.0;
        if (forward.length() < EPSILON) {
            forward = new Point3D(0.0, 0.0, 1.0).rotate(vehicle.orientation);
            forward.y = 0.0;
        }
        if (forward.length() < EPSILON) {
            return new Point3D(0.0, 0.0, 1.0);
        }
        return forward.normalize();
    }

    /**
     * Quarter turn in the horizontal plane: forward (0,0,1) gives right (1,0,0).
     */
    private static Point3D getRightVector(Point3D forward) {
        return new Point3D(forward.z, 0.0, -forward.x).normalize();
    }

    /**
     * Skips yaw under EPSILON; hitboxes are refreshed so later pair tests this tick see the new
     * heading, and the same rotation delta is recorded in the server deltas and sent to all
     * clients.
     */
    private static void applyYawAndSync(EntityVehicleF_Physics vehicle, double yawDegrees) {
        if (Math.abs(yawDegrees) < EPSILON) {
            return;
        }
        Point3D rotationDelta = new Point3D(0.0, yawDegrees, 0.0);
        vehicle.orientation.angles.add(rotationDelta);
        vehicle.orientation.updateToAngles();
        VehicleHitboxUtil.refreshBodyHitboxes(vehicle);
        vehicle.addToServerDeltas(ZERO_MOTION.copy(), rotationDelta.copy(), 0.0);
        InterfaceManager.packetInterface.sendToAllClients(new PacketVehicleServerMovement(vehicle, ZERO_MOTION.copy(), rotationDelta.copy(), 0.0));
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Moves the pair apart by penetration plus skin, scaled, at least 0.01 and at most the
     * configured maximum, split by mass share; penetration 0.3, skin 0.05, scale 1 and shares 0.75
     * and 0.25 move first 0.2625 and second 0.0875.
     */
    private static void applySeparation(EntityVehicleF_Physics first, EntityVehicleF_Physics second, CollisionContact contact) {
        double firstMass = Math.max(1.0, first.currentMass > 0.0 ? first.currentMass : first.getMass());
        double secondMass = Math.max(1.0, second.currentMass > 0.0 ? second.currentMass : second.getMass());
        double totalMass = firstMass + secondMass;
        double firstShare = secondMass / totalMass;
        double secondShare = firstMass / totalMass;
        double targetSeparation = (contact.penetration + AddonConfig.HITBOX_CONTACT_SKIN.get()) * AddonConfig.SEPARATION_SCALE.get();
        double separation = Math.min(AddonConfig.MAX_SEPARATION.get(), Math.max(0.01, targetSeparation));
        Point3D separationVector = contact.normal.copy().scale(separation);

        moveAndSync(first, separationVector.copy().scale(-firstShare));
        moveAndSync(second, separationVector.copy().scale(secondShare));
    }

    /**
     * Moves the position, refreshes hitboxes for the next contact search, and records and
     * broadcasts the same translation; a zero delta sends nothing.
     */
    private static void moveAndSync(EntityVehicleF_Physics vehicle, Point3D delta) {
        if (delta.isZero()) {
            return;
        }
        vehicle.position.add(delta);
        VehicleHitboxUtil.refreshBodyHitboxes(vehicle);
        vehicle.addToServerDeltas(delta.copy(), ZERO_ROTATION.copy(), 0.0);
        InterfaceManager.packetInterface.sendToAllClients(new PacketVehicleServerMovement(vehicle, delta.copy(), ZERO_ROTATION.copy(), 0.0));
    }

    /**
     * Damage grows linearly above the start speed and is capped per hit; impact 30, start 10 and
     * scale 0.5 give 10 before the cap. Each vehicle is hit on its own contact box, with the other
     * vehicle as the source.
     */
    private static void applyDamage(EntityVehicleF_Physics first, EntityVehicleF_Physics second, CollisionContact contact, double impactSpeed) {
        if (!AddonConfig.DAMAGE_ENABLED.get() || impactSpeed < AddonConfig.DAMAGE_START_SPEED.get()) {
            return;
        }

        double damage = Math.min(AddonConfig.MAX_DAMAGE_PER_HIT.get(), (impactSpeed - AddonConfig.DAMAGE_START_SPEED.get()) * AddonConfig.DAMAGE_SCALE.get());
        if (damage <= 0.0) {
            return;
        }

        // Box-pair and swept contacts carry the boxes they were built from; a footprint contact
        // has null boxes when nearestBodyBox found none.
        if (contact.firstBox != null && contact.secondBox != null) {
            first.attack(new Damage(damage, contact.firstBox, second, null, null));
            second.attack(new Damage(damage, contact.secondBox, first, null, null));
        }
    }

    /**
     * Faster hits sound louder and lower: volume 0.35 plus speed/12 capped at 2.5, pitch 1.1 minus
     * speed/60 floored at 0.55, so speed 12 gives volume 1.35 and pitch 0.9, played at the contact
     * point.
     */
    private static void playImpactSound(ServerLevel level, CollisionContact contact, double impactSpeed) {
        float volume = (float) Math.min(2.5, 0.35 + impactSpeed / 12.0);
        float pitch = (float) Math.max(0.55, 1.1 - impactSpeed / 60.0);
        level.m_6263_(null, contact.point.x, contact.point.y, contact.point.z, SoundEvents.f_11668_, SoundSource.BLOCKS, volume, pitch);
    }

    /**
     * UUIDs are stored in sorted order, so (a, b) and (b, a) map to the same cooldown entry.
     */
    private record CollisionKey(UUID first, UUID second) {
        private static CollisionKey of(UUID first, UUID second) {
            return first.compareTo(second) <= 0 ? new CollisionKey(first, second) : new CollisionKey(second, first);
        }
    }

    /**
     * The stored vehicle is compared by identity with the current entity, not by UUID.
     */
    private static final class ResidualImpact {
        private final EntityVehicleF_Physics vehicle;
        private final Point3D force;
        private double yawDegrees;
        private int ticksLeft;

        private ResidualImpact(EntityVehicleF_Physics vehicle, Point3D force, double yawDegrees, int ticksLeft) {
            this.vehicle = vehicle;
            this.force = force;
            this.yawDegrees = yawDegrees;
            this.ticksLeft = ticksLeft;
        }

        /**
         * Multiplies force and yaw by the decay factor and counts down one tick; decay 0.5 turns a
         * force of 0.4 into 0.2, then 0.1.
         */
        private void tick() {
            double decay = AddonConfig.RESIDUAL_FORCE_DECAY.get();
            force.scale(decay);
            yawDegrees *= decay;
            ticksLeft--;
        }

        /**
         * Expired when out of ticks, or when both force and yaw have decayed below EPSILON.
         */
        private boolean isExpired() {
            return ticksLeft <= 0 || (force.length() < EPSILON && Math.abs(yawDegrees) < EPSILON);
        }

        /**
         * Adds the incoming force and yaw into the existing entry in place and keeps the longer
         * remaining duration; the existing vehicle reference stays.
         */
        private static ResidualImpact merge(ResidualImpact current, ResidualImpact incoming) {
            current.force.add(incoming.force);
            current.yawDegrees += incoming.yawDegrees;
            current.ticksLeft = Math.max(current.ticksLeft, incoming.ticksLeft);
            return current;
        }
    }

    /**
     * Penetration is set for overlapping contacts and gap for near ones; swept marks contacts
     * built from relative movement rather than box overlap.
     */
    private record CollisionContact(BoundingBox firstBox, BoundingBox secondBox, Point3D normal, Point3D point, double penetration, double gap, boolean overlapping, boolean swept) {
        /**
         * Requires shared vertical range. Overlap on both x and z is resolved along the axis of
         * smaller overlap; overlap on one axis with a gap within the skin on the other is a near
         * contact, and boxes apart on both axes give null. Overlaps 0.2 on x and 1.5 on z give a
         * normal along x with penetration 0.2.
         */
        private static CollisionContact from(BoundingBox firstBox, BoundingBox secondBox, double contactSkin) {
            double overlapX = Math.min(VehicleHitboxUtil.maxX(firstBox), VehicleHitboxUtil.maxX(secondBox)) - Math.max(VehicleHitboxUtil.minX(firstBox), VehicleHitboxUtil.minX(secondBox));
            double overlapY = Math.min(VehicleHitboxUtil.maxY(firstBox), VehicleHitboxUtil.maxY(secondBox)) - Math.max(VehicleHitboxUtil.minY(firstBox), VehicleHitboxUtil.minY(secondBox));
            double overlapZ = Math.min(VehicleHitboxUtil.maxZ(firstBox), VehicleHitboxUtil.maxZ(secondBox)) - Math.max(VehicleHitboxUtil.minZ(firstBox), VehicleHitboxUtil.minZ(secondBox));
            if (overlapY <= 0.0) {
                return null;
            }

            // The sign of the center offset makes the normal point from first toward second; equal
            // centers give +1.
            Point3D delta = secondBox.globalCenter.copy().subtract(firstBox.globalCenter);
            Point3D normal;
            double penetration;
            double gap;
            boolean overlapping;

            if (overlapX > 0.0 && overlapZ > 0.0) {
                overlapping = true;
                gap = 0.0;
                if (overlapX <= overlapZ) {
                    normal = new Point3D(delta.x >= 0.0 ? 1.0 : -1.0, 0.0, 0.0);
                    penetration = overlapX;
                } else {
                    normal = new Point3D(0.0, 0.0, delta.z >= 0.0 ? 1.0 : -1.0);
                    penetration = overlapZ;
                }
            } else if (contactSkin > 0.0 && overlapX <= 0.0 && overlapZ > 0.0 && -overlapX <= contactSkin) {
                overlapping = false;
                penetration = 0.0;
                gap = -overlapX;
                normal = new Point3D(delta.x >= 0.0 ? 1.0 : -1.0, 0.0, 0.0);
            } else if (contactSkin > 0.0 && overlapZ <= 0.0 && overlapX > 0.0 && -overlapZ <= contactSkin) {
                overlapping = false;
                penetration = 0.0;
                gap = -overlapZ;
                normal = new Point3D(0.0, 0.0, delta.z >= 0.0 ? 1.0 : -1.0);
            } else {
                return null;
            }

            Point3D point = firstBox.globalCenter.copy().add(secondBox.globalCenter).scale(0.5);
            return new CollisionContact(firstBox, secondBox, normal, point, penetration, gap, overlapping, false);
        }

        /**
         * The normal is the dominant horizontal axis of first's travel relative to second, with
         * ties going to x, and no horizontal relative travel gives no contact; relative delta
         * (0.3, 0, -0.5) gives normal (0,0,-1).
         */
        private static CollisionContact sweptFrom(BoundingBox firstBox, BoundingBox secondBox, Point3D firstDelta, Point3D secondDelta) {
            Point3D relativeDelta = firstDelta.copy().subtract(secondDelta);
            relativeDelta.y = 0.0;
            if (relativeDelta.length() < EPSILON) {
                return null;
            }
            Point3D normal;
            if (Math.abs(relativeDelta.x) >= Math.abs(relativeDelta.z)) {
                normal = new Point3D(relativeDelta.x >= 0.0 ? 1.0 : -1.0, 0.0, 0.0);
            } else {
                normal = new Point3D(0.0, 0.0, relativeDelta.z >= 0.0 ? 1.0 : -1.0);
            }

            // As in from, the contact point is the midpoint of the two box centers.
            Point3D point = firstBox.globalCenter.copy().add(secondBox.globalCenter).scale(0.5);
            return new CollisionContact(firstBox, secondBox, normal, point, 0.0, 0.0, false, true);
        }

    }
}
