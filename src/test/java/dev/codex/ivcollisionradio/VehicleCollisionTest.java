/*
 * Runs the addon's collision pass one WORLD.tick at a time and checks the exact positions,
 * motions, yaw, damage, sounds and client packets it leaves. Vehicles come from GameTest.vehicle,
 * so each has a 2-wide, 4-long body, and the expected numbers can be traced by hand. Touching
 * bodies are pushed apart by the overlap plus 0.04, times 1.1, shared by the other vehicle's mass.
 * Closing velocity is removed, a hard impact adds an impulse, damage grows with impact speed up to
 * a cap, and side hits add yaw and a residual push. Further tests cover pair cooldown, anti-tunnel
 * correction, which vehicles and boxes take part, and resizing of the outer hitbox.
 */
package dev.codex.ivcollisionradio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.codex.ivcollisionradio.config.AddonConfig;

import example.ExampleServer;

import java.util.List;

import minecrafttransportsimulator.baseclasses.BoundingBox;
import minecrafttransportsimulator.baseclasses.Point3D;
import minecrafttransportsimulator.entities.instances.EntityVehicleF_Physics;
import minecrafttransportsimulator.jsondefs.JSONAnimationDefinition;
import minecrafttransportsimulator.jsondefs.JSONCollisionGroup;
import minecrafttransportsimulator.jsondefs.JSONCollisionGroup.CollisionType;
import minecrafttransportsimulator.mcinterface.InterfaceManager;
import minecrafttransportsimulator.packets.instances.PacketVehicleServerMovement;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class VehicleCollisionTest extends GameTest {
    /**
     * Absolute tolerance for results built from products of decimals such as 0.68 and 1.1.
     */
    private static final double TOLERANCE = 1.0E-6;

    /**
     * A heading north into b heading south, their bodies overlapping by 0.1 after the next move and
     * closing at twice the speed, in blocks per tick. Returns them after that tick.
     */
    private static EntityVehicleF_Physics[] headOn(double firstMass, double secondMass, double speed) {
        // Cleared so one test can call headOn several times without earlier vehicles joining in.
        WORLD.entities.clear();
        EntityVehicleF_Physics first = vehicle(firstMass, 0.0, 0.0, 0.0, speed);
        // After each moves speed toward the other, their centres are 3.9 apart, so the 4-long
        // bodies overlap by 0.1. At speed 0.4, the second starts at z 4.7 and ends at 4.3, and the
        // first ends at 0.4.
        EntityVehicleF_Physics second = vehicle(secondMass, 0.0, 3.9 + 2.0 * speed, 180.0, speed);
        WORLD.tick();
        return new EntityVehicleF_Physics[] {first, second};
    }

    /**
     * A car driving east at 0.4 into the left side of a standing car, 1.2 behind or ahead of its
     * centre. Returns the struck car and the other after the tick.
     */
    private static EntityVehicleF_Physics[] sideHit(double contactForward) {
        WORLD.entities.clear();
        EntityVehicleF_Physics struck = vehicle(1000.0, 0.0, 0.0, 0.0, 0.0);
        // After its move, the striker's centre is at -2.9 and its nose at -0.9, 0.1 inside the
        // struck car's left side at -1.
        EntityVehicleF_Physics striker = vehicle(1000.0, -3.3, contactForward, 90.0, 0.4);
        WORLD.tick();
        return new EntityVehicleF_Physics[] {struck, striker};
    }

    @Test
    void touchingVehiclesArePushedApartByMassShareAndStopClosing() {
        EntityVehicleF_Physics light = vehicle(1000.0, 0.0, 0.0, 0.0, 0.0);
        EntityVehicleF_Physics heavy = vehicle(3000.0, 1.8, 0.0, 0.0, 0.0);
        light.motion.set(0.05, 0.0, 0.0);
        WORLD.tick();

        // Overlap 0.25 after the move: (0.25 + skin 0.04) * 1.1 = 0.319, three quarters to the light one.
        assertEquals(0.05 - 0.23925, light.position.x, TOLERANCE);
        assertEquals(1.8 + 0.07975, heavy.position.x, TOLERANCE);
        // Both end at the common velocity: 1000 × 0.05 / 4000 = 0.0125.
        assertEquals(0.0125, light.motion.x, TOLERANCE);
        assertEquals(0.0125, heavy.motion.x, TOLERANCE);
        // serverDeltaMotion carries the push, not the motion change.
        assertEquals(-0.23925, light.serverDeltaMotion.x, TOLERANCE);
        List<PacketVehicleServerMovement> packets = InterfaceManager.packetInterface.sentToClients;
        // One movement packet per pushed vehicle, in the order they were pushed.
        assertEquals(2, packets.size());
        assertEquals(light, packets.get(0).vehicle);
        assertEquals(0.07975, packets.get(1).motion.x, TOLERANCE);
        assertEquals(0.0, light.damageTaken);
        // 0.05 blocks per tick is 1 block per second, under minImpactSpeed 2.5, so there is no
        // damage and no sound.
        assertTrue(LEVEL.sounds.isEmpty(), "below minImpactSpeed only separation");
    }

    @Test
    void aHardImpactSplitsTheImpulseByMassDamagesBothAndPlaysASound() {
        EntityVehicleF_Physics[] pair = headOn(1000.0, 3000.0, 0.4);

        // Closing velocity removed (both at -0.2), impulse 0.272 split 3:1, motion kept at 0.68, then
        // both braked by 0.099 as each is pushed against its heading.
        assertEquals(-0.27472 * 0.901, pair[0].motion.z, TOLERANCE);
        assertEquals(-0.08976 * 0.901, pair[1].motion.z, TOLERANCE);
        // Closing at 0.8 blocks per tick, that is 16 blocks per second, both take the same 10.8
        // whatever their mass.
        assertEquals(10.8, pair[0].damageTaken, TOLERANCE);
        assertEquals(10.8, pair[1].damageTaken, TOLERANCE);
        Level.PlayedSound sound = LEVEL.sounds.get(0);
        assertEquals(SoundEvents.f_11668_, sound.sound());
        assertEquals(SoundSource.BLOCKS, sound.source());
        // The sound sits midway between the centres after the move, 0.4 and 4.3.
        assertEquals(2.35, sound.z(), TOLERANCE);
        // Volume and pitch both follow the 16 blocks per second closing speed.
        assertEquals(0.35 + 16.0 / 12.0, sound.volume(), 1.0E-5);
        assertEquals(1.1 - 16.0 / 60.0, sound.pitch(), 1.0E-5);
    }

    @Test
    void damageStartsAtDamageStartSpeedAndIsCapped() {
        EntityVehicleF_Physics[] slow = headOn(1000.0, 1000.0, 0.15);
        // Closing at 0.3 blocks per tick makes a sound but no damage, because the speed is still
        // below damageStartSpeed.
        assertEquals(1, LEVEL.sounds.size(), "6 blocks per second is a hard impact");
        assertEquals(0.0, slow[0].damageTaken);
        // Closing at 40 blocks per second is held to maxDamagePerHit 35.
        assertEquals(35.0, headOn(1000.0, 1000.0, 1.0)[1].damageTaken, TOLERANCE);
        set(AddonConfig.DAMAGE_ENABLED, false);
        assertEquals(0.0, headOn(1000.0, 1000.0, 0.4)[0].damageTaken);
    }

    @Test
    void aPairInCooldownIsStillSeparatedButNotHitAgain() {
        EntityVehicleF_Physics[] pair = headOn(1000.0, 1000.0, 0.4);
        // Each tick rebuilds the head-on pose, so the pair overlaps by 0.1 again after the move.
        for (int tick = 1; tick <= 8; ++tick) {
            pair[0].position.set(0.0, 64.0, 0.0);
            pair[0].motion.set(0.0, 0.0, 0.4);
            pair[1].position.set(0.0, 64.0, 4.7);
            pair[1].motion.set(0.0, 0.0, -0.4);
            WORLD.tick();
            // The hit comes back only 8 ticks after the first one, in headOn; ticks 1 to 7 fall in
            // the cooldown.
            double expectedDamage = tick < 8 ? 10.8 : 21.6;
            assertEquals(expectedDamage, pair[0].damageTaken, TOLERANCE, "tick " + tick);
            // Separation still happens during cooldown: (0.1 + 0.04) × 1.1 = 0.154, half each at
            // equal mass.
            assertEquals(0.4 - 0.077, pair[0].position.z, TOLERANCE, "separated at tick " + tick);
        }
    }

    @Test
    void aRearHitPushesTheStruckVehicleForwardAndBrakesTheOther() {
        EntityVehicleF_Physics striker = vehicle(1000.0, 0.0, 0.0, 0.0, 0.5);
        EntityVehicleF_Physics struck = vehicle(1000.0, 0.0, 4.3, 0.0, 0.1);
        WORLD.tick();

        // The common velocity of 0.3 is split by the impulse into 0.232 and 0.368, and each is
        // kept at 0.68. The striker is also braked by 0.928, and the struck car gets a 0.128
        // forward push before the keep.
        assertEquals(0.15776 * 0.928, striker.motion.z, TOLERANCE);
        assertEquals((0.25024 + 0.128) * 0.68, struck.motion.z, TOLERANCE);
    }

    @Test
    void aSideHitPushesSidewaysAndTurnsMoreBehindTheCentreUpToTheCap() {
        EntityVehicleF_Physics[] pair = sideHit(-1.2);
        EntityVehicleF_Physics rear = pair[0];
        // Pushed along +x with the same 0.268 the rear-hit case gives, plus the 0.168 side push,
        // all kept at 0.68.
        assertEquals((0.18224 + 0.168) * 0.68, rear.motion.x, TOLERANCE);
        assertEquals(0.08976 * 0.928, pair[1].motion.x, TOLERANCE, "braked, pushed against its heading");
        // A side push adds no forward motion to the struck car.
        assertEquals(0.0, rear.motion.z, TOLERANCE);
        // Torque -0.6 * 8 blocks per second * 0.085, times pitRearBias 1.65 behind the centre.
        assertEquals(-0.6732, rear.orientation.angles.y, TOLERANCE);
        assertEquals(-0.6732, rear.serverDeltaRotation.y, TOLERANCE);
        // A hit 1.2 ahead of the centre turns the other way without the rear bias: 0.6 × 8 × 0.085
        // = 0.408.
        assertEquals(0.408, sideHit(1.2)[0].orientation.angles.y, TOLERANCE);

        set(AddonConfig.MAX_YAW_PER_HIT, 0.5);
        // maxYawPerHit caps the turn at 0.5.
        assertEquals(-0.5, sideHit(-1.2)[0].orientation.angles.y, TOLERANCE);
        set(AddonConfig.DIRECTIONAL_FORCES_ENABLED, false);
        EntityVehicleF_Physics plain = sideHit(-1.2)[0];
        // Without directional forces, only the kept impulse is left, with no side push and no
        // turn.
        assertEquals(0.18224, plain.motion.x, TOLERANCE);
        assertEquals(0.0, plain.orientation.angles.y);
    }

    @Test
    void theResidualPushAndYawGoOnForResidualForceTicksWhenTheVehicleIsAlone() {
        EntityVehicleF_Physics struck = sideHit(-1.2)[0];
        // Left alone, the struck car meets no new collision, so only the residual keeps acting.
        WORLD.entities.removeIf(entity -> entity != struck);
        double yaw = struck.orientation.angles.y;
        double residualYaw = -0.6732 * 0.45;
        for (int tick = 1; tick <= 9; ++tick) {
            double motion = struck.motion.x;
            WORLD.tick();
            // The residual starts at 45% of the hit's yaw and shrinks by 0.68 each tick. Ticks 1
            // to 7 add it, and from tick 8 nothing changes.
            double expectedYaw = tick <= 7 ? yaw + residualYaw : yaw;
            assertEquals(expectedYaw, struck.orientation.angles.y, TOLERANCE, "tick " + tick);
            // Each of the 7 ticks adds 0.168 × 0.45 × 0.68^(tick − 1) and then keeps 0.68. After
            // that, the motion stands still.
            assertEquals(tick <= 7 ? (motion + 0.168 * 0.45 * Math.pow(0.68, tick - 1)) * 0.68 : motion, struck.motion.x, TOLERANCE);
            yaw = expectedYaw;
            residualYaw *= 0.68;
        }

        // Unloaded mid-push and loaded again later as a new entity, it gets no push left from before.
        EntityVehicleF_Physics unloaded = sideHit(-1.2)[0];
        unloaded.isValid = false;
        WORLD.entities.clear();
        EntityVehicleF_Physics reloaded = vehicle(1000.0, 0.0, 0.0, 0.0, 0.0);
        // Sharing the unloaded car's UUID is not enough to inherit its leftover push or turn.
        reloaded.uniqueUUID = unloaded.uniqueUUID;
        WORLD.tick();
        assertEquals(0.0, reloaded.motion.x);
        assertEquals(0.0, reloaded.orientation.angles.y);
    }

    @Test
    void vehiclesThatPassedThroughEachOtherGetOneCappedCorrection() {
        // Spawned with 0.5 in place of 2.0 as the last argument. Each moves 2 toward the other, so
        // after the move the light one is at 2.0 and the heavy one at -0.5: they have passed each
        // other.
        EntityVehicleF_Physics light = ExampleServer.spawn(WORLD, 1000.0, new Point3D(0.0, 64.0, 0.0), 0.0, 2.0, 0.5);
        EntityVehicleF_Physics heavy = ExampleServer.spawn(WORLD, 3000.0, new Point3D(0.0, 64.0, 1.5), 180.0, 2.0, 0.5);
        light.ticksExisted = 10;
        heavy.ticksExisted = 10;
        WORLD.tick();

        // 55% of the relative travel of 4 is 2.2, cut to maxAntiTunnelCorrection 1.6 and split 3:1.
        assertEquals(2.0 - 1.2, light.position.z, TOLERANCE);
        assertEquals(-0.5 + 0.4, heavy.position.z, TOLERANCE);
        // Closing at 80 blocks per second, the damage is capped at 35.
        assertEquals(35.0, light.damageTaken, TOLERANCE);
    }

    @Test
    void onlyValidGroundVehiclesPastTheirFirstTicksCollide() {
        EntityVehicleF_Physics aircraft = null;
        for (String kind : List.of("invalid", "young", "aircraft")) {
            WORLD.entities.clear();
            vehicle(1000.0, 1.8, 0.0, 0.0, 0.0);
            EntityVehicleF_Physics vehicle = vehicle(1000.0, 0.0, 0.0, 0.0, 0.0);
            // Each kind differs from a colliding vehicle in exactly one way, while the partner 1.8
            // away overlaps it by 0.2.
            vehicle.isValid = !kind.equals("invalid");
            vehicle.ticksExisted = kind.equals("young") ? 4 : 10;
            vehicle.definition.motorized.isAircraft = kind.equals("aircraft");
            WORLD.tick();
            assertEquals(0.0, vehicle.position.x, kind);
            // After the loop, this holds the aircraft from the last pass.
            aircraft = vehicle;
        }
        set(AddonConfig.GROUND_VEHICLES_ONLY, false);
        WORLD.tick();
        // With groundVehiclesOnly off, the aircraft is pushed: (0.2 + 0.04) × 1.1 / 2 = 0.132.
        assertEquals(-0.132, aircraft.position.x, TOLERANCE);
    }

    @Test
    void partSlotActionDoorAndOversizedBoxesAreIgnoredWhileTheirSettingSaysSo() {
        JSONCollisionGroup.JSONCollisionBox action = new JSONCollisionGroup.JSONCollisionBox();
        action.action = "enter";
        JSONCollisionGroup.JSONCollisionBox door = new JSONCollisionGroup.JSONCollisionBox();
        door.variableName = "Door_FL";
        JSONCollisionGroup doorGroup = new JSONCollisionGroup();
        doorGroup.applyAfter = "rear_door";
        JSONCollisionGroup animatedGroup = new JSONCollisionGroup();
        JSONAnimationDefinition animation = new JSONAnimationDefinition();
        animation.variable = "trunk_door_open";
        animatedGroup.animations = List.of(animation);

        // kept[0] counts variants that still collided while ignoring was on, kept[1] those that
        // collided with it off.
        int[] kept = new int[2];
        for (int ignoring = 0; ignoring < 2; ++ignoring) {
            set(AddonConfig.IGNORE_PART_SLOT_HITBOXES, ignoring == 0);
            set(AddonConfig.IGNORE_ACTION_HITBOXES, ignoring == 0);
            set(AddonConfig.IGNORE_DOOR_HITBOXES, ignoring == 0);
            set(AddonConfig.MAX_BODY_BOX_RADIUS, ignoring == 0 ? 8.0 : 64.0);
            for (int variant = 0; variant < 6; ++variant) {
                WORLD.entities.clear();
                vehicle(1000.0, 0.0, 0.0, 0.0, 0.0);
                EntityVehicleF_Physics boxed = vehicle(1000.0, 1.8, 0.0, 0.0, 0.0);
                BoundingBox box = boxed.collisionBoxes.get(0);
                switch (variant) {
                    // The variants cover a part-slot box, an action box, a door by variable name,
                    // a door by its group's applyAfter, a group animated by a door variable, and
                    // an oversized box.
                    case 0 -> boxed.partSlotBoxes.put(box, "front_wheel");
                    case 1 -> box.definition = action;
                    case 2 -> box.definition = door;
                    case 3 -> box.groupDef = doorGroup;
                    case 4 -> box.groupDef = animatedGroup;
                    default -> box.depthRadius = 9.0;
                }
                WORLD.tick();
                // An unmoved vehicle keeps exactly 1.8, so the exact comparison is enough.
                kept[ignoring] += boxed.position.x != 1.8 ? 1 : 0;
            }
        }
        assertEquals(0, kept[0], "ignored: part slot, action, door by name, group or animation, over 8");
        assertEquals(6, kept[1]);
    }

    @Test
    void aBoxThatHitsNeitherVehiclesNorEntitiesIsIgnoredAndAllCollisionBoxesStandIn() {
        vehicle(1000.0, 0.0, 0.0, 0.0, 0.0);
        EntityVehicleF_Physics boxed = vehicle(1000.0, 1.8, 0.0, 0.0, 0.0);
        boxed.collisionBoxes.get(0).collisionTypes.clear();
        boxed.collisionBoxes.get(0).collisionTypes.add(CollisionType.BLOCK);
        boxed.allCollisionBoxes.clear();
        WORLD.tick();
        // Its only box collides with blocks, and allCollisionBoxes is empty, so nothing touches
        // and nothing moves.
        assertEquals(1.8, boxed.position.x);

        boxed.allCollisionBoxes.add(new BoundingBox(new Point3D(0.0, 0.8, 0.0), 1.0, 0.8, 2.0, CollisionType.ENTITY));
        WORLD.tick();
        // The entity box in allCollisionBoxes stands in, and it overlaps the other by 0.2, giving
        // 0.132.
        assertEquals(1.8 + 0.132, boxed.position.x, TOLERANCE);
    }

    @Test
    void theFootprintFollowsAVehicleTurnedAcrossTheOther() {
        // Turned 90 degrees, the first reaches 2 along x, overlapping the second's side by 0.2.
        EntityVehicleF_Physics turned = vehicle(1000.0, 0.0, 0.0, 90.0, 0.0);
        EntityVehicleF_Physics straight = vehicle(1000.0, 2.8, 0.0, 0.0, 0.0);
        WORLD.tick();
        // An overlap of 0.2 gives 0.264, half to each, all along x.
        assertEquals(-0.132, turned.position.x, TOLERANCE);
        assertEquals(2.932, straight.position.x, TOLERANCE);
        assertEquals(0.0, straight.position.z, TOLERANCE);

        // Turned 45 degrees, its bounds on the world axes reach the other's, but its own forward
        // axis separates them by more than the skin.
        WORLD.entities.clear();
        vehicle(1000.0, 0.0, 0.0, 45.0, 0.0);
        EntityVehicleF_Physics diagonal = vehicle(1000.0, 3.05, 3.05, 0.0, 0.0);
        WORLD.tick();
        // Left exactly in place: no pair was found overlapping.
        assertEquals(3.05, diagonal.position.x);
    }

    @Test
    void theOuterHitboxIsCollapsedOrFittedToTheBodyEveryTick() {
        EntityVehicleF_Physics vehicle = vehicle(1000.0, 5.0, 5.0, 0.0, 0.0);
        EntityVehicleF_Physics newborn = vehicle(1000.0, 20.0, 20.0, 0.0, 0.0);
        newborn.ticksExisted = 0;
        WORLD.tick();
        BoundingBox outer = vehicle.encompassingBox;
        // Once past its first ticks, the outer box shrinks to 0.04 in width and depth, around a
        // centre at y 64.8.
        assertEquals(0.04, outer.widthRadius);
        assertEquals(0.04, outer.depthRadius);
        assertEquals(64.8, outer.globalCenter.y, TOLERANCE);
        assertEquals(4.0, newborn.encompassingBox.widthRadius, "left alone in its first ticks");

        set(AddonConfig.COLLAPSE_OUTER_HITBOX, false);
        // A 0.1-radius box centred 2.5 behind, reaching from 2.4 to 2.6 in z in the world.
        vehicle.collisionBoxes.add(new BoundingBox(new Point3D(0.0, 0.1, -2.5), 0.1, 0.1, 0.1, CollisionType.VEHICLE));
        WORLD.tick();
        // Fitted to the body plus 0.12: width 1 + 0.12. Height is 0.8 + 0.12. Depth spans 2.4 to
        // 7, half 2.3 + 0.12, centred at 4.7.
        assertEquals(1.12, outer.widthRadius, TOLERANCE);
        assertEquals(0.92, outer.heightRadius, TOLERANCE);
        assertEquals(2.42, outer.depthRadius, TOLERANCE);
        assertEquals(4.7, outer.globalCenter.z, TOLERANCE);

        // With the body replaced by the small box, the fitted width comes out at 0.35.
        vehicle.collisionBoxes.set(0, vehicle.collisionBoxes.get(1));
        WORLD.tick();
        assertEquals(0.35, outer.widthRadius, TOLERANCE);

        set(AddonConfig.COMPACT_OUTER_HITBOX, false);
        outer.widthRadius = 4.0;
        WORLD.tick();
        // With compacting off as well, the outer box is no longer resized and keeps the 4.0 set by
        // hand.
        assertEquals(4.0, outer.widthRadius);
        assertNotEquals(4.7, outer.globalCenter.z);
    }
}
