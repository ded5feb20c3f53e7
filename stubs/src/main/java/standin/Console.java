// Stand-in of the Paper server: the console, where the players' part is played.
// Actions (NAME a player; ID an entity id, as spawn/entities print it, or a player's name):
//   join NAME [op], quit NAME, cmd NAME LINE, console LINE, tab NAME|console LINE, hold NAME SLOT,
//   give NAME MATERIAL [N], inv NAME, menu NAME, click NAME SLOT, drag NAME SLOT, recipes,
//   block X Y Z MATERIAL [LEVEL], time TICKS, spawn TYPE X Y Z, tp ID X Y Z [YAW PITCH], move NAME X Y Z,
//   sneak NAME on|off, jump NAME, use NAME left|right [X Y Z], interact NAME ID, hit NAME ID [DAMAGE],
//   shoot NAME ID, impact PROJECTILE-ID|TYPE ID, hurt ID CAUSE DAMAGE [ID], target ID NAME, tick [N], wait MS,
//   status ID, entities, stop.
// Output, colour codes stripped: "[INFO] [DNASteal] log", "[Steve] chat", "[Steve action bar] text",
// "[console] text", "Steve joined the game", "spawned ZOMBIE id 2", "id 2 ZOMBIE at 1.5 64.0 0.5 health 20.0",
// "ZOMBIE#2 took 1.0 damage (health 19.0)", "ZOMBIE#2: damage cancelled", "ZOMBIE#2 died; drops: [BONE x1]",
// "ZOMBIE#2 targets Steve" / "ZOMBIE#2 target cancelled", "slot 0*: ITEM x1 "Name" [lore | lore] {ns:key=value}"
// (* held), "menu "Title" (54 slots)" / "no menu open" then "slot 13: ITEM "Name" [lore]", "Steve took ARROW from the menu", "completions: [a, b]",
// "recipe KEY shape [" G ", ...] ingredients {G=GLASS_BOTTLE, ...} result "Name"", "Steve eats ROTTEN_FLESH",
// "Steve throws ENDER_PEARL", "Steve places SAND at 1 64 0", "error: ...".
package standin;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.*;
import java.util.logging.Level;
import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.block.data.*;
import org.bukkit.entity.*;
import org.bukkit.event.Event.Result;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.*;
import org.bukkit.event.inventory.*;
import org.bukkit.event.player.*;
import org.bukkit.inventory.*;
import org.bukkit.inventory.meta.*;
import org.bukkit.plugin.PluginManager;

public class Console {
  private static final String FJ = "java.util.concurrent.ForkJoinPool.common.parallelism";
  private final Server server;
  private final World world;
  private final PrintStream echo;
  private final StringBuilder out = new StringBuilder();
  private boolean stopped;

  static {  // below 2 common-pool threads, CompletableFuture.runAsync starts bare threads
    if (System.getProperty(FJ) == null) System.setProperty(FJ, "4");
  }

  /** Builds the server in workDir, then loads and enables the plug-in (a jar or a classes directory). */
  public Console(File workDir, File plugin, PrintStream echo) {
    this.echo = echo;
    server = new Server(workDir, this::print);
    world = server.getWorlds().get(0);
    PluginManager pm = server.getPluginManager();
    try {
      pm.enablePlugin(pm.loadPlugin(plugin));
    } catch (Throwable e) {
      server.getLogger().log(Level.SEVERE, "Could not load " + plugin, e);
    }
    quiet();
  }

  public Server server() { return server; }

  private synchronized void print(String line) {
    line = ChatColor.stripColor(line);
    if (echo != null) echo.println(line);
    out.append(line).append('\n');
  }

  /** Waits until the plug-in's CompletableFuture async work is done. */
  private static void quiet() {
    ForkJoinPool.commonPool().awaitQuiescence(20, TimeUnit.SECONDS);
    for (long end = System.currentTimeMillis() + 20000; ForkJoinPool.getCommonPoolParallelism() < 2 && System.currentTimeMillis() < end; ) {
      boolean busy = false;
      for (StackTraceElement[] t : Thread.getAllStackTraces().values()) {
        for (StackTraceElement f : t) busy |= f.getClassName().startsWith("java.util.concurrent.CompletableFuture$Async");
      }
      if (!busy) return;
    }
  }

  /** Runs one action; returns all that was printed during it and the async work it started. */
  public String run(String line) {
    synchronized (this) { out.setLength(0); }
    try {
      act(line);
    } catch (ArrayIndexOutOfBoundsException e) {
      print("error: missing arguments: " + line.trim());
    } catch (Throwable e) {
      print("error: " + (e.getMessage() != null ? e.getMessage() : e));
    }
    quiet();
    synchronized (this) {
      String s = out.toString();
      out.setLength(0);
      return s.isEmpty() ? s : s.substring(0, s.length() - 1);
    }
  }

  private void act(String line) throws Exception {
    String[] a = line.trim().split("\\s+");
    String w = a[0].toLowerCase(Locale.ROOT);
    if (stopped && !w.isEmpty()) throw new IllegalStateException("the server is stopped");
    PluginManager pm = server.getPluginManager();
    switch (w) {
      case "" -> { }
      case "join" -> server.join(a[1], a.length > 2 && a[2].equalsIgnoreCase("op"));
      case "quit" -> server.quit(player(a[1]));
      case "cmd" -> server.dispatchCommand(player(a[1]), rest(line, 2).trim().replaceFirst("^/", ""));
      case "console" -> server.dispatchCommand(server.getConsoleSender(), rest(line, 1).trim().replaceFirst("^/", ""));
      case "tab" -> print("completions: " + server.tabComplete(a[1].equalsIgnoreCase("console")
          ? server.getConsoleSender() : player(a[1]), rest(line, 2).replaceFirst("^/", "")));
      case "hold" -> player(a[1]).getInventory().setHeldItemSlot(i(a[2]));
      case "give" -> {
        ItemStack it = new ItemStack(mat(a[2]), a.length > 3 ? i(a[3]) : 1);
        player(a[1]).getInventory().addItem(it);
        print(a[1] + " got " + it.getType() + " x" + it.getAmount());
      }
      case "inv" -> {
        PlayerInventory inv = player(a[1]).getInventory();
        int n = 0;
        for (int s = 0; s < inv.getSize(); s++) {
          if (inv.getItem(s) != null && n++ >= 0) print("slot " + s + (s == inv.getHeldItemSlot() ? "*" : "") + ": " + item(inv.getItem(s), true));
        }
        if (n == 0) print("(empty)");
      }
      case "menu" -> {
        Player p = player(a[1]);
        Inventory top = p.getOpenInventory().getTopInventory();
        if (top == p.getInventory()) print("no menu open");
        else print("menu \"" + ChatColor.stripColor(p.getOpenInventory().getTitle()) + "\" (" + top.getSize() + " slots)");
        for (int s = 0; top != p.getInventory() && s < top.getSize(); s++) if (top.getItem(s) != null) print("slot " + s + ": " + item(top.getItem(s), false));
      }
      case "click" -> {
        Player p = player(a[1]);
        InventoryView v = menu(p);
        InventoryClickEvent e = new InventoryClickEvent(v, i(a[2]));
        ItemStack it = e.getCurrentItem();
        pm.callEvent(e);
        // The item always moves whole into the player's inventory; in the game the result depends
        // on the kind of click.
        if (e.isCancelled() || it == null || e.getRawSlot() >= v.getTopInventory().getSize()) return;
        v.getTopInventory().setItem(e.getRawSlot(), null);
        p.getInventory().addItem(it);
        print(p.getName() + " took " + it.getType() + " from the menu");
      }
      case "drag" -> {
        Player p = player(a[1]);
        InventoryView v = menu(p);
        ItemStack held = p.getInventory().getItemInMainHand();
        if (held.getType().isAir()) throw new IllegalStateException(p.getName() + " holds nothing");
        int raw = i(a[2]);
        InventoryDragEvent e = new InventoryDragEvent(v, held.clone(), new HashMap<>(Map.of(raw, held.clone())));
        pm.callEvent(e);
        if (e.isCancelled()) return;
        v.getInventory(raw).setItem(v.convertSlot(raw), held);
        p.getInventory().setItemInMainHand(null);
        print(p.getName() + " dragged " + held.getType() + " into slot " + raw);
      }
      case "recipes" -> {
        for (Iterator<Recipe> it = server.recipeIterator(); it.hasNext(); ) {
          if (!(it.next() instanceof ShapedRecipe r)) continue;
          StringJoiner shape = new StringJoiner(", ", "[", "]"), ing = new StringJoiner(", ", "{", "}");
          for (String row : r.getShape()) shape.add("\"" + row + "\"");
          r.getIngredientMap().forEach((c, s) -> ing.add(c + "=" + (s == null ? "none" : s.getType())));
          ItemMeta m = r.getResult().getItemMeta();
          print("recipe " + r.getKey() + " shape " + shape + " ingredients " + ing + " result "
              + (m != null && m.hasDisplayName() ? "\"" + m.getDisplayName() + "\"" : r.getResult().getType()));
        }
      }
      case "block" -> world.getBlockAt(i(a[1]), i(a[2]), i(a[3])).setBlockData(a.length > 5 ? new Levelled(mat(a[4]), i(a[5])) : new BlockData(mat(a[4])));
      case "time" -> world.setTime(Long.parseLong(a[1]));
      case "spawn" -> {
        Entity e = world.spawnEntity(at(a, 2), EntityType.valueOf(a[1].toUpperCase(Locale.ROOT)));
        print("spawned " + e.getType() + " id " + e.getEntityId());
      }
      case "tp" -> {
        Entity e = entity(a[1]);
        Location l = at(a, 2);
        l.setYaw(a.length > 6 ? Float.parseFloat(a[5]) : e.getLocation().getYaw());
        l.setPitch(a.length > 6 ? Float.parseFloat(a[6]) : e.getLocation().getPitch());
        e.teleport(l);
      }
      case "move" -> {
        Player p = player(a[1]);
        Location to = at(a, 2);
        to.setYaw(p.getLocation().getYaw());
        to.setPitch(p.getLocation().getPitch());
        PlayerMoveEvent e = new PlayerMoveEvent(p, p.getLocation(), to);
        pm.callEvent(e);
        if (e.isCancelled()) print(p.getName() + ": move cancelled"); else p.teleport(e.getTo());
      }
      case "sneak" -> player(a[1]).setSneaking(a[2].equalsIgnoreCase("on"));
      case "jump" -> { if (!player(a[1]).jump()) print(a[1] + ": jump cancelled"); }
      case "use" -> use(player(a[1]), a[2].toLowerCase(Locale.ROOT).startsWith("r"), a.length > 5 ? world.getBlockAt(i(a[3]), i(a[4]), i(a[5])) : null);
      // Always the main hand; the game also fires this event for the off hand.
      case "interact" -> pm.callEvent(new PlayerInteractEntityEvent(player(a[1]), entity(a[2]), EquipmentSlot.HAND));
      case "hit" -> living(a[2]).hurt(a.length > 3 ? Double.parseDouble(a[3]) : 1, DamageCause.ENTITY_ATTACK, player(a[1]));
      case "shoot" -> {
        Player p = player(a[1]);
        LivingEntity t = living(a[2]);
        Arrow arrow = world.spawnArrow(p.getEyeLocation(), t.getEyeLocation().toVector().subtract(p.getEyeLocation().toVector()), 3, 0);
        arrow.setShooter(p);
        ItemStack held = p.getInventory().getItemInMainHand();
        // Force is always 1, and a new BOW stands in when no bow or crossbow is held, where the
        // game fires this event only for a real shot.
        EntityShootBowEvent e = new EntityShootBowEvent(p, held.getType() == Material.BOW || held.getType() == Material.CROSSBOW ? held : new ItemStack(Material.BOW), arrow, 1);
        pm.callEvent(e);
        // A fixed 6 damage, where in the game an arrow's damage grows with its speed.
        if (e.isCancelled()) print(p.getName() + ": shot cancelled"); else t.hurt(6, DamageCause.PROJECTILE, arrow);
        arrow.remove();
      }
      case "impact" -> {
        Projectile pr = null;
        for (Entity e : world.getEntities()) {
          if (e instanceof Projectile p && (a[1].equals("" + e.getEntityId()) || e.getType().name().equalsIgnoreCase(a[1]))) pr = p;
        }
        if (pr == null) throw new IllegalArgumentException("no projectile " + a[1]);
        LivingEntity t = living(a[2]);
        if (pr instanceof ThrownPotion tp && tp.getItem().getItemMeta() instanceof PotionMeta m) {
          // Every effect is applied in full to the one target; a real splash potion reaches nearby
          // entities and weakens with distance.
          m.getCustomEffects().forEach(t::addPotionEffect);
          print(t.tag() + " is splashed with " + m.getCustomEffects());
        } else {
          t.hurt(switch (pr.getType()) { case ARROW, FIREBALL -> 6; case SMALL_FIREBALL -> 5; case LLAMA_SPIT -> 1; default -> 0; }, DamageCause.PROJECTILE, pr);
        }
        pr.remove();
      }
      case "hurt" -> living(a[1]).hurt(Double.parseDouble(a[3]), DamageCause.valueOf(a[2].toUpperCase(Locale.ROOT)), a.length > 4 ? entity(a[4]) : null);
      case "target" -> {
        if (!(entity(a[1]) instanceof Mob m)) throw new IllegalArgumentException(a[1] + " is not a mob");
        if (!m.target(player(a[2]), EntityTargetEvent.TargetReason.CLOSEST_PLAYER)) print(m.tag() + " target cancelled");
        else print(m.tag() + " targets " + (m.getTarget() == null ? "nothing" : m.getTarget().tag()));
      }
      case "tick" -> { for (int n = a.length > 1 ? i(a[1]) : 1; n > 0; n--) server.tick(); }
      case "wait" -> Thread.sleep(Long.parseLong(a[1]));
      case "status" -> {
        Entity e = entity(a[1]);
        org.bukkit.util.Vector v = e.getVelocity();
        Location l = e.getLocation();
        String s = e.tag() + " at " + xyz(l) + " yaw " + Server.fmt(l.getYaw()) + " pitch " + Server.fmt(l.getPitch()) + " velocity "
            + Server.fmt(v.getX()) + " " + Server.fmt(v.getY()) + " " + Server.fmt(v.getZ()) + " on ground " + e.isOnGround();
        if (e instanceof LivingEntity le) s += " health " + Server.fmt(le.getHealth()) + " effects " + le.getActivePotionEffects();
        if (e instanceof Player p) s += " exp " + Server.fmt(p.getExp()) + " level " + p.getLevel() + " sneaking " + p.isSneaking();
        s += " glowing " + e.isGlowing() + " freeze " + e.getFreezeTicks();
        print(e instanceof Mob m ? s + " target " + (m.getTarget() == null ? "none" : m.getTarget().tag()) : s);
      }
      case "entities" -> {
        for (Entity e : world.getEntities()) {
          print("id " + e.getEntityId() + " " + e.getType() + (e instanceof Player ? " " + e.getName() : "") + " at " + xyz(e.getLocation())
              + (e instanceof LivingEntity le ? " health " + Server.fmt(le.getHealth()) : ""));
        }
      }
      case "stop" -> {
        stopped = true;
        server.stop();
      }
      default -> print("error: unknown action: " + a[0]);
    }
  }

  /** A click with the held item, then its vanilla use unless denied: eaten, thrown, or placed on the block. */
  private void use(Player p, boolean right, Block b) {
    Action act = b == null ? (right ? Action.RIGHT_CLICK_AIR : Action.LEFT_CLICK_AIR) : (right ? Action.RIGHT_CLICK_BLOCK : Action.LEFT_CLICK_BLOCK);
    ItemStack it = p.getInventory().getItemInMainHand();
    PlayerInteractEvent e = new PlayerInteractEvent(p, act, it.getType().isAir() ? null : it, b, b == null ? null : BlockFace.UP, EquipmentSlot.HAND);
    server.getPluginManager().callEvent(e);
    Material m = it.getType();
    if (!right || m.isAir() || it.getAmount() <= 0 || e.useItemInHand() == Result.DENY) return;
    if (m.isEdible()) {
      // Eating is instant and fires no PlayerItemConsumeEvent, unlike the game.
      print(p.getName() + " eats " + m);
    } else if (m.isThrowable()) {
      // No ProjectileLaunchEvent is fired, unlike the game.
      Projectile pr = (Projectile) world.spawnEntity(p.getEyeLocation(), m.name().endsWith("POTION") ? EntityType.POTION : EntityType.valueOf(m.name()));
      pr.setShooter(p);
      pr.setVelocity(p.getLocation().getDirection().multiply(1.5));
      if (pr instanceof ThrownPotion tp) tp.setItem(it);
      print(p.getName() + " throws " + m);
    } else if (b != null && m.isBlock() && e.useInteractedBlock() != Result.DENY && b.getRelative(BlockFace.UP).getType().isAir()) {
      // Placing fires no BlockPlaceEvent, unlike the game.
      b.getRelative(BlockFace.UP).setType(m);
      print(p.getName() + " places " + m + " at " + b.getX() + " " + (b.getY() + 1) + " " + b.getZ());
    } else return;
    it.setAmount(it.getAmount() - 1);
  }

  /** "TYPE xN "name" [lore | lore] {data}", without the amount in a menu. */
  private static String item(ItemStack i, boolean amount) {
    ItemMeta m = i.getItemMeta();
    String s = i.getType() + (amount ? " x" + i.getAmount() : "");
    if (m != null && m.hasDisplayName()) s += " \"" + m.getDisplayName() + "\"";
    if (m != null && m.hasLore()) s += " [" + String.join(" | ", m.getLore()) + "]";
    return m == null || m.getPersistentDataContainer().isEmpty() ? s : s + " " + m.getPersistentDataContainer();
  }

  private InventoryView menu(Player p) {
    if (p.getOpenInventory().getTopInventory() == p.getInventory()) throw new IllegalStateException(p.getName() + " has no menu open");
    return p.getOpenInventory();
  }

  private static String xyz(Location l) { return Server.fmt(l.getX()) + " " + Server.fmt(l.getY()) + " " + Server.fmt(l.getZ()); }
  private static int i(String s) { return Integer.parseInt(s); }
  private static Material mat(String s) { return Material.valueOf(s.toUpperCase(Locale.ROOT)); }
  /** The text after the first n words, as typed (a trailing space kept). */
  private static String rest(String line, int n) { return line.replaceFirst("^\\s*(\\S+\\s+){" + n + "}", ""); }
  private Location at(String[] a, int i) { return new Location(world, Double.parseDouble(a[i]), Double.parseDouble(a[i + 1]), Double.parseDouble(a[i + 2])); }

  private Player player(String name) {
    Player p = server.getPlayerExact(name);
    if (p == null) throw new IllegalArgumentException("no player " + name + " online");
    return p;
  }

  private Entity entity(String id) {
    for (Entity e : world.getEntities()) if (id.equals("" + e.getEntityId())) return e;
    return player(id);
  }

  private LivingEntity living(String id) {
    if (entity(id) instanceof LivingEntity le) return le;
    throw new IllegalArgumentException(id + " is not a living entity");
  }

  /** java -jar paper-standin-1.21-all.jar PLUGIN_JAR: the actions of standard input, in the current folder. */
  public static void main(String[] args) throws Exception {
    if (args.length < 1) {
      System.err.println("usage: java -jar paper-standin-1.21-all.jar PLUGIN_JAR < actions");
      System.exit(2);
    }
    Console c = new Console(new File("").getAbsoluteFile(), new File(args[0]), System.out);
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
    for (String line; !c.stopped && (line = in.readLine()) != null; ) {
      System.out.println("> " + line);
      c.run(line);
    }
    if (!c.stopped) c.run("stop");
    System.exit(0);
  }
}
