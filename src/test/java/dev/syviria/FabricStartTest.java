/*
 * Boots the game once for the class through TestGame, then checks what starting the mod leaves
 * behind: a hook method added to Minecraft, the two config files, the five key mappings in order,
 * and the Mod Menu screen. The later tests join a world and press keys through TestGame. All tests
 * share one client, one game folder and TrailConfig.INSTANCE, so changes one test makes to
 * settings or bindings stay in place for tests run after it.
 */
package dev.syviria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;
import com.terraformersmc.modmenu.ModMenu;

import dev.syviria.config.NamedLook;
import dev.syviria.config.TrailConfig;
import dev.syviria.screen.SyviriaScreen;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 1, 4 and 5: the mod started by the Fabric stand-in, joining a world, and its keys. */
class FabricStartTest {
    @BeforeAll
    static void boot() {
        TestGame.boot();
    }

    @Test
    void startAppliesMixinsRegistersKeysAndWritesConfig() {
        // A mixin adds its members to the target class. Finding a method on Minecraft whose name
        // contains the syviria$ prefix therefore shows the mixins were applied at start.
        assertTrue(Arrays.stream(Minecraft.class.getDeclaredMethods()).anyMatch(m -> m.getName().contains("syviria$beginAttack")));
        assertTrue(Files.isRegularFile(TestGame.dir.resolve("config/syviria.json")));
        assertTrue(Files.isRegularFile(TestGame.dir.resolve("config/syviria-items.json")));
        // Only mappings named key.syviria. are kept, in the order the options list holds them. The
        // equality below checks both the names and that order.
        List<String> keys = TestGame.client.options.keyMappings.stream().map(KeyMapping::getName)
                .filter(name -> name.startsWith("key.syviria.")).toList();
        assertEquals(List.of("key.syviria.next_profile", "key.syviria.previous_profile", "key.syviria.open_config",
                "key.syviria.toggle", "key.syviria.cycle_look"), keys);
        // The open-config key starts bound to K, which the welcome text in the next test names.
        assertEquals("key.keyboard.k", TestGame.key("key.syviria.open_config").getKey().getName());
        // Mod Menu is asked for the screen with a null parent, and a SyviriaScreen must still come
        // back.
        assertInstanceOf(SyviriaScreen.class, ModMenu.getConfigScreen("syviria", null));
    }

    @Test
    void joinShowsTheWelcomeOnceAndSavesIt() {
        TestGame.join(Items.DIAMOND_SWORD);
        // Joining a second time must not add a toast, because the first join set welcomeShown and
        // saved it.
        TestGame.join(Items.DIAMOND_SWORD);
        List<?> toasts = TestGame.client.getToastManager().toasts();
        assertEquals(1, toasts.size());
        assertEquals("Syviria is ready: Press K to style your weapon trail.", toasts.getFirst().toString());
        // The flag is read back from the file on disk rather than from memory, so this proves the
        // save happened.
        assertTrue(JsonParser.parseString(TestGame.read("config/syviria.json")).getAsJsonObject().get("welcomeShown").getAsBoolean());

        // With the open-config key unbound the welcome says how to reach the settings instead.
        TrailConfig.INSTANCE.welcomeShown = false;
        KeyMapping openConfig = TestGame.key("key.syviria.open_config");
        // The current binding is kept so it can be put back at the end, since later tests in this
        // JVM use the same mapping.
        InputConstants.Key bound = openConfig.getKey();
        // Setting InputConstants.UNKNOWN leaves the mapping unbound.
        openConfig.setKey(InputConstants.UNKNOWN);
        // With welcomeShown cleared, this join shows the welcome again, now worded for an unbound
        // key.
        TestGame.join(Items.DIAMOND_SWORD);
        // The toast comes from the list fetched earlier and is cast to SystemToast so its message
        // text can be compared.
        assertEquals("Bind a key to open the settings in Controls, or use your mod list.",
                ((SystemToast) toasts.getFirst()).getMessage().getString());
        openConfig.setKey(bound);
    }

    @Test
    void keysSwitchProfilesToggleAndCycleLooks() {
        TestGame.join(Items.DIAMOND_SWORD);
        // press binds the mapping to the given scancode only when it is unbound, then presses,
        // releases and ticks once. The profile change is written to syviria.json straight away.
        TestGame.press("key.syviria.next_profile", 17);
        assertEquals("Trail profile: Ember", TestGame.lastOverlay());
        assertTrue(TestGame.read("config/syviria.json").contains("\"profile\": \"syviria:ember\""));

        // Toggling turns trails off and also saves enabled as false.
        TestGame.press("key.syviria.toggle", 23);
        assertEquals("Weapon trails off", TestGame.lastOverlay());
        assertTrue(TestGame.read("config/syviria.json").contains("\"enabled\": false"));
        // The click starts a swing, and the last of the three ticks' frames must hold no custom
        // geometry.
        TestGame.client.mouseHandler.click(0, 0);
        assertTrue(TestGame.drawn(TestGame.frames(3)).isEmpty(), "a swing draws nothing while trails are off");
        TestGame.frames(20);
        TestGame.press("key.syviria.toggle", 23);
        TestGame.client.mouseHandler.click(0, 0);
        assertFalse(TestGame.drawn(TestGame.frames(3)).isEmpty(), "and draws again once they are on");

        // With no saved looks, cycle_look only reports how to save one.
        TestGame.press("key.syviria.cycle_look", 15);
        assertEquals("No saved looks yet: save one in the Looks tab", TestGame.lastOverlay());
        // The saved look copies the current look and is then given a different profile, so
        // applying it shows up as a profile change.
        TrailConfig.INSTANCE.savedLooks.add(new NamedLook("Night", TrailConfig.INSTANCE.look.copy()));
        TrailConfig.INSTANCE.savedLooks.getFirst().look.profile = "syviria:neon";
        TestGame.press("key.syviria.cycle_look", 15);
        assertEquals("Look applied: Night", TestGame.lastOverlay());
        assertEquals("syviria:neon", TrailConfig.INSTANCE.look.profile);
    }
}
