/*
 * Checks the quarry control panel that opens when a player uses the quarry furnace. Each test
 * first starts the plugin and places the standard quarry at 0 65 0. It then drives players through
 * scripted commands and asserts on the printed output, the blocks and the saved quarries.yml. The
 * panel buttons checked are slot 10 (fuel), slot 12 (pause/resume), slot 14 (skills), slot 16
 * (themes) and slot 22 (close).
 */
package org.welnolio.quarryplugin;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

class ControlPanelTest extends StandInTest {

    @Test
    void ownerPausesAndResumesFromThePanel() throws Exception {
        // With hardness at 0 the grass at 1 64 0 is gone within 60 ticks whenever the quarry runs,
        // so that block shows whether mining is paused or running.
        edit("config.yml", "hardness: 1.0", "hardness: 0.0");
        start();
        placeQuarry();
        fuel(2);
        // After the click on slot 12, the same slot becomes the Resume button.
        String out = run("use alice 0 65 0", "click alice 12", "show alice");
        assertTrue(out.contains("[alice opens] Quarry Control Panel"), out);
        assertTrue(out.contains("[alice] ⏸ Paused"), out);
        assertTrue(out.contains("12: LIME_CONCRETE x1 \"Resume Quarry\""), out);
        // The paused flag reaches quarries.yml without the plugin being stopped.
        assertTrue(Files.readString(dataFile("quarries.yml").toPath()).contains("paused: true"));
        run("tick 60");
        assertEquals(Material.GRASS_BLOCK, block(1, 64, 0).getType());

        out = run("click alice 12");
        assertTrue(out.contains("[alice] ▶ Running"), out);
        run("tick 60");
        assertEquals(Material.AIR, block(1, 64, 0).getType());
    }

    @Test
    void ownerAndOpOpenItAnyoneElseIsRefused() {
        start();
        placeQuarry();
        // carol is op and bob is neither owner nor op; the furnace at 5 65 5 is set directly, so
        // it never becomes a quarry.
        run("join bob", "join carol", "op carol", "setblock 5 65 5 FURNACE");
        String out = run("use bob 0 65 0");
        assertTrue(out.contains("[bob] [Quarry] This is not your quarry."), out);
        assertTrue(out.contains("[bob] Owner: alice"), out);
        assertFalse(out.contains("[bob opens]"), out);

        out = run("use carol 0 65 0", "click carol 12");
        assertTrue(out.contains("[carol opens] Quarry Control Panel"), out);
        assertTrue(out.contains("[carol] ⏸ Paused"), out);

        // a furnace that is no quarry opens as a plain furnace
        out = run("use bob 5 65 5");
        assertTrue(out.contains("[bob opens]") && !out.contains("Quarry Control Panel"), out);
    }

    @Test
    void eachButtonOpensItsGui() {
        start();
        placeQuarry();
        assertTrue(run("use alice 0 65 0", "click alice 10").contains("[alice opens] Deposit Fuel"));
        assertTrue(run("use alice 0 65 0", "click alice 14").contains("[alice opens] Quarry Skills"));
        assertTrue(run("use alice 0 65 0", "click alice 16").contains("[alice opens] Quarry Themes"));
        // Slot 22 closes the panel without opening anything else.
        String out = run("use alice 0 65 0", "click alice 22", "show alice");
        assertTrue(out.contains("[alice view] (nothing open)"), out);
        // coal in her own hotbar below the panel is no button
        out = run("give alice COAL 1", "use alice 0 65 0", "click alice 54", "show alice");
        assertTrue(out.contains("[alice view] Quarry Control Panel"), out);
    }

    @Test
    void skillAndThemeButtonsRefusedWhenSkillsAreDisabled() throws Exception {
        edit("quarryskills.yml", "enabled: true\n#", "enabled: false\n#");
        start();
        placeQuarry();
        String out = run("use alice 0 65 0", "click alice 14", "click alice 16");
        assertTrue(out.contains("[alice] Skills are disabled."), out);
        assertTrue(out.contains("[alice] Themes are disabled."), out);
        // The refusal opens neither GUI, so neither title may appear anywhere in the output.
        assertFalse(out.contains("Quarry Skills") || out.contains("Quarry Themes"), out);
    }
}
