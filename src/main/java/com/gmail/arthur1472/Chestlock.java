/*
 * Locks chests to the player who places or claims them, and stores each lock in a YAML section
 * keyed by the chest's coordinates. Block place and break events add or drop locks. Chest clicks
 * are checked against the stored owner, the friend list and the public flag, and the /cl and
 * /chest commands edit those same entries. Both YAML objects are shared by every handler, so
 * onEnable must create the files and load them before any event or command reads them. Only the
 * chest data is written back, in onDisable.
 */
package com.gmail.arthur1472;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Acts as both the plugin and its own event listener, so onEnable registers this instance for
 * events.
 */
public class Chestlock extends JavaPlugin implements Listener {
	/**
	 * Location of chests.yml in the plugin data folder, set in onEnable and used by firstRun,
	 * loadYamls and saveYamls.
	 */
	public File chestsFile;
	/**
	 * In-memory chest locks, under paths like "chests.<x><y><z>.owner", ".friends" and ".public";
	 * for a block at 10, 64, -5 the section is "chests.1064-5".
	 */
	private FileConfiguration chests;
	public File configFile;
	/**
	 * Settings read as strings by the handlers; getString on a stored boolean true yields "true",
	 * which is what the equality checks compare against.
	 */
	private FileConfiguration config;
	public String version = "1.3";
	@EventHandler
	public void onBlockBreak(BlockBreakEvent event) {
		Block b = event.getBlock();
		Player player = event.getPlayer();
		// Breaking a chest only unlocks it when the option is on and the breaker is the recorded
		// owner; names are stored lowercased, so the player's name is lowercased before comparing.
		if ("true".equals(config.getString("Chestlock.Unlock-on-break")) && b.getType() == Material.CHEST) {
			if (chests.contains("chests." + b.getX() + b.getY() + b.getZ() + ".owner") && chests.getString("chests." + b.getX() + b.getY() + b.getZ() + ".owner").equals(player.getName().toLowerCase())) {
				// Setting the whole section to null drops owner, friends and public flag together,
				// so a new chest at the same spot starts unlocked.
				chests.set("chests." + b.getX() + b.getY() + b.getZ(), null);
				player.sendMessage("This chest is now unlocked");
			}
		}
	}
	@EventHandler
	public void onBlockPlace(BlockPlaceEvent event) {
		Block b = event.getBlock();
		Player player = event.getPlayer();
		// Placing a chest overwrites any existing entry's owner with the placer, lowercased to
		// match how every other check compares names.
		if ("true".equals(config.getString("Chestlock.Lock-on-place")) && b.getType() == Material.CHEST) {
			chests.set("chests." + b.getX() + b.getY() + b.getZ() + ".owner", player.getName()
					.toLowerCase());
			player.sendMessage("This chest is now locked");
		}
		
		// A hopper placed under someone else's locked chest could drain it
		if (b.getType() == Material.HOPPER) {
			// Only the block directly above the new hopper is checked.
			Block check = b.getWorld().getBlockAt(b.getX(), b.getY() + 1, b.getZ());
			if (check.getType() == Material.CHEST && chests.contains("chests." + check.getX() + check.getY() + check.getZ() + ".owner")) {
				// The owner may still place a hopper under their own chest; any other player has
				// the placement cancelled.
				if (!chests.getString("chests." + check.getX() + check.getY() + check.getZ() + ".owner").equals(player.getName().toLowerCase())) {
					player.sendMessage("Don't try to steal someone else's stuff with a hopper.");
					event.setCancelled(true);
				}
			}
		}
		
	}

	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent e) {
		try {	
			Player player = e.getPlayer();

			// Only clicks on a block matter; air clicks and physical actions fall through
			// untouched.
			if (e.getAction() == Action.LEFT_CLICK_BLOCK
					|| e.getAction() == Action.RIGHT_CLICK_BLOCK) {
				Block b = e.getClickedBlock();
				if(b.getType() == null){
					player.sendMessage("type is null");
				} else if (b.getType() == Material.CHEST) {
					// No owner entry or an empty owner string means the chest is unlocked, and the
					// event is explicitly left uncancelled.
					if (!chests.contains("chests." + b.getX() + b.getY() + b.getZ()	+ ".owner")) {
						e.setCancelled(false);
					} else if ("".equals(chests.getString("chests." + b.getX() + b.getY() + b.getZ() + ".owner"))) {
						e.setCancelled(false);
					} else if (!"".equals(chests.getString("chests." + b.getX() + b.getY() + b.getZ() + ".owner"))) {
						// The owner's left click is left as it is and a right click is
						// uncancelled, so the owner can both open and break the chest.
						if (chests.getString("chests." + b.getX() + b.getY() + b.getZ()
								+ ".owner").matches(player.getName().toLowerCase())) {
							if (e.getAction() == Action.LEFT_CLICK_BLOCK) {

							} else if (e.getAction() == Action.RIGHT_CLICK_BLOCK) {
								e.setCancelled(false);
							}
						} else if (chests.contains("chests." + b.getX() + b.getY() + b.getZ() + ".friends") && !"true".equals(chests.getString("chests." + b.getX() + b.getY() + b.getZ() + ".public"))) {
							// Friends are stored as one comma-joined lowercase string, so
							// "bob,amy" gives access to bob and amy.
							if (Arrays.asList(chests.getString("chests." + b.getX() + b.getY() + b.getZ() + ".friends").split(",")).contains(player.getName().toLowerCase())) {
								if (e.getAction() == Action.LEFT_CLICK_BLOCK) {
									// Friends and public users may open the chest with a right
									// click, but their left clicks are cancelled so they cannot
									// break it.
									e.setCancelled(true);
								} else if (e.getAction() == Action.RIGHT_CLICK_BLOCK) {
									e.setCancelled(false);
								}
							} else {
								notallowed(player, e, b);
							}
						} else if (chests.contains("chests." + b.getX() + b.getY() + b.getZ() + ".public")) {
							if ("true".equals(chests.getString("chests." + b.getX() + b.getY() + b.getZ() + ".public"))) {
								if (e.getAction() == Action.LEFT_CLICK_BLOCK) {
									e.setCancelled(true);
								} else if (e.getAction() == Action.RIGHT_CLICK_BLOCK) {
									e.setCancelled(false);
								}
							} else {
								notallowed(player, e, b);
							}
						} else {
							notallowed(player, e, b);
						}
					}
				}
			}
		} catch (NullPointerException ee) {
			ee.printStackTrace();
		}
	}
    /**
     * Denies a click on a locked chest: tells the player the owner's name, optionally hurts them,
     * then cancels the event.
     */
    public void notallowed(Player player, PlayerInteractEvent e, Block b) {
        player.sendMessage("This chest has been locked by " + chests			.getString("chests." + b.getX() + b.getY() 					+ b.getZ() 					+ ".owner"));
		// Damage is skipped for players in creative mode even when enabled.
		if("true".equals(config.getString("Chestlock.Damage")) && player.getGameMode() != GameMode.CREATIVE){
			// The amount is read as a string and doubled before use; with the default "10" a
			// player loses 20 health, and anyone at 20 or less is set to exactly 0 instead of
			// going negative.
			Double dmg = Double.parseDouble(config.getString("Chestlock.Damage-amount"));
			if(player.getHealth() <= dmg * 2){
				player.setHealth(0);
			} else {
				player.setHealth(player.getHealth() - dmg * 2);
			}
		}
		// Cancelling last means the click is blocked whether or not damage was applied.
		e.setCancelled(true);
		}
	@Override
	public void onEnable() {
		this.getLogger().info("Chestlock is loading!");
		// Registration comes first so the handlers are active, but they depend on the YAML objects
		// created and loaded just below.
		Bukkit.getPluginManager().registerEvents(this, this);
		chestsFile = new File(getDataFolder(), "chests.yml");
		configFile = new File(getDataFolder(), "config.yml");
		this.chests = new YamlConfiguration();
		this.config = new YamlConfiguration();
		try {
			// firstRun must run before loadYamls so both files exist when they are loaded; its
			// failures are printed and loading is still attempted.
			firstRun();
		} catch (Exception e) {
			e.printStackTrace();
		}
		loadYamls();
	}
	@Override
	public void onDisable() {

		this.getLogger().info("Chestlock is saving!");
		// Only the chest data is saved; the settings object is never written back here.
		saveYamls();
	}

	/**
	 * Handles /cl and /chest the same way, choosing the subcommand by argument count first and the
	 * keyword second.
	 */
	public boolean onCommand(CommandSender sender, Command cmd,
			String label, String[] args) {
		if (cmd.getName().equalsIgnoreCase("cl") || cmd.getName().equalsIgnoreCase("chest")) {
			if (!(sender instanceof Player)) {
				// Returning false for console senders makes Bukkit reply with the command's usage
				// text; every player path returns true.
				return false;
			}
			Player player = (Player) sender;
			if (args.length == 0) {
				// The help lines echo whichever alias the player typed.
				String command = "";
				if(cmd.getName().equalsIgnoreCase("chest")){
					command = "/chest";
				} else {
					command = "/cl";
				}
				player.sendMessage(org.bukkit.ChatColor.RED + "[Chestlock] " + org.bukkit.ChatColor.WHITE + command +", This will show the help for this plugin.");
				player.sendMessage(org.bukkit.ChatColor.RED + "[Chestlock] " + org.bukkit.ChatColor.WHITE + command +" lock, This will lock the chest you are looking to.");
				player.sendMessage(org.bukkit.ChatColor.RED + "[Chestlock] " + org.bukkit.ChatColor.WHITE + command +" unlock, This will unlock the chest you are looking to, if it belongs to you.");
				player.sendMessage(org.bukkit.ChatColor.RED + "[Chestlock] " + org.bukkit.ChatColor.WHITE + command +" owner, This will show you the owner of the chest.");
				player.sendMessage(org.bukkit.ChatColor.RED + "[Chestlock] " + org.bukkit.ChatColor.WHITE + command +" give NAME, This will give the chest to NAME.");
				player.sendMessage(org.bukkit.ChatColor.RED + "[Chestlock] " + org.bukkit.ChatColor.WHITE + command +" friend add NAME, Adds NAME to the friend list.");
				player.sendMessage(org.bukkit.ChatColor.RED + "[Chestlock] " + org.bukkit.ChatColor.WHITE + command +" friend remove NAME, Removes NAME from the friend list.");
				// Admin help lines are shown only to holders of chestlock.admin or chestlock.all,
				// the same permissions checked by the admin subcommand.
				if(player.hasPermission("chestlock.admin") || player.hasPermission("chestlock.all")){
				player.sendMessage(org.bukkit.ChatColor.RED + "[Chestlock] " + org.bukkit.ChatColor.WHITE + command +" admin open, This will open a locked chest.");
				player.sendMessage(org.bukkit.ChatColor.RED + "[Chestlock] " + org.bukkit.ChatColor.WHITE + command +" admin override, This will set the chest owner to you.");
				}
			} else if (args.length == 1) {
				if (args[0].equalsIgnoreCase("lock")) {
					
					// The targeted block is found along the player's line of sight, up to 20
					// blocks away.
					Block b = player.getTargetBlock(null, 20);
					if (b.getType() == Material.CHEST) {
						if (!chests.contains("chests." + b.getX() + b.getY()
								+ b.getZ() + ".owner")) {
							chests.set("chests." + b.getX() + b.getY()
									+ b.getZ() + ".owner", player.getName()
									.toLowerCase());
							player.sendMessage("This chest has now been locked");
						}
						else if(chests.getString("chests." + b.getX() + b.getY()
								+ b.getZ() + ".owner") == null){
							chests.set("chests." + b.getX() + b.getY()
									+ b.getZ() + ".owner", player.getName()
									.toLowerCase());
							player.sendMessage("This chest has now been locked");
						} else {
							player.sendMessage("This chest has already been locked by " + chests			.getString("chests." + b.getX() + b.getY() 					+ b.getZ() 					+ ".owner"));
						}
					}else{
							player.sendMessage("Look towards a chest.");
						}
				} else if (args[0].equalsIgnoreCase("unlock")) {
					
					Block b = player.getTargetBlock(null, 20);
					if (b.getType() == Material.CHEST) {
						if (chests.contains("chests." + b.getX() + b.getY()
								+ b.getZ() + ".owner")) {
							if (chests.getString("chests." + b.getX() + b.getY()
									+ b.getZ() + ".owner").equals(player
									.getName().toLowerCase())) {
								// Unlocking removes the whole section, so friends and the public
								// flag are dropped with the owner.
								chests.set("chests." + b.getX() + b.getY()
										+ b.getZ(), null);
								player.sendMessage("This chest is now unlocked");
							} else if(chests
									.getString("chests." + b.getX() + b.getY()
											+ b.getZ() + ".owner") == null){
								player.sendMessage("This chest isn't locked");
							} else {
								player.sendMessage("This is not your chest, it got locked by "
										+ chests			.getString("chests." + b.getX() + b.getY() 					+ b.getZ() 					+ ".owner"));
							}
						} else {
							player.sendMessage("This chest isn't locked");
						}
					} else {
						player.sendMessage("Look towards a chest.");
					}
				} else if (args[0].equalsIgnoreCase("owner")) {
					
					Block b = player.getTargetBlock(null, 20);
					if (b.getType() == Material.CHEST) {
						if (chests.contains("chests." + b.getX() + b.getY()
								+ b.getZ() + ".owner")) {
							player.sendMessage("The owner of this chest is "
									+ chests
											.getString("chests." + b.getX()
													+ b.getY() + b.getZ()
													+ ".owner"));
						} else {
							player.sendMessage("This chest doesn't have an owner");
						}
					} else {
						player.sendMessage("Look towards a chest.");
					}
				} else if (args[0].equalsIgnoreCase("public")) {
					
					Block b = player.getTargetBlock(null, 20);
					if (b.getType() == Material.CHEST) {
						if (chests.contains("chests." + b.getX() + b.getY()
								+ b.getZ() + ".owner")) {
							// Only the owner can change visibility; a non-owner gets no reply at
							// all.
							if (chests.getString("chests." + b.getX() + b.getY()
									+ b.getZ() + ".owner").equals(player
									.getName().toLowerCase())) {
								// Stored as a boolean, which onPlayerInteract reads back as the
								// string "true".
								chests.set("chests." + b.getX() + b.getY()
										+ b.getZ() + ".public", true);
								player.sendMessage("This chest has now been set to public");
							}
						} else if (!chests.contains("chests." + b.getX() + b.getY()
								+ b.getZ() + ".owner")) {
							player.sendMessage("This chest doesn't have an owner");
						}
					} else {
						player.sendMessage("Look towards a chest.");
					}
				 
				} else if (args[0].equalsIgnoreCase("private")) {
					Block b = player.getTargetBlock(null, 20);
					if (b.getType() == Material.CHEST) {
						if (chests.contains("chests." + b.getX() + b.getY()
								+ b.getZ() + ".owner")) {
							if (chests.getString("chests." + b.getX() + b.getY()
									+ b.getZ() + ".owner").equals(player
									.getName().toLowerCase())) {
								// Storing false keeps the ".public" key, so onPlayerInteract takes
								// its public branch and denies non-owners.
								chests.set("chests." + b.getX() + b.getY()
										+ b.getZ() + ".public", false);
								player.sendMessage("This chest has now been set to private");
							}
						} else if (!chests.contains("chests." + b.getX() + b.getY()
								+ b.getZ() + ".owner")) {
							player.sendMessage("This chest doesn't have an owner");
						}
					} else {
						player.sendMessage("Look towards a chest.");
					}
				} 
			} else if (args.length == 2) {
				if (args[0].equalsIgnoreCase("admin")) {
					if (!player.hasPermission("chestlock.admin") && !player.hasPermission("chestlock.all")) {
						player.sendMessage("You don't have the right permissions to do this.");
					} else {
						// Override only claims a chest that already has an owner entry; an
						// unlocked chest is left as it is with no message.
						if(args[1].equalsIgnoreCase("override")){
							Block b = player.getTargetBlock(null, 20);
							if (b.getType() == Material.CHEST) {
								if (chests.contains("chests." + b.getX() + b.getY()
										+ b.getZ() + ".owner")) {
										chests.set("chests." + b.getX()
												+ b.getY() + b.getZ()
												+ ".owner", player.getName().toLowerCase());
										player.sendMessage("You just claimed this chest.");
								}
							} else {
								player.sendMessage("Look towards a chest.");
						}
						}
						if(args[1].equalsIgnoreCase("open")){
							Block b = player.getTargetBlock(null, 20);
							if (b.getType() == Material.CHEST) {
								try {
									// Opening the chest's inventory directly bypasses the interact
									// checks; a block state that is not a Chest is only logged.
									Chest chest = (Chest) b.getState();
									player.openInventory(chest.getInventory());
								} catch (ClassCastException e) {
										this.getLogger().info(e.getMessage());
								}
							} else {
								player.sendMessage("Look towards a chest.");
						}
						}
					}
				} else if (args[0].equalsIgnoreCase("give")) {
					
					Block b = player.getTargetBlock(null, 20);
					if (b.getType() == Material.CHEST) {
						if (chests.contains("chests." + b.getX() + b.getY()
								+ b.getZ() + ".owner")) {
							if (chests.getString("chests." + b.getX() + b.getY()
									+ b.getZ() + ".owner").equals(player
									.getName().toLowerCase())) {
								// The new owner name is lowercased like every stored owner, while
								// friends and the public flag stay as they were.
								chests.set(
										"chests." + b.getX() + b.getY()
												+ b.getZ() + ".owner",
										args[1].toLowerCase());
								player.sendMessage("You gave the chest to "
										+ args[1]);
							} else {
								player.sendMessage("This is not your chest, it got locked by "
										+ chests
												.getString("chests." + b.getX()
														+ b.getY() + b.getZ()
														+ ".owner"));
							}
						} else {
							player.sendMessage("This chest isn't locked");
						}
					} else {
						player.sendMessage("Look towards a chest.");
					}
				 
				}
			} else if (args.length == 3) {
				if (args[0].equalsIgnoreCase("friend")) {
					if (args[1].equalsIgnoreCase("add")) {
												Block b = player.getTargetBlock(null, 20);
						if (b.getType() == Material.CHEST) {
							if (chests.contains("chests." + b.getX() + b.getY()
									+ b.getZ() + ".owner")) {
								if (chests.getString("chests." + b.getX() 
										+ b.getY() 
										+ b.getZ() + ".owner")
										.equals(player.getName().toLowerCase())) {
									// An existing friend list is scanned case-insensitively before
									// appending, so adding "Amy" to "bob" gives "bob,amy" and
									// adding "AMY" again only prints a message.
									if (chests.contains("chests." + b.getX() + b.getY()
											+ b.getZ() + ".friends")) {
										String friends = chests.getString("chests." + b.getX() 
												+ b.getY() 
												+ b.getZ() + ".friends");
										boolean add = false;
										for (String friend : friends.split(",")) {
											if (friend.equalsIgnoreCase(args[2])) {
												player.sendMessage("This friend is already in the list of friends.");
												add = false;
												break;
											}
											add = true;
										}
										if (add == true) {
											chests.set("chests." + b.getX() + b.getY()
													+ b.getZ() + ".friends", friends + "," + args[2].toLowerCase());
											player.sendMessage("You just added " + args[2] + " as friend for this chest.");
										}
									} else {
												// With no list yet the friend becomes the whole
												// value, so no leading comma is written.
												chests.set("chests." + b.getX() + b.getY()
														+ b.getZ() + ".friends", args[2].toLowerCase());
												player.sendMessage("You just added " + args[2] + " as friend for this chest.");
									}
								} else {
									player.sendMessage("You don't own this chest so you can't add any friends.");
								}
							} else {
								player.sendMessage("This chest doesn't have an owner, so you can't add friends to this chest");
							}
						} else {
							player.sendMessage("Look towards a chest.");
						}	
					} 
					if (args[1].equalsIgnoreCase("remove")) {
												Block b = player.getTargetBlock(null, 20);
						if (b.getType() == Material.CHEST) {
							if (chests.contains("chests." + b.getX() + b.getY()
									+ b.getZ() + ".owner")) {
								if (chests.getString("chests." + b.getX() 
										+ b.getY() 
										+ b.getZ() + ".owner")
										.equals(player.getName().toLowerCase())) {
									if (chests.contains("chests." + b.getX() + b.getY()
											+ b.getZ() + ".friends")) {
										String friends = chests.getString("chests." + b.getX() 
												+ b.getY() 
												+ b.getZ() + ".friends");
										// The list is rebuilt keeping every name that does not
										// match, each followed by a comma; removing amy from
										// "bob,amy" stores "bob,".
										String newfriends = "";
										for (String friend : friends.split(",")) {
											if (!friend.toLowerCase().equalsIgnoreCase(args[2].toLowerCase())) {
												newfriends = newfriends + friend + ",";
											}
										}
										chests.set("chests." + b.getX() + b.getY()
												+ b.getZ() + ".friends", newfriends);
										player.sendMessage("You just removed " + args[2] + " as friend for this chest.");
										// Returns at once after a removal; an owner whose chest
										// has no friend list gets no message.
										return true;
									}
								} else {
									player.sendMessage("You don't own this chest so you can't add any friends.");
								}
							} else {
								player.sendMessage("This chest doesn't have an owner, so you can't add friends to this chest");
							}
						} else {
							player.sendMessage("Look towards a chest.");
						}	
					} 
				 
				}
			}
		}
		return true;
	}
	/**
	 * Writes the chest locks back to chests.yml; an IOException is printed and the in-memory data
	 * stays as it is.
	 */
	public void saveYamls() {
		try {
			this.chests.save(this.chestsFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both files are loaded in one try, so if chests.yml fails to load, config.yml is not loaded
	 * either.
	 */
	public void loadYamls() {
		try {
			this.chests.load(this.chestsFile);
			this.config.load(this.configFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the bundled default files into the data folder when they are missing, creating the
	 * folder first.
	 */
	private void firstRun() throws Exception {
		if (!this.chestsFile.exists()) {
			this.chestsFile.getParentFile().mkdirs();
			copy(getResource("chests.yml"), this.chestsFile);
		}
		if (!this.configFile.exists()) {
			this.configFile.getParentFile().mkdirs();
			copy(getResource("config.yml"), this.configFile);
			// config is still the empty object made in onEnable at this point, so the defaults are
			// set and saved over the copied config.yml, and loadYamls reads them back.
			if(!this.config.contains("Chestlock")){
				config.set("Chestlock.Lock-on-place", true);
				config.set("Chestlock.Unlock-on-break", true);
				config.set("Chestlock.Damage", true);
				config.set("Chestlock.Damage-amount", "10");
				config.save(configFile);
			}
		}
	}

	/**
	 * Copies a stream into a file in 1024-byte chunks until read reports no more bytes, then
	 * closes both streams.
	 */
	private void copy(InputStream in, File file) {
		try {
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[1024];
			int len;
			// Only len bytes of each read are written, so the final partial chunk carries no stale
			// buffer data.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			out.close();
			in.close();
		} catch (Exception e) {
		}
	}
}
