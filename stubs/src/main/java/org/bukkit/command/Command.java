// Stand-in of the Bukkit API: what Hermes and helper call.
package org.bukkit.command;

public abstract class Command {
}
