// Stand-in for the game's BlendFunction: how a pipeline blends colour into the target.
package com.mojang.renderpearl.api.pipeline;

public enum BlendFunction {
    /** Additive: source alpha times source, plus destination. */
    LIGHTNING,
    /** Ordinary alpha blending. */
    TRANSLUCENT
}
