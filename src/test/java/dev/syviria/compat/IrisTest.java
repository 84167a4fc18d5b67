/*
 * Checks how the mod's pipelines are assigned to Iris programs at start, and which render type its
 * trail takes with shader packs off and on. drawnType clicks to swing, takes the render type of
 * the first custom submission three ticks later, and runs twenty more ticks before returning.
 */
package dev.syviria.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.syviria.TestGame;
import dev.syviria.config.TrailConfig;
import dev.syviria.config.TrailLook;

import java.util.Map;
import java.util.stream.Collectors;

import net.irisshaders.iris.api.v0.IrisApi;
import net.irisshaders.iris.api.v0.IrisProgram;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 16: pipelines assigned to Iris at start, and the shader-pack render types while a pack is in use. */
class IrisTest {
    @BeforeAll
    static void boot() {
        TestGame.boot();
        TestGame.join(Items.DIAMOND_SWORD);
    }

    private static String drawnType() {
        TestGame.client.mouseHandler.click(0, 0);
        SubmitNodeCollector frame = TestGame.frames(3);
        String type = TestGame.drawn(frame).getFirst().renderType().name();
        TestGame.frames(20);
        return type;
    }

    @Test
    void pipelinesAreAssignedAndAShaderPackSwitchesTheRenderTypes() {
        // Every assigned pipeline is grouped and counted by the Iris program it maps to.
        Map<IrisProgram, Long> programs = IrisApi.getInstance().assignedPipelines().values().stream()
                .collect(Collectors.groupingBy(p -> p, Collectors.counting()));
        // 16 + 8 + 4 makes 28 pipelines, the same number NeoForgeStartTest finds registered as
        // optional.
        assertEquals(Map.of(IrisProgram.BASIC, 16L, IrisProgram.EMISSIVE_ENTITIES, 8L, IrisProgram.TEXTURED, 4L), programs);

        assertEquals("syviria_trail_additive", drawnType());
        IrisApi.getInstance().getConfig().setShadersEnabledAndApply(true);
        TestGame.frames(1);
        assertTrue(ShaderPacks.inUse());
        // With a pack in use, the type name carries the trail texture path as well as the blend.
        assertEquals("syviria_syviria_textures_trail_white.png_additive", drawnType());

        TrailLook look = TrailConfig.INSTANCE.look;
        look.colorMode = TrailLook.ColorMode.CUSTOM;
        // 0x101010 is close to black, and the type name then switches from additive to dark.
        look.setCustomColor(0x101010);
        assertEquals("syviria_syviria_textures_trail_white.png_dark", drawnType(), "dark looks use the dark type");
    }
}
