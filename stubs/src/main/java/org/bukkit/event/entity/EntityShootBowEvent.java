// Stand-in of the Paper API: an entity shoots a bow.
package org.bukkit.event.entity;

import org.bukkit.entity.*;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;

public class EntityShootBowEvent extends EntityEvent implements Cancellable {
  private final ItemStack bow;
  /**
   * Final in this stub, so no handler can replace the projectile, unlike Bukkit's setProjectile.
   */
  private final Entity projectile;
  private final float force;
  private boolean cancelled;

  @Override public boolean isCancelled() { return cancelled; }
  @Override public void setCancelled(boolean c) { cancelled = c; }

  public EntityShootBowEvent(LivingEntity shooter, ItemStack bow, Entity projectile, float force) {
    super(shooter);
    this.bow = bow;
    this.projectile = projectile;
    this.force = force;
  }

  @Override public LivingEntity getEntity() { return (LivingEntity) entity; }
  public ItemStack getBow() { return bow; }
  public Entity getProjectile() { return projectile; }
  public float getForce() { return force; }
}
