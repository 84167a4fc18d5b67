package dev.syviria.trail;

import dev.syviria.config.ItemOverrides;
import dev.syviria.config.TrailConfig;
import dev.syviria.config.TrailLook;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jspecify.annotations.Nullable;

/**
 * Item classification and trail colors: which held items get a trail, their category, and their color.
 */
public final class TrailItems {
  /** Every trail-able category: the switch in {@link #isTrailItem} is exhaustive over this, so adding one is a
   * compile error until that switch handles it. */
  public enum Category {
    TRIDENT, MACE, SWORDS, AXES, PICKAXES, SHOVELS, HOES, SPEARS, OTHER
  }

  /** White, for items with no known material. */
  private static final int FALLBACK = 0x00FFFFFF;
  /** Enchantment glint color (0xB46CFF) mixed over enchanted items. */
  private static final int ENCHANT_GLINT = 0x00B46CFF;

  /** Common-tag equivalents of the vanilla equipment tags relevant to trails. */
  private static final TagKey<Item> C_TRIDENTS =
      TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("c", "tools/trident"));
  private static final TagKey<Item> C_MACES =
      TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("c", "tools/mace"));
  private static final TagKey<Item> C_SPEARS =
      TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("c", "tools/spear"));
  private static final TagKey<Item> C_SWORDS =
      TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("c", "swords"));
  private static final TagKey<Item> C_MELEE_WEAPONS =
      TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("c", "tools/melee_weapon"));

  private TrailItems() {}

  /**
   * Whether the held stack gets a trail. List first (if configured): a listed id is in for a whitelist and out for
   * a blacklist; unlisted items fall to the category toggles. The id is computed only when the list is enabled.
   * The category comes from {@link #category}, where the first match wins.
   */
  public static boolean isTrailItem(ItemStack stack) {
    if (stack.isEmpty()) {
      return false;
    }
    TrailConfig config = TrailConfig.INSTANCE;
    if (config.listMode != TrailConfig.ListMode.OFF
        && config.itemSet().contains(id(stack))) {
      return config.listMode == TrailConfig.ListMode.WHITELIST;
    }
    Category category = category(stack);
    if (category == null) {
      return false;
    }
    TrailConfig.Categories on = config.categories;
    return switch (category) {
      case TRIDENT -> on.trident;
      case MACE -> on.mace;
      case SWORDS -> on.swords;
      case AXES -> on.axes;
      case PICKAXES -> on.pickaxes;
      case SHOVELS -> on.shovels;
      case HOES -> on.hoes;
      case SPEARS -> on.spears;
      case OTHER -> on.other;
    };
  }

  /**
   * The item's category, independent of the toggles; null when the item is not a tool or weapon.
   */
  public static @Nullable Category category(ItemStack stack) {
    // Order matters, because the first match wins. Mace-enchantable items become maces before the
    // spear test. Spears are tested before trident-enchantable items, so a spear-named
    // trident-enchantable item is a spear.
    if (stack.is(Items.TRIDENT) || stack.is(C_TRIDENTS)) {
      return Category.TRIDENT;
    } else if (stack.is(Items.MACE) || stack.is(C_MACES) || stack.is(ItemTags.MACE_ENCHANTABLE)) {
      return Category.MACE;
    } else if (isSpear(stack)) {
      return Category.SPEARS;
    } else if (stack.is(ItemTags.TRIDENT_ENCHANTABLE)) {
      // Trident-enchantable items not caught as spears count as tridents.
      return Category.TRIDENT;
    } else if (stack.is(ItemTags.SWORDS) || stack.is(C_SWORDS)) {
      return Category.SWORDS;
    } else if (stack.is(ItemTags.AXES)) {
      return Category.AXES;
    } else if (stack.is(ItemTags.PICKAXES)) {
      return Category.PICKAXES;
    } else if (stack.is(ItemTags.SHOVELS)) {
      return Category.SHOVELS;
    } else if (stack.is(ItemTags.HOES)) {
      return Category.HOES;
    } else if (stack.is(C_MELEE_WEAPONS)) {
      // Common-tag melee weapons not caught by the vanilla tool tags count as swords.
      return Category.SWORDS;
    } else if (isToolOrWeapon(stack)) {
      // Any other tool or weapon.
      return Category.OTHER;
    } else {
      return null;
    }
  }

  /** The spear tags, or a trident-enchantable item whose id ends in "spear". */
  private static boolean isSpear(ItemStack stack) {
    if (stack.is(ItemTags.SPEARS)) {
      return true;
    } else {
      // && binds tighter than ||, so the common spear tag alone is enough. The path test applies
      // only to trident-enchantable items.
      return stack.is(C_SPEARS)
          || stack.is(ItemTags.TRIDENT_ENCHANTABLE) && id(stack).getPath().endsWith("spear");
    }
  }

  /** Whether the stack is a tool or weapon: weapon, tool or kinetic-weapon components, or a trident or mace. */
  public static boolean isToolOrWeapon(ItemStack stack) {
    return stack.has(DataComponents.WEAPON)
        || stack.has(DataComponents.TOOL)
        || stack.has(DataComponents.KINETIC_WEAPON)
        || stack.is(Items.TRIDENT)
        || stack.is(Items.MACE);
  }

  /** Item color: the override's color when set, the custom RGB in custom mode, or {@link #autoColor}. */
  public static int color(ItemStack stack) {
    ItemOverrides.Entry tuning = ItemOverrides.get(id(stack));
    // A negative color means the override sets none, and the normal color rules apply.
    if (tuning != null && tuning.color >= 0) {
      return tuning.color;
    }
    TrailLook look = TrailConfig.INSTANCE.look;
    return look.colorMode == TrailLook.ColorMode.CUSTOM ? look.customColorRgb() : autoColor(stack);
  }

  /** Item color from its id and glint: a material color from the id prefix, mixed toward the enchantment glint
   * when enchanted. */
  public static int autoColor(ItemStack stack) {
    return autoColor(id(stack).getPath(), stack.hasFoil());
  }

  /** {@link #autoColor(ItemStack)} by item path. */
  public static int autoColor(String itemPath, boolean enchanted) {
    int base = materialColor(itemPath);
    // For example, white mixed at 0.65 gives r = 255·0.35 + 180·0.65 = 206, g = 159, b = 255, so
    // 0xCE9FFF.
    return enchanted ? mix(base, ENCHANT_GLINT, 0.65f) : base;
  }

  private static Identifier id(ItemStack stack) {
    return BuiltInRegistries.ITEM.getKey(stack.getItem());
  }

  /** Material color from the id prefix; the trident and mace have their own. */
  private static int materialColor(String path) {
    // Prefix tests, so any item whose path starts with one of these gets that color. Trident and
    // mace need the exact path.
    if (path.startsWith("netherite_")) {
      return 0x6E5A82;
    } else if (path.startsWith("diamond_")) {
      return 0x4FF0E6;
    } else if (path.startsWith("golden_") || path.startsWith("gold_")) {
      return 0xFFD94A;
    } else if (path.startsWith("iron_")) {
      return 0xDCDCE6;
    } else if (path.startsWith("copper_")) {
      return 0xE8885A;
    } else if (path.startsWith("stone_")) {
      return 0xA0A0A0;
    } else if (path.startsWith("wooden_")) {
      return 0xA8783F;
    } else if (path.equals("trident")) {
      return 0x6FE6CF;
    } else if (path.equals("mace")) {
      return 0xC8BEDC;
    } else {
      return FALLBACK;
    }
  }

  private static int mix(int a, int b, float t) {
    // Channels are truncated toward zero and the top byte is dropped, so the result has no alpha
    // bits. t is not clamped.
    int r = (int) (((a >> 16) & 0xFF) * (1f - t) + ((b >> 16) & 0xFF) * t);
    int g = (int) (((a >> 8) & 0xFF) * (1f - t) + ((b >> 8) & 0xFF) * t);
    int blue = (int) ((a & 0xFF) * (1f - t) + (b & 0xFF) * t);
    return (r << 16) | (g << 8) | blue;
  }
}
