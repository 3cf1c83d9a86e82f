/*
 * Tests the /xpickup command and the plugin's enable and disable on the test server. Each test
 * calls start() to load the plugin and join Steve, then sends command lines as a player or the
 * console. It checks the lines recorded in each sender's seen list, the captured log records and
 * the state reported by the plugin's API. Setup that must exist when the plugin enables, such as a
 * written config, an early player or Vault, is done before start().
 */
package jn.willfrydev.xpickup;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class CommandTest extends ServerTest {

    static final String NO_PERMISSION = "No tienes permiso para hacer esto.";

    @Test
    void enableKeepsEditedFilesOptsOutOnlinePlayersAndHooksVault() throws Exception {
        // Writing config.yml before the plugin loads checks that an existing file is kept as it is
        // rather than replaced by the default one.
        File config = new File(folder, "plugins/xPickup/config.yml");
        config.getParentFile().mkdirs();
        Files.writeString(config.toPath(), "auto-pickup-on-by-default: false\n");
        // Early is online before the plugin enables, so the join listener never sees them and
        // their state must come from the enable step.
        Player early = server.join("Early");
        server.addVault(new Economy());
        start();
        assertEquals("auto-pickup-on-by-default: false\n", Files.readString(config.toPath()));
        assertTrue(new File(folder, "plugins/xPickup/messages.yml").exists());
        assertFalse(plugin.getApi().isAutoPickupEnabled(early));
        // Steve joined after the enable: the registered listener applied the same default.
        assertFalse(plugin.getApi().isAutoPickupEnabled(steve));
        assertTrue(plugin.getEconomy() != null && logs.contains("INFO Compatibilidad con Vault (Economía) activada."));
        // The fixed indexes pin how many console lines come first: the enable message is the
        // eighth console line and the disable message the seventeenth, so any added or removed
        // console output shifts them.
        assertEquals("§axPickup ha sido activado correctamente.", server.consoleSeen.get(7));
        server.shutdown();
        assertEquals("§cxPickup ha sido desactivado.", server.consoleSeen.get(16));
    }

    @Test
    void vaultWithoutEconomyOnlyWarns() throws Exception {
        // A null economy makes a plugin named Vault exist with no Economy service registered, so
        // Vault is found but has no provider.
        server.addVault(null);
        start();
        assertNull(plugin.getEconomy());
        assertTrue(logs.contains("WARNING Se encontró Vault, pero no se pudo conectar con un proveedor de economía."));
    }

    @Test
    void toggleFlipsOwnPickupForPlayersWithPermission() throws Exception {
        start();
        // With no subcommand the command toggles; Steve starts with pickup on under the default
        // config, so it turns off.
        server.dispatchCommand(steve, "xpickup");
        assertTrue(!plugin.getApi().isAutoPickupEnabled(steve) && last(steve.seen).endsWith("desactivada."));
        // The upper-case subcommand still toggles, so subcommand names are matched regardless of
        // case.
        server.dispatchCommand(steve, "xpickup TOGGLE");
        assertTrue(plugin.getApi().isAutoPickupEnabled(steve) && last(steve.seen).endsWith("§aRecolección automática activada."));
        Player guest = server.join("Guest");
        // Without xpickup.use the toggle is refused and Guest keeps the default state.
        guest.setPermission("xpickup.use", false);
        server.dispatchCommand(guest, "xpickup toggle");
        assertTrue(plugin.getApi().isAutoPickupEnabled(guest) && last(guest.seen).endsWith(NO_PERMISSION));
        server.dispatchCommand(server.getConsoleSender(), "xpickup toggle");
        assertTrue(last(server.consoleSeen).endsWith("Este comando solo lo puede usar un jugador."));
    }

    @Test
    void helpForConsoleHelpAndUnknownSubcommands() throws Exception {
        start();
        server.dispatchCommand(steve, "xpickup help");
        server.dispatchCommand(steve, "xpickup nada");
        server.dispatchCommand(server.getConsoleSender(), "xpickup");
        // "help" and the unknown "nada" each print the same five help lines. The console, sending
        // no subcommand, also gets help. Its last line equals Steve's fifth once the "chat: "
        // prefix his seen list adds is dropped.
        assertEquals(steve.seen.subList(0, 5), steve.seen.subList(5, 10));
        assertEquals("chat: §e/xpickup help §7- Muestra esta ayuda.", steve.seen.get(4));
        assertEquals(steve.seen.get(4), "chat: " + last(server.consoleSeen));
    }

    @Test
    void reloadNeedsAdminAndAppliesEditedFilesWithColours() throws Exception {
        start();
        // Steve is not an op yet, so reload is refused.
        server.dispatchCommand(steve, "xpickup reload");
        assertTrue(last(steve.seen).endsWith(NO_PERMISSION));
        edit("config.yml", "on-by-default: true", "on-by-default: false");
        // The prefix becomes a hex colour: "&#FF8800[XP] &a" turns into §x§F§F§8§8§0§0[XP] §a,
        // then the message's own §a follows, giving the doubled §a§a below.
        edit("messages.yml", "&8[&axPickup&8] &7", "&#FF8800[XP] &a");
        steve.setOp(true);
        server.dispatchCommand(steve, "xpickup reload");
        assertEquals("chat: §x§F§F§8§8§0§0[XP] §a§aConfiguración recargada.", last(steve.seen));
        // A player joining after the reload gets the edited default, off.
        assertFalse(plugin.getApi().isAutoPickupEnabled(server.join("Alex")));
    }

    @Test
    void tabCompletionFollowsPermissions() throws Exception {
        start();
        assertEquals(List.of("toggle", "help"), server.tabComplete(steve, "xpickup "));
        // A non-op gets no completion for "r" because reload is not offered without admin rights.
        assertEquals(List.of(), server.tabComplete(steve, "xpickup r"));
        steve.setOp(true);
        steve.setPermission("xpickup.use", false);
        // An op lacking xpickup.use has reload completed from "R", matched regardless of case, and
        // toggle is left out of the full list.
        assertEquals(List.of("reload"), server.tabComplete(steve, "xpickup R"));
        assertEquals(List.of("reload", "help"), server.tabComplete(steve, "xpickup "));
        // Nothing is offered once a subcommand has been typed and a further word is started.
        assertEquals(List.of(), server.tabComplete(steve, "xpickup help "));
    }
}
