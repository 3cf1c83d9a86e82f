// Stands in for the Bukkit API: a world that keeps its blocks and its item entities.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class World {

    private final String name;
    /** One Block object a position, so every caller sees the same type there. */
    private final Map<List<Integer>, Block> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public World(String name) { this.name = name; }

    public String getName() { return name; }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(List.of(x, y, z), key -> new Block(this, x, y, z));
    }

    public List<Entity> getEntities() { return entities; }

    public Collection<Entity> getNearbyEntities(Location center, double x, double y, double z) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities) {
            Location at = entity.getLocation();
            if (Math.abs(at.x - center.x) <= x && Math.abs(at.y - center.y) <= y && Math.abs(at.z - center.z) <= z) {
                found.add(entity);
            }
        }
        return found;
    }

    public Item dropItemNaturally(Location location, ItemStack stack) {
        Item item = new Item(location, stack);
        entities.add(item);
        return item;
    }
}
