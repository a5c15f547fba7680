package org.welnolio.quarryplugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Furnace;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import net.milkbowl.vault.economy.Economy;
import standin.StandInServer;

/**
 * Base of the tests: the stand-in server in a temporary folder, with the plugin from the test class
 * path, driven by console lines as a server's console would drive it.
 *
 * The standard quarry: furnace at 0 65 0, redstone torches at 1 65 0, 1 65 1 (in line on Z) and
 * 2 65 0 (in line on X), chest at 0 65 1. It mines x 1..2, z 0..1 from y 68 down (three layers of
 * air, the torch layer, grass at 64, dirt 63..60, stone below); its roof is at y 70.
 */
abstract class StandInTest {
    @TempDir
    File dir;
    StandInServer server;

    File dataFile(String name) {
        return new File(dir, "plugins/QuarryPlugin/" + name);
    }

    static String uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
    }

    /** Writes a data file of the plugin, e.g. player-skills.yml before start. */
    void write(String name, String text) throws IOException {
        dataFile(name).getParentFile().mkdirs();
        Files.writeString(dataFile(name).toPath(), text);
    }

    /** Before start: player-skills.yml with these lines as alice's entry. */
    void aliceSkills(String lines) throws IOException {
        write("player-skills.yml", "players:\n  " + uuid("alice") + ":\n" + lines);
    }

    /** Before start: writes a shipped resource into the data folder with one text replaced. */
    void edit(String resource, String from, String to) throws IOException {
        File file = dataFile(resource);
        String text;
        if (file.exists()) {
            text = Files.readString(file.toPath());
        } else {
            try (InputStream in = getClass().getClassLoader().getResourceAsStream(resource)) {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        if (!text.contains(from)) {
            throw new IllegalArgumentException(resource + " has no " + from);
        }
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text.replace(from, to));
    }

    String start() {
        return start(true);
    }

    String start(boolean vault) {
        server = new StandInServer(dir, vault, new PrintStream(OutputStream.nullOutputStream()));
        return String.join("\n", server.start());
    }

    String stop() {
        String out = String.join("\n", server.stop());
        server = null;
        return out;
    }

    /** Runs console lines; returns what they printed, one line each. */
    String run(String... lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) {
            out.addAll(server.run(line));
        }
        return String.join("\n", out);
    }

    @AfterEach
    void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** The torches and chest of the standard quarry, and the quarry item in alice's hand. */
    void layout() {
        run("console quarryadmin give alice",
            "setblock 1 65 0 REDSTONE_TORCH", "setblock 1 65 1 REDSTONE_TORCH", "setblock 2 65 0 REDSTONE_TORCH",
            "setblock 0 65 1 CHEST");
    }

    /** alice joins as op and places the standard quarry. */
    String placeQuarry() {
        run("join alice", "op alice");
        layout();
        return run("place alice 0 65 0");
    }

    /** Every block mines on its dig; alice's standard quarry placed with one coal. */
    void mineWithAlice() throws IOException {
        edit("config.yml", "hardness: 1.0", "hardness: 0.0");
        start();
        placeQuarry();
        fuel(1);
    }

    /** Cancels every block placed or broken, as a protection plugin does in a protected region. */
    public static class ProtectedRegion implements Listener {
        @EventHandler
        public void onPlace(BlockPlaceEvent event) {
            event.setCancelled(true);
        }

        @EventHandler
        public void onBreak(BlockBreakEvent event) {
            event.setCancelled(true);
        }
    }

    void protectEverything() {
        Bukkit.getPluginManager().registerEvents(new ProtectedRegion(), Bukkit.getPluginManager().getPlugin("QuarryPlugin"));
    }

    Block block(int x, int y, int z) {
        return Bukkit.getWorld("world").getBlockAt(x, y, z);
    }

    /** Puts coal into the quarry furnace's fuel slot, as a hopper would. */
    void fuel(int coal) {
        ((Furnace) block(0, 65, 0).getState()).getInventory().setItem(1, new ItemStack(Material.COAL, coal));
    }

    double balance(String player) {
        return Bukkit.getServicesManager().getRegistration(Economy.class).getProvider().getBalance(Bukkit.getPlayer(player));
    }

    /** How many items of a material a player's inventory holds. */
    int items(String player, Material material) {
        int count = 0;
        for (ItemStack item : Bukkit.getPlayer(player).getInventory().getContents()) {
            if (item != null && item.getType() == material) {
                count += item.getAmount();
            }
        }
        return count;
    }

    /** How many items of a material the chest of the standard quarry holds. */
    int chest(Material material) {
        int count = 0;
        for (ItemStack item : ((org.bukkit.block.Chest) block(0, 65, 1).getState()).getInventory().getContents()) {
            if (item != null && item.getType() == material) {
                count += item.getAmount();
            }
        }
        return count;
    }
}
