// Stand-in for the Bukkit API class org.bukkit.plugin.PluginDescriptionFile: what a plugin's plugin.yml
// says (name, main class, version, commands, permission defaults, dependencies).
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;
    private final Map<String, Map<String, Object>> commands = new LinkedHashMap<>();
    private final Map<String, String> permissionDefaults = new LinkedHashMap<>();
    private final List<String> depend = new ArrayList<>();
    private final List<String> softDepend = new ArrayList<>();

    public PluginDescriptionFile(String name, String version, String main) {
        this.name = name;
        this.version = version;
        this.main = main;
    }

    /** Reads a plugin.yml; name and main are required. */
    @SuppressWarnings("unchecked")
    public static PluginDescriptionFile load(InputStream in) {
        Object root = new Yaml(new SafeConstructor(new LoaderOptions())).load(in);
        // Bukkit throws InvalidDescriptionException, also requires a version and checks the name's
        // characters. This stub throws IllegalArgumentException, accepts any name and turns a
        // missing version into an empty string.
        if (!(root instanceof Map<?, ?> map) || map.get("name") == null || map.get("main") == null) {
            throw new IllegalArgumentException("plugin.yml needs a name and a main class");
        }
        Object version = map.get("version");
        PluginDescriptionFile description = new PluginDescriptionFile(String.valueOf(map.get("name")),
            version == null ? "" : String.valueOf(version), String.valueOf(map.get("main")));
        if (map.get("commands") instanceof Map<?, ?> commands) {
            for (Map.Entry<?, ?> entry : commands.entrySet()) {
                Map<String, Object> values = new LinkedHashMap<>();
                if (entry.getValue() instanceof Map<?, ?> settings) {
                    settings.forEach((k, v) -> values.put(String.valueOf(k), v));
                }
                description.commands.put(String.valueOf(entry.getKey()), values);
            }
        }
        if (map.get("permissions") instanceof Map<?, ?> permissions) {
            for (Map.Entry<?, ?> entry : permissions.entrySet()) {
                Object def = entry.getValue() instanceof Map<?, ?> settings ? settings.get("default") : null;
                String value = def == null ? "op" : String.valueOf(def);
                description.permissionDefaults.put(String.valueOf(entry.getKey()), value);
            }
        }
        description.depend.addAll(names(map.get("depend")));
        description.softDepend.addAll(names(map.get("softdepend")));
        return description;
    }

    /**
     * A single non-list value becomes a one-name list here, where Bukkit rejects a depend or
     * softdepend entry that is not a list.
     */
    private static List<String> names(Object value) {
        List<String> names = new ArrayList<>();
        if (value instanceof List<?> list) {
            list.forEach(v -> names.add(String.valueOf(v)));
        } else if (value != null) {
            names.add(String.valueOf(value));
        }
        return names;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    /** Command name to its settings (description, usage, aliases, permission). */
    public Map<String, Map<String, Object>> getCommands() {
        return commands;
    }

    /** Permission node to its default: true, false, op or not op. */
    public Map<String, String> getPermissionDefaults() {
        return permissionDefaults;
    }

    public List<String> getDepend() {
        return depend;
    }

    public List<String> getSoftDepend() {
        return softDepend;
    }
}
