/*
 * Exercises the chest menus: commands open them, "click" and "drag" act on slot numbers, and "menu
 * Steve" prints the open menu's slots with material and name. menu() reads item names with their
 * colour codes straight from the open inventory, which the GREEN and GRAY checks need.
 */
package com.IXBETOR.DNASteal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.bukkit.ChatColor;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.Test;

class MenuTest extends ServerTest {

    private Inventory menu() {
        return console.server().getPlayer("Steve").getOpenInventory().getTopInventory();
    }

    @Test
    void pagesShowEveryMobGreyOrGreenWithStatsAndNavigation() {
        start();
        run("join Steve op");
        activate("zombie");
        String page1 = run("cmd Steve dna list", "menu Steve");
        // Page 1 lists 21 mobs and page 2 lists 13, 34 in all, the same total the storage tests
        // see in "2/34".
        assertEquals(21, count(page1, "Click to view ability info."));
        has(page1, "slot 10: ZOMBIE_HEAD \"Zombie\"", "Extraction Chance: 70%", "Total DNA Extracted: 0",
                "slot 38: CRAFTING_TABLE \"DNA Extractor Recipe\"", "slot 53: ARROW \"Next Page >>>\"");
        assertEquals(ChatColor.GREEN + "Zombie", menu().getItem(10).getItemMeta().getDisplayName());
        // Zombie was consumed through activate and so shows green, while Enderman, never consumed,
        // shows grey.
        assertEquals(ChatColor.GRAY + "Enderman", menu().getItem(11).getItemMeta().getDisplayName());
        String page2 = run("click Steve 53", "menu Steve");
        assertEquals(13, count(page2, "Click to view ability info."));
        has(page2, "slot 10: SLIME_BLOCK \"Slime\"", "slot 24: BEE_SPAWN_EGG \"Bee\"", "slot 45: ARROW \"<<< Previous Page\"");
        has(run("click Steve 45", "menu Steve"), "slot 53: ARROW \"Next Page >>>\"");
        // Slot 40 closes the menu rather than opening another page.
        has(run("click Steve 40", "menu Steve"), "no menu open");
    }

    @Test
    void infoPageEquipsAndDisablesAnUnlockedAbility() {
        start();
        run("join Steve op");
        activate("zombie");
        has(run("cmd Steve dna", "click Steve 10", "menu Steve"), "slot 13: ZOMBIE_HEAD \"Hunger Strike\"",
                "Your hits may inflict heavy Hunger.", "Ability: Zombie", "Status: Unlocked", "Ability Active");
        // Slot 13 on the info page toggles the ability: this click disables the active Zombie and
        // turns the button into "Equip Ability", and the next click equips it again.
        has(run("click Steve 13", "menu Steve"), "[Steve] Your Zombie ability is disabled.", "Equip Ability");
        has(run("cmd Steve dna progress"), "Active ability: none");
        has(run("click Steve 13"), "[Steve] Active ability set to Zombie.");
        has(run("cmd Steve dna progress"), "Active ability: Zombie");
    }

    @Test
    void lockedInfoRecipeAndBackButtons() {
        start();
        run("join Steve op");
        // Enderman (slot 11) is locked, so clicking its item on the info page must not equip it.
        String locked = run("cmd Steve dna", "click Steve 11", "click Steve 13", "menu Steve");
        has(locked, "Locked", "You must consume Enderman DNA to unlock this.");
        hasNot(locked, "Active ability set");
        // Slot 18 is the back button from the info page, and slot 38 then opens the recipe, with
        // its ingredient column at slots 3, 12 and 21 and the result at 16.
        has(run("click Steve 18", "click Steve 38", "menu Steve"), "slot 3: GLASS_BOTTLE", "slot 12: IRON_INGOT",
                "slot 21: OBSIDIAN", "slot 15: ARROW \"-->\"", "slot 16: BLAZE_ROD \"DNA Extractor\" [Crafting Result");
        has(run("click Steve 18", "menu Steve"), "slot 53: ARROW \"Next Page >>>\"");
    }

    @Test
    void nothingCanBeTakenOutOrDraggedIn() {
        start();
        run("join Steve op", "cmd Steve dna give Steve extractor", "cmd Steve dna");
        // Neither clicks on menu items nor a drag into slot 19 may move anything, so no "took"
        // line appears and the menu and inventory stay as they were.
        hasNot(run("click Steve 42", "click Steve 0", "drag Steve 19"), "took");
        has(run("menu Steve"), "slot 19: FERMENTED_SPIDER_EYE \"Cave Spider\"", "slot 42: EXPERIENCE_BOTTLE \"Your DNA Stats\"");
        has(run("inv Steve"), "BLAZE_ROD x1 \"DNA Extractor\"");
    }
}
