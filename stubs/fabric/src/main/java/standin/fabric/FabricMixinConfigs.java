// Stand-in for Fabric Loader's mixin discovery: the "mixins" of every fabric.mod.json on the class path.
package standin.fabric;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

import standin.mixin.MixinConfigSource;

public class FabricMixinConfigs implements MixinConfigSource {
    @Override
    public List<String> mixinConfigs() {
        List<String> configs = new ArrayList<>();
        for (JsonObject mod : FabricLoader.readMods().values()) {
            if (mod.has("mixins")) {
                // Ignores each entry's environment; Fabric Loader skips configs for the other
                // side.
                for (JsonElement config : mod.getAsJsonArray("mixins"))
                    configs.add(config.isJsonObject() ? config.getAsJsonObject().get("config").getAsString() : config.getAsString());
            }
        }
        return configs;
    }
}
