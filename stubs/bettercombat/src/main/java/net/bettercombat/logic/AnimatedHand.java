// Stand-in for Better Combat's AnimatedHand: which hand an attack animation uses.
package net.bettercombat.logic;

public enum AnimatedHand {
    MAIN_HAND, OFF_HAND
}
