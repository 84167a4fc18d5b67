// Stand-in for FML's client launch: finds the @Mod classes, constructs them with their bus and container, and posts the loader's events.
package standin.neoforge;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public final class FmlLauncher {
    private static final String MOD_ANNOTATION = "Lnet/neoforged/fml/common/Mod;";

    /** What the launch posted, so a run can show it. */
    public static RegisterKeyMappingsEvent keyMappings;
    public static RegisterRenderPipelinesEvent pipelines;

    private FmlLauncher() {
    }

    /** Boots FML in {@code gameDir} and returns the started client. */
    public static Minecraft launch(Path gameDir) {
        FMLPaths.setGameDir(gameDir);
        List<ModFiles.ModFile> files = ModFiles.find();
        Set<String> ids = new LinkedHashSet<>(List.of("minecraft", "neoforge"));
        for (ModFiles.ModFile file : files) ids.addAll(file.modIds());
        ModList modList = new ModList(ids);
        return new Minecraft(FMLPaths.GAMEDIR.get(), client -> {
            List<IEventBus> modBuses = new ArrayList<>();
            for (ModFiles.ModFile file : files) {
                for (String className : modClasses(file.root())) {
                    Class<?> modClass = load(className);
                    Mod mod = modClass.getAnnotation(Mod.class);
                    if (mod == null || !Arrays.asList(mod.dist()).contains(Dist.CLIENT)) continue;
                    IEventBus bus = BusBuilder.builder().markerType(IModBusEvent.class).build();
                    ModContainer container = new ModContainer(mod.value());
                    modList.addContainer(container);
                    construct(modClass, bus, container);
                    modBuses.add(bus);
                }
            }
            keyMappings = new RegisterKeyMappingsEvent(client.options);
            pipelines = new RegisterRenderPipelinesEvent();
            for (IEventBus bus : modBuses) {
                bus.post(keyMappings);
                bus.post(pipelines);
            }
            // Only the Post tick event is posted, once at the end of each client tick; NeoForge
            // also posts ClientTickEvent.Pre as each client tick begins.
            client.endTickListeners.add(c -> NeoForge.EVENT_BUS.post(new ClientTickEvent.Post()));
            client.joinListeners.add(connection -> NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn()));
        });
    }

    private static Class<?> load(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** FML hands a mod constructor its bus, its container and the side, in whatever order it asks for them. */
    private static void construct(Class<?> modClass, IEventBus bus, ModContainer container) {
        Constructor<?> constructor = modClass.getDeclaredConstructors()[0];
        Object[] args = new Object[constructor.getParameterCount()];
        Class<?>[] types = constructor.getParameterTypes();
        for (int i = 0; i < args.length; i++) {
            args[i] = types[i] == IEventBus.class ? bus : types[i] == ModContainer.class ? container
                    : types[i] == Dist.class ? Dist.CLIENT : null;
            if (args[i] == null) throw new IllegalStateException(modClass + " asks for " + types[i] + ", which FML does not supply");
        }
        try {
            constructor.newInstance(args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to construct mod " + modClass.getName(), e);
        }
    }

    /** Classes of a mod file whose bytes carry {@code @Mod}, found without loading any class. */
    private static List<String> modClasses(String root) {
        List<String> found = new ArrayList<>();
        try {
            URI uri = new URI(root);
            FileSystem jar = null;
            Path base;
            if (uri.getScheme().equals("jar")) {
                jar = FileSystems.newFileSystem(uri, Map.of());
                base = jar.getPath("/");
            } else {
                base = Path.of(uri);
            }
            try (Stream<Path> walk = Files.walk(base)) {
                for (Path file : walk.filter(p -> p.toString().endsWith(".class")).toList()) {
                    try (InputStream in = Files.newInputStream(file)) {
                        ClassReader reader = new ClassReader(in);
                        boolean[] annotated = {false};
                        reader.accept(new ClassVisitor(Opcodes.ASM9) {
                            @Override
                            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                                annotated[0] |= descriptor.equals(MOD_ANNOTATION);
                                return null;
                            }
                        }, ClassReader.SKIP_CODE);
                        if (annotated[0]) found.add(reader.getClassName().replace('/', '.'));
                    }
                }
            } finally {
                if (jar != null) jar.close();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return found;
    }
}
