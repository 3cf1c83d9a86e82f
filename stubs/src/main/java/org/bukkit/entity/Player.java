// Stands in for the Bukkit API: a player, who keeps what they were shown and can break blocks and kill mobs.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class Player extends LivingEntity implements CommandSender {

    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();
    /** Explicit grants and denials; they win over plugin.yml's defaults. */
    private final Map<String, Boolean> permissions = new HashMap<>();
    /** Chat, action bar, title, sound and particles, one line each, for tests to read. */
    public final List<String> seen = new ArrayList<>();
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean op;

    public Player(String name, Location location) {
        super(location, null);
        this.name = name;
    }

    public String getName() { return name; }
    /**
     * Hashes the name bytes alone, so equal names give equal ids; Bukkit's offline-mode id hashes
     * the name behind an "OfflinePlayer:" prefix.
     */
    public UUID getUniqueId() { return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)); }
    public boolean isOnline() { return Bukkit.getOnlinePlayers().contains(this); }
    public void setOp(boolean op) { this.op = op; }
    public void setPermission(String permission, boolean value) { permissions.put(permission, value); }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode gameMode) { this.gameMode = gameMode; }
    public PlayerInventory getInventory() { return inventory; }

    @Override
    public boolean hasPermission(String permission) {
        Boolean explicit = permissions.get(permission);
        if (explicit != null) {
            return explicit;
        }
        String byDefault = Bukkit.getServer().getPermissionDefault(permission);
        return byDefault.equals("true") || byDefault.equals(op ? "op" : "not op");
    }

    @Override
    public void sendMessage(String message) { show("chat", message); }

    /** The Spigot extras are kept on the player itself. */
    public Player spigot() { return this; }

    public void sendMessage(ChatMessageType type, BaseComponent... components) {
        show(type.name().toLowerCase(), TextComponent.toLegacyText(components));
    }

    public void sendMessage(BaseComponent... components) {
        ClickEvent click = components.length == 0 ? null : components[0].getClickEvent();
        show("chat", TextComponent.toLegacyText(components) + (click == null ? "" : " <" + click.getValue() + ">"));
    }

    /**
     * The fade and stay times are ignored and only the text is recorded, unlike Bukkit, which
     * sends those timings to the client.
     */
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        show("title", title + " | " + subtitle);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        show("sound", sound + " " + volume + " " + pitch);
    }

    public void spawnParticle(Particle particle, Location location, int count, double x, double y, double z, double extra) {
        show("particle", particle + " x" + count);
    }

    private void show(String kind, String text) {
        seen.add(kind + ": " + text);
        Server.print("[" + name + "] " + kind + ": " + text);
    }

    /** Fires the break event; unless cancelled the block turns to air and drops only while drops are allowed. */
    public void breakBlock(Block block) {
        // The drops are fixed before the event and the game mode is never checked, so a
        // creative-mode player still drops items, unlike on a Bukkit server, where creative
        // breaking drops nothing.
        Collection<ItemStack> drops = block.getDrops(inventory.getItemInMainHand());
        BlockBreakEvent event = new BlockBreakEvent(block, this);
        Bukkit.getServer().callEvent(event);
        if (event.isCancelled()) {
            return;
        }
        block.setType(Material.AIR);
        if (event.isDropItems()) {
            for (ItemStack drop : drops) {
                getWorld().dropItemNaturally(block.getLocation().add(0.5, 0.5, 0.5), drop);
            }
        }
    }

    /** Kills a mob at the spot: fires the death event, then drops what is left in its list. */
    public void kill(Location location, ItemStack... drops) {
        List<ItemStack> list = new ArrayList<>(Arrays.asList(drops));
        Bukkit.getServer().callEvent(new EntityDeathEvent(new LivingEntity(location, this), list));
        for (ItemStack drop : list) {
            location.getWorld().dropItemNaturally(location, drop);
        }
    }
}
