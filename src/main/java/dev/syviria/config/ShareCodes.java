package dev.syviria.config;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import org.jspecify.annotations.Nullable;

/**
 * Compact share codes for a preset. A code is {@code AS1-} followed by the URL-safe Base64
 * of a DEFLATE-compressed JSON object holding only the trail fields that differ from
 * {@link TrailLook#defaults()}.
 *
 * <p>A decoded field that is missing falls back to its default. Decoding is defensive
 * everywhere: any malformed string, oversized input, or decompression bomb yields {@code null}
 * instead of an exception.
 */
public final class ShareCodes {
  /** Version marker every code starts with. */
  public static final String PREFIX = "AS1-";

  /**
   * Checked on the raw text before any decoding, which bounds the work done on pasted input.
   */
  private static final int MAX_CODE_LENGTH = 4096;
  private static final int MAX_JSON_BYTES = 16 * 1024; // decompression-bomb guard
  private static final Gson GSON = new Gson();

  private ShareCodes() {}

  /** The share code for {@code look}: {@value PREFIX} plus Base64url(deflate(diff from defaults)). */
  public static String encode(TrailLook look) {
    JsonObject full = GSON.toJsonTree(look).getAsJsonObject();
    JsonObject defaults = GSON.toJsonTree(TrailLook.defaults()).getAsJsonObject();
    JsonObject diff = new JsonObject();
    for (Map.Entry<String, JsonElement> entry : full.entrySet()) {
      // JsonElement equality is by value. A look equal to the defaults therefore encodes an empty
      // object.
      if (!entry.getValue().equals(defaults.get(entry.getKey()))) {
        diff.add(entry.getKey(), entry.getValue());
      }
    }
    byte[] json = GSON.toJson(diff).getBytes(StandardCharsets.UTF_8);
    // nowrap = true produces raw DEFLATE with no zlib header. decode() must use Inflater(true) to
    // match.
    Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION, true);
    deflater.setInput(json);
    deflater.finish();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[256];
    while (!deflater.finished()) {
      out.write(buffer, 0, deflater.deflate(buffer));
    }
    deflater.end();
    return PREFIX + Base64.getUrlEncoder().withoutPadding().encodeToString(out.toByteArray());
  }

  /**
   * Parses a share code back into a normalized {@link TrailLook}, or returns {@code null} when
   * the string is not a recognizable code. Never throws.
   */
  public static @Nullable TrailLook decode(@Nullable String text) {
    if (text == null) {
      return null;
    }
    String code = text.strip();
    // Only the prefix is matched case-insensitively, so "as1-" is accepted. The Base64 part is
    // still case-sensitive.
    if (code.length() < PREFIX.length() || code.length() > MAX_CODE_LENGTH
        || !code.regionMatches(true, 0, PREFIX, 0, PREFIX.length())) {
      return null;
    }
    try {
      byte[] compressed = Base64.getUrlDecoder().decode(code.substring(PREFIX.length()));
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      Inflater inflater = new Inflater(true);
      try {
        inflater.setInput(compressed);
        byte[] buffer = new byte[256];
        while (!inflater.finished()) {
          int read = inflater.inflate(buffer);
          // Truncated input stalls with nothing to read. Breaking here avoids spinning forever,
          // and the partial output is then handed to the JSON parser.
          if (read == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
            break;
          }
          out.write(buffer, 0, read);
          // Checked after every chunk, so at most MAX_JSON_BYTES plus one 256-byte buffer is ever
          // held.
          if (out.size() > MAX_JSON_BYTES) {
            return null; // oversized or a decompression bomb
          }
        }
      } finally {
        inflater.end();
      }
      JsonElement parsed = JsonParser.parseString(out.toString(StandardCharsets.UTF_8));
      if (!parsed.isJsonObject()) {
        return null;
      }
      // Merging onto the defaults fills every field the code omits. Keys unknown to TrailLook are
      // ignored by Gson.
      JsonObject merged = GSON.toJsonTree(TrailLook.defaults()).getAsJsonObject();
      for (Map.Entry<String, JsonElement> entry : parsed.getAsJsonObject().entrySet()) {
        merged.add(entry.getKey(), entry.getValue());
      }
      TrailLook look = GSON.fromJson(merged, TrailLook.class);
      look.validate();
      return look;
    } catch (DataFormatException | RuntimeException e) {
      return null;
    }
  }
}
