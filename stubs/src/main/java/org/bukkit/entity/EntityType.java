// Stand-in of the Paper API: entity types; a living type carries its max health.
package org.bukkit.entity;

import java.util.Locale;

public enum EntityType {
  ZOMBIE, ENDERMAN(40), CREEPER, SPIDER(16), BLAZE, GHAST(10), STRAY, CAVE_SPIDER(12), TURTLE(30), COW(10),
  IRON_GOLEM(100), PIGLIN_BRUTE(50), PUFFERFISH(3), DOLPHIN(10), FROG(10), STRIDER, RAVAGER(100), BAT(6), PHANTOM,
  SKELETON, HORSE(22), SLIME(16), WITCH(26), MAGMA_CUBE(16), PIGLIN(16), WITHER_SKELETON, BREEZE(30), CAMEL(32),
  VEX(14), CAT(10), LLAMA(22), PILLAGER(24), EVOKER(24), BEE(10), WARDEN(500), SHEEP(8), PIG(10), CHICKEN(4),
  VILLAGER, WOLF(8), PLAYER,
  ARROW(0), FIREBALL(0), SMALL_FIREBALL(0), LLAMA_SPIT(0), POTION(0), SNOWBALL(0), EGG(0), ENDER_PEARL(0),
  WIND_CHARGE(0), EXPERIENCE_BOTTLE(0), ITEM(0);

  final double maxHealth;

  EntityType() { this(20); }
  EntityType(double maxHealth) { this.maxHealth = maxHealth; }

  public boolean isAlive() { return maxHealth > 0; }
  public String getName() { return name().toLowerCase(Locale.ROOT); }
}
