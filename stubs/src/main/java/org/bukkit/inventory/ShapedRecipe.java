// Stand-in for the Bukkit API class org.bukkit.inventory.ShapedRecipe: a crafting grid shape whose
// characters stand for ingredients.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class ShapedRecipe extends Recipe {
    private final NamespacedKey key;
    private String[] rows = new String[0];
    private final Map<Character, Material> ingredients = new LinkedHashMap<>();

    public ShapedRecipe(NamespacedKey key, ItemStack result) {
        super(result);
        this.key = key;
    }

    /** One to three rows of one to three characters each. */
    public ShapedRecipe shape(String... shape) {
        if (shape.length < 1 || shape.length > 3) {
            throw new IllegalArgumentException("A shape has 1 to 3 rows");
        }
        for (String row : shape) {
            if (row == null || row.length() < 1 || row.length() > 3) {
                throw new IllegalArgumentException("A shape row has 1 to 3 characters");
            }
        }
        // Bukkit rejects rows of unequal length and drops ingredients whose symbol left the shape.
        // This stub accepts any row lengths and keeps all earlier ingredients.
        rows = shape.clone();
        return this;
    }

    public ShapedRecipe setIngredient(char key, Material ingredient) {
        boolean used = false;
        for (String row : rows) {
            used |= row.indexOf(key) >= 0;
        }
        if (!used) {
            throw new IllegalArgumentException("Symbol '" + key + "' does not appear in the shape");
        }
        ingredients.put(key, ingredient);
        return this;
    }

    public NamespacedKey getKey() {
        return key;
    }

    public String[] getShape() {
        return rows.clone();
    }

    public Map<Character, Material> getIngredientMap() {
        return new LinkedHashMap<>(ingredients);
    }
}
