// Stand-in for Forge's ModConfig: only the config type the addon registers.
package net.minecraftforge.fml.config;

public final class ModConfig {
    private ModConfig() {
    }

    public enum Type {
        /** Loaded on both sides from config/<modid>-common.toml. */
        COMMON
    }
}
