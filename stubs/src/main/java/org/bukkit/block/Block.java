// Stands in for the Bukkit API: a block drops one item of its own type, whatever the tool.
package org.bukkit.block;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;

public class Block {

    private final World world;
    private final int x, y, z;
    private Material type = Material.AIR;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Material getType() { return type; }
    public void setType(Material type) { this.type = type; }
    public Location getLocation() { return new Location(world, x, y, z); }

    public Collection<ItemStack> getDrops() {
        return type == Material.AIR ? new ArrayList<>() : new ArrayList<>(List.of(new ItemStack(type)));
    }

    /**
     * Ignores the tool, unlike Bukkit, where the drops depend on it; stone broken by hand, for
     * one, drops nothing there.
     */
    public Collection<ItemStack> getDrops(ItemStack tool) { return getDrops(); }
}
