/*
 * Fabric client entry point: it initializes SyviriaClient, registers each key mapping from
 * TrailKeys.all(), runs SyviriaClient.tick at the end of every client tick, and calls
 * SyviriaClient.onJoin when the player joins a server.
 */
package dev.syviria;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.KeyMapping;

public final class SyviriaFabric implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        SyviriaClient.init();
        for (KeyMapping key : TrailKeys.all()) KeyBindingHelper.registerKeyBinding(key);
        ClientTickEvents.END_CLIENT_TICK.register(SyviriaClient::tick);
        // client.execute queues onJoin to run on the client's main thread instead of inside the
        // connection callback.
        ClientPlayConnectionEvents.JOIN.register((listener, sender, client) -> client.execute(() -> SyviriaClient.onJoin(client)));
    }
}
