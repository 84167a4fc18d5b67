/*
 * Boots with a resource pack that adds three profiles: a valid one in its own namespace, a
 * truncated one, and one under the old vividtrail namespace and folder. The first test checks how
 * TrailProfiles loads and orders them. The other tests reload resources: one breaks and then
 * restores the trail shader, watching the safe path and its warning. The other shows that a reload
 * rereads the item overrides and empties the blade geometry cache.
 */
package dev.syviria.profile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.syviria.TestGame;
import dev.syviria.config.ItemOverrides;
import dev.syviria.render.BladeGeometry;
import dev.syviria.render.TrailRenderTypes;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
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
    /**
     * Folder prefix of the pack's assets; the namespace and file path follow it.
     */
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
        // old_only has no category and comes first, and its vividtrail id is mapped to
        // syviria:old_only.
        assertEquals(Identifier.parse("syviria:old_only"), ids.getFirst(), "uncategorised first; the old namespace maps to syviria");
        assertTrue(ids.contains(Identifier.parse("mypack:custom")));
        // broken.json stops in the middle of an array, so it fails to parse and is left out
        // without stopping the load.
        assertFalse(ids.contains(Identifier.parse("mypack:broken")));
        // The category Zeta is stored in lower case.
        assertEquals("zeta", TrailProfiles.all().get(Identifier.parse("mypack:custom")).category);
        // The first id is skipped as uncategorised. For the rest, whenever the category changes,
        // the new one must not have appeared earlier, so each category forms one run.
        List<String> categories = ids.stream().skip(1).map(id -> TrailProfiles.all().get(id).category).toList();
        for (int i = 1; i < categories.size(); i++) {
            if (!categories.get(i).equals(categories.get(i - 1)))
                assertFalse(categories.subList(0, i).contains(categories.get(i)), "each category's profiles stand together");
        }
    }

    @Test
    void aPackBreakingTheTrailShaderGivesTheSafePathAndItsWarningUntilTheNextReload() throws Exception {
        assertFalse(TrailRenderTypes.usingSafePath());
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // System.err is swapped for a buffer to capture the warning, and the finally block puts it
        // back even if the reload throws.
        System.setErr(new PrintStream(log, true));
        try {
            // A fragment shader holding only an output declaration, placed over the mod's
            // trail.fsh, makes the trail shader fail to load.
            TestGame.write(PACK + "syviria/shaders/core/trail.fsh", "out vec4 color;");
            TestGame.client.reloadResourcePacks();
        } finally {
            System.setErr(err);
        }
        assertTrue(TrailRenderTypes.usingSafePath());
        assertEquals("syviria_trail_safe_additive", TrailRenderTypes.current().name());
        // The captured log is also the failure message, so a mismatch shows what was actually
        // written.
        assertTrue(log.toString().contains("the trail shader (syviria:shaders/core/trail.*) failed to load"), log.toString());
        // Deleting the file and reloading brings back the normal additive type, so the safe path
        // lasts only until the next good reload.
        Files.delete(TestGame.dir.resolve(PACK + "syviria/shaders/core/trail.fsh"));
        TestGame.client.reloadResourcePacks();
        assertEquals("syviria_trail_additive", TrailRenderTypes.current().name());
    }

    @Test
    void reloadRereadsItemOverridesAndClearsTheBladeCache() throws Exception {
        List<BakedQuad> quads = List.of(new BakedQuad(new Vector3fc[] {new Vector3f(0, 0, 0), new Vector3f(1, 0, 0),
                new Vector3f(1, 1, 0), new Vector3f(0, 1, 0)}, Direction.EAST));
        BladeGeometry before = BladeGeometry.fromQuads(quads);
        // fromQuads returns the same cached object for the same list of quads while no reload has
        // happened.
        assertSame(before, BladeGeometry.fromQuads(quads));
        // A new items file is written before the reload, so finding the stick afterwards shows the
        // file was read again.
        TestGame.write("config/syviria-items.json", "{\"items\": {\"minecraft:stick\": {\"flip\": true}}}");
        TestGame.client.reloadResourcePacks();
        assertNotNull(ItemOverrides.get(Identifier.parse("minecraft:stick")));
        // After the reload the cache has been emptied, so fromQuads builds a new object.
        assertNotSame(before, BladeGeometry.fromQuads(quads));
    }
}
