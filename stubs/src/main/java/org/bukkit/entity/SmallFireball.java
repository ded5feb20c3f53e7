// Stand-in of the Paper API: a small fireball.
package org.bukkit.entity;

import org.bukkit.Location;

public class SmallFireball extends Fireball {
  public SmallFireball(Location l) { super(EntityType.SMALL_FIREBALL, l); }
}
