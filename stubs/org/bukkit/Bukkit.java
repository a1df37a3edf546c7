// Stand-in for the Bukkit API: only the members that Chestlock calls.
package org.bukkit;

import org.bukkit.plugin.PluginManager;

public final class Bukkit {
	/** Set anew by the stand-in server at each start. */
	public static PluginManager pluginManager;

	public static PluginManager getPluginManager() {
		return pluginManager;
	}
}
