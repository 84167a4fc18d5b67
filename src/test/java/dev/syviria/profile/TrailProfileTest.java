package dev.syviria.profile;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

/** The profile parser's rules: clamping, defaults, limits, and what is skipped. */
class TrailProfileTest {
    private static TrailProfile parse(String json) {
        JsonObject object = JsonParser.parseString(json).getAsJsonObject();
        // Every profile gets the id test:p, which is why an unnamed profile is called "p".
        return TrailProfile.parse(Identifier.parse("test:p"), object, LoggerFactory.getLogger("test"));
    }

    private static String repeat(String item, int times) {
        return String.join(",", java.util.Collections.nCopies(times, item));
    }

    @Test
    void valuesAreClampedAndDefaulted() {
        // Each value is out of range: lengthScale 0 becomes a lifetimeScale of 0.25, widthScale 9
        // becomes 2.0, linger 3 becomes 1.0, opacity 4 becomes 1.0, and count 99 becomes 32. "to"
        // 0.2 is raised to "from" 0.8.
        TrailProfile profile = parse("{\"lengthScale\": 0, \"widthScale\": 9, \"linger\": 3, \"category\": \"Fire\", \"blend\": \"TRANSLUCENT\","
                + " \"keyColor\": \"#00FF00\", \"layers\": [{\"from\": 0.8, \"to\": 0.2, \"opacity\": 4, \"count\": 99}]}");
        assertEquals(0.25f, profile.lifetimeScale);
        assertEquals(2.0f, profile.widthScale);
        assertEquals(1.0f, profile.linger);
        assertEquals("fire", profile.category);
        assertTrue(profile.translucentOnly);
        assertTrue(profile.drawCore);
        assertEquals(0x00FF00, profile.keyColor);
        TrailProfile.Layer layer = profile.layers[0];
        assertEquals(TrailProfile.LayerType.RIBBON, layer.type);
        assertEquals(0.8f, layer.to, "to never comes before from");
        assertEquals(1.0f, layer.opacity);
        assertEquals(32, layer.count);
        assertEquals(0.0f, layer.alphaTo, "ribbons fade out by default");
        assertEquals("p", profile.name);
    }

    @Test
    void limitsOnLayersStopsAndEmitters() {
        // Eight stops, seven at 0.9 and the last at 0.1, so more than MAX_STOPS and out of order.
        String stops = "[" + repeat("{\"at\": 0.9}", 7) + ",{\"at\": 0.1, \"color\": \"white\"}]";
        // Ten layers, six hit emitters and five idle emitters, all over their limits. Idle is
        // capped at 4.
        TrailProfile profile = parse("{\"layers\": [" + repeat("{\"gradient\": " + stops + "}", 10) + "],"
                + " \"hit\": [" + repeat("{}", 6) + "], \"idle\": [" + repeat("{}", 5) + "]}");
        assertEquals(TrailProfile.MAX_LAYERS, profile.layers.length);
        assertEquals(TrailProfile.MAX_STOPS, profile.layers[0].stopAt.length);
        assertEquals(TrailProfile.MAX_BURSTS, profile.hit.length);
        assertEquals(4, profile.idle.length);
        assertTrue(profile.hasMoments());
        // However the stops were trimmed, the kept ones must come out sorted by position.
        float[] sorted = profile.layers[0].stopAt.clone();
        java.util.Arrays.sort(sorted);
        assertArrayEquals(sorted, profile.layers[0].stopAt);
    }

    @Test
    void brokenPartsAreSkippedAndAProfileWithoutLayersIsRejected() {
        // "laser" is an unknown type and "#12" is not a colour, so only the glow layer survives.
        // "green" is not accepted as keyColor, "spin" is rejected, and "rise" is kept.
        TrailProfile profile = parse("{\"keyColor\": \"green\", \"layers\": [{\"type\": \"laser\"}, {\"type\": \"glow\"},"
                + " {\"gradient\": [{\"color\": \"#12\"}]}], \"crit\": [{\"motion\": \"spin\"}, {\"motion\": \"rise\"}],"
                + " \"hit\": [{\"motion\": \"spin\"}]}");
        assertEquals(1, profile.layers.length);
        assertEquals(TrailProfile.TRAIL_COLOR, profile.keyColor);
        assertEquals(1, profile.crit.length);
        assertTrue(profile.layers[0].rowAcross.length > 0, "glow layers bake their rows");
        assertEquals(0, profile.hit.length);
        // A layer with an unknown shape is skipped. With no layers left, or none given at all, the
        // whole profile is rejected.
        assertNull(parse("{\"layers\": [{\"shape\": \"blob\"}]}"));
        assertNull(parse("{}"));
    }
}
