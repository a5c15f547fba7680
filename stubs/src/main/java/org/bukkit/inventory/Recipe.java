// Stand-in for the Bukkit API type org.bukkit.inventory.Recipe: a crafting recipe and what it makes.
package org.bukkit.inventory;

public class Recipe {
    private final ItemStack result;

    public Recipe(ItemStack result) {
        this.result = result.clone();
    }

    public ItemStack getResult() {
        return result.clone();
    }
}
