/*
 * Defines the catalogue of particle effects a quarry can show, each with a display name, menu
 * icon, base cost and representative particle. Every constant except NONE overrides playEffect to
 * spawn its own particles at the given location, in that location's world. NONE keeps the no-op
 * default. getCost defers to SkillsConfig when skills are enabled, while getDefaultCost always
 * returns the built-in value.
 */
package org.welnolio.quarryplugin.effects;

import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.welnolio.quarryplugin.config.Config;
import org.welnolio.quarryplugin.skills.SkillsConfig;

public enum QuarryEffect {

    //@formatter:off
    NONE(
        "None",
        Material.BARRIER,
        0,
        null
    ),
    /**
     * A constant with a body becomes an anonymous subclass, so playEffect dispatches per effect.
     */
    SMOKE(
        "Smoke",
        Material.CAMPFIRE,
        5000,
        Particle.CAMPFIRE_COSY_SMOKE
    ) {
        @Override
        public void playEffect(Location loc) {
            // Offsets 0.1, 0.5, 0.1 spread the smoke mostly upward, and the final 0.01 is the
            // particle speed.
            loc.getWorld().spawnParticle(
                Particle.CAMPFIRE_COSY_SMOKE,
                loc,
                5,
                0.1, 0.5, 0.1,
                0.01
            );
        }
    },

    FLAME(
        "Flame",
        Material.FLINT_AND_STEEL,
        10000,
        Particle.FLAME
    ) {
        @Override
        public void playEffect(Location loc) {
            loc.getWorld().spawnParticle(
                Particle.FLAME,
                loc,
                10,
                0.2, 0.5, 0.2,
                0.02
            );
            loc.getWorld().spawnParticle(
                Particle.SMOKE,
                loc,
                5,
                0.2, 0.5, 0.2,
                0.01
            );
        }
    },

    HEARTS(
        "Hearts",
        Material.POPPY,
        15000,
        Particle.HEART
    ) {
        @Override
        public void playEffect(Location loc) {
            // Raised half a block; this overload takes no speed value.
            loc.getWorld().spawnParticle(
                Particle.HEART,
                loc.clone().add(0, 0.5, 0),
                3,
                0.3, 0.3, 0.3
            );
        }
    },

    NOTES(
        "Music Notes",
        Material.NOTE_BLOCK,
        15000,
        Particle.NOTE
    ) {
        @Override
        public void playEffect(Location loc) {
            // A count of 0 makes Bukkit treat the offsets as data rather than spread. For notes,
            // the random x value between 0 and 1 selects the note colour, so three notes of
            // varying colour appear at one point.
            for (int i = 0; i < 3; i++) {
                double note = ThreadLocalRandom.current().nextDouble();
                loc.getWorld().spawnParticle(
                    Particle.NOTE,
                    loc.clone().add(0, 0.5, 0),
                    0,
                    note, 0, 0,
                    1
                );
            }
        }
    },

    GLOW(
        "Glow",
        Material.END_ROD,
        20000,
        Particle.END_ROD
    ) {
        @Override
        public void playEffect(Location loc) {
            loc.getWorld().spawnParticle(
                Particle.END_ROD,
                loc,
                5,
                0.2, 0.5, 0.2,
                0.01
            );
            // A second burst of WAX_OFF adds sparkles around the rod glow.
            loc.getWorld().spawnParticle(
                Particle.WAX_OFF,
                loc,
                5,
                0.3, 0.3, 0.3
            );
        }
    },

    CONFETTI(
        "Confetti",
        Material.FIREWORK_ROCKET,
        25000,
        Particle.TOTEM_OF_UNDYING
    ) {
        @Override
        public void playEffect(Location loc) {
            loc.getWorld().spawnParticle(
                Particle.TOTEM_OF_UNDYING,
                loc,
                10,
                0.3, 0.5, 0.3,
                0.1
            );
            Particle.DustOptions[] colors = {
                new Particle.DustOptions(Color.RED, 1.0f),
                new Particle.DustOptions(Color.BLUE, 1.0f),
                new Particle.DustOptions(Color.GREEN, 1.0f),
                new Particle.DustOptions(Color.YELLOW, 1.0f)
            };
            // Index i % 4 cycles the colours, so the five particles come out red, blue, green,
            // yellow, red.
            for (int i = 0; i < 5; i++) {
                loc.getWorld().spawnParticle(
                    Particle.DUST,
                    loc.clone().add(0, 0.5, 0),
                    1,
                    0.3, 0.3, 0.3,
                    colors[i % colors.length]
                );
            }
        }
    },

    SONIC(
        "Sonic Boom",
        Material.SCULK_SENSOR,
        30000,
        Particle.SONIC_BOOM
    ) {
        @Override
        public void playEffect(Location loc) {
            // Uses the count-only overload, spawning one of each particle per call.
            loc.getWorld().spawnParticle(
                Particle.SONIC_BOOM,
                loc.clone().add(0, 0.5, 0),
                1
            );
            loc.getWorld().spawnParticle(
                Particle.EXPLOSION_EMITTER,
                loc,
                1
            );
        }
    },

    SPIRAL(
        "Warp Spiral",
        Material.ENDER_EYE,
        35000,
        Particle.PORTAL
    ) {
        @Override
        public void playEffect(Location loc) {
            // Ten steps of π/5 make one full turn of radius 0.7 while rising 0.2 per step. For i =
            // 5, the angle is π, giving x = -0.7, z ≈ 0 and y = 1.0; the last point sits 1.8 above
            // loc.
            for (int i = 0; i < 10; i++) {
                double angle = i * Math.PI / 5;
                double radius = 0.7;
                double x = Math.cos(angle) * radius;
                double z = Math.sin(angle) * radius;
                double y = i * 0.2;

                // PORTAL and DRAGON_BREATH are spawned at the same spiral point.
                loc.getWorld().spawnParticle(
                    Particle.PORTAL,
                    loc.clone().add(x, y, z),
                    2,
                    0, 0, 0,
                    1
                );
                loc.getWorld().spawnParticle(
                    Particle.DRAGON_BREATH,
                    loc.clone().add(x, y, z),
                    1,
                    0, 0, 0,
                    0.01
                );
            }
        }
    },

    RAINBOW(
        "Rainbow Cloud",
        Material.GLASS,
        40000,
        Particle.DUST
    ) {
        @Override
        public void playEffect(Location loc) {
            Particle.DustOptions[] colors = {
                new Particle.DustOptions(Color.RED, 1.5f),
                new Particle.DustOptions(Color.ORANGE, 1.5f),
                new Particle.DustOptions(Color.YELLOW, 1.5f),
                new Particle.DustOptions(Color.GREEN, 1.5f),
                new Particle.DustOptions(Color.BLUE, 1.5f),
                new Particle.DustOptions(Color.PURPLE, 1.5f)
            };
            // Three particles for each of six colours gives 18 dust particles per call.
            for (Particle.DustOptions color : colors) {
                loc.getWorld().spawnParticle(
                    Particle.DUST,
                    loc.clone().add(0, 0.5, 0),
                    3,
                    0.4, 0.4, 0.4,
                    color
                );
            }
        }
    },

    CONFIG(
        "From Config",
        Material.COMMAND_BLOCK,
        45000,
        Particle.HAPPY_VILLAGER
    ) {
        @Override
        public void playEffect(Location loc) {
            // Config.particleTypes is read on every call, so any change to the list shows on the
            // next effect played.
            for (String particleName : Config.particleTypes) {
                try {
                    // Names are upper-cased with Locale.ROOT so lowercase entries match constant
                    // names without locale-specific casing. A name with no matching constant makes
                    // valueOf throw IllegalArgumentException, and only that entry is skipped.
                    Particle p = Particle.valueOf(particleName.toUpperCase(Locale.ROOT));
                    loc.getWorld().spawnParticle(
                        p,
                        loc.clone().add(0, 0.5, 0),
                        2,
                        0.2, 0.2, 0.2,
                        0.05
                    );
                } catch (IllegalArgumentException e) {
                    // Invalid particle name, skip
                }
            }
        }
    };
    //@formatter:on


    private final String displayName;
    private final Material icon;
    /**
     * Built-in base cost, ignored by getCost while skills are enabled.
     */
    private final double cost;
    /**
     * Representative particle stored for callers; the playEffect bodies name their particles
     * directly and don't read this field.
     */
    private final Particle particle;

    QuarryEffect(String displayName, Material icon, double cost, Particle particle) {
        this.displayName = displayName;
        this.icon = icon;
        this.cost = cost;
        this.particle = particle;
    }

    /**
     * Default kept only by NONE, which spawns nothing.
     */
    public void playEffect(Location loc) {
        // Default: do nothing - override in enum values
    }

    public String getDisplayName() {
        return displayName;
    }

    public Material getIcon() {
        return icon;
    }

    /**
     * The price depends on a global switch, so the same effect can cost differently once
     * SkillsConfig is enabled.
     */
    public double getCost() {
        if(SkillsConfig.isEnabled()) {
            return SkillsConfig.getEffectCost(this);
        }
        return cost;
    }

    public Particle getParticle() {
        return particle;
    }

    /**
     * Always the constructor value, such as 5000 for SMOKE, whatever SkillsConfig says.
     */
    public double getDefaultCost() {
        return cost;
    }
}
