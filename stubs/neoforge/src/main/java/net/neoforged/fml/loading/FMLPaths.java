// Stand-in for FML's FMLPaths: the game and config folders of the running game.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    private static Path gameDir;
    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public static void setGameDir(Path dir) {
        gameDir = dir.toAbsolutePath();
    }

    public Path get() {
        if (gameDir == null) throw new IllegalStateException("FML has not started");
        return relative.isEmpty() ? gameDir : gameDir.resolve(relative);
    }
}
