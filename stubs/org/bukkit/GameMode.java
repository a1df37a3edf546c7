// Stand-in for the Bukkit API: only the members that Chestlock calls.
package org.bukkit;

public enum GameMode {
	SURVIVAL, CREATIVE
}
