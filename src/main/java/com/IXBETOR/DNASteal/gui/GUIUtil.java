package com.IXBETOR.DNASteal.gui;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Shared pieces of the DNA menus: the border and the buttons.
 */
public final class GUIUtil {

    private GUIUtil() {
    }

    /** Fills the top and bottom rows and the outer columns with blank panes. */
    public static void fillBorders(Inventory inv) {
        // The single-space name replaces the pane's default item name, so hovering a border shows
        // nothing readable.
        ItemStack pane = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta meta = pane.getItemMeta();
        meta.setDisplayName(" ");
        pane.setItemMeta(meta);
        int size = inv.getSize();
        for (int slot = 0; slot < size; slot++) {
            int col = slot % 9;
            // A slot is border if it is in the first row, the last row, or column 0 or 8. For 27
            // slots that is 0-8, 18-26, 9 and 17. A 9-slot inventory is all border.
            if (slot < 9 || slot >= size - 9 || col == 0 || col == 8) {
                inv.setItem(slot, pane);
            }
        }
    }

    /**
     * A button carrying its action under the key, which GUIManager.onClick reads back.
     */
    public static ItemStack createButton(Material material, String name, String loreLine, String action, NamespacedKey key) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        // With a null lore line the button keeps no lore.
        if (loreLine != null) meta.setLore(List.of(loreLine));
        // GUIManager.onClick can read the action only if it is given this same key.
        meta.getPersistentDataContainer().set(key, PersistentDataType.STRING, action);
        item.setItemMeta(meta);
        return item;
    }

    public static ItemStack createNavButton(String name, String action, NamespacedKey key) {
        return createButton(Material.ARROW, name, ChatColor.GRAY + "Click to go there.", action, key);
    }
}
