// Stand-in of the Paper API: a shaped crafting recipe.
package org.bukkit.inventory;

import java.util.*;
import org.bukkit.*;

public class ShapedRecipe implements Recipe {
  private final NamespacedKey key;
  private final ItemStack result;
  private String[] rows = {};
  private final Map<Character, ItemStack> ingredients = new LinkedHashMap<>();

  public ShapedRecipe(NamespacedKey key, ItemStack result) { this.key = key; this.result = result.clone(); }

  public NamespacedKey getKey() { return key; }
  @Override public ItemStack getResult() { return result.clone(); }
  public String[] getShape() { return rows.clone(); }

  public ShapedRecipe shape(String... shape) {
    if (shape.length < 1 || shape.length > 3) throw new IllegalArgumentException("Crafting recipes should be 1, 2 or 3 rows, not " + shape.length);
    for (String r : shape) {
      if (r.length() < 1 || r.length() > 3) throw new IllegalArgumentException("Crafting rows should be 1, 2, or 3 characters, not " + r.length());
      if (r.length() != shape[0].length()) throw new IllegalArgumentException("Crafting recipes must be rectangular");
    }
    rows = shape.clone();
    Map<Character, ItemStack> old = new LinkedHashMap<>(ingredients);
    ingredients.clear();
    for (String r : shape) for (char c : r.toCharArray()) if (c != ' ') ingredients.put(c, old.get(c));
    return this;
  }

  public ShapedRecipe setIngredient(char key, Material m) {
    if (!ingredients.containsKey(key)) throw new IllegalArgumentException("Symbol does not appear in the shape: " + key);
    ingredients.put(key, new ItemStack(m));
    return this;
  }

  public Map<Character, ItemStack> getIngredientMap() {
    Map<Character, ItemStack> r = new LinkedHashMap<>();
    ingredients.forEach((c, i) -> r.put(c, i == null ? null : i.clone()));
    return r;
  }
}
