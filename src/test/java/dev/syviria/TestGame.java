package dev.syviria;

import com.mojang.blaze3d.platform.InputConstants;

import dev.syviria.trail.TrailClock;
import dev.syviria.trail.TrailManager;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import standin.fabric.Knot;

/** The stand-in game booted by the stand-in Fabric loader, once per test class (each runs in its own JVM). */
public final class TestGame {
    /**
     * Set by boot. There is one game folder per test class.
     */
    public static Path dir;
    public static Minecraft client;

    private TestGame() {
    }

    /** Writes {@code files} (path, content pairs) into a fresh game folder, then boots Fabric in it. */
    public static Minecraft boot(String... files) {
        try {
            dir = Files.createTempDirectory("syviria-game");
            // The arguments are read as path and content pairs, so an odd count throws on the last
            // path.
            for (int i = 0; i < files.length; i += 2) write(files[i], files[i + 1]);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The files are written before launch so the mod sees them at start, for example old
        // configs and resource packs.
        client = Knot.launch(dir);
        return client;
    }

    public static void write(String path, String content) throws IOException {
        Path file = dir.resolve(path);
        // Parent folders are created so nested paths such as resource pack assets can be written.
        Files.createDirectories(file.getParent());
        Files.writeString(file, content);
    }

    public static String read(String path) {
        try {
            return Files.readString(dir.resolve(path));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static LocalPlayer join(Item held) {
        LocalPlayer player = new LocalPlayer();
        player.getInventory().setItem(0, new ItemStack(held));
        client.joinWorld(new ClientLevel(), player);
        // One tick lets the join handlers run, such as the welcome toast, before a test asserts on
        // them.
        ticks(1);
        return player;
    }

    public static void ticks(int count) {
        for (int i = 0; i < count; i++) client.tick();
    }

    /** Ticks, each followed by four frames; returns what the last frame submitted. */
    public static SubmitNodeCollector frames(int ticks) {
        SubmitNodeCollector last = null;
        for (int i = 0; i < ticks; i++) {
            client.tick();
            // The partial ticks 0, 0.25, 0.5 and 0.75 give four frames between ticks. frames(3)
            // therefore draws 12 frames and returns the one at 0.75.
            for (float partial : new float[] {0f, 0.25f, 0.5f, 0.75f}) last = client.renderFrame(partial);
        }
        return last;
    }

    /** The custom geometry (trails and particles) a frame submitted. */
    public static List<SubmitNodeCollector.Submission> drawn(SubmitNodeCollector frame) {
        // Only "custom" submissions count, which leaves out everything the game itself draws.
        return frame.submissions().stream().filter(s -> s.kind().equals("custom")).toList();
    }

    public static KeyMapping key(String name) {
        // Throws NoSuchElementException if no mapping has this name.
        return client.options.keyMappings.stream().filter(m -> m.getName().equals(name)).findFirst().orElseThrow();
    }

    /** Presses the key bound to the mapping (binding it to {@code scancode} first when unbound), then ticks. */
    public static void press(String name, int scancode) {
        KeyMapping mapping = key(name);
        // A key that is already bound, such as one carried over from an old config, is pressed as
        // it is.
        if (mapping.isUnbound()) mapping.setKey(InputConstants.key(InputConstants.Type.KEYSYM, scancode));
        client.keyboardHandler.keyPress(mapping.getKey().getValue(), 0);
        // Releasing the key lets the next press register as a new press.
        client.keyboardHandler.keyRelease(mapping.getKey().getValue());
        ticks(1);
    }

    /** Whether the local trail took a sample within the last tick. */
    public static boolean sampledThisTick() {
        // Treats index 0 as the newest sample. The check is true when that sample is less than one
        // tick old.
        return TrailClock.now() - TrailManager.local().trail.get(0).timeNanos < TrailClock.NANOS_PER_TICK;
    }

    public static String lastOverlay() {
        return client.gui.overlayHistory.getLast().getString();
    }
}
