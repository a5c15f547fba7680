package org.welnolio.quarryplugin.themes;

import org.bukkit.Material;

/**
 * Available visual themes for the quarry scaffolding.
 * Each theme has a material, display name, and purchase cost.
 */
public enum QuarryTheme {

    // BASIC TIER (White + Grays)
    WHITE("White Concrete", Material.WHITE_CONCRETE, 1000, ThemeRarity.BASIC),
    /**
     * Integer and decimal costs both widen to double, so 1000 and 1000.0 are the same price.
     */
    LIGHT_GRAY("Light Gray Concrete", Material.LIGHT_GRAY_CONCRETE, 1000.0, ThemeRarity.BASIC),
    GRAY("Gray Concrete", Material.GRAY_CONCRETE, 1000, ThemeRarity.BASIC),
    BLACK("Black Concrete", Material.BLACK_CONCRETE, 1000, ThemeRarity.BASIC),
    BROWN("Brown Concrete", Material.BROWN_CONCRETE, 1000, ThemeRarity.BASIC),

    // COMMON TIER (Vibrant Colors)
    RED("Red Concrete", Material.RED_CONCRETE, 1000.0, ThemeRarity.COMMON),
    /**
     * A cost of exactly 0 is what makes isFree return true.
     */
    ORANGE("Orange Concrete", Material.ORANGE_CONCRETE, 0.0, ThemeRarity.COMMON), // Default
    YELLOW("Yellow Concrete", Material.YELLOW_CONCRETE, 1000, ThemeRarity.COMMON),
    LIME("Lime Concrete", Material.LIME_CONCRETE, 1000, ThemeRarity.COMMON),
    GREEN("Green Concrete", Material.GREEN_CONCRETE, 1000, ThemeRarity.COMMON),
    CYAN("Cyan Concrete", Material.CYAN_CONCRETE, 1000, ThemeRarity.COMMON),
    LIGHT_BLUE("Light Blue Concrete", Material.LIGHT_BLUE_CONCRETE, 1000, ThemeRarity.COMMON),
    BLUE("Blue Concrete", Material.BLUE_CONCRETE, 1000, ThemeRarity.COMMON),
    PURPLE("Purple Concrete", Material.PURPLE_CONCRETE, 1000, ThemeRarity.COMMON),
    MAGENTA("Magenta Concrete", Material.MAGENTA_CONCRETE, 1000, ThemeRarity.COMMON),
    PINK("Pink Concrete", Material.PINK_CONCRETE, 1000, ThemeRarity.COMMON),

    // SPECIAL TIER (Caution Stripes)
    CAUTION_STRIPES("Caution Stripes", null, 3000, ThemeRarity.SPECIAL); // Special pattern

    private final String displayName;
    private final Material primaryMaterial;
    private final double cost;
    private final ThemeRarity rarity;

    QuarryTheme(String displayName, Material primaryMaterial, double cost, ThemeRarity rarity) {
        this.displayName = displayName;
        this.primaryMaterial = primaryMaterial;
        this.cost = cost;
        this.rarity = rarity;
    }

    /**
     * Gets the material to use for a specific position.
     * For special themes like CAUTION_STRIPES, this returns appropriate pattern blocks.
     */
    public Material getMaterial(int x, int z) {
        // Integer division makes each stripe two blocks wide: sums 0 and 1 give yellow, 2 and 3
        // give black. For negative sums, truncation toward zero makes the yellow band around zero
        // three wide, from -1 to 1.
        if (this == CAUTION_STRIPES) {
            // Alternate between yellow and black for diagonal stripes
            return ((x + z) / 2 % 2 == 0) ? Material.YELLOW_CONCRETE : Material.BLACK_CONCRETE;
        }
        return primaryMaterial;
    }

    /**
     * Gets the material to display in GUI items (for special themes shows yellow).
     */
    public Material getDisplayMaterial() {
        if (this == CAUTION_STRIPES) {
            return Material.YELLOW_CONCRETE;
        }
        return primaryMaterial;
    }

    public String getDisplayName() {
        return displayName;
    }

    public double getCost() {
        return cost;
    }

    public ThemeRarity getRarity() {
        return rarity;
    }

    public boolean isFree() {
        // An exact compare is fine because costs come only from the literals above.
        return cost == 0;
    }

    /**
     * Gets the description for this theme.
     */
    public String getDescription() {
        return switch (this) {
            case ORANGE -> "Classic orange quarry (Default)";
            case CAUTION_STRIPES -> "Diagonal yellow and black warning stripes";
            // toLowerCase uses the server's default locale.
            default -> "Solid " + displayName.toLowerCase() + " scaffolding";
        };
    }

    /**
     * Theme rarity tiers for categorization and colors.
     */
    public enum ThemeRarity {
        /**
         * § is the Minecraft legacy formatting prefix, and the next character picks the color.
         */
        BASIC("§f", "Basic"),      // White
        COMMON("§a", "Common"),    // Green
        SPECIAL("§5", "Special");  // Purple

        private final String colorCode;
        private final String displayName;

        ThemeRarity(String colorCode, String displayName) {
            this.colorCode = colorCode;
            this.displayName = displayName;
        }

        public String getColorCode() {
            return colorCode;
        }

        public String getDisplayName() {
            return displayName;
        }
    }
}
