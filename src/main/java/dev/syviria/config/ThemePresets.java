/*
 * Defines the built-in preset shelf as two immutable lists of id-and-look pairs. Each look is
 * built once at class initialization by preset: it starts from TrailLook.defaults(), runs a setup
 * lambda that edits fields, then calls validate. Setups that want a fixed color go through custom,
 * which sets the color and switches the color mode to CUSTOM together.
 */
package dev.syviria.config;

import java.util.List;
import java.util.function.Consumer;

/**
 * Built-in theme presets for the preset shelf: classic color-and-profile combinations plus
 * presets for the {@code animated_*} profiles.
 */
public final class ThemePresets {
  /**
   * One preset: a stable id (part of the {@code syviria.preset.<id>} language key) and a
   * fully built look.
   */
  public record Preset(String id, TrailLook look) {
    /**
     * Prefixes the id to form the language key, so "blood_moon" gives "syviria.preset.blood_moon";
     * ids must stay stable for their translations to resolve.
     */
    public String translationKey() {
      return "syviria.preset." + id;
    }
  }

  /** Color-and-profile combinations for the classic profiles. */
  public static final List<Preset> CLASSIC = List.of(
      preset("default", look -> {}),
      preset("inferno", look -> {
        // Profiles are referenced by namespace:path id strings in the syviria namespace.
        look.profile = "syviria:ember";
        custom(look, 0xFF6A1A);
        look.coreBrightness = 0.4f;
      }),
      preset("frostbite", look -> {
        look.profile = "syviria:textured_smoke";
        custom(look, 0x9FE8FF);
        look.blendMode = TrailLook.BlendMode.TRANSLUCENT;
        look.trailLength = 14;
      }),
      preset("neon_blade", look -> {
        look.profile = "syviria:neon";
        custom(look, 0xFF2BD6);
        look.coreBrightness = 0.6f;
      }),
      preset("nebula", look -> {
        look.profile = "syviria:textured_smoke";
        custom(look, 0x6A2CFF);
        look.blendMode = TrailLook.BlendMode.TRANSLUCENT;
        look.minOpacity = 0.15f;
        look.trailLength = 16;
      }),
      preset("ronin", look -> {
        look.profile = "syviria:slash";
        custom(look, 0xFFFFFF);
        look.blendMode = TrailLook.BlendMode.SOLID;
        look.fadeCurve = TrailLook.FadeCurve.FAST;
        look.coreBrightness = 1.0f;
      }),
      preset("storm", look -> {
        look.profile = "syviria:textured_streaks";
        custom(look, 0x8AD8FF);
        look.coreBrightness = 0.5f;
      }),
      preset("blood_moon", look -> {
        look.profile = "syviria:classic";
        custom(look, 0xC8102E);
        look.blendMode = TrailLook.BlendMode.TRANSLUCENT;
        look.opacity = 0.9f;
      }),
      preset("eight_bit", look -> {
        look.profile = "syviria:pixel";
        custom(look, 0x7CFF4F);
        look.blendMode = TrailLook.BlendMode.SOLID;
      }),
      preset("gold_rush", look -> {
        look.profile = "syviria:ember";
        custom(look, 0xFFC531);
        look.coreBrightness = 0.3f;
      }));

  /** Color-and-profile combinations for the animated profiles. */
  public static final List<Preset> ANIMATED = List.of(
      preset("phoenix", look -> {
        // There is no custom call here, so phoenix keeps the default color mode and color and
        // differs from the defaults only in profile and idle strength.
        look.profile = "syviria:animated_flame";
        look.idleStrength = 1.5f;
      }),
      preset("soulfire", look -> {
        look.profile = "syviria:animated_flame";
        custom(look, 0x3CF0FF);
        look.idleStrength = 1.2f;
      }),
      preset("abyss", look -> look.profile = "syviria:animated_void"),
      preset("dawnblade", look -> look.profile = "syviria:animated_crescent"),
      preset("moonlight", look -> {
        look.profile = "syviria:animated_crescent";
        custom(look, 0xBFD4FF);
        look.idleStrength = 0.8f;
      }),
      preset("tsunami", look -> {
        look.profile = "syviria:animated_tide";
        look.idleStrength = 1.2f;
      }));

  private ThemePresets() {}

  /** Sets the custom color and the custom color mode that honors it. */
  private static void custom(TrailLook look, int rgb) {
    // Both values are set together so every preset that uses a custom color also selects the
    // CUSTOM mode.
    look.colorMode = TrailLook.ColorMode.CUSTOM;
    look.setCustomColor(rgb);
  }

  private static Preset preset(String id, Consumer<TrailLook> setup) {
    // Fields the setup leaves alone keep their default values, which is why the "default" preset's
    // setup is empty.
    TrailLook look = TrailLook.defaults();
    setup.accept(look);
    // validate runs after the setup, so any value a setup assigns passes through it before the
    // preset is stored.
    look.validate();
    return new Preset(id, look);
  }
}
