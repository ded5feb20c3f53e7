// Stand-in of the Paper API: a position with yaw and pitch in a world.
package org.bukkit;

import java.util.Objects;
import org.bukkit.block.Block;
import org.bukkit.util.Vector;

public class Location implements Cloneable {
  private World world;
  private double x, y, z;
  private float yaw, pitch;

  public Location(World world, double x, double y, double z) { this(world, x, y, z, 0, 0); }

  public Location(World world, double x, double y, double z, float yaw, float pitch) {
    this.world = world; this.x = x; this.y = y; this.z = z; this.yaw = yaw; this.pitch = pitch;
  }

  public World getWorld() { return world; }
  public void setWorld(World w) { world = w; }
  public Block getBlock() { return world.getBlockAt(this); }
  public double getX() { return x; }
  public double getY() { return y; }
  public double getZ() { return z; }
  public void setX(double v) { x = v; }
  public void setY(double v) { y = v; }
  public void setZ(double v) { z = v; }
  public int getBlockX() { return (int) Math.floor(x); }
  public int getBlockY() { return (int) Math.floor(y); }
  public int getBlockZ() { return (int) Math.floor(z); }
  public float getYaw() { return yaw; }
  public float getPitch() { return pitch; }
  public void setYaw(float v) { yaw = v; }
  public void setPitch(float v) { pitch = v; }
  public Location add(double dx, double dy, double dz) { x += dx; y += dy; z += dz; return this; }
  public Location add(Vector v) { return add(v.getX(), v.getY(), v.getZ()); }
  public Location subtract(double dx, double dy, double dz) { return add(-dx, -dy, -dz); }
  public Location subtract(Vector v) { return add(-v.getX(), -v.getY(), -v.getZ()); }
  public Vector toVector() { return new Vector(x, y, z); }
  /**
   * No world check here, unlike Bukkit, which throws for a null location or one in another world.
   */
  public double distanceSquared(Location o) { return toVector().subtract(o.toVector()).lengthSquared(); }
  public double distance(Location o) { return Math.sqrt(distanceSquared(o)); }

  public Vector getDirection() {
    double ry = Math.toRadians(yaw), rp = Math.toRadians(pitch), h = Math.cos(rp);
    return new Vector(-Math.sin(ry) * h, -Math.sin(rp), Math.cos(ry) * h);
  }

  @Override public Location clone() {
    try { return (Location) super.clone(); } catch (CloneNotSupportedException e) { throw new AssertionError(e); }
  }

  @Override public boolean equals(Object o) {
    return o instanceof Location l && l.world == world && l.x == x && l.y == y && l.z == z && l.yaw == yaw && l.pitch == pitch;
  }

  @Override public int hashCode() { return Objects.hash(world, x, y, z, yaw, pitch); }

  /**
   * Prints no world, unlike Bukkit's toString, which lists world, x, y, z, pitch and yaw.
   */
  @Override public String toString() { return "Location{" + x + "," + y + "," + z + " yaw " + yaw + " pitch " + pitch + "}"; }
}
