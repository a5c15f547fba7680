/*
 * Checks the particle-effect shop reached through the skill tree. A bought effect is equipped by a
 * second click, plays while the quarry mines and is saved to player-skills.yml. A disabled or
 * unaffordable effect is refused without taking money, and the shop's back button returns to the
 * skill tree.
 */
package org.welnolio.quarryplugin;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class EffectsShopTest extends StandInTest {

    @Test
    void boughtAndEquippedEffectPlaysWhileMining() throws Exception {
        mineWithAlice();
        // Slot 16 of the skill tree leads to the effects, where slot 11 is Smoke; its 5000 price
        // takes the whole 5000 balance.
        String out = run("money alice 5000", "use alice 0 65 0", "click alice 14", "click alice 16", "click alice 11");
        assertTrue(out.contains("[alice] [Quarry] Bought effect Smoke! Click it again to equip it."), out);
        assertEquals(0.0, balance("alice"));
        // Clicking an effect that is already owned equips it instead of buying it again.
        out = run("click alice 11", "show alice");
        assertTrue(out.contains("[alice] [Quarry] Equipped effect Smoke."), out);
        assertTrue(out.contains("11: CAMPFIRE x1 \"[Equipped] Smoke\""), out);
        assertTrue(run("tick 45", "seen").contains("[world particle] CAMPFIRE_COSY_SMOKE"));
        stop();
        // The selected effect is written to player-skills.yml by the time stop returns.
        assertTrue(Files.readString(dataFile("player-skills.yml").toPath()).contains("selected-effect: SMOKE"));
    }

    @Test
    void disabledOrUnaffordableEffectRefusedAndBack() throws Exception {
        edit("quarryskills.yml", "SMOKE: {cost: 5000, enabled: true}", "SMOKE: {cost: 5000, enabled: false}");
        start();
        placeQuarry();
        // Slot 11 is the disabled Smoke; slot 12 costs 10000, one more than the 9999 she holds.
        String out = run("money alice 9999", "use alice 0 65 0", "click alice 14", "click alice 16", "show alice",
            "click alice 11", "click alice 12");
        assertTrue(out.contains("11: CAMPFIRE x1 \"[Disabled] Smoke\""), out);
        assertTrue(out.contains("[alice] [Disabled]"), out);
        assertTrue(out.contains("[alice] You need $10000 for this effect."), out);
        assertFalse(out.contains("Bought effect"), out);
        assertEquals(9999.0, balance("alice"));
        // Slot 22 of the effects GUI goes back to the skill tree.
        assertTrue(run("click alice 22").contains("[alice opens] Quarry Skills"));
    }
}
