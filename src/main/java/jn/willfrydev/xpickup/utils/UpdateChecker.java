/*
 * Asks Modrinth for the project's versions off the main thread and marks an update as available
 * when the newest one differs from the version in plugin.yml. The system property
 * xpickup.update-url replaces the whole address, so a server without internet can point it at a
 * local copy of the list.
 */
package jn.willfrydev.xpickup.utils;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jn.willfrydev.xpickup.XPickup;

import org.bukkit.Bukkit;

public class UpdateChecker {

    private final XPickup plugin;
    private final String projectId;

    public UpdateChecker(XPickup plugin, String projectId) {
        this.plugin = plugin;
        this.projectId = projectId;
    }

    public void check() {
        String address = System.getProperty("xpickup.update-url", "https://api.modrinth.com/v2/project/" + projectId + "/version");
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                URLConnection connection = new URL(address).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                String body;
                try (InputStream in = connection.getInputStream()) {
                    body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                // Modrinth lists the newest version first, so the first version_number is the latest.
                Matcher matcher = Pattern.compile("\"version_number\"\\s*:\\s*\"([^\"]+)\"").matcher(body);
                if (!matcher.find()) {
                    throw new IllegalStateException("la respuesta no trae ninguna versión");
                }
                String latest = matcher.group(1);
                String current = plugin.getDescription().getVersion();
                if (latest.equals(current)) {
                    plugin.getLogger().info("Estás usando la última versión (" + current + ").");
                } else {
                    plugin.setUpdateAvailable(true);
                    plugin.getLogger().info("Hay una nueva versión disponible: " + latest + " (tienes la " + current + ").");
                }
            } catch (Exception e) {
                plugin.getLogger().warning("No se pudo comprobar si hay actualizaciones: " + e);
            }
        });
    }
}
