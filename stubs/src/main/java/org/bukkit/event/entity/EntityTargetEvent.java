// Stand-in of the Paper API: a mob targets an entity.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

public class EntityTargetEvent extends EntityEvent implements Cancellable {
  private Entity target;
  private final TargetReason reason;
  private boolean cancelled;

  @Override public boolean isCancelled() { return cancelled; }
  @Override public void setCancelled(boolean c) { cancelled = c; }

  public EntityTargetEvent(Entity entity, Entity target, TargetReason reason) {
    super(entity);
    this.target = target;
    this.reason = reason;
  }

  public Entity getTarget() { return target; }
  public void setTarget(Entity t) { target = t; }
  public TargetReason getReason() { return reason; }

  /**
   * Only four of Bukkit's target reasons exist in this stub.
   */
  public enum TargetReason { CLOSEST_PLAYER, TARGET_ATTACKED_ENTITY, FORGOT_TARGET, CUSTOM }
}
