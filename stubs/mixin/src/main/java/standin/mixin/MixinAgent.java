// Stand-in for a launcher's class transformation: a Java agent that starts Mixin and applies it to each class as it loads.
package standin.mixin;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import java.util.LinkedHashSet;
import java.util.ServiceLoader;
import java.util.Set;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinAgent implements ClassFileTransformer {
    /** Libraries and the launcher itself are never transformed. */
    private static final String[] UNTOUCHED = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/",
            "org/objectweb/", "com/google/", "org/slf4j/", "org/junit/", "org/opentest4j/", "org/apiguardian/",
            "org/apache/", "standin/mixin/", "com/electronwill/", "net/neoforged/bus/", "net/jodah/", "it/unimi/",
            "org/joml/", "org/jspecify/", "org/codehaus/"};

    private final IMixinTransformer transformer;

    private MixinAgent(IMixinTransformer transformer) {
        this.transformer = transformer;
    }

    /** Mixin up to its default phase with every config the loader on the class path names, before any game class loads. */
    public static void premain(String arguments, Instrumentation instrumentation) throws ReflectiveOperationException {
        MixinBootstrap.init();
        Set<String> configs = new LinkedHashSet<>();
        for (MixinConfigSource source : ServiceLoader.load(MixinConfigSource.class)) configs.addAll(source.mixinConfigs());
        for (String config : configs) Mixins.addConfiguration(config);
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        instrumentation.addTransformer(new MixinAgent(StandinMixinService.factory().createTransformer()));
    }

    @Override
    public synchronized byte[] transform(ClassLoader loader, String className, Class<?> redefined,
                                         ProtectionDomain domain, byte[] bytes) {
        if (className == null || loader == null) return null;
        for (String prefix : UNTOUCHED) if (className.startsWith(prefix)) return null;
        String name = className.replace('/', '.');
        try {
            byte[] transformed = transformer.transformClassBytes(name, name, bytes);
            StandinMixinService.LOADED.add(name);
            return transformed == bytes ? null : transformed;
        } catch (Throwable failure) {
            // The JVM drops a transformer's exceptions silently; a failed mixin must be seen.
            System.err.println("Mixin could not transform " + name);
            failure.printStackTrace();
            throw failure;
        }
    }
}
