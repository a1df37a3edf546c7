// Stand-in for the Bukkit API: only the members that Chestlock calls.
package org.bukkit.entity;

public interface Damageable {
	double getHealth();

	void setHealth(double health);
}
