/*
 * Checks that skill and theme purchases go through the economy. With Vault present, money is taken
 * and a short balance is refused. Without Vault, money checks pass and the balance reads as 0.
 * skillTree leaves alice in the skill tree GUI with one skill point, ready for button clicks.
 */
package org.welnolio.quarryplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

class EconomyTest extends StandInTest {

    /** alice with the standard quarry and one skill point, in the skill tree. */
    void skillTree() {
        placeQuarry();
        run("console quarryadmin giveskillpoints alice 1", "use alice 0 65 0", "click alice 14");
    }

    @Test
    void purchaseTakesMoneyAndShortBalanceIsRefused() {
        start();
        skillTree();
        run("money alice 600");
        // Slot 41 of the skill tree unlocks Block Filter; 600 minus its price leaves 100, so the
        // filter costs 500.
        String out = run("click alice 41");
        assertTrue(out.contains("[alice] [Quarry] Unlocked Block Filter!"), out);
        assertEquals(100.0, balance("alice"));
        // Slot 0 of the themes GUI asks for 1,000, and the 100 left is short, so the balance stays
        // unchanged.
        out = run("close alice", "use alice 0 65 0", "click alice 16", "click alice 0");
        assertTrue(out.contains("[alice] You need $1,000 for this theme."), out);
        assertEquals(100.0, balance("alice"));
    }

    @Test
    void withoutVaultMoneyChecksPassAndBalanceIsZero() {
        // start(false) runs without Vault, which the plugin reports as a warning in the log.
        String log = start(false);
        assertTrue(log.contains("[WARNING] [Quarry]Vault not found! Skills will not require money."), log);
        skillTree();
        String out = run("click alice 41");
        assertTrue(out.contains("[alice] [Quarry] Unlocked Block Filter!"), out);
        // Clicking slot 41 again opens the filter; buying there takes all 10 cobblestone, as the
        // zero count below shows.
        run("give alice COBBLESTONE 10", "click alice 41");
        out = run("click alice 10");
        assertTrue(out.contains("[alice] Filter purchased!"), out);
        assertEquals(0, items("alice", Material.COBBLESTONE));
        // shops that read the balance see 0
        out = run("close alice", "use alice 0 65 0", "click alice 16", "click alice 0");
        assertTrue(out.contains("[alice] You need $1,000 for this theme."), out);
    }
}
