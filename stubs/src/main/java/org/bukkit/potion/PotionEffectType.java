// Stand-in of the Paper API: potion effect types.
package org.bukkit.potion;

public enum PotionEffectType {
  SPEED, SLOWNESS, STRENGTH, JUMP_BOOST, REGENERATION, RESISTANCE, FIRE_RESISTANCE, NIGHT_VISION, ABSORPTION,
  DOLPHINS_GRACE, SLOW_FALLING, GLOWING, POISON, NAUSEA, BLINDNESS, WEAKNESS, HUNGER, WITHER;

  public String getName() { return name(); }
}
