// Stand-in of the Bukkit API: what Hermes and helper call.
package org.bukkit.plugin;

public interface Plugin {
    String getName();
}
