// Stand-in of the Paper API: a namespaced key, "namespace:key".
package org.bukkit;

import java.util.Locale;
import org.bukkit.plugin.Plugin;

public record NamespacedKey(String getNamespace, String getKey) {
  /**
   * Skips Bukkit's key character check.
   */
  public NamespacedKey(Plugin plugin, String key) {
    this(plugin.getName().toLowerCase(Locale.ROOT), key.toLowerCase(Locale.ROOT));
  }

  @Override public String toString() { return getNamespace + ":" + getKey; }
}
