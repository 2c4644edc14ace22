// Example host, a stand-in for the game: loads the addon as Forge does, ticks a level in which two
// vehicles crash and prints what the addon did, then runs each line of standard input as a command
// typed by the player seated in one of them.
package example;

import com.mojang.authlib.GameProfile;

import dev.codex.ivcollisionradio.IVCollisionRadioAddon;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

import mcinterface1201.WrapperPlayer;
import mcinterface1201.WrapperWorld;

import minecrafttransportsimulator.baseclasses.BoundingBox;
import minecrafttransportsimulator.baseclasses.Point3D;
import minecrafttransportsimulator.entities.instances.EntityRadio;
import minecrafttransportsimulator.entities.instances.EntityVehicleF_Physics;
import minecrafttransportsimulator.entities.instances.PartSeat;
import minecrafttransportsimulator.jsondefs.JSONCollisionGroup.CollisionType;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.fml.ModLoadingContext;

public final class ExampleServer {
    private ExampleServer() {
    }

    public static void main(String[] args) throws Exception {
        ModLoadingContext.constructMod(IVCollisionRadioAddon.class);
        MinecraftServer server = new MinecraftServer();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().dispatcher));
        ServerLevel level = new ServerLevel(new ResourceLocation("minecraft", "overworld"));
        WrapperWorld world = WrapperWorld.getWrapperFor(level);

        // A car heading north (+z) and a heavier truck heading south, a little to the side of it.
        EntityVehicleF_Physics car = spawn(world, 1200.0, new Point3D(0.0, 64.0, 0.0), 0.0, 0.45, 2.0);
        EntityVehicleF_Physics truck = spawn(world, 3000.0, new Point3D(0.8, 64.0, 12.0), 180.0, 0.35, 2.5);
        car.radio = new EntityRadio();
        ServerPlayer player = new ServerPlayer(server, level, new GameProfile(UUID.fromString("00000000-0000-0000-0000-000000000001"), "Steve"));
        PartSeat seat = new PartSeat(car);
        car.allParts.add(seat);
        seat.rider = WrapperPlayer.getWrapperFor(player);
        WrapperPlayer.getWrapperFor(player).riding = seat;

        for (int tick = 1; tick <= 30; ++tick) {
            int sounds = level.sounds.size();
            world.tick();
            System.out.println("tick " + tick + "  car " + describe(car) + "  truck " + describe(truck));
            for (Level.PlayedSound sound : level.sounds.subList(sounds, level.sounds.size())) {
                System.out.printf(Locale.ROOT, "  sound %s at (%.2f, %.2f, %.2f), volume %.2f, pitch %.2f%n", sound.sound(), sound.x(), sound.y(), sound.z(), sound.volume(), sound.pitch());
            }
        }
        System.out.println("car radio " + (car.radio == null ? "stopped and removed" : "still there"));
        player.x = car.position.x;
        player.y = car.position.y;
        player.z = car.position.z;

        System.out.println("Type commands as Steve, such as /ivradio status (end with Ctrl-D):");
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            if (line.isBlank()) {
                continue;
            }
            int chat = player.chat.size();
            int runs = server.commandsRun.size();
            System.out.println("> " + line);
            server.m_129892_().m_230957_(player.m_20203_(), line.strip());
            player.chat.subList(chat, player.chat.size()).forEach(message -> System.out.println("  Steve reads: " + message));
            for (MinecraftServer.CommandRun run : server.commandsRun.subList(runs, server.commandsRun.size())) {
                System.out.println("  server runs as " + run.source().getName() + " (permission " + run.source().getPermission()
                    + (run.source().isSilent() ? ", silent" : "") + "): " + run.command());
            }
        }
    }

    /** Puts a vehicle with one body box, mass in kg and speed in blocks per tick along its heading into the world. */
    public static EntityVehicleF_Physics spawn(WrapperWorld world, double mass, Point3D position, double yaw, double speed, double halfLength) {
        EntityVehicleF_Physics vehicle = new EntityVehicleF_Physics(mass);
        vehicle.position.set(position);
        vehicle.orientation.angles.y = yaw;
        vehicle.orientation.updateToAngles();
        vehicle.motion.set(0.0, 0.0, speed).rotate(vehicle.orientation);
        BoundingBox body = new BoundingBox(new Point3D(0.0, 0.8, 0.0), 1.0, 0.8, halfLength, CollisionType.VEHICLE, CollisionType.ENTITY);
        vehicle.collisionBoxes.add(body);
        vehicle.allCollisionBoxes.add(body);
        vehicle.encompassingBox.widthRadius = 4.0;
        vehicle.encompassingBox.heightRadius = 4.0;
        vehicle.encompassingBox.depthRadius = 4.0;
        world.entities.add(vehicle);
        return vehicle;
    }

    private static String describe(EntityVehicleF_Physics vehicle) {
        return String.format(Locale.ROOT, "at %s moving %s yaw %.1f damage %.1f", vehicle.position, vehicle.motion, vehicle.orientation.angles.y, vehicle.damageTaken);
    }
}
