// Stand-in for Minecraft's ItemModelResolver: builds an item's model; weapons and tools are a thin blade box along the item's diagonal.
package net.minecraft.client.renderer.item;

import java.util.List;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.joml.Vector3f;
import org.joml.Vector3fc;

public class ItemModelResolver {
    public static final RenderType ITEM = RenderType.create("item_entity_translucent_cull", RenderSetup.builder(RenderPipelines.ITEM_ENTITY_TRANSLUCENT_CULL).createRenderSetup());

    /** Model-space box from (0.05, 0.05) to (0.95, 0.95) across the item square, 0.06 thick. */
    private static final List<BakedQuad> BLADE = box(0.05f, 0.95f, 0.03f);
    /** A stick or other handheld without an edge: the same box, shorter. */
    private static final List<BakedQuad> ROD = box(0.1f, 0.8f, 0.025f);
    /** Flat items: one square, front and back only. */
    private static final List<BakedQuad> FLAT = List.of(
            quad(Direction.SOUTH, v(0, 0, 0.5f), v(1, 0, 0.5f), v(1, 1, 0.5f), v(0, 1, 0.5f)),
            quad(Direction.NORTH, v(0, 1, 0.5f), v(1, 1, 0.5f), v(1, 0, 0.5f), v(0, 0, 0.5f)));

    public void updateForLiving(ItemStackRenderState state, ItemStack stack, ItemDisplayContext context, LivingEntity entity) {
        state.clear();
        state.displayContext = context;
        if (stack.isEmpty()) return;
        boolean edged = stack.has(DataComponents.WEAPON) || stack.has(DataComponents.TOOL) || stack.has(DataComponents.KINETIC_WEAPON);
        List<BakedQuad> quads = edged ? BLADE : stack.is(Items.STICK) ? ROD : FLAT;
        ItemStackRenderState.LayerRenderState layer = state.newLayer();
        layer.prepareQuadList.addAll(quads);
        layer.renderType = ITEM;
        layer.extents = () -> corners(quads);
    }

    private static Vector3fc[] corners(List<BakedQuad> quads) {
        Vector3fc[] corners = new Vector3fc[quads.size() * 4];
        for (int i = 0; i < corners.length; i++) corners[i] = quads.get(i / 4).position(i % 4);
        return corners;
    }

    private static Vector3f v(float x, float y, float z) {
        return new Vector3f(x, y, z);
    }

    private static BakedQuad quad(Direction face, Vector3fc a, Vector3fc b, Vector3fc c, Vector3fc d) {
        return new BakedQuad(new Vector3fc[] {a, b, c, d}, face);
    }

    /** A box along the x = y diagonal from {@code from} to {@code to}, {@code half} wide either side, z 0.47 to 0.53. */
    private static List<BakedQuad> box(float from, float to, float half) {
        float z0 = 0.47f, z1 = 0.53f;
        Vector3f a0 = v(from + half, from - half, z0), b0 = v(to + half, to - half, z0);
        Vector3f c0 = v(to - half, to + half, z0), d0 = v(from - half, from + half, z0);
        Vector3f a1 = v(a0.x, a0.y, z1), b1 = v(b0.x, b0.y, z1), c1 = v(c0.x, c0.y, z1), d1 = v(d0.x, d0.y, z1);
        return List.of(
                quad(Direction.SOUTH, a1, b1, c1, d1),
                quad(Direction.NORTH, d0, c0, b0, a0),
                quad(Direction.EAST, a0, b0, b1, a1),
                quad(Direction.WEST, c0, d0, d1, c1),
                quad(Direction.UP, b0, c0, c1, b1),
                quad(Direction.DOWN, d0, a0, a1, d1));
    }
}
