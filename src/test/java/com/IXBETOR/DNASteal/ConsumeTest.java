/*
 * Checks consuming DNA items through the test server: a consumed item unlocks its type, makes it
 * active and leaves the inventory, while a type that is already unlocked is refused and the item
 * is kept. The output must not show the item being eaten or placed, since the click is cancelled.
 */
package com.IXBETOR.DNASteal;

import org.junit.jupiter.api.Test;

class ConsumeTest extends ServerTest {

    @Test
    void consumingUnlocksTheDnaAndMakesItActive() {
        start();
        run("join Steve op", "cmd Steve dna give Steve zombie", "cmd Steve dna give Steve slime");
        // The zombie DNA in slot 0 is used on air and the slime DNA in slot 1 on a block, covering
        // both right-click actions; slime was consumed last and so is active.
        String out = run("hold Steve 0", "use Steve right", "hold Steve 1", "use Steve right 0 63 0");
        has(out, "You consumed Zombie DNA and unlocked Hunger Strike.", "You consumed Slime DNA");
        hasNot(out, "eats", "places");
        has(run("cmd Steve dna progress"), "Unlocked abilities: 2/34", "Active ability: Slime");
        has(run("inv Steve"), "(empty)");
    }

    @Test
    void anUnlockedDnaIsRefusedAndKept() {
        start();
        run("join Steve op");
        activate("zombie");
        String out = run("cmd Steve dna give Steve zombie", "use Steve right");
        has(out, "You have already unlocked the Zombie ability.");
        hasNot(out, "eats");
        // The refused zombie DNA is still in the inventory, one item.
        has(run("inv Steve"), "ROTTEN_FLESH x1 \"Zombie DNA\"");
    }
}
