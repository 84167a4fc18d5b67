package dev.syviria;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_304;

public final class SyviriaFabric implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        SyviriaClient.init();
        for (class_304 key : TrailKeys.all()) KeyBindingHelper.registerKeyBinding(key);
        ClientTickEvents.END_CLIENT_TICK.register(SyviriaClient::tick);
        ClientPlayConnectionEvents.JOIN.register((listener, sender, client) -> client.execute(() -> SyviriaClient.onJoin(client)));
    }
}
