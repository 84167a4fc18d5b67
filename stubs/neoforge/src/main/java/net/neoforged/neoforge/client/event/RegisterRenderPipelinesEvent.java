// Stand-in for NeoForge's RegisterRenderPipelinesEvent: mods name the pipelines to precompile.
package net.neoforged.neoforge.client.event;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterRenderPipelinesEvent extends Event implements IModBusEvent {
    public final List<RenderPipeline> optional = new ArrayList<>();

    /** A pipeline whose failure to compile is not fatal. */
    public void registerOptionalPipeline(RenderPipeline pipeline) {
        optional.add(pipeline);
    }
}
