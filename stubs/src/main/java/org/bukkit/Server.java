// Stands in for the Minecraft server: loads plugins, dispatches commands and events, ticks the scheduler, runs the console.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

import org.yaml.snakeyaml.Yaml;

/**
 * One object is the server, its plugin manager, its services manager and its scheduler. Time moves
 * only when tick is called, so a caller decides how many ticks pass.
 */
public class Server implements BukkitScheduler {

    private final File folder;
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final List<Object[]> handlers = new ArrayList<>();
    private final Map<Class<?>, RegisteredServiceProvider<?>> services = new HashMap<>();
    private final Map<String, World> worlds = new HashMap<>();
    private final List<Player> online = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final List<Thread> asyncThreads = new ArrayList<>();
    private long currentTick;
    /** What the console was sent, for tests to read. */
    public final List<String> consoleSeen = new ArrayList<>();
    private final CommandSender console = new CommandSender() {
        public void sendMessage(String message) {
            consoleSeen.add(message);
            print(message);
        }

        public boolean hasPermission(String permission) { return true; }
    };

    public Server(File folder) {
        this.folder = folder;
        Bukkit.server = this;
    }

    /** Enables every jar in plugins/, then runs each line of standard input as a console command until stop. */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %4$s: %5$s%n");
        Server server = new Server(new File("."));
        if (Boolean.getBoolean("standin.vault")) {
            server.addVault(new Economy());
        }
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.load(new URLClassLoader(new URL[]{jar.toURI().toURL()}, Server.class.getClassLoader()));
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            if (!line.isBlank()) {
                server.dispatchCommand(server.console, line);
            }
        }
        server.shutdown();
        server.waitForAsyncTasks();
        System.exit(0);
    }

    public static void print(String line) {
        System.out.println(line.replace("§a", "\u001b[92m").replace("§c", "\u001b[91m").replace("§7", "\u001b[37m")
                .replaceAll("§.", "") + "\u001b[0m");
    }

    /** Creates, registers and enables the plugin that plugin.yml on the loader names. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(ClassLoader loader) throws Exception {
        PluginDescriptionFile description = new PluginDescriptionFile(new Yaml().load(loader.getResourceAsStream("plugin.yml")));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(folder, "plugins/" + description.getName()));
        ConfigurationSection declared = description.getConfigurationSection("commands");
        for (String name : declared == null ? List.<String>of() : declared.getKeys(false)) {
            Command command = new Command(name, declared.getString(name + ".usage", "/<command>"));
            commands.put(name.toLowerCase(), command);
            declared.getStringList(name + ".aliases").forEach(alias -> commands.put(alias.toLowerCase(), command));
        }
        // Permission names hold dots, so their entries are read as plain maps, not by path.
        Object permissions = description.get("permissions");
        if (permissions != null) {
            ((Map<String, Map<String, Object>>) permissions).forEach((name, entry) ->
                    permissionDefaults.put(name, String.valueOf(entry.getOrDefault("default", "op"))));
        }
        plugins.add(plugin);
        plugin.setEnabled(true);
        return plugin;
    }

    /** Makes a plugin named Vault exist and, when given, registers the economy behind it. */
    public void addVault(Economy economy) {
        JavaPlugin vault = new JavaPlugin() {};
        vault.init(this, new PluginDescriptionFile(Map.of("name", "Vault", "version", "1.7")), new File(folder, "plugins/Vault"));
        plugins.add(vault);
        vault.setEnabled(true);
        if (economy != null) {
            services.put(Economy.class, new RegisteredServiceProvider<>(economy));
        }
    }

    public void shutdown() {
        for (JavaPlugin plugin : plugins) {
            plugin.setEnabled(false);
        }
    }

    public Server getPluginManager() { return this; }
    public Server getServicesManager() { return this; }
    public CommandSender getConsoleSender() { return console; }
    public List<Player> getOnlinePlayers() { return online; }
    public World getWorld(String name) { return worlds.computeIfAbsent(name, World::new); }
    public Command getPluginCommand(String name) { return commands.get(name.toLowerCase()); }
    public String getPermissionDefault(String permission) { return permissionDefaults.getOrDefault(permission, "op"); }

    public Plugin getPlugin(String name) {
        return plugins.stream().filter(plugin -> plugin.getName().equals(name)).findFirst().orElse(null);
    }

    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return (RegisteredServiceProvider<T>) services.get(service);
    }

    /** A new player joins at the spawn of "world". */
    public Player join(String name) { return join(new Player(name, new Location(getWorld("world"), 0, 64, 0))); }

    /** The player comes online, again if they had quit, and the join event fires. */
    public Player join(Player player) {
        online.add(player);
        callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(Player player) { online.remove(player); }

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                handlers.add(new Object[]{listener, method});
            }
        }
    }

    /** Runs the handlers that take the event, LOWEST to MONITOR, skipping ignoreCancelled ones once it is cancelled. */
    public void callEvent(Event event) {
        for (EventPriority priority : EventPriority.values()) {
            for (Object[] handler : handlers) {
                Method method = (Method) handler[1];
                EventHandler annotation = method.getAnnotation(EventHandler.class);
                if (annotation.priority() == priority && method.getParameterTypes()[0].isInstance(event)
                        && !(annotation.ignoreCancelled() && event.isCancelled())) {
                    try {
                        method.invoke(handler[0], event);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("No se pudo pasar el evento a " + method, e);
                    }
                }
            }
        }
    }

    /** Finds the command by name or alias and runs it; false when there is no such command. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().split(" +");
        Command command = getPluginCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Comando desconocido: " + words[0]);
            return false;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        return true;
    }

    /** Completes the last word of a partly typed command line. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        Command command = getPluginCommand(words[0]);
        return command == null ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private static class Task implements BukkitTask {
        final Runnable runnable;
        final long period;
        long next;
        boolean cancelled;

        Task(Runnable runnable, long next, long period) {
            this.runnable = runnable;
            this.next = next;
            this.period = period;
        }

        public void cancel() { cancelled = true; }
    }

    /** A delay below one tick runs on the next tick; a period of zero runs once. */
    public synchronized BukkitTask runTaskTimer(Plugin plugin, Runnable runnable, long delay, long period) {
        Task task = new Task(runnable, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    public BukkitTask runTask(Plugin plugin, Runnable runnable) { return runTaskTimer(plugin, runnable, 0, 0); }
    public BukkitTask runTaskLater(Plugin plugin, Runnable runnable, long delay) { return runTaskTimer(plugin, runnable, delay, 0); }

    public synchronized BukkitTask runTaskAsynchronously(Plugin plugin, Runnable runnable) {
        Thread thread = new Thread(runnable);
        asyncThreads.add(thread);
        thread.start();
        return new Task(runnable, -1, 0);
    }

    public void waitForAsyncTasks() throws InterruptedException {
        for (Thread thread : List.copyOf(asyncThreads)) {
            thread.join();
        }
    }

    /** Each tick ages every entity by one tick, then runs the tasks that are due. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            currentTick++;
            for (World world : worlds.values()) {
                for (Entity entity : world.getEntities()) {
                    entity.setTicksLived(entity.getTicksLived() + 1);
                }
            }
            List<Task> due;
            synchronized (this) {
                due = new ArrayList<>(tasks);
            }
            for (Task task : due) {
                if (!task.cancelled && task.next == currentTick) {
                    task.runnable.run();
                    task.next += task.period;
                    task.cancelled |= task.period <= 0;
                }
            }
            synchronized (this) {
                tasks.removeIf(task -> task.cancelled);
            }
        }
    }
}
