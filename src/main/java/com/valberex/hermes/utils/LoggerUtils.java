/*
 * Sends text to a command sender after turning '&' colour codes into section-sign codes. log sends
 * to the console sender and puts Entry.PREFIX in brackets in front, so '&' codes in the prefix are
 * translated too.
 */
package com.valberex.hermes.utils;

import com.valberex.hermes.Entry;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public class LoggerUtils {
    /**
     * 输出到控制台，带服务器前缀
     */
    public static void log(String message) {
        sendMessage("[" + Entry.PREFIX + "] " + message, Bukkit.getServer().getConsoleSender());
    }

    public static void sendMessage(String message, CommandSender sender) {
        sender.sendMessage(replaceColor(message));
    }

    /**
     * 转换 & 颜色代码
     */
    public static String replaceColor(String message) {
        return ChatColor.translateAlternateColorCodes('&', message);
    }
}
