// Stand-in for Mod Menu: opens a mod's config screen through its "modmenu" entrypoint.
package com.terraformersmc.modmenu;

import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.entrypoint.EntrypointContainer;
import net.minecraft.client.gui.screens.Screen;

import org.jspecify.annotations.Nullable;

public final class ModMenu {
    private ModMenu() {
    }

    /** The config screen from the mod's "modmenu" entrypoint, or null when it has none. */
    public static @Nullable Screen getConfigScreen(String modId, @Nullable Screen parent) {
        for (EntrypointContainer<ModMenuApi> api : FabricLoader.getInstance().getEntrypointContainers("modmenu", ModMenuApi.class)) {
            if (api.modId().equals(modId)) return api.getEntrypoint().getModConfigScreenFactory().create(parent);
        }
        return null;
    }
}
