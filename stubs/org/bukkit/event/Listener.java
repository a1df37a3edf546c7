// Stand-in for the Bukkit API: only the members that Chestlock calls.
package org.bukkit.event;

public interface Listener {
}
