// Stand-in of the Paper API: an entity takes damage (no armour in the stand-in: the final damage is the damage).
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

public class EntityDamageEvent extends EntityEvent implements Cancellable {
  private final DamageCause cause;
  private double damage;
  private boolean cancelled;

  @Override public boolean isCancelled() { return cancelled; }
  @Override public void setCancelled(boolean c) { cancelled = c; }

  public EntityDamageEvent(Entity damagee, DamageCause cause, double damage) {
    super(damagee);
    this.cause = cause;
    this.damage = damage;
  }

  public DamageCause getCause() { return cause; }
  public double getDamage() { return damage; }
  public void setDamage(double d) { damage = d; }
  public double getFinalDamage() { return damage; }

  public enum DamageCause {
    CONTACT, ENTITY_ATTACK, PROJECTILE, SUFFOCATION, FALL, FIRE, FIRE_TICK, LAVA, DROWNING, BLOCK_EXPLOSION,
    ENTITY_EXPLOSION, VOID, POISON, MAGIC, WITHER, CUSTOM
  }
}
