/*
 * Handles a right-click on an entity while the DNA Extractor is in the main hand. The click is
 * cancelled first, then the use permission and whether the clicked mob has a DNA type are checked.
 * A random roll against the configured chance decides whether a DNA item is added to the inventory
 * and the player's extraction count goes up. Every attempt on a supported mob then takes one use
 * from the extractor, which is removed from the hand when no uses remain.
 */
package com.IXBETOR.DNASteal.listeners;

import com.IXBETOR.DNASteal.DNAType;
import com.IXBETOR.DNASteal.Main;
import com.IXBETOR.DNASteal.config.ConfigManager;
import com.IXBETOR.DNASteal.data.PlayerDataManager;
import com.IXBETOR.DNASteal.items.ItemManager;

import java.util.Random;

import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * Right-clicking a mob with the DNA Extractor tries to extract that mob's DNA.
 */
public class ExtractionListener implements Listener {

    private final Main plugin;
    private final ConfigManager cfg;
    private final ItemManager itemManager;
    private final PlayerDataManager dataManager;
    /**
     * A single generator for the listener, used only for the extraction roll.
     */
    private final Random random = new Random();

    public ExtractionListener(Main plugin, ConfigManager cfg, ItemManager itemManager, PlayerDataManager dataManager) {
        this.plugin = plugin;
        this.cfg = cfg;
        this.itemManager = itemManager;
        this.dataManager = dataManager;
    }

    @EventHandler
    public void onExtract(PlayerInteractEntityEvent event) {
        // Off-hand events are skipped so that one click is handled once, and the extractor is only
        // ever read from the main hand.
        if (event.getHand() != EquipmentSlot.HAND) return;
        Player player = event.getPlayer();
        // The item is taken from the player's main hand because this event does not carry the
        // clicked item.
        ItemStack extractor = player.getInventory().getItemInMainHand();
        if (!itemManager.isDNAExtractor(extractor)) return;
        // Cancelling before the checks stops the click's normal effect on the mob even when the
        // extraction is refused.
        event.setCancelled(true);

        if (!player.hasPermission(cfg.getUsePermission())) {
            player.sendMessage(cfg.message("command.no-permission"));
            return;
        }

        Entity target = event.getRightClicked();
        DNAType dna = DNAType.fromEntityType(target.getType());
        // A mob without DNA costs no use of the extractor.
        if (dna == null) {
            player.sendMessage(cfg.message("extraction.unsupported", "{mob}", target.getName()));
            return;
        }

        // nextInt(100) yields 0 to 99, so a configured chance of 30 succeeds on 30 of the 100
        // values; 100 always succeeds and 0 never does.
        if (random.nextInt(100) < cfg.getExtractionChance()) {
            // The DNA item is built from the DNAType's own entity type, the same value the item's
            // mark will later turn back into.
            player.getInventory().addItem(itemManager.getMobDNAItem(dna.getEntityType()));
            dataManager.incrementExtractionCount(player.getUniqueId());
            player.sendMessage(cfg.message("extraction.success", "{mob}", dna.getDisplayName()));
            player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1.0f, 1.0f);
        } else {
            player.sendMessage(cfg.message("extraction.failed", "{mob}", dna.getDisplayName()));
        }

        // The use is taken after both success and failure, so each attempt on a supported mob
        // costs one use.
        int uses = itemManager.getExtractorUses(extractor) - 1;
        // With 1 use left the result is 0 and the extractor is removed; with 5 left it is
        // rewritten with 4, which also updates its lore.
        if (uses <= 0) {
            player.getInventory().setItemInMainHand(null);
            player.sendMessage(cfg.message("extraction.extractor-broke"));
        } else {
            itemManager.setExtractorUses(extractor, uses);
        }
    }
}
