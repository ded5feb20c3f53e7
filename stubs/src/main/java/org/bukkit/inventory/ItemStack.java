// Stand-in of the Paper API: a stack of items with its meta.
package org.bukkit.inventory;

import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.inventory.meta.*;

public class ItemStack implements Cloneable {
  private Material type;
  private int amount;
  private ItemMeta meta;

  public ItemStack(Material type) { this(type, 1); }
  public ItemStack(Material type, int amount) { this.type = type; this.amount = amount; }

  public Material getType() { return type; }
  public void setType(Material t) { type = t; }
  public int getAmount() { return amount; }
  public void setAmount(int a) { amount = a; }
  public boolean hasItemMeta() { return meta != null; }

  /** A copy of the meta (null for air). */
  public ItemMeta getItemMeta() {
    if (type == Material.AIR) return null;
    if (meta != null) return meta.clone();
    // Only potions and tipped arrows get a typed meta in this stub; Paper gives each material its
    // own meta type.
    return type.name().endsWith("POTION") || type == Material.TIPPED_ARROW ? new PotionMeta() : new ItemMeta();
  }

  public boolean setItemMeta(ItemMeta m) {
    meta = m == null || m.isEmpty() ? null : m.clone();
    return true;
  }

  public boolean isSimilar(ItemStack o) { return o != null && o.type == type && Objects.equals(meta, o.meta); }

  @Override public boolean equals(Object o) { return o instanceof ItemStack i && isSimilar(i) && i.amount == amount; }
  @Override public int hashCode() { return Objects.hash(type, amount, meta); }

  @Override public ItemStack clone() {
    try {
      ItemStack c = (ItemStack) super.clone();
      c.meta = meta == null ? null : meta.clone();
      return c;
    } catch (CloneNotSupportedException e) { throw new AssertionError(e); }
  }

  @Override public String toString() { return "ItemStack{" + type + " x " + amount + (meta == null ? "" : ", " + meta) + "}"; }
}
