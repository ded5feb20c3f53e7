// Stand-in of the Paper API: an online player (also a command sender).
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.*;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.potion.*;
import org.bukkit.util.Vector;

public class Player extends HumanEntity implements CommandSender {
  private final String name;
  private boolean op, sneaking;
  private float exp;
  private int level;

  public Player(String name, boolean op, Location l) {
    super(EntityType.PLAYER, l, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
    this.name = name;
    this.op = op;
  }

  @Override public String getName() { return name; }
  @Override public boolean isOp() { return op; }
  public void setOp(boolean op) { this.op = op; }
  @Override public boolean hasPermission(String perm) { return op || server.permissionDefault(perm); }
  /**
   * In this stub the message goes to the server output with the player's name in brackets, unlike
   * Paper, which sends it to the player's client.
   */
  @Override public void sendMessage(String message) { server.out("[" + name + "] " + message); }
  public void sendMessage(Component message) { sendMessage(LegacyComponentSerializer.legacySection().serialize(message)); }
  public void sendActionBar(Component message) { server.out("[" + name + " action bar] " + LegacyComponentSerializer.legacySection().serialize(message)); }
  public boolean isOnline() { return !removed; }
  public boolean isSneaking() { return sneaking; }
  public void setSneaking(boolean s) { sneaking = s; }
  public float getExp() { return exp; }
  public void setExp(float e) { exp = e; }
  public int getLevel() { return level; }
  public void setLevel(int l) { level = l; }
  /**
   * Does nothing in this stub; Paper plays the sound at that location for this player.
   */
  public void playSound(Location l, Sound s, float volume, float pitch) { }
  public void playEffect(EntityEffect e) { server.out(name + " shows effect " + e); }

  @Override public String tag() { return name; }

  /** Stand-in: the player jumps (leaves the ground moving up, a move event fires); false when the event is cancelled. */
  public boolean jump() {
    PotionEffect boost = getPotionEffect(PotionEffectType.JUMP_BOOST);
    double vy = 0.42 + (boost == null ? 0 : 0.1 * (boost.getAmplifier() + 1));
    PlayerMoveEvent e = new PlayerMoveEvent(this, getLocation(), getLocation().add(0, vy, 0));
    server.getPluginManager().callEvent(e);
    if (e.isCancelled()) return false;
    Vector v = getVelocity();
    velocity = v.setY(Math.max(v.getY(), vy));
    onGround = false;
    return true;
  }
}
