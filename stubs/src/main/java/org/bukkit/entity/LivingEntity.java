// Stands in for the Bukkit API: a mob, with the player who killed it.
package org.bukkit.entity;

import org.bukkit.Location;

public class LivingEntity extends Entity {

    private final Player killer;

    public LivingEntity(Location location, Player killer) {
        super(location);
        this.killer = killer;
    }

    public Player getKiller() { return killer; }
}
