// Stand-in for Minecraft's Level: a dimension with its game time, keeping every sound played in it.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

public class Level {
    private final ResourceKey<Level> dimension;
    /** Host side: the game time, advanced once a tick. */
    public long gameTime;
    /** Host side: every sound played, in order. */
    public final List<PlayedSound> sounds = new ArrayList<>();

    public Level(ResourceLocation dimension) {
        this.dimension = new ResourceKey<>(dimension);
    }

    /** m_46467_: the level's game time. */
    public long m_46467_() {
        return gameTime;
    }

    /** m_46472_: the level's dimension. */
    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    /** m_6263_: plays a sound at a point for every player near it but the one given. */
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(new PlayedSound(x, y, z, sound, source, volume, pitch));
    }

    public record PlayedSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }
}
