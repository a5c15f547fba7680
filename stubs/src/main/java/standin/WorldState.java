// Part of the stand-in server: what a world holds. Blocks come from a flat terrain (bedrock at -64, then
// deepslate to -1, stone to 59, dirt to 63, grass at 64, air above; netherrack from -63 to 64 in the
// Nether) unless changed; chests and furnaces keep inventories per position; blocks keep metadata; items
// lie dropped on the ground. Changed blocks, container contents and dropped items are saved to
// <server-dir>/<world>/world.yml and loaded back (items in the same form as players.yml).
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.representer.Representer;

/**
 * Keeps one world's block overrides, container inventories, per-block metadata and ground items,
 * each keyed by integer block position, so any block never set reads as the terrain that
 * generated() derives from its height alone. setType stores a block only when it differs from that
 * terrain, and it discards a container's inventory when the block's type changes. getContainer
 * creates inventories lazily, and load relies on this: it reads blocks before containers, so each
 * saved inventory finds its chest or furnace, and an entry at any other block is skipped. save
 * writes only overrides, non-empty containers and drops whose amount is above zero. load adds to
 * the current state rather than clearing it first.
 */
public class WorldState {
    private record Pos(int x, int y, int z) {
        static Pos parse(String text) {
            String[] parts = text.trim().split("\\s+");
            return new Pos(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
        }

        @Override
        public String toString() {
            return x + " " + y + " " + z;
        }
    }

    /** An item lying on the ground. */
    public static final class DroppedItem {
        private final Location location;
        private final ItemStack item;

        DroppedItem(Location location, ItemStack item) {
            this.location = location;
            this.item = item;
        }

        public Location getLocation() {
            return location.clone();
        }

        /** The stack itself; picking part of it up lowers its amount. */
        public ItemStack getItem() {
            return item;
        }
    }

    private final World world;
    private final Map<Pos, Material> changed = new HashMap<>();
    private final Map<Pos, Inventory> containers = new HashMap<>();
    private final Map<Pos, Map<String, List<FixedMetadataValue>>> metadata = new HashMap<>();
    private final List<DroppedItem> drops = new ArrayList<>();

    public WorldState(World world) {
        this.world = world;
    }

    /** Air, the void and liquids: what a player can place into and looks through. */
    public boolean isEmptyOrLiquid(Material type) {
        return type == Material.AIR || type == Material.CAVE_AIR || type == Material.VOID_AIR
            || type == Material.WATER || type == Material.LAVA || type == Material.BUBBLE_COLUMN;
    }

    /** The untouched terrain at a height. */
    public Material generated(int y) {
        if (y < -64) {
            return Material.VOID_AIR;
        }
        if (y == -64) {
            return Material.BEDROCK;
        }
        if (world.getEnvironment() == World.Environment.NETHER) {
            return y <= 64 ? Material.NETHERRACK : Material.AIR;
        }
        if (y < 0) {
            return Material.DEEPSLATE;
        }
        if (y < 60) {
            return Material.STONE;
        }
        if (y < 64) {
            return Material.DIRT;
        }
        return y == 64 ? Material.GRASS_BLOCK : Material.AIR;
    }

    public Material getType(int x, int y, int z) {
        Material type = changed.get(new Pos(x, y, z));
        return type != null ? type : generated(y);
    }

    /** Sets a block; a container whose type changes loses its contents. */
    public void setType(int x, int y, int z, Material type) {
        Pos pos = new Pos(x, y, z);
        if (getType(x, y, z) != type) {
            containers.remove(pos);
        }
        if (type == generated(y)) {
            changed.remove(pos);
        } else {
            changed.put(pos, type);
        }
    }

    /** The live inventory of a chest (27 slots) or furnace (3 slots) here, or null for other blocks. */
    public Inventory getContainer(int x, int y, int z) {
        Material type = getType(x, y, z);
        if (type == Material.CHEST || type == Material.TRAPPED_CHEST) {
            return containers.computeIfAbsent(new Pos(x, y, z), p -> new Inventory(null, 27, "Chest"));
        }
        if (type == Material.FURNACE) {
            return containers.computeIfAbsent(new Pos(x, y, z), p -> new Inventory(null, 3, "Furnace"));
        }
        return null;
    }

    /** Drops a container's contents on the ground and forgets them. */
    public void dropContents(int x, int y, int z) {
        Inventory inventory = containers.remove(new Pos(x, y, z));
        if (inventory != null) {
            for (ItemStack item : inventory.getContents()) {
                if (item != null) {
                    drop(new Location(world, x, y, z), item.clone());
                }
            }
        }
    }

    public void drop(Location location, ItemStack item) {
        drops.add(new DroppedItem(location.clone(), item));
        world.getStandInServer().print("[drop] " + Text.item(item) + " at " + Text.blockCoords(location));
    }

    /** The items on the ground (live list). */
    public List<DroppedItem> getDrops() {
        return drops;
    }

    public void setMetadata(int x, int y, int z, String key, FixedMetadataValue value) {
        List<FixedMetadataValue> values = metadata.computeIfAbsent(new Pos(x, y, z), p -> new HashMap<>())
            .computeIfAbsent(key, k -> new ArrayList<>());
        values.removeIf(v -> v.getOwningPlugin() == value.getOwningPlugin());
        values.add(value);
    }

    public List<FixedMetadataValue> getMetadata(int x, int y, int z, String key) {
        Map<String, List<FixedMetadataValue>> here = metadata.get(new Pos(x, y, z));
        return here == null ? new ArrayList<>() : new ArrayList<>(here.getOrDefault(key, List.of()));
    }

    public void removeMetadata(int x, int y, int z, String key, Plugin owner) {
        Pos pos = new Pos(x, y, z);
        Map<String, List<FixedMetadataValue>> here = metadata.get(pos);
        if (here == null || !here.containsKey(key)) {
            return;
        }
        here.get(key).removeIf(v -> v.getOwningPlugin() == owner);
        if (here.get(key).isEmpty()) {
            here.remove(key);
        }
        if (here.isEmpty()) {
            metadata.remove(pos);
        }
    }

    // ---- saving and loading ----

    public void save(File folder) throws IOException {
        Map<String, Object> root = new LinkedHashMap<>();
        Map<String, Object> blocks = new TreeMap<>();
        changed.forEach((pos, type) -> blocks.put(pos.toString(), type.name()));
        root.put("blocks", blocks);
        Map<String, Object> contents = new TreeMap<>();
        containers.forEach((pos, inventory) -> {
            Map<Integer, Object> slots = new TreeMap<>();
            ItemStack[] items = inventory.getContents();
            for (int slot = 0; slot < items.length; slot++) {
                if (items[slot] != null) {
                    slots.put(slot, itemToMap(items[slot]));
                }
            }
            if (!slots.isEmpty()) {
                contents.put(pos.toString(), slots);
            }
        });
        root.put("containers", contents);
        List<Object> lying = new ArrayList<>();
        for (DroppedItem drop : drops) {
            if (drop.item.getAmount() > 0) {
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("at", Text.coords(drop.location));
                entry.put("item", itemToMap(drop.item));
                lying.add(entry);
            }
        }
        root.put("drops", lying);
        folder.mkdirs();
        Files.writeString(new File(folder, "world.yml").toPath(), yaml().dump(root), StandardCharsets.UTF_8);
    }

    public void load(File folder) throws IOException {
        File file = new File(folder, "world.yml");
        if (!file.exists()) {
            return;
        }
        Object loaded = yaml().load(Files.readString(file.toPath(), StandardCharsets.UTF_8));
        if (!(loaded instanceof Map<?, ?> root)) {
            return;
        }
        if (root.get("blocks") instanceof Map<?, ?> blocks) {
            blocks.forEach((pos, type) -> changed.put(Pos.parse(String.valueOf(pos)),
                Material.valueOf(String.valueOf(type))));
        }
        if (root.get("containers") instanceof Map<?, ?> contents) {
            contents.forEach((key, slots) -> {
                Pos pos = Pos.parse(String.valueOf(key));
                Inventory inventory = getContainer(pos.x(), pos.y(), pos.z());
                if (inventory != null && slots instanceof Map<?, ?> map) {
                    map.forEach((slot, item) -> inventory.setItem(Integer.parseInt(String.valueOf(slot)),
                        itemFromMap((Map<?, ?>) item)));
                }
            });
        }
        if (root.get("drops") instanceof List<?> lying) {
            for (Object entry : lying) {
                Map<?, ?> map = (Map<?, ?>) entry;
                String[] at = String.valueOf(map.get("at")).split(" ");
                Location location = new Location(world, Double.parseDouble(at[0]), Double.parseDouble(at[1]),
                    Double.parseDouble(at[2]));
                drops.add(new DroppedItem(location, itemFromMap((Map<?, ?>) map.get("item"))));
            }
        }
    }

    /** An item as plain values for a YAML file. */
    static Map<String, Object> itemToMap(ItemStack item) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", item.getType().name());
        map.put("amount", item.getAmount());
        if (item.hasItemMeta()) {
            ItemMeta meta = item.getItemMeta();
            if (meta.hasDisplayName()) {
                map.put("name", meta.getDisplayName());
            }
            if (meta.getLore() != null) {
                map.put("lore", meta.getLore());
            }
            if (!meta.getEnchants().isEmpty()) {
                Map<String, Object> enchants = new LinkedHashMap<>();
                meta.getEnchants().forEach((e, level) -> enchants.put(e.toString(), level));
                map.put("enchants", enchants);
            }
            if (!meta.getItemFlags().isEmpty()) {
                List<String> flags = new ArrayList<>();
                meta.getItemFlags().forEach(f -> flags.add(f.name()));
                map.put("flags", flags);
            }
            // Every key is read back as an integer, although a Bukkit persistent data container
            // can also hold strings, longs and other types, and itemFromMap restores only numeric
            // entries, so data of other types does not survive a save and load.
            if (!meta.getPersistentDataContainer().isEmpty()) {
                Map<String, Object> data = new LinkedHashMap<>();
                for (NamespacedKey key : meta.getPersistentDataContainer().getKeys()) {
                    data.put(key.toString(), meta.getPersistentDataContainer().get(key, PersistentDataType.INTEGER));
                }
                map.put("data", data);
            }
        }
        return map;
    }

    /** An item back from the values itemToMap wrote. */
    static ItemStack itemFromMap(Map<?, ?> map) {
        ItemStack item = new ItemStack(Material.valueOf(String.valueOf(map.get("type"))),
            ((Number) map.get("amount")).intValue());
        ItemMeta meta = item.getItemMeta();
        if (map.get("name") != null) {
            meta.setDisplayName(String.valueOf(map.get("name")));
        }
        if (map.get("lore") instanceof List<?> lore) {
            List<String> lines = new ArrayList<>();
            lore.forEach(line -> lines.add(String.valueOf(line)));
            meta.setLore(lines);
        }
        if (map.get("enchants") instanceof Map<?, ?> enchants) {
            enchants.forEach((name, level) -> {
                Enchantment enchantment = Enchantment.byName(String.valueOf(name));
                if (enchantment != null) {
                    meta.addEnchant(enchantment, ((Number) level).intValue(), true);
                }
            });
        }
        if (map.get("flags") instanceof List<?> flags) {
            flags.forEach(flag -> meta.addItemFlags(ItemFlag.valueOf(String.valueOf(flag))));
        }
        if (map.get("data") instanceof Map<?, ?> data) {
            data.forEach((key, value) -> {
                String[] parts = String.valueOf(key).split(":", 2);
                if (value instanceof Number number) {
                    meta.getPersistentDataContainer().set(new NamespacedKey(parts[0], parts[1]),
                        PersistentDataType.INTEGER, number.intValue());
                }
            });
        }
        item.setItemMeta(meta);
        return item;
    }

    static Yaml yaml() {
        DumperOptions dumper = new DumperOptions();
        dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dumper.setAllowUnicode(true);
        dumper.setWidth(4096);
        LoaderOptions loader = new LoaderOptions();
        return new Yaml(new SafeConstructor(loader), new Representer(dumper), dumper, loader);
    }
}
