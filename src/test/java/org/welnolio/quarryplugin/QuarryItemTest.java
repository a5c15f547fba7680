/*
 * Checks that the quarry item exists only while config.yml enables its recipe: then a furnace
 * recipe makes the named item and the admin give command hands out copies, and when it is turned
 * off neither works.
 */
package org.welnolio.quarryplugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class QuarryItemTest extends StandInTest {

    @Test
    void theRecipeMakesTheQuarryItemAndGiveHandsItOut() {
        start();
        String recipes = run("recipes");
        assertTrue(recipes.contains("FURNACE x1 \"Quarry Furnace\" [Quarry Block]"), recipes);

        run("join alice");
        assertTrue(run("console quarryadmin give alice 2").contains("Gave 2 quarry item(s) to alice."));
        // Both given items stack together in slot 0 of alice's inventory.
        assertTrue(run("inv alice").contains("0: FURNACE x2 \"Quarry Furnace\" [Quarry Block]"));
    }

    @Test
    void withTheRecipeTurnedOffThereIsNoItemToGive() throws Exception {
        edit("config.yml", "recipe: true", "recipe: false");
        start();
        run("join alice");
        assertTrue(run("recipes").contains("[recipe] none"));
        assertTrue(run("console quarryadmin give alice").contains("Quarry item is not initialized"));
    }
}
