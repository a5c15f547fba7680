/*
 * Checks the Deposit Fuel GUI opened from panel slot 10. Its deposit-all button moves every fuel
 * item from the player's inventory into the quarry and leaves other items. Fuel items placed into
 * its slots are burned when the GUI closes, the rest is returned, and an out-of-fuel quarry
 * resumes. The tests also cover the no-fuel message, items dropped when the inventory is full, the
 * back button and the close button.
 */
package org.welnolio.quarryplugin;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.Material;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FuelDepositTest extends StandInTest {

    @BeforeEach
    void quarry() throws Exception {
        edit("config.yml", "hardness: 1.0", "hardness: 0.0");
        start();
        placeQuarry();
    }

    @Test
    void depositAllFuelsTheQuarry() {
        // Slot 22 of the deposit GUI deposits all fuel; the dirt is there to show that non-fuel
        // items stay.
        String out = run("give alice COAL 5", "give alice BLAZE_ROD 1", "give alice DIRT 3",
            "use alice 0 65 0", "click alice 10", "click alice 22", "inv alice");
        assertTrue(out.contains("[alice] [Quarry] Deposited 6 fuel items."), out);
        // 5 coal × 1600 + 1 blaze rod × 2400 = 10400 ticks.
        assertTrue(out.contains("[alice] Fuel: 10400 ticks"), out);
        String inv = out.substring(out.indexOf("[alice inventory]"));
        assertFalse(inv.contains("COAL") || inv.contains("BLAZE_ROD"), inv);
        assertTrue(inv.contains("DIRT x3"), inv);
        run("tick 60");
        assertEquals(Material.AIR, block(1, 64, 0).getType());
    }

    @Test
    void closingBurnsTheFuelSlotsReturnsTheRestAndResumes() {
        // With no fuel the quarry stops within 30 ticks, so the later resume message is
        // meaningful.
        assertTrue(run("tick 30").contains("has run out of fuel!"));
        String out = run("give alice COAL 2", "give alice DIRT 3", "use alice 0 65 0", "click alice 10",
            "put alice 9 0", "put alice 10 1", "close alice", "inv alice");
        // Only the coal counts as fuel; the dirt placed beside it comes back on close.
        assertTrue(out.contains("[alice] [Quarry] Added 2 fuel items."), out);
        assertTrue(out.contains("[alice] [Quarry] Quarry resumed."), out);
        String inv = out.substring(out.indexOf("[alice inventory]"));
        assertFalse(inv.contains("COAL"), inv);
        assertTrue(inv.contains("DIRT x3"), inv);
        run("tick 40");
        assertEquals(Material.AIR, block(1, 64, 0).getType());
    }

    @Test
    void noFuelFullInventoryBackAndClose() {
        // 2240 stone plus the 3 dirt fill all 36 slots, so deposit-all finds no fuel.
        String out = run("give alice DIRT 3", "give alice STONE 2240", "use alice 0 65 0", "click alice 10",
            "click alice 22", "put alice 9 0", "give alice STONE 64", "click alice 18");
        assertTrue(out.contains("[alice] [Quarry] No fuel found in your inventory."), out);
        // the dirt no longer fits: dropped at her feet
        assertTrue(out.contains("[alice] [Quarry] Your inventory is full; the rest was dropped."), out);
        assertTrue(out.contains("[drop] DIRT"), out);
        assertTrue(out.contains("[alice opens] Quarry Control Panel"), out);
        // Slot 26 closes the deposit GUI outright instead of going back to the panel.
        out = run("click alice 10", "click alice 26", "show alice");
        assertTrue(out.contains("[alice view] (nothing open)"), out);
    }
}
