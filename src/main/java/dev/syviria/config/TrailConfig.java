package dev.syviria.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import dev.syviria.compat.Platform;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The persisted mod settings: master switches, the trail {@linkplain TrailLook look}, who gets
 * trails, the item list, the render path, and the saved looks. Serialized as pretty-printed JSON
 * to {@code syviria.json} in the config directory. The GUI mutates the live instance and calls
 * {@link #save()}.
 */
public final class TrailConfig {

    private static final Logger LOGGER = LoggerFactory.getLogger("syviria");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Resolved when the class loads, so Platform.configDir() must already answer by then.
     */
    private static final Path PATH = Platform.configDir().resolve("syviria.json");

    /** Old standalone preset directory; imported as saved looks when the config has no nested look. */
    public static final Path PRESETS_DIRECTORY = Platform.configDir().resolve("syviria_presets");

    /**
     * load() replaces this reference wholesale; code that keeps an old reference keeps editing a
     * config that is no longer saved.
     */
    public static TrailConfig INSTANCE = new TrailConfig();

    /** How the {@link #itemList} filters trail eligibility. */
    public enum ListMode {
        /** List ignored. */
        OFF,
        /** Listed items don't trail; everything else may. */
        BLACKLIST,
        /** Only listed items may trail. */
        WHITELIST
    }

    /** Which pipeline draws the trail geometry. */
    public enum RenderPath {
        AUTO,
        SAFE
    }

    /** Toggle-style filters for held-item categories. */
    public static final class Categories {
        public boolean swords = true;
        public boolean axes = true;
        public boolean pickaxes = true;
        public boolean shovels = true;
        public boolean hoes = true;
        public boolean spears = true;
        public boolean trident = true;
        public boolean mace = true;
        public boolean other = true;

        /**
         * All nine flags off. fromJson uses this for whitelist configs that have no categories
         * key.
         */
        static Categories none() {
            var c = new Categories();
            c.hoes = c.shovels = c.pickaxes = c.axes = c.swords = c.other = c.mace = c.trident = c.spears = false;
            return c;
        }
    }

    // ──────────────────────────── serialized state ────────────────────────────

    /** Master on/off. */
    public boolean enabled = true;

    /** The active styling. Full object in the file. */
    public TrailLook look = TrailLook.defaults();

    /** Show the swing trail. */
    public boolean swingTrail = true;

    /** Show the pull-out (equip) trail. */
    public boolean pullOutTrail = true;

    /** Render trails for other players, not just the local one. */
    public boolean otherPlayers = true;

    /** How {@link #itemList} is interpreted. */
    public ListMode listMode = ListMode.OFF;

    /** Item-id allowlist/denylist per {@link #listMode}. */
    public List<String> itemList = new ArrayList<>();

    /** Which render path draws the trails; see {@link RenderPath}. */
    public RenderPath renderPath = RenderPath.AUTO;

    /** Item category filters; reset to none when an old whitelist config had no categories. */
    public Categories categories = new Categories();
    /** Trail only attack swings. */
    public boolean attackSwingsOnly = false;
    /** Scale the trail by the attack cooldown. */
    public boolean cooldownIntensity = false;
    /** Use less detailed trails. */
    public boolean lowDetail = false;
    /** Distance limit for other players' trails, clamped to {@code [0, MAX_DISTANCE]}. */
    public int otherPlayersDistance = 0;
    /** Reduce flashing effects. */
    public boolean reducedFlash = false;
    /** Melee impact effects. */
    public boolean impactEffects = true;
    /** Idle effect for other players. */
    public boolean idleEffectOthers = true;
    /** Newest-first recent colors as {@code #RRGGBB}. */
    public List<String> recentColors = new ArrayList<>();
    /** Saved named looks; the active look lives in {@link #look}. */
    public List<NamedLook> savedLooks = new ArrayList<>();
    /** Set after the first-run message is shown. */
    public boolean welcomeShown = false;

    /** Non-JSON cache of parsed ids rebuilt from {@link #itemList}. */
    private transient Set<Identifier> itemSet = Set.of();

    public static final int MAX_DISTANCE = 256;
    public static final int MAX_RECENT_COLORS = 8;

    /**
     * Moves the color to the front, dropping any earlier copy, then trims to MAX_RECENT_COLORS.
     * For example, adding 0x12AB34 when "#12AB34" is third makes it first, with no duplicate.
     */
    public void addRecentColor(int rgb) {
        String hex = hex(rgb);
        // Matches only because entries are always stored in hex()'s uppercase "#RRGGBB" form,
        // which validate() enforces.
        recentColors.remove(hex);
        recentColors.addFirst(hex);
        while (recentColors.size() > MAX_RECENT_COLORS) recentColors.removeLast();
    }

    public static String hex(int rgb) {
        // Alpha bits are masked off: 0xFF12AB34 gives "#12AB34". Locale.ROOT keeps the digits
        // ASCII.
        return String.format(Locale.ROOT, "#%06X", rgb & 0xFFFFFF);
    }

    /** The item list as parsed ids; invalid entries are reported on validation and ignored. */
    public Set<Identifier> itemSet() {
        // Built by the last validate(); empty until validate() has run once.
        return itemSet;
    }

    // ──────────────────────────── IO ────────────────────────────

    /**
     * Loads the file (or defaults), imports any old preset files as saved looks, then validates
     * and writes back, so the file is always complete and normalized afterwards.
     */
    public static void load() {
        // Defaults are the base, so a missing or unreadable file still yields a full config.
        TrailConfig config = new TrailConfig();
        if (Files.exists(PATH)) {
            JsonObject json = readJson(PATH);
            if (json != null) {
                config = fromJson(json);
                // Old preset files import as saved looks; the files themselves are kept.
                if (!json.has("look")) importPresetFiles(config);
            }
        }
        // Validated before publishing, so INSTANCE never holds out-of-range values.
        config.validate();
        INSTANCE = config;
        // Writes even when no file existed, which creates one full of defaults.
        config.save();
    }

    /**
     * Loads a config file, returning defaults when it cannot be read; validation and
     * replacing the live {@link #INSTANCE} are left to the caller.
     */
    public static TrailConfig read(Path path) {
        JsonObject json = readJson(path);
        return json == null ? new TrailConfig() : fromJson(json);
    }

    /**
     * Parses a config file to a JSON object, or {@code null} — warning first — when it is
     * unreadable, malformed, or not an object.
     */
    private static @Nullable JsonObject readJson(Path path) {
        // Reads as UTF-8.
        try (var reader = Files.newBufferedReader(path)) {
            var json = JsonParser.parseReader(reader);
            // Arrays and primitives fall through to the warning. An empty file parses to JSON null
            // and lands there too.
            if (json.isJsonObject()) return json.getAsJsonObject();
            LOGGER.warn("{} is not a JSON object, using defaults", path);
        } catch (IOException | JsonParseException | IllegalStateException e) {
            LOGGER.warn("Failed to read {}, using defaults", path, e);
        }
        return null;
    }

    /**
     * Imports the old standalone preset files as {@link NamedLook}s into a freshly loaded
     * {@code config}. The files are never deleted; any preset whose name duplicates an existing
     * list entry still imports. Must run before {@link #validate()}.
     */
    private static void importPresetFiles(TrailConfig config) {
        // No directory means nothing to import, and no warning.
        if (!Files.isDirectory(PRESETS_DIRECTORY)) return;
        List<Path> files = new ArrayList<>();
        try (var stream = Files.list(PRESETS_DIRECTORY)) {
            // The suffix match is case-sensitive, so "x.JSON" is skipped.
            stream.filter(p -> Files.isRegularFile(p) && p.getFileName().toString().endsWith(".json"))
                    .forEach(files::add);
        } catch (IOException e) {
            LOGGER.warn("Failed to list old presets in {}", PRESETS_DIRECTORY, e);
            return;
        }
        // Files.list has no defined order; sorting by lowercase name keeps the import order stable
        // across runs.
        files.sort(Comparator.comparing(p -> p.getFileName().toString().toLowerCase(Locale.ROOT)));
        for (Path file : files) {
            String name = file.getFileName().toString();
            // "Ember.json" becomes "Ember". A file named just ".json" gives an empty name, which
            // validate() turns into "Look".
            name = name.substring(0, name.length() - ".json".length());
            // An explicit null in the file leaves this list null after Gson.
            if (config.savedLooks == null) config.savedLooks = new ArrayList<>();
            // Not validated here. An unreadable preset still imports, with the default look, and
            // validate() clamps it later.
            config.savedLooks.add(new NamedLook(name, read(file).look));
        }
        if (!files.isEmpty()) {
            LOGGER.info("Imported {} preset(s) from {} as saved looks (the files are kept)",
                    files.size(), PRESETS_DIRECTORY);
        }
    }

    /**
     * Parses config JSON. An object with no {@code look} key is the old flat layout, where
     * the look fields lived at the top level; they are read in place and saved nested once.
     * A value of the wrong type gives defaults, with a warning.
     */
    static TrailConfig fromJson(JsonObject json) {
        try {
            // Keys absent from the JSON keep the field initializers, because Gson uses the no-arg
            // constructor.
            TrailConfig config = GSON.fromJson(json, TrailConfig.class);
            // The same top-level object is read again as a look; keys TrailLook does not declare
            // are ignored.
            if (!json.has("look")) config.look = GSON.fromJson(json, TrailLook.class);
            if (!json.has("categories") && config.listMode == ListMode.WHITELIST) config.categories = Categories.none();
            return config;
        } catch (JsonParseException | NumberFormatException e) {
            LOGGER.warn("A setting holds a value of the wrong type, using defaults", e);
            return new TrailConfig();
        }
    }

    public void save() {
        write(PATH);
    }

    /**
     * Validates and writes this config to {@code path}, creating directories as needed.
     * Write failures are logged, not thrown, so settings edits still work in memory.
     */
    public void write(Path path) {
        // Runs first, so the file never holds values validate() would change.
        validate();
        try {
            Files.createDirectories(path.getParent());
            // Truncates and replaces the whole file.
            try (var writer = Files.newBufferedWriter(path)) {
                // The transient itemSet is skipped by Gson.
                GSON.toJson(this, writer);
            }
        } catch (IOException e) {
            LOGGER.warn("Failed to write {}", path, e);
        }
    }

    /** A validated deep copy of this config. */
    public TrailConfig copy() {
        // The round trip drops the transient itemSet, so validate() must rebuild it.
        TrailConfig copy = GSON.fromJson(GSON.toJsonTree(this), TrailConfig.class);
        copy.validate();
        return copy;
    }

    // ──────────────────────────── validation ────────────────────────────

    /**
     * Validates every field and rebuilds derived state. Invalid values fall back to defaults
     * rather than failing the load.
     */
    public void validate() {
        if (look == null) look = TrailLook.defaults();
        look.validate();

        // Gson yields null for an enum name it doesn't know, so unknown names end up here too.
        if (listMode == null) listMode = ListMode.OFF;
        if (categories == null) categories = new Categories();
        otherPlayersDistance = Math.clamp(otherPlayersDistance, 0, MAX_DISTANCE);
        // The list is rebuilt: unparsable entries are dropped, entries are normalized to
        // "#RRGGBB", the first (newest) copy is kept, and the list is capped at 8. ["0xff0000",
        // "#FF0000", "bad"] becomes ["#FF0000"].
        var recent = new ArrayList<String>();
        if (recentColors != null) {
            for (String s : recentColors) {
                Integer rgb = parseColor(s);
                if (rgb != null && recent.size() < MAX_RECENT_COLORS && !recent.contains(hex(rgb))) {
                    recent.add(hex(rgb));
                }
            }
        }
        recentColors = recent;
        if (renderPath == null) renderPath = RenderPath.AUTO;

        if (itemList == null) itemList = new ArrayList<>();
        if (savedLooks == null) savedLooks = new ArrayList<>();
        // Entries without a look are removed before names are fixed, so the loop below can
        // dereference saved.look.
        savedLooks.removeIf(s -> s == null || s.look == null);
        for (NamedLook saved : savedLooks) {
            // Duplicate names are kept.
            if (saved.name == null || saved.name.isBlank()) saved.name = "Look";
            saved.look.validate();
        }
        // Entries are not trimmed in the list itself. Invalid ids stay in the file, are left out
        // of itemSet, and are warned about on every validate().
        itemList.removeIf(s -> s == null || s.isBlank());
        var ids = new HashSet<Identifier>();
        for (String entry : itemList) {
            // A bare path such as "diamond_sword" parses in the default minecraft namespace.
            Identifier id = Identifier.tryParse(entry.trim());
            if (id != null) ids.add(id);
            else LOGGER.warn("Ignoring invalid item id in item list: {}", entry);
        }
        // Replaced, not cleared, so a set handed out earlier never changes.
        itemSet = ids;
    }

    /**
     * Parses {@code #RRGGBB}, {@code 0xRRGGBB}, or bare {@code RRGGBB} into a packed
     * {@code 0xRRGGBB}, or {@code null} when the string is not a hex color.
     */
    public static Integer parseColor(String value) {
        if (value == null) return null;
        String s = value.trim();
        // Only one prefix is stripped: "#0x123456" is eight characters and is rejected.
        if (s.startsWith("#")) s = s.substring(1);
        else if (s.startsWith("0x") || s.startsWith("0X")) s = s.substring(2);
        // "#FFF" shorthand and eight-digit ARGB are rejected.
        if (s.length() != 6) return null;
        try {
            return Integer.parseInt(s, 16);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
