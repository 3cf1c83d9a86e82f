package jn.willfrydev.xpickup;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Runs each test on a fresh stand-in server that loads the plugin from its plugin.yml. */
abstract class ServerTest {

    @TempDir
    File folder;
    Server server;
    XPickup plugin;
    Player steve;
    final List<String> logs = new ArrayList<>();
    private final Logger logger = Logger.getLogger("xPickup");

    @BeforeEach
    void createServer() {
        server = new Server(folder);
        logger.addHandler(new Handler() {
            public void publish(LogRecord record) { logs.add(record.getLevel() + " " + record.getMessage()); }
            public void flush() {}
            public void close() {}
        });
    }

    /** Loads the plugin, waits for its update check, and lets Steve join. */
    void start() throws Exception {
        plugin = (XPickup) server.load(getClass().getClassLoader());
        server.waitForAsyncTasks();
        steve = server.join("Steve");
    }

    /** Edits a file in the plugin's data folder, then reloads from the console. */
    void edit(String file, String from, String to) throws Exception {
        Path path = folder.toPath().resolve("plugins/xPickup/" + file);
        String text = Files.readString(path);
        Assertions.assertTrue(text.contains(from), from);
        Files.writeString(path, text.replace(from, to));
        server.dispatchCommand(server.getConsoleSender(), "xpickup reload");
    }

    static int count(Player player, Material type) { return player.getInventory().count(type); }

    static String last(List<String> lines) { return lines.get(lines.size() - 1); }
}
