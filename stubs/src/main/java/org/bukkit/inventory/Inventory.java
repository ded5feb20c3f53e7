// Stand-in of the Paper API: an inventory; getItem gives the live stack in a slot (null when empty), setItem stores a copy.
package org.bukkit.inventory;

import java.util.HashMap;
import org.bukkit.Material;

public class Inventory {
  private final InventoryHolder holder;
  private final ItemStack[] items;
  private final String title;

  public Inventory(InventoryHolder holder, int size, String title) { this.holder = holder; this.items = new ItemStack[size]; this.title = title; }

  public InventoryHolder getHolder() { return holder; }
  public int getSize() { return items.length; }
  /** Stand-in: the title the inventory was created with. */
  public String getTitle() { return title; }

  public ItemStack getItem(int slot) {
    ItemStack i = items[slot];
    if (i != null && (i.getAmount() <= 0 || i.getType() == Material.AIR)) items[slot] = i = null;
    return i;
  }

  public void setItem(int slot, ItemStack item) {
    items[slot] = item == null || item.getType() == Material.AIR || item.getAmount() <= 0 ? null : item.clone();
  }

  public ItemStack[] getContents() {
    ItemStack[] r = new ItemStack[items.length];
    for (int i = 0; i < r.length; i++) r[i] = getItem(i);
    return r;
  }

  public void clear() { java.util.Arrays.fill(items, null); }

  public int firstEmpty() {
    for (int i = 0; i < items.length; i++) if (getItem(i) == null) return i;
    return -1;
  }

  public boolean contains(Material m) {
    for (int i = 0; i < items.length; i++) if (getItem(i) != null && items[i].getType() == m) return true;
    return false;
  }

  /** Adds the items, merging with similar stacks up to 64, then into empty slots; returns what did not fit. */
  public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
    HashMap<Integer, ItemStack> left = new HashMap<>();
    for (int n = 0; n < add.length; n++) {
      int rest = add[n].getAmount();
      for (int i = 0; i < items.length && rest > 0; i++) {
        ItemStack s = getItem(i);
        if (s != null && s.isSimilar(add[n]) && s.getAmount() < 64) {
          // Stacks cap at 64 here; Bukkit uses the material's own maximum, such as 16 for ender
          // pearls.
          int k = Math.min(rest, 64 - s.getAmount());
          s.setAmount(s.getAmount() + k);
          rest -= k;
        }
      }
      for (int i = 0; i < items.length && rest > 0; i++) {
        if (getItem(i) == null) {
          items[i] = add[n].clone();
          items[i].setAmount(Math.min(rest, 64));
          rest -= items[i].getAmount();
        }
      }
      if (rest > 0) {
        ItemStack l = add[n].clone();
        l.setAmount(rest);
        left.put(n, l);
      }
    }
    return left;
  }
}
