// Stands in for the Bukkit API: a configuration read from YAML; a missing file reads as empty.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    private YamlConfiguration(Map<String, Object> values) { super(values); }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        // Malformed YAML throws here, unlike Bukkit, which logs the error and returns an empty
        // configuration.
        Map<String, Object> values = new Yaml().load(reader);
        return new YamlConfiguration(values == null ? new LinkedHashMap<>() : values);
    }

    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            return loadConfiguration(reader);
        } catch (IOException e) {
            return loadConfiguration(new StringReader(""));
        }
    }
}
