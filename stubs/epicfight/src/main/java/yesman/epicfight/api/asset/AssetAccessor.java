// Stand-in for Epic Fight's AssetAccessor: a handle on a registered asset such as an animation.
package yesman.epicfight.api.asset;

public interface AssetAccessor<T> {
    T get();
}
