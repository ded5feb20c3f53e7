// Stand-in of the Paper API: the data of a fluid block; level 0 is a source.
package org.bukkit.block.data;

import org.bukkit.Material;

public class Levelled extends BlockData {
  private int level;

  public Levelled(Material material, int level) { super(material); this.level = level; }

  public int getLevel() { return level; }
  public void setLevel(int level) { this.level = level; }
}
