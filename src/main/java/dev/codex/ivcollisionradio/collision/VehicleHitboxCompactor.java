/*
 * On each level tick, while outer-hitbox compaction is enabled, every valid vehicle that has
 * existed more than two ticks is passed to the shared utility. The utility reruns the vehicle's
 * own collision-box update and then reshapes its encompassing box.
 */
package dev.codex.ivcollisionradio.collision;

import dev.codex.ivcollisionradio.config.AddonConfig;

import mcinterface1201.WrapperWorld;

import minecrafttransportsimulator.entities.instances.EntityVehicleF_Physics;

import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Refreshes vehicle body hitboxes and compacts the outer hitbox on every level tick.
 */
public final class VehicleHitboxCompactor {
    /**
     * LOWEST priority makes this run after higher-priority subscribers to the same event. No tick
     * phase is checked, so it runs on every LevelTickEvent delivered.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onLevelTick(TickEvent.LevelTickEvent event) {
        if (!AddonConfig.COMPACT_OUTER_HITBOX.get()) {
            return;
        }

        WrapperWorld wrapper = WrapperWorld.getWrapperFor(event.level);
        for (EntityVehicleF_Physics vehicle : wrapper.getEntitiesOfType(EntityVehicleF_Physics.class)) {
            // Vehicles are skipped until ticksExisted reaches 3.
            if (vehicle.isValid && vehicle.ticksExisted > 2) {
                VehicleHitboxUtil.refreshBodyHitboxes(vehicle);
            }
        }
    }
}
