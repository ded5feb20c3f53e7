// Stand-in of the Paper API: an entity of the stand-in world, with its simple physics.
package org.bukkit.entity;

import java.util.*;
import org.bukkit.*;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.potion.*;
import org.bukkit.util.Vector;

public class Entity {
  protected final Server server = Bukkit.getServer();
  private final int id = server.nextEntityId();
  private final EntityType type;
  private final UUID uuid;
  private final PersistentDataContainer pdc = new PersistentDataContainer();
  Location loc;
  Vector velocity = new Vector();
  boolean onGround, removed;
  private boolean glowing;
  private int freezeTicks;
  private double fallDistance;

  public Entity(EntityType type, Location l) { this(type, l, UUID.randomUUID()); }

  Entity(EntityType type, Location l, UUID uuid) {
    this.type = type;
    this.uuid = uuid;
    loc = l.clone();
    onGround = standing(loc);
  }

  public UUID getUniqueId() { return uuid; }
  public int getEntityId() { return id; }
  public EntityType getType() { return type; }
  public Server getServer() { return server; }
  public Location getLocation() { return loc.clone(); }
  public World getWorld() { return loc.getWorld(); }
  public Vector getVelocity() { return velocity.clone(); }
  public void setVelocity(Vector v) { velocity = v.clone(); }
  public boolean isOnGround() { return onGround; }
  public boolean isInWater() { return loc.getBlock().getType() == org.bukkit.Material.WATER; }
  public PersistentDataContainer getPersistentDataContainer() { return pdc; }
  public boolean isGlowing() { return glowing; }
  public void setGlowing(boolean g) { glowing = g; }
  public int getFreezeTicks() { return freezeTicks; }
  public void setFreezeTicks(int t) { freezeTicks = Math.max(0, t); }
  public boolean isDead() { return removed; }
  public boolean isValid() { return !isDead(); }

  public void remove() {
    removed = true;
    getWorld().removeEntity(this);
  }

  /** Mobs are named by their type in words ("Cave Spider"). */
  public String getName() {
    StringBuilder b = new StringBuilder();
    for (String w : type.name().split("_")) b.append(b.length() > 0 ? " " : "").append(w.charAt(0)).append(w.substring(1).toLowerCase(Locale.ROOT));
    return b.toString();
  }

  /**
   * Teleporting here always succeeds and fires no teleport event, unlike Paper, where a cancelled
   * PlayerTeleportEvent makes it return false.
   */
  public boolean teleport(Location l) {
    loc = l.clone();
    if (loc.getWorld() == null) loc.setWorld(getWorld());
    fallDistance = 0;
    onGround = standing(loc);
    return true;
  }

  public List<Entity> getNearbyEntities(double x, double y, double z) {
    List<Entity> r = new ArrayList<>(getWorld().getNearbyEntities(loc, x, y, z));
    r.remove(this);
    return r;
  }

  // ---- Stand-in internals ----

  /** How the console names the entity: "ZOMBIE#2" (a player: its name). */
  public String tag() { return type + "#" + id; }

  @Override public String toString() { return getClass().getSimpleName() + "{" + tag() + "}"; }

  private static boolean standing(Location l) {
    return l.getWorld() != null && l.getY() == Math.floor(l.getY())
        && l.getWorld().typeAt(l.getBlockX(), l.getBlockY() - 1, l.getBlockZ()).isSolid();
  }

  /** One tick of physics: gravity, drag, landing on solid blocks with fall damage; freeze ticks count down. */
  public void tick() {
    if (freezeTicks > 0) freezeTicks--;
    Vector v = velocity;
    if (this instanceof Projectile) {
      if (v.lengthSquared() == 0) return;
      Location to = loc.clone().add(v);
      // A projectile that meets a solid block just stops here, and no ProjectileHitEvent is fired
      // as Paper would.
      if (to.getBlock().getType().isSolid()) { velocity = new Vector(); return; }
      loc = to;
      if (!(this instanceof Fireball)) v.setY(v.getY() - 0.05).multiply(0.99);
      return;
    }
    if (onGround && v.getY() <= 0) {
      if (standing(loc)) {
        v.setY(0);
        if (v.getX() == 0 && v.getZ() == 0) return;
      } else onGround = false;
    }
    LivingEntity living = this instanceof LivingEntity le ? le : null;
    boolean slow = living != null && living.hasPotionEffect(PotionEffectType.SLOW_FALLING);
    double oy = loc.getY();
    Location to = loc.clone().add(v);
    boolean landed = false;
    // Blocks are checked only while falling, so horizontal and upward moves pass through solid
    // blocks, unlike Paper's collision.
    if (v.getY() < 0) {
      for (int b = (int) Math.floor(oy - 1); b + 1 >= to.getY(); b--) {
        if (getWorld().typeAt(to.getBlockX(), b, to.getBlockZ()).isSolid()) { to.setY(b + 1); landed = true; break; }
      }
    }
    if (this instanceof Player p && !to.equals(loc)) {
      PlayerMoveEvent e = new PlayerMoveEvent(p, loc.clone(), to);
      server.getPluginManager().callEvent(e);
      if (e.isCancelled()) { velocity = new Vector(); return; }
      to = e.getTo().clone();
    }
    v = velocity;  // a move handler may have set a new one
    fallDistance = slow ? 0 : fallDistance + Math.max(0, oy - to.getY());
    loc = to;
    onGround = landed || v.getY() <= 0 && standing(loc);
    double fall = fallDistance;
    if (onGround) { v.setY(0); fallDistance = 0; }
    else v.setY((v.getY() - (slow && v.getY() <= 0 ? 0.01 : 0.08)) * 0.98);
    double drag = onGround ? 0.546 : 0.91;
    v.setX(Math.abs(v.getX() * drag) < 0.003 ? 0 : v.getX() * drag).setZ(Math.abs(v.getZ() * drag) < 0.003 ? 0 : v.getZ() * drag);
    if (landed && living != null) {
      PotionEffect jump = living.getPotionEffect(PotionEffectType.JUMP_BOOST);
      double damage = Math.ceil(fall - 3 - (jump == null ? 0 : jump.getAmplifier() + 1));
      if (damage > 0) living.hurt(damage, DamageCause.FALL, null);
    }
  }
}
