/*
 * Drives the skill tree, opened from the quarry control panel, by clicks and checks what an
 * upgrade costs and when it is refused. Excavation Mastery takes one point, 16 iron ingots and
 * $100, read back from chat, lore, inventory, balance and player-skills.yml.
 */
package org.welnolio.quarryplugin;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class SkillTreeTest extends StandInTest {
    @Test
    void upgradeTakesPointsMaterialsAndMoney() throws Exception {
        start();
        placeQuarry();
        // Slot 14 of the panel opens the tree, where slot 10 is Excavation Mastery; 20 iron minus
        // 16 leaves the 4 checked below, and $150 minus $100 leaves $50.
        String out = run("console quarryadmin giveskillpoints alice 1", "money alice 150", "give alice IRON_INGOT 20",
            "use alice 0 65 0", "click alice 14", "click alice 10", "show alice", "inv alice");
        assertTrue(out.contains("[alice] [Quarry] Excavation Mastery upgraded to level 1!"), out);
        assertTrue(out.contains("Level: 1/4"), out);
        assertTrue(out.contains("IRON_INGOT x4"), out);
        assertEquals(50.0, balance("alice"));
        // The file is read only after stop, by which point the server has saved alice's spent
        // point and new level.
        stop();
        String file = Files.readString(dataFile("player-skills.yml").toPath());
        assertTrue(file.contains("available-points: 0") && file.contains("excavation-mastery: 1"), file);
    }

    @Test
    void upgradeRefusedWhenShortOfMaterialsMoneyOrPoints() {
        start();
        placeQuarry();
        String out = run("console quarryadmin giveskillpoints alice 1", "money alice 100", "give alice REDSTONE 16",
            "use alice 0 65 0", "click alice 14",
            "click alice 10",                                   // no iron
            "give alice IRON_INGOT 16", "money alice 50", "click alice 10", // $50 of $100
            "money alice 1000", "click alice 14", "inv alice"); // Automation Core needs 2 points
        // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one counts every
        // occurrence, even one at the very end: two refusals, one short of iron and one short of
        // money.
        assertEquals(2, out.split("You can't upgrade Excavation Mastery yet.", -1).length - 1, out);
        assertTrue(out.contains("[alice] You can't upgrade Automation Core yet."), out);
        assertFalse(out.contains("upgraded"), out);
        // A refused upgrade takes nothing: the iron, the unused redstone and the $1000 balance
        // stay as they were set.
        assertTrue(out.contains("IRON_INGOT x16") && out.contains("REDSTONE x16"), out);
        assertEquals(1000.0, balance("alice"));
        // with nothing short any more the same upgrade goes through, from the tree's slot 10 but not from
        // slot 10 of her own inventory (raw slot 55)
        assertFalse(run("click alice 55").contains("upgraded"));
        assertTrue(run("click alice 10").contains("Excavation Mastery upgraded to level 1!"));
    }

    @Test
    void maxLevelBlockFilterEffectsAndClose() throws Exception {
        aliceSkills("    available-points: 1\n    skills:\n      drill-bit: 5\n");
        start();
        placeQuarry();
        // Drill Bit at slot 29 is already at level 5, its max, so clicking it only reports that.
        String out = run("money alice 500", "use alice 0 65 0", "click alice 14", "click alice 29");
        assertTrue(out.contains("[alice] This skill is at its max level."), out);

        out = run("click alice 41");
        assertTrue(out.contains("[alice] [Quarry] Unlocked Block Filter!"), out);
        assertTrue(out.contains("[alice] Click it again to open the block filter."), out);
        // Unlocking Block Filter took all $500 she had.
        assertEquals(0.0, balance("alice"));
        assertTrue(run("click alice 41").contains("[alice opens] Block Filter"));

        assertTrue(run("use alice 0 65 0", "click alice 14", "click alice 16").contains("[alice opens] Quarry Effects"));
        // Slot 49 of the tree closes it.
        out = run("use alice 0 65 0", "click alice 14", "click alice 49", "show alice");
        assertTrue(out.contains("[alice view] (nothing open)"), out);
    }
}
