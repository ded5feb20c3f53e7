// Stand-in of the Paper API: an RGB colour.
package org.bukkit;

public record Color(int getRed, int getGreen, int getBlue) {
  /**
   * Unlike Bukkit, no 0 to 255 range check.
   */
  public static Color fromRGB(int red, int green, int blue) { return new Color(red, green, blue); }
}
