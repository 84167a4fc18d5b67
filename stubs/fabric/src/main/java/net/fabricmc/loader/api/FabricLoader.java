// Stand-in for Fabric Loader: the mods found on the class path (their fabric.mod.json), their entrypoints and the game folders.
package net.fabricmc.loader.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.loader.api.entrypoint.EntrypointContainer;

public final class FabricLoader {
    /** Always present: the game, Java, the loader and the stand-in Fabric API and Mod Menu. */
    private static final Set<String> BUILT_IN = Set.of("minecraft", "java", "fabricloader", "fabric-api", "modmenu");
    private static FabricLoader instance;

    private final Path gameDir;
    private final Map<String, JsonObject> mods;

    private FabricLoader(Path gameDir, Map<String, JsonObject> mods) {
        this.gameDir = gameDir;
        this.mods = mods;
    }

    public static FabricLoader getInstance() {
        if (instance == null) throw new IllegalStateException("Fabric Loader has not started");
        return instance;
    }

    /** Starts the loader for a game folder: reads every {@code fabric.mod.json} on the class path. */
    public static FabricLoader start(Path gameDir) {
        instance = new FabricLoader(gameDir.toAbsolutePath(), readMods());
        return instance;
    }

    /** Every client-side {@code fabric.mod.json} on the class path, by mod id. */
    public static Map<String, JsonObject> readMods() {
        Map<String, JsonObject> mods = new LinkedHashMap<>();
        try {
            for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                    String environment = mod.has("environment") ? mod.get("environment").getAsString() : "*";
                    if (environment.equals("*") || environment.equals("client")) mods.put(mod.get("id").getAsString(), mod);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return mods;
    }

    public Path getGameDir() { return gameDir; }
    public Path getConfigDir() { return gameDir.resolve("config"); }

    public boolean isModLoaded(String id) {
        return BUILT_IN.contains(id) || mods.containsKey(id);
    }

    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        return getEntrypointContainers(key, type).stream().map(EntrypointContainer::getEntrypoint).toList();
    }

    /** Instances of every mod's entrypoint classes under {@code key}, in mod order, with their mod. */
    public <T> List<EntrypointContainer<T>> getEntrypointContainers(String key, Class<T> type) {
        List<EntrypointContainer<T>> entrypoints = new ArrayList<>();
        for (JsonObject mod : mods.values()) {
            if (!(mod.get("entrypoints") instanceof JsonObject all) || !(all.get(key) instanceof JsonArray list)) continue;
            for (JsonElement entry : list) {
                String name = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
                try {
                    entrypoints.add(new EntrypointContainer<>(mod.get("id").getAsString(),
                            type.cast(Class.forName(name).getDeclaredConstructor().newInstance())));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create entrypoint " + name + " of mod " + mod.get("id"), e);
                }
            }
        }
        return entrypoints;
    }
}
