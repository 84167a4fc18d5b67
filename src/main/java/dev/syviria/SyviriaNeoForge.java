/*
 * Serves as the client-only NeoForge entry point. The constructor first runs SyviriaClient.init,
 * then adds mod-bus listeners that register the key category, the key mappings and the optional
 * trail pipelines. It also adds game-bus listeners that forward each post-tick and each login to
 * SyviriaClient, and supplies the mod's config screen to the mod list.
 */
package dev.syviria;

import dev.syviria.compat.ConfigScreens;
import dev.syviria.render.TrailRenderTypes;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

@Mod(value = SyviriaClient.MOD_ID, dist = Dist.CLIENT)
public final class SyviriaNeoForge {
    public SyviriaNeoForge(IEventBus modBus, ModContainer container) {
        // Runs before any listener fires, so TrailKeys.create has filled the mappings that
        // TrailKeys.all returns during key registration.
        SyviriaClient.init();
        modBus.addListener(RegisterKeyMappingsEvent.class, event -> {
            event.registerCategory(TrailKeys.category());

            for (KeyMapping key : TrailKeys.all())
                event.register(key);
        });
        modBus.addListener(RegisterRenderPipelinesEvent.class, event ->
                TrailRenderTypes.forEachPipeline(event::registerOptionalPipeline));

        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, event ->
                SyviriaClient.tick(Minecraft.getInstance()));
        NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingIn.class, event ->
                SyviriaClient.onJoin(Minecraft.getInstance()));

        // The factory ignores the mod container argument and opens the config screen over the
        // given parent.
        container.registerExtensionPoint(IConfigScreenFactory.class,
                (IConfigScreenFactory) (mod, parent) -> ConfigScreens.create(parent));
    }
}
