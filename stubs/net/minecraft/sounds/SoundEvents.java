// Stand-in for Minecraft's SoundEvents: only the sound the addon plays.
package net.minecraft.sounds;

public final class SoundEvents {
    /** f_11668_: the sound played at a hard vehicle impact. */
    public static final SoundEvent f_11668_ = new SoundEvent("f_11668_");

    private SoundEvents() {
    }
}
