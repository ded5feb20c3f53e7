// Stand-in of the Paper API: the types a persistent data container stores.
package org.bukkit.persistence;

public final class PersistentDataType<P, C> {
  public static final PersistentDataType<Byte, Byte> BYTE = new PersistentDataType<>(Byte.class);
  public static final PersistentDataType<Integer, Integer> INTEGER = new PersistentDataType<>(Integer.class);
  public static final PersistentDataType<String, String> STRING = new PersistentDataType<>(String.class);

  private final Class<C> type;

  private PersistentDataType(Class<C> type) { this.type = type; }

  public Class<C> getComplexType() { return type; }
}
