// Stand-in for Epic Fight's LivingEntityPatch: Epic Fight's state attached to a living entity.
package yesman.epicfight.world.capabilities.entitypatch;

import java.util.Collection;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;

import yesman.epicfight.api.client.animation.ClientAnimator;

public class LivingEntityPatch<T extends LivingEntity> {
    private static final Map<LivingEntity, LivingEntityPatch<?>> PATCHES = new WeakHashMap<>();

    private final T original;
    private final ClientAnimator animator = new ClientAnimator();

    private LivingEntityPatch(T original) {
        this.original = original;
    }

    @SuppressWarnings("unchecked")
    public static <T extends LivingEntity> LivingEntityPatch<T> of(T entity) {
        // Patches any living entity; Epic Fight patches only entity types that have a registered
        // provider.
        return (LivingEntityPatch<T>) PATCHES.computeIfAbsent(entity, LivingEntityPatch::new);
    }

    public static Collection<LivingEntityPatch<?>> all() {
        return PATCHES.values();
    }

    public T getOriginal() { return original; }
    public ClientAnimator getClientAnimator() { return animator; }
}
