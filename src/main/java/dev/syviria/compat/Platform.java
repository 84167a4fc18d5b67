/*
 * Answers three questions for whichever loader is running: the config folder, the game folder and
 * whether a mod is loaded. Each call is forwarded to a nested holder for Fabric or for NeoForge.
 * FABRIC is fixed once, when the class initializes; if Fabric's loader class is not found, every
 * call goes to the NeoForge holder.
 */
package dev.syviria.compat;

import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;

/**
 * The running mod loader's folders and mod list. The loader is found by which loader's classes
 * are on the class path; each loader is only touched from its own holder class.
 */
public final class Platform {
    private static final boolean FABRIC = present("net.fabricmc.loader.api.FabricLoader");

    private Platform() {
    }

    public static Path configDir() {
        return FABRIC ? Fabric.configDir() : NeoForge.configDir();
    }

    public static Path gameDir() {
        return FABRIC ? Fabric.gameDir() : NeoForge.gameDir();
    }

    public static boolean isModLoaded(String modId) {
        return FABRIC ? Fabric.isModLoaded(modId) : NeoForge.isModLoaded(modId);
    }

    private static boolean present(String className) {
        try {
            // Passing false for initialize only checks that the class can be found and does not
            // run its static initializers; a ClassNotFoundException becomes false.
            Class.forName(className, false, Platform.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException absent) {
            return false;
        }
    }

    private static final class Fabric {
        static Path configDir() {
            return FabricLoader.getInstance().getConfigDir();
        }

        static Path gameDir() {
            return FabricLoader.getInstance().getGameDir();
        }

        static boolean isModLoaded(String modId) {
            return FabricLoader.getInstance().isModLoaded(modId);
        }
    }

    private static final class NeoForge {
        static Path configDir() {
            return FMLPaths.CONFIGDIR.get();
        }

        static Path gameDir() {
            return FMLPaths.GAMEDIR.get();
        }

        static boolean isModLoaded(String modId) {
            return ModList.get().isLoaded(modId);
        }
    }
}
