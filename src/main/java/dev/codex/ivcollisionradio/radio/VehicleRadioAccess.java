/*
 * Resolves the vehicle a player belongs to, trying looser matches in turn. It first checks what
 * the player rides directly: a seat's vehicle, or the vehicle itself. Next it looks for a valid
 * vehicle in the player's world with a part whose rider is the player. Last, it takes the closest
 * valid vehicle within the configured range. It returns null when none of these match, and both
 * world searches scan every vehicle of that type in the world.
 */
package dev.codex.ivcollisionradio.radio;

import dev.codex.ivcollisionradio.config.AddonConfig;

import mcinterface1201.WrapperPlayer;
import mcinterface1201.WrapperWorld;

import minecrafttransportsimulator.baseclasses.Point3D;
import minecrafttransportsimulator.entities.components.AEntityB_Existing;
import minecrafttransportsimulator.entities.instances.APart;
import minecrafttransportsimulator.entities.instances.EntityVehicleF_Physics;
import minecrafttransportsimulator.entities.instances.PartSeat;
import minecrafttransportsimulator.mcinterface.IWrapperEntity;

import net.minecraft.server.level.ServerPlayer;

final class VehicleRadioAccess {
    private VehicleRadioAccess() {
    }

    static EntityVehicleF_Physics findVehicle(ServerPlayer player) {
        WrapperPlayer wrapperPlayer = WrapperPlayer.getWrapperFor(player);
        AEntityB_Existing riding = wrapperPlayer.getEntityRiding();
        // A seat whose vehicle is null falls through to the world searches instead of returning
        // null.
        if (riding instanceof PartSeat seat && seat.vehicleOn != null) {
            return seat.vehicleOn;
        }
        if (riding instanceof EntityVehicleF_Physics vehicle) {
            return vehicle;
        }

        WrapperWorld wrapperWorld = WrapperWorld.getWrapperFor(player.m_9236_());
        EntityVehicleF_Physics bySeat = findVehicleWithRider(wrapperWorld, wrapperPlayer);
        return bySeat != null ? bySeat : findNearbyVehicle(wrapperWorld, wrapperPlayer.getPosition());
    }

    private static EntityVehicleF_Physics findVehicleWithRider(WrapperWorld wrapperWorld, IWrapperEntity rider) {
        for (EntityVehicleF_Physics vehicle : wrapperWorld.getEntitiesOfType(EntityVehicleF_Physics.class)) {
            if (!vehicle.isValid) {
                continue;
            }
            for (APart part : vehicle.allParts) {
                // The player's wrapper is compared with each part's rider through equals.
                if (rider.equals(part.rider)) {
                    return vehicle;
                }
            }
        }
        return null;
    }

    private static EntityVehicleF_Physics findNearbyVehicle(WrapperWorld wrapperWorld, Point3D playerPosition) {
        double range = AddonConfig.RADIO_NEARBY_RANGE.get();
        // A range of zero or below turns off the proximity fallback entirely.
        if (range <= 0.0) {
            return null;
        }
        EntityVehicleF_Physics closestVehicle = null;
        // Squared distances are compared against the squared range, so no square roots are needed.
        // With a range of 8 the limit is 64, and a vehicle offset by 6, 0, 6 (72) is skipped.
        double closestDistance = range * range;
        for (EntityVehicleF_Physics vehicle : wrapperWorld.getEntitiesOfType(EntityVehicleF_Physics.class)) {
            if (!vehicle.isValid) {
                continue;
            }
            double deltaX = vehicle.position.x - playerPosition.x;
            double deltaY = vehicle.position.y - playerPosition.y;
            double deltaZ = vehicle.position.z - playerPosition.z;
            double distance = deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ;
            // Because the test is <=, a vehicle exactly at the range counts, and equal distances
            // go to the later vehicle in iteration order.
            if (distance <= closestDistance) {
                closestVehicle = vehicle;
                closestDistance = distance;
            }
        }
        return closestVehicle;
    }
}
