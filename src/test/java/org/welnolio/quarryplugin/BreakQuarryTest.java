/*
 * Tests what happens when a quarry furnace or its roof is broken. The owner gets the quarry back
 * as an item that keeps its fuel. Another player is refused unless he is an operator. A cancelled
 * break keeps everything in place. Only the roof blocks of a quarry are guarded. Each test places
 * alice's quarry at 0 65 0, with its orange concrete roof at y 70.
 */
package org.welnolio.quarryplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

class BreakQuarryTest extends StandInTest {

    /**
     * The dropped item carries the 1600 fuel ticks in its lore; every test that removes the quarry
     * expects this exact line.
     */
    static final String ITEM = "[drop] FURNACE x1 \"Quarry Furnace\" [Quarry Block | Fuel: 1600 ticks] at 0 65 0";

    /** alice's standard quarry with one coal burning (1600 ticks; the first 4 digs are air). */
    void fuelledQuarry() {
        start();
        placeQuarry();
        fuel(1);
        run("tick 20");
    }

    @Test
    void theOwnerBreaksHerQuarryAndGetsItBackWithItsFuel() {
        fuelledQuarry();
        String out = run("break alice 0 65 0");
        assertTrue(out.contains("[alice] [Quarry] Quarry removed.\n[alice] You have 0 quarries left."), out);
        assertTrue(out.contains(ITEM), out);
        assertEquals(Material.AIR, block(1, 70, 0).getType());
        assertEquals(Material.AIR, block(2, 70, 1).getType());
        assertTrue(run("console quarryadmin list").contains("There are no quarries."));
    }

    @Test
    void placingTheDroppedItemAgainBringsItsFuelBack() {
        fuelledQuarry();
        run("break alice 0 65 0", "pickup alice", "hold alice 0");
        // Placing the dropped item rebuilds the roof, and the reopened GUI shows the same 1600
        // fuel ticks.
        assertTrue(run("place alice 0 65 0").contains("[alice] [Quarry] Quarry created!"));
        assertEquals(Material.ORANGE_CONCRETE, block(1, 70, 0).getType());
        String out = run("use alice 0 65 0", "show alice");
        assertTrue(out.contains("Fuel ticks: 1600"), out);
    }

    @Test
    void anotherPlayerIsRefusedAndAnOpRemovesIt() {
        fuelledQuarry();
        String out = run("join bob", "break bob 0 65 0");
        assertTrue(out.contains("[bob] You can't break someone else's quarry!\n[bob] Owner: alice"), out);
        // The refused break must drop nothing and leave both the furnace and the roof in place.
        assertFalse(out.contains("[drop]"), out);
        assertEquals(Material.FURNACE, block(0, 65, 0).getType());
        assertEquals(Material.ORANGE_CONCRETE, block(1, 70, 0).getType());

        // Once bob is an operator the same break succeeds, alice is told, and the same item drops.
        out = run("op bob", "break bob 0 65 0");
        assertTrue(out.contains("[bob] [Quarry] Removed alice's quarry.\n[bob] alice has 0 quarries left."), out);
        assertTrue(out.contains("[alice] [Quarry] An admin removed your quarry at 0, 65, 0."), out);
        assertTrue(out.contains(ITEM), out);
        assertEquals(Material.AIR, block(1, 70, 0).getType());
    }

    @Test
    void aBreakAProtectionPluginCancelsKeepsTheQuarry() {
        fuelledQuarry();
        // With every break cancelled, neither the drop nor the removal message may appear, and the
        // quarry stays listed.
        protectEverything();
        String out = run("break alice 0 65 0");
        assertFalse(out.contains("[drop]") || out.contains("Quarry removed."), out);
        assertEquals(Material.FURNACE, block(0, 65, 0).getType());
        assertEquals(Material.ORANGE_CONCRETE, block(1, 70, 0).getType());
        assertTrue(run("console quarryadmin list").contains("alice at (0, 65, 0)"));
    }

    @Test
    void roofBlocksAreProtectedOtherConcreteIsNot() {
        start();
        placeQuarry();
        String out = run("break alice 2 70 1");
        assertTrue(out.contains("[alice] This roof belongs to a quarry.\n[alice] Break the quarry furnace to remove the roof."), out);
        assertEquals(Material.ORANGE_CONCRETE, block(2, 70, 1).getType());

        // Concrete one block outside the roof at x 3, and one block above it at y 71, is ordinary
        // and breaks normally.
        run("setblock 3 70 1 ORANGE_CONCRETE", "setblock 2 71 1 ORANGE_CONCRETE");
        out = run("break alice 3 70 1", "break alice 2 71 1");
        assertFalse(out.contains("roof"), out);
        assertEquals(Material.AIR, block(3, 70, 1).getType());
        assertEquals(Material.AIR, block(2, 71, 1).getType());
    }
}
