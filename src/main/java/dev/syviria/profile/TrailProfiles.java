package dev.syviria.profile;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import dev.syviria.config.LegacyMigration;
import dev.syviria.config.TrailConfig;
import dev.syviria.render.TrailRenderTypes;

import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads trail profiles from the resource manager and hands out the active one, named by the {@code profile}
 * config option.
 */
public final class TrailProfiles {
    private static final Logger LOGGER = LoggerFactory.getLogger("syviria");
    private static final String DIRECTORY = "syviria_profiles";

    public static final Identifier DEFAULT =
            Identifier.fromNamespaceAndPath("syviria", "classic");

    /**
     * Replaced as a whole on each reload and never mutated in place.
     */
    private static Map<Identifier, TrailProfile> profiles = Map.of();
    private static @Nullable TrailProfile active;
    private static @Nullable String activeKey;
    private static @Nullable String warnedMissing;

    private TrailProfiles() {}

    /** Rebuilds the library from the resource manager. */
    public static void reload(ResourceManager resources) {
        // The legacy `vividtrail_profiles/` directory loads first, so `syviria_profiles/` overrides
        // equal ids.
        Map<Identifier, TrailProfile> loaded = new LinkedHashMap<>();
        // A later put for an existing id replaces the profile but keeps the key's first insertion
        // position.
        load(resources, LegacyMigration.OLD_PROFILE_DIRECTORY, loaded);
        load(resources, DIRECTORY, loaded);
        // Profiles without a category come first, then categorised ones grouped by category.
        Map<Identifier, TrailProfile> ordered = new LinkedHashMap<>();
        // Uncategorised profiles go first, in load order.
        loaded.forEach((id, profile) -> {
            if (profile.category == null) ordered.put(id, profile);
        });
        loaded.forEach((id, profile) -> {
            if (profile.category == null) return;
            // Each category is gathered the first time one of its profiles is met, so categories
            // keep the order of their first appearance; putIfAbsent keeps each profile once.
            loaded.forEach((otherId, other) -> {
                if (profile.category.equals(other.category)) ordered.putIfAbsent(otherId, other);
            });
        });
        profiles = ordered;
        // Clearing the cached key forces the next active() call to resolve against the new map.
        activeKey = null;
        LOGGER.info("Loaded {} trail profile(s): {}", loaded.size(), loaded.keySet());
    }

    private static void load(ResourceManager resources, String directory,
            Map<Identifier, TrailProfile> loaded) {
        Map<Identifier, Resource> files =
                resources.listResources(directory, id -> id.getPath().endsWith(".json"));
        List<Identifier> sorted = new ArrayList<>(files.keySet());
        // A null comparator sorts by Identifier's natural order, so load order does not depend on
        // how the resource manager lists files.
        sorted.sort(null); // stable load order by id
        for (Identifier file : sorted) {
            String path = file.getPath();
            Identifier id = LegacyMigration.identifier(Identifier.fromNamespaceAndPath(file.getNamespace(),
                    path.substring(directory.length() + 1, path.length() - ".json".length())));
            try (Reader reader = files.get(file).openAsReader()) {
                JsonElement json = JsonParser.parseReader(reader);
                TrailProfile profile = TrailProfile.parse(id, json.getAsJsonObject(), LOGGER);
                if (profile != null) {
                    for (TrailProfile.Layer layer : profile.layers) {
                        // Render types are resolved once per load, for main layers only.
                        if (layer.texture != null) {
                            layer.texturedAdditive = TrailRenderTypes.textured(layer.texture, true);
                            layer.texturedTranslucent = TrailRenderTypes.textured(layer.texture, false);
                        }
                    }
                    loaded.put(id, profile);
                }
            } catch (Exception e) {
                LOGGER.warn("Failed to load trail profile {}: {}", file, e.toString());
            }
        }
    }

    /**
     * The active profile, falling back to {@link #DEFAULT} and then to any loaded profile; null if none
     * are loaded.
     */
    public static @Nullable TrailProfile active() {
        String key = TrailConfig.INSTANCE.look.profile;
        // Compares references, so the lookup reruns only when the config holds a different String
        // instance, or after a reload clears activeKey.
        if (key != activeKey) {
            activeKey = key;
            Identifier id = Identifier.tryParse(key);
            TrailProfile profile = id == null ? null : profiles.get(id);
            if (profile == null) {
                // Each missing key warns only once, even across reloads, instead of on every call.
                if (!key.equals(warnedMissing)) {
                    warnedMissing = key;
                    LOGGER.warn("Trail profile '{}' not found, using {}", key, DEFAULT);
                }
                profile = profiles.get(DEFAULT);
                // The last resort is the first entry in the ordered map, which is an uncategorised
                // profile if any exist.
                if (profile == null && !profiles.isEmpty()) profile = profiles.values().iterator().next();
            }
            active = profile;
        }
        return active;
    }

    /** The trail's lifetime in nanoseconds, extended by the profile's linger. */
    public static long lifetimeNanos() {
        TrailProfile profile = active();
        long main = mainLifetimeNanos();
        // Linger is between 0 and 1, so this at most doubles the lifetime; for example 2 s with
        // linger 0.5 gives 3 s.
        return profile == null ? main : (long) (main * (1f + profile.linger));
    }

    /** The trail's lifetime scaled by the profile, without linger. */
    public static long mainLifetimeNanos() {
        TrailProfile profile = active();
        long base = TrailConfig.INSTANCE.look.lifetimeNanos();
        // lifetimeScale is clamped to 0.25..3 when parsed.
        return profile == null ? base : (long) (base * profile.lifetimeScale);
    }

    /** Whether the active profile is translucent-only (see {@link TrailProfile#translucentOnly}). */
    public static boolean activeTranslucentOnly() {
        TrailProfile profile = active();
        return profile != null && profile.translucentOnly;
    }

    /** All loaded profiles. The returned map must not be mutated. */
    public static Map<Identifier, TrailProfile> all() {
        return profiles;
    }
}
