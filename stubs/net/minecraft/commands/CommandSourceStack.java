// Stand-in for Minecraft's CommandSourceStack: who runs a command, at which permission level, and
// where its messages go (a player's chat, the console's log) unless it is silent.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final String name;
    private final ServerPlayer player;
    private final MinecraftServer server;
    private final int permission;
    private final boolean silent;
    private final List<String> output;

    public CommandSourceStack(String name, ServerPlayer player, MinecraftServer server, int permission, boolean silent, List<String> output) {
        this.name = name;
        this.player = player;
        this.server = server;
        this.permission = permission;
        this.silent = silent;
        this.output = output;
    }

    /** m_81352_: tells the source that the command failed. */
    public void m_81352_(Component message) {
        if (!silent) {
            output.add(message.getString());
        }
    }

    /** m_288197_: tells the source that the command succeeded; the flag would tell operators too. */
    public void m_288197_(Supplier<Component> message, boolean tellOperators) {
        if (!silent) {
            output.add(message.get().getString());
        }
    }

    /** m_81375_: the player running the command; any other source is refused. */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    /** m_81325_: the same source at another permission level. */
    public CommandSourceStack m_81325_(int level) {
        return new CommandSourceStack(name, player, server, level, silent, output);
    }

    /** m_81324_: the same source, telling nobody anything. */
    public CommandSourceStack m_81324_() {
        return new CommandSourceStack(name, player, server, permission, true, output);
    }

    public String getName() {
        return name;
    }

    public int getPermission() {
        return permission;
    }

    public boolean isSilent() {
        return silent;
    }

    public MinecraftServer getServer() {
        return server;
    }
}
