/*
 * Sends drops from block breaks and mob kills straight into the player's inventory, and resets
 * each player's pickup state when they join. Every path first goes through shouldAutoPickup, which
 * checks the opt-out set, permission, game mode and world rules. It then goes through giveItems,
 * which may charge through Vault, adds the items to the inventory, drops the overflow and plays
 * effects. Block breaks and mob heads are handled by short scheduled tasks that look for item
 * entities or head blocks appearing after the event.
 */
package jn.willfrydev.xpickup.listeners;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import jn.willfrydev.xpickup.XPickup;
import jn.willfrydev.xpickup.managers.ConfigManager;
import jn.willfrydev.xpickup.managers.MessageManager;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

public class PickupListener implements Listener {

    private final XPickup plugin;
    private final ConfigManager configManager;
    private final MessageManager messageManager;

    public PickupListener(XPickup plugin) {
        this.plugin = plugin;
        this.configManager = plugin.getConfigManager();
        this.messageManager = plugin.getMessageManager();
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        if (player.hasPermission("xpickup.admin") && plugin.isUpdateAvailable()) {
            // Runs 40 ticks after the join, which is two seconds at the normal 20 ticks per
            // second. Every component gets the same click action, so the whole message is
            // clickable.
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                String rawMessage = messageManager.getPrefixedMessage("update-available");
                String coloredMessage = messageManager.colorize(rawMessage);

                BaseComponent[] messageComponents = TextComponent.fromLegacyText(coloredMessage);

                ClickEvent clickEvent = new ClickEvent(ClickEvent.Action.OPEN_URL, "https://modrinth.com/project/xpickup");

                for (BaseComponent component : messageComponents) {
                    component.setClickEvent(clickEvent);
                }

                player.spigot().sendMessage(messageComponents);
            }, 40L);
        }

        // The state is reset on every join: with pickup on by default, a player who turned it off
        // before leaving has it on again when they return.
        if (configManager.isAutoPickupOnByDefault()) {
            plugin.getAutoPickupDisabled().remove(player.getUniqueId());
        } else {
            plugin.getAutoPickupDisabled().add(player.getUniqueId());
        }
    }

    /**
     * HIGHEST priority with ignoreCancelled skips any break that an earlier handler has cancelled.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        if (!shouldAutoPickup(player)) {
            return;
        }

        Block block = event.getBlock();
        Location blockCenter = block.getLocation().add(0.5, 0.5, 0.5);

        // Drops are computed now, from the block's state and the held tool, because the block is
        // gone by the time the task runs. Natural drops are then suppressed so that these are not
        // also spawned on the ground.
        Collection<ItemStack> vanillaDrops = block.getDrops(player.getInventory().getItemInMainHand());
        List<ItemStack> savedVanillaDrops = new ArrayList<>(vanillaDrops);
        // A plugin that drops its own item in place of the block's has turned the natural drops off
        // already; otherwise a nearby item, such as a torch that popped off, comes on top of them.
        boolean dropsReplaced = !event.isDropItems();

        event.setDropItems(false);

        // The task first runs one tick later and then every two ticks. Runs at ticks 1, 3, 5, 7
        // and 9 raise ticksRun to 2, 4, 6, 8 and 10, so the saved drops are given on the fifth run
        // unless another plugin's drop was found earlier.
        new BukkitRunnable() {
            int ticksRun = 0;
            boolean foundCustomItem = false;

            @Override
            public void run() {
                // If the player leaves, the task stops and the saved drops fall at the block.
                if (!player.isOnline()) {
                    savedVanillaDrops.forEach(item -> blockCenter.getWorld().dropItemNaturally(blockCenter, item));
                    this.cancel();
                    return;
                }

                Collection<Entity> nearby = blockCenter.getWorld().getNearbyEntities(blockCenter, 1.5, 1.5, 1.5);
                for (Entity entity : nearby) {
                    if (entity instanceof Item) {
                        Item itemEntity = (Item) entity;
                        // Any item entity within 1.5 blocks that is younger than 20 ticks is
                        // treated as a drop from this break, whatever spawned it.
                        if (itemEntity.getTicksLived() < 20 && !itemEntity.isDead()) {
                            giveItems(player, Collections.singletonList(itemEntity.getItemStack()), blockCenter);
                            itemEntity.remove();
                            foundCustomItem = true;
                        }
                    }
                }

                ticksRun += 2;

                // Once another plugin's drop has been collected in place of the natural ones, the
                // saved vanilla drops are never given, so the two sources never both reach the player.
                if (foundCustomItem && dropsReplaced) {
                    this.cancel();
                    return;
                }

                if (ticksRun >= 10) {
                    if (!savedVanillaDrops.isEmpty()) {
                        giveItems(player, savedVanillaDrops, blockCenter);
                    }
                    this.cancel();
                }
            }
        }.runTaskTimer(plugin, 1L, 2L);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntityDeath(EntityDeathEvent event) {
        // Only deaths with a player killer are handled; all other deaths keep their normal drops.
        if (event.getEntity().getKiller() == null) {
            return;
        }

        Player player = event.getEntity().getKiller();
        if (!shouldAutoPickup(player)) {
            return;
        }

        Location deathLocation = event.getEntity().getLocation();
        
        // The drops are copied before the event list is cleared, so they stop spawning while the
        // copy is still given to the player.
        List<ItemStack> drops = new ArrayList<>(event.getDrops());
        if (!drops.isEmpty()) {
            event.getDrops().clear();
            giveItems(player, drops, deathLocation);
        }

        // Two ticks after the death, if a head block has appeared at the death location, it is
        // replaced by air and its drops are given to the killer. A head placed there before stays.
        boolean headBefore = isMobHead(deathLocation.getBlock().getType());
        new BukkitRunnable() {
            @Override
            public void run() {
                Block blockAtDeath = deathLocation.getBlock();
                if (!headBefore && isMobHead(blockAtDeath.getType())) {
                    Collection<ItemStack> headDrop = blockAtDeath.getDrops();
                    blockAtDeath.setType(Material.AIR);
                    giveItems(player, headDrop, deathLocation);
                }
            }
        }.runTaskLater(plugin, 2L);
    }

    /**
     * Maneja la recolección de una lista de items.
     * @param player El jugador que recibe los items.
     * @param drops La colección de items a recoger.
     * @param location La ubicación donde se dropearían los items si están llenos.
     * @return {@code true} si los items fueron recogidos, {@code false} en caso contrario.
     */
    public boolean handleItemCollection(Player player, Collection<ItemStack> drops, Location location) {
        // Uses the same eligibility check as the event handlers. Null or empty drops return false
        // with no side effects.
        if (!shouldAutoPickup(player) || drops == null || drops.isEmpty()) {
            return false;
        }
        return giveItems(player, drops, location);
    }

    // --- MÉTODOS PRIVADOS DE AYUDA ---

    /** Entrega los items y devuelve si se recogió algo. */
    private boolean giveItems(Player player, Collection<ItemStack> items, Location dropLocation) {
        if (items == null || items.isEmpty()) {
            return false;
        }

        if (configManager.isVaultEnabled() && plugin.getEconomy() != null) {
            double costPerItem = configManager.getVaultCostPerItem();
            // The cost counts entries, not item amounts: three stacks of 64 at 0.5 each cost 1.5.
            double totalCost = costPerItem * items.size();

            if (totalCost > 0 && !plugin.getEconomy().has(player, totalCost)) {
                // Formatted with grouping and two decimals, so 1234.5 shows as 1,234.50 in an
                // English locale. When the player cannot pay, every item is dropped and nothing is
                // charged.
                String costFormatted = String.format("%,.2f", totalCost);
                String message = messageManager.getPrefixedMessage("not-enough-money").replace("%cost%", costFormatted);
                player.sendMessage(messageManager.colorize(message));

                for (ItemStack item : items) {
                    player.getWorld().dropItemNaturally(dropLocation, item);
                }
                return false;
            }

            // The charge is taken before the items are added, so it also applies to items that
            // overflow and are dropped.
            if (totalCost > 0) {
                plugin.getEconomy().withdrawPlayer(player, totalCost);
            }
        }

        HashMap<Integer, ItemStack> remainingItems = player.getInventory().addItem(items.toArray(new ItemStack[0]));
        // addItem returns leftovers keyed by argument index, and this counts entries. With two
        // stacks where one fits, 2 > 1 gives true; a single stack that only partly fits gives 1 >
        // 1, false, so no effects play.
        boolean pickedUpSomething = items.size() > remainingItems.size();

        if (pickedUpSomething) {
            playEffects(player);
        }

        if (!remainingItems.isEmpty()) {
            for (ItemStack item : remainingItems.values()) {
                player.getWorld().dropItemNaturally(dropLocation, item);
            }
            messageManager.handleFullInventoryMessages(player);
        }
        
        return pickedUpSomething;
    }

    private boolean shouldAutoPickup(Player player) {
        // Checks run in order: opt-out set, xpickup.use, game mode, then world rules. The first
        // one that fails returns false.
        if (plugin.getAutoPickupDisabled().contains(player.getUniqueId())) {
            return false;
        }

        if (!player.hasPermission("xpickup.use")) {
            return false;
        }

        GameMode gameMode = player.getGameMode();
        if (gameMode == GameMode.CREATIVE || gameMode == GameMode.SPECTATOR) {
            return false;
        }

        if (configManager.isWorldControlEnabled()) {
            String worldName = player.getWorld().getName();
            List<String> worldsList = configManager.getWorldsList();
            String mode = configManager.getWorldsControlMode();

            // The mode is compared exactly as returned, and any value other than WHITELIST or
            // BLACKLIST applies no world restriction.
            if ("WHITELIST".equals(mode)) {
                if (!worldsList.contains(worldName)) {
                    return false;
                }
            } else if ("BLACKLIST".equals(mode)) {
                if (worldsList.contains(worldName)) {
                    return false;
                }
            }
        }

        return true;
    }

    private void playEffects(Player player) {
        if (configManager.isSoundEnabled()) {
            try {
                // The name is upper-cased before lookup. An unknown name logs a warning each time
                // effects play, instead of failing the pickup.
                Sound sound = Sound.valueOf(configManager.getSoundName().toUpperCase());
                player.playSound(player.getLocation(), sound, configManager.getSoundVolume(), configManager.getSoundPitch());
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("El sonido '" + configManager.getSoundName() + "' no es válido.");
            }
        }

        if (configManager.isParticlesEnabled()) {
            try {
                Particle particle = Particle.valueOf(configManager.getParticleName().toUpperCase());
                // Spawns one block above the player's feet, spread 0.3 on each axis with zero
                // speed, and only this player sees it.
                player.spawnParticle(particle, player.getLocation().add(0, 1, 0), configManager.getParticleCount(), 0.3, 0.3, 0.3, 0.0);
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("La partícula '" + configManager.getParticleName() + "' no es válida.");
            }
        }
    }

    /**
     * Lists the head block types that are collected after a kill; any other material is left in
     * place.
     */
    private boolean isMobHead(Material material) {
        switch (material) {
            case PLAYER_HEAD:
            case SKELETON_SKULL:
            case WITHER_SKELETON_SKULL:
            case ZOMBIE_HEAD:
            case CREEPER_HEAD:
            case DRAGON_HEAD:
                return true;
            default:
                return false;
        }
    }
}
