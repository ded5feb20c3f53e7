// Stand-in of the Paper API: an open menu: the top inventory over the player's own.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public class InventoryView {
  private final Inventory top, bottom;
  private final HumanEntity player;
  private final String title;

  public InventoryView(Inventory top, Inventory bottom, HumanEntity player, String title) {
    this.top = top; this.bottom = bottom; this.player = player; this.title = title;
  }

  public Inventory getTopInventory() { return top; }
  public Inventory getBottomInventory() { return bottom; }
  public HumanEntity getPlayer() { return player; }
  public String getTitle() { return title; }

  /** Raw slots past the top inventory are the player's: main inventory (9-35) first, then the hotbar. */
  public int convertSlot(int raw) { return raw < top.getSize() ? raw : (raw - top.getSize() + 9) % 36; }
  /**
   * The raw slot -999, outside the window, gives the top inventory here; Bukkit gives null.
   */
  public Inventory getInventory(int raw) { return raw < top.getSize() ? top : bottom; }
  public ItemStack getItem(int raw) { return getInventory(raw).getItem(convertSlot(raw)); }
}
