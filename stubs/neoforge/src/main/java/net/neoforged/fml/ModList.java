// Stand-in for FML's ModList: the mods found (by their neoforge.mods.toml) and their containers.
package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public final class ModList {
    private static ModList instance;
    private final Set<String> modIds;
    private final Map<String, ModContainer> containers = new LinkedHashMap<>();

    public ModList(Set<String> modIds) {
        this.modIds = modIds;
        instance = this;
    }

    public static ModList get() {
        if (instance == null) throw new IllegalStateException("FML has not started");
        return instance;
    }

    public boolean isLoaded(String modId) {
        return modIds.contains(modId);
    }

    public void addContainer(ModContainer container) {
        containers.put(container.getModId(), container);
    }

    public Optional<ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(containers.get(modId));
    }
}
