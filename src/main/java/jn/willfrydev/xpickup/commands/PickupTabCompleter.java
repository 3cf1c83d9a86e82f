/*
 * Suggests the subcommands for the first argument that start with what the sender typed, then
 * hides the ones the sender lacks permission for.
 */
package jn.willfrydev.xpickup.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.util.StringUtil;

public class PickupTabCompleter implements TabCompleter {

    private static final List<String> SUB_COMMANDS = Arrays.asList("toggle", "reload", "help");

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            List<String> completions = new ArrayList<>();
            StringUtil.copyPartialMatches(args[0], SUB_COMMANDS, completions);

            // Filtering happens after matching: typing r yields reload, which is then removed for
            // a sender without xpickup.admin, leaving an empty list.
            completions.removeIf(s -> s.equalsIgnoreCase("toggle") && !sender.hasPermission("xpickup.use"));
            completions.removeIf(s -> s.equalsIgnoreCase("reload") && !sender.hasPermission("xpickup.admin"));

            return completions;
        }

        // Returning an empty list rather than null suppresses Bukkit's default player-name
        // suggestions for later arguments.
        return new ArrayList<>();
    }
}
