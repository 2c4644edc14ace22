/*
 * At the end of each level tick, when the config flag is set, stops, removes and clears the radio
 * of every valid vehicle in that level. A radio assigned again later is cleared on the next tick.
 */
package dev.codex.ivcollisionradio.radio;

import dev.codex.ivcollisionradio.config.AddonConfig;

import mcinterface1201.WrapperWorld;

import minecrafttransportsimulator.entities.instances.EntityVehicleF_Physics;

import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class VehicleRadioSuppressor {

    @SubscribeEvent
    public void onLevelTick(TickEvent.LevelTickEvent event) {
        // Only the END phase passes, so the sweep runs once per level tick.
        if (event.phase != TickEvent.Phase.END || !AddonConfig.DISABLE_IV_RADIO_ENTITIES.get()) {
            return;
        }

        WrapperWorld wrapper = WrapperWorld.getWrapperFor(event.level);
        for (EntityVehicleF_Physics vehicle : wrapper.getEntitiesOfType(EntityVehicleF_Physics.class)) {
            if (!vehicle.isValid || vehicle.radio == null) {
                continue;
            }
            vehicle.radio.stop();
            vehicle.radio.remove();
            // Setting the field to null makes already-handled vehicles skip past on later ticks.
            vehicle.radio = null;
        }
    }
}
