/*
 * Loads config.yml with its bundled defaults and a separate messages.yml from the plugin data
 * folder, then exposes typed lookups over both files. loadConfigs must run before getMessage or
 * getHelpMessage, because messagesConfig stays null until the first load. The config.yml getters
 * call plugin.getConfig() on every call and cache nothing, so they always reflect the latest
 * reload.
 */
package jn.willfrydev.xpickup.managers;

import java.io.File;
import java.util.List;

import jn.willfrydev.xpickup.XPickup;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class ConfigManager {

    private final XPickup plugin;
    /**
     * Each loadConfigs call replaces this object with a freshly parsed copy of messages.yml.
     */
    private FileConfiguration messagesConfig;
    private File messagesFile;

    public ConfigManager(XPickup plugin) {
        this.plugin = plugin;
    }

    public void loadConfigs() {
        // Order matters: reloadConfig re-reads config.yml from disk, copyDefaults merges the
        // bundled defaults into memory for missing keys, and saveDefaultConfig writes the bundled
        // file only when none exists yet.
        plugin.reloadConfig();
        plugin.getConfig().options().copyDefaults(true);
        plugin.saveDefaultConfig();
        
        messagesFile = new File(plugin.getDataFolder(), "messages.yml");
        // The existence check keeps an edited messages.yml from being replaced by the bundled
        // copy.
        if (!messagesFile.exists()) {
            plugin.saveResource("messages.yml", false);
        }
        messagesConfig = YamlConfiguration.loadConfiguration(messagesFile);
    }

    // --- Getters para config.yml ---
    public boolean isWorldControlEnabled() { return plugin.getConfig().getBoolean("worlds-control.enabled"); }
    /**
     * If the key is missing, the mode falls back to WHITELIST, and upper-casing makes "whitelist"
     * and "WHITELIST" equivalent.
     */
    public String getWorldsControlMode() { return plugin.getConfig().getString("worlds-control.mode", "WHITELIST").toUpperCase(); }
    public List<String> getWorldsList() { return plugin.getConfig().getStringList("worlds-control.list"); }
    public boolean isAutoPickupOnByDefault() { return plugin.getConfig().getBoolean("auto-pickup-on-by-default"); }

    public boolean isSoundEnabled() { return plugin.getConfig().getBoolean("pickup-sound.enabled"); }
    public String getSoundName() { return plugin.getConfig().getString("pickup-sound.sound"); }
    /**
     * YAML numbers are read as double and narrowed to float.
     */
    public float getSoundVolume() { return (float) plugin.getConfig().getDouble("pickup-sound.volume"); }
    public float getSoundPitch() { return (float) plugin.getConfig().getDouble("pickup-sound.pitch"); }

    public boolean isParticlesEnabled() { return plugin.getConfig().getBoolean("pickup-particles.enabled"); }
    public String getParticleName() { return plugin.getConfig().getString("pickup-particles.particle"); }
    public int getParticleCount() { return plugin.getConfig().getInt("pickup-particles.count"); }

    public boolean useChatForFullInv() { return plugin.getConfig().getBoolean("inventory-full-message.chat"); }
    public boolean useActionbarForFullInv() { return plugin.getConfig().getBoolean("inventory-full-message.actionbar"); }
    public boolean isTitleForFullInvEnabled() { return plugin.getConfig().getBoolean("inventory-full-message.title.enabled"); }

    public boolean isVaultEnabled() { return plugin.getConfig().getBoolean("vault.enabled"); }
    public double getVaultCostPerItem() { return plugin.getConfig().getDouble("vault.cost-per-item"); }
    
    // --- Getters para messages.yml ---
    public String getMessage(String path) {
        String message = messagesConfig.getString(path);
        // A missing key returns a visible red placeholder naming the path instead of null, so
        // callers can concatenate and colorize the result without null checks.
        return message == null ? "&cMensaje no encontrado: " + path : message;
    }
    
    public List<String> getHelpMessage() {
        // Bukkit returns an empty list when the key is absent, so no help lines are sent.
        return messagesConfig.getStringList("help-message");
    }
}
