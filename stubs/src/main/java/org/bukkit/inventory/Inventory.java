// Stand-in for the Bukkit API type org.bukkit.inventory.Inventory: numbered slots of item stacks with a
// holder and a title. Stacks merge up to their maximum; what does not fit is handed back.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;

import org.bukkit.Material;

public class Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] slots;
    private final String title;

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.slots = new ItemStack[size];
        this.title = title;
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public int getSize() {
        return slots.length;
    }

    /** The title shown above the inventory, for the stand-in server. */
    public String getTitle() {
        return title;
    }

    /** The stack in the slot (changing it changes the inventory), or null when the slot is empty. */
    public ItemStack getItem(int slot) {
        ItemStack item = slots[slot];
        if (item != null && (item.getAmount() <= 0 || item.getType() == Material.AIR)) {
            slots[slot] = null;
            return null;
        }
        return item;
    }

    /** Puts a copy of the stack in the slot; null, air or an amount of 0 empties it. */
    public void setItem(int slot, ItemStack item) {
        if (item == null || item.getType() == Material.AIR || item.getAmount() <= 0) {
            slots[slot] = null;
        } else {
            slots[slot] = item.clone();
        }
    }

    /**
     * Adds the stacks, first onto similar stacks that are not full, then into empty slots. Returns what
     * did not fit, keyed by the argument's position.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftovers = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            if (item == null || item.getType() == Material.AIR || item.getAmount() <= 0) {
                continue;
            }
            int max = item.getMaxStackSize();
            int remaining = item.getAmount();
            for (int slot = 0; slot < slots.length && remaining > 0; slot++) {
                ItemStack present = getItem(slot);
                if (present != null && present.isSimilar(item) && present.getAmount() < max) {
                    int moved = Math.min(max - present.getAmount(), remaining);
                    present.setAmount(present.getAmount() + moved);
                    remaining -= moved;
                }
            }
            for (int slot = 0; slot < slots.length && remaining > 0; slot++) {
                if (getItem(slot) == null) {
                    ItemStack placed = item.clone();
                    placed.setAmount(Math.min(max, remaining));
                    slots[slot] = placed;
                    remaining -= placed.getAmount();
                }
            }
            if (remaining > 0) {
                ItemStack left = item.clone();
                left.setAmount(remaining);
                leftovers.put(i, left);
            }
        }
        return leftovers;
    }

    /**
     * Takes each stack's amount out of similar stacks, slot by slot. Returns what could not be found,
     * keyed by the argument's position.
     */
    public HashMap<Integer, ItemStack> removeItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftovers = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            if (item == null) {
                continue;
            }
            int remaining = item.getAmount();
            for (int slot = 0; slot < slots.length && remaining > 0; slot++) {
                ItemStack present = getItem(slot);
                if (present != null && present.isSimilar(item)) {
                    int taken = Math.min(present.getAmount(), remaining);
                    present.setAmount(present.getAmount() - taken);
                    remaining -= taken;
                    getItem(slot);
                }
            }
            if (remaining > 0) {
                ItemStack left = item.clone();
                left.setAmount(remaining);
                leftovers.put(i, left);
            }
        }
        return leftovers;
    }

    /** True when the stacks of this material add up to at least the amount. */
    public boolean contains(Material material, int amount) {
        int total = 0;
        for (int slot = 0; slot < slots.length; slot++) {
            ItemStack present = getItem(slot);
            if (present != null && present.getType() == material) {
                total += present.getAmount();
            }
        }
        return total >= amount;
    }

    /** True when the stacks similar to the item add up to at least the amount. */
    public boolean containsAtLeast(ItemStack item, int amount) {
        int total = 0;
        for (int slot = 0; slot < slots.length; slot++) {
            ItemStack present = getItem(slot);
            if (present != null && present.isSimilar(item)) {
                total += present.getAmount();
            }
        }
        return total >= amount;
    }

    /** The first empty slot, or -1 when every slot is taken. */
    public int firstEmpty() {
        for (int slot = 0; slot < slots.length; slot++) {
            if (getItem(slot) == null) {
                return slot;
            }
        }
        return -1;
    }

    /** The slots in order, null for empty ones. */
    public ItemStack[] getContents() {
        for (int slot = 0; slot < slots.length; slot++) {
            getItem(slot);
        }
        return Arrays.copyOf(slots, slots.length);
    }
}
