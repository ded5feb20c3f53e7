// Stand-in of the Paper API: runs tasks on server ticks only (the console's "tick N"), in the order they were scheduled.
package org.bukkit.scheduler;

import java.util.*;
import java.util.logging.Level;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
  private static final class Task implements BukkitTask {
    final int id;
    final Plugin owner;
    final Runnable run;
    final long period;
    long next;
    boolean cancelled;

    Task(int id, Plugin owner, Runnable run, long next, long period) { this.id = id; this.owner = owner; this.run = run; this.next = next; this.period = period; }

    @Override public int getTaskId() { return id; }
    @Override public Plugin getOwner() { return owner; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void cancel() { cancelled = true; }
  }

  private final List<Task> tasks = new ArrayList<>();
  private long now;
  private int lastId;

  public BukkitTask runTask(Plugin p, Runnable r) { return add(p, r, 0, -1); }
  public BukkitTask runTaskLater(Plugin p, Runnable r, long delay) { return add(p, r, delay, -1); }
  /**
   * A negative period repeats each tick here, where Bukkit runs the task once.
   */
  public BukkitTask runTaskTimer(Plugin p, Runnable r, long delay, long period) { return add(p, r, delay, Math.max(1, period)); }

  public void cancelTask(int id) { for (Task t : tasks) if (t.id == id) t.cancel(); }
  public void cancelTasks(Plugin p) { for (Task t : tasks) if (t.owner == p) t.cancel(); }

  private BukkitTask add(Plugin p, Runnable r, long delay, long period) {
    // Bukkit throws IllegalPluginAccessException here, not IllegalStateException.
    if (!p.isEnabled()) throw new IllegalStateException("Plugin attempted to register task while disabled");
    Task t = new Task(++lastId, p, r, now + Math.max(1, delay), period);
    tasks.add(t);
    return t;
  }

  /** Stand-in: one tick; a task that throws is logged (a timer keeps running). */
  public void tick() {
    now++;
    for (Task t : new ArrayList<>(tasks)) {
      if (!t.cancelled && t.next <= now) {
        try {
          t.run.run();
        } catch (Throwable x) {
          t.owner.getLogger().log(Level.WARNING, "Task #" + t.id + " for " + t.owner.getDescription().getFullName() + " generated an exception", x);
        }
        if (t.period > 0) t.next = now + t.period; else t.cancelled = true;
      }
    }
    tasks.removeIf(t -> t.cancelled);
  }
}
