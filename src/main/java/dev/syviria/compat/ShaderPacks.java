/*
 * Reaches Iris through reflection when it is loaded. At class initialisation it caches a bound
 * method handle that asks whether a shader pack is in use; update must be called to refresh the
 * cached answer that inUse returns. assignIrisPrograms hands each of the three trail pipeline
 * lists to an Iris shader program and logs how many were assigned. Lookup and call failures are
 * logged or caught, so the mod keeps running without Iris support.
 */
package dev.syviria.compat;

import dev.syviria.SyviriaClient;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.util.List;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Iris shader-pack support, reached reflectively.
 */
public final class ShaderPacks {
    /**
     * Resolved once at class initialisation; null when Iris is absent or its API could not be
     * reached, which makes update do nothing.
     */
    private static final @Nullable MethodHandle IN_USE = find();
    private static boolean inUse;

    private ShaderPacks() {
    }

    /** Last value seen by {@link #update}; false when Iris is absent. */
    public static boolean inUse() {
        return inUse;
    }

    /**
     * Asks Iris whether a shader pack is in use and remembers the answer.
     */
    public static void update() {
        if (IN_USE == null)
            return;

        try {
            // invokeExact needs the call site type to match ()boolean exactly, which the handle
            // has once bindTo has fixed its receiver.
            inUse = (boolean) IN_USE.invokeExact();
        } catch (Throwable ignored) {
            // Any failure, errors included, counts as no shader pack in use.
            inUse = false;
        }
    }

    /**
     * Assigns the trail pipelines to Iris shader-pack programs: plain ones to BASIC, textured ones
     * to EMISSIVE_ENTITIES and dark ones to TEXTURED.
     */
    public static void assignIrisPrograms(List<?> plain, List<?> textured, List<?> dark) {
        if (!Platform.isModLoaded("iris"))
            return;

        Logger logger = LoggerFactory.getLogger(SyviriaClient.MOD_ID);
        Object api;
        Object basicProgram;
        Object texturedProgram;
        Object darkProgram;
        @Nullable Method assign;

        try {
            Class<?> apiClass = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
            api = apiClass.getMethod("getInstance").invoke(null);

            Class<?> programs = Class.forName("net.irisshaders.iris.api.v0.IrisProgram");
            basicProgram = programs.getField("BASIC").get(null);
            texturedProgram = programs.getField("EMISSIVE_ENTITIES").get(null);
            darkProgram = programs.getField("TEXTURED").get(null);
            // Found by name and parameter count rather than exact parameter types, so those types
            // need not be loaded here.
            assign = findAssign(apiClass);
        } catch (ReflectiveOperationException | RuntimeException cause) {
            logger.warn("Syviria: could not reach Iris's API; under a shader pack the world trail may not show", cause);
            return;
        }

        // Iris was reached, but no two-argument assignPipeline method exists on its API.
        if (assign == null) {
            logger.warn("Syviria: this Iris version cannot assign mod pipelines to shader-pack programs; under a shader pack the world trail may not show");
            return;
        }

        // Each list is assigned separately and only successes are counted, so one failing pipeline
        // does not stop the rest.
        int assigned = assign(logger, assign, api, plain, basicProgram)
                + assign(logger, assign, api, textured, texturedProgram)
                + assign(logger, assign, api, dark, darkProgram);
        logger.info("Syviria: assigned {} trail pipelines to Iris shader-pack programs", assigned);
    }

    private static @Nullable Method findAssign(Class<?> apiClass) {
        for (Method method : apiClass.getMethods()) {
            // Returns the first public match; if several exist, which one is first depends on the
            // unspecified order of getMethods.
            if (method.getName().equals("assignPipeline") && method.getParameterCount() == 2)
                return method;
        }
        return null;
    }

    private static int assign(Logger logger, Method assign, Object api, List<?> pipelines, Object program) {
        int count = 0;

        for (Object pipeline : pipelines) {
            try {
                assign.invoke(api, pipeline, program);
                count++;
            } catch (ReflectiveOperationException | RuntimeException cause) {
                // As the last argument, cause is logged as the exception with its stack trace,
                // while pipeline fills the placeholder.
                logger.warn("Syviria: Iris could not assign trail pipeline {} to a shader-pack program", pipeline, cause);
            }
        }

        return count;
    }

    private static @Nullable MethodHandle find() {
        if (!Platform.isModLoaded("iris"))
            return null;

        try {
            Class<?> api = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
            Object instance = api.getMethod("getInstance").invoke(null);
            // bindTo fixes the Iris instance as the receiver, leaving a handle of type ()boolean
            // for update.
            return MethodHandles.publicLookup()
                    .findVirtual(api, "isShaderPackInUse", MethodType.methodType(boolean.class))
                    .bindTo(instance);
        } catch (ReflectiveOperationException | RuntimeException cause) {
            LoggerFactory.getLogger(SyviriaClient.MOD_ID).warn("Syviria: could not query Iris for an active shader pack", cause);
            return null;
        }
    }
}
