/*
 * Loads per-item trail tweaks from a JSON file into an immutable map that the renderer queries by
 * item id through get. When the file is absent, load writes a help template and publishes an empty
 * map. Otherwise it parses each entry of the "items" object with parse, which uses finiteOr to
 * read numbers with fallbacks. The finished map replaces the volatile field in one assignment, so
 * readers see either the old snapshot or the new one, never one being filled.
 */
package dev.syviria.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import dev.syviria.compat.Platform;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Per-item trail tuning, read from {@code config/syviria-items.json}.
 *
 * <p>Fields per item are all optional: {@code offset} ({@code [x, y, z]} in pixels inside the
 * item's own model space), {@code lengthScale} (trail length multiplier about the hilt),
 * {@code color} ({@code "#RRGGBB"} overriding the automatic/custom color for that item) and
 * {@code flip} (swap the hilt and tip ends).
 *
 * <p>The renderer reads only the immutable snapshot built by {@link #load()}.
 */
public final class ItemOverrides {
  private static final Logger LOGGER = LoggerFactory.getLogger("syviria");
  /**
   * HTML escaping is off so the apostrophes in HELP are written as-is in the template rather than
   * as unicode escapes, and pretty printing keeps the file readable for hand editing.
   */
  private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
  /**
   * Resolved once when the class initializes, so the file location is fixed for the rest of the
   * run.
   */
  private static final Path PATH = Platform.configDir().resolve("syviria-items.json");
  private static final String HELP = "Per-item trail tuning. Add entries under \"items\", keyed by item id, "
      + "e.g. \"minecraft:diamond_sword\": { \"offset\": [0, 1.5, 0], \"lengthScale\": 1.2, \"color\": \"#66FFEE\" }. "
      + "offset: moves the trail by [x, y, z] pixels in the item model's own space, the same axes as in "
      + "a model JSON (x right and y up as seen on the item's texture; a standard sword points to "
      + "+x +y). lengthScale: stretches (above 1) or shortens (below 1) the trail from the hilt end, "
      + "0.1 to 5. color: #RRGGBB, overrides the automatic or custom colour for that item. flip: "
      + "true swaps the hilt and tip ends, for 3D models that point the other way. All fields are "
      + "optional. Changes apply on the next resource reload (F3+T) or restart.";

  /** One parsed entry. {@code lengthScale} is pre-clamped to a sane range. */
  public static final class Entry {
    public final float offsetX;
    public final float offsetY;
    public final float offsetZ;
    public final float lengthScale;
    /** 0xRRGGBB, or {@code -1} when the entry has no color override. */
    public final int color;
    /** Swap the hilt and tip ends. */
    public final boolean flip;

    Entry(float offsetX, float offsetY, float offsetZ, float lengthScale, int color, boolean flip) {
      this.offsetX = offsetX;
      this.offsetY = offsetY;
      this.offsetZ = offsetZ;
      this.lengthScale = lengthScale;
      this.color = color;
      this.flip = flip;
    }
  }

  /**
   * Starts empty, so get returns null for every item until load has run; load only replaces this
   * reference and never mutates the map it points to.
   */
  private static volatile Map<Identifier, Entry> entries = Map.of();

  private ItemOverrides() {}

  /** The override for {@code itemId}, or {@code null} when it has none. */
  public static @Nullable Entry get(Identifier itemId) {
    return entries.get(itemId);
  }

  public static void load() {
    // A missing file gets a template with a help text and an empty items object, and no overrides
    // apply until the next load.
    if (!Files.exists(PATH)) {
      writeTemplate();
      entries = Map.of();
      return;
    }
    Map<Identifier, Entry> loaded = new HashMap<>();
    try (Reader reader = Files.newBufferedReader(PATH)) {
      JsonElement root = JsonParser.parseReader(reader);
      // Anything other than an object root holding an object under "items" (an array root, a
      // missing key, or "items": [] for example) yields null and the warning below.
      JsonObject items = root.isJsonObject() && root.getAsJsonObject().get("items") instanceof JsonObject object
          ? object
          : null;
      if (items == null) {
        LOGGER.warn("{} has no \"items\" object; no per-item overrides loaded", PATH);
      } else {
        for (Map.Entry<String, JsonElement> item : items.entrySet()) {
          // Keys are trimmed first, so " minecraft:stick " still matches; a key that does not
          // parse, or whose value is not an object, is skipped on its own without dropping the
          // other entries.
          Identifier id = Identifier.tryParse(item.getKey().trim());
          if (id == null || !item.getValue().isJsonObject()) {
            LOGGER.warn("Ignoring invalid per-item override {} in {}", item.getKey(), PATH);
            continue;
          }
          loaded.put(id, parse(id, item.getValue().getAsJsonObject()));
        }
      }
    } catch (IOException | JsonParseException | IllegalStateException e) {
      // Malformed JSON or a read error ends the loop early; entries already put into loaded before
      // the failure are still published below.
      LOGGER.warn("Failed to read {}, per-item overrides disabled until it is fixed", PATH, e);
    }
    entries = Map.copyOf(loaded);
    if (!loaded.isEmpty()) {
      LOGGER.info("Loaded {} per-item trail override(s) from {}", loaded.size(), PATH);
    }
  }

  private static Entry parse(Identifier id, JsonObject json) {
    float ox = 0;
    float oy = 0;
    float oz = 0;
    // The offset applies only when it is a three-element array; any other shape is logged and
    // leaves all three axes at 0. For example, [8, 0, -4] becomes 0.5, 0, -0.25 blocks.
    if (json.get("offset") instanceof JsonArray offset && offset.size() == 3) {
      // Item-model pixels to block units (16 pixels to 1 block).
      ox = finiteOr(offset.get(0), 0) / 16.0f;
      oy = finiteOr(offset.get(1), 0) / 16.0f;
      oz = finiteOr(offset.get(2), 0) / 16.0f;
    } else if (json.has("offset")) {
      LOGGER.warn("Per-item override {}: \"offset\" must be [x, y, z]; ignored", id);
    }
    // A missing key means 1, a non-numeric or non-finite value falls back to 1 via finiteOr, and
    // the result is clamped, so 10 gives 5 and 0 gives 0.1.
    float lengthScale = json.has("lengthScale")
        ? Math.clamp(finiteOr(json.get("lengthScale"), 1), 0.1f, 5.0f)
        : 1;
    // -1 marks no override, which cannot collide with a real 0xRRGGBB value because those are
    // never negative.
    int color = -1;
    if (json.has("color")) {
      // Arrays and objects are rejected before getAsString is called, and a null from parseColor
      // is treated the same way, so both end in the warning below.
      Integer rgb = json.get("color").isJsonPrimitive() ? TrailConfig.parseColor(json.get("color").getAsString()) : null;
      if (rgb != null) {
        color = rgb;
      } else {
        LOGGER.warn("Per-item override {}: \"color\" must be #RRGGBB; ignored", id);
      }
    }
    // Only a JSON boolean true turns flip on; the string "true", a number or a missing key all
    // leave it false.
    boolean flip = json.get("flip") instanceof JsonPrimitive primitive
        && primitive.isBoolean() && primitive.getAsBoolean();
    return new Entry(ox, oy, oz, lengthScale, color, flip);
  }

  /**
   * Returns the element as a float, or fallback when getAsFloat throws (for example on "abc") or
   * the value is NaN or infinite.
   */
  private static float finiteOr(JsonElement element, float fallback) {
    try {
      float value = element.getAsFloat();
      return Float.isFinite(value) ? value : fallback;
    } catch (RuntimeException e) {
      return fallback;
    }
  }

  /**
   * A failure to create the directory or write the file is only logged, so load still goes on with
   * no overrides and tries again the next time the file is missing.
   */
  private static void writeTemplate() {
    JsonObject root = new JsonObject();
    root.addProperty("help", HELP);
    root.add("items", new JsonObject());
    try {
      Files.createDirectories(PATH.getParent());
      try (Writer writer = Files.newBufferedWriter(PATH)) {
        GSON.toJson(root, writer);
      }
    } catch (IOException e) {
      LOGGER.warn("Failed to write {}", PATH, e);
    }
  }
}
