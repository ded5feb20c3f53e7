// Stand-in of the Paper API: a recipe.
package org.bukkit.inventory;

public interface Recipe {
  ItemStack getResult();
}
