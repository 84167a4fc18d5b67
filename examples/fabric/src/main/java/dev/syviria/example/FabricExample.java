/*
 * Runs one scripted client session from start to end and prints what the mod did at each step.
 * main launches the client, binds any unbound mod keys, prints the loaded settings and which other
 * mods were detected, joins a world with a diamond sword and presses the mod keys. swings, effects
 * and ScreenTour then run in that order on the same client and player. Each of them reads and
 * changes the shared TrailConfig.INSTANCE and client.hitResult. Time moves forward through the
 * frames and ticks helpers, which tick the client, render frames and then read the state in
 * TrailManager.
 */
package dev.syviria.example;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import dev.syviria.profile.TrailProfiles;
import dev.syviria.render.TrailRenderTypes;

import dev.syviria.compat.BetterCombat;
import dev.syviria.compat.EpicFight;
import dev.syviria.compat.Platform;
import dev.syviria.config.TrailConfig;
import dev.syviria.trail.IdleParticles;
import dev.syviria.trail.PlayerTrailState;
import dev.syviria.trail.TrailClock;
import dev.syviria.trail.TrailManager;

import java.util.Set;
import java.util.TreeSet;

import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.network.protocol.game.ClientboundAnimatePacket;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

import standin.fabric.Knot;

/**
 * Starts the mod the way Fabric does, in the stand-in game: boots the loader (which applies the mixins and runs
 * the client entrypoint), joins a world holding a diamond sword, presses the mod's keys, and prints what it showed.
 * The game folder is {@code -Dgame.dir} (default {@code run}).
 */
public final class FabricExample {
    private FabricExample() {
    }

    public static void main(String[] args) throws IOException {
        // The folder comes from the game.dir system property and falls back to run, relative to
        // the working directory; the config and screenshots folders are resolved under it later.
        Path gameDir = Path.of(System.getProperty("game.dir", "run"));
        // Launching returns the client whose options, key mappings, level and input handlers every
        // later step works on.
        Minecraft client = Knot.launch(gameDir);

        // The player's key choices for the unbound keys, as made in the controls screen.
        bindIfUnbound(client, "key.syviria.next_profile", 17);     // N
        bindIfUnbound(client, "key.syviria.previous_profile", 5);  // B
        bindIfUnbound(client, "key.syviria.toggle", 23);           // T
        bindIfUnbound(client, "key.syviria.cycle_look", 15);       // L
        // Saving writes the bindings, so a later run finds them already bound and bindIfUnbound
        // leaves them as they are.
        client.options.save();

        // These values are read after launch, so they are the ones the client entrypoint loaded
        // from disk.
        TrailConfig settings = TrailConfig.INSTANCE;
        System.out.println("== Settings as loaded and written back: profile " + settings.look.profile + ", length "
                + settings.look.trailLength + ", fade " + settings.look.fadeCurve + ", custom colour " + settings.look.customColor
                + ", distance limit " + settings.otherPlayersDistance + ", recent colours " + settings.recentColors
                + ", saved looks " + settings.savedLooks.stream().map(look -> look.name).toList());
        System.out.println("== Other mods: Better Combat " + BetterCombat.isLoaded() + ", Epic Fight " + EpicFight.isLoaded()
                + ", Iris " + Platform.isModLoaded("iris"));
        // The shader step runs only when Iris is present.
        if (Platform.isModLoaded("iris")) {
            // The player switches a shader pack on in Iris's settings.
            try {
                // Iris is reached by reflection, so this class needs no Iris types to compile or
                // load; any failed lookup or invocation is rethrown unchecked and ends the run.
                Object iris = Class.forName("net.irisshaders.iris.api.v0.IrisApi").getMethod("getInstance").invoke(null);
                Object config = iris.getClass().getMethod("getConfig").invoke(iris);
                config.getClass().getMethod("setShadersEnabledAndApply", boolean.class).invoke(config, true);
                System.out.println("  Iris: shader pack switched on");
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        LocalPlayer player = new LocalPlayer();
        player.getInventory().setItem(0, new ItemStack(Items.DIAMOND_SWORD));
        client.joinWorld(new ClientLevel(), player);
        // Three ticks, each with one frame, pass in the joined world before any key is pressed.
        ticks(client, 3);

        // The net effect is that the profile moves forward twice and back once, so it ends one
        // step ahead; toggle pressed twice returns the on/off state to where it started;
        // cycle_look moves the look once. Each press is followed by one tick before the next.
        for (String name : new String[] {"next_profile", "next_profile", "previous_profile", "toggle", "toggle", "cycle_look"}) {
            press(client, key(client, "key.syviria." + name));
            ticks(client, 1);
        }

        System.out.println("== Trail profiles loaded, in menu order");
        TrailProfiles.all().values().forEach(p -> System.out.println("  " + p.id + " (" + p.name + ", " + p.category + ")"));
        System.out.println("== Render path: " + (TrailRenderTypes.usingSafePath() ? "safe fallback (position_color)" : "trail shader"));
        System.out.println("== Key bindings registered by the mod");
        for (KeyMapping mapping : client.options.keyMappings) {
            // Only the mod's own mappings are listed, picked out by the key.syviria. prefix.
            if (mapping.getName().startsWith("key.syviria."))
                System.out.println("  " + mapping.getName() + " = " + mapping.getKey().getName() + " (" + mapping.getCategory().id() + ")");
        }
        System.out.println("== Toasts");
        client.getToastManager().toasts().forEach(toast -> System.out.println("  " + toast));
        System.out.println("== Overlay messages");
        client.gui.overlayHistory.forEach(message -> System.out.println("  " + message.getString()));
        // These steps share the player and the config values left by the key presses above, and
        // the order matters: effects presses hotbar key 1 expecting the iron axe that swings puts
        // in slot 1.
        swings(client, player);
        effects(client, player);
        try {
            // Checked reflection failures from the tour are rethrown unchecked.
            ScreenTour.run(client, gameDir);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }

        System.out.println("== Config folder " + gameDir.resolve("config").toAbsolutePath());
        // try-with-resources closes the walk stream. Files are sorted by path so the listing order
        // is stable, and each is shown relative to the config folder.
        try (Stream<Path> files = Files.walk(gameDir.resolve("config"))) {
            for (Path file : files.filter(Files::isRegularFile).sorted().toList())
                System.out.println("  " + gameDir.resolve("config").relativize(file) + " (" + Files.size(file) + " bytes)");
        }
    }

    /** Swings, an item switch, an item without a trail, third person and another player, printing what was drawn. */
    static void swings(Minecraft client, LocalPlayer player) {
        // Slots 1 and 2 are filled here so that hotbar keys 1 and 2 below select the axe and the
        // stick; slot 0 still holds the diamond sword from main.
        player.getInventory().setItem(1, new ItemStack(Items.IRON_AXE));
        player.getInventory().setItem(2, new ItemStack(Items.STICK));
        System.out.println("== Swing the diamond sword (first person)");
        // A click at (0, 0) while the hit result is unchanged is the swing; the four printed
        // frames after it show the trail it left.
        client.mouseHandler.click(0, 0);
        frames(client, 4);
        System.out.println("== Switch to the iron axe (pull-out trail)");
        press(client, client.options.keyHotbarSlots[1]);
        frames(client, 4);
        System.out.println("== Swing a stick (no trail)");
        press(client, client.options.keyHotbarSlots[2]);
        // The stick is held for twelve ticks before its swing, then three frames are printed after
        // it.
        frames(client, 12);
        client.mouseHandler.click(0, 0);
        frames(client, 3);
        System.out.println("== Use the diamond sword on a block (a use swing), with attack swings only on, then off");
        press(client, client.options.keyHotbarSlots[0]);
        // Thirty ticks pass without printing; the point count printed next is the baseline the two
        // use swings are compared with.
        frames(client, 30, false);
        System.out.println("  before: " + TrailManager.local().trail.size() + " points");
        // With a block hit result, the press of mouse button 1 below acts on the block.
        client.hitResult = new HitResult(HitResult.Type.BLOCK);
        // The first pass runs with attackSwingsOnly true and the second with it false. Each pass
        // presses and releases button 1 once, prints three frames, then runs fifteen ticks without
        // printing. The setting is left false after the loop.
        for (boolean attackSwingsOnly : new boolean[] {true, false}) {
            TrailConfig.INSTANCE.attackSwingsOnly = attackSwingsOnly;
            client.mouseHandler.press(0, 0, 1);
            client.mouseHandler.release(0, 0, 1);
            System.out.println("  attack swings only " + attackSwingsOnly + ":");
            frames(client, 3);
            frames(client, 15, false);
        }
        // The hit result goes back to a miss, so later clicks swing at nothing.
        client.hitResult = new HitResult(HitResult.Type.MISS);
        System.out.println("== Third person: swing the diamond sword, with another player swinging a netherite sword beside");
        client.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        // The remote player stands at (2, 0, 3) with a netherite sword in slot 0 and is added to
        // the level; one frame runs before either player swings.
        RemotePlayer other = new RemotePlayer();
        other.setPos(2, 0, 3);
        other.getInventory().setItem(0, new ItemStack(Items.NETHERITE_SWORD));
        client.level.addEntity(other);
        frames(client, 1);
        client.mouseHandler.click(0, 0);
        // The other player's swing arrives as an animate packet naming its entity id and the main
        // hand, the way a server would send it.
        client.getConnection().handleAnimate(new ClientboundAnimatePacket(other.getId(), ClientboundAnimatePacket.SWING_MAIN_HAND));
        frames(client, 4);
        // The camera goes back to first person for the steps that follow.
        client.options.setCameraType(CameraType.FIRST_PERSON);
    }

    /** For two animated profiles: idle particles, the draw-in burst on switching to the sword, then a hit and a crit. */
    static void effects(Minecraft client, LocalPlayer player) {
        // The zombie at (0, 0, 2) is the target of the entity hit results, and it stays in the
        // level for both profiles.
        Zombie zombie = client.level.addEntity(new Zombie());
        zombie.setPos(0, 0, 2);
        // Each profile is set directly in the config rather than through the keys, and
        // look.profile is left on the last one afterwards.
        for (String profile : new String[] {"syviria:animated_flame", "syviria:animated_void"}) {
            TrailConfig.INSTANCE.look.profile = profile;
            // The axe is held for twenty unprinted ticks before the switch, so the particles
            // counted next follow the switch to the sword.
            press(client, client.options.keyHotbarSlots[1]);
            frames(client, 20, false);
            System.out.println("== " + profile + ": hold the axe, then switch to the diamond sword");
            press(client, client.options.keyHotbarSlots[0]);
            frames(client, 3, false);
            particles(client, "after the switch");
            client.hitResult = new EntityHitResult(zombie);
            client.mouseHandler.click(0, 0);
            // frames returns the last frame of its two ticks, so the quads counted are those of
            // the frame right after the hit.
            particles(client, "after a hit", frames(client, 2, false));
            frames(client, 20, false);
            // nextAttackCrits is set only around the second click and is cleared right after,
            // together with the hit result, so the next profile starts from a miss.
            client.nextAttackCrits = true;
            client.mouseHandler.click(0, 0);
            particles(client, "after a critical hit", frames(client, 2, false));
            client.nextAttackCrits = false;
            client.hitResult = new HitResult(HitResult.Type.MISS);
        }
    }

    static void particles(Minecraft client, String when) {
        // A count of zero still renders one frame at partial 0 without ticking, which gives a
        // current frame to count quads from.
        particles(client, when, frames(client, 0, false));
    }

    /** Live idle and draw-in particles by emitter, and the quads the frame drew in each pass. */
    static void particles(Minecraft client, String when, SubmitNodeCollector frame) {
        IdleParticles idle = TrailManager.local().idle;
        int idleEmitters = TrailProfiles.active().idle.length, idleCount = 0, drawIn = 0;
        for (int k = 0; k < IdleParticles.CAPACITY; k++) {
            // A birth of 0 marks an empty slot. A slot is also skipped once TrailClock.now() is
            // more than 1_000_000_000 past its birth.
            if (idle.birth[k] == 0L || TrailClock.now() - idle.birth[k] > 1_000_000_000L) continue;
            // Emitter indices below the active profile's idle emitter count are idle particles and
            // the rest are draw-in; with two idle emitters, emitters 0 and 1 count as idle and
            // emitter 2 as draw-in.
            if (idle.emitter[k] < idleEmitters) idleCount++;
            else drawIn++;
        }
        int level = 0, hand = 0;
        // A null frame counts as having no submissions. Only custom submissions are counted, at
        // four vertices per quad, so 24 vertices add 6 quads; every pass other than hand adds to
        // the level total.
        for (SubmitNodeCollector.Submission submission : frame == null ? java.util.List.<SubmitNodeCollector.Submission>of() : frame.submissions()) {
            if (!submission.kind().equals("custom")) continue;
            if (submission.pass().equals("hand")) hand += submission.vertices().size() / 4;
            else level += submission.vertices().size() / 4;
        }
        System.out.println("  " + when + ": " + idleCount + " idle and " + drawIn + " draw-in particles alive; drawn: "
                + hand + " quads in the hand pass (trail, idle, draw-in), " + level + " in the level pass (impacts, the other player's idle)");
    }

    static SubmitNodeCollector frames(Minecraft client, int count) {
        return frames(client, count, true);
    }

    /** Ticks, each followed by four frames; prints the trails and what the last frame drew. */
    static SubmitNodeCollector frames(Minecraft client, int count, boolean print) {
        // One frame is drawn before any tick, so a count of 0 still returns a frame, and a count
        // of 3 draws 1 + 3 × 4 = 13 frames and returns the thirteenth.
        SubmitNodeCollector last = client.renderFrame(0f);
        for (int i = 0; i < count; i++) {
            client.tick();
            for (float partial : new float[] {0f, 0.25f, 0.5f, 0.75f}) last = client.renderFrame(partial);
        }
        // Without printing, only the last frame is returned, for callers that count its quads.
        if (!print) return last;
        PlayerTrailState local = TrailManager.local();
        System.out.println("  local trail: " + local.trail.size() + " points, " + local.trail.space() + " space, colour "
                + TrailConfig.hex(local.trail.color()));
        for (PlayerTrailState other : TrailManager.others())
            System.out.println("  another player's trail: " + other.trail.size() + " points, " + other.trail.space() + " space");
        for (SubmitNodeCollector.Submission submission : last.submissions()) {
            if (!submission.kind().equals("custom")) continue;
            // Colours are kept as eight-digit hex strings in a TreeSet, so duplicates collapse and
            // the one printed is the first in string order.
            Set<String> colours = new TreeSet<>();
            for (SubmitNodeCollector.Vertex v : submission.vertices()) colours.add(String.format("%08X", v.color()));
            System.out.println("  drew " + submission.renderType() + ": " + submission.vertices().size() + " vertices, "
                    + colours.size() + " colours" + (colours.isEmpty() ? "" : " (" + colours.iterator().next() + " ...)"));
        }
        return last;
    }

    static void ticks(Minecraft client, int count) {
        for (int i = 0; i < count; i++) {
            client.tick();
            // Unlike frames, each tick here is followed by a single frame at partial 0.5, and
            // nothing is printed.
            client.renderFrame(0.5f);
        }
    }

    static KeyMapping key(Minecraft client, String name) {
        // The mapping is matched by exact name; a name with no registered mapping throws
        // NoSuchElementException.
        return client.options.keyMappings.stream().filter(m -> m.getName().equals(name)).findFirst().orElseThrow();
    }

    static void bindIfUnbound(Minecraft client, String name, int scancode) {
        KeyMapping mapping = key(client, name);
        // A key that is already bound, for example from a saved options file, is kept; otherwise a
        // KEYSYM key with the given code is set.
        if (mapping.isUnbound()) mapping.setKey(InputConstants.key(InputConstants.Type.KEYSYM, scancode));
    }

    static void press(Minecraft client, KeyMapping mapping) {
        // An unbound mapping has no key to send, so the press is skipped without an error.
        if (mapping.isUnbound()) return;
        // A press followed by a release of the same key value makes one full keystroke.
        client.keyboardHandler.keyPress(mapping.getKey().getValue(), 0);
        client.keyboardHandler.keyRelease(mapping.getKey().getValue());
    }
}
