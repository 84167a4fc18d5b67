package dev.syviria.render;

import net.minecraft.world.item.Item;

import org.jspecify.annotations.Nullable;

/**
 * Draw context attached to an item render: which entity holds the item, in which hand, and
 * which item it is.
 */
public interface TrailItemTag {
    /** Id of the owning entity, negative when there is none. */
    int syviria$ownerId();

    /**
     * True when the item is held in the main hand.
     */
    boolean syviria$mainHand();

    /**
     * The rendered item; may be null.
     */
    @Nullable Item syviria$item();

    /**
     * Sets all three values together.
     */
    void syviria$setOwner(int ownerId, boolean mainHand, @Nullable Item item);
}
