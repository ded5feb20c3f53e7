// Stand-in of the Paper API: a projectile and who shot it.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.projectiles.ProjectileSource;

public class Projectile extends Entity {
  private ProjectileSource shooter;

  public Projectile(EntityType type, Location l) { super(type, l); }

  public ProjectileSource getShooter() { return shooter; }
  public void setShooter(ProjectileSource s) { shooter = s; }
}
