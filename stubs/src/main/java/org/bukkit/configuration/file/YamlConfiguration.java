// Stand-in for the Bukkit API.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    public YamlConfiguration(Map<String, Object> map) {
        super(map);
    }

    public static YamlConfiguration loadConfiguration(File file) {
        Map<String, Object> map = null;
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            // Malformed YAML throws here, whereas Bukkit logs it and returns an empty
            // configuration.
            map = new Yaml().load(reader);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new YamlConfiguration(map == null ? new LinkedHashMap<>() : map);
    }
}
