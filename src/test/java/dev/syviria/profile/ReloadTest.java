package dev.syviria.profile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.pipeline.PipelineCache;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import dev.syviria.TestGame;
import dev.syviria.config.ItemOverrides;
import dev.syviria.render.BladeGeometry;
import dev.syviria.render.TrailRenderTypes;

import java.util.List;

import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;

import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 3: the resource reload, with a resource pack adding profiles in other namespaces. */
class ReloadTest {
    private static final String PACK = "resourcepacks/extra/assets/";

    @BeforeAll
    static void boot() {
        TestGame.boot(
                PACK + "mypack/syviria_profiles/custom.json", "{\"name\": \"Custom\", \"category\": \"Zeta\", \"layers\": [{}]}",
                PACK + "mypack/syviria_profiles/broken.json", "{\"layers\": [",
                PACK + "vividtrail/vividtrail_profiles/old_only.json", "{\"name\": \"Old\", \"layers\": [{\"type\": \"glow\"}]}");
    }

    @Test
    void profilesFromEveryNamespaceOrderedByCategory() {
        List<Identifier> ids = List.copyOf(TrailProfiles.all().keySet());
        assertEquals(Identifier.parse("syviria:old_only"), ids.getFirst(), "uncategorised first; the old namespace maps to syviria");
        assertTrue(ids.contains(Identifier.parse("mypack:custom")));
        assertFalse(ids.contains(Identifier.parse("mypack:broken")));
        assertEquals("zeta", TrailProfiles.all().get(Identifier.parse("mypack:custom")).category);
        List<String> categories = ids.stream().skip(1).map(id -> TrailProfiles.all().get(id).category).toList();
        for (int i = 1; i < categories.size(); i++) {
            if (!categories.get(i).equals(categories.get(i - 1)))
                assertFalse(categories.subList(0, i).contains(categories.get(i)), "each category's profiles stand together");
        }
    }

    @Test
    void aMissingTrailShaderFallsBackToTheSafePathUntilTheNextReload() {
        assertFalse(TrailRenderTypes.usingSafePath());
        List<RenderPipeline> withoutTrail = RenderPipeline.allBuilt().stream()
                .filter(p -> !p.getVertexShader().getPath().equals("core/trail")).toList();
        RenderSystem.setCurrentPipelineCache(PipelineCache.compile(TestGame.client.getResourceManager(), withoutTrail));
        assertTrue(TrailRenderTypes.usingSafePath());
        assertEquals("syviria_trail_safe_additive", TrailRenderTypes.current().name());
        TestGame.client.reloadResourcePacks();
        assertEquals("syviria_trail_additive", TrailRenderTypes.current().name());
    }

    @Test
    void reloadRereadsItemOverridesAndClearsTheBladeCache() throws Exception {
        List<BakedQuad> quads = List.of(new BakedQuad(new Vector3fc[] {new Vector3f(0, 0, 0), new Vector3f(1, 0, 0),
                new Vector3f(1, 1, 0), new Vector3f(0, 1, 0)}, Direction.EAST));
        BladeGeometry before = BladeGeometry.fromQuads(quads);
        assertSame(before, BladeGeometry.fromQuads(quads));
        TestGame.write("config/syviria-items.json", "{\"items\": {\"minecraft:stick\": {\"flip\": true}}}");
        TestGame.client.reloadResourcePacks();
        assertNotNull(ItemOverrides.get(Identifier.parse("minecraft:stick")));
        assertNotSame(before, BladeGeometry.fromQuads(quads));
    }
}
