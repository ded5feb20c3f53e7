/*
 * Checks each mob ability through the test server: every test starts the server, joins an operator
 * named Steve, makes one mob's DNA active and turns sneaking on before it acts. The tests drive
 * the server with text commands through run and check its printed output with has, hasNot and
 * count, or read the player, entities and blocks directly. Where a value in the config changes the
 * outcome, the test edits the config and then runs "dna reload" as Steve before acting, so the new
 * value is read. Random abilities are tested either by setting their chance to 100 or by repeating
 * the action until the effect appears.
 */
package com.IXBETOR.DNASteal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;

/** Jobs 16 to 21: each ability with its DNA active. */
class AbilityTest extends ServerTest {

    /** Starts, joins Steve with the mob's DNA active, sneaking. */
    private void as(String mob) {
        // Joining as op gives Steve the permissions used by these commands, and sneaking is set
        // last because the abilities tested here are used with a sneak plus click.
        start();
        run("join Steve op");
        activate(mob);
        run("sneak Steve on");
    }

    /**
     * The player is looked up again on each call, so the tests always read Steve's current state
     * from the server.
     */
    private Player steve() {
        return console.server().getPlayer("Steve");
    }

    private int id(String type) {
        // The pattern needs "id N " directly before the type and a space after it, so "ARROW" does
        // not match a line for another type whose name merely contains it.
        Matcher m = Pattern.compile("id (\\d+) " + type + " ").matcher(run("entities"));
        // The type name is the failure message, so a missing entity shows which type was expected.
        assertTrue(m.find(), type);
        return Integer.parseInt(m.group(1));
    }

    // 16. Sneak + left click

    @Test
    void blazeShootsFireballsThenWaitsForItsCooldown() {
        as("blaze");
        run("use Steve left");
        // The surrounding spaces in " SMALL_FIREBALL " keep the count to whole type names.
        assertEquals(4, count(run("entities"), " SMALL_FIREBALL "));
        // A second use straight after the first hits the cooldown instead of shooting again.
        has(run("use Steve left"), "[Steve action bar] Fire Resilience is on cooldown for ");
    }

    @Test
    void endermanTeleportsOntoTheBlockLookedAt() {
        as("enderman");
        // With a pitch of -90 Steve looks straight up at nothing, so there is no block in range to
        // teleport to.
        has(run("tp Steve 0.5 64 0.5 0 -90", "use Steve left"), "[Steve action bar] No target in range.");
        run("block 0 65 5 STONE", "tp Steve 0.5 64 0.5 0 0", "use Steve left");
        // Facing yaw 0, Steve looks along +z at the stone at 0 65 5 and lands on top of it at
        // block centre x 0.5, y 66, z 5.5.
        assertEquals(new Vector(0.5, 66, 5.5), steve().getLocation().toVector());
    }

    @Test
    void creeperExplodes() {
        as("creeper");
        has(run("use Steve left"), "xplosion");
    }

    @Test
    void ghastShootsAFireball() {
        as("ghast");
        run("use Steve left");
        // The leading space in " FIREBALL " means small fireballs are not counted here.
        assertEquals(1, count(run("entities"), " FIREBALL "));
    }

    @Test
    void turtleGivesResistanceAndSlowness() {
        as("turtle");
        has(run("use Steve left", "status Steve"), "RESISTANCE 1", "SLOWNESS 2");
    }

    @Test
    void cowCuresOnlyHarmfulEffects() {
        as("cow");
        // One harmful and one helpful effect are given so the test can show the cure removes only
        // the poison and leaves speed.
        steve().addPotionEffect(new PotionEffect(PotionEffectType.POISON, 200, 0));
        steve().addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 200, 0));
        String status = run("use Steve left", "status Steve");
        hasNot(status, "POISON");
        has(status, "SPEED");
    }

    @Test
    void ironGolemGivesResistanceAndAbsorption() {
        as("iron_golem");
        has(run("use Steve left", "status Steve"), "RESISTANCE 0", "ABSORPTION 1");
    }

    @Test
    void dolphinWorksOnlyInWater() {
        as("dolphin");
        // The first use on dry land is refused; placing water at Steve's block then lets the same
        // use give dolphin's grace.
        has(run("use Steve left"), "[Steve action bar] You must be in water to use this.");
        has(run("block 0 64 0 WATER", "use Steve left", "status Steve"), "DOLPHINS_GRACE");
    }

    @Test
    void frogPullsTheNearestMob() {
        as("frog");
        has(run("use Steve left"), "[Steve action bar] No enemies nearby.");
        spawn("COW", 2, 0);
        has(run("use Steve left"), "[Steve action bar] Snatched Cow!");
    }

    @Test
    void ravagerChargeDealsTheConfiguredDamage() throws IOException {
        as("ravager");
        // With a configured charge damage of 7.5, a zombie at 20 health is expected to drop to
        // 12.5.
        config("abilities.damage.ravager-charge", 7.5);
        int zombie = spawn("ZOMBIE", 1, 1);
        run("cmd Steve dna reload", "use Steve left");
        assertEquals(12.5, ((org.bukkit.entity.LivingEntity) entity(zombie)).getHealth(), 1e-9);
    }

    private org.bukkit.entity.Entity entity(int id) {
        // Finds an entity by its numeric id in Steve's world, and fails the test if it no longer
        // exists.
        return steve().getWorld().getEntities().stream().filter(e -> e.getEntityId() == id).findFirst().orElseThrow();
    }

    @Test
    void phantomSlowFallingHasNoCooldown() {
        as("phantom");
        // Two uses in a row both succeed and print no cooldown message.
        String out = run("use Steve left", "use Steve left", "status Steve");
        has(out, "SLOW_FALLING");
        hasNot(out, "cooldown");
    }

    @Test
    void skeletonShootsAnArrow() {
        as("skeleton");
        run("use Steve left");
        // Only the presence of an arrow is checked; id fails the test when none exists.
        id("ARROW");
    }

    @Test
    void horseGivesSpeedAndJumpBoost() {
        as("horse");
        has(run("use Steve left", "status Steve"), "SPEED 3", "JUMP_BOOST 2");
    }

    @Test
    void slimeJumpsAndBouncesInsteadOfTakingFallDamage() {
        as("slime");
        has(run("use Steve left", "status Steve"), "JUMP_BOOST 4");
        // The fall damage is cancelled and Steve is bounced upward with a vertical velocity of
        // exactly 1.0.
        has(run("hurt Steve FALL 10"), "Steve: damage cancelled");
        assertEquals(1.0, steve().getVelocity().getY(), 1e-9);
    }

    @Test
    void witchThrowsAPotion() {
        as("witch");
        run("use Steve left");
        id("POTION");
    }

    @Test
    void magmaCubeLandingHurtsNearbyMobsInsteadOfThePlayer() {
        as("magma_cube");
        int zombie = spawn("ZOMBIE", 2, 0);
        // A pitch of 90 faces Steve straight down; after 100 ticks the zombie has lost 5 health,
        // from 20 to 15, while Steve is still at full health and back on the ground.
        run("tp Steve 0.5 64 0.5 0 90", "use Steve left", "tick 100");
        assertEquals(15.0, ((org.bukkit.entity.LivingEntity) entity(zombie)).getHealth(), 1e-9);
        assertEquals(20.0, steve().getHealth(), 1e-9);
        assertTrue(steve().isOnGround());
    }

    @Test
    void pufferfishPoisonsNearbyMobs() {
        as("pufferfish");
        has(run("use Steve left"), "[Steve action bar] No enemies nearby.");
        int zombie = spawn("ZOMBIE", 2, 0);
        // The status is read from the zombie's id, not from Steve.
        has(run("use Steve left", "status " + zombie), "POISON", "NAUSEA");
    }

    @Test
    void vexPhasesThroughWallsUpToFourBlocks() {
        as("vex");
        has(run("use Steve left"), "[Steve action bar] No target in range.");
        // Five stone blocks from z 2 to z 6 are too thick to pass through.
        for (int z = 2; z <= 6; z++) run("block 0 64 " + z + " STONE");
        has(run("use Steve left"), "[Steve action bar] The wall is too thick to phase through.");
        // Clearing z 4 to 6 leaves a two-block wall, and Steve comes out on its far side at z 4.5.
        for (int z = 4; z <= 6; z++) run("block 0 64 " + z + " AIR");
        run("use Steve left");
        assertEquals(new Vector(0.5, 64, 4.5), steve().getLocation().toVector());
    }

    @Test
    void llamaSpitDamagesAndSlows() {
        as("llama");
        int zombie = spawn("ZOMBIE", 0, 5);
        run("use Steve left");
        // The spit's impact on the zombie is triggered by the test with the spit's id, giving 4
        // damage and then slowness.
        has(run("impact " + id("LLAMA_SPIT") + " " + zombie), "took 4.0 damage");
        has(run("status " + zombie), "SLOWNESS 0");
    }

    @Test
    void beeShieldSlowsAttackers() {
        as("bee");
        int zombie = spawn("ZOMBIE", 2, 0);
        has(run("use Steve left"), "[Steve action bar] Honey Shield active!");
        // The zombie's attack on the shielded Steve makes the zombie slow.
        run("hurt Steve ENTITY_ATTACK 2 " + zombie);
        has(run("status " + zombie), "SLOWNESS 0");
    }

    // 17. Sneak + right click

    @Test
    void breezeBlowsMobsAwayAndLaunchesWithoutFallDamage() {
        as("breeze");
        int zombie = spawn("ZOMBIE", 2, 0);
        // Five ticks after the use, Steve is above y 66, having started at 64, and the zombie has
        // been pushed past x 3.
        run("tp Steve 0.5 64 0.5 0 90", "use Steve right", "tick 5");
        assertTrue(steve().getLocation().getY() > 66);
        assertTrue(entity(zombie).getLocation().getX() > 3);
        // After 200 more ticks Steve has landed with full health, so the launch ended without fall
        // damage.
        run("tick 200");
        assertTrue(steve().isOnGround());
        assertEquals(20.0, steve().getHealth(), 1e-9);
    }

    @Test
    void camelChargesLocksAndLeapsWithoutFallDamage() {
        as("camel");
        // The level is set to 7 so the test can see the experience bar being used as the charge
        // meter and then restored.
        steve().setLevel(7);
        run("use Steve right", "tick 60");
        // While charging the level reads 0 and the bar fills, passing 0.2 after 60 ticks.
        assertEquals(0, steve().getLevel());
        assertTrue(steve().getExp() > 0.2f);
        // The wait 600 here lets the charge lock, after which the action bar asks for a jump.
        has(run("wait 600", "tick 1"), "[Steve action bar] Charge Locked! Jump to leap!");
        has(run("jump Steve", "tick 1"), "[Steve action bar] Desert Leap!");
        // After the leap Steve's level is back at 7.
        assertEquals(7, steve().getLevel());
        run("tick 200");
        assertTrue(steve().isOnGround());
        assertEquals(20.0, steve().getHealth(), 1e-9);
        has(run("use Steve right"), "Desert Leap is on cooldown");
    }

    @Test
    void camelLeapOntoALedgeEndsWithoutFallDamage() {
        as("camel");
        // A stone block placed above Steve's start before the jump puts the landing on a ledge at
        // y 68.
        run("use Steve right", "tick 60", "wait 600", "tick 1", "block 0 67 0 STONE", "jump Steve", "tick 100");
        assertEquals(68.0, steve().getLocation().getY(), 1e-9);
        has(run("use Steve right"), "Desert Leap is on cooldown");
    }

    @Test
    void camelReleasedEarlyLocksNothingAndRestoresTheBar() {
        as("camel");
        steve().setLevel(7);
        // Letting go after 20 ticks, shorter than the 60 used above, locks nothing, gives the
        // level back and a later jump does not leap.
        run("use Steve right", "tick 20", "wait 600", "tick 1");
        assertEquals(7, steve().getLevel());
        hasNot(run("jump Steve", "tick 1"), "Desert Leap!");
    }

    // 18. Passives and movement

    @Test
    void blazeHasFireResistance() {
        as("blaze");
        has(run("tick 20", "status Steve"), "FIRE_RESISTANCE");
    }

    @Test
    void striderTurnsLavaUnderfootToMagmaForAWhile() throws IOException {
        as("strider");
        // A magma duration of 100 ms lets the test watch the block revert within a short wait.
        config("abilities.strider.lava-to-magma-duration-ms", 100);
        // Two lava blocks are placed under the path; the test expects only the one at 1 63 1, and
        // not the one set with the extra 3, to turn to magma.
        run("cmd Steve dna reload", "block 1 63 1 LAVA", "block 2 63 1 LAVA 3", "move Steve 1.5 64 1.5");
        assertEquals(Material.MAGMA_BLOCK, steve().getWorld().getBlockAt(1, 63, 1).getType());
        assertEquals(Material.LAVA, steve().getWorld().getBlockAt(2, 63, 1).getType());
        has(run("tick 20", "status Steve"), "FIRE_RESISTANCE", "SPEED 4");
        // After 150 ms, longer than the configured 100, the magma has gone back to lava.
        run("wait 150", "tick 20");
        assertEquals(Material.LAVA, steve().getWorld().getBlockAt(1, 63, 1).getType());
    }

    @Test
    void batSeesAndRunsAtNightWhenNightMobsLeaveItAlone() {
        as("bat");
        int zombie = spawn("ZOMBIE", 2, 0);
        // At time 1000 the zombie may target Steve; at 13000 the same target is cancelled and
        // Steve gets night vision and speed.
        has(run("time 1000", "target " + zombie + " Steve"), "targets Steve");
        String night = run("time 13000", "tick 20", "status Steve", "target " + zombie + " Steve");
        has(night, "NIGHT_VISION", "SPEED 0", "target cancelled");
    }

    @Test
    void piglinBruteIsStrongWithAnAxe() {
        as("piglin_brute");
        // Without an axe Steve has no strength; only after holding the iron axe in slot 1 does
        // STRENGTH 0 appear.
        hasNot(run("tick 20", "status Steve"), "STRENGTH");
        steve().getInventory().setItem(1, new ItemStack(Material.IRON_AXE));
        has(run("hold Steve 1", "tick 20", "status Steve"), "STRENGTH 0");
    }

    @Test
    void spiderClimbsWalls() {
        as("spider");
        run("block 0 64 1 STONE", "jump Steve");
        // Steve is set falling towards the stone at z 1; moving against it turns the downward
        // velocity into a climb of exactly 0.2 upward.
        steve().setVelocity(new Vector(0, -0.3, 0.1));
        run("move Steve 0.5 64.3 0.5");
        assertEquals(0.2, steve().getVelocity().getY(), 1e-9);
    }

    // 19. On hit

    @Test
    void zombieHitsMayInflictHunger() throws IOException {
        as("zombie");
        // The hunger chance is set to 100 so a single hit is enough to show the effect on the cow.
        config("abilities.damage.zombie-hunger-chance", 100);
        int cow = spawn("COW", 2, 0);
        has(run("cmd Steve dna reload", "hit Steve " + cow, "status " + cow), "HUNGER 49");
    }

    @Test
    void caveSpiderPoisonsOnAHitThenWaitsForItsCooldown() {
        as("cave_spider");
        int cow = spawn("COW", 2, 0);
        has(run("hit Steve " + cow + " 0", "status " + cow), "POISON 0");
        ((org.bukkit.entity.LivingEntity) entity(cow)).removePotionEffect(PotionEffectType.POISON);
        hasNot(run("hit Steve " + cow + " 0", "status " + cow), "POISON");
    }

    @Test
    void witherSkeletonHitsSometimesWither() {
        as("wither_skeleton");
        int cow = spawn("COW", 2, 0);
        String out = "";
        // The effect comes by chance, so the hit is repeated up to 60 times until WITHER 2 shows
        // in the cow's status.
        for (int i = 0; i < 60 && !out.contains("WITHER 2"); i++) out = run("hit Steve " + cow + " 0", "status " + cow);
        has(out, "WITHER 2");
    }

    @Test
    void pillagerMarksBoostsDamageOnTheMarkAndExpires() throws IOException {
        as("pillager");
        // The mark duration of 20 is made short so the wait below outlasts it.
        config("abilities.durations.pillager-mark", 20);
        int zombie = spawn("ZOMBIE", 2, 0);
        has(run("cmd Steve dna reload", "hit Steve " + zombie + " 2"), "[Steve action bar] Marked Zombie!");
        assertTrue(entity(zombie).isGlowing());
        // On the marked zombie the same hit of 2 deals 2.3; once the mark has expired it deals 2.0
        // again.
        has(run("hit Steve " + zombie + " 2"), "took 2.3 damage");
        run("wait 1100", "tick 20");
        assertTrue(!entity(zombie).isGlowing());
        has(run("hit Steve " + zombie + " 2"), "took 2.0 damage");
    }

    @Test
    void strayArrowsSlowAndSometimesFreeze() {
        as("stray");
        int golem = spawn("IRON_GOLEM", 0, 5);
        String out = "";
        // Shots are repeated up to 30 times and stop as soon as the golem has freeze ticks, since
        // the freeze comes by chance.
        for (int i = 0; i < 30 && entity(golem) instanceof org.bukkit.entity.LivingEntity l && l.getFreezeTicks() == 0; i++) {
            out = run("shoot Steve " + golem, "status " + golem);
        }
        has(out, "SLOWNESS 1");
        assertTrue(((org.bukkit.entity.LivingEntity) entity(golem)).getFreezeTicks() > 0);
    }

    // 20. Defence

    @Test
    void witherSkeletonIsImmuneToWither() {
        as("wither_skeleton");
        has(run("hurt Steve WITHER 2"), "Steve: damage cancelled");
    }

    @Test
    void evokerShieldsOnlyAHitThatLeavesThePlayerLow() {
        as("evoker");
        // From 20 health, a hit of 10 leaves 10 and is not shielded, while hits of 6 and 3, which
        // would leave 4 and 7, are cancelled, so health stays at 10.
        has(run("hurt Steve ENTITY_ATTACK 10"), "Steve took 10.0 damage");
        has(run("hurt Steve ENTITY_ATTACK 6"), "Steve: damage cancelled", "Totem Resonance shields you!");
        has(run("hurt Steve ENTITY_ATTACK 3", "status Steve"), "Steve: damage cancelled", "ABSORPTION 1", "REGENERATION 1");
        assertEquals(10.0, steve().getHealth(), 1e-9);
    }

    @Test
    void evokerDoesNotCatchALethalHit() {
        as("evoker");
        // A hit of 25 from full health is not caught and kills Steve.
        has(run("hurt Steve ENTITY_ATTACK 25"), "Steve died");
    }

    @Test
    void catSurvivesALethalHitByChance() throws IOException {
        as("cat");
        config("abilities.values.cat-nine-lives-chance", 100);
        has(run("cmd Steve dna reload", "hurt Steve ENTITY_ATTACK 5"), "Steve took 5.0 damage");
        // With the chance at 100, a lethal hit of 30 is cancelled and leaves Steve at 1 health,
        // yet the next lethal hit still kills.
        has(run("hurt Steve ENTITY_ATTACK 30"), "Steve: damage cancelled", "Nine Lives saved you!");
        assertEquals(1.0, steve().getHealth(), 1e-9);
        has(run("hurt Steve ENTITY_ATTACK 30"), "Steve died");
    }

    @Test
    void mobsOfTheSameFamilyAreNeutral() {
        as("stray");
        // Stray DNA is active, so the skeleton and the wither skeleton should leave Steve alone
        // while the zombie does not.
        int skeleton = spawn("SKELETON", 2, 0);
        int witherSkeleton = spawn("WITHER_SKELETON", 3, 0);
        int zombie = spawn("ZOMBIE", 4, 0);
        has(run("target " + skeleton + " Steve", "target " + witherSkeleton + " Steve"), "SKELETON#" + skeleton + " target cancelled",
                "WITHER_SKELETON#" + witherSkeleton + " target cancelled");
        has(run("hurt Steve ENTITY_ATTACK 3 " + skeleton), "Steve: damage cancelled");
        has(run("target " + zombie + " Steve", "hurt Steve ENTITY_ATTACK 3 " + zombie), "targets Steve", "Steve took 3.0 damage");
        // After Steve hits the skeleton, the skeleton is left without a target and does not fight
        // back.
        has(run("hit Steve " + skeleton, "tick 2", "status " + skeleton), "target none");
    }

    // 21. Piglin gold

    @Test
    void piglinKillsDropGold() throws IOException {
        as("piglin");
        // The gold chance is set to 100 and the zombie is hit for 50, so one kill must drop a gold
        // ingot.
        config("abilities.piglin.gold-ingot-chance", 100);
        int zombie = spawn("ZOMBIE", 2, 0);
        has(run("cmd Steve dna reload", "hit Steve " + zombie + " 50"), "died", "GOLD_INGOT");
    }
}
