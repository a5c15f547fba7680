/*
 * Drives /quarryadmin through the base test harness. Each test starts the server, often places
 * alice's quarry, and feeds text commands to run. It then checks the printed lines, each prefixed
 * with who received it. The has helper only asks that every expected line appears somewhere in the
 * output, while assertEquals pins the whole reply. The tests cover listing, refusals and usage
 * text, pausing and resuming all quarries, removal and cleanup, reload, and handing out skill
 * points and quarry items.
 */
package org.welnolio.quarryplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

class AdminCommandTest extends StandInTest {

    /**
     * Substring checks ignore any extra lines and the order of the expected ones; on failure the
     * message prints the whole output.
     */
    void has(String out, String... lines) {
        for (String line : lines) {
            assertTrue(out.contains(line), line + " not in:\n" + out);
        }
    }

    @Test
    void listShowsEveryQuarry() {
        start();
        placeQuarry();
        // With one quarry placed the header counts 1, and the last expected line gives alice's
        // count.
        has(run("console quarryadmin list"), "[console] ═══ All Quarries (1) ═══",
            "[console] - alice at (0, 65, 0) ▶ Running", "[console] - alice: 1");
    }

    @Test
    void refusalsAndUsageAnswers() {
        start();
        run("join bob");
        // Without quarry.admin bob is refused; once he has the permission, the same command gets
        // the empty-list answer.
        assertEquals("[bob] You don't have permission to use this command.", run("cmd bob quarryadmin list"));
        run("perm bob quarry.admin");
        assertEquals("[bob] There are no quarries.", run("cmd bob quarryadmin list"));
        has(run("console quarryadmin listplayer"), "[console] Usage: /quarryadmin listplayer <player>");
        has(run("console quarryadmin removeall"), "[console] Usage: /quarryadmin removeall <player>",
            "[console] This removes every quarry the player owns!");
        has(run("console quarryadmin giveskillpoints bob"), "[console] Usage: /quarryadmin giveskillpoints <player> <amount>");
        // A non-number and zero are rejected with separate messages, and give words its zero case
        // differently from giveskillpoints.
        has(run("console quarryadmin giveskillpoints bob x"), "[console] Invalid amount: x");
        has(run("console quarryadmin giveskillpoints bob 0"), "[console] The amount must be positive.");
        has(run("console quarryadmin give"), "[console] Usage: /quarryadmin give <player> [amount]");
        has(run("console quarryadmin give bob x"), "[console] Invalid amount: x");
        has(run("console quarryadmin give bob 0"), "[console] Amount must be greater than 0.");
        has(run("console quarryadmin give carol"), "[console] Player 'carol' is not online.");
        has(run("console quarryadmin info"), "[console] This command can only be used by a player.");
        // An empty subcommand and an unknown one must both print the same help block.
        for (String line : new String[] {"console quarryadmin", "console quarryadmin nope"}) {
            has(run(line), "[console] ═══ Quarry Admin Commands ═══", "[console] /quarryadmin cleanup - Remove quarries whose furnace is gone",
                "[console] /quarryadmin give <player> [amount] - Give quarry item to a player");
        }
        // None of the rejected give calls may have handed bob a furnace.
        assertEquals(0, items("bob", Material.FURNACE));
    }

    @Test
    void listPlayerPauseAllResumeAllStatsAndInfo() {
        start();
        placeQuarry();
        has(run("console quarryadmin listplayer alice"), "[console] ═══ alice's Quarries (1) ═══",
            "[console] - World: world (0, 65, 0) size 1x1, depth Y 68 ▶ Running");
        has(run("console quarryadmin listplayer bob"), "[console] bob has no quarries.");
        // The subcommand matches regardless of case, and the second pauseall finds nothing left
        // running, so it reports 0.
        has(run("console quarryadmin PauseAll"), "[console] Paused 1 quarries.");
        has(run("console quarryadmin pauseall"), "[console] Paused 0 quarries.");
        has(run("console quarryadmin stats"), "[console] Total quarries: 1", "[console] Active: 0",
            "[console] Paused: 1", "[console]  - world: 1");
        // The distance runs from alice at 3 65 4 to the furnace at 0 65 0: sqrt(9 + 0 + 16) = 5.0.
        has(run("tp alice 3 65 4", "cmd alice quarryadmin info"), "[alice] Owner: alice", "[alice] Distance: 5.0 blocks",
            "[alice] Location: 0, 65, 0", "[alice] Size: 1x1", "[alice] Status: ⏸ Paused");
        // info only searches the world the player stands in, so after moving to the nether it
        // finds nothing.
        has(run("tp alice 0 65 0 world_nether", "cmd alice quarryadmin info"), "[alice] No quarry in this world.");
        has(run("console quarryadmin resumeall"), "[console] Resumed 1 quarries.");
        has(run("console quarryadmin list"), "[console] - alice at (0, 65, 0) ▶ Running");
    }

    @Test
    void removeAllRemovesFurnaceAndQuarry() throws Exception {
        start();
        placeQuarry();
        // A fence placed at 2 69 1 must also be cleared by removeall, along with the furnace and
        // the roof.
        run("setblock 2 69 1 OAK_FENCE");
        has(run("console quarryadmin removeall alice"), "[console] Removed 1 quarries from alice.",
            "[alice] An admin removed all of your quarries.");
        assertEquals(Material.AIR, block(0, 65, 0).getType());
        assertEquals(Material.AIR, block(2, 69, 1).getType());
        assertEquals(Material.AIR, block(1, 70, 0).getType());
        has(run("console quarryadmin list"), "[console] There are no quarries.");
        // The owner must also disappear from the saved quarries.yml, not only from the in-game
        // list.
        assertFalse(Files.readString(dataFile("quarries.yml").toPath()).contains("alice"));
    }

    @Test
    void cleanupDropsQuarryWhoseFurnaceIsGone() {
        start();
        placeQuarry();
        has(run("console quarryadmin cleanup"), "[console] No ghost quarries found.");
        // Removing the furnace by hand leaves the quarry record behind, and cleanup is what drops
        // it.
        run("setblock 0 65 0 AIR");
        has(run("console quarryadmin cleanup"), "[console] Removed 1 ghost quarries.");
        has(run("console quarryadmin list"), "[console] There are no quarries.");
    }

    @Test
    void reloadShowsEditedConfig() throws Exception {
        start();
        // The config.yml file on disk is changed before the command, so the reply shows the value
        // reload read back.
        edit("config.yml", "tickspeed: 5", "tickspeed: 7");
        has(run("console quarryadmin reload"), "[console] Configuration reloaded.", "[console] Tick speed: 7");
    }

    @Test
    void giveSkillPointsAndQuarryItems() throws Exception {
        start();
        run("join bob");
        has(run("console quarryadmin giveskillpoints bob 5"), "[console] Gave 5 skill points to bob.",
            "[console] Skill points: 0 -> 5", "[bob] [Quarry] You received 5 skill points! (5 total)");
        // The new total must already be written to player-skills.yml.
        assertTrue(Files.readString(dataFile("player-skills.yml").toPath()).contains("available-points: 5"));
        has(run("console quarryadmin give bob 2"), "[bob] You have been given 2 quarry item(s) by CONSOLE.",
            "[console] Gave 2 quarry item(s) to bob.");
        assertEquals(2, items("bob", Material.FURNACE));
        has(run("inv bob"), "Quarry Block");
        // one stack at most, and the answers say so
        has(run("console quarryadmin give bob 100"), "[console] Gave 64 quarry item(s) to bob.");
        assertEquals(66, items("bob", Material.FURNACE));
    }
}
