// Stand-in of the Bukkit API: what Hermes and helper call.
package org.bukkit;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginManager;

public interface Server {
    PluginManager getPluginManager();

    boolean isPrimaryThread();

    CommandSender getConsoleSender();

    PluginCommand getPluginCommand(String name);
}
