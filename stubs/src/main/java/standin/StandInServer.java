// The stand-in server: creates the worlds "world" and "world_nether", loads the plugins (jars in
// <server-dir>/plugins and every plugin.yml on its own class path), enables them, then runs console lines
// (from standard input, or run(line) in-process) until `stop`. Everything players get, the log and the
// console's answers are printed to one stream. The README lists the console lines. On stop it saves the
// worlds and players.yml (ops, granted permissions, inventories), and loads them again on start.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Drives the whole server from console lines on the calling thread: player actions such as place,
 * break, use and moving fire the Bukkit events they would raise, then keep or undo the change by
 * the event's outcome, and scheduled tasks run only on tick lines. Start, run and stop each begin
 * a new captured list, so every call returns only the lines it printed. Ops and granted nodes are
 * kept in players.yml rather than in the ops file a Bukkit server keeps, and a granted node can
 * only be true.
 */
public class StandInServer extends Server {
    /** A console line with a bad argument; printed as "[error] ..." and the server goes on. */
    private static final class ConsoleError extends RuntimeException {
        ConsoleError(String message) {
            super(message);
        }
    }

    private static final int SEEN_LIMIT = 100_000;

    /** What each console line expects, for its error message. */
    private static final Map<String, String> USAGE = Map.ofEntries(
        Map.entry("join", "join <player>"),
        Map.entry("quit", "quit <player>"),
        Map.entry("op", "op <player>"),
        Map.entry("perm", "perm <player> <node>"),
        Map.entry("give", "give <player> <MATERIAL> [n]"),
        Map.entry("money", "money <player> <amount>"),
        Map.entry("setblock", "setblock <x> <y> <z> <MATERIAL> [world]"),
        Map.entry("hold", "hold <player> <slot 0-8>"),
        Map.entry("place", "place <player> <x> <y> <z>"),
        Map.entry("break", "break <player> <x> <y> <z>"),
        Map.entry("use", "use <player> <x> <y> <z>"),
        Map.entry("look", "look <player> <x> <y> <z>"),
        Map.entry("tp", "tp <player> <x> <y> <z> [world]"),
        Map.entry("click", "click <player> <rawSlot> [left|right|shift]"),
        Map.entry("put", "put <player> <rawSlot> <invSlot>"),
        Map.entry("close", "close <player>"),
        Map.entry("pickup", "pickup <player>"),
        Map.entry("cmd", "cmd <player> <command...>"),
        Map.entry("console", "console <command...>"),
        Map.entry("tps", "tps <value>"),
        Map.entry("show", "show <player>"),
        Map.entry("inv", "inv <player>"),
        Map.entry("block", "block <x> <y> <z> [world]"),
        Map.entry("chest", "chest <x> <y> <z> [world]"));

    private final File serverDir;
    private final boolean vault;
    private final PrintStream out;
    private final Logger logger;
    private final PluginManager pluginManager;
    private final ServicesManager servicesManager = new ServicesManager();
    private final StandInScheduler scheduler;
    private final ConsoleSender console = new ConsoleSender(this);
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<String, Player> online = new LinkedHashMap<>();
    private final Map<String, PlayerInventory> inventories = new HashMap<>();
    private final Set<String> ops = new LinkedHashSet<>();
    private final Map<String, Set<String>> permissions = new HashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<PluginClassLoader> loaders = new ArrayList<>();
    private final List<Recipe> recipes = new ArrayList<>();
    private final Deque<String> seen = new ArrayDeque<>();
    private StandInEconomy economy;
    private double tps = 20.0;
    private List<String> captured = new ArrayList<>();
    private boolean started;
    private boolean stopped;

    public StandInServer(File serverDir, boolean vault, PrintStream out) {
        this.serverDir = serverDir;
        this.vault = vault;
        this.out = out;
        this.logger = newLogger("");
        this.pluginManager = new PluginManager(logger);
        this.scheduler = new StandInScheduler(logger);
    }

    public static void main(String[] args) {
        File dir = null;
        boolean vault = true;
        for (String arg : args) {
            if (arg.equals("--no-vault")) {
                vault = false;
            } else if (dir == null) {
                dir = new File(arg);
            } else {
                dir = null;
                break;
            }
        }
        if (dir == null) {
            System.err.println("Usage: java -jar quarry-server.jar <server-dir> [--no-vault]");
            System.exit(2);
        }
        StandInServer server = new StandInServer(dir, vault, System.out);
        server.start();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null && !line.strip().equalsIgnoreCase("stop")) {
                server.run(line);
            }
        } catch (IOException e) {
            server.logger.log(Level.SEVERE, "Could not read the console", e);
        }
        server.stop();
        System.exit(0);
    }

    // ---- lifecycle ----

    /** Creates the worlds, loads and enables the plugins; returns the lines printed meanwhile. */
    public List<String> start() {
        captured = new ArrayList<>();
        if (started) {
            throw new IllegalStateException("The server was already started");
        }
        started = true;
        Bukkit.setServer(this);
        logger.info("Starting the stand-in server in " + serverDir.getAbsolutePath());
        serverDir.mkdirs();
        // Only these two worlds are created; a Bukkit server with default settings also has an end
        // world.
        for (String name : List.of("world", "world_nether")) {
            World world = new World(this, name,
                name.endsWith("_nether") ? World.Environment.NETHER : World.Environment.NORMAL);
            try {
                world.getState().load(new File(serverDir, name));
            } catch (IOException | RuntimeException e) {
                logger.log(Level.SEVERE, "Could not load world " + name, e);
            }
            worlds.put(name, world);
        }
        loadPlayers();
        writeMetricsConfig();
        if (vault) {
            economy = new StandInEconomy();
            // Vault is built here rather than read from a jar, and it holds the in-memory economy;
            // a Vault jar in plugins is then skipped by loadPlugin as a second plugin of that
            // name.
            StandInVault vaultPlugin = new StandInVault(economy);
            vaultPlugin.init(this, new PluginDescriptionFile("Vault", "1.0-standin", StandInVault.class.getName()),
                new File(serverDir, "plugins/Vault"), StandInServer.class.getClassLoader(), newLogger("[Vault] "));
            pluginManager.addPlugin(vaultPlugin);
            plugins.add(vaultPlugin);
        }
        loadPlugins();
        for (JavaPlugin plugin : enableOrder()) {
            enable(plugin);
        }
        logger.info("Done");
        return List.copyOf(captured);
    }

    /** Runs one console line; returns the lines printed while it ran. */
    public List<String> run(String line) {
        captured = new ArrayList<>();
        if (!started || stopped) {
            print("[error] the server is not running");
            return List.copyOf(captured);
        }
        try {
            execute(line);
        } catch (ConsoleError e) {
            print("[error] " + e.getMessage());
        } catch (RuntimeException | LinkageError e) {
            logger.log(Level.SEVERE, "Error while running '" + line.strip() + "'", e);
        }
        return List.copyOf(captured);
    }

    /** Players leave, plugins are disabled and the worlds saved; returns the lines printed. */
    public List<String> stop() {
        captured = new ArrayList<>();
        if (!started || stopped) {
            return List.copyOf(captured);
        }
        stopped = true;
        logger.info("Stopping the server");
        for (Player player : new ArrayList<>(online.values())) {
            quit(player);
        }
        List<JavaPlugin> reversed = new ArrayList<>(plugins);
        Collections.reverse(reversed);
        for (JavaPlugin plugin : reversed) {
            disable(plugin);
        }
        for (World world : worlds.values()) {
            try {
                world.getState().save(new File(serverDir, world.getName()));
            } catch (IOException e) {
                logger.log(Level.SEVERE, "Could not save world " + world.getName(), e);
            }
        }
        savePlayers();
        for (PluginClassLoader loader : loaders) {
            try {
                loader.close();
            } catch (IOException e) {
                logger.warning("Could not close a plugin class loader: " + e.getMessage());
            }
        }
        logger.info("Stopped");
        return List.copyOf(captured);
    }

    /** Ops, granted permissions and player inventories, as a server and a permissions plugin keep them. */
    private void savePlayers() {
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("ops", new ArrayList<>(ops));
        Map<String, Object> granted = new LinkedHashMap<>();
        permissions.forEach((name, nodes) -> granted.put(name, new ArrayList<>(nodes)));
        root.put("permissions", granted);
        Map<String, Object> saved = new LinkedHashMap<>();
        inventories.forEach((name, inventory) -> {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("held", inventory.getHeldItemSlot());
            Map<Integer, Object> slots = new LinkedHashMap<>();
            ItemStack[] items = inventory.getContents();
            for (int slot = 0; slot < items.length; slot++) {
                if (items[slot] != null) {
                    slots.put(slot, WorldState.itemToMap(items[slot]));
                }
            }
            entry.put("slots", slots);
            saved.put(name, entry);
        });
        root.put("inventories", saved);
        try {
            Files.writeString(new File(serverDir, "players.yml").toPath(), WorldState.yaml().dump(root),
                StandardCharsets.UTF_8);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save players.yml", e);
        }
    }

    private void loadPlayers() {
        File file = new File(serverDir, "players.yml");
        if (!file.exists()) {
            return;
        }
        try {
            Object loaded = WorldState.yaml().load(Files.readString(file.toPath(), StandardCharsets.UTF_8));
            if (!(loaded instanceof Map<?, ?> root)) {
                return;
            }
            if (root.get("ops") instanceof List<?> list) {
                list.forEach(name -> ops.add(String.valueOf(name)));
            }
            if (root.get("permissions") instanceof Map<?, ?> granted) {
                granted.forEach((name, nodes) -> {
                    Set<String> set = permissions.computeIfAbsent(String.valueOf(name), k -> new LinkedHashSet<>());
                    ((List<?>) nodes).forEach(node -> set.add(String.valueOf(node)));
                });
            }
            if (root.get("inventories") instanceof Map<?, ?> saved) {
                saved.forEach((name, value) -> {
                    Map<?, ?> entry = (Map<?, ?>) value;
                    PlayerInventory inventory = new PlayerInventory();
                    inventory.setHeldItemSlot(((Number) entry.get("held")).intValue());
                    if (entry.get("slots") instanceof Map<?, ?> slots) {
                        slots.forEach((slot, item) -> inventory.setItem(Integer.parseInt(String.valueOf(slot)),
                            WorldState.itemFromMap((Map<?, ?>) item)));
                    }
                    inventories.put(String.valueOf(name), inventory);
                });
            }
        } catch (IOException | RuntimeException e) {
            logger.log(Level.SEVERE, "Could not load players.yml", e);
        }
    }

    /** Writes plugins/bStats/config.yml with metrics turned off, unless it exists. */
    private void writeMetricsConfig() {
        File file = new File(serverDir, "plugins/bStats/config.yml");
        if (!file.exists()) {
            try {
                file.getParentFile().mkdirs();
                Files.writeString(file.toPath(), "enabled: false\n", StandardCharsets.UTF_8);
            } catch (IOException e) {
                logger.warning("Could not write " + file + ": " + e.getMessage());
            }
        }
    }

    private void loadPlugins() {
        File[] jars = new File(serverDir, "plugins").listFiles((d, name) -> name.endsWith(".jar"));
        if (jars != null) {
            Arrays.sort(jars);
            for (File jar : jars) {
                try (JarFile jarFile = new JarFile(jar)) {
                    ZipEntry entry = jarFile.getEntry("plugin.yml");
                    if (entry == null) {
                        logger.warning("Skipping " + jar.getName() + ": it has no plugin.yml");
                        continue;
                    }
                    try (InputStream in = jarFile.getInputStream(entry)) {
                        loadPlugin(PluginDescriptionFile.load(in), jar.toURI().toURL());
                    }
                } catch (Exception | LinkageError e) {
                    logger.log(Level.SEVERE, "Could not load plugin " + jar.getName(), e);
                }
            }
        }
        try {
            // Besides jars, every plugin.yml on the server's own class path is loaded too, which
            // Bukkit does not do; the folder or jar holding it becomes the root of that plugin's
            // class loader.
            Enumeration<URL> found = StandInServer.class.getClassLoader().getResources("plugin.yml");
            while (found.hasMoreElements()) {
                URL url = found.nextElement();
                try (InputStream in = url.openStream()) {
                    loadPlugin(PluginDescriptionFile.load(in), locationOf(url));
                } catch (Exception | LinkageError e) {
                    logger.log(Level.SEVERE, "Could not load plugin from " + url, e);
                }
            }
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not look for plugins on the class path", e);
        }
    }

    /** The folder or jar that holds a plugin.yml found on the class path. */
    private static URL locationOf(URL pluginYml) throws IOException {
        if (pluginYml.getProtocol().equals("jar")) {
            return ((JarURLConnection) pluginYml.openConnection()).getJarFileURL();
        }
        String text = pluginYml.toString();
        return new URL(text.substring(0, text.length() - "plugin.yml".length()));
    }

    private void loadPlugin(PluginDescriptionFile description, URL location) throws ReflectiveOperationException {
        if (pluginManager.getPlugin(description.getName()) != null) {
            logger.warning("Ambiguous plugin name " + description.getName() + ": skipping the one in " + location);
            return;
        }
        // The loader's parent is the server's own loader, so classes found only in another
        // plugin's jar cannot be loaded through it, while Bukkit lets plugins reach each other's
        // classes.
        PluginClassLoader loader = new PluginClassLoader(location, StandInServer.class.getClassLoader());
        loaders.add(loader);
        Class<?> main = Class.forName(description.getMain(), true, loader);
        if (!JavaPlugin.class.isAssignableFrom(main)) {
            throw new IllegalArgumentException(description.getMain() + " does not extend JavaPlugin");
        }
        logger.info("Loading " + description.getName() + " v" + description.getVersion());
        JavaPlugin plugin = (JavaPlugin) main.getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(serverDir, "plugins/" + description.getName()), loader,
            newLogger("[" + description.getName() + "] "));
        pluginManager.addPlugin(plugin);
        plugins.add(plugin);
        description.getCommands().forEach((name, settings) -> {
            Object usage = settings.get("usage");
            Object permission = settings.get("permission");
            List<String> aliases = new ArrayList<>();
            if (settings.get("aliases") instanceof List<?> list) {
                list.forEach(a -> aliases.add(String.valueOf(a)));
            } else if (settings.get("aliases") != null) {
                aliases.add(String.valueOf(settings.get("aliases")));
            }
            PluginCommand command = new PluginCommand(name, plugin, usage == null ? null : String.valueOf(usage),
                permission == null ? null : String.valueOf(permission), aliases);
            // The first plugin to claim a label or alias keeps it and later ones get nothing;
            // Bukkit would also register each command under a pluginname:label form, which is not
            // added here.
            commands.putIfAbsent(name.toLowerCase(Locale.ROOT), command);
            for (String alias : aliases) {
                commands.putIfAbsent(alias.toLowerCase(Locale.ROOT), command);
            }
        });
    }

    /** The server's own economy plugin first, then each plugin after those it depends on that are present. */
    private List<JavaPlugin> enableOrder() {
        List<JavaPlugin> order = new ArrayList<>();
        List<JavaPlugin> waiting = new ArrayList<>(plugins);
        while (!waiting.isEmpty()) {
            JavaPlugin next = waiting.get(0);
            for (JavaPlugin candidate : waiting) {
                List<String> needs = new ArrayList<>(candidate.getDescription().getDepend());
                needs.addAll(candidate.getDescription().getSoftDepend());
                boolean ready = true;
                for (String need : needs) {
                    JavaPlugin other = (JavaPlugin) pluginManager.getPlugin(need);
                    // Only depend and softdepend order plugins here; loadbefore, which Bukkit
                    // honours, is ignored. When no waiting plugin is ready, as with A needing B
                    // and B needing A, the first waiting one is taken anyway.
                    ready &= other == null || order.contains(other) || other == candidate;
                }
                if (ready) {
                    next = candidate;
                    break;
                }
            }
            order.add(next);
            waiting.remove(next);
        }
        return order;
    }

    private void enable(JavaPlugin plugin) {
        for (String need : plugin.getDescription().getDepend()) {
            if (pluginManager.getPlugin(need) == null || !pluginManager.getPlugin(need).isEnabled()) {
                logger.severe("Could not enable " + plugin.getName() + ": it depends on " + need);
                return;
            }
        }
        plugin.getLogger().info("Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
        try {
            plugin.setEnabled(true);
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Error while enabling " + plugin.getName(), e);
            disable(plugin);
        }
    }

    private void disable(JavaPlugin plugin) {
        if (plugin.isEnabled()) {
            plugin.getLogger().info("Disabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
            try {
                plugin.setEnabled(false);
            } catch (Throwable e) {
                logger.log(Level.SEVERE, "Error while disabling " + plugin.getName(), e);
            }
        }
        scheduler.cancelTasks(plugin);
        pluginManager.unregisterEvents(plugin);
        servicesManager.unregisterAll(plugin);
    }

    private Logger newLogger(String prefix) {
        Logger log = Logger.getAnonymousLogger();
        log.setUseParentHandlers(false);
        log.setLevel(Level.INFO);
        log.addHandler(new LogHandler(this, prefix));
        return log;
    }

    // ---- output ----

    /** Prints one line to the server's stream and to the lines the current call returns. */
    public void print(String line) {
        out.println(line);
        out.flush();
        captured.add(line);
    }

    /** Remembers a line of what players were shown (particles, fake blocks, cracks) for `seen`. */
    public void recordSeen(String line) {
        if (seen.size() >= SEEN_LIMIT) {
            seen.removeFirst();
        }
        seen.addLast(line);
    }

    // ---- console lines ----

    private void execute(String line) {
        String text = line.strip();
        int comment = text.indexOf('#');
        if (comment == 0) {
            return;
        }
        if (comment > 0 && Character.isWhitespace(text.charAt(comment - 1))) {
            text = text.substring(0, comment).strip();
        }
        if (text.isEmpty()) {
            return;
        }
        String[] t = text.split("\\s+");
        t[0] = t[0].toLowerCase(Locale.ROOT);
        switch (t[0]) {
            case "join" -> join(arg(t, 1));
            case "quit" -> quit(player(t));
            case "op" -> ops.add(name(arg(t, 1)));
            case "perm" -> permissions.computeIfAbsent(name(arg(t, 1)), k -> new LinkedHashSet<>())
                .add(arg(t, 2).toLowerCase(Locale.ROOT));
            case "give" -> give(player(t), material(arg(t, 2)), t.length > 3 ? integer(t[3], 1, Integer.MAX_VALUE) : 1);
            case "money" -> money(arg(t, 1), number(arg(t, 2)));
            case "setblock" -> setBlock(t);
            case "hold" -> player(t).getInventory().setHeldItemSlot(integer(arg(t, 2), 0, 8));
            case "place" -> place(player(t), blockAt(t, 2));
            case "break" -> breakBlock(player(t), blockAt(t, 2));
            case "use" -> use(player(t), blockAt(t, 2));
            case "look" -> look(player(t), blockAt(t, 2));
            case "tp" -> teleport(t);
            case "click" -> click(t);
            case "put" -> put(t);
            case "close" -> player(t).closeInventory();
            case "pickup" -> pickup(player(t));
            case "cmd" -> dispatch(player(t), rest(text, 2, t));
            case "console" -> dispatch(console, rest(text, 1, t));
            case "tick" -> {
                int n = t.length > 1 ? integer(t[1], 1, 10_000_000) : 1;
                for (int i = 0; i < n; i++) {
                    scheduler.tick();
                }
            }
            case "tps" -> {
                double value = number(arg(t, 1));
                if (value <= 0) {
                    throw new ConsoleError("tps must be above 0");
                }
                tps = value;
            }
            case "show" -> show(player(t));
            case "inv" -> showInventory(player(t));
            case "block" -> {
                Block block = blockAt(t, 1);
                print("[block] " + block.getWorld().getName() + " " + at(block) + " " + block.getType());
            }
            case "chest" -> showContainer(blockAt(t, 1));
            case "recipes" -> showRecipes();
            case "seen" -> {
                if (seen.isEmpty()) {
                    print("[seen] nothing");
                }
                while (!seen.isEmpty()) {
                    print(seen.removeFirst());
                }
            }
            case "stop" -> stop();
            default -> throw new ConsoleError("unknown line: " + text);
        }
    }

    /** The word at the index, or a usage error for the line's command. */
    private static String arg(String[] t, int index) {
        if (index >= t.length) {
            throw new ConsoleError("usage: " + USAGE.getOrDefault(t[0], t[0]));
        }
        return t[index];
    }

    /** The text after the first count words. */
    private static String rest(String text, int count, String[] t) {
        String[] parts = text.split("\\s+", count + 1);
        if (parts.length <= count || parts[count].isBlank()) {
            throw new ConsoleError("usage: " + USAGE.get(t[0]));
        }
        return parts[count];
    }

    private static String name(String name) {
        return name.toLowerCase(Locale.ROOT);
    }

    /** The online player named by t[1]. */
    private Player player(String[] t) {
        String name = arg(t, 1);
        Player player = online.get(name(name));
        if (player == null) {
            throw new ConsoleError(name + " is not online");
        }
        return player;
    }

    private static int integer(String text, int min, int max) {
        int value;
        try {
            value = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new ConsoleError("not a whole number: " + text);
        }
        if (value < min || value > max) {
            throw new ConsoleError(text + " is not within " + min + " to " + max);
        }
        return value;
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            throw new ConsoleError("not a number: " + text);
        }
    }

    private static Material material(String text) {
        try {
            return Material.valueOf(text.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            throw new ConsoleError("unknown material: " + text);
        }
    }

    private World world(String name) {
        World world = worlds.get(name);
        if (world == null) {
            throw new ConsoleError("unknown world: " + name);
        }
        return world;
    }

    /**
     * The block at t[from..from+2]: in the world named after them (default "world") for console lines
     * without a player, else in the world of the player named by t[1].
     */
    private Block blockAt(String[] t, int from) {
        int x = integer(arg(t, from), Integer.MIN_VALUE, Integer.MAX_VALUE);
        int y = integer(arg(t, from + 1), Integer.MIN_VALUE, Integer.MAX_VALUE);
        int z = integer(arg(t, from + 2), Integer.MIN_VALUE, Integer.MAX_VALUE);
        if (from > 1) {
            return player(t).getWorld().getBlockAt(x, y, z);
        }
        World world = t.length > from + 3 ? world(t[from + 3]) : worlds.get("world");
        return world.getBlockAt(x, y, z);
    }

    private static String at(Block block) {
        return block.getX() + " " + block.getY() + " " + block.getZ();
    }

    private void join(String name) {
        if (!name.matches("[A-Za-z0-9_]{1,16}")) {
            throw new ConsoleError("not a player name: " + name);
        }
        if (online.containsKey(name(name))) {
            throw new ConsoleError(name + " is already online");
        }
        PlayerInventory inventory = inventories.computeIfAbsent(name(name), k -> new PlayerInventory());
        // The held slot goes back to 0 on every join, though the slots themselves are kept from
        // the last join or from players.yml; Bukkit restores the saved held slot as well.
        inventory.setHeldItemSlot(0);
        // Every player starts at 0 65 0 in world whatever their last position, and only
        // PlayerJoinEvent is raised, without the login events Bukkit fires before it.
        Player player = new Player(this, name, new Location(worlds.get("world"), 0, 65, 0), inventory);
        online.put(name(name), player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
    }

    private void quit(Player player) {
        player.closeInventory();
        pluginManager.callEvent(new PlayerQuitEvent(player));
        online.remove(name(player.getName()));
        player.setOffline();
    }

    private void give(Player player, Material material, int amount) {
        if (material == Material.AIR) {
            throw new ConsoleError("cannot give AIR");
        }
        for (ItemStack left : player.getInventory().addItem(new ItemStack(material, amount)).values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), left);
        }
    }

    private void money(String name, double amount) {
        if (economy == null) {
            throw new ConsoleError("there is no economy (the server runs without Vault)");
        }
        economy.setBalance(Player.offlineUuid(name), amount);
    }

    private void setBlock(String[] t) {
        int x = integer(arg(t, 1), Integer.MIN_VALUE, Integer.MAX_VALUE);
        int y = integer(arg(t, 2), Integer.MIN_VALUE, Integer.MAX_VALUE);
        int z = integer(arg(t, 3), Integer.MIN_VALUE, Integer.MAX_VALUE);
        Material material = material(arg(t, 4));
        if (!material.isBlock()) {
            throw new ConsoleError(material + " is not a block");
        }
        World world = t.length > 5 ? world(t[5]) : worlds.get("world");
        world.getBlockAt(x, y, z).setType(material);
    }

    private void place(Player player, Block block) {
        ItemStack hand = player.getInventory().getItemInMainHand();
        if (hand.getType() == Material.AIR || !hand.getType().isBlock()) {
            throw new ConsoleError(player.getName() + " holds nothing that can be placed");
        }
        Material old = block.getType();
        if (!block.getWorld().getState().isEmptyOrLiquid(old)) {
            throw new ConsoleError("there is already " + old + " at " + at(block));
        }
        block.setType(hand.getType());
        BlockPlaceEvent event = new BlockPlaceEvent(block, player, hand.clone());
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            block.setType(old);
        } else {
            hand.setAmount(hand.getAmount() - 1);
        }
    }

    private void breakBlock(Player player, Block block) {
        Material type = block.getType();
        if (block.getWorld().getState().isEmptyOrLiquid(type)) {
            throw new ConsoleError("there is no block at " + at(block));
        }
        if (type.getHardness() < 0) {
            throw new ConsoleError(type + " cannot be broken");
        }
        BlockBreakEvent event = new BlockBreakEvent(block, player);
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            return;
        }
        if (event.isDropItems()) {
            for (ItemStack drop : block.getDrops(player.getInventory().getItemInMainHand())) {
                block.getWorld().dropItemNaturally(block.getLocation(), drop);
            }
        }
        block.getWorld().getState().dropContents(block.getX(), block.getY(), block.getZ());
        block.setType(Material.AIR);
    }

    private void use(Player player, Block block) {
        if (block.getWorld().getState().isEmptyOrLiquid(block.getType())) {
            throw new ConsoleError("there is no block at " + at(block));
        }
        PlayerInteractEvent event = new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, block);
        pluginManager.callEvent(event);
        Inventory container = block.getWorld().getState().getContainer(block.getX(), block.getY(), block.getZ());
        if (!event.isCancelled() && container != null) {
            player.openInventory(container);
        }
    }

    /** Turns the player's eyes to the centre of the block. */
    private void look(Player player, Block block) {
        Location from = player.getLocation();
        double dx = block.getX() + 0.5 - from.getX();
        double dy = block.getY() + 0.5 - (from.getY() + Player.EYE_HEIGHT);
        double dz = block.getZ() + 0.5 - from.getZ();
        Location to = from.clone();
        to.setYaw((float) Math.toDegrees(Math.atan2(-dx, dz)));
        to.setPitch((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
        move(player, from, to);
    }

    private void teleport(String[] t) {
        Player player = player(t);
        double x = number(arg(t, 2));
        double y = number(arg(t, 3));
        double z = number(arg(t, 4));
        World world = t.length > 5 ? world(t[5]) : player.getWorld();
        Location from = player.getLocation();
        // The teleport goes through PlayerMoveEvent, where Bukkit raises PlayerTeleportEvent;
        // PlayerChangedWorldEvent follows only if that move was not cancelled and the world
        // differs.
        if (move(player, from, new Location(world, x, y, z, from.getYaw(), from.getPitch()))
            && world != from.getWorld()) {
            pluginManager.callEvent(new PlayerChangedWorldEvent(player, from.getWorld()));
        }
    }

    /** Moves the player and fires PlayerMoveEvent; a cancelled move is undone. */
    private boolean move(Player player, Location from, Location to) {
        player.setLocation(to);
        PlayerMoveEvent event = new PlayerMoveEvent(player);
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            player.setLocation(from);
            return false;
        }
        return true;
    }

    private Inventory openInventory(Player player) {
        Inventory top = player.getOpenedInventory();
        if (top == null) {
            throw new ConsoleError(player.getName() + " has no inventory open");
        }
        return top;
    }

    private void click(String[] t) {
        Player player = player(t);
        Inventory top = openInventory(player);
        int raw = integer(arg(t, 2), 0, top.getSize() + 35);
        InventoryClickEvent.Click click = switch (t.length > 3 ? t[3].toLowerCase(Locale.ROOT) : "left") {
            case "left" -> InventoryClickEvent.Click.LEFT;
            case "right" -> InventoryClickEvent.Click.RIGHT;
            case "shift" -> InventoryClickEvent.Click.SHIFT_LEFT;
            default -> throw new ConsoleError("usage: " + USAGE.get("click"));
        };
        int slot;
        ItemStack current;
        if (raw < top.getSize()) {
            slot = raw;
            current = top.getItem(raw);
        } else {
            int index = raw - top.getSize();
            slot = index < 27 ? index + 9 : index - 27;
            current = player.getInventory().getItem(slot);
        }
        // Only the event is fired: the clicked item is never moved, picked up or swapped here,
        // even when no listener cancels, as Bukkit would do after an uncancelled click.
        pluginManager.callEvent(new InventoryClickEvent(player, top, raw, slot, current, click));
    }

    /**
     * Moves items into the open inventory without firing any event, so listeners can neither see
     * nor cancel it, unlike a click on a Bukkit server.
     */
    private void put(String[] t) {
        Player player = player(t);
        Inventory top = openInventory(player);
        int raw = integer(arg(t, 2), 0, top.getSize() - 1);
        int from = integer(arg(t, 3), 0, 35);
        ItemStack moving = player.getInventory().getItem(from);
        if (moving == null) {
            throw new ConsoleError(player.getName() + "'s slot " + from + " is empty");
        }
        ItemStack there = top.getItem(raw);
        if (there == null) {
            top.setItem(raw, moving);
            player.getInventory().setItem(from, null);
        } else if (there.isSimilar(moving)) {
            int moved = Math.min(there.getMaxStackSize() - there.getAmount(), moving.getAmount());
            there.setAmount(there.getAmount() + moved);
            moving.setAmount(moving.getAmount() - moved);
        } else {
            throw new ConsoleError("slot " + raw + " already holds " + there.getType());
        }
    }

    private void pickup(Player player) {
        Iterator<WorldState.DroppedItem> it = player.getWorld().getState().getDrops().iterator();
        while (it.hasNext()) {
            WorldState.DroppedItem drop = it.next();
            // Items are picked up only when a pickup line asks, from within 8 blocks (64 is 8
            // squared), and no pickup event fires, while Bukkit picks items up by itself as the
            // player comes near.
            if (drop.getLocation().distanceSquared(player.getLocation()) > 64) {
                continue;
            }
            ItemStack item = drop.getItem();
            ItemStack left = player.getInventory().addItem(item).get(0);
            int taken = item.getAmount() - (left == null ? 0 : left.getAmount());
            if (taken > 0) {
                ItemStack picked = item.clone();
                picked.setAmount(taken);
                print("[" + player.getName() + " pickup] " + Text.item(picked));
            }
            if (left == null) {
                it.remove();
            } else {
                item.setAmount(left.getAmount());
            }
        }
    }

    /** Runs "/label args..." as the sender. */
    private void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.strip().replaceFirst("^/", "").split("\\s+");
        String label = words[0];
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        PluginCommand command = getPluginCommand(label);
        if (command == null) {
            sender.sendMessage("Unknown command: /" + label);
            return;
        }
        if (!command.getPlugin().isEnabled()) {
            sender.sendMessage("/" + label + " is not available: " + command.getPlugin().getName() + " is disabled");
            return;
        }
        if (command.getPermission() != null && sender instanceof Player player
            && !player.hasPermission(command.getPermission())) {
            sender.sendMessage("You do not have permission to use /" + label + ".");
            return;
        }
        boolean handled = false;
        try {
            handled = command.getExecutor() != null && command.getExecutor().onCommand(sender, command, label, args);
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Unhandled exception running '/" + commandLine.strip() + "' in "
                + command.getPlugin().getName(), e);
            sender.sendMessage("An internal error occurred while running this command.");
            return;
        }
        if (!handled && command.getUsage() != null) {
            for (String line : command.getUsage().replace("<command>", label).split("\n")) {
                sender.sendMessage(line);
            }
        }
    }

    private void show(Player player) {
        Inventory top = player.getOpenedInventory();
        if (top == null) {
            print("[" + player.getName() + " view] (nothing open)");
            return;
        }
        print("[" + player.getName() + " view] " + Text.strip(top.getTitle()));
        printSlots(top);
    }

    private void showInventory(Player player) {
        print("[" + player.getName() + " inventory] held " + player.getInventory().getHeldItemSlot());
        printSlots(player.getInventory());
    }

    private void showContainer(Block block) {
        Inventory inventory = block.getWorld().getState().getContainer(block.getX(), block.getY(), block.getZ());
        if (inventory == null) {
            throw new ConsoleError(block.getType() + " at " + at(block) + " is not a container");
        }
        print("[chest] " + block.getWorld().getName() + " " + at(block) + " " + block.getType());
        printSlots(inventory);
    }

    private void printSlots(Inventory inventory) {
        ItemStack[] items = inventory.getContents();
        for (int slot = 0; slot < items.length; slot++) {
            if (items[slot] != null) {
                print(slot + ": " + Text.item(items[slot]));
            }
        }
    }

    private void showRecipes() {
        if (recipes.isEmpty()) {
            print("[recipe] none");
        }
        for (Recipe recipe : recipes) {
            StringBuilder line = new StringBuilder("[recipe] ");
            if (recipe instanceof ShapedRecipe shaped) {
                line.append(shaped.getKey()).append(" -> ").append(Text.item(recipe.getResult()))
                    .append(" shape ").append(String.join("/", shaped.getShape())).append(" with");
                shaped.getIngredientMap().forEach((key, material) -> line.append(' ').append(key).append('=')
                    .append(material));
            } else {
                line.append(Text.item(recipe.getResult()));
            }
            print(line.toString());
        }
    }

    // ---- permissions (as a permissions plugin and plugin.yml defaults would give them) ----

    public boolean isOp(String playerName) {
        return ops.contains(name(playerName));
    }

    public boolean hasPermission(Player player, String node) {
        String wanted = node.toLowerCase(Locale.ROOT);
        // Granted nodes match by exact name only, so granting a parent node gives none of its
        // children, which Bukkit would grant.
        if (permissions.getOrDefault(name(player.getName()), Set.of()).contains(wanted)) {
            return true;
        }
        for (JavaPlugin plugin : plugins) {
            for (Map.Entry<String, String> entry : plugin.getDescription().getPermissionDefaults().entrySet()) {
                if (entry.getKey().equalsIgnoreCase(wanted)) {
                    return byDefault(entry.getValue(), player.isOp());
                }
            }
        }
        return player.isOp();
    }

    private static boolean byDefault(String value, boolean op) {
        // Bukkit also accepts names such as isoperator and admin and rejects an unknown value;
        // here anything not listed, false included, gives false.
        return switch (value.toLowerCase(Locale.ROOT).replace(" ", "").replace("_", "")) {
            case "true" -> true;
            case "op", "isop", "operator" -> op;
            case "notop", "!op", "notoperator" -> !op;
            default -> false;
        };
    }

    public Set<PermissionAttachmentInfo> getEffectivePermissions(Player player) {
        Set<PermissionAttachmentInfo> result = new LinkedHashSet<>();
        Set<String> names = new HashSet<>();
        for (String node : permissions.getOrDefault(name(player.getName()), Set.of())) {
            result.add(new PermissionAttachmentInfo(node, true));
            names.add(node);
        }
        for (JavaPlugin plugin : plugins) {
            for (Map.Entry<String, String> entry : plugin.getDescription().getPermissionDefaults().entrySet()) {
                String node = entry.getKey().toLowerCase(Locale.ROOT);
                if (!names.contains(node) && byDefault(entry.getValue(), player.isOp())) {
                    result.add(new PermissionAttachmentInfo(node, true));
                    names.add(node);
                }
            }
        }
        return result;
    }

    // ---- the Server API ----

    @Override
    public String getName() {
        return "StandIn";
    }

    @Override
    public String getVersion() {
        return "1.0-standin";
    }

    @Override
    public boolean getOnlineMode() {
        // Always offline mode; the money line and getOfflinePlayer key players by
        // Player.offlineUuid of the name.
        return false;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public double[] getTPS() {
        // All three values are the one the tps line last set, 20.0 at first, where a server's
        // getTPS gives averages over three growing spans.
        return new double[] {tps, tps, tps};
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(online.values());
    }

    @Override
    public World getWorld(String name) {
        return name == null ? null : worlds.get(name);
    }

    @Override
    public Player getPlayer(UUID id) {
        for (Player player : online.values()) {
            if (player.getUniqueId().equals(id)) {
                return player;
            }
        }
        return null;
    }

    @Override
    public Player getPlayer(String name) {
        Player exact = online.get(name(name));
        if (exact != null) {
            return exact;
        }
        Player best = null;
        for (Player player : online.values()) {
            if (name(player.getName()).startsWith(name(name))
                && (best == null || player.getName().length() < best.getName().length())) {
                best = player;
            }
        }
        return best;
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        Player player = online.get(name(name));
        return player != null ? player : new StandInOfflinePlayer(name);
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name(name));
    }

    @Override
    public boolean addRecipe(Recipe recipe) {
        // Only shaped recipes are checked for a key already in use; any other recipe is added
        // without a check.
        if (recipe instanceof ShapedRecipe shaped) {
            for (Recipe known : recipes) {
                if (known instanceof ShapedRecipe other && other.getKey().equals(shaped.getKey())) {
                    return false;
                }
            }
        }
        recipes.add(recipe);
        return true;
    }
}
