package dev.syviria.example;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import dev.syviria.profile.TrailProfiles;
import dev.syviria.render.TrailRenderTypes;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import standin.fabric.Knot;

/**
 * Starts the mod the way Fabric does, in the stand-in game: boots the loader (which applies the mixins and runs
 * the client entrypoint), joins a world holding a diamond sword, presses the mod's keys, and prints what it showed.
 * The game folder is {@code -Dgame.dir} (default {@code run}).
 */
public final class FabricExample {
    private FabricExample() {
    }

    public static void main(String[] args) throws IOException {
        Path gameDir = Path.of(System.getProperty("game.dir", "run"));
        Minecraft client = Knot.launch(gameDir);

        // The player's key choices for the unbound keys, as made in the controls screen.
        bindIfUnbound(client, "key.syviria.next_profile", 17);     // N
        bindIfUnbound(client, "key.syviria.previous_profile", 5);  // B
        bindIfUnbound(client, "key.syviria.toggle", 23);           // T
        bindIfUnbound(client, "key.syviria.cycle_look", 15);       // L
        client.options.save();

        LocalPlayer player = new LocalPlayer();
        player.getInventory().setItem(0, new ItemStack(Items.DIAMOND_SWORD));
        client.joinWorld(new ClientLevel(), player);
        ticks(client, 3);

        for (String name : new String[] {"next_profile", "next_profile", "previous_profile", "toggle", "toggle", "cycle_look"}) {
            press(client, key(client, "key.syviria." + name));
            ticks(client, 1);
        }

        System.out.println("== Trail profiles loaded, in menu order");
        TrailProfiles.all().values().forEach(p -> System.out.println("  " + p.id + " (" + p.name + ", " + p.category + ")"));
        System.out.println("== Render path: " + (TrailRenderTypes.usingSafePath() ? "safe fallback (position_color)" : "trail shader"));
        System.out.println("== Key bindings registered by the mod");
        for (KeyMapping mapping : client.options.keyMappings) {
            if (mapping.getName().startsWith("key.syviria."))
                System.out.println("  " + mapping.getName() + " = " + mapping.getKey().getName() + " (" + mapping.getCategory().id() + ")");
        }
        System.out.println("== Toasts");
        client.getToastManager().toasts().forEach(toast -> System.out.println("  " + toast));
        System.out.println("== Overlay messages");
        client.gui.overlayHistory.forEach(message -> System.out.println("  " + message.getString()));
        System.out.println("== Config folder " + gameDir.resolve("config").toAbsolutePath());
        try (Stream<Path> files = Files.walk(gameDir.resolve("config"))) {
            for (Path file : files.filter(Files::isRegularFile).sorted().toList())
                System.out.println("  " + gameDir.resolve("config").relativize(file) + " (" + Files.size(file) + " bytes)");
        }
    }

    static void ticks(Minecraft client, int count) {
        for (int i = 0; i < count; i++) {
            client.tick();
            client.renderFrame(0.5f);
        }
    }

    static KeyMapping key(Minecraft client, String name) {
        return client.options.keyMappings.stream().filter(m -> m.getName().equals(name)).findFirst().orElseThrow();
    }

    static void bindIfUnbound(Minecraft client, String name, int scancode) {
        KeyMapping mapping = key(client, name);
        if (mapping.isUnbound()) mapping.setKey(InputConstants.key(InputConstants.Type.KEYSYM, scancode));
    }

    static void press(Minecraft client, KeyMapping mapping) {
        client.keyboardHandler.keyPress(mapping.getKey().getValue(), 0);
        client.keyboardHandler.keyRelease(mapping.getKey().getValue());
    }
}
