// Stands in for the Bukkit API: a command from plugin.yml, run through its executor and completer.
package org.bukkit.command;

import java.util.List;

public class Command {

    private final String name;
    private final String usage;
    private CommandExecutor executor;
    private TabCompleter completer;

    public Command(String name, String usage) {
        this.name = name;
        this.usage = usage;
    }

    public String getName() { return name; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }

    /** Shows the usage from plugin.yml when the executor returns false. */
    public boolean execute(CommandSender sender, String label, String[] args) {
        if (executor.onCommand(sender, this, label, args)) {
            return true;
        }
        for (String line : usage.replace("<command>", label).split("\n")) {
            sender.sendMessage(line);
        }
        return false;
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return completer == null ? List.of() : completer.onTabComplete(sender, this, alias, args);
    }
}
