// Stand-in for the game's FilterMode: texture sampling.
package com.mojang.renderpearl.api.textures;

public enum FilterMode {
    LINEAR
}
