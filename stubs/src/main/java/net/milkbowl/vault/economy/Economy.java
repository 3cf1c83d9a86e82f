// Stands in for Vault's Economy, with an economy plugin's balances kept in memory.
package net.milkbowl.vault.economy;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

public class Economy {

    private final Map<UUID, Double> balances = new HashMap<>();

    public double getBalance(Player player) { return balances.getOrDefault(player.getUniqueId(), 0.0); }
    public void setBalance(Player player, double amount) { balances.put(player.getUniqueId(), amount); }
    public boolean has(Player player, double amount) { return getBalance(player) >= amount; }
    /**
     * Returns nothing and never refuses, whereas Vault's withdrawPlayer returns an
     * EconomyResponse.
     */
    public void withdrawPlayer(Player player, double amount) { setBalance(player, getBalance(player) - amount); }
}
