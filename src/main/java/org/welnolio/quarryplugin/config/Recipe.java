package org.welnolio.quarryplugin.config;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.Plugin;
import org.welnolio.quarryplugin.listeners.QuarryBlockListener;
import org.welnolio.quarryplugin.utils.Logger;

/**
 * The quarry item and its crafting recipe. quarryItem stays null while config.yml turns the recipe
 * off.
 */
public class Recipe {
    public static ItemStack quarryItem = null;

    public static void init(Plugin plugin) {
        if (!plugin.getConfig().getBoolean("recipe", true)) {
            Logger.Info(" Quarry recipe disabled in config.yml");
            return;
        }

        // The same item a broken quarry drops, without fuel.
        quarryItem = QuarryBlockListener.createQuarryItem(0);

        ShapedRecipe recipe = new ShapedRecipe(new NamespacedKey(plugin, "quarry"), quarryItem)
                .shape("III", "IFI", "IPI")
                .setIngredient('I', Material.IRON_INGOT)
                .setIngredient('F', Material.FURNACE)
                .setIngredient('P', Material.DIAMOND_PICKAXE);
        Bukkit.addRecipe(recipe);
    }
}
