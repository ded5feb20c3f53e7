// Stand-in of the Paper API: a thrown potion and its item.
package org.bukkit.entity;

import org.bukkit.*;
import org.bukkit.inventory.ItemStack;

public class ThrownPotion extends Projectile {
  private ItemStack item = new ItemStack(Material.SPLASH_POTION);

  public ThrownPotion(Location l) { super(EntityType.POTION, l); }

  public ItemStack getItem() { return item.clone(); }
  /**
   * Any item is accepted here; Paper rejects items that are not splash or lingering potions.
   */
  public void setItem(ItemStack i) { item = i.clone(); }
}
