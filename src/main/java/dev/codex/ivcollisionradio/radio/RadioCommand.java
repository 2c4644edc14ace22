/*
 * Registers one command tree under two root names, and every branch ends in one of three handlers.
 * Each handler first resolves the caller's vehicle. The bare root, "panel" and "select" fill the
 * configured panel template with player, vehicle, position, world and radio-id values, then
 * dispatch the result on the server. "off" does the same with the stop template, and "status" only
 * reports the filled panel template. Each handler reads the configuration values every time it
 * runs.
 */
package dev.codex.ivcollisionradio.radio;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import dev.codex.ivcollisionradio.config.AddonConfig;

import java.util.Locale;

import minecrafttransportsimulator.entities.instances.EntityVehicleF_Physics;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class RadioCommand {

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // Both roots get identical trees, so any change to a branch applies under both names.
        register(event.getDispatcher(), "ivradio");
        register(event.getDispatcher(), "autoradio");
    }

    private static void register(CommandDispatcher<CommandSourceStack> dispatcher, String name) {
        dispatcher.register(baseCommand(name));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> baseCommand(String name) {
        // The bare root and "panel" with no argument use the configured default id. "panel
        // <radio>" and "select <radio>" take a single word, so an id containing spaces can't be
        // given. "select" has no form without the argument.
        return Commands.m_82127_(name)
                .executes(context -> openPanel(context.getSource(), AddonConfig.RADIO_DEFAULT_ID.get()))
                .then(Commands.m_82127_("panel")
                        .executes(context -> openPanel(context.getSource(), AddonConfig.RADIO_DEFAULT_ID.get()))
                        .then(Commands.m_82129_("radio", StringArgumentType.word())
                                .executes(context -> openPanel(context.getSource(), StringArgumentType.getString(context, "radio")))))
                .then(Commands.m_82127_("select")
                        .then(Commands.m_82129_("radio", StringArgumentType.word())
                                .executes(context -> openPanel(context.getSource(), StringArgumentType.getString(context, "radio")))))
                .then(Commands.m_82127_("off")
                        .executes(context -> stopExternalRadio(context.getSource())))
                .then(Commands.m_82127_("status")
                        .executes(context -> status(context.getSource())));
    }

    /**
     * Returns 0 when no player or vehicle could be resolved; otherwise it returns whatever running
     * the panel template returns.
     */
    private static int openPanel(CommandSourceStack source, String radioId) {
        VehicleContext context = requireVehicleContext(source);
        if (context == null) {
            return 0;
        }
        return executeConfiguredCommand(source, context, AddonConfig.RADIO_PANEL_COMMAND.get(), radioId, "Panel de radio abierto.");
    }

    /**
     * A null or blank stop template is rejected here with its own message key. Otherwise
     * executeConfiguredCommand would report it under the panel message key.
     */
    private static int stopExternalRadio(CommandSourceStack source) {
        VehicleContext context = requireVehicleContext(source);
        if (context == null) {
            return 0;
        }
        String stopCommand = AddonConfig.RADIO_STOP_COMMAND.get();
        if (stopCommand == null || stopCommand.isBlank()) {
            source.m_81352_(Component.m_237115_("ivcollisionradio.command.no_stop_command"));
            return 0;
        }
        return executeConfiguredCommand(source, context, stopCommand, AddonConfig.RADIO_DEFAULT_ID.get(), "Radio apagada.");
    }

    /**
     * Always uses the default id, so it shows the command the bare root would run. It doesn't run
     * that command, and it returns 1 whenever a vehicle was found.
     */
    private static int status(CommandSourceStack source) {
        VehicleContext context = requireVehicleContext(source);
        if (context == null) {
            return 0;
        }
        String radioId = AddonConfig.RADIO_DEFAULT_ID.get();
        String command = fillPlaceholders(AddonConfig.RADIO_PANEL_COMMAND.get(), context, radioId);
        source.m_288197_(() -> Component.m_237113_("Radio externa: id=" + radioId + ", comando=" + stripLeadingSlash(command)), false);
        return 1;
    }

    /**
     * Checks run in a fixed order: commands enabled, caller is a player, vehicle found. Each
     * failure sends its own message and returns null, and every caller turns that null into a
     * result of 0.
     */
    private static VehicleContext requireVehicleContext(CommandSourceStack source) {
        if (!AddonConfig.RADIO_COMMANDS_ENABLED.get()) {
            source.m_81352_(Component.m_237115_("ivcollisionradio.command.radio_disabled"));
            return null;
        }
        ServerPlayer player = requirePlayer(source);
        if (player == null) {
            return null;
        }
        EntityVehicleF_Physics vehicle = VehicleRadioAccess.findVehicle(player);
        if (vehicle == null) {
            source.m_81352_(Component.m_237115_("ivcollisionradio.command.no_vehicle"));
            return null;
        }
        return new VehicleContext(player, vehicle);
    }

    /**
     * Any exception thrown while obtaining the player is treated as a non-player caller, which
     * gets an error message and null.
     */
    private static ServerPlayer requirePlayer(CommandSourceStack source) {
        try {
            return source.m_81375_();
        } catch (Exception ignored) {
            source.m_81352_(Component.m_237113_("Este comando solo puede usarlo un jugador."));
            return null;
        }
    }

    private static int executeConfiguredCommand(CommandSourceStack source, VehicleContext context, String template, String radioId, String successMessage) {
        String command = fillPlaceholders(template, context, radioId);
        // fillPlaceholders returns "" for a null template and trims its result, so a missing
        // template or one that fills to whitespace ends here.
        if (command.isBlank()) {
            source.m_81352_(Component.m_237115_("ivcollisionradio.command.no_panel_command"));
            return 0;
        }

        MinecraftServer server = context.player().m_20194_();
        if (server == null) {
            source.m_81352_(Component.m_237113_("El servidor no esta disponible para ejecutar el panel de radio."));
            return 0;
        }
        // The config flag chooses whether the command source comes from the server or from the
        // player. Both sources get level 4 applied before use.
        CommandSourceStack executionSource = AddonConfig.RADIO_COMMANDS_AS_SERVER.get()
                ? server.m_129893_().m_81325_(4).m_81324_()
                : context.player().m_20203_().m_81325_(4).m_81324_();
        server.m_129892_().m_230957_(executionSource, stripLeadingSlash(command));
        source.m_288197_(() -> Component.m_237113_(successMessage), false);
        return 1;
    }

    /**
     * Placeholders are replaced as plain text, in the listed order. %vehicle_uuid% and
     * %vehicle_id% both become the vehicle UUID, and a null or blank radio id falls back to the
     * default. For example, "/radio open %radio% %x%" with id "jazz" and x = 12.5 becomes "/radio
     * open jazz 12.50".
     */
    private static String fillPlaceholders(String template, VehicleContext context, String radioId) {
        if (template == null) {
            return "";
        }
        ServerPlayer player = context.player();
        EntityVehicleF_Physics vehicle = context.vehicle();
        return template
                .replace("%player%", player.m_36316_().getName())
                .replace("%player_uuid%", player.m_20148_().toString())
                .replace("%vehicle_uuid%", vehicle.uniqueUUID.toString())
                .replace("%vehicle_id%", vehicle.uniqueUUID.toString())
                .replace("%radio%", radioId != null && !radioId.isBlank() ? radioId : AddonConfig.RADIO_DEFAULT_ID.get())
                .replace("%x%", format(vehicle.position.x))
                .replace("%y%", format(vehicle.position.y))
                .replace("%z%", format(vehicle.position.z))
                .replace("%world%", player.m_284548_().m_46472_().m_135782_().toString())
                .trim();
    }

    /**
     * Removes surrounding whitespace and any number of leading slashes, including spaces between
     * them: "/ /say hi" becomes "say hi".
     */
    private static String stripLeadingSlash(String command) {
        String stripped = command.strip();
        while (stripped.startsWith("/")) {
            stripped = stripped.substring(1).stripLeading();
        }
        return stripped;
    }

    /**
     * Locale.ROOT keeps the decimal separator a dot whatever the server locale is, so 64.0 becomes
     * "64.00".
     */
    private static String format(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    /**
     * Carries the player and vehicle from a single lookup so every placeholder is filled from the
     * same pair.
     */
    private record VehicleContext(ServerPlayer player, EntityVehicleF_Physics vehicle) {
    }
}
