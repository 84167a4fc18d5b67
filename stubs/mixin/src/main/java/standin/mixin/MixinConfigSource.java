// Stand-in for the loaders' mixin discovery: each stand-in loader names the mixin configs of the mods it finds.
package standin.mixin;

import java.util.List;

public interface MixinConfigSource {
    /** The mixin config resources of every mod this loader found on the class path. */
    List<String> mixinConfigs();
}
