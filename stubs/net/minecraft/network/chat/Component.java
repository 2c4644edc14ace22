// Stand-in for Minecraft's chat Component: literal text, or a key looked up in the loaded language
// files (a missing key shows as the key itself, as in the game).
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Component {
    private static final Map<String, String> LANGUAGE = new ConcurrentHashMap<>();

    private final String text;
    private final boolean translatable;

    private Component(String text, boolean translatable) {
        this.text = text;
        this.translatable = translatable;
    }

    /** m_237115_: a component shown as its key's text in the language. */
    public static Component m_237115_(String key) {
        return new Component(key, true);
    }

    /** m_237113_: a component of plain text. */
    public static Component m_237113_(String text) {
        return new Component(text, false);
    }

    /** Host side: adds the mod's assets/<modid>/lang/en_us.json to the language, if it has one. */
    public static void loadLanguage(String modId) {
        InputStream stream = Component.class.getResourceAsStream("/assets/" + modId + "/lang/en_us.json");
        if (stream == null) {
            return;
        }
        try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            LANGUAGE.putAll(new Gson().<Map<String, String>>fromJson(reader, new TypeToken<Map<String, String>>() { }.getType()));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /** Host side: the text a player reads. */
    public String getString() {
        return translatable ? LANGUAGE.getOrDefault(text, text) : text;
    }
}
