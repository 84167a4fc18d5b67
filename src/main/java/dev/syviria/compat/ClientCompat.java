package dev.syviria.compat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/** The client calls the mod makes, in one place: toasts, the overlay message, screens and subtitles. */
public final class ClientCompat {
    private ClientCompat() {
    }

    public static void systemToast(Minecraft client, SystemToast.SystemToastId id, Component title, Component message) {
        SystemToast.addOrUpdate(client.getToastManager(), id, title, message);
    }

    /** The action-bar message above the hotbar. */
    public static void overlayMessage(Minecraft client, Component message) {
        client.gui.setOverlayMessage(message, false);
    }

    public static @Nullable Screen screen(Minecraft client) {
        return client.screen;
    }

    public static void setScreen(Minecraft client, @Nullable Screen screen) {
        client.setScreen(screen);
    }

    /** Draws the subtitles held back while a screen covers the level. */
    public static void deferredSubtitles(Minecraft client) {
        client.gui.renderDeferredSubtitles();
    }
}
