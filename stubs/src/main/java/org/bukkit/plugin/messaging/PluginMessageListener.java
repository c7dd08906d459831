// Stand-in of the Bukkit API: what Hermes and helper call.
package org.bukkit.plugin.messaging;

public interface PluginMessageListener {
}
