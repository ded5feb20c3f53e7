// Stand-in of the Paper API: a living entity: health, damage and death, potion effects.
package org.bukkit.entity;

import java.util.*;
import org.bukkit.*;
import org.bukkit.block.Block;
import org.bukkit.event.entity.*;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.*;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.util.Vector;

public class LivingEntity extends Entity implements ProjectileSource {
  private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
  double health;
  boolean dead;
  private Player killer;

  public LivingEntity(EntityType type, Location l) { this(type, l, UUID.randomUUID()); }

  LivingEntity(EntityType type, Location l, UUID uuid) {
    super(type, l, uuid);
    health = type.maxHealth;
  }

  public double getHealth() { return health; }
  public double getMaxHealth() { return getType().maxHealth; }
  public Player getKiller() { return killer; }
  @Override public boolean isDead() { return dead || super.isDead(); }

  public void setHealth(double h) {
    if (h < 0 || h > getMaxHealth()) throw new IllegalArgumentException("Health value (" + h + ") must be between 0 and " + getMaxHealth());
    health = h;
    if (h <= 0 && !dead) die();
  }

  public void damage(double amount) { hurt(amount, DamageCause.CUSTOM, null); }
  public void damage(double amount, Entity source) { hurt(amount, source == null ? DamageCause.CUSTOM : DamageCause.ENTITY_ATTACK, source); }

  /**
   * An earlier effect of the same type is always replaced and no EntityPotionEffectEvent fires,
   * unlike Paper.
   */
  public boolean addPotionEffect(PotionEffect e) { effects.put(e.getType(), e); return true; }
  public void removePotionEffect(PotionEffectType t) { effects.remove(t); }
  public Collection<PotionEffect> getActivePotionEffects() { return new ArrayList<>(effects.values()); }
  public boolean hasPotionEffect(PotionEffectType t) { return effects.containsKey(t); }
  public PotionEffect getPotionEffect(PotionEffectType t) { return effects.get(t); }
  public Location getEyeLocation() { return getLocation().add(0, 1.62, 0); }

  public Block getTargetBlockExact(int maxDistance) {
    Location l = getEyeLocation();
    Vector step = l.getDirection().multiply(0.05);
    for (int i = 0; i <= maxDistance * 20; i++, l.add(step)) if (l.getBlock().getType().isSolid()) return l.getBlock();
    return null;
  }

  public <T extends Projectile> T launchProjectile(Class<? extends T> type) {
    // Only classes that World.spawn maps can be launched, others throw, and the speed is 1 block
    // per tick along the view, unlike Paper.
    T p = getWorld().spawn(getEyeLocation(), type, x -> x.setShooter(this));
    p.setVelocity(getLocation().getDirection());
    return p;
  }

  // ---- Stand-in internals ----

  /** Takes damage as a server does: an EntityDamage(ByEntity)Event, then health, printed; death at 0. */
  public boolean hurt(double amount, DamageCause cause, Entity source) {
    if (isDead()) return false;
    // There are no invulnerability ticks after a hit here, so hits in quick succession all land,
    // unlike Paper.
    EntityDamageEvent e = source == null ? new EntityDamageEvent(this, cause, amount) : new EntityDamageByEntityEvent(source, this, cause, amount);
    server.getPluginManager().callEvent(e);
    if (e.isCancelled()) {
      server.out(tag() + ": damage cancelled");
      return false;
    }
    Object by = source instanceof Projectile p ? p.getShooter() : source;
    if (by instanceof Player p) killer = p;
    health = Math.max(0, health - e.getFinalDamage());
    server.out(tag() + " took " + Server.fmt(e.getFinalDamage()) + " damage (health " + Server.fmt(health) + ")");
    if (health <= 0) die();
    else if (this instanceof Mob m && by instanceof Player p) m.target(p, EntityTargetEvent.TargetReason.TARGET_ATTACKED_ENTITY);
    return true;
  }

  private void die() {
    dead = true;
    effects.clear();
    List<ItemStack> drops = new ArrayList<>();
    Material d = switch (getType()) {
      case ZOMBIE -> Material.ROTTEN_FLESH;
      case SKELETON, STRAY -> Material.BONE;
      case CREEPER -> Material.GUNPOWDER;
      case SPIDER, CAVE_SPIDER -> Material.STRING;
      case COW -> Material.LEATHER;
      default -> null;
    };
    if (d != null) drops.add(new ItemStack(d));
    server.getPluginManager().callEvent(this instanceof Player p ? new PlayerDeathEvent(p, drops) : new EntityDeathEvent(this, drops));
    StringJoiner j = new StringJoiner(", ", "[", "]");
    for (ItemStack i : drops) j.add(i.getType() + " x" + i.getAmount());
    server.out(tag() + " died; drops: " + j);
    // A player here respawns at once at 0.5, 64, 0.5 with no PlayerRespawnEvent, unlike Paper,
    // where respawning waits for the client.
    if (this instanceof Player) {  // respawns at the spawn point
      dead = false;
      health = getMaxHealth();
      velocity = new Vector();
      teleport(new Location(getWorld(), 0.5, 64, 0.5));
    } else remove();
  }

  /** Effects count down (POISON and WITHER hurt as they do in vanilla). */
  @Override public void tick() {
    super.tick();
    for (PotionEffect e : new ArrayList<>(effects.values())) {
      int d = e.getDuration();
      if (d < 0 || effects.get(e.getType()) != e) continue;
      if (d <= 1) effects.remove(e.getType());
      else effects.put(e.getType(), new PotionEffect(e.getType(), d - 1, e.getAmplifier(), e.isAmbient(), e.hasParticles()));
      int every = e.getType() == PotionEffectType.POISON ? 25 : e.getType() == PotionEffectType.WITHER ? 40 : 0;
      if (every > 0 && d % Math.max(1, every >> e.getAmplifier()) == 0 && (health > 1 || every == 40)) {
        hurt(1, every == 25 ? DamageCause.POISON : DamageCause.WITHER, null);
      }
    }
  }
}
