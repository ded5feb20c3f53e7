/*
 * Handles a right-click with a mob's DNA item in the main hand. Once the item is recognised, the
 * click is cancelled, then the use permission and the player's unlocked list are checked. On
 * success one item is taken from the stack, the ability is unlocked, the old active ability is
 * turned off through the AbilityListener, and the new type is made active. A refused consume still
 * cancels the click but leaves the item in the hand.
 */
package com.IXBETOR.DNASteal.listeners;

import com.IXBETOR.DNASteal.DNAType;
import com.IXBETOR.DNASteal.Main;
import com.IXBETOR.DNASteal.config.ConfigManager;
import com.IXBETOR.DNASteal.data.PlayerDataManager;
import com.IXBETOR.DNASteal.items.ItemManager;

import java.util.UUID;

import org.bukkit.Sound;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * Right-clicking with a mob's DNA item consumes it: the ability is unlocked and becomes the
 * active one.
 */
public class ConsumeListener implements Listener {

    private final Main plugin;
    private final ConfigManager cfg;
    private final ItemManager itemManager;
    private final PlayerDataManager dataManager;
    /**
     * Used only to turn off the effects of the player's current ability before the active type is
     * switched.
     */
    private final AbilityListener abilityListener;

    public ConsumeListener(Main plugin, ConfigManager cfg, ItemManager itemManager,
                           PlayerDataManager dataManager, AbilityListener abilityListener) {
        this.plugin = plugin;
        this.cfg = cfg;
        this.itemManager = itemManager;
        this.dataManager = dataManager;
        this.abilityListener = abilityListener;
    }

    @EventHandler
    public void onConsume(PlayerInteractEvent event) {
        // The event fires once for each hand; keeping only the main-hand one means a click is
        // handled once.
        if (event.getHand() != EquipmentSlot.HAND) return;
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        // getItem may be null for an empty hand; getDNAType returns null for that, so the check
        // below also covers it.
        ItemStack item = event.getItem();
        EntityType type = itemManager.getDNAType(item);
        if (type == null) return;
        // A DNA item is never eaten, placed or thrown as its material would be.
        event.setCancelled(true);

        Player player = event.getPlayer();
        // The click is already cancelled at this point, so a player without permission cannot use
        // the DNA item in its normal way either.
        if (!player.hasPermission(cfg.getUsePermission())) {
            player.sendMessage(cfg.message("command.no-permission"));
            return;
        }

        DNAType dna = DNAType.fromEntityType(type);
        UUID uuid = player.getUniqueId();
        // An already unlocked type is refused before any item is taken, so the player keeps the
        // DNA item.
        if (dataManager.hasAbilityUnlocked(uuid, type)) {
            player.sendMessage(cfg.message("consume.already-unlocked", "{mob}", dna.getDisplayName()));
            return;
        }

        // One item is removed from the held stack, so a stack of 3 leaves 2, and a single item
        // leaves nothing in that slot.
        item.setAmount(item.getAmount() - 1);
        // Unlocking comes before the switch so that the type is already in the unlocked set when
        // it becomes the active ability.
        dataManager.unlockAbility(uuid, type);
        // The old ability is deactivated first, as the menu's equip does.
        abilityListener.deactivateDNA(player);
        dataManager.setActiveAbility(uuid, type);
        player.sendMessage(cfg.message("consume.success",
                "{mob}", dna.getDisplayName(),
                "{ability}", cfg.getAbilityName(dna)));
        player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1.0f, 1.0f);
    }
}
