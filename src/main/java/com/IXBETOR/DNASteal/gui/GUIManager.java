/*
 * Builds the plugin's chest menus: two pages of mob icons, an ability info screen and a recipe
 * screen. Buttons and icons are tagged with a string in their persistent data, under the
 * navigation key or the mob key. The click handler reads these tags to choose the next screen, or
 * to equip or unequip an ability. Every click and drag in these menus is cancelled, so nothing can
 * be taken out or placed in. Each screen change builds a fresh inventory from the current player
 * data, which keeps the shown state up to date.
 */
package com.IXBETOR.DNASteal.gui;

import com.IXBETOR.DNASteal.DNAType;
import com.IXBETOR.DNASteal.Main;
import com.IXBETOR.DNASteal.config.ConfigManager;
import com.IXBETOR.DNASteal.data.PlayerDataManager;
import com.IXBETOR.DNASteal.items.ItemManager;
import com.IXBETOR.DNASteal.listeners.AbilityListener;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class GUIManager implements Listener {

    private final Main plugin;
    private final ConfigManager cfg;
    private final ItemManager itemManager;
    private final PlayerDataManager dataManager;
    private final AbilityListener abilityListener;

    /**
     * Values stored under this key are "page1", "page2", "close", "back" and "recipe", and onClick
     * matches on exactly these strings.
     */
    private final NamespacedKey navKey;
    private final NamespacedKey mobKey; // Stores the entity type for mob-specific actions

    // Define items per page
    private static final DNAType[] PAGE1_MOBS = {
        DNAType.ZOMBIE, DNAType.ENDERMAN, DNAType.CREEPER, DNAType.SPIDER,
        DNAType.BLAZE, DNAType.GHAST, DNAType.STRAY, DNAType.CAVE_SPIDER,
        DNAType.TURTLE, DNAType.COW, DNAType.IRON_GOLEM, DNAType.PIGLIN_BRUTE,
        DNAType.PUFFERFISH, DNAType.DOLPHIN, DNAType.FROG, DNAType.STRIDER,
        DNAType.RAVAGER, DNAType.BAT, DNAType.PHANTOM, DNAType.SKELETON,
        DNAType.HORSE
    };

    /**
     * Page 1 lists 21 mobs, which exactly fills the three icon rows; these 13 fill row 1 and slots
     * 19 to 24 of row 2.
     */
    private static final DNAType[] PAGE2_MOBS = {
        DNAType.SLIME, DNAType.WITCH, DNAType.MAGMA_CUBE, DNAType.PIGLIN,
        DNAType.WITHER_SKELETON, DNAType.BREEZE, DNAType.CAMEL, DNAType.VEX,
        DNAType.CAT, DNAType.LLAMA, DNAType.PILLAGER, DNAType.EVOKER, DNAType.BEE
    };

    // Icon slots: three rows inside the border of a 54-slot chest
    private static final int[] ROW1_SLOTS = {10, 11, 12, 13, 14, 15, 16};
    /**
     * Each row sits 9 slots below the one before it, the width of a chest row, and skips column 0
     * and column 8.
     */
    private static final int[] ROW2_SLOTS = {19, 20, 21, 22, 23, 24, 25};
    private static final int[] ROW3_SLOTS = {28, 29, 30, 31, 32, 33, 34};

    public GUIManager(Main plugin, ConfigManager cfg, ItemManager itemManager, PlayerDataManager dataManager, AbilityListener abilityListener) {
        this.plugin = plugin;
        this.cfg = cfg;
        this.itemManager = itemManager;
        this.dataManager = dataManager;
        this.abilityListener = abilityListener;
        // Both keys carry the plugin's namespace, so tags written by other plugins under the same
        // key names do not match.
        this.navKey = new NamespacedKey(plugin, "gui_nav_action");
        this.mobKey = new NamespacedKey(plugin, "mob_dna_type");
    }

    public void openMainMenu(Player player) {
        openPage1(player);
    }

    private void openPage1(Player player) {
        GUIHolder holder = new GUIHolder(GUIHolder.GUIType.PAGE1);
        // Slots are 54, six rows of nine; the holder is linked before the inventory opens so click
        // and drag events can identify it.
        Inventory inv = Bukkit.createInventory(holder, 54, cfg.guiTitle("page1-title"));
        holder.setInventory(inv);
        
        // Runs before the icons and buttons are placed, so any slot those later calls use ends up
        // holding the icon or button.
        GUIUtil.fillBorders(inv);
        
        int[] allSlots = mergeSlots(ROW1_SLOTS, ROW2_SLOTS, ROW3_SLOTS);
        
        // Both bounds are checked, so mobs beyond the 21 available slots would be left off the
        // page instead of overflowing the array.
        for (int i = 0; i < PAGE1_MOBS.length && i < allSlots.length; i++) {
            DNAType dna = PAGE1_MOBS[i];
            ItemStack item = createMobIcon(player, dna);
            inv.setItem(allSlots[i], item);
        }

        inv.setItem(38, GUIUtil.createButton(Material.CRAFTING_TABLE, ChatColor.GOLD + "DNA Extractor Recipe",
                ChatColor.GRAY + "Click to view the recipe.", "recipe", navKey));

        inv.setItem(40, GUIUtil.createButton(Material.BARRIER, ChatColor.RED + "Close Menu",
                ChatColor.GRAY + "Click to close this menu.", "close", navKey));

        // Read once when the page is built; the count shown does not change until the player opens
        // another page.
        inv.setItem(42, createStatsItem(player));

        // Slot 53 is the bottom-right corner; page 2 puts its back button in the bottom-left
        // corner, slot 45.
        inv.setItem(53, GUIUtil.createNavButton(ChatColor.GREEN + "Next Page >>>", "page2", navKey));
        
        player.openInventory(inv);
    }

    /**
     * Same layout as page 1 except the title key, the mob list and the navigation button.
     */
    private void openPage2(Player player) {
        GUIHolder holder = new GUIHolder(GUIHolder.GUIType.PAGE2);
        Inventory inv = Bukkit.createInventory(holder, 54, cfg.guiTitle("page2-title"));
        holder.setInventory(inv);
        
        GUIUtil.fillBorders(inv);
        
        int[] allSlots = mergeSlots(ROW1_SLOTS, ROW2_SLOTS, ROW3_SLOTS);
        
        for (int i = 0; i < PAGE2_MOBS.length && i < allSlots.length; i++) {
            DNAType dna = PAGE2_MOBS[i];
            ItemStack item = createMobIcon(player, dna);
            inv.setItem(allSlots[i], item);
        }

        inv.setItem(38, GUIUtil.createButton(Material.CRAFTING_TABLE, ChatColor.GOLD + "DNA Extractor Recipe",
                ChatColor.GRAY + "Click to view the recipe.", "recipe", navKey));

        inv.setItem(40, GUIUtil.createButton(Material.BARRIER, ChatColor.RED + "Close Menu",
                ChatColor.GRAY + "Click to close this menu.", "close", navKey));

        inv.setItem(42, createStatsItem(player));

        inv.setItem(45, GUIUtil.createNavButton(ChatColor.YELLOW + "<<< Previous Page", "page1", navKey));
        
        player.openInventory(inv);
    }

    public void openInfoMenu(Player player, EntityType type) {
        DNAType dna = DNAType.fromEntityType(type);
        // A type with no DNAType mapping opens nothing, and the player's current screen stays
        // open.
        if (dna == null) return; // Safety check

        GUIHolder holder = new GUIHolder(GUIHolder.GUIType.INFO);
        // 27 slots, three rows; slot 13 is the centre, 18 the bottom-left and 26 the bottom-right.
        Inventory inv = Bukkit.createInventory(holder, 27, cfg.guiTitle("info-title"));
        holder.setInventory(inv);
        
        GUIUtil.fillBorders(inv);

        boolean unlocked = dataManager.hasAbilityUnlocked(player.getUniqueId(), type);
        EntityType active = dataManager.getActiveAbility(player.getUniqueId());
        // Called on type, so a player with no active ability (null) counts as not active.
        boolean isActive = type.equals(active);

        ItemStack icon = new ItemStack(dna.getIconMaterial());
        ItemMeta meta = icon.getItemMeta();
        if (meta != null) {
            String abilityName = cfg.getAbilityName(dna);
            meta.setDisplayName(ChatColor.AQUA.toString() + ChatColor.BOLD + abilityName);

            // Copied so that adding the status lines does not change the list handed back by the
            // config.
            List<String> lore = new ArrayList<>(cfg.getAbilityLore(dna));
            lore.add("");
            lore.add(ChatColor.AQUA.toString() + ChatColor.BOLD + "Ability: " + ChatColor.WHITE + ChatColor.BOLD + dna.getDisplayName());
            if (unlocked) {
                lore.add(ChatColor.GREEN + "Status: " + ChatColor.GREEN + "Unlocked");
                if (isActive) {
                    lore.add(ChatColor.GREEN + "Ability Active");
                    lore.add(ChatColor.GRAY + "Click to disable this ability.");
                } else {
                    lore.add(ChatColor.GREEN + "Equip Ability");
                    lore.add(ChatColor.GRAY + "Click to make this your active ability.");
                }
            } else {
                lore.add(ChatColor.RED + "Locked");
                lore.add(ChatColor.GRAY + "You must consume " + ChatColor.WHITE + dna.getDisplayName() + " DNA" + ChatColor.GRAY + " to unlock this.");
            }
            
            meta.setLore(lore);
            // Tagged so that onClick, seeing an INFO holder, toggles this ability instead of
            // reopening the info screen.
            meta.getPersistentDataContainer().set(mobKey, PersistentDataType.STRING, type.name());
            icon.setItemMeta(meta);
        }

        inv.setItem(13, icon);
        // The "back" action always opens page 1, even when the info screen was reached from page
        // 2.
        inv.setItem(18, GUIUtil.createNavButton(ChatColor.YELLOW + "Back", "back", navKey));
        
        inv.setItem(26, GUIUtil.createButton(Material.BARRIER, ChatColor.RED + "Close Menu",
                ChatColor.GRAY + "Click to close this menu.", "close", navKey));
        
        player.openInventory(inv);
    }

    public void openRecipeMenu(Player player) {
        GUIHolder holder = new GUIHolder(GUIHolder.GUIType.RECIPE);
        Inventory inv = Bukkit.createInventory(holder, 27, cfg.guiTitle("recipe-title"));
        holder.setInventory(inv);
        
        GUIUtil.fillBorders(inv);

        List<String> shape = cfg.getRecipeShape();

        // A 3 by 3 crafting grid drawn in columns 2 to 4 of the three rows; each row is 9 slots
        // below the last.
        int[][] gridSlots = {
            {2, 3, 4},
            {11, 12, 13},
            {20, 21, 22}
        };

        // Only the first three rows and columns of the shape are drawn; shorter rows or fewer rows
        // leave those grid slots as fillBorders left them.
        for (int row = 0; row < shape.size() && row < 3; row++) {
            String rowStr = shape.get(row);
            for (int col = 0; col < rowStr.length() && col < 3; col++) {
                char key = rowStr.charAt(col);
                // A space marks an empty grid cell; any other character is looked up as an
                // ingredient key.
                if (key == ' ') continue;
                
                String matName = cfg.getRecipeIngredient(String.valueOf(key));
                if (matName == null) continue;

                try {
                    // Upper-cased so lowercase names in the config still match the Material enum;
                    // a name it rejects is logged and its cell left unset.
                    Material mat = Material.valueOf(matName.toUpperCase());
                    ItemStack pane = new ItemStack(mat);
                    ItemMeta paneMeta = pane.getItemMeta();
                    if (paneMeta != null) {
                        paneMeta.setDisplayName(ChatColor.WHITE + mat.name());
                        pane.setItemMeta(paneMeta);
                    }
                    inv.setItem(gridSlots[row][col], pane);
                } catch (IllegalArgumentException e) {
                    plugin.getLogger().warning("Invalid material in config recipe: " + matName);
                }
            }
        }

        ItemStack arrow = new ItemStack(Material.ARROW);
        ItemMeta arrowMeta = arrow.getItemMeta();
        if (arrowMeta != null) {
            arrowMeta.setDisplayName(ChatColor.WHITE + "-->");
            arrow.setItemMeta(arrowMeta);
        }
        // The arrow at slot 15 and the result at 16 sit on the middle row, to the right of the
        // grid.
        inv.setItem(15, arrow);

        ItemStack result = itemManager.getDNAExtractor();
        ItemMeta resultMeta = result.getItemMeta();
        if (resultMeta != null) {
            List<String> lore = resultMeta.getLore() != null ? new ArrayList<>(resultMeta.getLore()) : new ArrayList<>();
            // Put at index 0 so "Crafting Result" comes before the extractor's own lore lines.
            lore.add(0, ChatColor.GREEN + "Crafting Result");
            resultMeta.setLore(lore);
            result.setItemMeta(resultMeta);
        }
        inv.setItem(16, result);

        inv.setItem(18, GUIUtil.createNavButton(ChatColor.YELLOW + "Back", "back", navKey));
        
        inv.setItem(26, GUIUtil.createButton(Material.BARRIER, ChatColor.RED + "Close Menu",
                ChatColor.GRAY + "Click to close this menu.", "close", navKey));
        
        player.openInventory(inv);
    }

    private ItemStack createMobIcon(Player player, DNAType dna) {
        ItemStack item = new ItemStack(dna.getIconMaterial());
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return item;

        // Only unlocked state affects the icon: green name when unlocked, gray when locked.
        boolean unlocked = dataManager.hasAbilityUnlocked(player.getUniqueId(), dna.getEntityType());

        ChatColor color = unlocked ? ChatColor.GREEN : ChatColor.GRAY;
        meta.setDisplayName(color + dna.getDisplayName());
        
        List<String> lore = new ArrayList<>();
        // The same chance from the config is shown on every mob, since it takes no mob argument.
        lore.add(ChatColor.DARK_AQUA + "Extraction Chance: " + ChatColor.YELLOW + cfg.getExtractionChance() + "%");
        lore.add(ChatColor.GRAY + "Extract this mob's DNA using a DNA Extractor.");
        lore.add("");
        lore.add(ChatColor.AQUA + "Click to view ability info.");
        
        meta.setLore(lore);
        // Stores the entity type name that onClick later turns back into an EntityType with
        // valueOf.
        meta.getPersistentDataContainer().set(mobKey, PersistentDataType.STRING, dna.getEntityType().name());
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack createStatsItem(Player player) {
        int count = dataManager.getExtractionCount(player.getUniqueId());
        ItemStack item = new ItemStack(Material.EXPERIENCE_BOTTLE);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ChatColor.GREEN + "Your DNA Stats");
            meta.setLore(List.of(
                    ChatColor.YELLOW + "Total DNA Extracted: " + ChatColor.WHITE + ChatColor.BOLD + count
            ));
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Joins the arrays in order; the three 7-slot rows give 21 slots, 10 to 16, then 19 to 25,
     * then 28 to 34.
     */
    private int[] mergeSlots(int[]... arrays) {
        int len = 0;
        for (int[] a : arrays) len += a.length;
        int[] result = new int[len];
        int idx = 0;
        for (int[] a : arrays) {
            System.arraycopy(a, 0, result, idx, a.length);
            idx += a.length;
        }
        return result;
    }

    // --- EVENT HANDLERS ---

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onDrag(InventoryDragEvent event) {
        // A drag touching any of these menus is cancelled as a whole, so items cannot be spread
        // into them.
        if (event.getInventory().getHolder() instanceof GUIHolder) {
            event.setCancelled(true);
        }
    }

    /**
     * HIGHEST priority runs after the lower priorities, so this cancellation is decided after
     * theirs.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;

        Inventory inv = event.getInventory();
        if (!(inv.getHolder() instanceof GUIHolder holder)) return;

        // Cancelled before the slot checks, so clicks in the player's own inventory are also
        // blocked while a menu is open, shift-clicks included.
        event.setCancelled(true);

        ItemStack clicked = event.getCurrentItem();
        if (clicked == null || clicked.getType() == Material.AIR) return;
        // Raw slots at or past the top inventory's size are in the player's own inventory, so
        // tagged items there trigger nothing.
        if (event.getRawSlot() >= event.getView().getTopInventory().getSize()) return;

        ItemMeta meta = clicked.getItemMeta();
        if (meta == null) return;

        PersistentDataContainer pdc = meta.getPersistentDataContainer();

        // Navigation handling
        String navAction = pdc.get(navKey, PersistentDataType.STRING);
        // Navigation tags are checked first, and a tagged button returns here, so it never reaches
        // the mob handling; an unknown value does nothing.
        if (navAction != null) {
            switch (navAction) {
                case "page2" -> openPage2(player);
                case "page1" -> openPage1(player);
                case "close" -> player.closeInventory();
                case "back" -> openPage1(player);
                case "recipe" -> openRecipeMenu(player);
                default -> { }
            }
            return;
        }

        // Mob DNA handling
        String typeRaw = pdc.get(mobKey, PersistentDataType.STRING);
        // Items without a mob tag, such as border items, the stats bottle, recipe cells and the
        // arrow, do nothing when clicked.
        if (typeRaw == null) return;

        try {
            // A stored name that EntityType no longer has makes valueOf throw; the catch at the
            // end turns that into a silent no-op.
            EntityType type = EntityType.valueOf(typeRaw);
            DNAType dna = DNAType.fromEntityType(type);
            if (dna == null) return;

            if (holder.getType() == GUIHolder.GUIType.INFO) {
                // Toggling ability
                boolean unlocked = dataManager.hasAbilityUnlocked(player.getUniqueId(), type);
                // Locked abilities cannot be equipped, and the screen is not rebuilt.
                if (!unlocked) return;
                
                EntityType active = dataManager.getActiveAbility(player.getUniqueId());
                // This branch only calls deactivateDNA and writes nothing to the data manager
                // itself.
                if (type.equals(active)) {
                    // Disable
                    abilityListener.deactivateDNA(player);
                    player.sendMessage(cfg.messageNoPrefix(
                            "equip.disabled",
                            "{ability}", dna.getDisplayName()
                    ));
                    player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1.0f, 1.0f);
                } else {
                    // Enable
                    // First deactivate existing
                    abilityListener.deactivateDNA(player);
                    // Written only after the old ability is deactivated.
                    dataManager.setActiveAbility(player.getUniqueId(), type);
                    player.sendMessage(cfg.messageNoPrefix(
                            "equip.selected",
                            "{ability}", dna.getDisplayName()
                    ));
                    player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1.0f, 1.0f);
                }
                openInfoMenu(player, type); // Refresh info menu to update active state
            } else {
                // Page 1/2 mob clicking -> opens Info menu
                openInfoMenu(player, type);
            }

        } catch (IllegalArgumentException ignored) {}
    }

}
