package dev.syviria.config;

import dev.syviria.compat.Platform;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One-shot upgrade for players coming from Vivid Trail (the mod's previous name): copies the old
 * main config, the per-item config and custom presets into the Syviria-named files, and
 * carries over key binds from the old {@code options.txt} entries.
 *
 * <p>Never overwrites: the {@code syviria*} files are only created when missing. The old
 * files are kept.
 */
public final class LegacyMigration {
  private static final Logger LOGGER = LoggerFactory.getLogger("syviria");

  /** Vivid Trail's mod id, used as the old namespace for identifiers, files and keys. */
  private static final String OLD_ID = "vividtrail";
  /** Vivid Trail's profile folder name. */
  public static final String OLD_PROFILE_DIRECTORY = "vividtrail_profiles";
  /**
   * options.txt stores each key bind as "key_" plus its translation key, hence the doubled
   * "key_key." prefix.
   */
  private static final String OLD_KEY_PREFIX = "key_key." + OLD_ID + ".";
  private static final String NEW_KEY_PREFIX = "key_key.syviria.";

  private LegacyMigration() {}

  /** Copies every missing old-named config file and moves over the old key binds. */
  public static void run() {
    Path config = Platform.configDir();
    // Every step checks its own target first, so running this on every launch changes nothing once
    // migration is done.
    copyIfMissing(config.resolve(OLD_ID + ".json"), config.resolve("syviria.json"));
    copyIfMissing(config.resolve(OLD_ID + "-items.json"), config.resolve("syviria-items.json"));
    copyPresets(config.resolve(OLD_ID + "_presets"), TrailConfig.PRESETS_DIRECTORY);
    migrateKeyBinds(Platform.gameDir().resolve("options.txt"));
  }

  /**
   * The current {@link Identifier} for an old-namespaced id (vividtrail:x to syviria:x), or
   * {@code id} unchanged when not old-namespaced.
   */
  public static Identifier identifier(Identifier id) {
    return OLD_ID.equals(id.getNamespace())
        ? Identifier.fromNamespaceAndPath("syviria", id.getPath())
        : id;
  }

  /**
   * Maps an old-namespaced profile id string (vividtrail:presets/ember) to its current form, or
   * returns the input unchanged.
   */
  public static @Nullable String profileId(@Nullable String id) {
    // The trimmed form is used for both the test and the result. Example: "
    // vividtrail:presets/ember " becomes "syviria:presets/ember", because the substring keeps the
    // ':'. Non-matching input is returned untrimmed.
    return id != null && id.trim().startsWith(OLD_ID + ":")
        ? "syviria" + id.trim().substring(OLD_ID.length())
        : id;
  }

  private static void copyIfMissing(Path from, Path to) {
    if (!Files.isRegularFile(from) || Files.exists(to)) {
      return;
    }
    try {
      Files.copy(from, to);
      LOGGER.info("Copied {} to {} (mod renamed from Vivid Trail to Syviria; the old file is kept)",
          from.getFileName(), to.getFileName());
    } catch (IOException e) {
      LOGGER.warn("Failed to copy {} to {}", from, to, e);
    }
  }

  private static void copyPresets(Path from, Path to) {
    // The whole folder is skipped once the destination exists, even if that destination is empty.
    if (!Files.isDirectory(from) || Files.exists(to)) {
      return;
    }
    try (Stream<Path> files = Files.list(from)) {
      Files.createDirectories(to);
      for (Path file : files.toList()) {
        // Only top-level regular .json files are copied, and subfolders are not descended.
        if (Files.isRegularFile(file) && file.getFileName().toString().endsWith(".json")) {
          // An IOException on one file stops the remaining copies, and the failure is logged
          // below.
          Files.copy(file, to.resolve(file.getFileName()), StandardCopyOption.COPY_ATTRIBUTES);
        }
      }
      LOGGER.info("Copied presets from {} to {} (the old folder is kept)", from.getFileName(), to.getFileName());
    } catch (IOException e) {
      LOGGER.warn("Failed to copy presets from {} to {}", from, to, e);
    }
  }

  private static void migrateKeyBinds(Path options) {
    if (!Files.isRegularFile(options)) {
      return;
    }
    try {
      List<String> lines = Files.readAllLines(options, StandardCharsets.UTF_8);
      List<String> added = new ArrayList<>();
      for (String line : lines) {
        // Any existing Syviria bind means migration already ran or the player set binds, so
        // nothing is appended twice.
        if (line.startsWith(NEW_KEY_PREFIX)) {
          // Syviria binds already exist; leave the file alone.
          return;
        }
        if (line.startsWith(OLD_KEY_PREFIX)) {
          // The value is carried over verbatim. For example, "key_key.vividtrail.x:key.keyboard.v"
          // adds "key_key.syviria.x:key.keyboard.v". Old lines stay in place.
          added.add(NEW_KEY_PREFIX + line.substring(OLD_KEY_PREFIX.length()));
        }
      }
      if (added.isEmpty()) {
        return;
      }
      List<String> updated = new ArrayList<>(lines);
      updated.addAll(added);
      Path temp = options.resolveSibling("options.txt.syviria-tmp");
      // The full contents go to a sibling file first, so a failed write leaves options.txt
      // untouched. REPLACE_EXISTING is needed because options.txt already exists.
      Files.write(temp, updated, StandardCharsets.UTF_8);
      Files.move(temp, options, StandardCopyOption.REPLACE_EXISTING);
      LOGGER.info("Kept {} key bind(s) from the old Vivid Trail key names", added.size());
    } catch (IOException e) {
      LOGGER.warn("Failed to carry over old key binds in {}", options, e);
    }
  }
}
