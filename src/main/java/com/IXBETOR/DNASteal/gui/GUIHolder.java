/*
 * Marks inventories built by GUIManager and records which of its four screens each one is.
 */
package com.IXBETOR.DNASteal.gui;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * Custom InventoryHolder that identifies GUIManager-created inventories.
 */
public class GUIHolder implements InventoryHolder {

    public enum GUIType {
        PAGE1,
        PAGE2,
        INFO,
        RECIPE
    }

    private final GUIType type;
    private Inventory inventory;

    public GUIHolder(GUIType type) {
        this.type = type;
    }

    public GUIType getType() {
        return type;
    }

    /**
     * Set right after Bukkit.createInventory, which needs the holder first; getInventory returns
     * null until then.
     */
    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
