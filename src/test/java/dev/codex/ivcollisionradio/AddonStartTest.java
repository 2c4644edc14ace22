/*
 * Checks that constructing the addon writes its TOML config with each default and comment, and
 * that an edit saved to that file reaches the running addon, with an out-of-range number replaced.
 * Both tests share the config file and the addon that GameTest loads once. The second test
 * therefore writes the original text back in a finally block and waits until the restored values
 * are read.
 */
package dev.codex.ivcollisionradio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import dev.codex.ivcollisionradio.config.AddonConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.function.BooleanSupplier;

import minecrafttransportsimulator.entities.instances.EntityVehicleF_Physics;

import org.junit.jupiter.api.Test;

class AddonStartTest extends GameTest {
    @Test
    void startWritesTheConfigFileWithEveryDefaultAndComment() {
        CommentedFileConfig file = CommentedFileConfig.of(CONFIG_FILE);
        file.load();
        // The collisions table holds 35 entries and the radio table 7, so adding or removing a
        // setting in either table changes these counts.
        assertEquals(35, file.<CommentedConfig>get("collisions").size());
        assertEquals(7, file.<CommentedConfig>get("radio").size());
        assertEquals(true, file.get("collisions.enabled"));
        assertEquals("Enables vehicle-to-vehicle impact handling.", file.getComment("collisions.enabled"));
        assertEquals(35.0, file.<Double>get("collisions.maxDamagePerHit"));
        assertEquals("radio open %radio% %player%", file.get("radio.panelCommand"));
        assertEquals("Optional command executed by /autoradio off. Leave blank if your panel plugin has no stop/off command.", file.getComment("radio.stopCommand"));
    }

    @Test
    void anEditedFileTakesEffectAtTheNextEventWithOutOfRangeValuesPutBack() throws Exception {
        // Kept so the finally block can write it back, because the config values stay live for
        // every later test in the same run.
        String original = Files.readString(CONFIG_FILE);
        try {
            // The leading tab and lowercase e match only an indented key named exactly enabled.
            // They keep the replacement off keys that merely end in Enabled, such as
            // commandsEnabled.
            save(original.replace("\tenabled = true", "\tenabled = false")
                .replace("commandsEnabled = true", "commandsEnabled = false")
                .replace("minImpactSpeed = 2.5", "minImpactSpeed = 500.0"));
            // The reload happens on the watcher's own schedule, so the test polls until both
            // booleans read false instead of asserting at once.
            await(() -> !AddonConfig.COLLISIONS_ENABLED.get() && !AddonConfig.RADIO_COMMANDS_ENABLED.get());
            // 500.0 lies outside the accepted range, and the value read back is 100.0, not the 2.5
            // it replaced.
            assertEquals(100.0, AddonConfig.MIN_IMPACT_SPEED.get());

            // Two 2-wide bodies 1.8 apart overlap by 0.2. With collisions on, the tick would push
            // the first off x = 0.
            EntityVehicleF_Physics first = vehicle(1000.0, 0.0, 0.0, 0.0, 0.0);
            vehicle(1000.0, 1.8, 0.0, 0.0, 0.0);
            seatPlayerIn(first);
            WORLD.tick();
            assertEquals(0.0, first.position.x, "no collision pass");
            // With commandsEnabled false, even status is refused with result 0.
            assertEquals(0, type("/ivradio status"));
            assertEquals("Los comandos de radio están desactivados.", lastChat());
        } finally {
            // The trailing spaces leave the original settings unchanged. The wait below holds the
            // test until all three restored values are read, so later tests start from the
            // defaults.
            save(original + "   ");
            await(() -> AddonConfig.COLLISIONS_ENABLED.get() && AddonConfig.RADIO_COMMANDS_ENABLED.get() && AddonConfig.MIN_IMPACT_SPEED.get() == 2.5);
        }
    }

    /**
     * Saves over the file in one write that never shortens it: the watcher skips a change that is
     * seen twice before it is read, as a truncation followed by a write can be.
     */
    private static void save(String text) throws IOException {
        // WRITE without TRUNCATE_EXISTING or CREATE overwrites from the first byte and fails if
        // the file is absent. Any bytes past the new text stay where they were.
        Files.writeString(CONFIG_FILE, text, StandardOpenOption.WRITE);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 10 seconds.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            // Checked before each sleep, so a condition that never becomes true fails after about
            // 10 seconds instead of hanging the run.
            assertTrue(System.currentTimeMillis() < deadline, "the edited file was not loaded again");
            Thread.sleep(20);
        }
    }
}
