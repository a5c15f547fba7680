/*
 * Checks the mining run of a quarry. It digs its column layer by layer into the chest beside the
 * furnace and burns fuel from the furnace fuel slot. It pauses with a message to the owner when
 * fuel, storage or depth runs out, or when bedrock is reached. It also checks that a cancelled
 * block break stops it. When its furnace is removed, it finishes, clears its roof and is
 * unregistered.
 */
package org.welnolio.quarryplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Chest;
import org.bukkit.block.Furnace;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class MiningTest extends StandInTest {

    @Test
    void theQuarryMinesLayerByLayerIntoTheChestBurningFuel() throws Exception {
        edit("config.yml", "hardness: 1.0", "hardness: 0.0");
        start();
        placeQuarry();
        fuel(2);
        // In 40 ticks the y 65 layer (three torches and one air block) and the grass layer at y 64
        // are mined, while dirt at y 63 is untouched.
        run("tick 40");
        assertEquals(3, chest(Material.REDSTONE_TORCH));
        assertEquals(4, chest(Material.GRASS_BLOCK));
        assertEquals(0, chest(Material.DIRT));
        assertEquals(Material.AIR, block(2, 64, 1).getType());
        assertEquals(Material.DIRT, block(1, 63, 0).getType());
        // Of the two coal fuelled, one is still in the fuel slot.
        assertEquals(1, ((Furnace) block(0, 65, 0).getState()).getInventory().getItem(1).getAmount());
    }

    @Test
    void itPausesWithAMessageToTheOwner() throws Exception {
        // Chest caching is off, so the chest removed below is missed on the very next run.
        edit("config.yml", "cache-chests: true", "cache-chests: false");
        start();
        placeQuarry();
        assertTrue(run("tick 20").contains("[alice] [Quarry] Out of Fuel"));

        fuel(1);
        run("setblock 0 65 1 AIR", "cmd alice quarry resume");
        // the block already mined is dropped above the furnace, not lost
        String out = run("tick 20");
        assertTrue(out.contains("[alice] [Quarry] No storage chests found!\n[alice] Right-click quarry furnace to resume.\n"
            + "[drop] REDSTONE_TORCH x1 at 0 66 0"), out);

        run("setblock 0 65 1 CHEST");
        Inventory chest = ((Chest) block(0, 65, 1).getState()).getInventory();
        // All 27 chest slots hold 64 stone, so nothing more fits.
        for (int slot = 0; slot < 27; slot++) {
            chest.setItem(slot, new ItemStack(Material.STONE, 64));
        }
        run("cmd alice quarry resume");
        out = run("tick 20");
        assertTrue(out.contains("[alice] [Quarry] Storage full!"), out);
        assertTrue(out.contains("[drop] REDSTONE_TORCH x1 at 0 66 0"), out);

        // a trapped chest stores as well
        run("setblock 0 65 1 TRAPPED_CHEST", "setblock 1 64 0 BEDROCK", "cmd alice quarry resume");
        assertTrue(run("tick 20").contains("[alice] [Quarry] Bedrock detected at Y=64"));
        assertEquals(1, chest(Material.REDSTONE_TORCH));

        // A quarry at the bottom of the world stops at the depth limit
        run("console quarryadmin give alice", "setblock 0 -63 0 AIR", "setblock 1 -63 0 REDSTONE_TORCH",
            "setblock 1 -63 1 REDSTONE_TORCH", "setblock 2 -63 0 REDSTONE_TORCH", "setblock 0 -63 1 CHEST",
            "place alice 0 -63 0");
        ((Furnace) block(0, -63, 0).getState()).getInventory().setItem(1, new ItemStack(Material.COAL));
        assertTrue(run("tick 5").contains("[alice] [Quarry] Reached depth limit (Y ≤ -60)"));
    }

    /** Cancels the quarry's flagged block breaks, as a protection plugin would in a claim. */
    public static class Protection implements Listener {
        @EventHandler
        public void onBreak(BlockBreakEvent event) {
            // Only breaks whose block carries this metadata key are cancelled, so other block
            // breaks pass.
            if (event.getBlock().hasMetadata("quarry_fake_break")) {
                event.setCancelled(true);
            }
        }
    }

    @Test
    void aProtectionPluginCanStopTheQuarryBreakingBlocks() {
        start();
        // The listener is registered under the quarry plugin itself, since this test adds no
        // plugin of its own.
        Bukkit.getPluginManager().registerEvents(new Protection(), Bukkit.getPluginManager().getPlugin("QuarryPlugin"));
        placeQuarry();
        fuel(1);
        run("tick 40");
        // The cancelled break leaves the torch in place, and nothing is stored.
        assertEquals(Material.REDSTONE_TORCH, block(1, 65, 0).getType());
        assertEquals(0, chest(Material.REDSTONE_TORCH));
    }

    @Test
    void aQuarryWhoseFurnaceIsGoneFinishesAndIsRemoved() {
        start();
        placeQuarry();
        fuel(1);
        // The furnace is removed after mining has begun, while the quarry is still registered.
        run("tick 40", "setblock 0 65 0 AIR");
        assertTrue(run("tick 5").contains("Quarry finished at"));
        // Finishing also removes the roof, since a roof block at y 70 is air afterwards.
        assertEquals(Material.AIR, block(1, 70, 0).getType());
        assertTrue(run("console quarryadmin list").contains("There are no quarries."));
    }
}
