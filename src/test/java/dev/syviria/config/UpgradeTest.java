/*
 * Boots once over a game folder that holds only Vivid Trail's files: a flat settings file with odd
 * values, a per-item file with good and bad entries, two presets, and an options.txt with an old
 * key bind. The tests check what start made of these: the new syviria.json, saved looks, item
 * overrides and key binds. They also check LegacyMigration's id mapping and the settings rules,
 * run directly on JSON.
 */
package dev.syviria.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.syviria.TestGame;
import dev.syviria.trail.TrailItems;

import java.nio.file.Files;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 11, 12 and 13: a start over Vivid Trail's files, with a bad setting and a bad per-item entry. */
class UpgradeTest {
    @BeforeAll
    static void boot() {
        // The presets folder supplies two saved looks, Fire and Ice. Ice's opacity is a string,
        // not a number.
        TestGame.boot(
                "config/vividtrail.json", "{\"profile\": \"vividtrail:ember\", \"trailLength\": 99, \"opacity\": 7, \"blendMode\": \"GLOW\","
                        + " \"customColor\": \"#12345\", \"listMode\": \"WHITELIST\", \"itemList\": [\"minecraft:stick\", \"Bad Id\"]}",
                "config/vividtrail-items.json", "{\"items\": {\"minecraft:diamond_sword\": {\"lengthScale\": 9, \"color\": \"#112233\","
                        + " \"offset\": [1, 2]}, \"Not An Id!\": {\"flip\": true}, \"minecraft:iron_sword\": 3}}",
                "config/vividtrail_presets/Fire.json", "{\"profile\": \"vividtrail:animated_flame\", \"opacity\": 0.5}",
                "config/vividtrail_presets/Ice.json", "{\"profile\": \"vividtrail:ember\", \"opacity\": \"half\"}",
                "options.txt", "key_key.vividtrail.toggle:key.keyboard.t\nfov:70");
    }

    @Test
    void oldFilesAreCopiedAndTheOldFlatLayoutIsReadNormalized() {
        // The old settings file is still there after its contents are carried over.
        assertTrue(Files.exists(TestGame.dir.resolve("config/vividtrail.json")), "old file kept");
        JsonObject saved = JsonParser.parseString(TestGame.read("config/syviria.json")).getAsJsonObject();
        JsonObject look = saved.getAsJsonObject("look");
        assertEquals("syviria:ember", look.get("profile").getAsString());
        // trailLength 99 is saved as 30, opacity 7 as 1.0, blendMode GLOW as ADDITIVE, and the
        // five-digit colour #12345 as #FFFFFF.
        assertEquals(30, look.get("trailLength").getAsInt());
        assertEquals("#FFFFFF", look.get("customColor").getAsString());
        assertEquals(1.0f, look.get("opacity").getAsFloat());
        assertEquals("ADDITIVE", look.get("blendMode").getAsString());
        // Counts the categories saved as true. None may be, so only the whitelisted items take a
        // trail.
        assertEquals(0, saved.getAsJsonObject("categories").entrySet().stream().filter(e -> e.getValue().getAsBoolean()).count(),
                "an old whitelist without categories trails only its listed items");
        // minecraft:stick was on the whitelist, so it trails. The diamond sword was not listed, so
        // it does not.
        assertTrue(TrailItems.isTrailItem(new ItemStack(Items.STICK)));
        assertTrue(!TrailItems.isTrailItem(new ItemStack(Items.DIAMOND_SWORD)));

        // Presets become saved looks, with Fire first, and its vividtrail: profile is moved to the
        // syviria namespace.
        NamedLook fire = TrailConfig.INSTANCE.savedLooks.getFirst();
        assertEquals("Fire", fire.name);
        assertEquals("syviria:animated_flame", fire.look.profile);
        // Ice's opacity "half" has the wrong type, and that look comes back with the default
        // profile instead of ember.
        assertEquals(TrailLook.DEFAULT_PROFILE, TrailConfig.INSTANCE.savedLooks.get(1).look.profile, "a value of the wrong type imports defaults");
    }

    @Test
    void oldKeyBindsAreCarriedOver() {
        // options.txt gains a key_key.syviria.toggle line bound to T, and the live mapping matches
        // it.
        assertTrue(TestGame.read("options.txt").contains("key_key.syviria.toggle:key.keyboard.t"));
        assertEquals("key.keyboard.t", TestGame.key("key.syviria.toggle").getKey().getName());
    }

    @Test
    void itemOverridesKeepGoodEntriesAndSkipBadOnes() {
        // lengthScale 9 is stored as 5, the colour is parsed from #112233, and the two-number
        // offset leaves offsetX at 0.
        ItemOverrides.Entry sword = ItemOverrides.get(Identifier.parse("minecraft:diamond_sword"));
        assertEquals(5.0f, sword.lengthScale);
        assertEquals(0x112233, sword.color);
        assertEquals(0.0f, sword.offsetX, "an offset that is not [x, y, z] is ignored");
        // The iron sword's entry is a bare number rather than an object, so no override is kept
        // for it.
        assertNull(ItemOverrides.get(Identifier.parse("minecraft:iron_sword")));
        // TrailItems.color picks up the override colour for the diamond sword.
        assertEquals(0x112233, TrailItems.color(new ItemStack(Items.DIAMOND_SWORD)));
    }

    @Test
    void settingsRulesFallBackAndNormalize() {
        // Each field is invalid in its own way: an unknown fade curve, a width of 3, a profile id
        // with a space and capitals, and a distance of 9999. recentColors holds one duplicate in
        // another case and one non-colour. savedLooks holds a look with a blank name and an entry
        // with no look at all.
        JsonObject json = JsonParser.parseString("{\"look\": {\"fadeCurve\": \"WOBBLY\", \"trailWidth\": 3, \"profile\": \"Not Valid\"},"
                + " \"otherPlayersDistance\": 9999, \"recentColors\": [\"#ff0000\", \"FF0000\", \"junk\"],"
                + " \"savedLooks\": [{\"name\": \" \", \"look\": {}}, {\"name\": \"x\"}]}").getAsJsonObject();
        TrailConfig config = TrailConfig.fromJson(json);
        // validate runs after fromJson, and the values asserted below are the result of both.
        config.validate();
        assertEquals(TrailLook.FadeCurve.PROFILE, config.look.fadeCurve);
        assertEquals(1.0f, config.look.trailWidth);
        assertEquals(TrailLook.DEFAULT_PROFILE, config.look.profile);
        assertEquals(TrailConfig.MAX_DISTANCE, config.otherPlayersDistance);
        // "#ff0000" and "FF0000" both become #FF0000 and are kept only once, and "junk" is
        // dropped.
        assertEquals(java.util.List.of("#FF0000"), config.recentColors);
        // The entry with no look object is dropped, and the blank name of the remaining one
        // becomes Look.
        assertEquals(1, config.savedLooks.size());
        assertEquals("Look", config.savedLooks.getFirst().name);
    }

    @Test
    void legacyIdsMapToTheNewNamespace() {
        // Only the vividtrail namespace is renamed, and the path stays as it was. Ids in other
        // namespaces are returned unchanged.
        assertEquals(Identifier.parse("syviria:textures/trail/x.png"), LegacyMigration.identifier(Identifier.parse("vividtrail:textures/trail/x.png")));
        assertEquals(Identifier.parse("other:x"), LegacyMigration.identifier(Identifier.parse("other:x")));
        // profileId also trims leading whitespace before mapping the namespace.
        assertEquals("syviria:presets/ember", LegacyMigration.profileId(" vividtrail:presets/ember"));
        assertEquals("minecraft:x", LegacyMigration.profileId("minecraft:x"));
    }
}
