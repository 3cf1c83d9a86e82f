// Stands in for the Bukkit API: static access to the one running stand-in server.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

    static Server server;

    public static Server getServer() { return server; }
    public static BukkitScheduler getScheduler() { return server; }
    public static Collection<Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static String getName() { return "StandIn"; }
    public static String getVersion() { return "1.0"; }
    public static boolean getOnlineMode() { return false; }
}
