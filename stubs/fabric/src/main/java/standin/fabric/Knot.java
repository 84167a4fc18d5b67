// Stand-in for Fabric Loader's Knot launcher: starts the loader and the client, running the mods' client entrypoints while the client starts.
package standin.fabric;

import java.nio.file.Path;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;

public final class Knot {
    private Knot() {
    }

    /** Boots Fabric in {@code gameDir} and returns the started client. */
    public static Minecraft launch(Path gameDir) {
        FabricLoader loader = FabricLoader.start(gameDir);
        return new Minecraft(loader.getGameDir(), client -> {
            // Fabric API's own hooks into the client: its tick and join events.
            client.endTickListeners.add(ClientTickEvents.END_CLIENT_TICK.invoker()::onEndTick);
            PacketSender sender = new PacketSender() { };
            client.joinListeners.add(handler -> ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, sender, client));
            for (ClientModInitializer entrypoint : loader.getEntrypoints("client", ClientModInitializer.class))
                entrypoint.onInitializeClient();
        });
    }
}
