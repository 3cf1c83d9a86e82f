/*
 * Tests the update check, pointed at version lists through the xpickup.update-url property;
 * start() waits for the check's background thread before the assertions. A newer listed version
 * logs a notice, marks an update as available and, forty ticks after an op joins, messages that
 * op. A matching version or an unreachable list leaves no update marked.
 */
package jn.willfrydev.xpickup;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class UpdateCheckerTest extends ServerTest {

    /** The build points the check at stubs/versions.json, which lists a newer version. */
    private final String newerList = System.getProperty("xpickup.update-url");

    /**
     * System properties are shared by the whole JVM, so the default list is put back after each
     * test.
     */
    @AfterEach
    void restoreList() { System.setProperty("xpickup.update-url", newerList); }

    @Test
    void newerVersionNotifiesAdminsFortyTicksAfterJoining() throws Exception {
        start();
        assertTrue(logs.contains("INFO Hay una nueva versión disponible: 1.1.0 (tienes la 1.0.0)."));
        steve.setOp(true);
        server.quit(steve);
        server.join(steve);
        Player player = server.join("Player");
        // Steve has just rejoined as an op. Nothing arrives after 39 ticks, the notice comes on
        // the fortieth, and the non-op player gets nothing.
        server.tick(39);
        assertTrue(steve.seen.isEmpty());
        server.tick(1);
        assertTrue(last(steve.seen).contains("Hay una nueva versión de xPickup disponible."));
        assertTrue(last(steve.seen).endsWith("<https://modrinth.com/project/xpickup>"));
        assertTrue(player.seen.isEmpty());
    }

    @Test
    void sameVersionSetsNothing() throws Exception {
        // A one-entry list naming 1.0.0, the version in plugin.yml, makes the check report the
        // current version as the latest.
        Path list = Files.writeString(folder.toPath().resolve("versions.json"), "[{\"version_number\": \"1.0.0\"}]");
        System.setProperty("xpickup.update-url", list.toUri().toString());
        start();
        assertFalse(plugin.isUpdateAvailable());
        assertTrue(logs.contains("INFO Estás usando la última versión (1.0.0)."));
    }

    @Test
    void unreachableListWarnsAndSetsNothing() throws Exception {
        // A file address with no file behind it makes the read fail, and the check only logs a
        // warning, which is the first log record.
        System.setProperty("xpickup.update-url", folder.toURI() + "missing.json");
        start();
        assertFalse(plugin.isUpdateAvailable());
        assertTrue(logs.get(0).startsWith("WARNING No se pudo comprobar si hay actualizaciones"));
    }
}
