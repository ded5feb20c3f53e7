// Stand-in of the Paper API: a task that can cancel itself.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
  private BukkitTask task;

  /**
   * Rescheduling overwrites the task; Bukkit throws IllegalStateException here, and for
   * unscheduled isCancelled and getTaskId.
   */
  public synchronized BukkitTask runTask(Plugin p) { return task = Bukkit.getScheduler().runTask(p, this); }
  public synchronized BukkitTask runTaskLater(Plugin p, long delay) { return task = Bukkit.getScheduler().runTaskLater(p, this, delay); }
  public synchronized BukkitTask runTaskTimer(Plugin p, long delay, long period) { return task = Bukkit.getScheduler().runTaskTimer(p, this, delay, period); }

  public synchronized void cancel() {
    if (task == null) throw new IllegalStateException("Not scheduled yet");
    task.cancel();
  }

  public synchronized boolean isCancelled() { return task != null && task.isCancelled(); }
  public synchronized int getTaskId() { return task == null ? -1 : task.getTaskId(); }
}
