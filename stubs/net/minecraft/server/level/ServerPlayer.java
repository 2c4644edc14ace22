// Stand-in for Minecraft's ServerPlayer: a player on the server, with a position and a chat.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final GameProfile profile;
    public double x;
    public double y;
    public double z;
    /** Host side: every message the player was sent. */
    public final List<String> chat = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        this.server = server;
        this.level = level;
        this.profile = profile;
    }

    /** m_20194_: the server the player is on. */
    public MinecraftServer m_20194_() {
        return server;
    }

    /** m_20203_: the player's own command source, at permission level 0. */
    public CommandSourceStack m_20203_() {
        return new CommandSourceStack(profile.getName(), this, server, 0, false, chat);
    }

    /** m_36316_: the player's profile. */
    public GameProfile m_36316_() {
        return profile;
    }

    /** m_20148_: the player's UUID. */
    public UUID m_20148_() {
        return profile.getId();
    }

    /** m_284548_: the server level the player is in. */
    public ServerLevel m_284548_() {
        return level;
    }

    /** m_9236_: the level the player is in. */
    public Level m_9236_() {
        return level;
    }
}
