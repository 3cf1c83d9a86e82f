// Stands in for the Bukkit API: a few block and item types, the mob heads among them.
package org.bukkit;

public enum Material {
    AIR, STONE, DIRT, DIAMOND, ROTTEN_FLESH, TORCH,
    PLAYER_HEAD, SKELETON_SKULL, WITHER_SKELETON_SKULL, ZOMBIE_HEAD, CREEPER_HEAD, DRAGON_HEAD
}
