// Stand-in of the Paper API: what holds an inventory.
package org.bukkit.inventory;

public interface InventoryHolder {
  Inventory getInventory();
}
