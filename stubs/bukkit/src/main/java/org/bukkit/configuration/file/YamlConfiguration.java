// Stand-in for the Bukkit/Paper API, written for this project: only the members AlteLor and bStats call.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** Top-level keys only; values are whatever SnakeYAML reads. */
public class YamlConfiguration {

    private final Map<String, Object> values = new LinkedHashMap<>();
    private final Map<String, Object> defaults = new LinkedHashMap<>();
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    /** An empty configuration when the file is missing or unreadable. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.isFile()) {
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                Map<String, Object> map = new Yaml().load(reader);
                if (map != null) {
                    config.values.putAll(map);
                }
            } catch (IOException | RuntimeException e) {
                Logger.getLogger("Bukkit").log(Level.SEVERE, "Cannot load " + file, e);
            }
        }
        return config;
    }

    public void addDefault(String path, Object value) {
        defaults.put(path, value);
    }

    public boolean isSet(String path) {
        return values.containsKey(path);
    }

    /** The value, else the default, as text; null when neither exists. */
    public String getString(String path) {
        Object value = values.containsKey(path) ? values.get(path) : defaults.get(path);
        return value != null ? value.toString() : null;
    }

    public boolean getBoolean(String path, boolean def) {
        return values.get(path) instanceof Boolean b ? b : def;
    }

    public YamlConfigurationOptions options() {
        return options;
    }

    /** Writes the header as comments, then the values (with the defaults under copyDefaults). */
    public void save(File file) throws IOException {
        Map<String, Object> out = new LinkedHashMap<>();
        if (options.copyDefaults()) {
            out.putAll(defaults);
        }
        out.putAll(values);
        StringBuilder text = new StringBuilder();
        if (options.header() != null) {
            for (String line : options.header().split("\n")) {
                text.append("# ").append(line).append('\n');
            }
        }
        DumperOptions dumper = new DumperOptions();
        dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        text.append(new Yaml(dumper).dump(out));
        File parent = file.getAbsoluteFile().getParentFile();
        parent.mkdirs();
        Files.writeString(file.toPath(), text, StandardCharsets.UTF_8);
    }
}
