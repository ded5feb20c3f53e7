// Stand-in of the Paper API: a mob, which may target an entity.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.event.entity.EntityTargetEvent;

public class Mob extends LivingEntity {
  private LivingEntity target;

  public Mob(EntityType type, Location l) { super(type, l); }

  public LivingEntity getTarget() { return target; }
  public void setTarget(LivingEntity t) { target = t; }

  /** Stand-in: the mob tries to target t (an EntityTargetEvent); false when cancelled. */
  public boolean target(Entity t, EntityTargetEvent.TargetReason reason) {
    EntityTargetEvent e = new EntityTargetEvent(this, t, reason);
    server.getPluginManager().callEvent(e);
    if (e.isCancelled()) return false;
    target = e.getTarget() instanceof LivingEntity le ? le : null;
    return true;
  }
}
