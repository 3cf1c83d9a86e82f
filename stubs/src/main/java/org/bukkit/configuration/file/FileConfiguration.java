// Stands in for the Bukkit API: a configuration that can be written back to its file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration extends ConfigurationSection {

    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    public FileConfiguration(Map<String, Object> values) { super(values, null); }

    public YamlConfigurationOptions options() { return options; }

    public void save(File file) throws IOException {
        Map<String, Object> out = new LinkedHashMap<>();
        if (options.copyDefaults && getDefaults() != null) {
            for (String key : getDefaults().getKeys(false)) {
                out.put(key, getDefaults().get(key));
            }
        }
        // A top-level key of the file replaces its whole default, so nested defaults the file
        // lacks are not written, unlike Bukkit, which merges them at every depth.
        for (String key : getKeys(false)) {
            out.put(key, get(key));
        }
        DumperOptions dumper = new DumperOptions();
        dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        String header = options.header == null ? "" : "# " + options.header.replace("\n", "\n# ") + "\n";
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), header + new Yaml(dumper).dump(out));
    }
}
