// Stand-in for the Bukkit API: only the members that Chestlock calls.
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.Set;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;

public class Player implements CommandSender, Damageable {
	private final String name;
	private final boolean op;
	private final GameMode gameMode;
	private final PrintStream out;
	private double health = 20;
	/** What getTargetBlock gives: air in no world until the server sets it. */
	public Block target = new Block(null, 0, 0, 0);

	public Player(String name, boolean op, GameMode gameMode, PrintStream out) {
		this.name = name;
		this.op = op;
		this.gameMode = gameMode;
		this.out = out;
	}

	public String getName() {
		return name;
	}

	public void sendMessage(String message) {
		out.println(name + ": " + message);
	}

	/** Chestlock's permissions are given to ops by default. */
	public boolean hasPermission(String permission) {
		return op;
	}

	public GameMode getGameMode() {
		return gameMode;
	}

	public Block getTargetBlock(Set<Material> transparent, int maxDistance) {
		return target;
	}

	public void openInventory(Inventory inventory) {
		out.println(name + " opens " + inventory);
	}

	@Override
	public double getHealth() {
		return health;
	}

	@Override
	public void setHealth(double health) {
		out.println(name + " health " + this.health + " -> " + health);
		this.health = health;
	}
}
