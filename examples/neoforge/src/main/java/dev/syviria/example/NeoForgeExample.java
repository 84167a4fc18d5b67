package dev.syviria.example;

import com.mojang.blaze3d.platform.InputConstants;

import java.nio.file.Path;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import standin.neoforge.FmlLauncher;

/**
 * Starts the mod the way NeoForge does, in the stand-in game: FML reads the mods.toml, applies the mixins,
 * constructs the {@code @Mod} class with its event bus and posts the loader's events; then a world is joined
 * holding a sword, the toggle and next-profile keys are pressed, and the config screen is asked for.
 * The game folder is {@code -Dgame.dir} (default {@code run}).
 */
public final class NeoForgeExample {
    private NeoForgeExample() {
    }

    public static void main(String[] args) {
        Minecraft client = FmlLauncher.launch(Path.of(System.getProperty("game.dir", "run")));
        System.out.println("== Key categories registered: " + FmlLauncher.keyMappings.categories);
        System.out.println("== Render pipelines registered: " + FmlLauncher.pipelines.optional.size() + " optional");
        for (KeyMapping mapping : client.options.keyMappings) {
            if (mapping.getName().startsWith("key.syviria."))
                System.out.println("  key " + mapping.getName() + " = " + mapping.getKey().getName());
        }

        LocalPlayer player = new LocalPlayer();
        player.getInventory().setItem(0, new ItemStack(Items.IRON_SWORD));
        client.joinWorld(new ClientLevel(), player);
        client.tick();
        for (String name : new String[] {"toggle", "toggle", "next_profile"}) {
            KeyMapping mapping = client.options.keyMappings.stream().filter(m -> m.getName().equals("key.syviria." + name)).findFirst().orElseThrow();
            if (mapping.isUnbound()) mapping.setKey(InputConstants.key(InputConstants.Type.KEYSYM, name.equals("toggle") ? 23 : 17));
            client.keyboardHandler.keyPress(mapping.getKey().getValue(), 0);
            client.keyboardHandler.keyRelease(mapping.getKey().getValue());
            client.tick();
        }
        System.out.println("== Toasts");
        client.getToastManager().toasts().forEach(toast -> System.out.println("  " + toast));
        System.out.println("== Overlay messages");
        client.gui.overlayHistory.forEach(message -> System.out.println("  " + message.getString()));

        ModContainer container = ModList.get().getModContainerById("syviria").orElseThrow();
        Screen screen = container.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(container, null);
        System.out.println("== Config screen from the extension point: " + screen.getClass().getName() + " \"" + screen.getTitle().getString() + "\"");
    }
}
