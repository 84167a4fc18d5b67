// Stand-in for the game's ColorTargetState: a pipeline's colour blending.
package com.mojang.renderpearl.api.pipeline;

public record ColorTargetState(BlendFunction blend) {
}
