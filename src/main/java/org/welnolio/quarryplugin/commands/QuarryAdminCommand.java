/*
 * Handles the quarry admin command. After a permission check, the first argument picks a
 * subcommand, and the remaining arguments go to one private handler per subcommand. Most handlers
 * read or change the shared QuarryManager.quarrylist, and they call QuarryManager.saveQuarries
 * after changing it so the stored state follows the in-memory list. Player arguments are resolved
 * to a UUID string, trying online players first and then an offline lookup, and that string is
 * compared with each quarry's stored owner UUID. Removal handlers also clear world blocks: the
 * roof through Quarry.cleanupRoof, plus the concrete and fence markers around the mining origin.
 */
package org.welnolio.quarryplugin.commands;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.welnolio.quarryplugin.config.Config;
import org.welnolio.quarryplugin.config.Recipe;
import org.welnolio.quarryplugin.core.Quarry;
import org.welnolio.quarryplugin.managers.PlayerSkillsManager;
import org.welnolio.quarryplugin.managers.QuarryManager;
import org.welnolio.quarryplugin.skills.PlayerSkills;
import org.welnolio.quarryplugin.utils.Logger;
import org.welnolio.quarryplugin.utils.MessageHandler;

/**
 * The executor keeps no state of its own, so every handler works on the static managers, Recipe
 * and Config.
 */
public class QuarryAdminCommand implements CommandExecutor {

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command,
                            @NotNull String label, @NotNull String[] args) {

        // Permission check
        if (!sender.isOp() && !(sender instanceof Player && ((Player) sender).hasPermission("quarry.admin"))) {
            sender.sendMessage(MessageHandler.getMessage("command.no-permission"));
            return true;
        }

        if (args.length == 0) {
            showHelp(sender);
            return true;
        }

        // Only the subcommand is lowercased, so it matches in any case. Player names and amounts
        // are passed on exactly as typed.
        String subCommand = args[0].toLowerCase();

        switch (subCommand) {
            case "list":
                listAllQuarries(sender);
                break;

            case "listplayer":
                // Each subcommand that needs more arguments checks args.length itself and answers
                // with its usage message, so args[1] and args[2] are never read past the end of
                // the array.
                if (args.length < 2) {
                    sender.sendMessage(MessageHandler.getMessage("command.usage-list"));
                    return true;
                }
                listPlayerQuarries(sender, args[1]);
                break;

            case "removeall":
                if (args.length < 2) {
                    sender.sendMessage(MessageHandler.getMessage("command.usage-remove"));
                    sender.sendMessage(MessageHandler.getMessage("command.remove-warning"));
                    return true;
                }
                removeAllPlayerQuarries(sender, args[1]);
                break;

            case "pauseall":
                pauseAllQuarries(sender);
                break;

            case "resumeall":
                resumeAllQuarries(sender);
                break;

            case "info":
                if (sender instanceof Player) {
                    showNearbyQuarryInfo((Player) sender);
                } else {
                    sender.sendMessage(MessageHandler.getMessage("command.admin-player-only"));
                }
                break;

            case "stats":
                showQuarryStats(sender);
                break;

            case "cleanup":
                cleanupGhostQuarries(sender);
                break;

            case "reload":
                reloadConfig(sender);
                break;

            case "giveskillpoints":
                if (args.length < 3) {
                    sender.sendMessage(MessageHandler.getMessage("command.usage-skill"));
                    return true;
                }
                giveSkillPoints(sender, args[1], args[2]);
                break;
                
            case "give":
                if (args.length < 2) {
                    sender.sendMessage("§cUsage: /quarryadmin give <player> [amount]");
                    return true;
                }
                // The amount defaults to 1 when only a player is given. A non-numeric third
                // argument stops here, while zero or negative numbers are left for giveQuarryItem
                // to reject.
                int amount = 1;
                if (args.length >= 3) {
                    try {
                        amount = Integer.parseInt(args[2]);
                    } catch (NumberFormatException e) {
                        sender.sendMessage("§cInvalid amount: " + args[2]);
                        return true;
                    }
                }
                giveQuarryItem(sender, args[1], amount);
                break;

            default:
                showHelp(sender);
                break;
        }

        // Every path returns true. Bukkit prints the plugin.yml usage text when an executor
        // returns false, so only this class's own messages are shown.
        return true;
    }

    /**
     * The header and lines come from the message file. The give entry is then appended as fixed
     * text after the configured lines.
     */
    private void showHelp(CommandSender sender) {
        sender.sendMessage(MessageHandler.getMessage("command.admin-help.header"));
        for (String line : MessageHandler.getMessageList("command.admin-help.lines")) {
            sender.sendMessage(line);
        }
        sender.sendMessage("§e/quarryadmin give <player> [amount] §7- Give quarry item to a player");
    }
    
    /**
     * Checks run in a fixed order: amount, then the item template, then the target player. An
     * invalid amount is therefore reported even when the recipe item is missing or the player is
     * offline.
     */
    private void giveQuarryItem(CommandSender sender, String playerName, int amount) {
        if (amount <= 0) {
            sender.sendMessage("§cAmount must be greater than 0.");
            return;
        }
        
        if (Recipe.quarryItem == null) {
            sender.sendMessage("§cQuarry item is not initialized. Is the recipe enabled in config?");
            return;
        }
        
        Player targetPlayer = Bukkit.getPlayer(playerName);
        if (targetPlayer == null || !targetPlayer.isOnline()) {
            sender.sendMessage("§cPlayer '" + playerName + "' is not online.");
            return;
        }
        
        // Give the item to the player
        ItemStack toGive = Recipe.quarryItem.clone();
        // Requests above 64 are cut to one stack: asking for 100 gives 64, and both messages and
        // the log report 64, not 100.
        amount = Math.min(amount, 64); // Clamp to max stack size
        toGive.setAmount(amount);
        // What does not fit in the inventory is dropped at the player's feet.
        for (ItemStack drop : targetPlayer.getInventory().addItem(toGive).values()) {
            targetPlayer.getWorld().dropItemNaturally(targetPlayer.getLocation(), drop);
        }
        
        targetPlayer.sendMessage("§aYou have been given " + amount + " quarry item(s) by " + sender.getName() + ".");
        sender.sendMessage("§aGave " + amount + " quarry item(s) to " + targetPlayer.getName() + ".");
        Logger.Info("Admin " + sender.getName() + " gave " + amount + " quarry item(s) to " + targetPlayer.getName());
    }

    private void listAllQuarries(CommandSender sender) {
        if (QuarryManager.quarrylist.isEmpty()) {
            sender.sendMessage(MessageHandler.getMessage("command.list.none"));
            return;
        }

        sender.sendMessage(MessageHandler.getMessage("command.list.header",
                String.valueOf(QuarryManager.quarrylist.size())));

        // Per-owner counts are gathered in the same pass as the entry lines and keyed by owner
        // name. HashMap iteration means the summary order is not fixed between calls.
        Map<String, Integer> playerCounts = new HashMap<>();

        for (Quarry q : QuarryManager.quarrylist) {
            String owner = q.getPlayerName();
            playerCounts.put(owner, playerCounts.getOrDefault(owner, 0) + 1);

            String status = q.isPaused() ? MessageHandler.getMessage("quarry.paused-status") : MessageHandler.getMessage("quarry.resumed-status");
            // Only block coordinates are shown here, without the world name, unlike the per-player
            // listing.
            String location = "(" + q.getFurnaceLocation().getBlockX() + ", " +
                    q.getFurnaceLocation().getBlockY() + ", " +
                    q.getFurnaceLocation().getBlockZ() + ")";

            sender.sendMessage(MessageHandler.getMessage("command.list.entry", owner, location, status));
        }

        sender.sendMessage(MessageHandler.getMessage("command.list.summary-header"));
        for (Map.Entry<String, Integer> entry : playerCounts.entrySet()) {
            sender.sendMessage(MessageHandler.getMessage("command.list.summary-entry", entry.getKey(), String.valueOf(entry.getValue())));
        }
    }

    private void listPlayerQuarries(CommandSender sender, String playerName) {
        // An online player with the given name is matched first. Otherwise getOfflinePlayer
        // resolves the name, and any exception there ends the command with player-not-found.
        Player targetPlayer = Bukkit.getPlayer(playerName);
        String targetUUID = null;

        if (targetPlayer != null) {
            targetUUID = targetPlayer.getUniqueId().toString();
        } else {
            try {
                targetUUID = Bukkit.getOfflinePlayer(playerName).getUniqueId().toString();
            } catch (Exception e) {
                sender.sendMessage(MessageHandler.getMessage("command.player-not-found", playerName));
                return;
            }
        }

        ArrayList<Quarry> playerQuarries = new ArrayList<>();
        for (Quarry q : QuarryManager.quarrylist) {
            // Quarries with no stored owner UUID are skipped, and the match is a string comparison
            // against the resolved UUID.
            if (q.getPlayerUUID() != null && q.getPlayerUUID().equals(targetUUID)) {
                playerQuarries.add(q);
            }
        }

        if (playerQuarries.isEmpty()) {
            sender.sendMessage(MessageHandler.getMessage("command.list.player-none", playerName));
            return;
        }

        sender.sendMessage(MessageHandler.getMessage("command.list.player-header",
                playerName, String.valueOf(playerQuarries.size())));

        for (Quarry q : playerQuarries) {
            String status = q.isPaused() ? MessageHandler.getMessage("quarry.paused-status") : MessageHandler.getMessage("quarry.resumed-status");
            String location = "World: " + q.getFurnaceLocation().getWorld().getName() +
                    " (" + q.getFurnaceLocation().getBlockX() + ", " +
                    q.getFurnaceLocation().getBlockY() + ", " +
                    q.getFurnaceLocation().getBlockZ() + ")";

            // The reported depth is the mining origin's Y plus the second position component. For
            // example, an origin at Y 64 with position[1] equal to -10 shows 54.
            int depth = q.getMiningOrigin().getBlockY() + q.getPosition()[1];
            sender.sendMessage(MessageHandler.getMessage("command.list.player-entry",
                    location, String.valueOf(q.getSizeX()), String.valueOf(q.getSizeZ()),
                    String.valueOf(depth), status));
        }
    }

    /**
     * Removes every quarry owned by the resolved UUID and clears each one's furnace and markers.
     * It then drops them from the list, saves once and reports the count, which may be 0.
     */
    private void removeAllPlayerQuarries(CommandSender sender, String playerName) {
        Player targetPlayer = Bukkit.getPlayer(playerName);
        String targetUUID = null;

        if (targetPlayer != null) {
            targetUUID = targetPlayer.getUniqueId().toString();
        } else {
            try {
                targetUUID = Bukkit.getOfflinePlayer(playerName).getUniqueId().toString();
            } catch (Exception e) {
                sender.sendMessage(MessageHandler.getMessage("command.player-not-found", playerName));
                return;
            }
        }

        int removed = 0;
        // Matches are collected and removed after the loop, so quarrylist is not changed while the
        // for-each iterator is walking it.
        ArrayList<Quarry> toRemove = new ArrayList<>();

        for (Quarry q : QuarryManager.quarrylist) {
            if (q.getPlayerUUID() != null && q.getPlayerUUID().equals(targetUUID)) {
                toRemove.add(q);

                // Remove furnace block
                q.getFurnaceLocation().getBlock().setType(Material.AIR);

                // Remove markers
                try {
                    // Failures here are swallowed so one broken quarry does not stop the rest.
                    // cleanupQuarryMarkers also catches and logs its own exceptions.
                    cleanupQuarryMarkers(q);
                } catch (Exception e) {
                    // Ignore
                }

                removed++;
            }
        }

        QuarryManager.quarrylist.removeAll(toRemove);
        // The save happens only after every matching quarry has been removed from the list, so the
        // written state matches the world changes made above.
        QuarryManager.saveQuarries();

        sender.sendMessage(MessageHandler.getMessage("command.remove.success", String.valueOf(removed), playerName));
        Logger.Info("Admin " + sender.getName() + " removed " + removed + " quarries from " + playerName);

        // Only an owner who is online is notified. Offline owners receive no message.
        if (targetPlayer != null && targetPlayer.isOnline()) {
            targetPlayer.sendMessage(MessageHandler.getMessage("command.remove.notify"));
        }
    }

    /**
     * Only quarries that were running are counted, so a second pauseall straight after the first
     * reports 0. The list is saved even when nothing changed.
     */
    private void pauseAllQuarries(CommandSender sender) {
        int paused = 0;
        for (Quarry q : QuarryManager.quarrylist) {
            if (!q.isPaused()) {
                q.setPaused(true);
                paused++;
            }
        }
        QuarryManager.saveQuarries();

        sender.sendMessage(MessageHandler.getMessage("command.pause-all", String.valueOf(paused)));
        Logger.Info("Admin " + sender.getName() + " paused all quarries");
    }

    /**
     * Works like pauseAllQuarries in reverse: it counts only quarries that were paused and saves
     * every time.
     */
    private void resumeAllQuarries(CommandSender sender) {
        int resumed = 0;
        for (Quarry q : QuarryManager.quarrylist) {
            if (q.isPaused()) {
                q.setPaused(false);
                resumed++;
            }
        }
        QuarryManager.saveQuarries();

        sender.sendMessage(MessageHandler.getMessage("command.resume-all", String.valueOf(resumed)));
        Logger.Info("Admin " + sender.getName() + " resumed all quarries");
    }

    private void showNearbyQuarryInfo(Player player) {
        Quarry nearest = null;
        // Starting from Double.MAX_VALUE makes the first quarry in the player's world the
        // candidate. A later quarry replaces it only when strictly closer, so ties keep the
        // earlier list entry.
        double minDistance = Double.MAX_VALUE;

        // Find nearest quarry in the same world
        for (Quarry q : QuarryManager.quarrylist) {
            // Quarries in other worlds are skipped before measuring, because Bukkit's
            // Location.distance rejects locations in different worlds.
            if (!q.getFurnaceLocation().getWorld().equals(player.getWorld())) continue;

            double dist = q.getFurnaceLocation().distance(player.getLocation());
            if (dist < minDistance) {
                minDistance = dist;
                nearest = q;
            }
        }

        if (nearest == null) {
            player.sendMessage(MessageHandler.getMessage("command.info.none"));
            return;
        }

        player.sendMessage(MessageHandler.getMessage("command.info.header"));
        player.sendMessage(MessageHandler.getMessage("command.info.owner", nearest.getPlayerName()));
        // Distance is shown with one decimal, so 12.345 blocks prints as 12.3.
        player.sendMessage(MessageHandler.getMessage("command.info.distance", String.format("%.1f", minDistance)));
        player.sendMessage(MessageHandler.getMessage("command.info.location",
                nearest.getFurnaceLocation().getBlockX() + ", " +
                nearest.getFurnaceLocation().getBlockY() + ", " +
                nearest.getFurnaceLocation().getBlockZ()));
        player.sendMessage(MessageHandler.getMessage("command.info.size", String.valueOf(nearest.getSizeX()), String.valueOf(nearest.getSizeZ())));

        int depth = nearest.getMiningOrigin().getBlockY() + nearest.getPosition()[1];
        player.sendMessage(MessageHandler.getMessage("command.info.depth", String.valueOf(depth)));

        String status = nearest.isPaused() ? MessageHandler.getMessage("quarry.paused-status") : MessageHandler.getMessage("quarry.resumed-status");
        player.sendMessage(MessageHandler.getMessage("command.info.status", status));
    }

    /**
     * One pass splits the list into paused and active, so active plus paused always equals total.
     * The same pass tallies quarries per furnace world name.
     */
    private void showQuarryStats(CommandSender sender) {
        int total = QuarryManager.quarrylist.size();
        int active = 0;
        int paused = 0;
        Map<String, Integer> worldCounts = new HashMap<>();

        for (Quarry q : QuarryManager.quarrylist) {
            if (q.isPaused()) paused++;
            else active++;

            String world = q.getFurnaceLocation().getWorld().getName();
            worldCounts.put(world, worldCounts.getOrDefault(world, 0) + 1);
        }

        sender.sendMessage(MessageHandler.getMessage("command.admin-stats.header"));
        sender.sendMessage(MessageHandler.getMessage("command.admin-stats.total", String.valueOf(total)));
        sender.sendMessage(MessageHandler.getMessage("command.admin-stats.active", String.valueOf(active)));
        sender.sendMessage(MessageHandler.getMessage("command.admin-stats.paused", String.valueOf(paused)));
        sender.sendMessage(MessageHandler.getMessage("command.admin-stats.world-header"));

        for (Map.Entry<String, Integer> entry : worldCounts.entrySet()) {
            sender.sendMessage(MessageHandler.getMessage("command.admin-stats.world-entry", entry.getKey(), String.valueOf(entry.getValue())));
        }
    }

    /**
     * A quarry counts as a ghost when the block at its furnace location is no longer a FURNACE.
     * Its roof and markers are cleared, but the block at the furnace location is left as it is.
     */
    private void cleanupGhostQuarries(CommandSender sender) {
        int removed = 0;
        ArrayList<Quarry> toRemove = new ArrayList<>();

        for (Quarry q : QuarryManager.quarrylist) {
            if (q.getFurnaceLocation().getBlock().getType() != Material.FURNACE) {
                toRemove.add(q);
                cleanupQuarryMarkers(q);
                removed++;
            }
        }

        QuarryManager.quarrylist.removeAll(toRemove);

        // The file is written and the success message sent only when at least one quarry was
        // removed. Otherwise the sender just gets cleanup.none.
        if (removed > 0) {
            QuarryManager.saveQuarries();
            sender.sendMessage(MessageHandler.getMessage("command.cleanup.success", String.valueOf(removed)));
            Logger.Info("Admin " + sender.getName() + " cleaned up " + removed + " ghost quarries");
        } else {
            sender.sendMessage(MessageHandler.getMessage("command.cleanup.none"));
        }
    }

    /**
     * Clears the roof through the quarry, then scans columns from the origin to origin plus size,
     * inclusive on both axes. A 3 by 3 quarry therefore visits 4 by 4, or 16, columns.
     */
    private void cleanupQuarryMarkers(Quarry quarry) {
        try {
            Location origin = quarry.getMiningOrigin();
            int sizeX = quarry.getSizeX();
            int sizeZ = quarry.getSizeZ();

            quarry.cleanupRoof();

            for (int x = 0; x <= sizeX; x++) {
                for (int z = 0; z <= sizeZ; z++) {
                    // check sits one block above the origin's Y at each column, and only
                    // ORANGE_CONCRETE found there is cleared.
                    Location check = origin.clone().add(x, 1, z);

                    // Remove marker
                    if (check.getBlock().getType() == Material.ORANGE_CONCRETE) {
                        // Passing false skips Bukkit's physics updates, so clearing a marker does
                        // not make neighbouring blocks react.
                        check.getBlock().setType(Material.AIR, false);
                    }

                    // Remove fences (corner markers, one to three blocks above the origin)
                    for (int y = origin.getBlockY() + 1; y <= origin.getBlockY() + 3; y++) {
                        Block fence = origin.getWorld().getBlockAt(
                                check.getBlockX(), y, check.getBlockZ());
                        if (fence.getType() == Material.OAK_FENCE) {
                            fence.setType(Material.AIR, false);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends the rest of the scan and is logged as a warning instead of being
            // thrown to the caller.
            Logger.Warn("Error cleaning quarry markers: " + e.getMessage());
        }
    }

    /**
     * The amount is validated before the player lookup, so a bad or non-positive number is
     * reported even for an unknown name.
     */
    private void giveSkillPoints(CommandSender sender, String playerName, String amountStr) {
        int amount;
        try {
            amount = Integer.parseInt(amountStr);
            if (amount <= 0) {
                sender.sendMessage(MessageHandler.getMessage("command.give-skill.positive"));
                return;
            }
        } catch (NumberFormatException e) {
            sender.sendMessage(MessageHandler.getMessage("command.give-skill.invalid", amountStr));
            return;
        }

        Player targetPlayer = Bukkit.getPlayer(playerName);
        String targetUUID;
        String actualName;

        if (targetPlayer != null) {
            targetUUID = targetPlayer.getUniqueId().toString();
            // actualName comes from the server's player record rather than the typed argument, and
            // it is used in the sender's messages and the log.
            actualName = targetPlayer.getName();
        } else {
            try {
                OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(playerName);
                targetUUID = offlinePlayer.getUniqueId().toString();
                actualName = offlinePlayer.getName();
            } catch (Exception e) {
                sender.sendMessage(MessageHandler.getMessage("command.player-not-found", playerName));
                return;
            }
        }

        PlayerSkills skills = PlayerSkillsManager.getPlayerSkills(targetUUID);
        // oldPoints is read before the points are added so the sender sees both totals. The change
        // is persisted through saveAllSkills before the new total is read and reported.
        int oldPoints = skills.getAvailableSkillPoints();
        skills.addSkillPoints(amount);
        PlayerSkillsManager.saveAllSkills();

        int newPoints = skills.getAvailableSkillPoints();

        sender.sendMessage(MessageHandler.getMessage("command.give-skill.success", String.valueOf(amount), actualName));
        sender.sendMessage(MessageHandler.getMessage("command.give-skill.total", String.valueOf(oldPoints), String.valueOf(newPoints)));
        Logger.Info("Admin " + sender.getName() + " gave " + amount + " skill points to " + actualName);

        // Notify player if online
        if (targetPlayer != null && targetPlayer.isOnline()) {
            targetPlayer.sendMessage(MessageHandler.getMessage("command.give-skill.notify", String.valueOf(amount), String.valueOf(newPoints)));
        }
    }

    /**
     * Reloads Config, then echoes the tick speed, performance logging and dynamic speed values as
     * the reload left them. Any exception is sent to the sender and logged as an error instead of
     * propagating.
     */
    private void reloadConfig(CommandSender sender) {
        try {
            Config.reload();
            sender.sendMessage(MessageHandler.getMessage("command.reload.success"));
            
            // Show key config values
            sender.sendMessage(MessageHandler.getMessage("command.reload.tick-speed", String.valueOf(Config.tickspeed)));
            sender.sendMessage(MessageHandler.getMessage("command.reload.perf-log", String.valueOf(Config.performanceLogging)));
            sender.sendMessage(MessageHandler.getMessage("command.reload.tps-prot", String.valueOf(Config.dynamicSpeed)));
            
            Logger.Info("Admin " + sender.getName() + " reloaded the configuration");
        } catch (Exception e) {
            sender.sendMessage(MessageHandler.getMessage("command.reload.error", e.getMessage()));
            Logger.Error("Error reloading config: " + e.getMessage());
        }
    }
}
