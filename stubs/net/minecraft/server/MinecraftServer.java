// Stand-in for Minecraft's MinecraftServer: its console, its commands, and a record of each
// command line run, with who ran it.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

public class MinecraftServer {
    private final Commands commands = new Commands();
    /** Host side: every command line run, in order. */
    public final List<CommandRun> commandsRun = new ArrayList<>();
    /** Host side: what the console was told. */
    public final List<String> log = new ArrayList<>();

    /** m_129893_: the console's command source, at permission level 4. */
    public CommandSourceStack m_129893_() {
        return new CommandSourceStack("Server", null, this, 4, false, log);
    }

    /** m_129892_: the server's commands. */
    public Commands m_129892_() {
        return commands;
    }

    public record CommandRun(CommandSourceStack source, String command) {
    }
}
