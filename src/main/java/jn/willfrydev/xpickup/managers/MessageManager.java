/*
 * Turns message text into colored chat strings and sends it to command senders or players. Text is
 * looked up by key through ConfigManager and may get the prefix prepended. It then passes through
 * colorize, which expands &#RRGGBB hex codes into Spigot's §x form before translating &-style
 * legacy codes. Full-inventory notices go out over chat, the action bar or a title, depending on
 * flags in config.yml. The ConfigManager reference is captured once in the constructor, so it must
 * already exist when this manager is built.
 */
package jn.willfrydev.xpickup.managers;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jn.willfrydev.xpickup.XPickup;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class MessageManager {

    private final XPickup plugin;
    private final ConfigManager configManager;
    /**
     * Matches "&#" followed by exactly six hex digits, with group 1 capturing the digits.
     */
    private final Pattern hexPattern = Pattern.compile("&#([a-fA-F0-9]{6})");

    public MessageManager(XPickup plugin) {
        this.plugin = plugin;
        this.configManager = plugin.getConfigManager();
    }

    public String colorize(String message) {
        if (message == null || message.isEmpty()) return "";
        Matcher matcher = hexPattern.matcher(message);
        // Each 8-character &#RRGGBB code grows to 14 characters, so the extra capacity is only a
        // sizing hint and the buffer still grows if needed.
        StringBuffer buffer = new StringBuffer(message.length() + 4 * 8);
        while (matcher.find()) {
            String group = matcher.group(1);
            // For example, &#FF8800 becomes §x§F§F§8§8§0§0, the per-digit sequence that Spigot
            // clients read as a hex color. The replacement text contains no $ or backslash, so no
            // escaping is needed.
            matcher.appendReplacement(buffer, "§x" + "§" + group.charAt(0) + "§" + group.charAt(1) + "§" + group.charAt(2) + "§" + group.charAt(3) + "§" + group.charAt(4) + "§" + group.charAt(5));
        }
        // Hex codes are expanded first, and any remaining & codes such as &c are then translated
        // to § form.
        return ChatColor.translateAlternateColorCodes('&', matcher.appendTail(buffer).toString());
    }

    public String getMessage(String key) {
        return configManager.getMessage(key);
    }

    public String getPrefixedMessage(String key) {
        String prefix = getMessage("prefix");
        String message = getMessage(key);
        // Neither part can be null because ConfigManager supplies a placeholder. The two parts are
        // joined with no separator, so any spacing must come from messages.yml.
        return prefix + message;
    }

    public void sendMessage(CommandSender sender, String message) {
        sender.sendMessage(colorize(message));
    }
    
    public void sendPrefixedMessage(CommandSender sender, String messageKey) {
        sendMessage(sender, getPrefixedMessage(messageKey));
    }

    public void sendHelpMessage(CommandSender sender) {
        List<String> helpMessage = configManager.getHelpMessage();
        // Each configured line is colorized and sent as its own chat message.
        for (String line : helpMessage) {
            sendMessage(sender, line);
        }
    }
    
    public void handleFullInventoryMessages(Player player) {
        // The message is built once and reused across every enabled channel, and chat and action
        // bar can both fire for the same event.
        String fullInvMessage = getPrefixedMessage("inventory-full");

        if (configManager.useChatForFullInv()) {
            player.sendMessage(colorize(fullInvMessage));
        }
        if (configManager.useActionbarForFullInv()) {
            // The action bar goes through the Bungee chat API, wrapping the already-colored legacy
            // string in a TextComponent.
            player.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(colorize(fullInvMessage)));
        }
        if (configManager.isTitleForFullInvEnabled()) {
            sendFullInventoryTitle(player);
        }
    }

    private void sendFullInventoryTitle(Player player) {
        FileConfiguration config = plugin.getConfig();
        ConfigurationSection titleSection = config.getConfigurationSection("inventory-full-message.title");
        // The caller has already checked the enabled flag, but the section itself may still be
        // absent, in which case nothing is shown.
        if (titleSection == null) return;

        String title = colorize(titleSection.getString("title", ""));
        String subtitle = colorize(titleSection.getString("subtitle", ""));
        // Timings are in ticks, so the defaults 10 + 40 + 10 give 60 ticks, which is three seconds
        // at 20 ticks per second.
        int fadeIn = titleSection.getInt("fade-in", 10);
        int stay = titleSection.getInt("stay", 40);
        int fadeOut = titleSection.getInt("fade-out", 10);

        player.sendTitle(title, subtitle, fadeIn, stay, fadeOut);
    }
}
