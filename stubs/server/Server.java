// Stand-in for the Minecraft server that hosts a Bukkit plug-in: it does the host's part and no more.
package server;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/** Reads one action a line until "stop" or the end of input; see the README. */
public class Server {
	private final World world = new World();
	/** The blocks that actions named; those not air are kept in FOLDER/world.txt from one start to the next. */
	private final Set<Block> placed = new LinkedHashSet<>();
	private final Map<String, Player> players = new HashMap<>();
	private final PrintStream out;

	private Server(PrintStream out) {
		this.out = out;
	}

	public static void main(String[] args) throws Exception {
		run(new File(args.length > 0 ? args[0] : "."), new BufferedReader(new InputStreamReader(System.in)), System.out);
	}

	public static void run(File folder, BufferedReader in, PrintStream out) throws Exception {
		Map<String, Object> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
		Map<?, ?> commands = (Map<?, ?>) description.get("commands");
		Server server = new Server(out);
		File saved = new File(folder, "world.txt");
		if (saved.exists()) {
			for (String block : Files.readAllLines(saved.toPath())) {
				String[] words = block.split(" ");
				server.block(words, 1).setType(Material.valueOf(words[0]));
			}
		}
		Bukkit.pluginManager = new PluginManager();
		JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
		plugin.init(new File(folder, "plugins/" + description.get("name")));
		plugin.onEnable();
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
			String[] words = line.trim().split("\\s+");
			try {
				server.act(words, plugin, commands);
			} catch (Exception e) {
				out.println("? " + line + ": " + e);
			}
		}
		plugin.onDisable();
		try (PrintStream world = new PrintStream(saved)) {
			for (Block block : server.placed) {
				if (block.getType() != Material.AIR) {
					world.println(block.getType() + " " + block.getX() + " " + block.getY() + " " + block.getZ());
				}
			}
		}
	}

	private void act(String[] words, JavaPlugin plugin, Map<?, ?> commands) throws Exception {
		Player player = players.get(words.length > 1 ? words[1] : "");
		switch (words[0]) {
		case "":
			break;
		case "join":
			List<String> flags = Arrays.asList(words);
			players.put(words[1], new Player(words[1], flags.contains("op"), flags.contains("creative") ? GameMode.CREATIVE : GameMode.SURVIVAL, out));
			break;
		case "place":
			Block spot = block(words, 3);
			Material before = spot.getType();
			spot.setType(Material.valueOf(words[2].toUpperCase()));
			if (cancelled(new BlockPlaceEvent(spot, player))) {
				spot.setType(before);
			}
			break;
		case "look":
			// The target block is set directly here, with no line-of-sight or distance check like
			// a real server's getTargetBlock.
			player.target = block(words, 2);
			break;
		case "click":
			click(player, words[2].equals("right"), block(words, 3));
			break;
		case "break":
			Block broken = block(words, 2);
			if (!click(player, false, broken) && !cancelled(new BlockBreakEvent(broken, player))) {
				broken.setType(Material.AIR);
			}
			break;
		case "chat":
			String label = words[2].substring(1);
			if (commands.containsKey(label.toLowerCase())) {
				// The boolean returned by onCommand is ignored here; on a false return, Bukkit
				// instead sends the sender the command's usage text from plugin.yml.
				plugin.onCommand(player, new Command(label.toLowerCase()), label, Arrays.copyOfRange(words, 3, words.length));
			} else {
				player.sendMessage("Unknown command.");
			}
			break;
		default:
			throw new IllegalArgumentException("no such action");
		}
	}

	private Block block(String[] words, int first) {
		Block block = world.getBlockAt(Integer.parseInt(words[first]), Integer.parseInt(words[first + 1]), Integer.parseInt(words[first + 2]));
		placed.add(block);
		return block;
	}

	/** A click that is not cancelled opens a chest with the right button. */
	private boolean click(Player player, boolean right, Block block) throws ReflectiveOperationException {
		boolean cancelled = cancelled(new PlayerInteractEvent(player, right ? Action.RIGHT_CLICK_BLOCK : Action.LEFT_CLICK_BLOCK, block));
		if (right && !cancelled && block.getType() == Material.CHEST) {
			player.openInventory(((Chest) block.getState()).getInventory());
		}
		return cancelled;
	}

	private boolean cancelled(Event event) throws ReflectiveOperationException {
		Bukkit.getPluginManager().callEvent(event);
		if (event.isCancelled()) {
			out.println(event.getClass().getSimpleName() + " cancelled");
		}
		return event.isCancelled();
	}
}
