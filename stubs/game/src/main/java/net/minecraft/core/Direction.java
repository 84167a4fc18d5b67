// Stand-in for Minecraft's Direction: the six faces of a block or quad.
package net.minecraft.core;

public enum Direction {
    DOWN, UP, NORTH, SOUTH, WEST, EAST
}
