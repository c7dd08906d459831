// Stand-in of the Bukkit API: what Hermes and helper call.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    UUID getUniqueId();

    boolean isOnline();

    boolean isOp();

    boolean hasPlayedBefore();
}
