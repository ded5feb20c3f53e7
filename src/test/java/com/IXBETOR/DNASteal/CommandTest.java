/*
 * Checks the /dna command through the test server: help, progress and debug output, the admin
 * subcommands give, remove, reload and cooldown remove, the refusal messages and tab completion.
 * Each test starts the server and joins players, with "op" on the join line making that player an
 * admin. Output is matched with has and hasNot against lines prefixed by the receiving player's
 * name, so a test can tell what the admin and what the target player each see.
 */
package com.IXBETOR.DNASteal;

import java.io.IOException;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/**
 * Every test begins with start, since each needs its own running test server.
 */
class CommandTest extends ServerTest {

    @Test
    void helpShowsTheAdminLinesToAdminsOnly() {
        start();
        // Alex joins as op and sees the admin lines; Steve joins without op and sees only the
        // player lines.
        has(run("join Alex op", "cmd Alex dna help"), "[Alex] Admin commands", "[Alex] /dna reload - Reload");
        String out = run("join Steve", "cmd Steve dna help");
        has(out, "[Steve] /dna progress - Show your DNA progress");
        hasNot(out, "Admin commands", "/dna reload");
    }

    @Test
    void progressAndDebugShowThePlayersData() {
        start();
        run("join Steve op");
        // A new player shows 0 of 34 abilities unlocked and no active ability.
        has(run("cmd Steve dna progress"), "Total extractions: 0", "Unlocked abilities: 0/34",
                "Unlocked: none", "Active ability: none");
        activate("zombie");
        activate("cave_spider");
        // Activating zombie and then cave spider unlocks both, and the active ability is the one
        // activated last.
        has(run("cmd Steve dna progress"), "Unlocked abilities: 2/34", "Cave Spider", "Active ability: Cave Spider");
        UUID uuid = console.server().getPlayer("Steve").getUniqueId();
        has(run("cmd Steve dna debug"), "UUID: " + uuid, "Active: CAVE_SPIDER", "ZOMBIE", "Extractions: 0");
    }

    @Test
    void removeTakesAPlayersActiveAbility() {
        start();
        // Steve is given zombie DNA and right-clicks to consume it, which unlocks it and makes it
        // active before the removal.
        run("join Alex op", "join Steve", "cmd Alex dna give Steve zombie", "use Steve right");
        has(run("cmd Alex dna remove Steve"), "[Alex] [DNASteal] Removed the active DNA ability of Steve.",
                "[Steve] [DNASteal] Your active DNA ability was removed by an admin.");
        // Removal clears only the active ability; Zombie stays unlocked.
        has(run("cmd Steve dna progress"), "Unlocked: Zombie", "Active ability: none");
        has(run("cmd Alex dna remove"), "Usage: /dna remove <player>");
        has(run("cmd Alex dna remove Herobrine"), "Player Herobrine is not online.");
    }

    @Test
    void giveFindsTheDnaByNameOrGivesTheExtractor() {
        start();
        run("join Alex op", "join Steve");
        has(run("cmd Alex dna give Steve cave_spider"), "Gave Cave Spider DNA to Steve.", "[Steve] [DNASteal] You received Cave Spider DNA.");
        has(run("cmd Alex dna give Steve extractor"), "Gave a DNA Extractor to Steve.", "You received a DNA Extractor.");
        // The cave spider's DNA item is a fermented spider eye and the extractor a blaze rod, each
        // with its display name.
        has(run("inv Steve"), "FERMENTED_SPIDER_EYE x1 \"Cave Spider DNA\"", "BLAZE_ROD x1 \"DNA Extractor\"");
        // Sheep has no DNA type, and the error shows the name upper-cased.
        has(run("cmd Alex dna give Steve sheep"), "Unknown DNA type: SHEEP");
        has(run("cmd Alex dna give Steve"), "Usage: /dna give <player> <mob|extractor>");
        has(run("cmd Alex dna give Herobrine cow"), "Player Herobrine is not online.");
    }

    @Test
    void reloadReadsTheEditedFiles() throws IOException {
        start();
        run("join Alex op");
        // The "&7" colour code in the new prefix does not show in the matched text, and the reload
        // message already uses the new prefix.
        config("prefix", "&7[Lab] ");
        has(run("cmd Alex dna reload"), "[Alex] [Lab] Configuration reloaded.");
    }

    @Test
    void cooldownRemoveClearsAPlayersCooldowns() {
        start();
        run("join Steve op");
        activate("turtle");
        // Two uses in a row put Shell Defense on cooldown, which the admin command then clears so
        // the next use goes through.
        has(run("sneak Steve on", "use Steve left", "use Steve left"), "[Steve action bar] Shell Defense is on cooldown for ");
        has(run("cmd Steve dna cooldown remove Steve"), "Cleared the ability cooldowns of Steve.", "cleared by an admin");
        hasNot(run("use Steve left"), "cooldown");
        has(run("cmd Steve dna cooldown Steve"), "Usage: /dna cooldown remove <player>");
    }

    @Test
    void refusesPlayersWithoutAdminTheConsoleAndUnknownSubcommands() {
        start();
        run("join Steve");
        // Each admin subcommand gives the same permission message to a player without op.
        for (String sub : new String[] {"debug", "remove Steve", "give Steve zombie", "reload", "cooldown remove Steve"}) {
            has(run("cmd Steve dna " + sub), "[Steve] [DNASteal] You don't have permission to do that.");
        }
        has(run("console dna help"), "[console] [DNASteal] Only players can use this command.");
        has(run("cmd Steve dna dance"), "Unknown subcommand.");
    }

    @Test
    void tabCompletesSubcommandsPlayersAndMobs() {
        start();
        run("join Steve op", "join Alex");
        has(run("tab Steve dna "), "list", "help", "progress", "debug", "remove", "give", "reload", "cooldown");
        has(run("tab Steve dna give A"), "Alex");
        // Completing "ca" after a player name lists the mob types that start with those letters,
        // such as CAVE_SPIDER, CAMEL and CAT, but not ZOMBIE or extractor.
        String mobs = run("tab Steve dna give Alex ca");
        has(mobs, "CAVE_SPIDER", "CAMEL", "CAT");
        hasNot(mobs, "ZOMBIE", "extractor");
        has(run("tab Steve dna cooldown re"), "remove");
    }
}
