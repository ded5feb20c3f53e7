// Stand-in of the Paper API: a human: its inventory and open menu.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.inventory.*;

public abstract class HumanEntity extends LivingEntity implements InventoryHolder {
  private final PlayerInventory inventory = new PlayerInventory(this);
  private InventoryView view;

  HumanEntity(EntityType type, Location l, UUID uuid) { super(type, l, uuid); }

  @Override public PlayerInventory getInventory() { return inventory; }

  /**
   * Opening and closing fire no InventoryOpenEvent or InventoryCloseEvent here, unlike Paper.
   */
  public InventoryView openInventory(Inventory top) { return view = new InventoryView(top, inventory, this, top.getTitle()); }
  public InventoryView getOpenInventory() { return view != null ? view : new InventoryView(inventory, inventory, this, "Crafting"); }
  public void closeInventory() { view = null; }
}
