// Stand-in for the Bukkit/Paper API, written for this project: only the members AlteLor and bStats call.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** What plugin.yml declares: name, version, main, depend, softdepend, commands and permissions. */
public final class PluginDescriptionFile {

    private final String name;
    private final String version;
    private final String main;
    private final List<String> depend;
    private final List<String> softDepend;
    private final Map<String, Map<String, Object>> commands;
    private final Map<String, Map<String, Object>> permissions;

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(InputStream stream) {
        Map<String, Object> map = new Yaml().load(stream);
        // A missing name, version or main becomes the text "null" in this stub, unlike Bukkit,
        // which throws InvalidDescriptionException.
        name = String.valueOf(map.get("name"));
        version = String.valueOf(map.get("version"));
        main = String.valueOf(map.get("main"));
        // A depend value that is not a list gives an empty list here, where Bukkit rejects it.
        depend = map.get("depend") instanceof List<?> l ? (List<String>) l : List.of();
        softDepend = map.get("softdepend") instanceof List<?> l ? (List<String>) l : List.of();
        commands = map.get("commands") instanceof Map<?, ?> m ? (Map<String, Map<String, Object>>) m : Map.of();
        permissions = map.get("permissions") instanceof Map<?, ?> m ? (Map<String, Map<String, Object>>) m : Map.of();
    }

    public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) {
        name = pluginName;
        version = pluginVersion;
        main = mainClass;
        depend = List.of();
        softDepend = List.of();
        commands = Map.of();
        permissions = Map.of();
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

    public List<String> getDepend() {
        return depend;
    }

    public List<String> getSoftDepend() {
        return softDepend;
    }

    public Map<String, Map<String, Object>> getCommands() {
        return commands;
    }

    public Map<String, Map<String, Object>> getPermissions() {
        return permissions;
    }
}
