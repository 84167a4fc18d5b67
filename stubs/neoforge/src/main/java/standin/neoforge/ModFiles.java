// Stand-in for FML's mod discovery: every META-INF/neoforge.mods.toml on the class path, read with the TOML library.
package standin.neoforge;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ModFiles {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";

    /** One mod file: where its mods.toml sits and what it holds. */
    public record ModFile(URL location, Config toml) {
        public List<String> modIds() {
            List<String> ids = new ArrayList<>();
            List<Config> mods = toml.getOrElse("mods", List.of());
            for (Config mod : mods) ids.add(mod.get("modId"));
            return ids;
        }

        public List<String> mixinConfigs() {
            List<String> configs = new ArrayList<>();
            List<Config> mixins = toml.getOrElse("mixins", List.of());
            for (Config mixin : mixins) configs.add(mixin.get("config"));
            return configs;
        }

        /** The folder or jar root that holds the mods.toml. */
        public String root() {
            String url = location.toString();
            return url.substring(0, url.length() - MODS_TOML.length());
        }
    }

    private ModFiles() {
    }

    public static List<ModFile> find() {
        List<ModFile> files = new ArrayList<>();
        try {
            // Only the mods.toml files that the system class loader can see are found, while FML
            // also scans the game's mods folder for mod jars.
            for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources(MODS_TOML))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    files.add(new ModFile(url, new TomlParser().parse(reader)));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return files;
    }
}
