/*
 * Owns the mod's five key mappings and acts on their presses each tick: stepping the trail profile
 * forward or back, opening the config screen, toggling trails and applying saved looks in turn.
 * create must run before all, showWelcome or tick, since they read the mapping fields. Each action
 * edits TrailConfig.INSTANCE, saves it and reports back with an overlay message. showWelcome shows
 * a one-time toast that names the config key.
 */
package dev.syviria;

import com.mojang.blaze3d.platform.InputConstants;

import dev.syviria.compat.ClientCompat;
import dev.syviria.compat.ConfigScreens;
import dev.syviria.config.NamedLook;
import dev.syviria.config.TrailConfig;
import dev.syviria.profile.TrailProfile;
import dev.syviria.profile.TrailProfiles;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class TrailKeys {
    private static final Identifier CATEGORY_ID = Identifier.fromNamespaceAndPath(SyviriaClient.MOD_ID, "main");
    private static final KeyMapping.Category CATEGORY = new KeyMapping.Category(CATEGORY_ID);
    private static final SystemToast.SystemToastId WELCOME_TOAST = new SystemToast.SystemToastId(10000L);

    private static KeyMapping next;
    private static KeyMapping previous;
    private static KeyMapping openConfig;
    private static KeyMapping toggle;
    private static KeyMapping cycleLook;
    /**
     * Index into savedLooks of the look last applied. It starts at -1 so the first press picks
     * index 0, and it lives only in memory.
     */
    private static int cycleIndex = -1;

    private TrailKeys() {
    }

    public static void create() {
        next = new KeyMapping("key." + SyviriaClient.MOD_ID + ".next_profile", InputConstants.UNKNOWN.getValue(), CATEGORY);
        previous = new KeyMapping("key." + SyviriaClient.MOD_ID + ".previous_profile", InputConstants.UNKNOWN.getValue(), CATEGORY);
        // Only the config key gets a default binding; the other four start unbound.
        openConfig = new KeyMapping("key." + SyviriaClient.MOD_ID + ".open_config", 14, CATEGORY);
        toggle = new KeyMapping("key." + SyviriaClient.MOD_ID + ".toggle", InputConstants.UNKNOWN.getValue(), CATEGORY);
        cycleLook = new KeyMapping("key." + SyviriaClient.MOD_ID + ".cycle_look", InputConstants.UNKNOWN.getValue(), CATEGORY);
    }

    public static List<KeyMapping> all() {
        return List.of(next, previous, openConfig, toggle, cycleLook);
    }

    public static KeyMapping.Category category() {
        return CATEGORY;
    }

    public static void showWelcome(Minecraft client) {
        TrailConfig cfg = TrailConfig.INSTANCE;

        // The flag is set and saved below, so once the toast has been shown later joins skip it.
        if (cfg.welcomeShown)
            return;

        // An unbound key has no name to show, so a separate message is used instead.
        Component message = openConfig.isUnbound()
                ? Component.translatable("syviria.welcome.noKey") : Component.translatable("syviria.welcome.message", openConfig.getTranslatedKeyMessage());
        ClientCompat.systemToast(client, WELCOME_TOAST, Component.translatable("syviria.welcome.title"), message);
        cfg.welcomeShown = true;
        cfg.save();
    }

    /**
     * Each while loop drains every queued press, so two presses of next within one tick move two
     * profiles ahead.
     */
    public static void tick(Minecraft client) {
        while (next.consumeClick()) cycle(client, 1);
        while (previous.consumeClick()) cycle(client, -1);
        while (openConfig.consumeClick()) openConfig(client);
        while (cycleLook.consumeClick()) cycleLook(client);

        while (toggle.consumeClick()) {
            TrailConfig cfg = TrailConfig.INSTANCE;
            cfg.enabled = !cfg.enabled;
            cfg.save();
            ClientCompat.overlayMessage(client, Component.translatable(cfg.enabled ? "syviria.toggle.on" : "syviria.toggle.off"));
        }
    }

    private static void openConfig(Minecraft client) {
        // Opens the screen with no parent, and only when no other screen is open.
        if (ClientCompat.screen(client) == null)
            ClientCompat.setScreen(client, ConfigScreens.create(null));
    }

    private static void cycleLook(Minecraft client) {
        TrailConfig cfg = TrailConfig.INSTANCE;
        List<NamedLook> looks = cfg.savedLooks;

        if (looks.isEmpty()) {
            ClientCompat.overlayMessage(client, Component.translatable("syviria.looks.noneSaved"));
            return;
        }

        // Wraps around: with 3 saved looks the index runs 0, 1, 2, 0. If looks were removed, the
        // modulo keeps it in range, so index 4 with 2 looks gives (4 + 1) % 2 = 1.
        cycleIndex = (cycleIndex + 1) % looks.size();
        NamedLook saved = looks.get(cycleIndex);
        // Applies copy() of the saved look rather than the stored object itself.
        cfg.look = saved.look.copy();
        cfg.save();
        ClientCompat.overlayMessage(client, Component.translatable("syviria.looks.applied", saved.name));
    }

    private static void cycle(Minecraft client, int step) {
        // Profile order is the key order of TrailProfiles.all(); an empty map makes the key do
        // nothing.
        List<Identifier> ids = new ArrayList<>(TrailProfiles.all().keySet());
        if (ids.isEmpty()) return;

        TrailConfig cfg = TrailConfig.INSTANCE;
        TrailProfile current = TrailProfiles.active();
        // With no active profile, or one missing from the map, index is -1. Step 1 then picks the
        // first profile, while step -1 with 4 profiles gives floorMod(-2, 4) = 2. From the last
        // index 3, step 1 gives floorMod(4, 4) = 0.
        int index = current == null ? -1 : ids.indexOf(current.id);
        Identifier chosen = ids.get(Math.floorMod(index + step, ids.size()));

        // Stores the chosen id as a string in the current look and saves it.
        cfg.look.profile = chosen.toString();
        cfg.save();
        TrailProfile profile = TrailProfiles.all().get(chosen);
        ClientCompat.overlayMessage(client, Component.translatable("syviria.profile.switched", profile.name));
    }
}
