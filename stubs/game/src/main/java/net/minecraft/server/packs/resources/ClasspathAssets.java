// Stand-in helper for Minecraft's pack repository: indexes every file under assets/ on the class path (folders and jars).
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public final class ClasspathAssets {
    private ClasspathAssets() {
    }

    private static ClassLoader loader() {
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        return context != null ? context : ClassLoader.getSystemClassLoader();
    }

    /** Every copy of a class path resource, in class path order. */
    public static List<URL> all(String path) {
        try {
            return Collections.list(loader().getResources(path));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Every file below {@code assets/}, as its class path name ({@code assets/ns/...}) mapped to its copies. */
    public static Map<String, List<URL>> index() {
        Map<String, List<URL>> files = new TreeMap<>();
        for (URL root : all("assets/")) {
            try {
                if ("file".equals(root.getProtocol())) {
                    Path dir = Paths.get(root.toURI());
                    try (Stream<Path> walk = Files.walk(dir)) {
                        for (Path file : walk.filter(Files::isRegularFile).toList()) {
                            String name = "assets/" + dir.relativize(file).toString().replace('\\', '/');
                            files.computeIfAbsent(name, k -> new ArrayList<>()).add(file.toUri().toURL());
                        }
                    }
                } else if ("jar".equals(root.getProtocol())) {
                    JarURLConnection connection = (JarURLConnection) root.openConnection();
                    connection.setUseCaches(false);
                    try (JarFile jar = connection.getJarFile()) {
                        Enumeration<JarEntry> entries = jar.entries();
                        while (entries.hasMoreElements()) {
                            JarEntry entry = entries.nextElement();
                            if (!entry.isDirectory() && entry.getName().startsWith("assets/"))
                                files.computeIfAbsent(entry.getName(), k -> new ArrayList<>())
                                        .add(new URL("jar:" + connection.getJarFileURL() + "!/" + entry.getName()));
                        }
                    }
                }
            } catch (IOException | URISyntaxException e) {
                throw new IllegalStateException("Cannot read " + root, e);
            }
        }
        return files;
    }

    /** The namespaces that have an {@code assets/<namespace>/} folder somewhere on the class path. */
    public static Set<String> namespaces() {
        Set<String> namespaces = new TreeSet<>();
        for (String name : index().keySet()) {
            int slash = name.indexOf('/', "assets/".length());
            if (slash > 0) namespaces.add(name.substring("assets/".length(), slash));
        }
        return namespaces;
    }
}
