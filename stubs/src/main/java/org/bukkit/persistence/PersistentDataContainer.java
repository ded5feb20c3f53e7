// Stand-in of the Paper API: keyed data on an item or an entity.
package org.bukkit.persistence;

import java.util.*;
import org.bukkit.NamespacedKey;

public class PersistentDataContainer {
  private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

  /**
   * In this stub a null value is stored, then reads back as null from get and fails the typed has,
   * unlike Paper, which rejects null.
   */
  public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) { values.put(key, type.getComplexType().cast(value)); }

  public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
    Object v = values.get(key);
    return type.getComplexType().isInstance(v) ? type.getComplexType().cast(v) : null;
  }

  public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) { return type.getComplexType().isInstance(values.get(key)); }
  public boolean has(NamespacedKey key) { return values.containsKey(key); }
  public void remove(NamespacedKey key) { values.remove(key); }
  public Set<NamespacedKey> getKeys() { return new LinkedHashSet<>(values.keySet()); }
  public boolean isEmpty() { return values.isEmpty(); }

  /** Stand-in: a copy (the values are immutable). */
  public PersistentDataContainer copy() {
    PersistentDataContainer c = new PersistentDataContainer();
    c.values.putAll(values);
    return c;
  }

  @Override public boolean equals(Object o) { return o instanceof PersistentDataContainer c && c.values.equals(values); }
  @Override public int hashCode() { return values.hashCode(); }
  @Override public String toString() { return values.toString(); }
}
