// Stand-in of the Paper API: a player moves.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerMoveEvent extends PlayerEvent implements Cancellable {
  private Location from, to;
  private boolean cancelled;

  @Override public boolean isCancelled() { return cancelled; }
  @Override public void setCancelled(boolean c) { cancelled = c; }

  public PlayerMoveEvent(Player player, Location from, Location to) {
    super(player);
    this.from = from;
    this.to = to;
  }

  public Location getFrom() { return from; }
  public void setFrom(Location l) { from = l; }
  public Location getTo() { return to; }
  public void setTo(Location l) { to = l; }
}
