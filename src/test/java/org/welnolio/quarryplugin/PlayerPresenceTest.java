/*
 * Checks how the owner's presence pauses and resumes a quarry. Quitting or leaving the quarry's
 * world pauses it. Joining resumes it only with the Automation Core skill, or when skills are
 * disabled and resume-on-join allows it. With pause-on-leave off, the quarry keeps mining offline
 * and is paused on join. Each state is read from the admin list line.
 */
package org.welnolio.quarryplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

class PlayerPresenceTest extends StandInTest {
    /**
     * Exact list lines for alice's quarry at 0 65 0 in each state.
     */
    static final String PAUSED = "alice at (0, 65, 0) ⏸ Paused", RUNNING = "alice at (0, 65, 0) ▶ Running";

    String list() {
        return run("console quarryadmin list");
    }

    @Test
    void quitPausesAndJoinWithoutAutomationCoreKeepsItPaused() throws Exception {
        mineWithAlice();
        // Nothing reaches the chest in 100 ticks after she quits, so the quit paused the quarry.
        run("quit alice", "tick 100");
        assertEquals(0, chest(Material.STONE) + chest(Material.DIRT));
        assertTrue(list().contains(PAUSED));
        // Without Automation Core the quarry stays paused even after she rejoins.
        run("join alice", "tick 100");
        assertTrue(list().contains(PAUSED));
        assertEquals(0, chest(Material.STONE) + chest(Material.DIRT));
    }

    @Test
    void automationCoreResumesOnJoinAndWorldChangePausesAndResumes() throws Exception {
        aliceSkills("    skills:\n      automation-core: 1\n");
        start();
        placeQuarry();
        run("quit alice");
        assertTrue(list().contains(PAUSED));
        // With the skill there is no paused notice, and the quarry runs again.
        String out = run("join alice");
        assertFalse(out.contains("Your quarries are paused"), out);
        assertTrue(list().contains(RUNNING));
        // Leaving for the nether pauses it, and coming back to the quarry's world resumes it.
        run("tp alice 0 65 0 world_nether");
        assertTrue(list().contains(PAUSED));
        run("tp alice 0 65 0 world");
        assertTrue(list().contains(RUNNING));
    }

    @Test
    void withoutPauseOnLeaveTheQuarryMinesOfflineAndJoinPausesIt() throws Exception {
        edit("config.yml", "pause-on-leave: true", "pause-on-leave: false");
        mineWithAlice();
        run("quit alice", "tick 100");
        // With pause-on-leave off, stone keeps arriving while she is offline.
        assertTrue(chest(Material.STONE) > 0);
        String out = run("join alice");
        assertTrue(out.contains("[alice] [Quarry] Your quarries are paused."), out);
        assertTrue(out.contains("[alice] Unlock Automation Core to resume them when you join."), out);
        assertTrue(list().contains(PAUSED));
        // entering the quarry's world resumes it; world changes do not ask for Automation Core
        run("tp alice 0 65 0 world_nether");
        assertTrue(list().contains(PAUSED));
        run("tp alice 0 65 0 world");
        assertTrue(list().contains(RUNNING));
    }

    @Test
    void withSkillsDisabledResumeOnJoinDecides() throws Exception {
        edit("quarryskills.yml", "\nenabled: true", "\nenabled: false");
        start();
        placeQuarry();
        // With skills disabled, resume-on-join (true here) resumes the quarry without Automation
        // Core.
        run("quit alice", "join alice");
        assertTrue(list().contains(RUNNING));
        stop();
        // Changed while the plugin is stopped, so the new setting is read at the next start.
        edit("config.yml", "resume-on-join: true", "resume-on-join: false");
        start();
        run("join alice", "tp alice 0 65 0 world_nether", "tp alice 0 65 0 world");
        // With resume-on-join false, neither joining nor returning to the world resumes the
        // quarry.
        assertTrue(list().contains(PAUSED));
    }
}
