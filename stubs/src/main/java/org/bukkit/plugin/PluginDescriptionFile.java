/* Stand-in for the Paper 1.21 API (not served by any registry here): only the members that
 * HorizonsHomes, bStats and the stand-in server call, with the published signatures; own bodies. */
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** Reads the fields of plugin.yml that the stand-in server uses. */
public final class PluginDescriptionFile {
    private final Map<String, Object> map;

    public PluginDescriptionFile(InputStream stream) {
        this.map = new Yaml().load(stream);
    }

    public PluginDescriptionFile(String name, String version, String main) {
        this.map = new LinkedHashMap<>(Map.of("name", name, "version", version, "main", main));
    }

    public String getName() {
        return String.valueOf(map.get("name"));
    }

    public String getVersion() {
        return String.valueOf(map.get("version"));
    }

    public String getMain() {
        return String.valueOf(map.get("main"));
    }

    public List<String> getAuthors() {
        List<String> authors = new ArrayList<>();
        if (map.get("author") != null) {
            authors.add(String.valueOf(map.get("author")));
        }
        authors.addAll(list("authors"));
        return authors;
    }

    public List<String> getSoftDepend() {
        return list("softdepend");
    }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        return (Map<String, Map<String, Object>>) map.getOrDefault("commands", Map.of());
    }

    /** Each declared permission with its default (true, false, op or not op). */
    @SuppressWarnings("unchecked")
    public Map<String, String> getPermissionDefaults() {
        Map<String, String> defaults = new LinkedHashMap<>();
        ((Map<String, Map<String, Object>>) map.getOrDefault("permissions", Map.of())).forEach((node, permission) ->
                defaults.put(node, String.valueOf(permission == null ? "op" : permission.getOrDefault("default", "op"))));
        return defaults;
    }

    @SuppressWarnings("unchecked")
    private List<String> list(String key) {
        Object value = map.get(key);
        return value instanceof List ? (List<String>) value : new ArrayList<>();
    }
}
