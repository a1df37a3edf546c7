// Stand-in for the Bukkit API: only the members that Chestlock calls.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

public class Chest {
	private final Inventory inventory;

	public Chest(Block block) {
		inventory = new Inventory("the chest at " + block.getX() + " " + block.getY() + " " + block.getZ());
	}

	public Inventory getInventory() {
		return inventory;
	}
}
