// Stand-in for the Bukkit API class org.bukkit.enchantments.Enchantment: the enchantments QuarryPlugin puts
// on items.
package org.bukkit.enchantments;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Enchantment {
    private static final Map<String, Enchantment> BY_NAME = new LinkedHashMap<>();

    public static final Enchantment FORTUNE = new Enchantment("FORTUNE");
    public static final Enchantment UNBREAKING = new Enchantment("UNBREAKING");

    private final String name;

    private Enchantment(String name) {
        this.name = name;
        BY_NAME.put(name, this);
    }

    /** Looks an enchantment up by its constant name, for the stand-in server's saved items; null if none. */
    public static Enchantment byName(String name) {
        return BY_NAME.get(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
