// Stand-in for Iris's IrisApiConfig: whether shaders are switched on.
package net.irisshaders.iris.api.v0;

public final class IrisApiConfig {
    private boolean shadersEnabled;

    public boolean areShadersEnabled() {
        return shadersEnabled;
    }

    public void setShadersEnabledAndApply(boolean enabled) {
        shadersEnabled = enabled;
    }
}
