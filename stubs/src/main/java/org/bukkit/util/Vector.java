// Stand-in of the Paper API: a mutable 3D vector.
package org.bukkit.util;

public class Vector implements Cloneable {
  private double x, y, z;

  public Vector() { }
  public Vector(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

  public double getX() { return x; }
  public double getY() { return y; }
  public double getZ() { return z; }
  public Vector setX(double v) { x = v; return this; }
  public Vector setY(double v) { y = v; return this; }
  public Vector setZ(double v) { z = v; return this; }
  public Vector add(Vector v) { x += v.x; y += v.y; z += v.z; return this; }
  public Vector subtract(Vector v) { x -= v.x; y -= v.y; z -= v.z; return this; }
  public Vector multiply(double m) { x *= m; y *= m; z *= m; return this; }
  public double lengthSquared() { return x * x + y * y + z * z; }
  public double length() { return Math.sqrt(lengthSquared()); }
  /**
   * Multiplies by 1/length where Bukkit divides each part by the length, so results can differ in
   * the last bit.
   */
  public Vector normalize() { return multiply(1 / length()); }

  @Override public Vector clone() {
    try { return (Vector) super.clone(); } catch (CloneNotSupportedException e) { throw new AssertionError(e); }
  }

  @Override public boolean equals(Object o) {
    return o instanceof Vector v && Math.abs(x - v.x) < 1e-6 && Math.abs(y - v.y) < 1e-6 && Math.abs(z - v.z) < 1e-6;
  }

  @Override public int hashCode() { return java.util.Objects.hash(x, y, z); }

  @Override public String toString() { return x + "," + y + "," + z; }
}
