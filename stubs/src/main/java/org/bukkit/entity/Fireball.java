// Stand-in of the Paper API: a fireball: flies along its direction, without gravity.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.util.Vector;

public class Fireball extends Projectile {
  private Vector direction = new Vector();
  private float yield = 1;

  public Fireball(EntityType type, Location l) { super(type, l); }

  public Vector getDirection() { return direction.clone(); }
  public void setDirection(Vector d) { direction = d.clone(); setVelocity(d.clone().normalize()); }
  public float getYield() { return yield; }
  public void setYield(float y) { yield = y; }
}
