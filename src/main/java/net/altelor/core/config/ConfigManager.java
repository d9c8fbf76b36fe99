package net.altelor.core.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * Lee config.yml de la carpeta de datos. Las claves usan puntos ("general.page-size") y cada
 * lectura recibe su valor por defecto. The file is copied from the jar on first start.
 */
public class ConfigManager {

    private final File file;
    private Map<String, Object> root = Collections.emptyMap();

    public ConfigManager(File dataFolder, ClassLoader classLoader) throws Exception {
        this(dataFolder, classLoader, "config.yml");
    }

    protected ConfigManager(File dataFolder, ClassLoader classLoader, String fileName) throws Exception {
        this.file = new File(dataFolder, fileName);
        if (!file.exists()) {
            try (InputStream in = classLoader.getResourceAsStream(fileName)) {
                if (in == null) throw new IllegalStateException("Missing bundled " + fileName);
                Files.copy(in, file.toPath());
            }
        }
        reload();
    }

    /** Vuelve a leer el fichero desde disco. */
    @SuppressWarnings("unchecked")
    public void reload() throws Exception {
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            Object loaded = new Yaml().load(reader);
            root = loaded instanceof Map ? (Map<String, Object>) loaded : Collections.emptyMap();
        }
    }

    /** The value at a dotted key, or null when a part of the path is missing. */
    private Object lookup(String key) {
        Object node = root;
        for (String part : key.split("\\.")) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(part);
        }
        return node;
    }

    public String getString(String key, String def) {
        Object v = lookup(key);
        return v != null ? v.toString() : def;
    }

    public int getInt(String key, int def) {
        Object v = lookup(key);
        if (v instanceof Number) return ((Number) v).intValue();
        try {
            return v != null ? Integer.parseInt(v.toString().trim()) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public boolean getBoolean(String key, boolean def) {
        Object v = lookup(key);
        return v != null ? Boolean.parseBoolean(v.toString()) : def;
    }

    public List<String> getStringList(String key) {
        List<String> result = new ArrayList<>();
        for (Object o : getList(key)) result.add(String.valueOf(o));
        return result;
    }

    public List<Object> getList(String key) {
        Object v = lookup(key);
        return v instanceof List ? new ArrayList<>((List<?>) v) : new ArrayList<>();
    }

    /** Settings of the web panel, kept in config.yml under "web."; the key is the full key. */
    public int getWebInt(String key, int def) {
        return getInt(key, def);
    }
}
