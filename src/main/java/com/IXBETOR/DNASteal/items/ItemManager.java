/*
 * Builds the plugin's two kinds of special item and tells them apart from ordinary items by marks
 * in their persistent data container, never by material or display name. The DNA Extractor carries
 * a byte marker plus an integer use count that is mirrored into its lore. Each mob's DNA item
 * carries the name of its EntityType, which getDNAType turns back into the type. The constructor
 * creates the three keys and then registers the extractor's shaped recipe from the configured
 * shape and ingredients. The listeners call the build, check and use-count methods.
 */
package com.IXBETOR.DNASteal.items;

import com.IXBETOR.DNASteal.DNAType;
import com.IXBETOR.DNASteal.Main;
import com.IXBETOR.DNASteal.config.ConfigManager;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Builds and recognises the DNA Extractor and the mobs' DNA items, and registers the extractor's
 * recipe.
 */
public class ItemManager {

    private final Main plugin;
    private final ConfigManager cfg;
    /** Marks the DNA Extractor; its remaining uses are kept under usesKey. */
    private final NamespacedKey extractorKey;
    private final NamespacedKey usesKey;
    /**
     * Holds the EntityType name of a DNA item. Several types share one material, so this mark, not
     * the material, tells which DNA an item is.
     */
    private final NamespacedKey dnaKey;

    /**
     * The keys must be assigned before registerRecipe runs, because the recipe's result comes from
     * getDNAExtractor, which writes under extractorKey and usesKey.
     */
    public ItemManager(Main plugin, ConfigManager cfg) {
        this.plugin = plugin;
        this.cfg = cfg;
        this.extractorKey = new NamespacedKey(plugin, "dna_extractor");
        this.usesKey = new NamespacedKey(plugin, "extractor_uses");
        this.dnaKey = new NamespacedKey(plugin, "dna_type");
        registerRecipe();
    }

    private void registerRecipe() {
        // The recipe key is built from the same string as extractorKey, but it names the recipe in
        // the server's recipe list and does not mark items.
        ShapedRecipe recipe = new ShapedRecipe(new NamespacedKey(plugin, "dna_extractor"), getDNAExtractor());
        // Each configured string is one row of the crafting grid, and each character in it is a
        // symbol that the ingredient section maps to a material.
        recipe.shape(cfg.getRecipeShape().toArray(new String[0]));
        ConfigurationSection ingredients = cfg.getRecipeIngredients();
        if (ingredients != null) {
            // Only the first character of each ingredient key is used as the symbol, so a key of
            // "B" or "Blaze" both map the symbol B.
            for (String key : ingredients.getKeys(false)) {
                String matName = ingredients.getString(key);
                try {
                    // The configured name is upper-cased before the enum lookup, so "blaze_rod"
                    // resolves to BLAZE_ROD; an unknown name, or a key with no string value, is
                    // logged and skipped, and the recipe is still added without that ingredient.
                    recipe.setIngredient(key.charAt(0), Material.valueOf(matName.toUpperCase()));
                } catch (IllegalArgumentException | NullPointerException e) {
                    plugin.getLogger().warning("Invalid material in config recipe: " + matName);
                }
            }
        }
        Bukkit.addRecipe(recipe);
    }

    /**
     * Each call builds a new extractor with the full configured durability, so the crafted result
     * and any extractor given out start with the same number of uses.
     */
    public ItemStack getDNAExtractor() {
        ItemStack item = new ItemStack(Material.BLAZE_ROD);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.AQUA.toString() + ChatColor.BOLD + "DNA Extractor");
        meta.getPersistentDataContainer().set(extractorKey, PersistentDataType.BYTE, (byte) 1);
        item.setItemMeta(meta);
        // This has to come after setItemMeta: setExtractorUses reads the item's meta again and
        // writes it back with the uses and lore added, and calling it before would let the meta
        // written above overwrite them.
        setExtractorUses(item, cfg.getExtractorDurability());
        return item;
    }

    /**
     * The type's name is stored exactly as EntityType.name() gives it, which is the form
     * getDNAType passes back to EntityType.valueOf.
     */
    public ItemStack getMobDNAItem(EntityType type) {
        DNAType dna = DNAType.fromEntityType(type);
        ItemStack item = new ItemStack(dna.getDnaMaterial());
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.GREEN + dna.getDisplayName() + " DNA");
        meta.setLore(List.of(
                ChatColor.GRAY + "Ability: " + ChatColor.AQUA + cfg.getAbilityName(dna),
                ChatColor.YELLOW + "Right-click to consume."));
        meta.getPersistentDataContainer().set(dnaKey, PersistentDataType.STRING, type.name());
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Only the presence of the byte marker counts, not its value, so a renamed blaze rod without
     * the marker is not an extractor.
     */
    public boolean isDNAExtractor(ItemStack item) {
        return item != null && item.hasItemMeta()
                && item.getItemMeta().getPersistentDataContainer().has(extractorKey, PersistentDataType.BYTE);
    }

    /**
     * @return the entity type whose DNA the item is, or null for any other item
     */
    public EntityType getDNAType(ItemStack item) {
        // Ordinary items, empty hands and items without the mark all give null, which the
        // listeners treat as not a DNA item.
        if (item == null || !item.hasItemMeta()) return null;
        String name = item.getItemMeta().getPersistentDataContainer().get(dnaKey, PersistentDataType.STRING);
        if (name == null) return null;
        try {
            // A stored name that no longer matches any EntityType gives null instead of throwing,
            // so such an item simply stops acting as DNA.
            return EntityType.valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * An extractor without a stored count reads as 0 uses.
     */
    public int getExtractorUses(ItemStack extractor) {
        Integer uses = extractor.getItemMeta().getPersistentDataContainer().get(usesKey, PersistentDataType.INTEGER);
        return uses != null ? uses : 0;
    }

    /** Stores the uses left on the extractor and shows them in its lore. */
    public void setExtractorUses(ItemStack extractor, int uses) {
        // The meta is a working copy, so the count and lore only take effect once setItemMeta
        // writes it back at the end.
        ItemMeta meta = extractor.getItemMeta();
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        pdc.set(usesKey, PersistentDataType.INTEGER, uses);
        // The whole lore is replaced on each update, so any other lore lines on the extractor are
        // lost.
        meta.setLore(List.of(
                ChatColor.GRAY + "Right-click a mob to extract its DNA.",
                ChatColor.YELLOW + "Uses left: " + ChatColor.WHITE + uses));
        extractor.setItemMeta(meta);
    }
}
