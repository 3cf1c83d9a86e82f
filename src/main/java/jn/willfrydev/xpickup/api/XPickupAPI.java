/*
 * Lets other code read and change each player's auto pickup state through the plugin's shared
 * opt-out UUID set. Unlike the command, none of these methods checks permissions or sends
 * messages.
 */
package jn.willfrydev.xpickup.api;

import jn.willfrydev.xpickup.XPickup;

import org.bukkit.entity.Player;

public class XPickupAPI {

    private final XPickup plugin;

    public XPickupAPI(XPickup plugin) {
        this.plugin = plugin;
    }

    /**
     * Comprueba si la recolección automática está habilitada para un jugador.
     *
     * @param player El jugador a comprobar.
     * @return true si está "on", false si está "off".
     */
    public boolean isAutoPickupEnabled(Player player) {
        // A null player is reported as disabled instead of throwing.
        if (player == null) {
            return false;
        }
        return !plugin.getAutoPickupDisabled().contains(player.getUniqueId());
    }

    /**
     * Establece el estado de la recolección automática para un jugador.
     *
     * @param player El jugador a modificar.
     * @param enabled {@code true} para encender, {@code false} para apagar.
     */
    public void setAutoPickup(Player player, boolean enabled) {
        if (player == null) {
            return;
        }
        // Enabling removes the UUID and disabling adds it; repeating either call leaves the set
        // unchanged.
        if (enabled) {
            plugin.getAutoPickupDisabled().remove(player.getUniqueId());
        } else {
            plugin.getAutoPickupDisabled().add(player.getUniqueId());
        }
    }
    
    /**
     * Alterna el estado de la recolección automática para un jugador.
     *
     * @param player El jugador a modificar.
     */
    public void toggleAutoPickup(Player player) {
        if (player == null) {
            return;
        }
        // Flips the current state: a player absent from the set is added, and one present is
        // removed.
        boolean isEnabled = isAutoPickupEnabled(player);
        setAutoPickup(player, !isEnabled);
    }
}
