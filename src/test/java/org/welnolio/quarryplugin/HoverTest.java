/*
 * Checks the action-bar line shown while a player looks at a quarry furnace. It shows the owner,
 * running or paused state, fuel percent and current depth. It is sent when the target changes to a
 * quarry furnace, and an empty bar is sent when the player looks away from one. A plain furnace
 * shows nothing.
 */
package org.welnolio.quarryplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class HoverTest extends StandInTest {

    @Test
    void lookingAtTheQuarryShowsItsInfoAndLookingAwayClearsIt() {
        start();
        placeQuarry();
        String out = run("look alice 0 65 0");
        // A fresh, unfuelled quarry shows 0% fuel and starts at Y 68.
        assertEquals("[alice actionbar] ⛏ alice's Quarry | ▶ ACTIVE | ⛽ 0% | Y 68", out);
        // Turning from the quarry to another block sends an empty bar to clear it.
        assertEquals("[alice actionbar]", run("look alice 3 64 3"));
    }

    @Test
    void fuelDepthAndPauseAreShownWhenTheFurnaceIsTargetedAgain() throws Exception {
        mineWithAlice();
        run("tick 60"); // 23 blocks mined (460 of 1600 ticks), down to y 59
        // (1600 − 460) / 1600 = 71.25%, shown as 71%.
        assertEquals("[alice actionbar] ⛏ alice's Quarry | ▶ ACTIVE | ⛽ 71% | Y 59", run("look alice 0 65 0"));
        run("use alice 0 65 0", "click alice 12", "close alice");
        assertEquals("", run("look alice 0 65 0")); // same block: not sent again
        run("look alice 3 64 3");
        String out = run("look alice 0 65 0");
        // After looking away and back, the bar is sent again and now shows the pause.
        assertTrue(out.contains("⏸ PAUSED | ⛽ 71% | Y 59"), out);
    }

    @Test
    void aPlainFurnaceShowsNothingAndTheSkyClearsTheInfo() {
        start();
        placeQuarry();
        run("setblock 0 65 -2 FURNACE");
        // Nothing was shown before, so looking at a plain furnace sends nothing.
        assertEquals("", run("look alice 0 65 -2"));
        run("look alice 0 65 0");
        // Coming from the quarry, the plain furnace clears the bar.
        assertEquals("[alice actionbar]", run("look alice 0 65 -2"));
        run("look alice 0 65 0");
        assertEquals("[alice actionbar]", run("look alice 0 90 0")); // nothing within reach
    }
}
