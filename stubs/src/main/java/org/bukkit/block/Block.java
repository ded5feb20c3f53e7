// Stand-in of the Paper API: a block of the stand-in world, read from and written to the world.
package org.bukkit.block;

import org.bukkit.*;
import org.bukkit.block.data.*;

public class Block {
  private final World world;
  private final int x, y, z;

  public Block(World world, int x, int y, int z) { this.world = world; this.x = x; this.y = y; this.z = z; }

  public Material getType() { return world.typeAt(x, y, z); }
  /**
   * Unlike Paper, no block physics run here; the type is just stored, with fluid level 0.
   */
  public void setType(Material type) { world.setBlock(x, y, z, type, 0); }
  public Block getRelative(BlockFace f) { return world.getBlockAt(x + f.getModX(), y + f.getModY(), z + f.getModZ()); }
  public Location getLocation() { return new Location(world, x, y, z); }
  public World getWorld() { return world; }
  public int getX() { return x; }
  public int getY() { return y; }
  public int getZ() { return z; }

  public BlockData getBlockData() {
    Material m = getType();
    return m == Material.LAVA || m == Material.WATER ? new Levelled(m, world.levelAt(x, y, z)) : new BlockData(m);
  }

  public void setBlockData(BlockData d) {
    world.setBlock(x, y, z, d.getMaterial(), d instanceof Levelled l ? l.getLevel() : 0);
  }

  @Override public String toString() { return getType() + " at " + x + " " + y + " " + z; }
}
