// Stands in for the Bukkit API: values read by dotted paths, falling back to the defaults.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {

    private final Map<String, Object> values;
    private ConfigurationSection defaults;

    public ConfigurationSection(Map<String, Object> values, ConfigurationSection defaults) {
        this.values = values;
        this.defaults = defaults;
    }

    private Object own(String path) {
        Object value = values;
        for (String key : path.split("\\.")) {
            value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
        }
        return value;
    }

    /**
     * A nested section comes back as a plain Map here, unlike Bukkit, which returns a
     * ConfigurationSection for it.
     */
    public Object get(String path) {
        Object value = own(path);
        return value == null && defaults != null ? defaults.get(path) : value;
    }

    public boolean isSet(String path) { return own(path) != null; }
    /**
     * The deep flag is ignored and only this section's own top-level keys come back, unlike
     * Bukkit, which with deep set also lists nested paths.
     */
    public Set<String> getKeys(boolean deep) { return values.keySet(); }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        Map<String, Object> map = values;
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            map = (Map<String, Object>) map.computeIfAbsent(keys[i], key -> new LinkedHashMap<>());
        }
        // A null value is stored under its key, unlike Bukkit, where setting null removes the key;
        // here the key still shows in getKeys.
        map.put(keys[keys.length - 1], value);
    }

    public void setDefaults(ConfigurationSection defaults) { this.defaults = defaults; }
    public ConfigurationSection getDefaults() { return defaults; }

    public void addDefault(String path, Object value) {
        if (defaults == null) {
            defaults = new ConfigurationSection(new LinkedHashMap<>(), null);
        }
        defaults.set(path, value);
    }

    public String getString(String path) { return getString(path, null); }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null ? def : value.toString();
    }

    public boolean getBoolean(String path) { return getBoolean(path, false); }

    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean value ? value : def; }

    public int getInt(String path) { return getInt(path, 0); }

    public int getInt(String path, int def) { return get(path) instanceof Number value ? value.intValue() : def; }

    public double getDouble(String path) { return get(path) instanceof Number value ? value.doubleValue() : 0; }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List<?> items) {
            for (Object item : items) {
                list.add(String.valueOf(item));
            }
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path);
        ConfigurationSection sectionDefaults = defaults == null ? null : defaults.getConfigurationSection(path);
        return value instanceof Map ? new ConfigurationSection((Map<String, Object>) value, sectionDefaults) : null;
    }
}
