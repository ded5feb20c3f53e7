// Stand-in of the Paper API: a player's 36 slots (0-8 the hotbar) and the held slot.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;

public class PlayerInventory extends Inventory {
  private int held;

  public PlayerInventory(HumanEntity owner) { super(owner, 36, "Inventory"); }

  @Override public HumanEntity getHolder() { return (HumanEntity) super.getHolder(); }

  /** The live stack in the held slot; an air stack when empty. */
  public ItemStack getItemInMainHand() {
    ItemStack i = getItem(held);
    return i != null ? i : new ItemStack(Material.AIR);
  }

  public void setItemInMainHand(ItemStack item) { setItem(held, item); }
  public int getHeldItemSlot() { return held; }

  public void setHeldItemSlot(int slot) {
    if (slot < 0 || slot > 8) throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
    held = slot;
  }
}
