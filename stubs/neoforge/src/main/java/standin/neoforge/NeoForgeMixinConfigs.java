// Stand-in for FML's mixin discovery: the [[mixins]] configs of every mods.toml on the class path.
package standin.neoforge;

import java.util.ArrayList;
import java.util.List;

import standin.mixin.MixinConfigSource;

public class NeoForgeMixinConfigs implements MixinConfigSource {
    @Override
    public List<String> mixinConfigs() {
        List<String> configs = new ArrayList<>();
        for (ModFiles.ModFile file : ModFiles.find()) configs.addAll(file.mixinConfigs());
        return configs;
    }
}
