/*
 * Exercises /ivradio and its /autoradio alias. It covers which vehicle a command acts on, how the
 * configured panel and stop commands are filled and run, which refusals come back, and how the
 * vehicle mod's own radios are shut off each tick. Each test places or seats the player and types
 * a line through GameTest. It then reads the returned result, the last chat line and the newest
 * entry in the server's command-run list. Config changes go through set so they are undone after
 * each test.
 */
package dev.codex.ivcollisionradio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.codex.ivcollisionradio.config.AddonConfig;

import java.util.List;

import mcinterface1201.WrapperPlayer;

import minecrafttransportsimulator.entities.instances.APart;
import minecrafttransportsimulator.entities.instances.EntityRadio;
import minecrafttransportsimulator.entities.instances.EntityVehicleF_Physics;

import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

class RadioCommandTest extends GameTest {
    /** The vehicle the commands act on, read from /ivradio status. */
    private String vehicleFound() {
        set(AddonConfig.RADIO_PANEL_COMMAND, "p %vehicle_uuid%");
        // Status runs nothing but echoes the filled panel command, so %vehicle_uuid% shows which
        // vehicle was chosen.
        type("/ivradio status");
        return lastChat();
    }

    private static String found(EntityVehicleF_Physics vehicle) {
        // vehiculo is the radio id used when none is given.
        return "Radio externa: id=vehiculo, comando=p " + vehicle.uniqueUUID;
    }

    @Test
    void everyPanelFormRunsThePanelCommandAsTheSilentConsole() {
        seatPlayerIn(vehicle(1000.0, 0.0, 0.0, 0.0, 0.0));
        // The console log size is noted so the final check can prove the panel command printed
        // nothing there.
        int consoleMessages = SERVER.log.size();
        for (String name : List.of("ivradio", "autoradio")) {
            // Forms ending in jazz pass jazz as %radio%. The others fall back to vehiculo, as the
            // expected command below shows.
            for (String form : List.of("", " panel", " panel jazz", " select jazz")) {
                assertEquals(1, type("/" + name + form), name + form);
                MinecraftServer.CommandRun run = lastRun();
                assertEquals("radio open " + (form.endsWith("jazz") ? "jazz" : "vehiculo") + " Steve", run.command());
                assertEquals("Server", run.source().getName());
                assertEquals(4, run.source().getPermission());
                assertTrue(run.source().isSilent());
                assertEquals("Panel de radio abierto.", lastChat());
            }
        }
        // radio is not a registered command here, so running it fails. The silent source keeps
        // that failure out of the console log.
        assertEquals(consoleMessages, SERVER.log.size(), "the panel command, unknown here, told the console nothing");
    }

    @Test
    void withCommandsAsServerOffThePanelCommandRunsAsThePlayerRaisedToLevelFour() {
        set(AddonConfig.RADIO_COMMANDS_AS_SERVER, false);
        seatPlayerIn(vehicle(1000.0, 0.0, 0.0, 0.0, 0.0));
        type("/ivradio");
        assertEquals("Steve", lastRun().source().getName());
        assertEquals(4, lastRun().source().getPermission());
        assertTrue(lastRun().source().isSilent());
        // The chat holds only the confirmation, so the failing panel command sent the player
        // nothing either.
        assertEquals(List.of("Panel de radio abierto."), player.chat);
    }

    @Test
    void everyPlaceholderIsFilledAndLeadingSlashesDropped() {
        set(AddonConfig.RADIO_PANEL_COMMAND, " //panel %player% %player_uuid% %vehicle_uuid% %vehicle_id% %radio% %x% %y% %z% %world%");
        EntityVehicleF_Physics vehicle = vehicle(1000.0, 1.5, -2.25, 0.0, 0.0);
        seatPlayerIn(vehicle);
        type("/ivradio select jazz");
        String uuid = vehicle.uniqueUUID.toString();
        // Coordinates are written with two decimals (1.5 becomes 1.50, -2.25 stays -2.25). Both
        // %vehicle_uuid% and %vehicle_id% give the vehicle's UUID.
        assertEquals("panel Steve " + player.m_20148_() + " " + uuid + " " + uuid + " jazz 1.50 64.00 -2.25 minecraft:overworld", lastRun().command());
    }

    @Test
    void offRunsTheStopCommandWithTheDefaultRadioUnlessItIsBlank() {
        seatPlayerIn(vehicle(1000.0, 0.0, 0.0, 0.0, 0.0));
        int runs = SERVER.commandsRun.size();
        // The default stop command is blank, so off refuses with 0. Only the typed line is
        // recorded.
        assertEquals(0, type("/ivradio off"));
        assertEquals("No hay un comando de apagado configurado.", lastChat());
        assertEquals(runs + 1, SERVER.commandsRun.size(), "only the typed line ran");

        set(AddonConfig.RADIO_STOP_COMMAND, "/radio stop %radio% %player%");
        assertEquals(1, type("/autoradio off"));
        // The leading slash is removed, and %radio% takes the default vehiculo because off names
        // no radio.
        assertEquals("radio stop vehiculo Steve", lastRun().command());
        assertEquals("Radio apagada.", lastChat());
    }

    @Test
    void statusShowsTheDefaultIdAndTheFilledPanelCommand() {
        seatPlayerIn(vehicle(1000.0, 0.0, 0.0, 0.0, 0.0));
        set(AddonConfig.RADIO_PANEL_COMMAND, "/radio open %radio% %player%");
        assertEquals(1, type("/ivradio status"));
        assertEquals("Radio externa: id=vehiculo, comando=radio open vehiculo Steve", lastChat());
        assertEquals("ivradio status", lastRun().command(), "status runs nothing");
    }

    @Test
    void theVehicleIsTheSeatsThenTheOneRiddenThenTheOneWithThePlayerAsRiderThenTheNearest() {
        // Candidates: one where the player rides a plain part (x 30), one with the player's seat
        // (x 60), and one 2 blocks away.
        EntityVehicleF_Physics partRidden = vehicle(1000.0, 30.0, 0.0, 0.0, 0.0);
        EntityVehicleF_Physics seated = vehicle(1000.0, 60.0, 0.0, 0.0, 0.0);
        EntityVehicleF_Physics near = vehicle(1000.0, 2.0, 0.0, 0.0, 0.0);
        WrapperPlayer wrapper = WrapperPlayer.getWrapperFor(player);
        APart part = new APart(partRidden);
        part.rider = wrapper;
        partRidden.allParts.add(part);
        player.y = 64.0;
        seatPlayerIn(seated);
        // The seat wins over the ridden part and the nearer vehicle.
        assertEquals(found(seated), vehicleFound());

        // Replacing riding with a vehicle makes it win, even though seated still holds a seat with
        // the player as rider.
        wrapper.riding = near;
        assertEquals(found(near), vehicleFound());

        wrapper.riding = null;
        EntityVehicleF_Physics invalid = vehicle(1000.0, 90.0, 0.0, 0.0, 0.0);
        invalid.isValid = false;
        invalid.allParts.add(part);
        // Moves the invalid vehicle, which also holds the ridden part, to the front of the entity
        // list so it is scanned first and must be skipped. partRidden then beats seated only
        // because it comes earlier in the list.
        WORLD.entities.add(0, WORLD.entities.remove(WORLD.entities.size() - 1));
        assertEquals(found(partRidden), vehicleFound(), "the first valid vehicle with the player as a part's rider");

        partRidden.allParts.clear();
        seated.allParts.clear();
        // With no vehicle naming the player as rider, the nearest one, 2 blocks off, is chosen.
        assertEquals(found(near), vehicleFound());
    }

    @Test
    void theNearestValidVehicleCountsOnlyWithinNearbyRange() {
        player.x = 10.0;
        player.y = 64.0;
        player.z = 10.0;
        // From the player at (10, 64, 10), this vehicle is 3 away and the next is 4. The invalid
        // one at distance 1 is skipped.
        EntityVehicleF_Physics nearest = vehicle(1000.0, 13.0, 10.0, 0.0, 0.0);
        vehicle(1000.0, 10.0, 14.0, 0.0, 0.0);
        vehicle(1000.0, 11.0, 10.0, 0.0, 0.0).isValid = false;
        assertEquals(found(nearest), vehicleFound());

        set(AddonConfig.RADIO_NEARBY_RANGE, 2.9);
        // A range of 2.9 is below the nearest distance of 3, so nothing is found.
        assertEquals(0, type("/ivradio"));
        assertEquals("No estás en un vehículo ni hay uno cerca.", lastChat());
        set(AddonConfig.RADIO_NEARBY_RANGE, 0.0);
        player.x = 13.0;
        // With range 0, even a vehicle at distance 0 is not taken.
        assertEquals(0, type("/ivradio"));
    }

    @Test
    void eachRefusalIsASentenceFromTheLanguageFileAndRunsNothing() {
        int runs = SERVER.commandsRun.size();
        assertEquals(0, run(SERVER.m_129893_(), "/ivradio"));
        // A source without a player gets its refusal in the server log instead of in chat.
        assertEquals("Este comando solo puede usarlo un jugador.", SERVER.log.get(SERVER.log.size() - 1));
        assertEquals(0, type("/ivradio panel"));
        assertEquals("No estás en un vehículo ni hay uno cerca.", lastChat());

        seatPlayerIn(vehicle(1000.0, 0.0, 0.0, 0.0, 0.0));
        set(AddonConfig.RADIO_PANEL_COMMAND, "  ");
        assertEquals(0, type("/ivradio"));
        assertEquals("No hay un comando de panel de radio configurado.", lastChat());
        set(AddonConfig.RADIO_COMMANDS_ENABLED, false);
        assertEquals(0, type("/autoradio status"));
        assertEquals("Los comandos de radio están desactivados.", lastChat());
        // Four lines were typed and none of the refusals ran anything more.
        assertEquals(runs + 4, SERVER.commandsRun.size(), "only the four lines typed");
    }

    @Test
    void theVehicleModsOwnRadiosAreStoppedAndRemovedAtTheEndOfEachTick() {
        EntityVehicleF_Physics vehicle = vehicle(1000.0, 0.0, 0.0, 0.0, 0.0);
        EntityRadio radio = new EntityRadio();
        vehicle.radio = radio;
        EntityVehicleF_Physics invalid = vehicle(1000.0, 20.0, 0.0, 0.0, 0.0);
        invalid.isValid = false;
        invalid.radio = new EntityRadio();
        // One tick stops the valid vehicle's radio, invalidates it and detaches it. The invalid
        // vehicle's radio is left attached.
        WORLD.tick();
        assertNull(vehicle.radio);
        assertFalse(radio.playing);
        assertFalse(radio.isValid);
        assertNotNull(invalid.radio);

        set(AddonConfig.DISABLE_IV_RADIO_ENTITIES, false);
        vehicle.radio = radio;
        WORLD.tick();
        // With the setting off, a reattached radio survives the tick.
        assertNotNull(vehicle.radio);
    }
}
