// Stand-in of the Paper API: particles (spawned as no-ops).
package org.bukkit;

public enum Particle {
  CLOUD, CRIT, DAMAGE_INDICATOR, DRIPPING_HONEY, DUST, FALLING_HONEY, FLAME, GUST, HEART, PORTAL, REVERSE_PORTAL,
  SPLASH, TOTEM_OF_UNDYING;

  public record DustOptions(Color getColor, float getSize) { }
}
