// Stand-in of the Paper API: a scheduled task.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/**
 * Lacks Bukkit's isSync method.
 */
public interface BukkitTask {
  int getTaskId();
  Plugin getOwner();
  boolean isCancelled();
  void cancel();
}
