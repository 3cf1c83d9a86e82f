/*
 * Handles the xpickup command. With no arguments, a player toggles their own auto pickup and the
 * console gets help; otherwise a switch routes the toggle, reload and help subcommands. Toggling
 * edits the plugin's shared opt-out set directly, and reload calls loadConfigs on the same
 * ConfigManager instance that the listener holds.
 */
package jn.willfrydev.xpickup.commands;

import java.util.Set;
import java.util.UUID;

import jn.willfrydev.xpickup.XPickup;
import jn.willfrydev.xpickup.managers.ConfigManager;
import jn.willfrydev.xpickup.managers.MessageManager;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class PickupCommand implements CommandExecutor {

    private final XPickup plugin;
    private final ConfigManager configManager;
    private final MessageManager messageManager;

    public PickupCommand(XPickup plugin) {
        this.plugin = plugin;
        // The manager references are captured once, so the plugin must create them before it
        // constructs this command.
        this.configManager = plugin.getConfigManager();
        this.messageManager = plugin.getMessageManager();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            if (sender instanceof Player) {
                togglePickup((Player) sender);
            } else {
                messageManager.sendHelpMessage(sender);
            }
            return true;
        }

        // Subcommands match case-insensitively, and anything unrecognised falls through to the
        // help message, as help itself does.
        switch (args[0].toLowerCase()) {
            case "toggle":
                if (!(sender instanceof Player)) {
                    messageManager.sendPrefixedMessage(sender, "player-only");
                    return true;
                }
                togglePickup((Player) sender);
                break;
            case "reload":
                if (!sender.hasPermission("xpickup.admin")) {
                    messageManager.sendPrefixedMessage(sender, "no-permission");
                    return true;
                }
                configManager.loadConfigs();
                messageManager.sendPrefixedMessage(sender, "reload");
                break;
            case "help":
            default:
                messageManager.sendHelpMessage(sender);
                break;
        }

        // Always returning true stops Bukkit from printing the command's usage text, even for
        // unknown subcommands.
        return true;
    }

    private void togglePickup(Player player) {
        // This xpickup.use check covers both the bare command and the toggle subcommand.
        if (!player.hasPermission("xpickup.use")) {
            messageManager.sendPrefixedMessage(player, "no-permission");
            return;
        }

        Set<UUID> disabledList = plugin.getAutoPickupDisabled();
        UUID playerUUID = player.getUniqueId();

        // Presence in the set means off, so removing the UUID turns pickup on and adding it turns
        // pickup off.
        if (disabledList.contains(playerUUID)) {
            disabledList.remove(playerUUID);
            messageManager.sendPrefixedMessage(player, "pickup-toggled-on");
        } else {
            disabledList.add(playerUUID);
            messageManager.sendPrefixedMessage(player, "pickup-toggled-off");
        }
    }
}
