// Stand-in of the Paper API: the static facade of the current server (each new server replaces the previous one).
package org.bukkit;

import java.util.*;
import java.util.logging.Logger;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
  private static Server server;

  private Bukkit() { }

  public static Server getServer() { return server; }
  /**
   * Bukkit throws when a server is already set; here the new server simply replaces it.
   */
  public static void setServer(Server s) { server = s; }
  /**
   * With no server this falls back to the global logger, where Bukkit's getLogger would fail.
   */
  public static Logger getLogger() { return server != null ? server.getLogger() : Logger.getGlobal(); }
  public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
  public static Player getPlayer(String name) { return server.getPlayer(name); }
  public static Entity getEntity(UUID id) { return server.getEntity(id); }
  public static List<World> getWorlds() { return server.getWorlds(); }
  public static PluginManager getPluginManager() { return server.getPluginManager(); }
  public static BukkitScheduler getScheduler() { return server.getScheduler(); }
  public static Inventory createInventory(InventoryHolder h, int size, String title) { return server.createInventory(h, size, title); }
  public static boolean addRecipe(Recipe r) { return server.addRecipe(r); }
  public static Recipe getRecipe(NamespacedKey key) { return server.getRecipe(key); }
  public static boolean removeRecipe(NamespacedKey key) { return server.removeRecipe(key); }
}
