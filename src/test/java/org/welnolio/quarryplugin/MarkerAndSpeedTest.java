package org.welnolio.quarryplugin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MarkerAndSpeedTest extends StandInTest {

    @Test
    void theMarkerShowsFakeBlocksAndParticlesAtTheNextBlock() {
        start();
        placeQuarry();
        fuel(1);
        run("tick 20");
        // Four air blocks dug: the next block is 1 67 0, under the fence shown at 1 69 0
        String seen = run("seen");
        assertTrue(seen.contains("[alice blockchange] 1 69 0 MANGROVE_FENCE"), seen);
        assertTrue(seen.contains("[alice particle] FLAME 1.5 70.5 0.5 x1"), seen);
        assertTrue(seen.contains("[alice blockdamage] 1 67 0 0"), seen);
    }

    @Test
    void theGuardianBeamRunsDownTheMiddleOfTheColumn() throws Exception {
        edit("config.yml", "  - FLAME", "  - GUARDIAN_BEAM");
        start();
        placeQuarry();
        fuel(1);
        String out = run("tick 20");
        // From the centre of the roof block at y 70 to the centre of the block above the next one (1 67 0)
        assertTrue(out.contains("Guardian laser from 1.50 70.50 0.50 to 1.50 68.50 0.50 for 2 s"), out);
        assertFalse(run("seen").contains("FLAME"));
    }

    @Test
    void quarriesBatchWhenTpsIsHighAndSlowDownWhenItIsLow() throws Exception {
        edit("config.yml", "performance-logging: false", "performance-logging: true");
        mineWithAlice();
        run("tick 20");
        // One run at TPS 20 digs the whole first layer of four
        assertTrue(run("cmd alice quarryadmin info").contains("Depth: Y 67"));
        stop();

        start();
        run("join alice", "op alice", "tps 10", "cmd alice quarry resume");
        String out = run("tick 20");
        assertTrue(out.contains("TPS low (10.0), slowing quarries to 15 ticks"), out);
        // Without batching the run dug one block of the second layer
        assertTrue(run("cmd alice quarryadmin info").contains("Depth: Y 67"));
        run("tick 20");
        // Rescheduled to 15 ticks after a 20-tick delay: one more dig in these 20 ticks instead of four
        assertTrue(run("cmd alice quarryadmin info").contains("Depth: Y 67"));
    }
}
