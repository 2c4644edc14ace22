// Stand-in for Forge's MinecraftForge: holds the game's event bus.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.api.EventBus;

public final class MinecraftForge {
    /** The bus the game posts tick and register-commands events on. */
    public static final EventBus EVENT_BUS = new EventBus();

    private MinecraftForge() {
    }
}
