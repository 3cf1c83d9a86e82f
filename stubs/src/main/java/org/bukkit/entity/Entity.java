// Stands in for the Bukkit API: something at a location that ages one tick per server tick.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {

    private Location location;
    private int ticksLived;
    private boolean dead;

    public Entity(Location location) { this.location = location.clone(); }

    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
    public void teleport(Location to) { location = to.clone(); }
    public int getTicksLived() { return ticksLived; }
    public void setTicksLived(int ticksLived) { this.ticksLived = ticksLived; }
    public boolean isDead() { return dead; }

    public void remove() {
        dead = true;
        getWorld().getEntities().remove(this);
    }
}
