/*
 * Drives the theme shop of alice's quarry control panel by clicks and checks prices, ownership and
 * equip state in the item lore, and the roof the quarry rebuilds in the chosen theme. The roof is
 * read back at y 70 over x 1..2, z 0..1.
 */
package org.welnolio.quarryplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

class ThemeShopTest extends StandInTest {

    /** alice's standard quarry, its control panel open on the theme shop. */
    void openShop() {
        start();
        placeQuarry();
        // Slot 16 of the control panel opens the shop; the tests click shop slots from here on.
        run("use alice 0 65 0", "click alice 16");
    }

    @Test
    void buyingAThemeRebuildsTheRoofInIt() throws Exception {
        openShop();
        // her own white concrete below the shop buys nothing
        assertEquals("", run("money alice 1000", "give alice WHITE_CONCRETE 1", "click alice 54"));
        // Slot 0 is White Concrete; its $1,000 price takes her whole balance.
        String out = run("click alice 0");
        assertTrue(out.contains("[alice] [Quarry] Bought and equipped White Concrete for $1,000!"), out);
        // Two opposite corners of the roof are checked to show it was rebuilt in the new theme.
        assertEquals(Material.WHITE_CONCRETE, block(1, 70, 0).getType());
        assertEquals(Material.WHITE_CONCRETE, block(2, 70, 1).getType());
        // The chosen theme is written to player-skills.yml at once, without stopping the server.
        assertTrue(Files.readString(dataFile("player-skills.yml").toPath()).contains("selected-theme: WHITE"));
    }

    @Test
    void equipOwnedAlreadyEquippedAndTooLittleMoney() {
        openShop();
        run("money alice 1000", "click alice 0");
        String out = run("click alice 6", "show alice");
        // Orange, the default, counts as owned, so equipping it needs no money and puts the roof
        // back in orange.
        assertTrue(out.contains("[alice] [Quarry] Equipped Orange Concrete."), out);
        assertTrue(out.contains("6: ORANGE_CONCRETE x1 \"Orange Concrete\" [Classic orange quarry (Default) | Rarity: Common |  | Equipped]"), out);
        assertTrue(out.contains("0: WHITE_CONCRETE x1 \"White Concrete\" [Solid white concrete scaffolding | Rarity: Basic |  | Owned - click to equip]"), out);
        assertEquals(Material.ORANGE_CONCRETE, block(1, 70, 0).getType());

        assertTrue(run("click alice 6").contains("[alice] This theme is already equipped."));

        // the $1000 went on White, so Light Gray is refused and nothing changes
        out = run("click alice 1", "show alice");
        assertTrue(out.contains("[alice] You need $1,000 for this theme."), out);
        assertTrue(out.contains("1: LIGHT_GRAY_CONCRETE x1 \"Light Gray Concrete\" [Solid light gray concrete scaffolding | Rarity: Basic |  | Cost: $1,000 - click to buy]"), out);
        assertEquals(Material.ORANGE_CONCRETE, block(1, 70, 0).getType());

        run("click alice 22");
        assertTrue(run("show alice").contains("(nothing open)"));
    }

    @Test
    void cautionStripesShownAsABannerBuyStripesNotYellow() {
        openShop();
        // Caution Stripes cost $3,000 and show as a banner; owning them does not count as owning
        // Yellow Concrete, which still shows its price.
        String out = run("money alice 3000", "click alice 16", "show alice");
        assertTrue(out.contains("Bought and equipped Caution Stripes for $3,000!"), out);
        assertTrue(out.contains("16: YELLOW_BANNER x1 \"Caution Stripes\" [Diagonal yellow and black warning stripes | Rarity: Special |  | Equipped]"), out);
        assertTrue(out.contains("7: YELLOW_CONCRETE x1 \"Yellow Concrete\" [Solid yellow concrete scaffolding | Rarity: Common |  | Cost: $1,000 - click to buy]"), out);
        // stripes two blocks wide on x + z of the roof offset: 0,1 yellow, 2 black
        assertEquals(Material.YELLOW_CONCRETE, block(1, 70, 0).getType());
        assertEquals(Material.YELLOW_CONCRETE, block(2, 70, 0).getType());
        assertEquals(Material.YELLOW_CONCRETE, block(1, 70, 1).getType());
        // Here the offset from the roof corner at x 1, z 0 is 1 + 1 = 2, the black stripe; the
        // other three checked blocks sum to 0 or 1.
        assertEquals(Material.BLACK_CONCRETE, block(2, 70, 1).getType());
    }
}
