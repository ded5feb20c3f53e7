// Stand-in of the Paper API: items dragged over raw slots of an open menu.
package org.bukkit.event.inventory;

import java.util.*;
import org.bukkit.inventory.*;

public class InventoryDragEvent extends InventoryInteractEvent {
  private final ItemStack oldCursor;
  private final Map<Integer, ItemStack> newItems;

  public InventoryDragEvent(InventoryView view, ItemStack oldCursor, Map<Integer, ItemStack> newItems) {
    super(view);
    this.oldCursor = oldCursor;
    this.newItems = newItems;
  }

  public ItemStack getOldCursor() { return oldCursor; }
  public Map<Integer, ItemStack> getNewItems() { return newItems; }
  public Set<Integer> getRawSlots() { return newItems.keySet(); }
}
