// Stand-in of the Paper API: a player acts on an open menu.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.*;
import org.bukkit.inventory.*;

public abstract class InventoryInteractEvent extends Event implements Cancellable {
  protected final InventoryView view;
  /**
   * A plain flag here; in Bukkit, cancelling sets the event's Result to DENY.
   */
  private boolean cancelled;

  @Override public boolean isCancelled() { return cancelled; }
  @Override public void setCancelled(boolean c) { cancelled = c; }

  protected InventoryInteractEvent(InventoryView view) { this.view = view; }

  public Inventory getInventory() { return view.getTopInventory(); }
  public InventoryView getView() { return view; }
  public HumanEntity getWhoClicked() { return view.getPlayer(); }
}
