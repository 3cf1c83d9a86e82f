// Stands in for the Bukkit API: a plugin's plugin.yml.
package org.bukkit.plugin;

import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

public class PluginDescriptionFile extends ConfigurationSection {

    public PluginDescriptionFile(Map<String, Object> values) { super(values, null); }

    public String getName() { return getString("name"); }
    public String getVersion() { return getString("version"); }
    public String getMain() { return getString("main"); }
}
