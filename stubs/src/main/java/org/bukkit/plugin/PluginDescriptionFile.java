// Stand-in of the Paper API: a plug-in's plugin.yml.
package org.bukkit.plugin;

import java.util.Map;

public class PluginDescriptionFile {
  private final Map<?, ?> yml;

  public PluginDescriptionFile(Map<?, ?> yml) { this.yml = yml; }

  private String get(String k) { Object o = yml.get(k); return o == null ? null : o.toString(); }

  public String getName() { return get("name"); }
  public String getVersion() { return get("version"); }
  public String getMain() { return get("main"); }
  public String getAPIVersion() { return get("api-version"); }
  public String getFullName() { return getName() + " v" + getVersion(); }
  /** The commands section: name to its map (description, usage, aliases). */
  public Map<?, ?> getCommands() { return yml.get("commands") instanceof Map<?, ?> m ? m : Map.of(); }
  /** Stand-in: the permissions section, name to its map (description, default). */
  public Map<?, ?> getPermissions() { return yml.get("permissions") instanceof Map<?, ?> m ? m : Map.of(); }
}
