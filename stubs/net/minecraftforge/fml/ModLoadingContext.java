// Stand-in for Forge's ModLoadingContext: knows the mod being constructed and loads the configs it
// registers from the game directory's config folder, through night-config.
package net.minecraftforge.fml;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.file.FileWatcher;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

public final class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    private String modId;

    private ModLoadingContext() {
    }

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    /**
     * Host side, as the loader does: makes the class's @Mod id the mod being loaded, loads the
     * mod's language file and constructs the class.
     */
    public static Object constructMod(Class<?> modClass) throws ReflectiveOperationException {
        INSTANCE.modId = modClass.getAnnotation(Mod.class).value();
        Component.loadLanguage(INSTANCE.modId);
        return modClass.getConstructor().newInstance();
    }

    /**
     * Loads config/<modid>-<type>.toml in the game directory (the working one), creating it with
     * every default and comment when missing and correcting what it holds. Later edits of the file
     * are loaded again as they are saved.
     */
    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        Path file = Path.of("config", modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml");
        try {
            Files.createDirectories(file.getParent());
            CommentedFileConfig config = CommentedFileConfig.builder(file).preserveInsertionOrder().sync().build();
            config.load();
            if (spec.correct(config)) {
                config.save();
            }
            // A reload corrects the values in memory only, so a half-written file is never saved over.
            FileWatcher.defaultInstance().addWatch(file, () -> {
                config.load();
                spec.correct(config);
            });
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
