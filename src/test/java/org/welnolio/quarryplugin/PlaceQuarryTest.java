/*
 * Checks placing the quarry furnace item between redstone torches. A good placement registers a
 * quarry, builds an orange concrete roof at y 70 and saves the owner's name to quarries.yml.
 * assertRefused checks each refused case: it reads the message, checks that the spot is air again
 * and that the item is still in the player's inventory. The refusals cover a missing torch,
 * torches out of line, too large a size for the skill level, torches beyond the config maximum, a
 * missing permission and a quarry count over the limit. A protection plugin cancelling the
 * placement must register nothing.
 */
package org.welnolio.quarryplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

class PlaceQuarryTest extends StandInTest {

    @Test
    void theQuarryItemBetweenTorchesRegistersAQuarryUnderARoof() throws Exception {
        start();
        // placeQuarry returns the output of the placement, so the creation messages can be
        // checked.
        String out = placeQuarry();
        assertTrue(out.contains("[alice] [Quarry] Quarry created!"), out);
        assertTrue(out.contains("[alice] Size: 1x1"), out);
        assertEquals(Material.FURNACE, block(0, 65, 0).getType());
        // The roof covers x 1..2 and z 0..1, the area inside the torches.
        for (int x = 1; x <= 2; x++) {
            for (int z = 0; z <= 1; z++) {
                assertEquals(Material.ORANGE_CONCRETE, block(x, 70, z).getType());
            }
        }
        assertTrue(Files.readString(dataFile("quarries.yml").toPath()).contains("name: alice"));
    }

    /** Each refused placement answers with its message, puts the old block back and keeps the item. */
    private void assertRefused(String player, int x, int z, String message) {
        String out = run("place " + player + " " + x + " 65 " + z);
        assertTrue(out.contains(message), out);
        assertEquals(Material.AIR, block(x, 65, z).getType());
        assertTrue(run("inv " + player).contains("FURNACE x1 \"Quarry Furnace\""));
    }

    @Test
    void placementsAreRefusedWithTheirReason() throws Exception {
        // With the maximum at 12, the torches at 40 below lie outside the search range.
        edit("config.yml", "max-quarry-size: 32", "max-quarry-size: 12");
        start();
        run("join alice", "op alice", "join bob", "console quarryadmin give alice", "console quarryadmin give bob");

        // There is no torch anywhere near 10 65 20.
        assertRefused("alice", 20, 20, "Place the quarry beside a redstone torch.");

        run("setblock 11 65 20 REDSTONE_TORCH");
        // A single torch does not make a frame.
        assertRefused("alice", 10, 20, "The redstone torches are not in line.");

        // Larger than the Excavation Mastery size (10 without the skill)
        run("setblock 11 65 31 REDSTONE_TORCH", "setblock 22 65 20 REDSTONE_TORCH");
        assertRefused("alice", 10, 20, "Too large for Excavation Mastery level 0.");

        // Torches farther apart than the config maximum are not found
        run("setblock 11 65 31 AIR", "setblock 22 65 20 AIR", "setblock 11 65 40 REDSTONE_TORCH",
            "setblock 40 65 20 REDSTONE_TORCH");
        assertRefused("alice", 10, 20, "The redstone torches are not in line.");

        // Without a quarry.user.number.N permission, then over that number
        run("setblock 1 65 0 REDSTONE_TORCH", "setblock 1 65 1 REDSTONE_TORCH", "setblock 2 65 0 REDSTONE_TORCH");
        assertRefused("bob", 0, 0, "You may not place quarries.");
        // The number in the permission is the quarry limit: 1 allows the placement below, and a
        // second one is refused.
        run("perm bob quarry.user.number.1");
        assertTrue(run("place bob 0 65 0").contains("Quarry created!"));
        run("console quarryadmin give bob", "setblock 5 65 0 REDSTONE_TORCH", "setblock 5 65 1 REDSTONE_TORCH",
            "setblock 6 65 0 REDSTONE_TORCH");
        assertRefused("bob", 4, 0, "You can have at most 1 quarries.");
    }

    @Test
    void aPlacementAProtectionPluginCancelsRegistersNoQuarry() {
        start();
        // Every placement is cancelled, so the furnace never stays in the world.
        protectEverything();
        String out = placeQuarry();
        assertFalse(out.contains("Quarry created!"), out);
        assertEquals(Material.AIR, block(0, 65, 0).getType());
        assertTrue(run("console quarryadmin list").contains("There are no quarries."));
    }
}
