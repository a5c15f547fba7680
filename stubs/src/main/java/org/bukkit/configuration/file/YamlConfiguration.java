// Stand-in for the Bukkit API class org.bukkit.configuration.file.YamlConfiguration: a configuration read
// and written as block-style YAML with SnakeYAML. A missing or empty file loads as an empty configuration.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.representer.Representer;

public class YamlConfiguration extends FileConfiguration {
    private final YamlConfigurationOptions options = new YamlConfigurationOptions(this);

    public YamlConfiguration() {
    }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.exists()) {
            try {
                config.loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
            } catch (IOException | IllegalArgumentException e) {
                Bukkit.getLogger().log(Level.SEVERE, "Cannot load " + file, e);
            }
        }
        return config;
    }

    public YamlConfigurationOptions options() {
        return options;
    }

    void setCopyDefaults(boolean value) {
        copyDefaults = value;
    }

    @Override
    public void loadFromString(String contents) {
        Object root;
        try {
            root = yaml().load(contents);
        } catch (YAMLException e) {
            // Invalid YAML throws IllegalArgumentException in this stub, where Bukkit's
            // loadFromString throws the checked InvalidConfigurationException; the same holds for
            // a top level that is not a map.
            throw new IllegalArgumentException("Invalid YAML: " + e.getMessage(), e);
        }
        for (String key : getKeys(false)) {
            set(key, null);
        }
        if (root == null) {
            return;
        }
        if (!(root instanceof Map<?, ?> map)) {
            throw new IllegalArgumentException("The top level of the YAML is not a map");
        }
        map.forEach((k, v) -> set(String.valueOf(k), v));
    }

    @Override
    public String saveToString() {
        if (copyDefaults && defaults != null) {
            for (String path : defaults.getKeys(true)) {
                Object value = defaults.get(path);
                if (!(value instanceof ConfigurationSection) && getOwn(path) == null) {
                    set(path, value);
                }
            }
        }
        StringBuilder out = new StringBuilder();
        if (options.header() != null) {
            for (String line : options.header().split("\n", -1)) {
                out.append("# ").append(line).append('\n');
            }
        }
        Map<String, Object> map = toMap();
        if (!map.isEmpty()) {
            out.append(yaml().dump(map));
        }
        return out.toString();
    }

    private static Yaml yaml() {
        DumperOptions dumper = new DumperOptions();
        dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dumper.setIndent(2);
        dumper.setWidth(4096);
        dumper.setAllowUnicode(true);
        LoaderOptions loader = new LoaderOptions();
        return new Yaml(new SafeConstructor(loader), new Representer(dumper), dumper, loader);
    }
}
