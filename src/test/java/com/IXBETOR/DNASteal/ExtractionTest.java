/*
 * Drives DNA extraction end to end: each test writes config values to disk and applies them with
 * "dna reload", gives a player the extractor and interacts with spawned mobs. It then checks the
 * chat lines, the inventory dump and "dna progress".
 */
package com.IXBETOR.DNASteal;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class ExtractionTest extends ServerTest {

    @Test
    void extractorGivesTheMobsDnaAndCountsIt() throws IOException {
        start();
        config("extraction.success-chance", 100);
        // The reload has to come after config(), because the value written to disk only takes
        // effect then.
        run("join Steve op", "cmd Steve dna reload", "cmd Steve dna give Steve extractor");
        int zombie = spawn("ZOMBIE", 2, 0);
        int cow = spawn("COW", 3, 0);
        has(run("interact Steve " + zombie, "interact Steve " + cow),
                "[Steve] [DNASteal] You extracted Zombie DNA!", "You extracted Cow DNA!");
        // The extractor starts with 5 uses (the refused case below still shows 5), and each
        // successful extraction costs one, so 5 - 2 = 3.
        has(run("inv Steve"), "\"Zombie DNA\"", "\"Cow DNA\"", "Uses left: 3");
        has(run("cmd Steve dna progress"), "Total extractions: 2");
    }

    @Test
    void aMobWithoutDnaIsRefusedAndCostsNoUse() {
        start();
        run("join Steve op", "cmd Steve dna give Steve extractor");
        has(run("interact Steve " + spawn("SHEEP", 2, 0)), "You can't extract DNA from a Sheep.");
        has(run("inv Steve"), "Uses left: 5");
    }

    @Test
    void failedTriesUseTheExtractorUntilItBreaks() throws IOException {
        start();
        config("extraction.success-chance", 0);
        config("extraction.extractor-durability", 2);
        run("join Steve op", "cmd Steve dna reload", "cmd Steve dna give Steve extractor");
        int zombie = spawn("ZOMBIE", 2, 0);
        String out = run("interact Steve " + zombie, "inv Steve", "interact Steve " + zombie, "inv Steve");
        // With durability 2 and a 0% chance, the first failure leaves 1 use and the second breaks
        // the extractor, so the inventory dump is empty; failures add nothing to the count.
        has(out, "The extraction from the Zombie failed.", "Uses left: 1", "Your DNA Extractor broke.", "(empty)");
        has(run("cmd Steve dna progress"), "Total extractions: 0");
    }

    @Test
    void playersWithoutTheUsePermissionCannotExtract() throws IOException {
        start();
        config("permissions.use", "dnasteal.vip");
        // Alex, an op, does the reload and the give, so Steve joins without op and only does the
        // interaction.
        run("join Alex op", "cmd Alex dna reload", "join Steve", "cmd Alex dna give Steve extractor");
        has(run("interact Steve " + spawn("ZOMBIE", 2, 0)), "[Steve] [DNASteal] You don't have permission");
    }
}
