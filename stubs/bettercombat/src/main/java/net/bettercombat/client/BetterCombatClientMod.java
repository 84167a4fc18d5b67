// Stand-in for Better Combat's client entry: its client config.
package net.bettercombat.client;

public final class BetterCombatClientMod {
    /** Better Combat's client settings. */
    public static final class ClientConfig {
        /** Better Combat draws its own weapon trails. */
        public boolean isShowingWeaponTrails = true;
    }

    public static ClientConfig config = new ClientConfig();

    private BetterCombatClientMod() {
    }
}
