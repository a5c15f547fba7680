/*
 * Checks Block Filter storage, which keeps filtered blocks out of the chest. startWith writes
 * alice's skill file with DIRT bought and enabled, plus any extra filter lines such as a preset
 * storage count. openStorage walks from the panel to the stored-blocks view. The tests then check
 * the withdraw amounts for each click type, the stacks-plus-remainder label and the back button.
 */
package org.welnolio.quarryplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

class FilteredStorageTest extends StandInTest {

    /** alice has Block Filter 1 with DIRT bought and on, plus the given filter lines; her quarry is placed. */
    void startWith(String filterLines) throws Exception {
        // The YAML is indented to sit under alice's entry in the skills file.
        aliceSkills("    skills:\n      block-filter: 1\n    filter:\n      purchased: [DIRT]\n      enabled: [DIRT]\n" + filterLines);
        start();
        placeQuarry();
    }

    /** Control panel -> skill tree -> block filter -> stored blocks. */
    String openStorage() {
        return run("use alice 0 65 0", "click alice 14", "click alice 41", "click alice 40", "show alice");
    }

    @Test
    void dirtCaughtWhileMiningIsWithdrawn() throws Exception {
        edit("config.yml", "hardness: 1.0", "hardness: 0.0");
        startWith("");
        fuel(1);
        run("tick 60"); // through the dirt at y 63..60
        // Dirt never reaches the chest while the grass does, so the filter diverted it into
        // storage.
        assertEquals(0, chest(Material.DIRT));
        assertEquals(4, chest(Material.GRASS_BLOCK));
        String out = openStorage();
        // 16 dirt is four layers of four blocks (y 63 down to 60), under one full stack, hence 0
        // stacks + 16.
        assertTrue(out.contains("0: DIRT x16 \"Dirt\" [Stored: 16 | 0 stacks + 16 |  | Left-click: withdraw one"), out);
        out = run("click alice 0", "inv alice");
        assertTrue(out.contains("[alice] [Quarry] Withdrew 1 DIRT."), out);
        assertTrue(out.contains("0: DIRT x1"), out);
    }

    @Test
    void leftTakesOneRightAStackShiftAll() throws Exception {
        startWith("      storage: {DIRT: 200}\n");
        openStorage();
        String out = run("click alice 0 left", "show alice");
        // 199 left is 3 × 64 + 7.
        assertTrue(out.contains("Withdrew 1 DIRT.") && out.contains("[Stored: 199 | 3 stacks + 7"), out);
        out = run("click alice 0 right", "show alice");
        // A right click takes a full stack of 64: 199 − 64 = 135 = 2 × 64 + 7.
        assertTrue(out.contains("Withdrew 64 DIRT.") && out.contains("[Stored: 135 | 2 stacks + 7"), out);
        out = run("click alice 0 shift", "show alice", "inv alice");
        assertTrue(out.contains("Withdrew 135 DIRT."), out);
        assertFalse(out.contains("Stored:"), out);
        // Shift takes everything left, so 1 + 64 + 135 = 200 dirt spread as 64, 64, 64, 8.
        assertTrue(out.contains("0: DIRT x64\n1: DIRT x64\n2: DIRT x64\n3: DIRT x8"), out);
    }

    @Test
    void whatDoesNotFitStaysStoredAndBackReturnsToTheFilter() throws Exception {
        startWith("      storage: {DIRT: 200}\n");
        // 2240 is 35 × 64 stone, leaving one free slot.
        run("give alice STONE 2240"); // 35 of 36 slots full
        openStorage();
        String out = run("click alice 0 shift", "show alice");
        // Only one stack of 64 fits, so 200 − 64 = 136 stays stored.
        assertTrue(out.contains("[alice] [Quarry] Withdrew 64 DIRT."), out);
        assertTrue(out.contains("[alice] Your inventory is full; the rest stays in storage."), out);
        assertTrue(out.contains("[Stored: 136 |"), out);
        // Slot 49 is the back button of the storage view.
        out = run("click alice 49", "show alice");
        assertTrue(out.contains("[alice view] Block Filter"), out);
        // The filter entry still shows what is held in storage.
        assertTrue(out.contains("21: DIRT x1 \"Dirt\" [Enabled | Click to toggle | Stored: 136]"), out);
    }
}
