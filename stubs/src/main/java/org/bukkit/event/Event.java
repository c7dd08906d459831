// Stand-in of the Bukkit API: what Hermes and helper call.
package org.bukkit.event;

public abstract class Event {
}
