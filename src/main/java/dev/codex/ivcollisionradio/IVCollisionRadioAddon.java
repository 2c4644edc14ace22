/*
 * Registers the addon's common config spec and four listener objects on the Forge event bus when
 * the mod is constructed, so the config is registered before any listener is added. The hitbox
 * compactor and collision handler cover vehicle collisions, and the command and suppressor cover
 * the radio.
 */
package dev.codex.ivcollisionradio;

import dev.codex.ivcollisionradio.collision.VehicleCollisionHandler;
import dev.codex.ivcollisionradio.collision.VehicleHitboxCompactor;
import dev.codex.ivcollisionradio.config.AddonConfig;
import dev.codex.ivcollisionradio.radio.RadioCommand;
import dev.codex.ivcollisionradio.radio.VehicleRadioSuppressor;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

@Mod(IVCollisionRadioAddon.MOD_ID)
public final class IVCollisionRadioAddon {
    public static final String MOD_ID = "ivcollisionradio";

    public IVCollisionRadioAddon() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, AddonConfig.SPEC);
        MinecraftForge.EVENT_BUS.register(new VehicleHitboxCompactor());
        MinecraftForge.EVENT_BUS.register(new VehicleCollisionHandler());
        MinecraftForge.EVENT_BUS.register(new RadioCommand());
        MinecraftForge.EVENT_BUS.register(new VehicleRadioSuppressor());
    }
}
