// Stands in for the Bukkit API: a point in a world.
package org.bukkit;

import org.bukkit.block.Block;

public class Location {

    private final World world;
    double x, y, z;

    public Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }

    /** Moves this location itself, as Bukkit does, and returns it. */
    public Location add(double x, double y, double z) {
        this.x += x;
        this.y += y;
        this.z += z;
        return this;
    }

    public Block getBlock() { return world.getBlockAt((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }

    @Override
    public Location clone() { return new Location(world, x, y, z); }
}
