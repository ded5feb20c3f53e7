// Stand-in of the Paper API: a YAML configuration, read and written with SnakeYAML.
package org.bukkit.configuration.file;

import java.io.*;
import java.nio.file.NoSuchFileException;
import java.util.*;
import java.util.logging.Level;
import org.bukkit.Bukkit;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.*;

public class YamlConfiguration extends FileConfiguration {
  @Override public String saveToString() {
    DumperOptions o = new DumperOptions();
    o.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
    o.setIndent(2);
    // Comments of a loaded file are lost on saving, unlike Paper, which keeps them.
    String s = new Yaml(o).dump(map);
    return s.equals("{}\n") ? "" : s;
  }

  @Override public void loadFromString(String contents) throws InvalidConfigurationException {
    Object o;
    try { o = new Yaml().load(contents); } catch (RuntimeException e) { throw new InvalidConfigurationException("Invalid YAML: " + e.getMessage(), e); }
    if (o != null && !(o instanceof Map)) throw new InvalidConfigurationException("Top level is not a Map.", null);
    map = strings(o);
  }

  private static Map<String, Object> strings(Object o) {
    Map<String, Object> r = new LinkedHashMap<>();
    if (o instanceof Map<?, ?> m) m.forEach((k, v) -> r.put(String.valueOf(k), v instanceof Map ? strings(v) : v));
    return r;
  }

  /** A missing file gives an empty configuration; a broken one too, logged. */
  public static YamlConfiguration loadConfiguration(File file) {
    YamlConfiguration c = new YamlConfiguration();
    try { c.load(file); } catch (NoSuchFileException e) { /* empty */ } catch (IOException | InvalidConfigurationException e) {
      Bukkit.getLogger().log(Level.SEVERE, "Cannot load " + file, e);
    }
    return c;
  }

  public static YamlConfiguration loadConfiguration(Reader reader) {
    YamlConfiguration c = new YamlConfiguration();
    try { c.load(reader); } catch (IOException | InvalidConfigurationException e) { Bukkit.getLogger().log(Level.SEVERE, "Cannot load configuration from stream", e); }
    return c;
  }
}
