// Stand-in of the Paper API: a llama's spit.
package org.bukkit.entity;

import org.bukkit.Location;

public class LlamaSpit extends Projectile {
  public LlamaSpit(Location l) { super(EntityType.LLAMA_SPIT, l); }
}
