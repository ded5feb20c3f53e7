// Stand-in of the Paper API: a potion effect; duration in ticks, -1 for infinite.
package org.bukkit.potion;

public record PotionEffect(PotionEffectType getType, int getDuration, int getAmplifier, boolean isAmbient, boolean hasParticles) {
  public PotionEffect(PotionEffectType type, int duration, int amplifier) { this(type, duration, amplifier, false, true); }
  public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient) { this(type, duration, amplifier, ambient, true); }

  @Override public String toString() { return getType + " " + getAmplifier + " " + getDuration; }
}
