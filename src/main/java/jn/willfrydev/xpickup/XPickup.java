/*
 * Bootstraps the plugin. It builds the API and the config and message managers, loads the configs,
 * registers the pickup listener and the xpickup command, seeds the opt-out set, starts metrics and
 * the update check, and hooks a Vault economy if one is registered. The managers must exist and be
 * loaded before the listener and command are built, because both store the manager references in
 * their constructors. The one UUID set is shared state: the API, the command and the listener all
 * read and change it through getAutoPickupDisabled.
 */
package jn.willfrydev.xpickup;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import jn.willfrydev.xpickup.api.XPickupAPI;
import jn.willfrydev.xpickup.commands.PickupCommand;
import jn.willfrydev.xpickup.commands.PickupTabCompleter;
import jn.willfrydev.xpickup.listeners.PickupListener;
import jn.willfrydev.xpickup.managers.ConfigManager;
import jn.willfrydev.xpickup.managers.MessageManager;
import jn.willfrydev.xpickup.utils.UpdateChecker;

import net.milkbowl.vault.economy.Economy;

import org.bstats.bukkit.Metrics;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public final class XPickup extends JavaPlugin {

    private static XPickup instance;
    private XPickupAPI api;
    private ConfigManager configManager;
    private MessageManager messageManager;
    /**
     * Auto pickup is off for any player whose UUID is in this set and on for everyone else, so an
     * empty set enables everyone.
     */
    private final Set<UUID> autoPickupDisabled = new HashSet<>();
    /**
     * The join handler reads this to decide whether admins get the update notice; only
     * setUpdateAvailable changes it.
     */
    private boolean updateAvailable = false;

    private PickupListener pickupListener;
    /**
     * Stays null when Vault is absent or no economy provider is registered; giveItems checks for
     * null before charging.
     */
    private Economy econ = null;

    @Override
    public void onEnable() {
        instance = this;
        this.api = new XPickupAPI(this);
        this.configManager = new ConfigManager(this);
        this.messageManager = new MessageManager(this);
        configManager.loadConfigs();

        this.pickupListener = new PickupListener(this);
        getServer().getPluginManager().registerEvents(this.pickupListener, this);

        getCommand("xpickup").setExecutor(new PickupCommand(this));
        getCommand("xpickup").setTabCompleter(new PickupTabCompleter());

        // Join events do not fire for players who are already online when the plugin enables, so
        // they are added here to match the off-by-default setting.
        if (!getConfigManager().isAutoPickupOnByDefault()) {
            for (Player player : Bukkit.getOnlinePlayers()) {
                autoPickupDisabled.add(player.getUniqueId());
            }
        }

        int pluginId = 27313;
        if (pluginId != 0) {
            new Metrics(this, pluginId);
        }

        new UpdateChecker(this, "xpickup").check();

        setupIntegrations();

        sendAsciiArtToConsole(ChatColor.GREEN, "ha sido activado correctamente.");
    }

    @Override
    public void onDisable() {
        sendAsciiArtToConsole(ChatColor.RED, "ha sido desactivado.");
    }

    private void setupIntegrations() {
        if (getServer().getPluginManager().getPlugin("Vault") != null) {
            if (setupEconomy()) {
                getLogger().info("Compatibilidad con Vault (Economía) activada.");
            } else {
                getLogger().warning("Se encontró Vault, pero no se pudo conectar con un proveedor de economía.");
            }
        }
    }

    private boolean setupEconomy() {
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        // A missing registration means Vault has no economy behind it, which setupIntegrations
        // reports as a warning.
        if (rsp == null) return false;
        econ = rsp.getProvider();
        return econ != null;
    }

    private void sendAsciiArtToConsole(ChatColor color, String message) {
        String[] art = new String[]{
            "▐▄• ▄  ▄▄▄·▪   ▄▄· ▄ •▄ ▄• ▄▌ ▄▄▄· ",
            " █▌█▌▪▐█ ▄███ ▐█ ▌▪█▌▄▌▪█▪██▌▐█ ▄█ ",
            " ·██·  ██▀·▐█·██ ▄▄▐▀▀▄·█▌▐█▌ ██▀· ",
            "▪▐█·█▌▐█▪·•▐█▌▐███▌▐█.█▌▐█▄█▌▐█▪·• ",
            "•▀▀ ▀▀.▀    ▀▀▀·▀▀▀ ·▀  ▀ ▀▀▀ .▀    "
        };

        for (String line : art) {
            // Each line is sent as its own message, so the colour is prefixed to every line rather
            // than once.
            getServer().getConsoleSender().sendMessage(color + line);
        }
        getServer().getConsoleSender().sendMessage(ChatColor.GRAY + "    ❥   By Acme Team");
        getServer().getConsoleSender().sendMessage("");
        getServer().getConsoleSender().sendMessage(color + "xPickup " + message);
        getServer().getConsoleSender().sendMessage(color + "================================================");
    }


    /**
     * Null until onEnable has run.
     */
    public static XPickup getInstance() {
        return instance;
    }

    public XPickupAPI getApi() {
        return api;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public MessageManager getMessageManager() {
        return messageManager;
    }

    /**
     * Returns the live field rather than a copy, so changes made by callers take effect at once
     * for every pickup check.
     */
    public Set<UUID> getAutoPickupDisabled() {
        return autoPickupDisabled;
    }

    public boolean isUpdateAvailable() {
        return updateAvailable;
    }

    public void setUpdateAvailable(boolean updateAvailable) {
        this.updateAvailable = updateAvailable;
    }

    public PickupListener getPickupListener() {
        return pickupListener;
    }
    
    public Economy getEconomy() {
        return econ;
    }
}
