package org.welnolio.quarryplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.block.Furnace;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** Skills and fuel rules while mining, with two quarries: alice's standard one and bob's at x + 10. */
class MiningSkillsTest extends StandInTest {

    /** Writes player-skills.yml with these skill levels for alice and bob. */
    private void skills(String alice, String bob) throws Exception {
        write("player-skills.yml", "players:\n"
                + "  " + uuid("alice") + ":\n    skills: {" + alice + "}\n"
                + "  " + uuid("bob") + ":\n    skills: {" + bob + "}\n");
    }

    /** alice's standard quarry and bob's one ten blocks east, both fuelled with one coal. */
    private void placeBoth() {
        placeQuarry();
        run("join bob", "op bob", "console quarryadmin give bob", "setblock 11 65 0 REDSTONE_TORCH",
            "setblock 11 65 1 REDSTONE_TORCH", "setblock 12 65 0 REDSTONE_TORCH", "setblock 10 65 1 CHEST",
            "place bob 10 65 0");
        fuel(1);
        ((Furnace) block(10, 65, 0).getState()).getInventory().setItem(1, new ItemStack(Material.COAL));
    }

    private String fuelTicks(String player, int x) {
        run("use " + player + " " + x + " 65 0");
        String panel = run("show " + player);
        return panel.substring(panel.indexOf("Fuel ticks: "), panel.indexOf(" |", panel.indexOf("Fuel ticks: ")));
    }

    @Test
    void fuelCostsTwentyTicksABlockLessWithFuelSkills() throws Exception {
        edit("config.yml", "hardness: 1.0", "hardness: 0.0");
        edit("quarryskills.yml", "no-fuel-chance: 2}", "no-fuel-chance: 100}");
        skills("fuel-efficiency: 5", "efficiency-core: 1");
        start();
        placeBoth();
        run("tick 40");
        // 7 blocks mined of one coal's 1600 ticks: 95% less fuel costs 1 tick a block, and Efficiency Core
        // at 100% saves every block
        assertEquals("Fuel ticks: 1593", fuelTicks("alice", 0));
        assertEquals("Fuel ticks: 1600", fuelTicks("bob", 10));
    }

    @Test
    void miningRollsSilkTouchFortuneAndInstantAndAwardsSkillPoints() throws Exception {
        edit("config.yml", "hardness: 1.0", "hardness: 1000000.0");
        edit("quarryskills.yml", "silk-touch-chance: 2}", "silk-touch-chance: 100}");
        edit("quarryskills.yml", "instant-mine-chance: 2}", "instant-mine-chance: 100}");
        edit("quarryskills.yml", "fortune-3-chance: 1}", "fortune-3-chance: 100}");
        edit("quarryskills.yml", "blocks-per-skill-point: 100", "blocks-per-skill-point: 5");
        skills("pristine-touch: 1, temporal-flux: 1", "crystal-resonance: 1");
        start();
        placeBoth();
        String out = run("tick 40");
        assertTrue(out.contains("[alice] ✦ [Quarry] Earned 1 Skill Point! (1 total)"), out);

        // Instant mining skips the hardness roll: alice mines the grass, bob only the torches
        assertEquals(4, chest(Material.GRASS_BLOCK));
        assertEquals(Material.GRASS_BLOCK, block(11, 64, 0).getType());

        String alice = run("cmd alice quarry stats");
        assertTrue(alice.contains("Silk Touch: 7"), alice);
        assertTrue(alice.contains("Instant: 7"), alice);
        String bob = run("cmd bob quarry stats");
        assertTrue(bob.contains("Fortune I/II/III: 0/0/3"), bob);
    }
}
