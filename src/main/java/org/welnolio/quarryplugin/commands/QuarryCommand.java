/*
 * Routes a player's /quarry subcommands to the quarry, stats and skills managers. Every reply is a
 * message key from MessageHandler. Senders that are not players get a refusal. No arguments or an
 * unknown word falls through to the help text. Every path returns true, so Bukkit never prints the
 * command's usage line. The stats subcommand combines two sources: lifetime totals from
 * QuarryStatsManager and recent skill roll counts from PlayerSkillsManager. The top subcommand
 * lists up to ten entries from QuarryStatsManager.
 */
package org.welnolio.quarryplugin.commands;

import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.welnolio.quarryplugin.managers.PlayerSkillsManager;
import org.welnolio.quarryplugin.managers.QuarryManager;
import org.welnolio.quarryplugin.managers.QuarryStatsManager;
import org.welnolio.quarryplugin.managers.QuarryStatsManager.PlayerStats;
import org.welnolio.quarryplugin.skills.PlayerSkills;
import org.welnolio.quarryplugin.utils.MessageHandler;

/**
 * /quarry for players: their stats, the top miners, and pausing or resuming all their quarries.
 */
public class QuarryCommand implements CommandExecutor {

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command,
                            @NotNull String label, @NotNull String[] args) {

        if (!(sender instanceof Player)) {
            sender.sendMessage(MessageHandler.getMessage("command.player-only"));
            return true;
        }

        Player player = (Player) sender;
        String playerUUID = player.getUniqueId().toString();
        // Matching ignores case, so "Stats" and "STATS" both show stats, and an empty argument
        // list is treated as help.
        String subCommand = args.length == 0 ? "help" : args[0].toLowerCase();

        switch (subCommand) {
            case "stats":
                showStats(player, playerUUID);
                break;

            case "top":
                showTop(player);
                break;

            case "pause":
                // The count the manager returns fills placeholder {0} of the reply, so a player
                // with nothing to pause sees 0.
                int paused = QuarryManager.pauseQuarriesByPlayer(playerUUID);
                player.sendMessage(MessageHandler.getMessage("command.pause", String.valueOf(paused)));
                break;

            case "resume":
                int resumed = QuarryManager.resumeQuarriesByPlayer(playerUUID);
                player.sendMessage(MessageHandler.getMessage("command.resume", String.valueOf(resumed)));
                break;

            // help and unknown subcommands
            default:
                player.sendMessage(MessageHandler.getMessage("command.help.header"));
                for (String line : MessageHandler.getMessageList("command.help.lines")) {
                    player.sendMessage(line);
                }
                break;
        }

        return true;
    }

    private void showStats(Player player, String playerUUID) {
        PlayerStats stats = QuarryStatsManager.getPlayerStats(playerUUID);
        // With no stats entry only the none message is sent, and the skill roll section below is
        // skipped as well.
        if (stats == null) {
            player.sendMessage(MessageHandler.getMessage("command.stats.none"));
            return;
        }

        // With no most-mined block the name shows as "-", but getBlockCount is still called with
        // null for the number.
        Material mostMined = stats.getMostMinedBlock();
        player.sendMessage(MessageHandler.getMessage("command.stats.header"));
        player.sendMessage(MessageHandler.getMessage("command.stats.blocks", String.valueOf(stats.totalBlocksMined)));
        player.sendMessage(MessageHandler.getMessage("command.stats.created", String.valueOf(stats.quarriesCreated)));
        player.sendMessage(MessageHandler.getMessage("command.stats.completed", String.valueOf(stats.quarriesCompleted)));
        player.sendMessage(MessageHandler.getMessage("command.stats.most-mined",
                mostMined == null ? "-" : mostMined.name(), String.valueOf(stats.getBlockCount(mostMined))));
        player.sendMessage(MessageHandler.getMessage("command.stats.valuable", String.valueOf(stats.getValuableBlocksMined())));

        // The skill rolls of the last blocks mined, counted by PlayerSkills.
        PlayerSkills skills = PlayerSkillsManager.getPlayerSkills(playerUUID);
        // A key missing from this map gives null, and String.valueOf then prints the text "null"
        // instead of failing.
        Map<String, Integer> recent = skills.getStats();
        player.sendMessage(MessageHandler.getMessage("command.stats.recent", String.valueOf(skills.getRecentBlockCount())));
        player.sendMessage(MessageHandler.getMessage("command.stats.fortune", String.valueOf(recent.get("fortune1")),
                String.valueOf(recent.get("fortune2")), String.valueOf(recent.get("fortune3"))));
        player.sendMessage(MessageHandler.getMessage("command.stats.silk-touch", String.valueOf(recent.get("silktouch"))));
        player.sendMessage(MessageHandler.getMessage("command.stats.instant", String.valueOf(recent.get("instant"))));
    }

    private void showTop(Player player) {
        // At most ten entries are requested; an empty list sends the none message and no header.
        List<Map.Entry<String, PlayerStats>> top = QuarryStatsManager.getTopPlayers(10);
        if (top.isEmpty()) {
            player.sendMessage(MessageHandler.getMessage("command.top.none"));
            return;
        }

        player.sendMessage(MessageHandler.getMessage("command.top.header"));
        // The rank shown is the index plus one, so the first entry reads as rank 1.
        for (int i = 0; i < top.size(); i++) {
            PlayerStats stats = top.get(i).getValue();
            player.sendMessage(MessageHandler.getMessage("command.top.entry", String.valueOf(i + 1),
                    stats.playerName, String.valueOf(stats.totalBlocksMined)));
        }
    }
}
