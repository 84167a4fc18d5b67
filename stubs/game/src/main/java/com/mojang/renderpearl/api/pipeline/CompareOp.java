// Stand-in for the game's CompareOp: a depth comparison.
package com.mojang.renderpearl.api.pipeline;

public enum CompareOp {
    ALWAYS_PASS, LESS_THAN_OR_EQUAL, GREATER_THAN_OR_EQUAL
}
