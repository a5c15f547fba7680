// Stand-in for the Bukkit API class org.bukkit.event.inventory.InventoryClickEvent: a player clicks a slot
// while an inventory is open. Raw slots below the open inventory's size are its slots; the rest are the
// player's own (main slots 9-35 first, then the hotbar 0-8).
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event implements Cancellable {
    /** How a slot was clicked. */
    public enum Click {
        LEFT,
        RIGHT,
        SHIFT_LEFT
    }

    private final HumanEntity whoClicked;
    private final Inventory top;
    private final int rawSlot;
    private final int slot;
    private final ItemStack currentItem;
    private final Click click;
    private boolean cancelled;

    public InventoryClickEvent(HumanEntity whoClicked, Inventory top, int rawSlot, int slot,
                               ItemStack currentItem, Click click) {
        this.whoClicked = whoClicked;
        this.top = top;
        this.rawSlot = rawSlot;
        this.slot = slot;
        this.currentItem = currentItem;
        this.click = click;
    }

    /** The open (top) inventory, whichever part was clicked. */
    public Inventory getInventory() {
        return top;
    }

    public HumanEntity getWhoClicked() {
        return whoClicked;
    }

    /** The slot counted over the open inventory and then the player's. */
    public int getRawSlot() {
        return rawSlot;
    }

    /** The slot within the clicked inventory. */
    public int getSlot() {
        return slot;
    }

    /** The stack in the clicked slot, or null. */
    public ItemStack getCurrentItem() {
        return currentItem;
    }

    public boolean isLeftClick() {
        return click == Click.LEFT || click == Click.SHIFT_LEFT;
    }

    public boolean isRightClick() {
        return click == Click.RIGHT;
    }

    public boolean isShiftClick() {
        return click == Click.SHIFT_LEFT;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
