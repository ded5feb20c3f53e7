// Stand-in of the Paper API: materials (only those named by the plug-in, its config, the console and tests).
package org.bukkit;

import java.util.Locale;

public enum Material {
  // 1 = block, 3 = solid block, 4 = edible, 8 = thrown when used
  AIR(1), STONE(3), DIRT(3), GRASS_BLOCK(3), SAND(3), GLASS(3), OBSIDIAN(3), MAGMA_BLOCK(3), SLIME_BLOCK(3),
  HAY_BLOCK(3), COAL_BLOCK(3), IRON_BLOCK(3), GOLD_BLOCK(3), CRAFTING_TABLE(3), BARRIER(3),
  BLACK_STAINED_GLASS_PANE(3), GRAY_STAINED_GLASS_PANE(3), ZOMBIE_HEAD(3), CREEPER_HEAD(3), SKELETON_SKULL(3),
  WITHER_SKELETON_SKULL(3), WATER(1), LAVA(1), TORCH(1), WARPED_FUNGUS(1),
  ROTTEN_FLESH(4), SPIDER_EYE(4), PUFFERFISH(4), BREAD(4), APPLE(4), COOKED_BEEF(4),
  ENDER_PEARL(8), SNOWBALL(8), EGG(8), SPLASH_POTION(8), LINGERING_POTION(8), WIND_CHARGE(8), EXPERIENCE_BOTTLE(8),
  ARROW, TIPPED_ARROW, BOW, CROSSBOW, POTION, GLASS_BOTTLE, BLAZE_POWDER, BLAZE_ROD, BONE, COAL, FERMENTED_SPIDER_EYE,
  GHAST_TEAR, GOLD_INGOT, GOLD_NUGGET, IRON_INGOT, DIAMOND, EMERALD, REDSTONE, GUNPOWDER, HEART_OF_THE_SEA,
  HONEYCOMB, LEATHER, MAGMA_CREAM, PHANTOM_MEMBRANE, SADDLE, SLIME_BALL, STRING, TOTEM_OF_UNDYING, TURTLE_SCUTE,
  WARPED_FUNGUS_ON_A_STICK, PAPER, BOOK, GOLDEN_AXE, WOODEN_AXE, STONE_AXE, IRON_AXE, DIAMOND_AXE, NETHERITE_AXE,
  IRON_SWORD, DIAMOND_SWORD, BAT_SPAWN_EGG, BEE_SPAWN_EGG, CAMEL_SPAWN_EGG, CAT_SPAWN_EGG, LLAMA_SPAWN_EGG,
  PILLAGER_SPAWN_EGG, RAVAGER_SPAWN_EGG, VEX_SPAWN_EGG;

  private final int flags;

  Material() { this(0); }
  Material(int flags) { this.flags = flags; }

  public boolean isBlock() { return (flags & 1) != 0; }
  public boolean isSolid() { return (flags & 2) != 0; }
  public boolean isEdible() { return (flags & 4) != 0; }
  public boolean isAir() { return this == AIR; }
  /** Stand-in: thrown as a projectile when used (ender pearl, snowball, splash potion...). */
  public boolean isThrowable() { return (flags & 8) != 0; }

  /**
   * Names that Paper knows but this enum lacks, such as DIAMOND_BLOCK, give null here.
   */
  public static Material matchMaterial(String name) {
    String n = name.toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replaceAll("[ -]", "_");
    try { return valueOf(n); } catch (IllegalArgumentException e) { return null; }
  }
}
