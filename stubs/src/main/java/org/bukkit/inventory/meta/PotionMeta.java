// Stand-in of the Paper API: the meta of a potion: its custom effects.
package org.bukkit.inventory.meta;

import java.util.*;
import org.bukkit.potion.PotionEffect;

public class PotionMeta extends ItemMeta {
  /**
   * Only custom effects are kept in this stub; Paper's potion meta also holds a base potion type
   * and a colour.
   */
  private List<PotionEffect> effects = new ArrayList<>();

  public boolean addCustomEffect(PotionEffect e, boolean overwrite) {
    for (int i = 0; i < effects.size(); i++) {
      if (effects.get(i).getType() == e.getType()) {
        if (!overwrite) return false;
        effects.set(i, e);
        return true;
      }
    }
    return effects.add(e);
  }

  public List<PotionEffect> getCustomEffects() { return new ArrayList<>(effects); }
  @Override public boolean isEmpty() { return super.isEmpty() && effects.isEmpty(); }

  @Override public PotionMeta clone() {
    PotionMeta m = (PotionMeta) super.clone();
    m.effects = getCustomEffects();
    return m;
  }

  @Override public boolean equals(Object o) { return super.equals(o) && ((PotionMeta) o).effects.equals(effects); }
  @Override public int hashCode() { return super.hashCode() * 31 + effects.hashCode(); }
}
