/*
 * Checks what enabling and disabling do: the default files are written, the /dna command and the
 * shaped extractor recipe are registered, and player data is saved on disable and loaded back on
 * enable for players still online.
 */
package com.IXBETOR.DNASteal;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.junit.jupiter.api.Test;

class PluginTest extends ServerTest {

    @Test
    void enablesWithItsFilesCommandAndRecipe() {
        start();
        for (String file : new String[] {"config.yml", "messages.yml", "abilities.yml"}) {
            assertTrue(new File(dir, "plugins/DNASteal/" + file).isFile(), file);
        }
        has(run("join Steve op", "cmd Steve dna help"), "[Steve] /dna help - Show this help");
        has(run("recipes"), "dnasteal:dna_extractor", "\" G \", \" I \", \" O \"",
                "G=GLASS_BOTTLE", "I=IRON_INGOT", "O=OBSIDIAN", "DNA Extractor");
    }

    @Test
    void recipeLogsABadIngredient() throws IOException {
        start();
        config("recipe.ingredients.O", "NOT_A_BLOCK");
        // The bad ingredient is reported on restart, yet the recipe is still listed with G as
        // before.
        has(restart(), "Invalid material in config recipe: NOT_A_BLOCK");
        has(run("recipes"), "G=GLASS_BOTTLE");
    }

    @Test
    void disableSavesEveryoneAndEnableLoadsPlayersOnline() {
        start();
        run("join Steve op");
        activate("zombie");
        PluginManager plugins = console.server().getPluginManager();
        Plugin plugin = plugins.getPlugin("DNASteal");
        plugins.disablePlugin(plugin);
        // Only Steve has played, so disabling leaves exactly one player file.
        assertTrue(new File(dir, "plugins/DNASteal/playerdata").list().length == 1);
        plugins.enablePlugin(plugin);
        // The tick runs due scheduler tasks first (see Server.tick) before progress is read.
        has(run("tick", "cmd Steve dna progress"), "Unlocked: Zombie", "Active ability: Zombie");
    }
}
