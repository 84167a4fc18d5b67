// Stand-in for Minecraft's ResourceManager: the class path's assets/ folders, with the game's resourcepacks/ folders above them.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;

public class ResourceManager {
    /** Class path name to copies; the last copy wins, as a higher pack would. */
    private final Map<String, List<URL>> files = ClasspathAssets.index();

    /** Every folder pack in {@code packsDir} ({@code <pack>/assets/...}) is layered over the built-in assets, in name order. */
    public ResourceManager(Path packsDir) {
        if (!Files.isDirectory(packsDir)) return;
        try (Stream<Path> packs = Files.list(packsDir)) {
            for (Path pack : packs.sorted().toList()) {
                if (!Files.isDirectory(pack.resolve("assets"))) continue;
                try (Stream<Path> walk = Files.walk(pack.resolve("assets"))) {
                    for (Path file : walk.filter(Files::isRegularFile).toList()) {
                        String name = pack.relativize(file).toString().replace('\\', '/');
                        files.computeIfAbsent(name, k -> new ArrayList<>()).add(file.toUri().toURL());
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String file(Identifier id) {
        return "assets/" + id.getNamespace() + "/" + id.getPath();
    }

    public Optional<Resource> getResource(Identifier id) {
        List<URL> copies = files.get(file(id));
        return copies == null ? Optional.empty() : Optional.of(new Resource(copies.getLast()));
    }

    /** Files under {@code assets/<any namespace>/<directory>/} whose id passes {@code filter}. */
    public Map<Identifier, Resource> listResources(String directory, Predicate<Identifier> filter) {
        Map<Identifier, Resource> found = new LinkedHashMap<>();
        files.forEach((name, copies) -> {
            String rest = name.substring("assets/".length());
            int slash = rest.indexOf('/');
            if (slash < 0 || !rest.startsWith(directory + "/", slash + 1)) return;
            Identifier id = Identifier.tryParse(rest.substring(0, slash) + ":" + rest.substring(slash + 1));
            if (id != null && filter.test(id)) found.put(id, new Resource(copies.getLast()));
        });
        return found;
    }
}
