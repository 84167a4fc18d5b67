// Stand-in for NeoForge's RegisterKeyMappingsEvent: mods add their key categories and mappings to the options.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    private final Options options;
    public final List<KeyMapping.Category> categories = new ArrayList<>();

    public RegisterKeyMappingsEvent(Options options) {
        this.options = options;
    }

    public void registerCategory(KeyMapping.Category category) {
        if (categories.contains(category)) throw new IllegalArgumentException("Category " + category.id() + " is already registered");
        categories.add(category);
    }

    /** A mapping's category must have been registered first. */
    public void register(KeyMapping mapping) {
        if (!categories.contains(mapping.getCategory()) && !mapping.getCategory().id().getNamespace().equals("minecraft"))
            throw new IllegalStateException("Key mapping " + mapping.getName() + " uses an unregistered category");
        options.keyMappings.add(mapping);
    }
}
