// Stand-in for the Bukkit API: only the members that Chestlock calls.
package org.bukkit.command;

public interface CommandSender {
}
