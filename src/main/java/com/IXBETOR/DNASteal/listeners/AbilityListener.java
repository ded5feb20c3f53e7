/*
 * Turns each player's active DNA, a mob type kept by PlayerDataManager, into passive buffs,
 * sneak-click abilities, and reactions to combat, movement, targeting and death events. Click
 * abilities and on-hit effects are gated by per-ability maps of last-use times in milliseconds.
 * Those times are read through remaining and checkCd and are written only once an ability actually
 * fires. A one-tick repeating task started in the constructor drives the camel charge state
 * machine every tick. On every 20th tick it also reapplies passives, draws shield particles,
 * expires pillager marks and turns strider magma back into lava. deactivateDNA and cancelTask undo
 * the state this class leaves on players and on the world.
 */
package com.IXBETOR.DNASteal.listeners;

import com.IXBETOR.DNASteal.DNAType;
import com.IXBETOR.DNASteal.Main;
import com.IXBETOR.DNASteal.config.ConfigManager;
import com.IXBETOR.DNASteal.data.PlayerDataManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Color;
import org.bukkit.EntityEffect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.Levelled;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.LlamaSpit;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.SmallFireball;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

/**
 * Keeps all per-player ability state in UUID-keyed maps and sets. The repeating task is scheduled
 * with runTaskTimer, so it is synchronous and runs on the main server thread alongside these event
 * handlers.
 */
public class AbilityListener implements Listener {

    private final Main plugin;
    private final ConfigManager cfg;
    private final PlayerDataManager dataManager;
    /**
     * One shared generator serves fireball spread, the percentage and one-in-N chance rolls, the
     * witch potion choice and the piglin drop amounts.
     */
    private final Random random = new Random();
    /**
     * Handle of the repeating task created in the constructor; cancelTask uses it to stop the
     * task.
     */
    private final BukkitTask tickTask;
    /**
     * Each map ending in Cd stores, per player UUID, the System.currentTimeMillis() of that
     * ability's last use. remaining compares this time with the configured cooldown. A player with
     * no entry counts as ready.
     */
    private final Map<UUID, Long> endermanCd = new HashMap<UUID, Long>();
    private final Map<UUID, Long> creeperCd = new HashMap<UUID, Long>();
    private final Map<UUID, Long> ghastCd = new HashMap<UUID, Long>();
    private final Map<UUID, Long> blazeCd = new HashMap<UUID, Long>();
    private final Map<UUID, Long> strayFreezeCd = new HashMap<UUID, Long>();
    private final Map<UUID, Long> caveSpiderCd = new HashMap<UUID, Long>();
    private final Map<UUID, Long> turtleCd = new HashMap<UUID, Long>();
    private final Map<UUID, Long> cowCd = new HashMap<UUID, Long>();
    private final Map<UUID, Long> ironGolemCd = new HashMap<UUID, Long>();
    private final Map<UUID, Long> pufferfishCd = new HashMap<UUID, Long>();
    private final Map<UUID, Long> dolphinCd = new HashMap<UUID, Long>();
    private final Map<UUID, Long> frogCd = new HashMap<UUID, Long>();
    private final Map<UUID, Long> ravagerCd = new HashMap<UUID, Long>();
    private final Map<UUID, Long> skeletonCd = new HashMap<UUID, Long>();
    private final Map<UUID, Long> horseCd = new HashMap<UUID, Long>();
    private final Map<UUID, Long> slimeCd = new HashMap<UUID, Long>();
    private final Map<UUID, Long> witchCd = new HashMap<UUID, Long>();
    private final Map<UUID, Long> magmaCubeCd = new HashMap<UUID, Long>();
    /**
     * Maps the block location of each lava source that the strider walk turned into magma to the
     * millisecond time of the conversion. The tick task and cancelTask turn these blocks back into
     * lava. Only LAVA blocks are converted, so a location cannot be converted again until it has
     * been restored.
     */
    private final Map<Location, Long> tempLavaBlocks = new HashMap<Location, Long>();
    private final Map<UUID, Long> breezeCd = new HashMap<UUID, Long>();
    private final Map<UUID, Long> camelCd = new HashMap<UUID, Long>();
    private final Map<UUID, Long> vexCd = new HashMap<UUID, Long>();
    private final Map<UUID, Long> catCd = new HashMap<UUID, Long>();
    private final Map<UUID, Long> llamaCd = new HashMap<UUID, Long>();
    private final Map<UUID, Long> pillagerCd = new HashMap<UUID, Long>();
    private final Map<UUID, Long> evokerCd = new HashMap<UUID, Long>();
    private final Map<UUID, Long> beeCd = new HashMap<UUID, Long>();
    /**
     * Counts the ticks a player has spent charging the camel leap. The count is capped at the
     * configured maximum hold plus 40.
     */
    private final Map<UUID, Integer> camelChargeTicks = new HashMap<UUID, Integer>();
    /**
     * Players in the air after a camel leap. Their next fall damage is cancelled and the camel
     * cooldown is stamped when they land.
     */
    private final Set<UUID> camelLeaping = new HashSet<UUID>();
    /**
     * Players launched upward by the breeze wind burst. Their next fall damage is cancelled
     * whatever their DNA is by then.
     */
    private final Set<UUID> breezeLaunching = new HashSet<UUID>();
    /**
     * Time in milliseconds of the latest sneaking right-click that passed the camel cooldown
     * check. Charging continues only while this time is under 500 ms old.
     */
    private final Map<UUID, Long> camelRightClickTime = new HashMap<UUID, Long>();
    /**
     * XP progress and level saved when charging begins, because the XP bar is used as the charge
     * meter. cleanCamelChargeState restores them.
     */
    private final Map<UUID, Float> camelOriginalExp = new HashMap<UUID, Float>();
    private final Map<UUID, Integer> camelOriginalLevel = new HashMap<UUID, Integer>();
    /**
     * Charge ratio, from 0 to 1, locked when the player released a charge of at least 40 ticks.
     * While an entry exists, the player is waiting to jump.
     */
    private final Map<UUID, Float> camelLockedCharge = new HashMap<UUID, Float>();
    /**
     * For each pillager-DNA player, the UUID of the currently marked entity and the millisecond
     * time the mark runs out. Both maps are written together and cleared together.
     */
    private final Map<UUID, UUID> pillagerMarkTarget = new HashMap<UUID, UUID>();
    private final Map<UUID, Long> pillagerMarkExpire = new HashMap<UUID, Long>();
    /**
     * Millisecond times at which the evoker and bee shields end. tickShieldEffects drops entries
     * that have passed.
     */
    private final Map<UUID, Long> evokerShieldExpire = new HashMap<UUID, Long>();
    private final Map<UUID, Long> beeShieldExpire = new HashMap<UUID, Long>();

    /**
     * Persistent-data flags. magma_jump sits on the player while a magma cube jump is airborne.
     * frost_shot sits on arrows shot by players with stray DNA.
     */
    private final NamespacedKey magmaJumpKey;
    private final NamespacedKey frostShotKey;
    /**
     * Counts runs of the tick task; every multiple of 20 marks the once-a-second work.
     */
    private long tickCounter = 0;

    /**
     * Scheduling the task here makes the listener live as soon as it is built. Without a later
     * call to cancelTask, the task keeps running and the converted magma blocks stay magma.
     */
    public AbilityListener(final Main plugin, final ConfigManager cfg, final PlayerDataManager dataManager) {
        this.plugin = plugin;
        this.cfg = cfg;
        this.dataManager = dataManager;
        this.magmaJumpKey = new NamespacedKey(plugin, "magma_jump");
        this.frostShotKey = new NamespacedKey(plugin, "frost_shot");
        // Runs every tick; heavier work (lava restore, passives, shield particles, mark cleanup) runs once per second
        this.tickTask = plugin.getServer().getScheduler().runTaskTimer(plugin, () -> {
            final long now = System.currentTimeMillis();
            ++this.tickCounter;
            // At the normal 20 ticks per second, this flag is true about once a second.
            final boolean runSlowTasks = this.tickCounter % 20L == 0L;
            if (runSlowTasks) {
                // An entry is restored on the first slow run after it is older than the configured
                // duration. For example, with 10000 ms, a block converted at time t becomes lava
                // again at some point between t+10000 and about one second later. Removing through
                // the iterator avoids a ConcurrentModificationException.
                final long lavaDuration = cfg.getStriderLavaDurationMs();
                final Iterator<Map.Entry<Location, Long>> it = this.tempLavaBlocks.entrySet().iterator();
                while (it.hasNext()) {
                    final Map.Entry<Location, Long> entry = it.next();
                    if (now - entry.getValue() > lavaDuration) {
                        entry.getKey().getBlock().setType(Material.LAVA);
                        it.remove();
                    }
                }
            }
            // The camel charge runs every tick so the XP meter fills smoothly and a jump is caught
            // on the tick it starts. Passives and shield particles only need the one-second rate.
            for (final Player player : plugin.getServer().getOnlinePlayers()) {
                if (runSlowTasks) {
                    this.applyPassives(player);
                    this.tickShieldEffects(player, now);
                }
                this.tickCamelCharge(player, now);
            }
            if (runSlowTasks) {
                this.cleanupPillagerMarks(now);
            }
        }, 1L, 1L);
    }

    public void cancelTask() {
        if (this.tickTask != null && !this.tickTask.isCancelled()) {
            this.tickTask.cancel();
        }
        // The stopped task would never turn the strider's magma back, so it all turns back now.
        this.tempLavaBlocks.keySet().forEach(loc -> loc.getBlock().setType(Material.LAVA));
        this.tempLavaBlocks.clear();
    }

    /**
     * Removing the player from every cooldown map makes every ability ready at once. Shields,
     * marks and camel state are left as they are.
     */
    public void clearCooldowns(final Player player) {
        final UUID u = player.getUniqueId();
        for (final Map<UUID, Long> map : List.of(this.endermanCd, this.creeperCd, this.ghastCd, this.blazeCd, this.strayFreezeCd, this.caveSpiderCd, this.turtleCd, this.cowCd, this.ironGolemCd, this.pufferfishCd, this.dolphinCd, this.frogCd, this.ravagerCd, this.skeletonCd, this.horseCd, this.slimeCd, this.witchCd, this.magmaCubeCd, this.breezeCd, this.camelCd, this.vexCd, this.catCd, this.llamaCd, this.pillagerCd, this.evokerCd, this.beeCd)) {
            map.remove(u);
        }
    }

    /**
     * Tears down everything a DNA may have left on the player: cooldowns, the magma flag, a fixed
     * list of potion effects, camel charge and flags, the pillager mark with its glow, and the
     * shields. Clearing the active ability comes last. The listed effect types are removed
     * whatever their source, including ones from drinks or beacons.
     */
    public void deactivateDNA(final Player player) {
        this.clearCooldowns(player);
        player.getPersistentDataContainer().remove(this.magmaJumpKey);
        final PotionEffectType[] dnaEffects = { PotionEffectType.FIRE_RESISTANCE, PotionEffectType.SPEED, PotionEffectType.NIGHT_VISION, PotionEffectType.STRENGTH, PotionEffectType.RESISTANCE, PotionEffectType.SLOWNESS, PotionEffectType.ABSORPTION, PotionEffectType.REGENERATION, PotionEffectType.DOLPHINS_GRACE, PotionEffectType.JUMP_BOOST, PotionEffectType.SLOW_FALLING, PotionEffectType.GLOWING, PotionEffectType.POISON, PotionEffectType.NAUSEA, PotionEffectType.BLINDNESS, PotionEffectType.WEAKNESS, PotionEffectType.HUNGER, PotionEffectType.WITHER };
        for (final PotionEffectType pet : dnaEffects) {
            player.removePotionEffect(pet);
        }
        final UUID uid = player.getUniqueId();
        this.cleanCamelChargeState(player);
        this.camelChargeTicks.remove(uid);
        this.camelLeaping.remove(uid);
        this.breezeLaunching.remove(uid);
        // The map's remove returns the previously marked UUID. If the server cannot find that
        // entity, the lookup gives null, the instanceof test fails and no glow is changed.
        final UUID markedId = this.pillagerMarkTarget.remove(uid);
        if (markedId != null) {
            final Entity marked = plugin.getServer().getEntity(markedId);
            if (marked instanceof LivingEntity le) {
                le.setGlowing(false);
            }
        }
        this.pillagerMarkExpire.remove(uid);
        this.evokerShieldExpire.remove(uid);
        this.beeShieldExpire.remove(uid);
        this.dataManager.setActiveAbility(player.getUniqueId(), null);
    }

    private EntityType getActive(final Player player) {
        return this.dataManager.getActiveAbility(player.getUniqueId());
    }

    /**
     * Calling equals on the wanted type means a player with no DNA, where getActive returns null,
     * simply gives false.
     */
    private boolean isActive(final Player player, final EntityType type) {
        return type.equals(this.getActive(player));
    }

    /**
     * Time left on a cooldown, in milliseconds. For example, with a 5000 ms cooldown stamped 3200
     * ms ago, the result is 1800. An old stamp is clamped to 0, and a missing entry also gives 0.
     */
    private long remaining(final Map<UUID, Long> map, final UUID uuid, final long cdMs) {
        if (!map.containsKey(uuid)) {
            return 0L;
        }
        return Math.max(0L, cdMs - (System.currentTimeMillis() - map.get(uuid)));
    }

    /**
     * Only checks the cooldown and shows the message; each caller stamps its map itself after the
     * ability succeeds, so any failure after this check leaves the ability ready. The shown
     * seconds are rem/1000+1: 1800 ms shows 2, exactly 1000 ms also shows 2, and 999 ms shows 1.
     */
    private boolean checkCd(final Player player, final Map<UUID, Long> map, final String configKey, final String abilityName) {
        final long cdMs = this.cfg.getCooldownMs(configKey);
        final long rem = this.remaining(map, player.getUniqueId(), cdMs);
        if (rem > 0L) {
            player.sendActionBar(LegacyComponentSerializer.legacySection().deserialize(this.cfg.messageNoPrefix("ability.cooldown", "{ability}", abilityName, "{remaining}", String.valueOf(rem / 1000L + 1L))));
            return false;
        }
        return true;
    }

    /**
     * Called once a second by the tick task. Each effect lasts 60 ticks (3 s), longer than the
     * interval, so it never lapses while the DNA stays active. The effects are ambient and show no
     * particles. DNA types without a case here get no passive.
     */
    private void applyPassives(final Player player) {
        final EntityType active = this.getActive(player);
        if (active == null) {
            return;
        }
        switch (active) {
            case BLAZE: {
                player.addPotionEffect(new PotionEffect(PotionEffectType.FIRE_RESISTANCE, 60, 0, true, false));
                break;
            }
            case STRIDER: {
                player.addPotionEffect(new PotionEffect(PotionEffectType.FIRE_RESISTANCE, 60, 0, true, false));
                final Block below = player.getLocation().getBlock().getRelative(BlockFace.DOWN);
                // Checks the block under the feet location. Standing on lava or magma gives Speed
                // V (amplifier 4), on top of the fire resistance.
                if (below.getType() == Material.LAVA || below.getType() == Material.MAGMA_BLOCK) {
                    player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 60, 4, true, false));
                }
                break;
            }
            case BAT: {
                player.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, this.cfg.getDuration("bat-night-vision"), 0, true, false));
                final long time = player.getWorld().getTime();
                // World time runs from 0 to 23999. Times 0 to 12299 count as day, and anything
                // from 12300 on gives bat DNA Speed I.
                final boolean isDay = time >= 0L && time < 12300L;
                if (!isDay) {
                    player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 60, 0, true, false));
                }
                break;
            }
            case PIGLIN_BRUTE: {
                // Matches any material name ending in _AXE, such as IRON_AXE or NETHERITE_AXE. An
                // empty hand is AIR and gets nothing.
                final String mainHand = player.getInventory().getItemInMainHand().getType().name();
                if (mainHand.endsWith("_AXE")) {
                    player.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, 60, 0, true, false));
                }
                break;
            }
        }
    }

    /**
     * Runs at HIGH priority and does not cancel the event. Only main-hand events are used, so the
     * duplicate off-hand event is ignored. The player must be sneaking and have a DNA that DNAType
     * maps. Right-clicks serve only BREEZE and CAMEL, left-clicks serve the other abilities, and
     * types without a case do nothing.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onInteract(final PlayerInteractEvent event) {
        if (event.getHand() != EquipmentSlot.HAND) {
            return;
        }
        final Action action = event.getAction();
        final Player player = event.getPlayer();
        if (!player.isSneaking()) {
            return;
        }
        final EntityType active = this.getActive(player);
        if (active == null) {
            return;
        }
        final boolean isLeftClick = action == Action.LEFT_CLICK_AIR || action == Action.LEFT_CLICK_BLOCK;
        final boolean isRightClick = action == Action.RIGHT_CLICK_AIR || action == Action.RIGHT_CLICK_BLOCK;
        if (!isLeftClick && !isRightClick) {
            return;
        }
        final UUID uuid = player.getUniqueId();
        final long now = System.currentTimeMillis();
        final DNAType dna = DNAType.fromEntityType(active);
        if (dna == null) {
            return;
        }
        if (isRightClick) {
            switch (active) {
                case BREEZE: {
                    if (!this.checkCd(player, this.breezeCd, "breeze-wind-burst", dna.getAbilityName())) {
                        return;
                    }
                    final double radius = this.cfg.getRadius("breeze-wind-burst");
                    // Pushes every living entity in the cube away from the player. The direction
                    // vector is normalized with its vertical part, scaled by 2.8, and then its Y
                    // is replaced by 1.2, so targets always fly upward.
                    for (final Entity e : player.getNearbyEntities(radius, radius, radius)) {
                        if (e instanceof LivingEntity && !e.equals(player)) {
                            final Vector push = e.getLocation().toVector().subtract(player.getLocation().toVector()).normalize().multiply(2.8).setY(1.2);
                            e.setVelocity(push);
                        }
                    }
                    // Looking steeply down also launches the player upward
                    if (player.getLocation().getPitch() > 45.0f) {
                        player.setVelocity(new Vector(0.0, 2.2, 0.0));
                        // Setting this flag lets onPlayerFall cancel the fall damage from this
                        // launch.
                        this.breezeLaunching.add(uuid);
                    }
                    player.getWorld().playSound(player.getLocation(), Sound.ENTITY_BREEZE_WIND_BURST, 1.0f, 1.0f);
                    player.getWorld().spawnParticle(Particle.CLOUD, player.getLocation().add(0.0, 1.0, 0.0), 40, 1.5, 0.5, 1.5, 0.1);
                    player.getWorld().spawnParticle(Particle.GUST, player.getLocation().add(0.0, 1.0, 0.0), 10, 1.0, 0.5, 1.0, 0.05);
                    this.breezeCd.put(uuid, now);
                    break;
                }
                case CAMEL: {
                    // While a charge is locked, right-clicks are ignored so the locked ratio stays
                    // as it is. Otherwise a click only records its time. tickCamelCharge does the
                    // charging, and the cooldown is stamped on landing rather than here.
                    if (this.camelLockedCharge.containsKey(uuid)) {
                        return;
                    }
                    if (!this.checkCd(player, this.camelCd, "camel-desert-leap", dna.getAbilityName())) {
                        return;
                    }
                    this.camelRightClickTime.put(uuid, now);
                    break;
                }
            }
            return;
        }
        switch (active) {
            case BLAZE: {
                if (!this.checkCd(player, this.blazeCd, "blaze", dna.getAbilityName())) {
                    return;
                }
                player.getWorld().playSound(player.getLocation(), Sound.ENTITY_BLAZE_SHOOT, 1.0f, 1.0f);
                // Fires four small fireballs. Each axis of the look direction is jittered by up to
                // ±0.075 (0.15 times a value in [-0.5, 0.5)). Each ball spawns one
                // direction-length ahead of the eyes and is aimed along three times the jittered
                // vector.
                for (int i = 0; i < 4; ++i) {
                    final Vector dir = player.getLocation().getDirection().clone().normalize();
                    final double spread = 0.15;
                    dir.add(new Vector((this.random.nextDouble() - 0.5) * spread, (this.random.nextDouble() - 0.5) * spread, (this.random.nextDouble() - 0.5) * spread));
                    final SmallFireball ball = (SmallFireball) player.getWorld().spawnEntity(player.getEyeLocation().add(dir), EntityType.SMALL_FIREBALL);
                    ball.setDirection(dir.multiply(3));
                    ball.setShooter(player);
                }
                this.blazeCd.put(uuid, now);
                break;
            }
            case ENDERMAN: {
                if (!this.checkCd(player, this.endermanCd, "enderman", dna.getAbilityName())) {
                    return;
                }
                // Looks up to 20 blocks along the line of sight. The player lands centred on top
                // of the hit block (+0.5, +1, +0.5) with the same facing. With no block in reach,
                // the player gets a message and the cooldown is not stamped.
                final Block target = player.getTargetBlockExact(20);
                if (target != null && target.getType() != Material.AIR) {
                    final Location loc = target.getLocation().add(0.5, 1.0, 0.5);
                    loc.setYaw(player.getLocation().getYaw());
                    loc.setPitch(player.getLocation().getPitch());
                    player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 1.0f);
                    player.teleport(loc);
                    player.getWorld().spawnParticle(Particle.PORTAL, player.getLocation(), 30, 0.3, 0.3, 0.3);
                    this.endermanCd.put(uuid, now);
                    break;
                }
                player.sendActionBar(LegacyComponentSerializer.legacySection().deserialize(this.cfg.messageNoPrefix("ability.no-target")));
                return;
            }
            case CREEPER: {
                if (!this.checkCd(player, this.creeperCd, "creeper", dna.getAbilityName())) {
                    return;
                }
                // Power 3 explosion at the player's feet that sets no fire, breaks blocks, and
                // names the player as its source.
                player.getWorld().createExplosion(player.getLocation(), 3.0f, false, true, player);
                this.creeperCd.put(uuid, now);
                break;
            }
            case GHAST: {
                if (!this.checkCd(player, this.ghastCd, "ghast", dna.getAbilityName())) {
                    return;
                }
                player.getWorld().playSound(player.getLocation(), Sound.ENTITY_GHAST_SHOOT, 1.0f, 1.0f);
                final Vector dir = player.getLocation().getDirection().clone().normalize();
                // Vector.multiply changes dir in place. The fireball therefore spawns 1.5 blocks
                // ahead of the eyes, and the direction passed on is 1.5×2 = 3 times the unit look
                // vector.
                final Fireball fb = (Fireball) player.getWorld().spawnEntity(player.getEyeLocation().add(dir.multiply(1.5)), EntityType.FIREBALL);
                fb.setDirection(dir.multiply(2));
                fb.setShooter(player);
                fb.setYield(2.5f);
                this.ghastCd.put(uuid, now);
                break;
            }
            case TURTLE: {
                if (!this.checkCd(player, this.turtleCd, "turtle", dna.getAbilityName())) {
                    return;
                }
                // Amplifiers 1 and 2 give Resistance II and Slowness III, each for its configured
                // number of ticks.
                player.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, this.cfg.getDuration("turtle-resistance"), 1));
                player.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, this.cfg.getDuration("turtle-slowness"), 2));
                player.getWorld().playSound(player.getLocation(), Sound.ENTITY_TURTLE_SHAMBLE, 1.0f, 1.0f);
                this.turtleCd.put(uuid, now);
                break;
            }
            case COW: {
                if (!this.checkCd(player, this.cowCd, "cow", dna.getAbilityName())) {
                    return;
                }
                // Strips only these six harmful effect types and leaves all others in place.
                for (final PotionEffect eff : player.getActivePotionEffects()) {
                    final PotionEffectType t = eff.getType();
                    if (t.equals(PotionEffectType.WEAKNESS) || t.equals(PotionEffectType.BLINDNESS) || t.equals(PotionEffectType.NAUSEA) || t.equals(PotionEffectType.SLOWNESS) || t.equals(PotionEffectType.POISON) || t.equals(PotionEffectType.HUNGER)) {
                        player.removePotionEffect(t);
                    }
                }
                player.getWorld().playSound(player.getLocation(), Sound.ENTITY_COW_MILK, 1.0f, 1.0f);
                this.cowCd.put(uuid, now);
                break;
            }
            case IRON_GOLEM: {
                if (!this.checkCd(player, this.ironGolemCd, "iron-golem", dna.getAbilityName())) {
                    return;
                }
                player.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 200, 0));
                player.addPotionEffect(new PotionEffect(PotionEffectType.ABSORPTION, 200, 1));
                player.getWorld().playSound(player.getLocation(), Sound.ENTITY_IRON_GOLEM_REPAIR, 1.0f, 1.0f);
                this.ironGolemCd.put(uuid, now);
                break;
            }
            case DOLPHIN: {
                // The cooldown is checked before the water test. Clicking on dry land shows a
                // message and does not use up the cooldown.
                if (!this.checkCd(player, this.dolphinCd, "dolphin", dna.getAbilityName())) {
                    return;
                }
                if (!player.isInWater()) {
                    player.sendActionBar(LegacyComponentSerializer.legacySection().deserialize(this.cfg.messageNoPrefix("ability.not-in-water")));
                    return;
                }
                player.addPotionEffect(new PotionEffect(PotionEffectType.DOLPHINS_GRACE, this.cfg.getDuration("dolphin-grace"), 0));
                player.getWorld().playSound(player.getLocation(), Sound.ENTITY_DOLPHIN_SPLASH, 1.0f, 1.0f);
                this.dolphinCd.put(uuid, now);
                break;
            }
            case FROG: {
                if (!this.checkCd(player, this.frogCd, "frog", dna.getAbilityName())) {
                    return;
                }
                // Picks the living entity closest to the player inside a cube of the configured
                // half-size. Because it is a cube, the corners reach radius×√3 away. The pull is
                // the unit vector from the target to the player, scaled by 1.5, with its Y
                // replaced by 0.3.
                final double radius = this.cfg.getRadius("frog-pull");
                LivingEntity nearest = null;
                double nearestDist = Double.MAX_VALUE;
                for (final Entity e : player.getNearbyEntities(radius, radius, radius)) {
                    if (e instanceof LivingEntity le && !e.equals(player)) {
                        final double dist = e.getLocation().distance(player.getLocation());
                        if (dist >= nearestDist) {
                            continue;
                        }
                        nearest = le;
                        nearestDist = dist;
                    }
                }
                if (nearest == null) {
                    player.sendActionBar(LegacyComponentSerializer.legacySection().deserialize(this.cfg.messageNoPrefix("ability.no-enemies")));
                    return;
                }
                final Vector pull = player.getLocation().toVector().subtract(nearest.getLocation().toVector()).normalize().multiply(1.5).setY(0.3);
                nearest.setVelocity(pull);
                player.getWorld().playSound(player.getLocation(), Sound.ENTITY_FROG_TONGUE, 1.0f, 1.0f);
                player.sendActionBar(LegacyComponentSerializer.legacySection().deserialize(this.cfg.messageNoPrefix("ability.frog-snatched", "{target}", nearest.getName())));
                this.frogCd.put(uuid, now);
                break;
            }
            case RAVAGER: {
                if (!this.checkCd(player, this.ravagerCd, "ravager", dna.getAbilityName())) {
                    return;
                }
                // Dashes 2.5 along the horizontal look direction. Entities within the configured
                // radius horizontally and within 2 blocks vertically, measured at the moment of
                // the click, are hit.
                final Vector dir = player.getLocation().getDirection().setY(0).normalize().multiply(2.5);
                player.setVelocity(dir);
                player.getWorld().playSound(player.getLocation(), Sound.ENTITY_RAVAGER_ROAR, 1.0f, 1.0f);
                final double rad = this.cfg.getRadius("ravager-charge");
                final double trueDamage = this.cfg.getRavagerDamage();
                for (final Entity e : player.getNearbyEntities(rad, 2.0, rad)) {
                    if (e instanceof LivingEntity le) {
                        if (e.equals(player)) {
                            continue;
                        }
                        // Health is set directly so armor and resistance do not reduce it
                        final double newHp = Math.max(0.0, le.getHealth() - trueDamage);
                        // For example, 20 health minus 6 configured damage leaves 14. Damage at or
                        // above the current health sets it to 0.
                        le.setHealth(newHp);
                        // Knockback follows the dash direction at 0.8 times its length, which is
                        // 2.0 horizontally, with an upward Y of 0.4.
                        le.setVelocity(dir.clone().multiply(0.8).setY(0.4));
                        player.getWorld().spawnParticle(Particle.DAMAGE_INDICATOR, le.getLocation().add(0.0, 1.0, 0.0), 5);
                    }
                }
                this.ravagerCd.put(uuid, now);
                break;
            }
            case PHANTOM: {
                // This branch has no cooldown map, so every sneaking left click reapplies slow
                // falling.
                player.addPotionEffect(new PotionEffect(PotionEffectType.SLOW_FALLING, this.cfg.getDuration("phantom-slow-falling"), 0));
                player.getWorld().playSound(player.getLocation(), Sound.ENTITY_PHANTOM_FLAP, 1.0f, 1.0f);
                break;
            }
            case SKELETON: {
                if (!this.checkCd(player, this.skeletonCd, "skeleton", dna.getAbilityName())) {
                    return;
                }
                // Spawns an arrow at the eyes along the look direction with speed 3 and no spread,
                // owned by the player so hits resolve to them.
                final Arrow arrow = player.getWorld().spawnArrow(player.getEyeLocation(), player.getLocation().getDirection(), 3.0f, 0.0f);
                arrow.setShooter(player);
                player.getWorld().playSound(player.getLocation(), Sound.ENTITY_SKELETON_SHOOT, 1.0f, 1.0f);
                this.skeletonCd.put(uuid, now);
                break;
            }
            case HORSE: {
                if (!this.checkCd(player, this.horseCd, "horse", dna.getAbilityName())) {
                    return;
                }
                // Amplifiers 3 and 2 give Speed IV and Jump Boost III.
                player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, this.cfg.getDuration("horse-speed"), 3));
                player.addPotionEffect(new PotionEffect(PotionEffectType.JUMP_BOOST, this.cfg.getDuration("horse-jump"), 2));
                player.getWorld().playSound(player.getLocation(), Sound.ENTITY_HORSE_GALLOP, 1.0f, 1.0f);
                this.horseCd.put(uuid, now);
                break;
            }
            case SLIME: {
                if (!this.checkCd(player, this.slimeCd, "slime", dna.getAbilityName())) {
                    return;
                }
                // Amplifier 4 gives Jump Boost V. Slime DNA's fall damage is cancelled separately
                // in onPlayerFall.
                player.addPotionEffect(new PotionEffect(PotionEffectType.JUMP_BOOST, this.cfg.getDuration("slime-jump"), 4));
                player.getWorld().playSound(player.getLocation(), Sound.ENTITY_SLIME_SQUISH, 1.0f, 1.0f);
                this.slimeCd.put(uuid, now);
                break;
            }
            case WITCH: {
                if (!this.checkCd(player, this.witchCd, "witch", dna.getAbilityName())) {
                    return;
                }
                final PotionEffectType[] negatives = { PotionEffectType.SLOWNESS, PotionEffectType.WEAKNESS, PotionEffectType.BLINDNESS, PotionEffectType.NAUSEA, PotionEffectType.POISON };
                final PotionEffectType chosen = negatives[this.random.nextInt(negatives.length)];
                final ItemStack potItem = new ItemStack(Material.SPLASH_POTION);
                final PotionMeta potMeta = (PotionMeta) potItem.getItemMeta();
                if (potMeta != null) {
                    potMeta.addCustomEffect(new PotionEffect(chosen, 100, 0), true);
                    potItem.setItemMeta(potMeta);
                }
                player.getWorld().spawn(player.getEyeLocation(), ThrownPotion.class, tp -> {
                    tp.setItem(potItem);
                    tp.setVelocity(player.getLocation().getDirection().multiply(1.5));
                });
                player.getWorld().playSound(player.getLocation(), Sound.ENTITY_WITCH_THROW, 1.0f, 1.0f);
                this.witchCd.put(uuid, now);
                break;
            }
            case MAGMA_CUBE: {
                if (!this.checkCd(player, this.magmaCubeCd, "magma-cube", dna.getAbilityName())) {
                    return;
                }
                // Setting Y to 1.5 before normalizing tilts the launch upward, and Y is then
                // forced back to 1.5. Looking level, (1, 1.5) normalizes to about (0.55, 0.83),
                // which is (0.67, 1.0) after ×1.2, so the final velocity is (0.67, 1.5).
                final Vector jump = player.getLocation().getDirection().setY(1.5).normalize().multiply(1.2);
                jump.setY(1.5);
                player.setVelocity(jump);
                // onPlayerFall reads this flag to turn the landing into a damaging slam instead of
                // fall damage.
                player.getPersistentDataContainer().set(this.magmaJumpKey, PersistentDataType.BYTE, (byte) 1);
                player.getWorld().playSound(player.getLocation(), Sound.ENTITY_MAGMA_CUBE_JUMP, 1.0f, 1.0f);
                // Trail flames while falling; clear the jump flag shortly after landing
                new BukkitRunnable() {
                    public void run() {
                        if (player.isOnline() && player.getPersistentDataContainer().has(AbilityListener.this.magmaJumpKey, PersistentDataType.BYTE)) {
                            if (player.getVelocity().getY() < 0.0) {
                                player.getWorld().spawnParticle(Particle.FLAME, player.getLocation(), 5, 0.2, 0.2, 0.2, 0.05);
                            }
                            if (player.isOnGround() && player.getVelocity().getY() <= 0.0) {
                                // Removing the flag one tick later leaves it in place for a
                                // fall-damage event fired on the landing tick. If the landing
                                // deals no fall damage, this delayed removal still clears it, so a
                                // later unrelated fall is not treated as a slam.
                                AbilityListener.this.plugin.getServer().getScheduler().runTaskLater(AbilityListener.this.plugin, () -> player.getPersistentDataContainer().remove(AbilityListener.this.magmaJumpKey), 1L);
                                this.cancel();
                            }
                        } else {
                            this.cancel();
                        }
                    }
                }.runTaskTimer(this.plugin, 1L, 1L);
                this.magmaCubeCd.put(uuid, now);
                break;
            }
            case PUFFERFISH: {
                if (!this.checkCd(player, this.pufferfishCd, "pufferfish", dna.getAbilityName())) {
                    return;
                }
                final double rad = this.cfg.getRadius("pufferfish-spike");
                int affected = 0;
                for (final Entity e : player.getNearbyEntities(rad, rad, rad)) {
                    if (e instanceof LivingEntity le) {
                        if (e.equals(player)) {
                            continue;
                        }
                        le.addPotionEffect(new PotionEffect(PotionEffectType.POISON, 80, 0));
                        le.addPotionEffect(new PotionEffect(PotionEffectType.NAUSEA, 60, 0));
                        ++affected;
                    }
                }
                player.getWorld().playSound(player.getLocation(), Sound.ENTITY_PUFFER_FISH_BLOW_UP, 1.0f, 1.0f);
                player.getWorld().spawnParticle(Particle.SPLASH, player.getLocation().add(0.0, 1.0, 0.0), 30, 0.5, 0.5, 0.5, 0.1);
                if (affected == 0) {
                    player.sendActionBar(LegacyComponentSerializer.legacySection().deserialize(this.cfg.messageNoPrefix("ability.no-enemies")));
                    return;
                }
                this.pufferfishCd.put(uuid, now);
                break;
            }
            case VEX: {
                if (!this.checkCd(player, this.vexCd, "vex-phase", dna.getAbilityName())) {
                    return;
                }
                // Steps one block at a time along the look direction from the feet, up to 6 steps,
                // testing the block and the block above it. Free steps before the wall are passed
                // over. Solid steps count as wall. The first free pair after the wall is the exit.
                // For example: step 1 free, steps 2–3 solid, step 4 free gives an exit at step 4
                // with a thickness of 2.
                final Vector direction = player.getLocation().getDirection().normalize();
                final Location origin = player.getLocation().clone();
                Location safeExit = null;
                int wallThickness = 0;
                boolean enteredWall = false;
                // Step forward until past a wall, looking for two free blocks on the far side
                for (int step = 1; step <= 6; ++step) {
                    final Location check = origin.clone().add(direction.clone().multiply(step));
                    final Block block = check.getBlock();
                    final Block blockAbove = check.getBlock().getRelative(BlockFace.UP);
                    if (!block.getType().isSolid() && !blockAbove.getType().isSolid()) {
                        if (enteredWall) {
                            safeExit = check.clone();
                            safeExit.setYaw(player.getLocation().getYaw());
                            safeExit.setPitch(player.getLocation().getPitch());
                            break;
                        }
                    } else {
                        enteredWall = true;
                        ++wallThickness;
                    }
                }
                // No solid block within 6 steps means there is nothing to phase through. No free
                // exit within the steps, or a wall more than 4 steps thick, refuses the phase. In
                // both cases the cooldown is not stamped.
                if (!enteredWall) {
                    player.sendActionBar(LegacyComponentSerializer.legacySection().deserialize(this.cfg.messageNoPrefix("ability.no-target")));
                    return;
                }
                if (safeExit == null || wallThickness > 4) {
                    player.sendActionBar(LegacyComponentSerializer.legacySection().deserialize(this.cfg.messageNoPrefix("ability.vex-phase-too-thick")));
                    return;
                }
                player.teleport(safeExit);
                player.getWorld().playSound(player.getLocation(), Sound.ENTITY_VEX_CHARGE, 1.0f, 1.0f);
                player.getWorld().spawnParticle(Particle.REVERSE_PORTAL, player.getLocation().add(0.0, 1.0, 0.0), 30, 0.3, 0.5, 0.3, 0.05);
                player.getWorld().spawnParticle(Particle.REVERSE_PORTAL, origin.add(0.0, 1.0, 0.0), 20, 0.3, 0.5, 0.3, 0.05);
                this.vexCd.put(uuid, now);
                break;
            }
            case LLAMA: {
                if (!this.checkCd(player, this.llamaCd, "llama-spit", dna.getAbilityName())) {
                    return;
                }
                // launchProjectile makes the player the shooter, which onPlayerHit relies on to
                // apply the spit damage. The velocity is then set to twice the look vector.
                final LlamaSpit spit = player.launchProjectile(LlamaSpit.class);
                spit.setVelocity(player.getLocation().getDirection().multiply(2.0));
                player.getWorld().playSound(player.getLocation(), Sound.ENTITY_LLAMA_SPIT, 1.0f, 1.0f);
                this.llamaCd.put(uuid, now);
                break;
            }
            case BEE: {
                if (!this.checkCd(player, this.beeCd, "bee-honey-shield", dna.getAbilityName())) {
                    return;
                }
                // The configured duration is in ticks and each tick is 50 ms, so 100 ticks gives a
                // 5000 ms shield. onPlayerTakeDamage applies its effects while now is before the
                // stored end time.
                final long durationMs = this.cfg.getDuration("bee-honey-shield") * 50L;
                this.beeShieldExpire.put(uuid, now + durationMs);
                player.getWorld().playSound(player.getLocation(), Sound.BLOCK_HONEY_BLOCK_SLIDE, 1.0f, 1.0f);
                player.getWorld().spawnParticle(Particle.FALLING_HONEY, player.getLocation().add(0.0, 1.0, 0.0), 20, 0.5, 0.5, 0.5, 0.05);
                player.sendActionBar(LegacyComponentSerializer.legacySection().deserialize(this.cfg.messageNoPrefix("ability.bee-honey-shield")));
                this.beeCd.put(uuid, now);
                break;
            }
        }
    }

    /**
     * Resolves the attacking player from a direct hit or from a projectile's shooter, then handles
     * frost arrows, then llama spit, and finally the melee or ranged on-hit effects of the
     * attacker's DNA.
     */
    @EventHandler
    public void onPlayerHit(final EntityDamageByEntityEvent event) {
        Entity attacker = event.getDamager();
        Player player = null;
        if (attacker instanceof Player) {
            player = (Player) attacker;
        } else if (attacker instanceof Projectile proj) {
            if (proj.getShooter() instanceof Player) {
                player = (Player) proj.getShooter();
                if (proj instanceof Arrow arrow) {
                    // The arrow's tag decides this, not the shooter's current DNA. Every tagged
                    // hit gives Slowness II for 3 s. When the stray-freeze cooldown is ready, a
                    // one-in-three roll also sets 60 freeze ticks, and the cooldown is stamped
                    // only when that freeze lands.
                    if (arrow.getPersistentDataContainer().has(this.frostShotKey, PersistentDataType.BYTE) && event.getEntity() instanceof LivingEntity victim) {
                        victim.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 60, 1));
                        final long rem = this.remaining(this.strayFreezeCd, player.getUniqueId(), this.cfg.getCooldownMs("stray-freeze"));
                        if (rem <= 0L && this.random.nextInt(3) == 0) {
                            victim.setFreezeTicks(60);
                            this.strayFreezeCd.put(player.getUniqueId(), System.currentTimeMillis());
                        }
                    }
                }
            }
        }
        // LlamaSpit is also a Projectile, so player was already set above. The return after this
        // block keeps spit hits out of the DNA effects below. The configured damage replaces the
        // hit's damage only while the shooter still has LLAMA DNA.
        if (attacker instanceof LlamaSpit spit) {
            if (spit.getShooter() instanceof Player shooter) {
                if (!this.isActive(shooter, EntityType.LLAMA)) {
                    return;
                }
                if (event.getEntity() instanceof LivingEntity victim) {
                    event.setDamage(this.cfg.getLlamaSpitDamage());
                    victim.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, this.cfg.getDuration("llama-spit-slow"), 0));
                    // Look direction with Y set to 0.35, normalized and scaled to 1.8, added to
                    // the victim's current velocity.
                    final Vector knockback = shooter.getLocation().getDirection().setY(0.35).normalize().multiply(1.8);
                    victim.setVelocity(victim.getVelocity().add(knockback));
                    shooter.getWorld().playSound(victim.getLocation(), Sound.ENTITY_LLAMA_HURT, 1.0f, 1.0f);
                }
            }
            return;
        }
        if (player == null) {
            return;
        }
        final EntityType active = this.getActive(player);
        if (active == null) {
            return;
        }
        if (!(event.getEntity() instanceof LivingEntity victim)) {
            return;
        }
        // When the player strikes a mob that is neutral to their DNA, the mob's target is cleared
        // one tick later, after this hit has been fully processed, so the mob does not keep
        // hunting the player.
        if (victim instanceof Mob victimMob) {
            if (this.isMobNeutralToDNA(victimMob.getType(), active, player)) {
                this.plugin.getServer().getScheduler().runTaskLater(this.plugin, () -> victimMob.setTarget(null), 1L);
            }
        }
        switch (active) {
            case ZOMBIE: {
                // nextInt(100) gives 0–99, so the configured value is a percentage. For example,
                // 25 gives 25%, 0 never triggers, and 100 or more always triggers.
                final int chance = this.cfg.getZombieHungerChance();
                if (this.random.nextInt(100) < chance) {
                    victim.addPotionEffect(new PotionEffect(PotionEffectType.HUNGER, 60, this.cfg.getZombieHungerAmplifier()));
                    player.getWorld().spawnParticle(Particle.DAMAGE_INDICATOR, victim.getLocation().add(0.0, 1.0, 0.0), 5);
                    player.getWorld().playSound(victim.getLocation(), Sound.ENTITY_ZOMBIE_INFECT, 1.0f, 1.0f);
                }
                break;
            }
            case CAVE_SPIDER: {
                final long rem = this.remaining(this.caveSpiderCd, player.getUniqueId(), this.cfg.getCooldownMs("cave-spider"));
                if (rem <= 0L) {
                    victim.addPotionEffect(new PotionEffect(PotionEffectType.POISON, 60, 0));
                    this.caveSpiderCd.put(player.getUniqueId(), System.currentTimeMillis());
                }
                break;
            }
            case WITHER_SKELETON: {
                // One chance in four of Wither III (amplifier 2) for 3 s.
                if (this.random.nextInt(4) == 0) {
                    victim.addPotionEffect(new PotionEffect(PotionEffectType.WITHER, 60, 2));
                }
                break;
            }
            case PILLAGER: {
                final UUID pUuid = player.getUniqueId();
                final long pNow = System.currentTimeMillis();
                final UUID currentMark = this.pillagerMarkTarget.get(pUuid);
                final Long expireTime = this.pillagerMarkExpire.get(pUuid);
                // Hits on the currently marked target deal boosted damage
                if (currentMark != null && currentMark.equals(victim.getUniqueId()) && expireTime != null && pNow < expireTime) {
                    // Scales the hit by the configured multiplier. For example, 6 damage × 1.5
                    // becomes 9. Hits on the marked target never re-mark it.
                    event.setDamage(event.getDamage() * this.cfg.getPillagerDamageBoost());
                    player.getWorld().spawnParticle(Particle.CRIT, victim.getLocation().add(0.0, 1.0, 0.0), 8, 0.3, 0.3, 0.3, 0.1);
                    break;
                }
                // Any other victim hit while the mark cooldown is ready becomes the new mark, and
                // the previous target loses its glow. While the cooldown runs, hits on other
                // entities change nothing.
                final long rem = this.remaining(this.pillagerCd, pUuid, this.cfg.getCooldownMs("pillager-mark"));
                if (rem > 0L) {
                    break;
                }
                if (currentMark != null) {
                    final Entity prevTarget = plugin.getServer().getEntity(currentMark);
                    if (prevTarget instanceof LivingEntity prevLe) {
                        prevLe.setGlowing(false);
                    }
                }
                final int markDuration = this.cfg.getDuration("pillager-mark");
                // The duration is in ticks; ×50 gives milliseconds, so 200 ticks is 10000 ms. The
                // glow is set both directly and as a GLOWING effect of the same length.
                // cleanupPillagerMarks removes the direct glow when the mark expires.
                final long markDurationMs = markDuration * 50L;
                victim.setGlowing(true);
                victim.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, markDuration, 0, true, false));
                this.pillagerMarkTarget.put(pUuid, victim.getUniqueId());
                this.pillagerMarkExpire.put(pUuid, pNow + markDurationMs);
                player.getWorld().playSound(victim.getLocation(), Sound.ITEM_CROSSBOW_LOADING_END, 1.0f, 1.5f);
                player.getWorld().spawnParticle(Particle.CRIT, victim.getLocation().add(0.0, 1.0, 0.0), 15, 0.5, 0.5, 0.5, 0.1);
                player.sendActionBar(LegacyComponentSerializer.legacySection().deserialize(this.cfg.messageNoPrefix("ability.pillager-marked", "{target}", victim.getName())));
                this.pillagerCd.put(pUuid, pNow);
                break;
            }
        }
    }

    /**
     * Cancels a mob's attempt to target a DNA player and nulls the target when isMobNeutralToDNA
     * allows it. Mobs already neutral to the player's DNA therefore never pick the player.
     */
    @EventHandler
    public void onEntityTarget(final EntityTargetEvent event) {
        if (event.getTarget() instanceof Player player) {
            final EntityType active = this.getActive(player);
            if (active == null) {
                return;
            }
            final EntityType mobType = event.getEntityType();
            if (this.isMobNeutralToDNA(mobType, active, player)) {
                event.setCancelled(true);
                event.setTarget(null);
            }
        }
    }

    /**
     * Decides whether a mob type leaves a DNA holder alone. Matching types, the spider pair, the
     * piglin pair and the three skeleton kinds count as kin. Bat DNA adds common night mobs only
     * at night. The player is used only to read the world time.
     */
    private boolean isMobNeutralToDNA(final EntityType mobType, final EntityType active, final Player player) {
        if (active == null || mobType == null) {
            return false;
        }
        if (mobType == active) {
            return true;
        }
        if (active == EntityType.SPIDER && mobType == EntityType.CAVE_SPIDER) {
            return true;
        }
        if (active == EntityType.CAVE_SPIDER && mobType == EntityType.SPIDER) {
            return true;
        }
        if (active == EntityType.PIGLIN_BRUTE && mobType == EntityType.PIGLIN) {
            return true;
        }
        if (active == EntityType.PIGLIN && mobType == EntityType.PIGLIN_BRUTE) {
            return true;
        }
        if (active == EntityType.SKELETON && (mobType == EntityType.STRAY || mobType == EntityType.WITHER_SKELETON)) {
            return true;
        }
        if (active == EntityType.STRAY && (mobType == EntityType.SKELETON || mobType == EntityType.WITHER_SKELETON)) {
            return true;
        }
        if (active == EntityType.WITHER_SKELETON && (mobType == EntityType.SKELETON || mobType == EntityType.STRAY)) {
            return true;
        }
        // Bat DNA: common night mobs leave the player alone at night
        if (active == EntityType.BAT) {
            final long time = player.getWorld().getTime();
            // The night window is 12300–23849. From 23850 on, mobs are no longer neutral, even
            // though applyPassives still gives bat speed for any time from 12300.
            final boolean isNight = time >= 12300L && time < 23850L;
            return isNight && (mobType == EntityType.ZOMBIE || mobType == EntityType.SKELETON || mobType == EntityType.SPIDER || mobType == EntityType.CAVE_SPIDER);
        }
        return false;
    }

    @EventHandler
    public void onStrayShoot(final EntityShootBowEvent event) {
        // Tags the arrow only while the shooter has STRAY DNA. onPlayerHit later checks the tag
        // rather than the DNA.
        if (event.getEntity() instanceof Player player) {
            if (!this.isActive(player, EntityType.STRAY)) {
                return;
            }
            if (event.getProjectile() instanceof Arrow arrow) {
                arrow.getPersistentDataContainer().set(this.frostShotKey, PersistentDataType.BYTE, (byte) 1);
            }
        }
    }

    /**
     * Handles several damage causes despite its name: slime and magma landings, wither immunity,
     * breeze and camel landings. It runs at normal priority, so it acts before onPlayerTakeDamage
     * at HIGHEST.
     */
    @EventHandler
    public void onPlayerFall(final EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        final EntityType active = this.getActive(player);
        if (active == null) {
            return;
        }
        if (active == EntityType.SLIME && event.getCause() == EntityDamageEvent.DamageCause.FALL) {
            event.setCancelled(true);
            final double dmg = event.getDamage();
            // Cancels the fall and bounces up by a tenth of the damage, so a 10-damage fall
            // launches with Y 1.0. Horizontal velocity is kept.
            player.setVelocity(player.getVelocity().setY(dmg * 0.1));
            player.getWorld().playSound(player.getLocation(), Sound.ENTITY_SLIME_JUMP, 1.0f, 1.0f);
        }
        // Only a fall while the jump flag is set counts as a slam. Entities within the configured
        // radius horizontally and 2 blocks vertically take the configured damage, credited to the
        // player, and the flag is cleared so the next fall is normal.
        if (active == EntityType.MAGMA_CUBE && event.getCause() == EntityDamageEvent.DamageCause.FALL && player.getPersistentDataContainer().has(this.magmaJumpKey, PersistentDataType.BYTE)) {
            event.setCancelled(true);
            event.setDamage(0.0);
            player.getPersistentDataContainer().remove(this.magmaJumpKey);
            final double rad = this.cfg.getRadius("magma-cube-land");
            final double dmg = this.cfg.getMagmaCubeDamage();
            for (final Entity e : player.getNearbyEntities(rad, 2.0, rad)) {
                if (e instanceof LivingEntity le) {
                    if (e.equals(player)) {
                        continue;
                    }
                    le.damage(dmg, player);
                }
            }
            player.getWorld().playSound(player.getLocation(), Sound.ENTITY_MAGMA_CUBE_SQUISH, 1.0f, 1.0f);
        }
        if (active == EntityType.WITHER_SKELETON && event.getCause() == EntityDamageEvent.DamageCause.WITHER) {
            event.setCancelled(true);
        }
        // Checks only the breeze flag, not the current DNA beyond having one, because the flag was
        // set by the wind burst itself. It is cleared at the first fall damage after the launch.
        if (event.getCause() == EntityDamageEvent.DamageCause.FALL) {
            final UUID uuid = player.getUniqueId();
            if (this.breezeLaunching.contains(uuid)) {
                event.setCancelled(true);
                this.breezeLaunching.remove(uuid);
                player.getWorld().playSound(player.getLocation(), Sound.ENTITY_BREEZE_LAND, 1.0f, 1.0f);
            }
        }
        // The camel cooldown starts at landing, so it runs from the end of the leap rather than
        // from the click.
        if (active == EntityType.CAMEL && event.getCause() == EntityDamageEvent.DamageCause.FALL) {
            final UUID uuid = player.getUniqueId();
            if (this.camelLeaping.contains(uuid)) {
                event.setCancelled(true);
                this.camelLeaping.remove(uuid);
                player.getWorld().playSound(player.getLocation(), Sound.ENTITY_CAMEL_STEP, 1.0f, 0.8f);
                this.camelCd.put(uuid, System.currentTimeMillis());
            }
        }
    }

    /**
     * Runs at HIGHEST in this order: camel interruption, neutral-mob cancel, evoker shield, cat
     * revive, bee shield. It also receives events already cancelled earlier, which is why the
     * evoker and cat branches check isCancelled.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerTakeDamage(final EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        final EntityType active = this.getActive(player);
        if (active == null) {
            return;
        }
        final UUID uuid = player.getUniqueId();
        final long now = System.currentTimeMillis();
        // Any damage other than a fall breaks a charge in progress or a locked charge, and
        // cleanCamelChargeState restores the saved XP bar.
        if (active == EntityType.CAMEL && event.getCause() != EntityDamageEvent.DamageCause.FALL && (this.camelLockedCharge.containsKey(uuid) || this.camelChargeTicks.containsKey(uuid))) {
            this.cleanCamelChargeState(player);
        }
        if (event instanceof EntityDamageByEntityEvent ede) {
            Entity damager = ede.getDamager();
            EntityType damagerType = damager.getType();
            // A projectile counts as its shooter, so a skeleton's arrow is judged as coming from a
            // skeleton.
            if (damager instanceof Projectile proj) {
                if (proj.getShooter() instanceof Entity shooter) {
                    damagerType = shooter.getType();
                }
            }
            if (this.isMobNeutralToDNA(damagerType, active, player)) {
                event.setCancelled(true);
                if (damager instanceof Mob mob) {
                    mob.setTarget(null);
                }
                return;
            }
        }
        if (active == EntityType.EVOKER && !event.isCancelled()) {
            final Long shieldExpire = this.evokerShieldExpire.get(uuid);
            // While the shield lasts, every hit is cancelled.
            if (shieldExpire != null && now < shieldExpire) {
                event.setCancelled(true);
                player.getWorld().spawnParticle(Particle.TOTEM_OF_UNDYING, player.getLocation().add(0.0, 1.0, 0.0), 5, 0.3, 0.3, 0.3, 0.05);
                return;
            }
            // Example: 10 health, 4 final damage and a trigger of 8 leave 6, which is below 8 and
            // above 0, so the hit is cancelled and the shield starts. A hit that would leave 0 or
            // less is not caught here. The cooldown and the configured shield length (ticks ×50
            // ms) apply.
            final double triggerHp = this.cfg.getEvokerTriggerHealth();
            final double resultHp = player.getHealth() - event.getFinalDamage();
            if (resultHp < triggerHp && resultHp > 0.0) {
                final long rem = this.remaining(this.evokerCd, uuid, this.cfg.getCooldownMs("evoker-totem-resonance"));
                if (rem <= 0L) {
                    final long shieldDurationMs = this.cfg.getDuration("evoker-shield") * 50L;
                    this.evokerShieldExpire.put(uuid, now + shieldDurationMs);
                    event.setCancelled(true);
                    player.playEffect(EntityEffect.TOTEM_RESURRECT);
                    // 100 ticks of Absorption II, 900 ticks of Regeneration II and 800 ticks of
                    // Fire Resistance follow the totem animation.
                    player.addPotionEffect(new PotionEffect(PotionEffectType.ABSORPTION, 100, 1));
                    player.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 900, 1));
                    player.addPotionEffect(new PotionEffect(PotionEffectType.FIRE_RESISTANCE, 800, 0));
                    player.getWorld().playSound(player.getLocation(), Sound.ITEM_TOTEM_USE, 1.0f, 1.0f);
                    player.sendActionBar(LegacyComponentSerializer.legacySection().deserialize(this.cfg.messageNoPrefix("ability.evoker-shield-activated")));
                    this.evokerCd.put(uuid, now);
                    return;
                }
            }
        }
        if (active == EntityType.CAT && !event.isCancelled()) {
            // Only hits that would bring health to 0 or below can roll. The chance is a percentage
            // out of nextInt(100), gated by the cooldown. A success cancels the hit and sets
            // health to 1.0.
            final double resultHp = player.getHealth() - event.getFinalDamage();
            if (resultHp <= 0.0) {
                final long rem = this.remaining(this.catCd, uuid, this.cfg.getCooldownMs("cat-nine-lives"));
                if (rem <= 0L && this.random.nextInt(100) < this.cfg.getCatNineLivesChance()) {
                    event.setCancelled(true);
                    player.setHealth(1.0);
                    player.getWorld().playSound(player.getLocation(), Sound.ENTITY_CAT_PURREOW, 1.0f, 1.0f);
                    player.getWorld().spawnParticle(Particle.HEART, player.getLocation().add(0.0, 2.0, 0.0), 10, 0.5, 0.3, 0.5, 0.05);
                    player.sendActionBar(LegacyComponentSerializer.legacySection().deserialize(this.cfg.messageNoPrefix("ability.cat-nine-lives-saved")));
                    this.catCd.put(uuid, now);
                }
            }
        }
        if (active == EntityType.BEE) {
            final Long shieldExpire = this.beeShieldExpire.get(uuid);
            if (shieldExpire != null && now < shieldExpire) {
                if (event instanceof EntityDamageByEntityEvent ede) {
                    final Entity damager = ede.getDamager();
                    if (damager instanceof LivingEntity le && !(damager instanceof Player)) {
                        le.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 40, 0));
                    } else if (damager instanceof Player attacker) {
                        attacker.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 40, 0));
                    }
                }
                // Dampen horizontal knockback on the next tick
                this.plugin.getServer().getScheduler().runTaskLater(this.plugin, () -> {
                    if (player.isOnline()) {
                        final Vector vel = player.getVelocity();
                        player.setVelocity(new Vector(vel.getX() * 0.2, vel.getY(), vel.getZ() * 0.2));
                    }
                }, 1L);
            }
        }
    }

    /**
     * Move events also fire when only the head turns, so both branches run very often.
     */
    @EventHandler
    public void onMove(final PlayerMoveEvent event) {
        final Player player = event.getPlayer();
        final EntityType active = this.getActive(player);
        if (active == null) {
            return;
        }
        if (active == EntityType.SPIDER) {
            final Location loc = player.getLocation();
            final Block n = loc.getBlock().getRelative(BlockFace.NORTH);
            final Block s = loc.getBlock().getRelative(BlockFace.SOUTH);
            final Block e = loc.getBlock().getRelative(BlockFace.EAST);
            final Block w = loc.getBlock().getRelative(BlockFace.WEST);
            // Counts as clinging when any of the four horizontal neighbours of the feet block is
            // solid and the player is off the ground. Any horizontal motion sets Y to 0.2 to
            // climb. Otherwise Y becomes max(vy, 0), so a falling vy of -0.3 becomes 0 and the
            // player hangs in place.
            final boolean wall = n.getType().isSolid() || s.getType().isSolid() || e.getType().isSolid() || w.getType().isSolid();
            if (wall && !player.isOnGround()) {
                final Vector vel = player.getVelocity();
                final double clampedY = Math.max(vel.getY(), 0.0);
                final boolean hasHorizontalMovement = Math.abs(vel.getX()) > 0.01 || Math.abs(vel.getZ()) > 0.01;
                final double newY = hasHorizontalMovement ? 0.2 : clampedY;
                player.setVelocity(new Vector(vel.getX(), newY, vel.getZ()));
            }
        }
        if (active == EntityType.STRIDER) {
            final Location to = event.getTo();
            if (to == null) {
                return;
            }
            // Scans a square of side 2r+1 one block below the destination; radius 2 gives 5×5 = 25
            // blocks. Only level-0 lava, meaning source blocks, is converted; flowing lava is left
            // alone.
            final int bx = to.getBlockX();
            final int by = to.getBlockY();
            final int bz = to.getBlockZ();
            final int radius = this.cfg.getStriderLavaRadius();
            // Turn lava source blocks underfoot into temporary magma blocks
            for (int dx = -radius; dx <= radius; ++dx) {
                for (int dz = -radius; dz <= radius; ++dz) {
                    final Block below = player.getWorld().getBlockAt(bx + dx, by - 1, bz + dz);
                    if (below.getType() == Material.LAVA) {
                        // Lava block data implements Levelled, so this cast holds for any block
                        // that passed the LAVA check.
                        final Levelled lava = (Levelled) below.getBlockData();
                        if (lava.getLevel() == 0) {
                            below.setType(Material.MAGMA_BLOCK);
                            this.tempLavaBlocks.put(below.getLocation(), System.currentTimeMillis());
                        }
                    }
                }
            }
        }
    }

    @EventHandler
    public void onEntityDeath(final EntityDeathEvent event) {
        // Only kills credited to a player with PIGLIN DNA add drops.
        final Player killer = event.getEntity().getKiller();
        if (killer == null) {
            return;
        }
        final EntityType active = this.getActive(killer);
        if (active != EntityType.PIGLIN) {
            return;
        }
        // The ingot roll comes first, and nuggets are rolled only when it fails. Amounts are min +
        // nextInt(max-min+1): min 1 and max 3 give 1–3. max must be at least min, otherwise
        // nextInt gets a bound below 1 and throws IllegalArgumentException.
        if (this.random.nextInt(100) < this.cfg.getPiglinGoldIngotChance()) {
            final int min = this.cfg.getPiglinGoldIngotMin();
            final int max = this.cfg.getPiglinGoldIngotMax();
            final int amount = min + this.random.nextInt(max - min + 1);
            event.getDrops().add(new ItemStack(Material.GOLD_INGOT, amount));
        } else if (this.random.nextInt(100) < this.cfg.getPiglinGoldNuggetChance()) {
            final int min = this.cfg.getPiglinGoldNuggetMin();
            final int max = this.cfg.getPiglinGoldNuggetMax();
            final int amount = min + this.random.nextInt(max - min + 1);
            event.getDrops().add(new ItemStack(Material.GOLD_NUGGET, amount));
        }
    }

    /**
     * Restores the XP progress and level saved when charging began; if charging never started,
     * nothing is restored. It also clears the right-click time, tick count and locked ratio, and
     * leaves camelLeaping alone so a leap already in the air still ends normally.
     */
    private void cleanCamelChargeState(final Player player) {
        final UUID uuid = player.getUniqueId();
        final Float origExp = this.camelOriginalExp.remove(uuid);
        final Integer origLevel = this.camelOriginalLevel.remove(uuid);
        if (origExp != null) {
            player.setExp(origExp);
        }
        if (origLevel != null) {
            player.setLevel(origLevel);
        }
        this.camelRightClickTime.remove(uuid);
        this.camelChargeTicks.remove(uuid);
        this.camelLockedCharge.remove(uuid);
    }

    // Camel leap: sneak + right-click to charge (shown on the XP bar), release to lock, then jump to leap
    private void tickCamelCharge(final Player player, final long now) {
        final UUID uuid = player.getUniqueId();
        // When the player no longer has CAMEL DNA, any leftover charge or lock is dropped and the
        // XP bar is restored.
        if (!this.isActive(player, EntityType.CAMEL)) {
            if (this.camelChargeTicks.containsKey(uuid) || this.camelLockedCharge.containsKey(uuid)) {
                this.cleanCamelChargeState(player);
            }
            return;
        }
        if (this.camelLeaping.contains(uuid)) {
            // A landing that deals no fall damage (a ledge, water) ends the leap here instead of
            // in onPlayerFall.
            if (player.isOnGround() || player.isInWater()) {
                this.camelLeaping.remove(uuid);
                this.camelCd.put(uuid, now);
            }
            return;
        }
        final Float lockedRatio = this.camelLockedCharge.get(uuid);
        if (lockedRatio != null) {
            // Leaving the ground with upward speed above 0.1 counts as the jump that releases a
            // locked charge. Until then the lock waits indefinitely.
            final boolean jumping = !player.isOnGround() && player.getVelocity().getY() > 0.1;
            if (jumping) {
                final float ratio = lockedRatio;
                this.cleanCamelChargeState(player);
                // The locked ratio adds up to 0.8 to a base upward speed of 1.0. Ratio 0 gives
                // 1.0, ratio 0.5 gives 1.4, and ratio 1 gives 1.8.
                final double yVelocity = 1.0 + ratio * 0.8;
                player.setVelocity(new Vector(0.0, yVelocity, 0.0));
                // Marks the leap so the next fall damage is cancelled. The camel cooldown is only
                // stamped on landing, in onPlayerFall or the check above, not here.
                this.camelLeaping.add(uuid);
                player.getWorld().playSound(player.getLocation(), Sound.ENTITY_CAMEL_DASH, 1.0f, 1.0f);
                player.getWorld().spawnParticle(Particle.CLOUD, player.getLocation(), 15, 0.5, 0.2, 0.5, 0.1);
                player.sendActionBar(LegacyComponentSerializer.legacySection().deserialize(this.cfg.messageNoPrefix("ability.camel-leap")));
            }
            return;
        }
        final Long lastRc = this.camelRightClickTime.get(uuid);
        // Charging needs sneaking plus a right-click within the last 500 ms. It stops once
        // right-clicks stop arriving or sneak is released.
        final boolean recentRightClick = lastRc != null && now - lastRc < 500L;
        final boolean sneaking = player.isSneaking();
        final boolean charging = sneaking && recentRightClick;
        if (charging) {
            int ticks = this.camelChargeTicks.getOrDefault(uuid, 0) + 1;
            // The first 40 ticks (2 s) are the minimum charge, and the configured hold is added on
            // top. For example, a configured 60 gives maxHold 100. The XP bar shows ticks/maxHold,
            // kept at or below 0.999, so 70 ticks shows 0.7. The level is shown as 0 while
            // charging.
            final int maxHold = this.cfg.getDuration("camel-charge-max-hold") + 40;
            ticks = Math.min(ticks, maxHold);
            this.camelChargeTicks.put(uuid, ticks);
            // Saved only on the first charging tick, so repeated ticks never overwrite the
            // player's real XP with the meter value.
            if (!this.camelOriginalExp.containsKey(uuid)) {
                this.camelOriginalExp.put(uuid, player.getExp());
                this.camelOriginalLevel.put(uuid, player.getLevel());
            }
            final float progress = Math.min(0.999f, ticks / (float) maxHold);
            player.setExp(progress);
            player.setLevel(0);
            // Dust appears every 5 ticks. A bass note plays every 10 ticks with a pitch rising
            // from 0.5 toward 2.0 as progress goes from 0 to 1.
            if (ticks % 5 == 0) {
                player.getWorld().spawnParticle(Particle.DUST, player.getLocation().add(0.0, 0.5, 0.0), 3, 0.3, 0.2, 0.3, 0.0, new Particle.DustOptions(Color.fromRGB(194, 178, 128), 1.0f));
            }
            if (ticks % 10 == 0) {
                player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 0.3f, 0.5f + progress * 1.5f);
            }
        } else {
            // On release, 40 or more ticks locks a ratio of (ticks-40)/(maxHold-40). With maxHold
            // 100, holding 70 ticks gives 30/60 = 0.5, and the tick cap keeps the ratio at 1 or
            // below. A shorter charge is discarded and the XP bar restored.
            final int chargedTicks = this.camelChargeTicks.getOrDefault(uuid, 0);
            if (chargedTicks >= 40) {
                final int maxHold = this.cfg.getDuration("camel-charge-max-hold") + 40;
                final float ratio = Math.min(1.0f, (chargedTicks - 40.0f) / (maxHold - 40));
                this.camelLockedCharge.put(uuid, ratio);
                this.camelChargeTicks.remove(uuid);
                player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 0.8f, 1.2f);
                player.sendActionBar(LegacyComponentSerializer.legacySection().deserialize("§a§lCharge Locked! §7Jump to leap!"));
            } else if (chargedTicks > 0) {
                this.cleanCamelChargeState(player);
            }
        }
    }

    /**
     * Called once a second. Particles mark a running shield. An expired end time is removed on the
     * first run after it passes. This only happens while the matching DNA is still active;
     * otherwise deactivateDNA removes the entry.
     */
    private void tickShieldEffects(final Player player, final long now) {
        final UUID uuid = player.getUniqueId();
        if (this.isActive(player, EntityType.EVOKER)) {
            final Long expire = this.evokerShieldExpire.get(uuid);
            if (expire != null && now < expire) {
                player.getWorld().spawnParticle(Particle.TOTEM_OF_UNDYING, player.getLocation().add(0.0, 1.0, 0.0), 5, 0.4, 0.5, 0.4, 0.02);
            } else if (expire != null) {
                this.evokerShieldExpire.remove(uuid);
            }
        }
        if (this.isActive(player, EntityType.BEE)) {
            final Long expire = this.beeShieldExpire.get(uuid);
            if (expire != null && now < expire) {
                player.getWorld().spawnParticle(Particle.FALLING_HONEY, player.getLocation().add(0.0, 1.5, 0.0), 3, 0.4, 0.3, 0.4, 0.02);
                player.getWorld().spawnParticle(Particle.DRIPPING_HONEY, player.getLocation().add(0.0, 2.0, 0.0), 2, 0.3, 0.2, 0.3, 0.01);
            } else if (expire != null) {
                this.beeShieldExpire.remove(uuid);
            }
        }
    }

    /**
     * Called once a second. For each mark past its end time, the target's direct glow is removed
     * if the server can still find the entity, and both mark entries are deleted. The GLOWING
     * potion effect set with the mark runs out on its own.
     */
    private void cleanupPillagerMarks(final long now) {
        final Iterator<Map.Entry<UUID, Long>> it = this.pillagerMarkExpire.entrySet().iterator();
        while (it.hasNext()) {
            final Map.Entry<UUID, Long> entry = it.next();
            if (now >= entry.getValue()) {
                final UUID playerUuid = entry.getKey();
                final UUID targetUuid = this.pillagerMarkTarget.remove(playerUuid);
                if (targetUuid != null) {
                    final Entity target = plugin.getServer().getEntity(targetUuid);
                    if (target instanceof LivingEntity le) {
                        le.setGlowing(false);
                    }
                }
                it.remove();
            }
        }
    }

    @EventHandler
    public void onPlayerDeath(final PlayerDeathEvent event) {
        // Dying ends any camel charge, restoring the XP bar, and drops the breeze launch flag so a
        // later fall is not excused.
        final Player player = event.getEntity();
        this.cleanCamelChargeState(player);
        this.breezeLaunching.remove(player.getUniqueId());
    }

    @EventHandler
    public void onPlayerQuit(final PlayerQuitEvent event) {
        // Quitting clears the same camel and breeze state as death. This handler leaves the
        // cooldown maps alone, so the stored times stay and keep counting down by wall-clock time.
        final Player player = event.getPlayer();
        this.cleanCamelChargeState(player);
        this.breezeLaunching.remove(player.getUniqueId());
    }
}
