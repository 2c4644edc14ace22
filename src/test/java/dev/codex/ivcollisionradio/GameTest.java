/*
 * Gives every addon test one shared server, level and world wrapper, plus the helpers they use.
 * The static block runs before any subclass test: it removes the old config so the addon writes
 * defaults, builds the addon, and only then posts the command-registration event. Each test gets
 * cleared world lists and a fresh player in newWorld. Config values changed through set are put
 * back in restoreConfig. Helpers spawn vehicles, seat the player, run command lines and read the
 * newest chat line or the newest entry in the server's command-run list.
 */
package dev.codex.ivcollisionradio;

import com.mojang.authlib.GameProfile;

import example.ExampleServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import mcinterface1201.WrapperPlayer;
import mcinterface1201.WrapperWorld;

import minecrafttransportsimulator.baseclasses.Point3D;
import minecrafttransportsimulator.entities.instances.EntityVehicleF_Physics;
import minecrafttransportsimulator.entities.instances.PartSeat;
import minecrafttransportsimulator.mcinterface.InterfaceManager;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.fml.ModLoadingContext;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * The game as the tests run it: the addon is constructed once, as Forge does, with a fresh config
 * file under target/, and its commands are registered on one server with one level.
 */
public abstract class GameTest {
    /**
     * A relative path, so it resolves against the working directory the tests run in.
     */
    protected static final Path CONFIG_FILE = Path.of("config", "ivcollisionradio-common.toml");
    protected static final MinecraftServer SERVER = new MinecraftServer();
    protected static final ServerLevel LEVEL = new ServerLevel(new ResourceLocation("minecraft", "overworld"));
    /**
     * Tests call tick on this wrapper to drive one pass of the addon's per-tick handling.
     */
    protected static final WrapperWorld WORLD = WrapperWorld.getWrapperFor(LEVEL);

    static {
        try {
            // Deleting first makes construction write a new file, which AddonStartTest reads for
            // defaults and comments.
            Files.deleteIfExists(CONFIG_FILE);
            ModLoadingContext.constructMod(IVCollisionRadioAddon.class);
        } catch (IOException | ReflectiveOperationException exception) {
            // A static block cannot throw checked exceptions. Wrapping them makes the class fail
            // to initialise, so every test in every subclass errors instead of running against a
            // half-built addon.
            throw new ExceptionInInitializerError(exception);
        }
        // Posted after construction so listeners the addon registered while being built receive
        // the dispatcher.
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(SERVER.m_129892_().dispatcher));
    }

    /**
     * Maps each config value changed in the current test to the value it held before the first
     * change.
     */
    private final Map<ForgeConfigSpec.ConfigValue<Object>, Object> changedConfig = new HashMap<>();
    protected ServerPlayer player;

    @BeforeEach
    void newWorld() {
        // The server, level and packet list are static and outlive each test. Tests assert on list
        // sizes and on the first or last element, so all of them start empty.
        WORLD.entities.clear();
        LEVEL.sounds.clear();
        InterfaceManager.packetInterface.sentToClients.clear();
        // A new player per test with a random UUID. The name Steve is what the filled-in commands
        // are expected to contain.
        player = new ServerPlayer(SERVER, LEVEL, new GameProfile(UUID.randomUUID(), "Steve"));
    }

    @AfterEach
    void restoreConfig() {
        // Only values passed to set are touched. Each goes back to its pre-test value.
        changedConfig.forEach(ForgeConfigSpec.ConfigValue::set);
    }

    /** Sets a config value for this test only. */
    @SuppressWarnings("unchecked")
    protected <T> void set(ForgeConfigSpec.ConfigValue<T> value, T newValue) {
        // putIfAbsent keeps the first saved value. If range is set to 2.9 and then to 0.0, the
        // value from before 2.9 is restored, not 2.9.
        changedConfig.putIfAbsent((ForgeConfigSpec.ConfigValue<Object>) value, value.get());
        value.set(newValue);
    }

    /** A ground vehicle old enough to collide, with one body box 2 wide and 4 long, in the level. */
    protected static EntityVehicleF_Physics vehicle(double mass, double x, double z, double yaw, double speed) {
        EntityVehicleF_Physics vehicle = ExampleServer.spawn(WORLD, mass, new Point3D(x, 64.0, z), yaw, speed, 2.0);
        // Lifted past the first ticks, during which vehicles are left out of the collision pass; a
        // vehicle at 4 ticks is still left out.
        vehicle.ticksExisted = 10;
        return vehicle;
    }

    protected PartSeat seatPlayerIn(EntityVehicleF_Physics vehicle) {
        // Links both directions: the seat is a part of the vehicle with the player as its rider,
        // and the player's wrapper rides the seat. Vehicle lookup for radio commands starts from
        // that seat.
        PartSeat seat = new PartSeat(vehicle);
        vehicle.allParts.add(seat);
        seat.rider = WrapperPlayer.getWrapperFor(player);
        WrapperPlayer.getWrapperFor(player).riding = seat;
        return seat;
    }

    /** Runs a command line as the player types it, returning its result. */
    protected int type(String command) {
        return run(player.m_20203_(), command);
    }

    protected static int run(CommandSourceStack source, String command) {
        // Returns the command's result, which the tests expect to be 1 on success and 0 on
        // refusal. Lines run this way, typed ones included, are counted in SERVER.commandsRun.
        return SERVER.m_129892_().m_230957_(source, command);
    }

    protected String lastChat() {
        // Needs at least one chat line: on an empty list, get(-1) throws
        // IndexOutOfBoundsException.
        return player.chat.get(player.chat.size() - 1);
    }

    protected static MinecraftServer.CommandRun lastRun() {
        List<MinecraftServer.CommandRun> runs = SERVER.commandsRun;
        // The newest run, which is the typed line itself whenever that command ran nothing
        // further.
        return runs.get(runs.size() - 1);
    }
}
