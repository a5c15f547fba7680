/*
 * Tests the Block Filter skill screens. alice gets level 1 of the skill, optionally with filter
 * data written into her saved skills. Her quarry is then placed and the filter GUI is opened. The
 * tests buy, refuse, toggle and upgrade filters by clicking slots. They read the results from
 * chat, from the show listing of the open GUI, and from her inventory.
 */
package org.welnolio.quarryplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

class BlockFilterTest extends StandInTest {

    /** alice owns Block Filter level 1 (plus the given filter lines); her quarry is placed and the filter GUI open. */
    void openFilter(String filterLines) throws Exception {
        // The skill data must be written before start so it is loaded with her file; the filter
        // lines sit at the same depth as skills.
        aliceSkills("    skills:\n      block-filter: 1\n" + filterLines);
        start();
        placeQuarry();
        run("use alice 0 65 0", "click alice 14", "click alice 41");
    }

    @Test
    void buyingAFilterTakesMoneyAndTenBlocks() throws Exception {
        openFilter("");
        // her own cobblestone below the GUI buys nothing
        String out = run("money alice 1000", "give alice COBBLESTONE 12", "click alice 72");
        assertFalse(out.contains("Filter purchased!"), out);
        out = run("click alice 10", "show alice", "inv alice");
        assertTrue(out.contains("[alice] Filter purchased!"), out);
        // The purchase takes 10 of the 12 cobblestone, leaving 2 in inventory slot 0; the new
        // filter starts enabled with nothing stored.
        assertTrue(out.contains("10: COBBLESTONE x1 \"Cobblestone\" [Enabled | Click to toggle | Stored: 0]"), out);
        assertTrue(out.contains("0: COBBLESTONE x2"), out);
    }

    @Test
    void eachShortfallIsRefusedAndTakesNothing() throws Exception {
        openFilter("");
        // Nine stone is one short of ten, and later 999 money is one short of 1000; each shortfall
        // is reported on its own and nothing is taken, so all ten stone stay in slot 0.
        String out = run("money alice 1000", "give alice STONE 9", "click alice 11");
        assertTrue(out.contains("[alice] You can't afford this: 10 STONE"), out);
        out = run("money alice 999", "give alice STONE 1", "click alice 11", "show alice", "inv alice");
        assertTrue(out.contains("[alice] You can't afford this: 1000"), out);
        assertTrue(out.contains("11: STONE x1 \"Stone\" [Click to buy this filter | Cost: $1000 + 10 Stone]"), out);
        assertTrue(out.contains("0: STONE x10"), out);
    }

    @Test
    void toggleSwitchesItAndADisabledFilterLetsDirtIntoTheChest() throws Exception {
        edit("config.yml", "hardness: 1.0", "hardness: 0.0");
        openFilter("    filter:\n      purchased: [DIRT]\n      enabled: [DIRT]\n");
        String out = run("click alice 21", "show alice");
        assertTrue(out.contains("[alice] Filter disabled."), out);
        assertTrue(out.contains("21: DIRT x1 \"Dirt\" [Disabled | Click to toggle | Stored: 0]"), out);
        out = run("click alice 21", "show alice");
        assertTrue(out.contains("[alice] Filter enabled."), out);
        assertTrue(out.contains("21: DIRT x1 \"Dirt\" [Enabled | Click to toggle | Stored: 0]"), out);
        // With the DIRT filter switched off, the mined dirt is expected in the chest rather than
        // in filter storage.
        run("click alice 21", "close alice"); // off again
        fuel(1);
        run("tick 60"); // through the dirt at y 63..60
        assertEquals(16, chest(Material.DIRT));
    }

    @Test
    void storageUpgradeCosts32DiamondsAndViewOpensTheStoredBlocks() throws Exception {
        openFilter("    filter:\n      storage: {GRAVEL: 70}\n");
        String out = run("give alice DIAMOND 31", "click alice 42", "show alice");
        assertTrue(out.contains("[alice] You need 32 diamonds to upgrade the storage."), out);
        // 70 stored gravel counts as 2 of 64 stacks: one full stack of 64 and a partial stack of
        // 6.
        assertTrue(out.contains("38: CHEST x1 \"Filter Storage\" [Used: 2/64 stacks"), out);
        out = run("give alice DIAMOND 1", "click alice 42", "show alice", "inv alice");
        // Reaching 32 diamonds passes the check, all of them are consumed, and capacity goes from
        // 64 to 128 stacks.
        assertTrue(out.contains("[alice] Filter storage upgraded to 128 stacks!"), out);
        assertTrue(out.contains("42: ENDER_CHEST x1 \"Upgrade Storage\" [Now: 128 stacks | Next: 192 stacks"), out);
        assertFalse(out.contains("DIAMOND"), out);

        out = run("click alice 40", "show alice");
        assertTrue(out.contains("[alice view] Filtered Storage"), out);
        assertTrue(out.contains("0: GRAVEL x64 \"Gravel\" [Stored: 70 | 1 stacks + 6"), out);
    }
}
