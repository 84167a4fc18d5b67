// Stand-in for Fabric Loader's EntrypointContainer: an entrypoint and the mod that declared it.
package net.fabricmc.loader.api.entrypoint;

public record EntrypointContainer<T>(String modId, T getEntrypoint) {
}
