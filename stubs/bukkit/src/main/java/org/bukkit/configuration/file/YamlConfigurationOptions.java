// Stand-in for the Bukkit/Paper API, written for this project: only the members AlteLor and bStats call.
package org.bukkit.configuration.file;

public class YamlConfigurationOptions {

    private boolean copyDefaults;
    private String header;

    YamlConfigurationOptions() {
    }

    public boolean copyDefaults() {
        return copyDefaults;
    }

    public YamlConfigurationOptions copyDefaults(boolean value) {
        copyDefaults = value;
        return this;
    }

    public String header() {
        return header;
    }

    public YamlConfigurationOptions header(String value) {
        header = value;
        return this;
    }
}
