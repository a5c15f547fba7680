// Stand-in for the Bukkit API type org.bukkit.configuration.ConfigurationSection: a tree of values
// addressed by dotted paths ("a.b.c"). A map set at a path becomes a section. Getters without a default
// fall back to the root's defaults; getters with one use it when the path is not set.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final ConfigurationSection root;
    private final String fullPath;
    /** Only used on the root: the defaults, and whether save copies missing defaults in. */
    protected ConfigurationSection defaults;
    protected boolean copyDefaults;

    /** A root section. */
    protected ConfigurationSection() {
        this.root = this;
        this.fullPath = "";
    }

    private ConfigurationSection(ConfigurationSection root, String fullPath) {
        this.root = root;
        this.fullPath = fullPath;
    }

    /** The keys of this section; with deep, every path below it too. */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            keys.add(entry.getKey());
            if (deep && entry.getValue() instanceof ConfigurationSection child) {
                for (String sub : child.getKeys(true)) {
                    keys.add(entry.getKey() + "." + sub);
                }
            }
        }
        return keys;
    }

    /** The value at the path, or the root's default for it, or null. */
    public Object get(String path) {
        Object value = getOwn(path);
        if (value == null && root.defaults != null) {
            value = root.defaults.getOwn(fullPath.isEmpty() ? path : fullPath + "." + path);
        }
        return value;
    }

    /** The value set at the path in this configuration itself, ignoring defaults. */
    protected Object getOwn(String path) {
        ConfigurationSection section = this;
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) {
            if (!(section.values.get(parts[i]) instanceof ConfigurationSection child)) {
                return null;
            }
            section = child;
        }
        return section.values.get(parts[parts.length - 1]);
    }

    /** Sets the value at the path; null removes it, a Map becomes a section, a List is copied. */
    public void set(String path, Object value) {
        ConfigurationSection section = this;
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) {
            Object child = section.values.get(parts[i]);
            if (!(child instanceof ConfigurationSection)) {
                if (value == null) {
                    return;
                }
                child = section.createChild(parts[i]);
                section.values.put(parts[i], child);
            }
            section = (ConfigurationSection) child;
        }
        String key = parts[parts.length - 1];
        if (value == null) {
            section.values.remove(key);
        } else if (value instanceof Map<?, ?> map) {
            ConfigurationSection child = section.createChild(key);
            map.forEach((k, v) -> child.set(String.valueOf(k), v));
            section.values.put(key, child);
        } else if (value instanceof ConfigurationSection other) {
            section.set(key, other.toMap());
        } else if (value instanceof List<?> list) {
            section.values.put(key, new ArrayList<>(list));
        } else {
            section.values.put(key, value);
        }
    }

    private ConfigurationSection createChild(String key) {
        return new ConfigurationSection(root, fullPath.isEmpty() ? key : fullPath + "." + key);
    }

    /** True when the path has a value here or in the defaults. */
    public boolean contains(String path) {
        return get(path) != null;
    }

    /** True when the path has a value here (or a default that save would copy in). */
    public boolean isSet(String path) {
        return getOwn(path) != null || (root.copyDefaults && get(path) != null);
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    public boolean isList(String path) {
        return get(path) instanceof List;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null || value instanceof ConfigurationSection ? null : value.toString();
    }

    public String getString(String path, String def) {
        Object value = getOwn(path);
        return value == null || value instanceof ConfigurationSection ? def : value.toString();
    }

    public int getInt(String path) {
        return get(path) instanceof Number n ? n.intValue() : 0;
    }

    public int getInt(String path, int def) {
        return getOwn(path) instanceof Number n ? n.intValue() : def;
    }

    public long getLong(String path) {
        return get(path) instanceof Number n ? n.longValue() : 0L;
    }

    public long getLong(String path, long def) {
        return getOwn(path) instanceof Number n ? n.longValue() : def;
    }

    public double getDouble(String path) {
        return get(path) instanceof Number n ? n.doubleValue() : 0.0;
    }

    public double getDouble(String path, double def) {
        return getOwn(path) instanceof Number n ? n.doubleValue() : def;
    }

    public boolean getBoolean(String path) {
        return get(path) instanceof Boolean b && b;
    }

    public boolean getBoolean(String path, boolean def) {
        return getOwn(path) instanceof Boolean b ? b : def;
    }

    /** The list's plain values as text; an empty list when the path holds no list. */
    public List<String> getStringList(String path) {
        List<String> strings = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object item : list) {
                if (item instanceof String || item instanceof Number || item instanceof Boolean
                    || item instanceof Character) {
                    strings.add(item.toString());
                }
            }
        }
        return strings;
    }

    /** The section as nested maps, for writing it out. */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        values.forEach((k, v) -> map.put(k, v instanceof ConfigurationSection s ? s.toMap() : v));
        return map;
    }
}
