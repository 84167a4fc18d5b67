package dev.syviria.compat;

import dev.syviria.screen.SyviriaScreen;

import net.minecraft.client.gui.screens.Screen;

import org.jspecify.annotations.Nullable;

/**
 * Builds the mod's config screen; parent may be null, as when the key opens it outside any menu.
 */
public final class ConfigScreens {
    private ConfigScreens() {
    }

    public static Screen create(@Nullable Screen parent) {
        return new SyviriaScreen(parent);
    }
}
