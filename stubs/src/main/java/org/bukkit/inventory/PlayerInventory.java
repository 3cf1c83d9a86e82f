// Stands in for the Bukkit API: 36 slots, the first one held in the main hand.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

public class PlayerInventory {

    private final ItemStack[] slots = new ItemStack[36];

    public ItemStack getItemInMainHand() { return slots[0] == null ? new ItemStack(Material.AIR, 0) : slots[0]; }

    /** Tops up stacks of the same type first, then fills empty slots; returns what did not fit by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            Material type = items[i].getType();
            int left = items[i].getAmount();
            for (int pass = 0; pass < 2; pass++) {
                for (int slot = 0; slot < slots.length && left > 0; slot++) {
                    if (pass == 0 ? slots[slot] != null && slots[slot].getType() == type : slots[slot] == null) {
                        if (slots[slot] == null) {
                            slots[slot] = new ItemStack(type, 0);
                        }
                        int moved = Math.min(left, 64 - slots[slot].getAmount());
                        slots[slot].setAmount(slots[slot].getAmount() + moved);
                        left -= moved;
                    }
                }
            }
            if (left > 0) {
                leftover.put(i, new ItemStack(type, left));
            }
        }
        return leftover;
    }

    /** How many items of the type the slots hold in all. */
    public int count(Material type) {
        int count = 0;
        for (ItemStack stack : slots) {
            count += stack != null && stack.getType() == type ? stack.getAmount() : 0;
        }
        return count;
    }
}
