// Stand-in for the Bukkit API: only the members that Chestlock calls.
package org.bukkit.event;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/** What every event here has: the player who caused it, its block, and whether it is cancelled. */
public abstract class Event {
	private final Player player;
	private final Block block;
	private boolean cancelled;

	protected Event(Player player, Block block) {
		this.player = player;
		this.block = block;
	}

	public Player getPlayer() {
		return player;
	}

	public Block getBlock() {
		return block;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
