// Stand-in for Minecraft's Language: en_us translations read from every assets/*/lang/en_us.json on the class path.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.packs.resources.ClasspathAssets;

import org.jspecify.annotations.Nullable;

/**
 * Loads en_us for every namespace on the first call, and offers no other language.
 */
public final class Language {
    private static @Nullable Language instance;
    private final Map<String, String> entries;

    private Language(Map<String, String> entries) {
        this.entries = entries;
    }

    public static Language getInstance() {
        if (instance == null) instance = load();
        return instance;
    }

    private static Language load() {
        Map<String, String> entries = new HashMap<>();
        for (String namespace : ClasspathAssets.namespaces()) {
            for (URL url : ClasspathAssets.all("assets/" + namespace + "/lang/en_us.json")) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(reader).getAsJsonObject().entrySet())
                        entries.put(e.getKey(), e.getValue().getAsString());
                } catch (IOException | RuntimeException broken) {
                    throw new IllegalStateException("Broken language file " + url, broken);
                }
            }
        }
        return new Language(entries);
    }

    public String getOrDefault(String key, String fallback) {
        return entries.getOrDefault(key, fallback);
    }
}
