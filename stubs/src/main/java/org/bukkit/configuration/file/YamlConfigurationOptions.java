// Stand-in for the Bukkit API class org.bukkit.configuration.file.YamlConfigurationOptions: how a YAML
// configuration is saved (copy missing defaults in, header comment).
package org.bukkit.configuration.file;

public class YamlConfigurationOptions {
    private final YamlConfiguration configuration;
    private String header;

    YamlConfigurationOptions(YamlConfiguration configuration) {
        this.configuration = configuration;
    }

    public YamlConfigurationOptions copyDefaults(boolean value) {
        configuration.setCopyDefaults(value);
        return this;
    }

    /** Text written as "# " comment lines at the top of the file. */
    public YamlConfigurationOptions header(String value) {
        this.header = value;
        return this;
    }

    String header() {
        return header;
    }
}
