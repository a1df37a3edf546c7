// Stand-in for the Bukkit API: only the members that Chestlock calls.
package org.bukkit;

public enum Material {
	AIR, STONE, DIRT, CHEST, HOPPER
}
