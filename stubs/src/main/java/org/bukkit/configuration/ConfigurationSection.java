// Stand-in of the Paper API: a section of a configuration: dotted paths over nested maps, with defaults.
package org.bukkit.configuration;

import java.util.*;

public class ConfigurationSection {
  protected Map<String, Object> map = new LinkedHashMap<>();
  private ConfigurationSection defaults;
  private final ConfigurationSection root;
  private final String path;

  public ConfigurationSection() { root = this; path = ""; }
  protected ConfigurationSection(ConfigurationSection root, String path) { this.root = root; this.path = path; }

  private String full(String p) { return path.isEmpty() ? p : path + "." + p; }

  private static Object find(Object o, String p) {
    if (!p.isEmpty()) for (String k : p.split("\\.")) o = o instanceof Map<?, ?> m ? m.get(k) : null;
    return o;
  }

  public void setDefaults(ConfigurationSection d) { root.defaults = d; }

  public Object get(String p) {
    Object o = find(root.map, full(p));
    return o == null && root.defaults != null ? root.defaults.get(full(p)) : o;
  }

  public Object get(String p, Object def) { Object o = get(p); return o == null ? def : o; }
  public boolean contains(String p) { return get(p) != null; }
  public boolean isSet(String p) { return find(root.map, full(p)) != null; }
  public String getString(String p) { return getString(p, null); }

  public String getString(String p, String def) {
    Object o = get(p);
    // A section or list value gives def here, whereas Bukkit returns the value's toString().
    return o == null || o instanceof Map || o instanceof List ? def : o.toString();
  }

  private Number num(String p) {
    Object o = get(p);
    // Numeric strings such as "5" are parsed here, so getInt gives 5; Bukkit's getters convert
    // only Number values and return the default for a string.
    try { return o instanceof Number n ? n : o instanceof String s ? Double.valueOf(s) : null; } catch (NumberFormatException e) { return null; }
  }

  public int getInt(String p) { return getInt(p, 0); }
  public int getInt(String p, int def) { Number n = num(p); return n == null ? def : n.intValue(); }
  public long getLong(String p) { return getLong(p, 0); }
  public long getLong(String p, long def) { Number n = num(p); return n == null ? def : n.longValue(); }
  public double getDouble(String p) { return getDouble(p, 0); }
  public double getDouble(String p, double def) { Number n = num(p); return n == null ? def : n.doubleValue(); }
  public boolean getBoolean(String p) { return getBoolean(p, false); }
  public boolean getBoolean(String p, boolean def) { return get(p) instanceof Boolean b ? b : def; }
  public List<?> getList(String p) { return get(p) instanceof List<?> l ? l : null; }

  public List<String> getStringList(String p) {
    List<String> r = new ArrayList<>();
    List<?> l = getList(p);
    if (l != null) for (Object o : l) if (o != null && !(o instanceof Map || o instanceof List)) r.add(o.toString());
    return r;
  }

  public boolean isConfigurationSection(String p) { return get(p) instanceof Map; }
  public ConfigurationSection getConfigurationSection(String p) { return isConfigurationSection(p) ? new ConfigurationSection(root, full(p)) : null; }

  public Set<String> getKeys(boolean deep) {
    Object m = find(root.map, path);
    if (!(m instanceof Map) && root.defaults != null) m = find(root.defaults.map, path);
    Set<String> r = new LinkedHashSet<>();
    keys(m, "", deep, r);
    return r;
  }

  private static void keys(Object o, String prefix, boolean deep, Set<String> r) {
    if (o instanceof Map<?, ?> m) for (Map.Entry<?, ?> e : m.entrySet()) {
      r.add(prefix + e.getKey());
      if (deep) keys(e.getValue(), prefix + e.getKey() + ".", true, r);
    }
  }

  /** Sets a value; null removes the key. */
  @SuppressWarnings("unchecked")
  public void set(String p, Object value) {
    String[] ks = full(p).split("\\.");
    Map<String, Object> m = root.map;
    for (int i = 0; i < ks.length - 1; i++) {
      Object o = m.get(ks[i]);
      if (!(o instanceof Map)) {
        if (value == null) return;
        m.put(ks[i], o = new LinkedHashMap<String, Object>());
      }
      m = (Map<String, Object>) o;
    }
    if (value == null) m.remove(ks[ks.length - 1]);
    else m.put(ks[ks.length - 1], value);
  }
}
