// Stand-in for the Bukkit API enum org.bukkit.Particle: the particles QuarryPlugin spawns (by constant or
// by name from config.yml), and the dust colour/size option some of them carry.
package org.bukkit;

public enum Particle {
    CAMPFIRE_COSY_SMOKE,
    CLOUD,
    DRAGON_BREATH,
    DUST,
    END_ROD,
    EXPLOSION_EMITTER,
    FLAME,
    HAPPY_VILLAGER,
    HEART,
    LARGE_SMOKE,
    LAVA,
    NOTE,
    PORTAL,
    SMOKE,
    SONIC_BOOM,
    TOTEM_OF_UNDYING,
    WAX_OFF;

    /** Colour and size of a DUST particle. */
    public static class DustOptions {
        private final Color color;
        private final float size;

        public DustOptions(Color color, float size) {
            this.color = color;
            this.size = size;
        }

        @Override
        public String toString() {
            return "dust(" + color + ", " + size + ")";
        }
    }
}
