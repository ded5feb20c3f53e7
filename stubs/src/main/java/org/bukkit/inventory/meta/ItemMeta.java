// Stand-in of the Paper API: an item's name, lore and data; metas are equal when those are.
package org.bukkit.inventory.meta;

import java.util.*;
import org.bukkit.persistence.PersistentDataContainer;

public class ItemMeta implements Cloneable {
  private String name;
  private List<String> lore;
  private PersistentDataContainer pdc = new PersistentDataContainer();

  public boolean hasDisplayName() { return name != null; }
  public String getDisplayName() { return name == null ? "" : name; }
  public void setDisplayName(String n) { name = n; }
  public boolean hasLore() { return lore != null; }
  public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
  public void setLore(List<String> l) { lore = l == null || l.isEmpty() ? null : new ArrayList<>(l); }
  public PersistentDataContainer getPersistentDataContainer() { return pdc; }
  /** Stand-in: nothing set. */
  public boolean isEmpty() { return name == null && lore == null && pdc.isEmpty(); }

  @Override public ItemMeta clone() {
    try {
      ItemMeta m = (ItemMeta) super.clone();
      m.lore = getLore();
      m.pdc = pdc.copy();
      return m;
    } catch (CloneNotSupportedException e) { throw new AssertionError(e); }
  }

  /**
   * Only name, lore and data are compared in this stub; Paper also compares enchantments, item
   * flags and its other meta fields.
   */
  @Override public boolean equals(Object o) {
    return o instanceof ItemMeta m && m.getClass() == getClass() && Objects.equals(m.name, name) && Objects.equals(m.lore, lore) && m.pdc.equals(pdc);
  }

  @Override public int hashCode() { return Objects.hash(name, lore, pdc); }
  @Override public String toString() { return "name=" + name + ", lore=" + lore + ", data=" + pdc; }
}
