/*
 * Guards quarry furnaces and their roofs through block break and place events. Placing an item
 * whose first lore line is "Quarry Block" passes through checks on the permission count, a
 * redstone-torch layout, the skill size and the config size, then registers the quarry with
 * QuarryManager, taking initial fuel from the item's data. Breaking a concrete or stained-glass
 * block at roof height inside any quarry is cancelled. Breaking a registered furnace is limited to
 * its owner or an operator, and then sweeps away the markers over several ticks, unregisters and
 * saves, and drops a fresh item from createQuarryItem, in the same format onPlace reads back.
 */
package org.welnolio.quarryplugin.listeners;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.welnolio.quarryplugin.QuarryPlugin;
import org.welnolio.quarryplugin.config.Config;
import org.welnolio.quarryplugin.core.Quarry;
import org.welnolio.quarryplugin.managers.PlayerSkillsManager;
import org.welnolio.quarryplugin.managers.QuarryManager;
import org.welnolio.quarryplugin.skills.PlayerSkills;
import org.welnolio.quarryplugin.skills.QuarrySkill;
import org.welnolio.quarryplugin.skills.SkillsConfig;
import org.welnolio.quarryplugin.utils.Logger;
import org.welnolio.quarryplugin.utils.MessageHandler;

public class QuarryBlockListener implements Listener {

    /**
     * HIGHEST priority with ignoreCancelled means this runs after lower-priority handlers and is
     * skipped once one of them has cancelled the break. The roof check comes first, so a protected
     * roof block never reaches the furnace logic.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        Block block = event.getBlock();
        Location blockLoc = block.getLocation();
        Material blockType = block.getType();

        // Check if breaking roof blocks (colored blocks at y = mining origin y + 2)
        if (blockType.name().contains("CONCRETE") || blockType.name().contains("STAINED_GLASS")) {
            // Scans every registered quarry, and the first whose roof contains the block cancels
            // the break; any other quarry is not checked after that.
            for (Quarry quarry : QuarryManager.quarrylist) {
                Location origin = quarry.getMiningOrigin();
                // The roof layer sits two blocks above the mining origin, the same offset the
                // marker sweep below uses for orange concrete.
                int roofY = origin.getBlockY() + 2;

                // Check if this block is at roof level, in the quarry's world
                if (blockLoc.getBlockY() != roofY || !blockLoc.getWorld().equals(origin.getWorld())) {
                    continue;
                }

                // Check if this block is within quarry area
                int startX = origin.getBlockX();
                int startZ = origin.getBlockZ();
                int blockX = blockLoc.getBlockX();
                int blockZ = blockLoc.getBlockZ();

                // Both bounds are inclusive, so the roof spans sizeX+1 by sizeZ+1 blocks: with an
                // origin x of 100 and sizeX of 10, x values 100 through 110 are protected.
                if (blockX >= startX && blockX <= startX + quarry.getSizeX() && blockZ >= startZ
                        && blockZ <= startZ + quarry.getSizeZ()) {

                    // This is a roof block - cancel the break
                    event.setCancelled(true);

                    Player player = event.getPlayer();
                    player.sendMessage(MessageHandler.getMessage("quarry.roof.protected"));
                    player.sendMessage(MessageHandler.getMessage("quarry.roof.hint"));
                    return;
                }
            }
        }

        // Any block that is neither a protected roof block nor a furnace is left to break
        // normally.
        if (blockType != Material.FURNACE) {
            return;
        }

        Location loc = block.getLocation();

        // Check if this furnace is registered as a quarry
        if (!QuarryManager.hasQuarry(loc)) {
            return;
        }

        // Guards against the lookup still giving null even though hasQuarry reported a match.
        Quarry quarry = QuarryManager.getQuarry(loc);

        if (quarry == null) {
            return;
        }

        Player breaker = event.getPlayer();
        String breakerUUID = breaker.getUniqueId().toString();
        String ownerUUID = quarry.getPlayerUUID();
        String ownerName = quarry.getPlayerName();

        // Check if player is owner or operator
        boolean isOwner = breakerUUID.equals(ownerUUID);
        // The owner is matched by UUID string only; the stored owner name is used only in messages
        // and the log.
        boolean isOp = breaker.isOp();

        // Cancelling here leaves both the furnace and its registration in place for everyone else.
        if (!isOwner && !isOp) {
            // Not owner and not op - cancel the event
            event.setCancelled(true);
            breaker.sendMessage(MessageHandler.getMessage("quarry.break.deny"));
            breaker.sendMessage(MessageHandler.getMessage("quarry.owner-info", ownerName));
            Logger.Warn(breaker.getName() + " tried to break " + ownerName + "'s quarry at " + loc);
            return;
        }

        // Owner or operator removing the quarry
        event.setDropItems(false);

        // Clean up quarry
        cleanupQuarryAsync(quarry, loc);
        // At this point the marker sweep is only scheduled, and it copied the origin and size from
        // the quarry when it was created, so unregistering next does not affect it.
        quarry.cleanupRoof();

        // Remove from manager
        QuarryManager.removeQuarry(loc);
        // Saving straight after removal keeps the stored quarry list from bringing this quarry
        // back.
        QuarryManager.saveQuarries();

        // Drop furnace item with fuel preserved
        int fuelTicks = quarry.getRemainingFuelTicks();
        // Remaining fuel is read from the quarry object, which is still usable after
        // unregistering, and is written into the dropped item so that placing it again restores
        // the fuel.
        ItemStack quarryItem = createQuarryItem(fuelTicks);

        // The half-block offset drops the item from the centre of the furnace's block rather than
        // its corner.
        block.getWorld().dropItemNaturally(block.getLocation().add(0.5, 0.5, 0.5), quarryItem);

        // Send appropriate messages
        if (isOwner) {
            // The quarry was removed above, so this count is how many the owner has left.
            int remaining = QuarryManager.countPlayerQuarries(ownerUUID);
            breaker.sendMessage(MessageHandler.getMessage("quarry.break.removed"));
            breaker.sendMessage(MessageHandler.getMessage("quarry.break.remaining", String.valueOf(remaining)));
            Logger.Info("Owner " + breaker.getName() + " removed their quarry at " + loc);
        } else if (isOp) {
            // OP removing someone else's quarry
            breaker.sendMessage(MessageHandler.getMessage("quarry.break.removed-op", ownerName));

            int ownerRemaining = QuarryManager.countPlayerQuarries(ownerUUID);
            breaker.sendMessage(
                    MessageHandler.getMessage("quarry.break.owner-remaining", ownerName, String.valueOf(ownerRemaining)));

            Logger.Info("OP " + breaker.getName() + " removed " + ownerName + "'s quarry at " + loc);

            // Try to notify the owner if online
            Player owner = Bukkit.getPlayer(UUID.fromString(ownerUUID));
            if (owner != null && owner.isOnline()) {
                owner.sendMessage(MessageHandler.getMessage("quarry.break.owner-notify",
                        loc.getBlockX() + ", " + loc.getBlockY() + ", " + loc.getBlockZ()));
            }

        }
    }

    /**
     * Spreads the marker sweep over server ticks through runTaskTimer, which runs on the main
     * thread, starting one tick from now and repeating every tick. Each tick handles up to 10 (x,
     * z) columns and checks five blocks in each. With sizeX and sizeZ of 10 there are 121 columns,
     * so the sweep takes 13 runs: 12 full ones and a last one with a single column.
     */
    private void cleanupQuarryAsync(Quarry quarry, Location furnaceLoc) {
        // If no plugin is registered under this name the task cannot be scheduled, so the whole
        // sweep is done at once.
        Plugin plugin = Bukkit.getPluginManager().getPlugin("QuarryPlugin");
        if (plugin == null) {
            // Fallback to synchronous
            cleanupQuarrySync(quarry, furnaceLoc);
            return;
        }

        new BukkitRunnable() {
            // The cursor lives in fields of the runnable, so each tick resumes where the last one
            // stopped, with z as the inner axis.
            int x = 0, z = 0;
            final Location origin = quarry.getMiningOrigin();
            final int sizeX = quarry.getSizeX();
            final int sizeZ = quarry.getSizeZ();

            @Override
            public void run() {
                // Clean up a few positions per tick
                for (int processed = 0; processed < 10 && x <= sizeX; processed++) {
                    // Remove roof blocks (orange concrete)
                    Location check = origin.clone().add(x, 2, z);
                    Block block = check.getBlock();
                    if (block.getType() == Material.ORANGE_CONCRETE) {
                        // Passing false for physics removes the block without updating its
                        // neighbours as each one goes.
                        block.setType(Material.AIR, false);
                    }

                    // Remove mangrove fences
                    check = origin.clone().add(x, 1, z);
                    block = check.getBlock();
                    if (block.getType() == Material.MANGROVE_FENCE) {
                        block.setType(Material.AIR, false);
                    }

                    // Remove corner markers (oak fences)
                    for (int y = origin.getBlockY() + 1; y <= origin.getBlockY() + 3; y++) {
                        Location fenceLoc = new Location(origin.getWorld(), origin.getBlockX() + x, y,
                                origin.getBlockZ() + z);
                        Block fenceBlock = fenceLoc.getBlock();

                        if (fenceBlock.getType() == Material.OAK_FENCE) {
                            fenceBlock.setType(Material.AIR, false);
                        }
                    }

                    // Move to next position
                    z++;
                    // Wraps to the next x once z passes sizeZ: with sizeZ 3, z runs 0, 1, 2, 3,
                    // then resets to 0 and x goes up by one.
                    if (z > sizeZ) {
                        z = 0;
                        x++;
                    }
                }

                // x passes sizeX only after the last column, so cancel stops later runs once the
                // area is fully swept.
                if (x > sizeX) {
                    cancel();
                    Logger.Info("Finished cleaning up quarry markers at " + furnaceLoc);
                }
            }
        }.runTaskTimer(plugin, 1L, 1L);
    }

    /**
     * Does the same five checks per column as the timed sweep, all in one call; any exception is
     * logged rather than thrown, so the break handler goes on to unregister and drop the item.
     */
    private void cleanupQuarrySync(Quarry quarry, Location furnaceLoc) {
        try {
            Location origin = quarry.getMiningOrigin();

            int sizeX = quarry.getSizeX();
            int sizeZ = quarry.getSizeZ();

            // Remove roof blocks and fences across the whole quarry area
            for (int x = 0; x <= sizeX; x++) {
                for (int z = 0; z <= sizeZ; z++) {
                    // Remove roof blocks (orange concrete)
                    Location check = origin.clone().add(x, 2, z);
                    if (check.getBlock().getType() == Material.ORANGE_CONCRETE) {
                        check.getBlock().setType(Material.AIR, false);
                    }

                    // Remove mangrove fences
                    check = origin.clone().add(x, 1, z);
                    if (check.getBlock().getType() == Material.MANGROVE_FENCE) {
                        check.getBlock().setType(Material.AIR, false);
                    }

                    // Remove corner markers (oak fences)
                    for (int y = origin.getBlockY() + 1; y <= origin.getBlockY() + 3; y++) {
                        Location fenceLoc = new Location(origin.getWorld(), origin.getBlockX() + x, y,
                                origin.getBlockZ() + z);
                        Block fenceBlock = fenceLoc.getBlock();

                        if (fenceBlock.getType() == Material.OAK_FENCE) {
                            fenceBlock.setType(Material.AIR, false);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.Warn("Error cleaning quarry markers at " + furnaceLoc + ": " + e.getMessage());
        }
    }

    /**
     * Handles every block placement and acts only when the held item is a quarry item; a cancel at
     * any check stops the block from being placed.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public static void onPlace(BlockPlaceEvent event) {
        ItemStack inhand = event.getItemInHand();
        if (inhand.getItemMeta() == null || inhand.getItemMeta().getLore() == null
                || inhand.getItemMeta().getLore().isEmpty()) {
            return;
        }

        // The quarry item is recognised only by its first lore line, which createQuarryItem always
        // writes as exactly "Quarry Block".
        if (!inhand.getItemMeta().getLore().get(0).equals("Quarry Block")) {
            return;
        }

        Player player = event.getPlayer();
        String playerUUID = player.getUniqueId().toString();
        String playerName = player.getName();

        // Skip permission/limit checks if operator
        if (!player.isOp()) {
            // Check permission
            int maxAllowed = getMaxQuarries(player);
            // A maximum of zero means the player has no usable quarry.user.number.N permission;
            // operators skip this check and the limit check.
            if (maxAllowed <= 0) {
                event.setCancelled(true);
                player.sendMessage(MessageHandler.getMessage("quarry.place.no-permission"));
                player.sendMessage(MessageHandler.getMessage("quarry.place.permission-hint"));
                return;
            }

            // Check quarry limit
            int current = QuarryManager.countPlayerQuarries(playerUUID);
            // The count is taken before this quarry is added, so a limit of N allows exactly N
            // quarries.
            if (current >= maxAllowed) {
                event.setCancelled(true);
                player.sendMessage(MessageHandler.getMessage("quarry.place.limit", String.valueOf(maxAllowed)));
                player.sendMessage(MessageHandler.getMessage("quarry.place.current", String.valueOf(current)));
                return;
            }
        }

        Block quarryFurnace = event.getBlock();

        // Find adjacent torch (marks one corner)
        Location firstTorch = findAdjacentTorch(quarryFurnace);
        // The furnace must have a redstone torch directly beside it on the same level; that torch
        // becomes the anchor for the other two.
        if (firstTorch == null) {
            event.setCancelled(true);
            player.sendMessage(MessageHandler.getMessage("quarry.place.layout-hint"));
            player.sendMessage(MessageHandler.getMessage("quarry.place.layout-hint-2"));
            return;
        }

        // Find second torch (along Z axis)
        Location secondTorch = findNextTorch(firstTorch, "Z", Config.maxQuarrySize);

        // Find third torch (along X axis)
        Location thirdTorch = findNextTorch(firstTorch, "X", Config.maxQuarrySize);

        // Both the Z-axis and the X-axis torch must be found within range of the first torch;
        // otherwise placement is refused.
        if (secondTorch == null || thirdTorch == null) {
            event.setCancelled(true);
            player.sendMessage(MessageHandler.getMessage("quarry.place.invalid-torch"));
            player.sendMessage(MessageHandler.getMessage("quarry.place.invalid-torch-2"));
            return;
        }

        // Calculate quarry bounds
        int minX = Math.min(Math.min((int) firstTorch.getX(), (int) secondTorch.getX()), (int) thirdTorch.getX());
        // The bounds are the minimum and maximum x and z over the three torches; block coordinates
        // are whole numbers, so the int casts lose nothing.
        int minZ = Math.min(Math.min((int) firstTorch.getZ(), (int) secondTorch.getZ()), (int) thirdTorch.getZ());
        int maxX = Math.max(Math.max((int) firstTorch.getX(), (int) secondTorch.getX()), (int) thirdTorch.getX());
        int maxZ = Math.max(Math.max((int) firstTorch.getZ(), (int) secondTorch.getZ()), (int) thirdTorch.getZ());

        // Torches at (10,64,20), (10,64,30) and (25,64,20) give minX 10, maxX 25, minZ 20 and maxZ
        // 30, so the corner is (10,64,20) at the first torch's height and the size is 15 by 10.
        Location cornerLoc = new Location(firstTorch.getWorld(), minX, firstTorch.getBlockY(), minZ);
        // The size is the difference between the edges, so the quarry spans sizeX+1 blocks, which
        // matches the inclusive bounds in onBlockBreak.
        int sizeX = Math.abs(maxX - minX);
        int sizeZ = Math.abs(maxZ - minZ);

        // Check skill tree size limit
        if (SkillsConfig.isEnabled()) {
            // The skill limit applies only while skills are enabled and the player has a skills
            // record; without a record this check is skipped and only the config limit applies.
            PlayerSkills skills = PlayerSkillsManager.getPlayerSkills(playerUUID);
            if (skills != null) {
                int allowedSize = skills.getCurrentSize();
                if (sizeX > allowedSize || sizeZ > allowedSize) {
                    event.setCancelled(true);
                    int currentLevel = skills.getLevel(QuarrySkill.EXCAVATION_MASTERY);
                    player.sendMessage(MessageHandler.getMessage("quarry.place.size-limit", String.valueOf(currentLevel)));
                    player.sendMessage(MessageHandler.getMessage("quarry.place.max-size", String.valueOf(allowedSize)));
                    player.sendMessage(MessageHandler.getMessage("quarry.place.attempted-size", String.valueOf(sizeX), String.valueOf(sizeZ)));
                    player.sendMessage(MessageHandler.getMessage("quarry.place.upgrade-hint"));
                    return;
                }
            }
        }

        // Validate size
        if (sizeX > Config.maxQuarrySize || sizeZ > Config.maxQuarrySize) {
            // The config limit is checked even when the skill check has passed; the same value
            // fills both placeholders of the message.
            event.setCancelled(true);
            player.sendMessage(
                    MessageHandler.getMessage("quarry.place.config-limit", String.valueOf(Config.maxQuarrySize),
                            String.valueOf(Config.maxQuarrySize)));
            return;
        }

        // Check if item has fuel metadata
        int initialFuel = 0;
        ItemMeta meta = inhand.getItemMeta();
        if (meta != null) {
            // This key must match the one createQuarryItem writes, or placed quarries start with 0
            // fuel.
            NamespacedKey key = new NamespacedKey(QuarryPlugin.getInstance(), "quarry_fuel");
            if (meta.getPersistentDataContainer().has(key, PersistentDataType.INTEGER)) {
                initialFuel = meta.getPersistentDataContainer().get(key, PersistentDataType.INTEGER);
            }
        }

        // Register the quarry with fuel
        QuarryManager.addQuarry(event.getBlock().getLocation(), cornerLoc, sizeX, sizeZ, playerUUID, playerName,
                initialFuel);

        // Counted after addQuarry, so the total includes the quarry just placed.
        int playerQuarryCount = QuarryManager.countPlayerQuarries(playerUUID);
        player.sendMessage(MessageHandler.getMessage("quarry.place.success"));
        player.sendMessage(MessageHandler.getMessage("quarry.place.size", String.valueOf(sizeX), String.valueOf(sizeZ)));
        player.sendMessage(MessageHandler.getMessage("quarry.place.remaining", String.valueOf(playerQuarryCount)));
        player.sendMessage(MessageHandler.getMessage("quarry.place.registered", playerName));

        Logger.Info("Quarry created by " + playerName + " (UUID: " + playerUUID + ") at "
                + event.getBlock().getLocation() + " (Size: " + sizeX + "x" + sizeZ + ")");
    }

    /**
     * Checks the four horizontal neighbours in the order +X, -X, +Z, -Z, and the first torch found
     * wins.
     */
    private static Location findAdjacentTorch(Block furnace) {
        Location[] adjacent = { furnace.getLocation().add(1, 0, 0), furnace.getLocation().add(-1, 0, 0),
                furnace.getLocation().add(0, 0, 1), furnace.getLocation().add(0, 0, -1) };

        for (Location loc : adjacent) {
            if (loc.getBlock().getType() == Material.REDSTONE_TORCH) {
                return loc;
            }
        }
        return null;
    }

    /**
     * Walks one block at a time from start in the positive direction, then again from start in the
     * negative direction, up to maxDistance-1 blocks each way, and returns the first redstone
     * torch. With maxDistance 5 it checks offsets +1 to +4, then -1 to -4. An axis other than "Z"
     * or "X" gives null.
     */
    private static Location findNextTorch(Location start, String axis, int maxDistance) {
        Location current = start.clone();

        if (axis.equals("Z")) {
            // Search along Z axis
            for (int i = 1; i < maxDistance; i++) {
                current.add(0, 0, 1);
                if (current.getBlock().getType() == Material.REDSTONE_TORCH) {
                    return current;
                }
            }
            current = start.clone();
            for (int i = 1; i < maxDistance; i++) {
                current.add(0, 0, -1);
                if (current.getBlock().getType() == Material.REDSTONE_TORCH) {
                    return current;
                }
            }
        } else if (axis.equals("X")) {
            // Search along X axis
            for (int i = 1; i < maxDistance; i++) {
                current.add(1, 0, 0);
                if (current.getBlock().getType() == Material.REDSTONE_TORCH) {
                    return current;
                }
            }
            current = start.clone();
            for (int i = 1; i < maxDistance; i++) {
                current.add(-1, 0, 0);
                if (current.getBlock().getType() == Material.REDSTONE_TORCH) {
                    return current;
                }
            }
        }

        return null;
    }

    /**
     * Returns the largest N among the player's granted quarry.user.number.N permissions: with .3
     * and .5 granted it returns 5. Permissions set to false are skipped, suffixes that are not
     * numbers are ignored, and having none gives 0.
     */
    private static int getMaxQuarries(Player player) {
        int max = 0;
        for (PermissionAttachmentInfo perm : player.getEffectivePermissions()) {
            String name = perm.getPermission().toLowerCase();
            if (name.startsWith("quarry.user.number.") && perm.getValue()) {
                try {
                    int num = Integer.parseInt(name.substring("quarry.user.number.".length()));
                    max = Math.max(max, num);
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return max;
    }

    /**
     * Builds the item onPlace recognises. Fuel is written both as a lore line for display and as
     * persistent data for onPlace to read. At 0 or fewer ticks neither is written, so the placed
     * quarry starts with 0 fuel.
     */
    public static ItemStack createQuarryItem(int fuelTicks) {
        ItemStack item = new ItemStack(Material.FURNACE, 1);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            // The section-sign codes colour the name in the client.
            meta.setDisplayName("§6Quarry Furnace");
            List<String> lore = new ArrayList<>();
            lore.add("Quarry Block");

            if (fuelTicks > 0) {
                lore.add("§7Fuel: §e" + fuelTicks + " ticks");
            }

            meta.setLore(lore);

            // Store fuel in item metadata
            if (fuelTicks > 0) {
                NamespacedKey key = new NamespacedKey(QuarryPlugin.getInstance(), "quarry_fuel");
                meta.getPersistentDataContainer().set(key, PersistentDataType.INTEGER, fuelTicks);
            }

            item.setItemMeta(meta);
        }
        return item;
    }
}
