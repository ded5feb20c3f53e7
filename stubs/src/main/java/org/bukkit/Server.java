// Stand-in of the Paper API: the server: players, the world, plug-ins, commands, permissions, recipes and the tick.
package org.bukkit;

import java.io.*;
import java.util.*;
import java.util.function.Consumer;
import java.util.logging.*;
import org.bukkit.command.*;
import org.bukkit.entity.*;
import org.bukkit.event.player.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.*;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
  private final File workDir;
  private final Consumer<String> sink;
  private final Logger logger;
  private final World world = new World("world");
  private final Map<String, Player> players = new LinkedHashMap<>();
  private final PluginManager pluginManager = new PluginManager(this);
  private final BukkitScheduler scheduler = new BukkitScheduler();
  private final Map<NamespacedKey, Recipe> recipes = new LinkedHashMap<>();
  private final Map<String, PluginCommand> commands = new HashMap<>();
  private int lastEntityId;
  private final CommandSender console = new CommandSender() {
    public void sendMessage(String m) { out("[console] " + m); }
    public boolean hasPermission(String p) { return true; }
    public boolean isOp() { return true; }
    public String getName() { return "CONSOLE"; }
  };

  /** Starts a server in workDir whose every printed line (colours stripped) goes to sink; it becomes Bukkit's server. */
  public Server(File workDir, Consumer<String> sink) {
    this.workDir = workDir;
    this.sink = sink;
    this.logger = newLogger("");
    Bukkit.setServer(this);
  }

  public Logger getLogger() { return logger; }
  public PluginManager getPluginManager() { return pluginManager; }
  public BukkitScheduler getScheduler() { return scheduler; }
  public CommandSender getConsoleSender() { return console; }
  /**
   * Always the single world "world"; a default Paper server also loads its nether and end worlds.
   */
  public List<World> getWorlds() { return List.of(world); }
  /**
   * A copy, unlike Bukkit's view, which follows players joining and leaving.
   */
  public Collection<? extends Player> getOnlinePlayers() { return new ArrayList<>(players.values()); }
  public Player getPlayerExact(String name) { return players.get(name.toLowerCase(Locale.ROOT)); }

  public Player getPlayer(String name) {
    Player found = getPlayerExact(name);
    String n = name.toLowerCase(Locale.ROOT);
    for (Player p : players.values()) {  // else the closest name it starts, as Bukkit does
      if (found == null || p.getName().length() < found.getName().length())
        if (p.getName().toLowerCase(Locale.ROOT).startsWith(n)) found = p;
    }
    return found;
  }

  public Player getPlayer(UUID id) {
    for (Player p : players.values()) if (p.getUniqueId().equals(id)) return p;
    return null;
  }

  public Entity getEntity(UUID id) {
    for (Entity e : world.getEntities()) if (e.getUniqueId().equals(id)) return e;
    return null;
  }

  public Inventory createInventory(InventoryHolder holder, int size, String title) {
    if (size < 9 || size > 54 || size % 9 != 0) throw new IllegalArgumentException("Chests must have a size that is a multiple of 9, between 9 and 54 slots (got " + size + ")");
    return new Inventory(holder, size, title == null ? "Chest" : title);
  }

  public boolean addRecipe(Recipe r) {
    // Only ShapedRecipe is accepted here; other recipe kinds throw ClassCastException, whereas
    // Paper accepts them.
    recipes.put(((ShapedRecipe) r).getKey(), r);
    return true;
  }

  public Recipe getRecipe(NamespacedKey key) { return recipes.get(key); }
  public boolean removeRecipe(NamespacedKey key) { return recipes.remove(key) != null; }
  /**
   * The iterator runs over a copy, so its remove does not take a recipe off the server as Bukkit's
   * does.
   */
  public Iterator<Recipe> recipeIterator() { return new ArrayList<>(recipes.values()).iterator(); }

  public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase(Locale.ROOT)); }

  public boolean dispatchCommand(CommandSender sender, String line) {
    String[] parts = line.split(" ");
    PluginCommand c = getPluginCommand(parts[0]);
    if (c == null) {
      sender.sendMessage("Unknown command. Type \"/help\" for help.");
      return false;
    }
    String[] args = Arrays.copyOfRange(parts, 1, parts.length);
    try {
      if (!c.getPlugin().isEnabled()) throw new IllegalStateException("plugin " + c.getPlugin().getName() + " is disabled");
      CommandExecutor ex = c.getExecutor();
      if (!ex.onCommand(sender, c, parts[0], args) && !c.getUsage().isEmpty()) {
        for (String u : c.getUsage().replace("<command>", parts[0]).split("\n")) sender.sendMessage(u);
      }
    } catch (Throwable t) {
      logger.log(Level.SEVERE, "Unhandled exception executing command '" + line + "' in plugin "
          + c.getPlugin().getDescription().getFullName(), t);
      sender.sendMessage("An internal error occurred while attempting to perform this command");
    }
    return true;
  }

  /** Stand-in: the completions for a typed command line (a trailing space gives an empty last argument). */
  public List<String> tabComplete(CommandSender sender, String line) {
    String[] parts = line.split(" ", -1);
    PluginCommand c = getPluginCommand(parts[0]);
    if (c == null || parts.length < 2) return new ArrayList<>();
    String[] args = Arrays.copyOfRange(parts, 1, parts.length);
    TabCompleter tc = c.getTabCompleter() != null ? c.getTabCompleter()
        : c.getExecutor() instanceof TabCompleter t ? t : null;
    List<String> r = null;
    try {
      if (tc != null) r = tc.onTabComplete(sender, c, parts[0], args);
    } catch (Throwable t) {
      logger.log(Level.SEVERE, "Exception when " + sender.getName() + " attempted to tab complete " + line, t);
      return new ArrayList<>();
    }
    if (r == null) {
      r = new ArrayList<>();
      String last = args[args.length - 1].toLowerCase(Locale.ROOT);
      for (Player p : players.values()) if (p.getName().toLowerCase(Locale.ROOT).startsWith(last)) r.add(p.getName());
    }
    return r;
  }

  // ---- Stand-in internals, used by the plug-in manager, the entities and the console ----

  /** Prints one line of the server's output, colour codes stripped. */
  public void out(String line) { sink.accept(ChatColor.stripColor(line)); }

  public File getWorkDir() { return workDir; }
  public synchronized int nextEntityId() { return ++lastEntityId; }
  public void registerCommand(String label, PluginCommand c) { commands.putIfAbsent(label.toLowerCase(Locale.ROOT), c); }

  /** A logger whose records print as "[LEVEL] prefixmessage", then the stack trace of an attached throwable. */
  public Logger newLogger(String prefix) {
    Logger l = Logger.getAnonymousLogger();
    l.setUseParentHandlers(false);
    l.addHandler(new Handler() {
      @Override public void publish(LogRecord r) {
        out("[" + r.getLevel().getName() + "] " + prefix + new SimpleFormatter().formatMessage(r));
        if (r.getThrown() != null) {
          StringWriter w = new StringWriter();
          r.getThrown().printStackTrace(new PrintWriter(w));
          for (String s : w.toString().split("\\R")) out(s);
        }
      }
      @Override public void flush() { }
      @Override public void close() { }
    });
    return l;
  }

  /** Whether a non-op holds a permission: by its plugin.yml default (true / not op), undeclared ones count as op. */
  public boolean permissionDefault(String perm) {
    for (Plugin p : pluginManager.getPlugins()) {
      if (p.getDescription().getPermissions().get(perm) instanceof Map<?, ?> m) {
        String d = String.valueOf(m.get("default")).toLowerCase(Locale.ROOT).replace(" ", "");
        return d.equals("true") || d.equals("notop") || d.equals("!op");
      }
    }
    return false;
  }

  public Player join(String name, boolean op) {
    if (getPlayerExact(name) != null) throw new IllegalStateException(name + " is already online");
    Player p = new Player(name, op, new Location(world, 0.5, 64, 0.5));
    players.put(name.toLowerCase(Locale.ROOT), p);
    world.addEntity(p);
    PlayerJoinEvent e = new PlayerJoinEvent(p, name + " joined the game");
    pluginManager.callEvent(e);
    if (e.getJoinMessage() != null) out(e.getJoinMessage());
    return p;
  }

  public void quit(Player p) {
    PlayerQuitEvent e = new PlayerQuitEvent(p, p.getName() + " left the game");
    pluginManager.callEvent(e);
    if (e.getQuitMessage() != null) out(e.getQuitMessage());
    p.closeInventory();
    players.remove(p.getName().toLowerCase(Locale.ROOT));
    p.remove();
  }

  /** One tick: due tasks, then entity physics, effects and freeze ticks, then the world's time. */
  public void tick() {
    scheduler.tick();
    for (Entity e : world.getEntities()) if (e.isValid()) e.tick();
    world.setTime(world.getTime() + 1);
  }

  public void stop() {
    for (Plugin p : pluginManager.getPlugins()) pluginManager.disablePlugin(p);
    logger.info("Server stopped");
  }

  /** A number as the console prints it: rounded to 2 decimals. */
  public static String fmt(double d) { return Double.isFinite(d) ? String.valueOf(Math.round(d * 100) / 100.0) : String.valueOf(d); }
}
