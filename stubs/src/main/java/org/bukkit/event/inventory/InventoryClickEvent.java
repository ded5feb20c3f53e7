// Stand-in of the Paper API: a click on a raw slot of an open menu.
package org.bukkit.event.inventory;

import org.bukkit.inventory.*;

public class InventoryClickEvent extends InventoryInteractEvent {
  private final int rawSlot;

  public InventoryClickEvent(InventoryView view, int rawSlot) {
    super(view);
    this.rawSlot = rawSlot;
  }

  public int getRawSlot() { return rawSlot; }
  public int getSlot() { return view.convertSlot(rawSlot); }
  public Inventory getClickedInventory() { return view.getInventory(rawSlot); }
  public ItemStack getCurrentItem() { return view.getItem(rawSlot); }
}
