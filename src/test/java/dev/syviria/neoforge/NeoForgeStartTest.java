/*
 * Launches the game through FmlLauncher into a fresh temp folder and checks a whole start in one
 * test. It covers the key category and mappings, the optional pipelines, the config file, the
 * welcome toast on join, a swing drawn in the hand pass, the toggle key read on tick, and the
 * config screen factory. It drives the client directly rather than through TestGame.
 */
package dev.syviria.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;

import dev.syviria.TrailKeys;
import dev.syviria.screen.SyviriaScreen;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.junit.jupiter.api.Test;

import standin.neoforge.FmlLauncher;

/** Job 2: the mod started by the NeoForge stand-in (no Fabric stand-in on this class path). */
class NeoForgeStartTest {
    @Test
    void startRegistersKeysPipelinesListenersAndTheConfigScreen() throws Exception {
        Path dir = Files.createTempDirectory("syviria-neoforge");
        Minecraft client = FmlLauncher.launch(dir);

        // Exactly one key category, the mod's own, is registered with the launcher.
        assertEquals(List.of(TrailKeys.category()), FmlLauncher.keyMappings.categories);
        assertEquals(5, client.options.keyMappings.stream().filter(m -> m.getName().startsWith("key.syviria.")).count());
        assertEquals(28, FmlLauncher.pipelines.optional.size());
        assertTrue(Files.isRegularFile(dir.resolve("config/syviria.json")));

        LocalPlayer player = new LocalPlayer();
        player.getInventory().setItem(0, new ItemStack(Items.IRON_SWORD));
        client.joinWorld(new ClientLevel(), player);
        client.tick();
        // The welcome appears after the first tick that follows joinWorld.
        assertEquals(1, client.getToastManager().toasts().size(), "the login listener showed the welcome");

        client.mouseHandler.click(0, 0);
        SubmitNodeCollector frame = null;
        // Runs twelve frames at partial ticks 0, 0.25, 0.5 and 0.75, with a tick before every
        // fourth frame. That makes three ticks in all, the same as TestGame.frames(3).
        for (int i = 0; i < 12; i++) {
            if (i % 4 == 0) client.tick();
            frame = client.renderFrame(i % 4 / 4f);
        }
        // Only the last frame is checked, and it must hold custom geometry in the hand pass.
        assertTrue(frame.submissions().stream().anyMatch(s -> s.kind().equals("custom") && s.pass().equals("hand")),
                "a swing draws its trail: the mixins named in neoforge.mods.toml are applied");

        KeyMapping toggle = client.options.keyMappings.stream().filter(m -> m.getName().equals("key.syviria.toggle")).findFirst().orElseThrow();
        // The mapping is bound to keysym 23 first so that the raw press below matches it.
        toggle.setKey(InputConstants.key(InputConstants.Type.KEYSYM, 23));
        client.keyboardHandler.keyPress(23, 0);
        // No release is sent, and one tick is enough for the toggle to act.
        client.tick();
        assertEquals("Weapon trails off", client.gui.overlayHistory.getLast().getString(), "the tick listener read the key");

        // The config screen comes from the extension registered on the mod container, called with
        // a null parent.
        ModContainer container = ModList.get().getModContainerById("syviria").orElseThrow();
        assertInstanceOf(SyviriaScreen.class,
                container.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(container, null));
    }
}
