// Stand-in of the Paper API: the one flat world (stone below y=64, air above), its blocks, time and entities.
package org.bukkit;

import java.util.*;
import java.util.function.Consumer;
import org.bukkit.block.Block;
import org.bukkit.entity.*;
import org.bukkit.util.Vector;

public class World {
  private record Cell(Material type, int level) { }

  private final String name;
  private final Map<String, Cell> blocks = new HashMap<>();
  private final List<Entity> entities = new ArrayList<>();
  private long time;

  public World(String name) { this.name = name; }

  public String getName() { return name; }
  public long getTime() { return time; }
  public void setTime(long t) { time = Math.floorMod(t, 24000L); }
  public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }
  public Block getBlockAt(Location l) { return getBlockAt(l.getBlockX(), l.getBlockY(), l.getBlockZ()); }

  // Stand-in block storage: changed blocks over the flat default.
  public Material typeAt(int x, int y, int z) {
    Cell c = blocks.get(x + "," + y + "," + z);
    return c != null ? c.type : y < 64 ? Material.STONE : Material.AIR;
  }

  public int levelAt(int x, int y, int z) {
    Cell c = blocks.get(x + "," + y + "," + z);
    return c == null ? 0 : c.level;
  }

  public void setBlock(int x, int y, int z, Material type, int level) { blocks.put(x + "," + y + "," + z, new Cell(type, level)); }

  public List<Entity> getEntities() { return new ArrayList<>(entities); }
  public List<LivingEntity> getLivingEntities() { return filter(LivingEntity.class); }
  public List<Player> getPlayers() { return filter(Player.class); }

  private <T> List<T> filter(Class<T> c) {
    List<T> r = new ArrayList<>();
    for (Entity e : entities) if (c.isInstance(e)) r.add(c.cast(e));
    return r;
  }

  public Collection<Entity> getNearbyEntities(Location l, double dx, double dy, double dz) {
    List<Entity> r = new ArrayList<>();
    for (Entity e : entities) {
      Location o = e.getLocation();
      // Only each entity's location point is tested here, unlike Paper, which tests whether the
      // entities' bounding boxes meet the box.
      if (Math.abs(o.getX() - l.getX()) <= dx && Math.abs(o.getY() - l.getY()) <= dy && Math.abs(o.getZ() - l.getZ()) <= dz) r.add(e);
    }
    return r;
  }

  public Entity spawnEntity(Location l, EntityType type) {
    Entity e = create(type, l);
    addEntity(e);
    return e;
  }

  public <T extends Entity> T spawn(Location l, Class<T> c, Consumer<? super T> init) {
    EntityType t = c == Arrow.class ? EntityType.ARROW : c == SmallFireball.class ? EntityType.SMALL_FIREBALL
        : c == Fireball.class ? EntityType.FIREBALL : c == LlamaSpit.class ? EntityType.LLAMA_SPIT
        : c == ThrownPotion.class ? EntityType.POTION : null;
    // Only these five projectile classes can be spawned here; Paper spawns any spawnable entity
    // class.
    if (t == null) throw new IllegalArgumentException("Cannot spawn an entity for " + c.getName());
    T e = c.cast(create(t, l));
    if (init != null) init.accept(e);
    addEntity(e);
    return e;
  }

  public Arrow spawnArrow(Location l, Vector dir, float speed, float spread) {
    Arrow a = (Arrow) spawnEntity(l, EntityType.ARROW);
    // Spread is ignored here, so the arrow flies straight along dir; Paper adds random spread.
    a.setVelocity(dir.clone().normalize().multiply(speed));
    return a;
  }

  private Entity create(EntityType t, Location at) {
    Location l = at.clone();
    l.setWorld(this);
    return switch (t) {
      case ARROW -> new Arrow(l);
      case FIREBALL -> new Fireball(t, l);
      case SMALL_FIREBALL -> new SmallFireball(l);
      case LLAMA_SPIT -> new LlamaSpit(l);
      case POTION -> new ThrownPotion(l);
      case SNOWBALL, EGG, ENDER_PEARL, WIND_CHARGE, EXPERIENCE_BOTTLE -> new Projectile(t, l);
      case PLAYER -> throw new IllegalArgumentException("Cannot spawn a player");
      default -> t.isAlive() ? new Mob(t, l) : new Entity(t, l);
    };
  }

  public boolean createExplosion(Location l, float power, boolean fire, boolean breakBlocks, Entity source) {
    // Here an explosion is only printed and always returns true: no entity is hurt and no block
    // breaks or burns, unlike Paper.
    Bukkit.getServer().out("explosion at " + l.getBlockX() + " " + l.getBlockY() + " " + l.getBlockZ() + " power " + power
        + (source != null ? " by " + source.getName() : ""));
    return true;
  }

  public void playSound(Location l, Sound s, float volume, float pitch) { }
  public void spawnParticle(Particle p, Location l, int count, double... offsetsAndSpeed) { }
  public <T> void spawnParticle(Particle p, Location l, int count, double dx, double dy, double dz, double speed, T data) { }

  // Stand-in: the server adds joining players and spawned entities, and removes them.
  public void addEntity(Entity e) { entities.add(e); }
  public void removeEntity(Entity e) { entities.remove(e); }
}
