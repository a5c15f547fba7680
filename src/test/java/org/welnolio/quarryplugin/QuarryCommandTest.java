/*
 * Checks the player /quarry command. stats reports mined totals, the most mined block and the
 * skill-roll window. An empty or unknown subcommand prints help, and the console is refused. top
 * ranks players by total blocks. pause and resume report how many of the player's quarries changed
 * state. Stats are seeded by writing quarry-stats.yml while the plugin is stopped.
 */
package org.welnolio.quarryplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

class QuarryCommandTest extends StandInTest {

    @Test
    void statsShowWhatTheQuarryMined() throws Exception {
        mineWithAlice();
        run("tick 100");
        String out = run("cmd alice quarry stats");
        // 17 runs of 4 digs; 13 of them air
        assertTrue(out.contains("[alice] Blocks mined: 55"), out);
        assertTrue(out.contains("[alice] Quarries created: 1"), out);
        // The most-mined count must match the stone actually in the chest.
        assertTrue(out.contains("[alice] Most mined: STONE (" + chest(Material.STONE) + ")"), out);
        // The roll window spans the same 55 blocks that were mined.
        assertTrue(out.contains("[alice] Skill rolls over the last 55 rolls:"), out);
    }

    @Test
    void helpForNoOrUnknownSubcommandAndPlayerOnly() {
        start();
        run("join alice");
        // Both an empty and an unknown subcommand fall back to the help text.
        for (String line : new String[] {"cmd alice quarry", "cmd alice quarry dig"}) {
            String out = run(line);
            assertTrue(out.startsWith("[alice] ═══ Quarry Commands ═══"), out);
            assertTrue(out.contains("[alice] /quarry pause - Pause all your quarries"), out);
        }
        String out = run("console quarry stats");
        // The reply to the console is the whole output.
        assertEquals("[console] This command can only be used by a player.", out);
    }

    @Test
    void noStatsYetAndTopOrder() throws Exception {
        start();
        run("join bob");
        assertEquals("[bob] Nobody has mined anything yet.", run("cmd bob quarry top"));
        assertEquals("[bob] You have no quarry statistics yet.", run("cmd bob quarry stats"));
        stop();
        // carol never joins; her stats come only from the file.
        write("quarry-stats.yml", "players:\n"
            + "  " + uuid("bob") + ": {name: bob, total-blocks: 10}\n"
            + "  " + uuid("carol") + ": {name: carol, total-blocks: 100, blocks: {DIRT: 100}}\n");
        start();
        run("join bob");
        String out = run("cmd bob quarry top");
        // Ranked by total blocks, highest first: carol's 100 before bob's 10.
        assertTrue(out.contains("[bob] 1. carol - 100 blocks\n[bob] 2. bob - 10 blocks"), out);
        out = run("cmd bob quarry stats");
        assertTrue(out.contains("[bob] Blocks mined: 10"), out);
        // bob has a total but no per-block counts, so most mined shows "-" with 0.
        assertTrue(out.contains("[bob] Most mined: - (0)"), out);
    }

    @Test
    void pauseAndResumeAllOwnQuarries() throws Exception {
        mineWithAlice();
        assertTrue(run("cmd alice quarry pause").contains("[alice] Paused 1 of your quarries."));
        run("tick 100");
        assertEquals(0, chest(Material.STONE) + chest(Material.DIRT));
        // A second pause finds nothing still running, so the count is 0.
        assertTrue(run("cmd alice quarry pause").contains("[alice] Paused 0 of your quarries."));
        assertTrue(run("cmd alice quarry resume").contains("[alice] Resumed 1 of your quarries."));
        run("tick 100");
        // After the resume, stone reaches the chest again.
        assertTrue(chest(Material.STONE) > 0);
    }
}
