package dev.syviria.trail;

/**
 * Whether a trail's geometry is anchored to the first-person view or to the world.
 */
public enum TrailSpace {
    FIRST_PERSON,
    WORLD
}
