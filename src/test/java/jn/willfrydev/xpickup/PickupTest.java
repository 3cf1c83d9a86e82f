/*
 * Tests what xPickup does with drops on the test server: broken blocks, mob kills and heads, and
 * players or worlds that must keep normal drops. It also covers full inventories and their
 * notices, sounds and particles, Vault charges, join resets, and the API and listener calls. Each
 * test calls start(), acts through fake players, and advances time with server.tick where the
 * plugin collects later rather than at once.
 */
package jn.willfrydev.xpickup;

import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import jn.willfrydev.xpickup.api.XPickupAPI;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class PickupTest extends ServerTest {

    /** Kills a mob at the player's feet; true when its drop went into the inventory. */
    static boolean picksUp(Player player) {
        // Comparing before and after, rather than the total, keeps dirt already in the inventory
        // from counting as a pickup.
        int before = count(player, DIRT);
        player.kill(player.getLocation(), new ItemStack(DIRT));
        return count(player, DIRT) > before;
    }

    /**
     * The block is set to stone first so there is something to break. Each test uses its own x so
     * the drops of different players stay apart.
     */
    static void breakStone(Player player, int x) {
        player.getWorld().getBlockAt(x, 64, 0).setType(STONE);
        player.breakBlock(player.getWorld().getBlockAt(x, 64, 0));
    }

    /** Another plugin that drops a diamond in place of the block's natural drops. */
    public static class DiamondDrops implements Listener {
        @EventHandler
        public void onBreak(BlockBreakEvent event) {
            // The natural drops are turned off and a diamond is spawned as a loose item at the
            // block. Bob then receives a diamond and no stone.
            event.setDropItems(false);
            event.getPlayer().getWorld().dropItemNaturally(event.getBlock().getLocation(), new ItemStack(DIAMOND));
        }
    }

    @Test
    void brokenBlockGivesItsOwnDropsOnceTheTaskGivesUpOrACustomDropInTheirPlace() throws Exception {
        start();
        Player alex = server.join("Alex");
        Player bob = server.join("Bob");
        Player gone = server.join("Gone");
        breakStone(steve, 5);
        // Gone breaks a block and then quits before any tick, so their pending stone can never
        // reach them.
        breakStone(gone, 9);
        breakStone(alex, 20);
        // A torch on Alex's block pops off beside it.
        alex.getWorld().dropItemNaturally(new Location(alex.getWorld(), 21, 64.5, 0.5), new ItemStack(TORCH));
        // The listener is registered after the first three breaks, so only Bob's break has its
        // drops replaced.
        server.getPluginManager().registerEvents(new DiamondDrops(), plugin);
        breakStone(bob, 30);
        server.quit(gone);
        // Block drops arrive on the ninth tick after the break: none after eight ticks, one after
        // nine.
        server.tick(8);
        assertEquals(0, count(steve, STONE));
        server.tick(1);
        assertEquals(1, count(steve, STONE));
        assertEquals(AIR, steve.getWorld().getBlockAt(5, 64, 0).getType());
        // Ten more ticks, nineteen in all, let every pending pickup finish or give up.
        server.tick(10);
        assertEquals(0, count(gone, STONE));
        assertTrue(count(alex, TORCH) == 1 && count(alex, STONE) == 1);
        assertTrue(count(bob, DIAMOND) == 1 && count(bob, STONE) == 0);
        // Only Gone's stone is left, fallen at the block.
        assertEquals(1, steve.getWorld().getEntities().size());
    }

    @Test
    void mobDropsAndHeadGoToTheKiller() throws Exception {
        start();
        Location spot = new Location(steve.getWorld(), 3, 64, 3);
        // Kill drops go straight into the killer's inventory, with no tick and nothing left in the
        // world.
        steve.kill(spot, new ItemStack(ROTTEN_FLESH, 2));
        assertEquals(2, count(steve, ROTTEN_FLESH));
        assertTrue(steve.getWorld().getEntities().isEmpty());
        // The head block is set after the kill. It is still there one tick later and taken on the
        // second tick, into Steve's inventory.
        spot.getBlock().setType(ZOMBIE_HEAD);
        server.tick(1);
        assertEquals(ZOMBIE_HEAD, spot.getBlock().getType());
        server.tick(1);
        assertEquals(AIR, spot.getBlock().getType());
        assertEquals(1, count(steve, ZOMBIE_HEAD));
    }

    @Test
    void ineligiblePlayersAndWorldsKeepNormalDrops() throws Exception {
        start();
        Player optedOut = server.join("A");
        plugin.getApi().setAutoPickup(optedOut, false);
        Player noPermission = server.join("B");
        noPermission.setPermission("xpickup.use", false);
        Player creative = server.join("C");
        creative.setGameMode(GameMode.CREATIVE);
        Player spectator = server.join("D");
        spectator.setGameMode(GameMode.SPECTATOR);
        // Each of the four ineligible players leaves a dirt item in the world, giving the count of
        // four below.
        for (Player player : List.of(optedOut, noPermission, creative, spectator)) {
            assertFalse(picksUp(player));
        }
        assertEquals(4, steve.getWorld().getEntities().size());
        Player nether = server.join("Nether");
        nether.teleport(new Location(server.getWorld("nether"), 0, 64, 0));
        // The trailing comment line is part of the match so the edit hits the world filter's
        // enabled key and not another key of the same text. In whitelist mode Steve in "world"
        // collects and the player in "nether" does not.
        edit("config.yml", "enabled: false\n  # WHITELIST", "enabled: true\n  # WHITELIST");
        assertTrue(picksUp(steve) && !picksUp(nether));
        // The lower-case "blacklist" still reverses both results, so the mode is read regardless
        // of case.
        edit("config.yml", "mode: WHITELIST", "mode: blacklist");
        assertTrue(!picksUp(steve) && picksUp(nether));
    }

    @Test
    void overflowFallsAndNoticesFollowConfig() throws Exception {
        start();
        // Thirty-six stacks of 64 stone fill all thirty-six slots, so the dirt cannot fit.
        for (int i = 0; i < 36; i++) {
            steve.getInventory().addItem(new ItemStack(STONE, 64));
        }
        String notice = "§8[§axPickup§8] §7§c¡Tu inventario está lleno! Los objetos han caído al suelo.";
        assertFalse(picksUp(steve));
        // By default a full inventory shows the notice in the action bar and as a title, not in
        // chat.
        assertEquals(List.of("action_bar: §f" + notice, "title: §c¡Inventario lleno! | §7Los objetos han caído al suelo."), steve.seen);
        edit("config.yml", "chat: false\n  actionbar: true", "chat: true\n  actionbar: false");
        edit("config.yml", "title:\n    enabled: true", "title:\n    enabled: false");
        assertFalse(picksUp(steve));
        // After turning chat on, the action bar off and the title off, the second attempt adds
        // only one chat line, giving three lines in all. Two dirt items lie on the ground, one
        // from each attempt.
        assertEquals("chat: " + notice, steve.seen.get(2));
        assertEquals(3, steve.seen.size());
        assertEquals(2, steve.getWorld().getEntities().size());
    }

    @Test
    void effectsPlayAndAnUnknownSoundOnlyWarns() throws Exception {
        start();
        assertTrue(picksUp(steve));
        // By default a pickup plays ENTITY_ITEM_PICKUP at volume 0.5 and pitch 1.0 and shows five
        // END_ROD particles.
        assertEquals(List.of("sound: ENTITY_ITEM_PICKUP 0.5 1.0", "particle: END_ROD x5"), steve.seen);
        edit("config.yml", "sound: ENTITY_ITEM_PICKUP", "sound: no_such_sound");
        assertTrue(picksUp(steve));
        // An unknown sound name still lets the pickup happen and only logs a warning.
        assertTrue(logs.contains("WARNING El sonido 'no_such_sound' no es válido."));
    }

    @Test
    void vaultChargesPerStackOrDropsEverythingUncharged() throws Exception {
        Economy economy = new Economy();
        server.addVault(economy);
        start();
        edit("config.yml", "vault:\n  enabled: false", "vault:\n  enabled: true");
        Player poor = server.join("Poor");
        economy.setBalance(steve, 10);
        economy.setBalance(poor, 0.5);
        for (Player player : List.of(steve, poor)) {
            // Each kill drops two stacks, 64 dirt and 3 diamonds. Steve pays 1.0 in all, going
            // from 10 to 9. Poor holds only 0.5, so Poor is not charged, collects nothing and both
            // stacks stay on the ground.
            player.kill(player.getLocation(), new ItemStack(DIRT, 64), new ItemStack(DIAMOND, 3));
        }
        assertEquals(9, economy.getBalance(steve));
        assertEquals(3, count(steve, DIAMOND));
        assertEquals(0.5, economy.getBalance(poor));
        assertEquals(0, count(poor, DIAMOND));
        assertEquals(2, poor.getWorld().getEntities().size());
        // The expected amount is built with the same format so the assertion holds whatever
        // decimal separator the default locale uses.
        assertTrue(last(poor.seen).endsWith("Necesitas §e$" + String.format("%,.2f", 1.0) + " §cpara recoger estos objetos."));
    }

    @Test
    void joinResetsStateToTheConfiguredDefault() throws Exception {
        start();
        XPickupAPI api = plugin.getApi();
        api.setAutoPickup(steve, false);
        server.quit(steve);
        // Turning pickup off does not survive a quit and rejoin of the same Player object; it
        // returns to the configured default, on.
        assertTrue(api.isAutoPickupEnabled(server.join(steve)));
        edit("config.yml", "on-by-default: true", "on-by-default: false");
        api.setAutoPickup(steve, true);
        server.quit(steve);
        // With the default edited to off, turning pickup on is likewise undone by rejoining.
        assertFalse(api.isAutoPickupEnabled(server.join(steve)));
    }

    @Test
    void apiChangesWhatTheListenerDoesAndIgnoresNull() throws Exception {
        start();
        XPickupAPI api = XPickup.getInstance().getApi();
        api.toggleAutoPickup(steve);
        assertFalse(api.isAutoPickupEnabled(steve) || picksUp(steve));
        api.setAutoPickup(steve, true);
        assertTrue(picksUp(steve));
        // Null players are ignored by every API call, and querying null reports off rather than
        // throwing.
        api.setAutoPickup(null, false);
        api.toggleAutoPickup(null);
        assertFalse(api.isAutoPickupEnabled(null));
    }

    @Test
    void handleItemCollectionSaysWhetherAnythingWasPickedUp() throws Exception {
        start();
        List<ItemStack> drops = List.of(new ItemStack(DIRT, 3));
        assertTrue(XPickup.getInstance().getPickupListener().handleItemCollection(steve, drops, steve.getLocation()));
        assertFalse(plugin.getPickupListener().handleItemCollection(steve, List.of(), steve.getLocation()));
        plugin.getApi().setAutoPickup(steve, false);
        // An opted-out player gets false and nothing added, so the only dirt held is the three
        // from the first call.
        assertFalse(plugin.getPickupListener().handleItemCollection(steve, drops, steve.getLocation()));
        assertEquals(3, count(steve, DIRT));
    }
}
