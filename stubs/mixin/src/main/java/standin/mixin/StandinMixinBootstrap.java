// Stand-in for a launcher's Mixin service bootstrap.
package standin.mixin;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

public class StandinMixinBootstrap implements IMixinServiceBootstrap {
    @Override public String getName() { return "Syviria stand-in launcher"; }
    @Override public String getServiceClassName() { return StandinMixinService.class.getName(); }
    @Override public void bootstrap() { }
}
