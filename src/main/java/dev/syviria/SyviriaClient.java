/*
 * Holds the client entry points that the loader class calls. init loads migration, config and item
 * overrides, then sets up render types and key mappings. tick runs each client tick, and onJoin
 * shows the welcome toast and logs the compat hook status. onResourceReload drops cached blade
 * geometry and reloads overrides and profiles.
 */
package dev.syviria;

import dev.syviria.compat.BetterCombat;
import dev.syviria.compat.EpicFight;
import dev.syviria.config.ItemOverrides;
import dev.syviria.config.LegacyMigration;
import dev.syviria.config.TrailConfig;
import dev.syviria.profile.TrailProfiles;
import dev.syviria.render.BladeGeometry;
import dev.syviria.render.TrailRenderTypes;
import dev.syviria.trail.SwingDiagnostics;
import dev.syviria.trail.TrailManager;

import net.minecraft.client.Minecraft;

public final class SyviriaClient {
    public static final String MOD_ID = "syviria";

    private SyviriaClient() {
    }

    public static void init() {
        LegacyMigration.run();
        TrailConfig.load();
        ItemOverrides.load();
        TrailRenderTypes.init();
        // Must run before TrailKeys.all is used at key registration, since List.of there rejects
        // the null mappings left before create.
        TrailKeys.create();
    }

    public static void tick(Minecraft client) {
        TrailManager.tick(client);
        TrailKeys.tick(client);
    }

    public static void onJoin(Minecraft client) {
        TrailKeys.showWelcome(client);
        BetterCombat.reportHook();
        EpicFight.reportHook();
        SwingDiagnostics.reportSetup();
    }

    public static void onResourceReload() {
        BladeGeometry.clearCache();
        ItemOverrides.load();
        TrailProfiles.reload(Minecraft.getInstance().getResourceManager());
    }
}
