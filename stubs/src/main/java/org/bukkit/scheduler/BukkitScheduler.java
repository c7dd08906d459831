// Stand-in of the Bukkit API: what Hermes and helper call.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
    /** Runs the task on the server's main thread. */
    void runTask(Plugin plugin, Runnable task);

    /** Runs the task off the main thread. */
    void runTaskAsynchronously(Plugin plugin, Runnable task);
}
