/*
 * Stand-in for the game server and its console (the host's part, kept short). It loads a plug-in
 * jar or classes folder in its own class loader, enables it with plugins/NAME/ as its data folder,
 * and turns console lines into what players do and the game's events, printing, colour codes
 * stripped, what a server owner and the players would notice.
 *
 *   java -jar stubs.jar [--tagapi] [--craftbukkit v1_6_R2|v1_5_R3] PLUGIN.jar
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Effect;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PotionSplashEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitScheduler;
import org.kitteh.tag.TagAPI;

/**
 * main reads the options and a plug-in path, enable loads and starts that plug-in, and run turns
 * each console line into a command, a player action or a fired event. Every line goes through
 * print, which keeps it in output and echoes it without colour codes when out is given. Players
 * live in join order in players, and scheduled tasks wait in tasks until a tick line advances
 * currentTick.
 */
public class StandInServer implements Server, BukkitScheduler {

	private final File folder;
	private final String craftVersion;
	private final PrintStream out;
	private final List<String> output = new ArrayList<String>();
	private final Logger logger = Logger.getAnonymousLogger();
	private final PluginManager pluginManager = new PluginManager();
	private final Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();
	private final Map<String, StandInPlayer> players = new LinkedHashMap<String, StandInPlayer>();
	private final Map<String, World> worlds = new HashMap<String, World>();
	private final Map<Runnable, Long> tasks = new LinkedHashMap<Runnable, Long>();
	private final CommandSender console = new Console();
	private long currentTick;
	private int spots;

	public static void main(String[] args) throws Exception {
		boolean withTagAPI = false;
		String craftVersion = "v1_6_R2";
		File plugin = null;
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--tagapi")) {
				withTagAPI = true;
			} else if (args[i].equals("--craftbukkit")) {
				craftVersion = args[++i];
			} else {
				plugin = new File(args[i]);
			}
		}
		if (plugin == null) {
			System.err.println("usage: java -jar stubs.jar [--tagapi] [--craftbukkit v1_6_R2|v1_5_R3] PLUGIN.jar");
			System.exit(2);
		}
		StandInServer server = new StandInServer(new File("."), withTagAPI, craftVersion, System.out);
		server.enable(plugin);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			if (System.console() == null) {
				System.out.println("> " + line);
			}
			server.run(line);
		}
	}

	// out may be null: the output is kept for output() all the same.
	public StandInServer(File folder, boolean withTagAPI, String craftVersion, PrintStream out) {
		this.folder = folder;
		this.craftVersion = craftVersion;
		this.out = out;
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			public void publish(LogRecord record) {
				print("[" + record.getLevel() + "] " + record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
		Bukkit.setServer(this);
		if (withTagAPI) {
			pluginManager.addPlugin("TagAPI", new TagAPI());
		}
	}

	// Loads the plug-in's classes from its own location first, so that each server has its own.
	public void enable(File location) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { location.toURI().toURL() }, getClass().getClassLoader()) {
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				synchronized (getClassLoadingLock(name)) {
					Class<?> loaded = findLoadedClass(name);
					try {
						return loaded != null ? loaded : findClass(name);
					} catch (ClassNotFoundException e) {
						return super.loadClass(name, resolve);
					}
				}
			}
		};
		PluginDescriptionFile description;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			description = new PluginDescriptionFile(in);
		}
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getConstructor().newInstance();
		plugin.init(this, description, new File(folder, "plugins/" + description.getName()), loader);
		for (Map.Entry<String, Map<String, Object>> command : description.getCommands().entrySet()) {
			// Only the names under commands in plugin.yml are registered, each with its usage;
			// their aliases are not, unlike Bukkit.
			commands.put(command.getKey(), new PluginCommand(command.getKey(), (String) command.getValue().get("usage"), plugin));
		}
		pluginManager.addPlugin(description.getName(), plugin);
		logger.info("Enabling " + description.getName() + " v" + description.getVersion());
		plugin.onEnable();
	}

	// Runs one console line and answers what it printed, colour codes stripped.
	public String run(String line) {
		int start = output.size();
		String[] words = line.trim().split("\\s+");
		try {
			if (words[0].startsWith("/")) {
				command(console, words, 0);
			} else if (words.length > 1 && words[1].startsWith("/")) {
				command(player(words[0]), words, 1);
			} else if (!words[0].isEmpty()) {
				consoleLine(words);
			}
		} catch (Exception e) {
			print("Can't run \"" + line.trim() + "\": " + e);
		}
		return ChatColor.stripColor(String.join("\n", output.subList(start, output.size())));
	}

	// Everything printed so far, with the colour codes it was sent with.
	public List<String> output() {
		return Collections.unmodifiableList(output);
	}

	private void command(CommandSender sender, String[] words, int at) {
		String label = words[at].substring(1);
		PluginCommand command = commands.get(label.toLowerCase());
		if (command == null) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
			return;
		}
		try {
			command.execute(sender, label, Arrays.copyOfRange(words, at + 1, words.length));
		} catch (RuntimeException e) {
			logger.severe("Unhandled exception executing command '" + label + "': " + e + " at " + e.getStackTrace()[0]);
		}
	}

	private void consoleLine(String[] w) throws Exception {
		switch (w[0]) {
		case "join":
			join(w[1], w.length > 2 ? w[2] : "world");
			break;
		case "quit":
			pluginManager.callEvent(new PlayerQuitEvent(player(w[1])));
			players.remove(w[1]);
			print(w[1] + " left the game");
			break;
		case "op":
			player(w[1]).setOp(true);
			break;
		case "perm":
			player(w[1]).setPermission(w[2], Boolean.parseBoolean(w[3]));
			break;
		case "gamemode":
			player(w[1]).setGameMode(GameMode.valueOf(w[2].toUpperCase()));
			break;
		case "world":
			player(w[1]).teleport(spot(w[2]));
			print(w[1] + " is now at " + player(w[1]).getLocation());
			pluginManager.callEvent(new PlayerChangedWorldEvent(player(w[1])));
			break;
		case "hit":
			report(w[1] + " hits " + w[2], new EntityDamageByEntityEvent(player(w[1]), player(w[2])));
			break;
		case "shoot":
			Thrown shot = new Thrown(EntityType.valueOf(w[3].toUpperCase()), players.get(w[1]));
			report(w[1] + "'s " + w[3] + " hits " + w[2], new EntityDamageByEntityEvent(shot, player(w[2])));
			break;
		case "fish":
			report(w[1] + "'s rod catches " + w[2], new PlayerFishEvent(player(w[1]), player(w[2])));
			break;
		case "splash":
			List<Entity> affected = new ArrayList<Entity>();
			for (String name : Arrays.copyOfRange(w, 3, w.length)) {
				affected.add(player(name));
			}
			ThrownPotion potion = new Potion(players.get(w[1]), PotionEffectType.valueOf(w[2].toUpperCase()));
			report(w[1] + "'s splash potion of " + w[2] + " lands on " + affected.size() + " players", new PotionSplashEvent(potion, affected));
			break;
		case "give":
			player(w[1]).getInventory().addItem(new ItemStack(w[2], w.length > 3 ? Integer.parseInt(w[3]) : 1));
			break;
		case "inv":
			print(w[1] + " has " + player(w[1]).getInventory());
			break;
		case "kill":
			player(w[1]).die(w.length > 2 ? player(w[2]) : null);
			break;
		case "respawn":
			player(w[1]).respawn();
			break;
		case "tick":
			tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
			break;
		default:
			print("Unknown line. Lines: join NAME [WORLD], quit NAME, NAME /CMD ARGS, /CMD ARGS, op NAME, perm NAME NODE true|false,"
					+ " gamemode NAME MODE, world NAME WORLD, hit A B, shoot A B TYPE, fish A B, splash A EFFECT B [C..],"
					+ " give NAME ITEM [N], inv NAME, kill B [A], respawn NAME, tick [N]");
		}
	}

	public void join(String name, String worldName) throws Exception {
		if (players.containsKey(name)) {
			throw new IllegalArgumentException(name + " is online already");
		}
		StandInPlayer player = (StandInPlayer) Class.forName("org.bukkit.craftbukkit." + craftVersion + ".entity.CraftPlayer")
				.getConstructor(StandInServer.class, String.class).newInstance(this, name);
		player.teleport(spot(worldName));
		players.put(name, player);
		print(name + " joined at " + player.getLocation());
		pluginManager.callEvent(new PlayerJoinEvent(player));
	}

	private void report(String what, Event event) {
		pluginManager.callEvent(event);
		print(what + ": " + (((Cancellable) event).isCancelled() ? "cancelled" : "went through"));
	}

	private void tick(int ticks) {
		for (int i = 0; i < ticks; i++) {
			currentTick++;
			for (Map.Entry<Runnable, Long> task : new ArrayList<Map.Entry<Runnable, Long>>(tasks.entrySet())) {
				if (task.getValue() <= currentTick) {
					tasks.remove(task.getKey());
					try {
						task.getKey().run();
					} catch (RuntimeException e) {
						logger.severe("A scheduled task failed: " + e + " at " + e.getStackTrace()[0]);
					}
				}
			}
		}
	}

	public StandInPlayer player(String name) {
		if (!players.containsKey(name)) {
			throw new IllegalArgumentException("no player " + name + " is online");
		}
		return players.get(name);
	}

	// A spot of its own in the world, facing +Z.
	private Location spot(String worldName) {
		return new Location(world(worldName), 4 * spots++, 64, 0, 0, 0);
	}

	private World world(final String name) {
		if (!worlds.containsKey(name)) {
			worlds.put(name, new World() {
				public String getName() {
					return name;
				}

				public <T> void playEffect(Location location, Effect effect, T data) {
					print("effect " + effect + " (" + data + ") at " + location);
				}
			});
		}
		return worlds.get(name);
	}

	void print(String line) {
		output.add(line);
		if (out != null) {
			out.println(ChatColor.stripColor(line));
		}
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return this;
	}

	/**
	 * The plug-in is ignored and tasks are keyed by the Runnable, so scheduling the same one again
	 * moves its run instead of adding a second one, unlike Bukkit. Tasks run only as tick lines
	 * advance currentTick; a delay of 0 or 1 both run on the next tick.
	 */
	public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
		tasks.put(task, currentTick + delay);
	}

	public Player[] getOnlinePlayers() {
		return players.values().toArray(new Player[0]);
	}

	/**
	 * Unlike Bukkit, which picks the prefix match closest in length, several prefix matches give
	 * null here. With Al and Alex online, "A" finds nobody, while "Al" finds Al by its exact
	 * match.
	 */
	public Player getPlayer(String name) {
		List<Player> matches = new ArrayList<Player>();
		for (Player player : players.values()) {
			if (player.getName().equalsIgnoreCase(name)) {
				return player;
			}
			if (player.getName().toLowerCase().startsWith(name.toLowerCase())) {
				matches.add(player);
			}
		}
		return matches.size() == 1 ? matches.get(0) : null;
	}

	public PluginCommand getPluginCommand(String name) {
		return commands.get(name);
	}

	public Logger getLogger() {
		return logger;
	}

	/**
	 * The message is printed once under [broadcast], rather than sent to each player and the
	 * console as Bukkit does.
	 */
	public void broadcastMessage(String message) {
		for (String line : message.split("\n")) {
			print("[broadcast] " + line);
		}
	}

	// The console: an operator that has no node granted or denied.
	private class Console implements CommandSender {
		public String getName() {
			return "CONSOLE";
		}

		public void sendMessage(String message) {
			for (String line : message.split("\n")) {
				print("[console] " + line);
			}
		}

		public boolean hasPermission(String name) {
			return true;
		}

		public boolean hasPermission(Permission permission) {
			return permission.getDefault().getValue(true);
		}
	}

	// An arrow, egg, snowball or fishing hook; its shooter is null when no player shot it.
	private static class Thrown implements org.bukkit.entity.Projectile {
		private final EntityType type;
		private final Entity shooter;

		Thrown(EntityType type, Entity shooter) {
			this.type = type;
			this.shooter = shooter;
		}

		public EntityType getType() {
			return type;
		}

		public Entity getShooter() {
			return shooter;
		}
	}

	private static class Potion extends Thrown implements ThrownPotion {
		private final PotionEffectType effect;

		Potion(Entity thrower, PotionEffectType effect) {
			super(EntityType.SPLASH_POTION, thrower);
			this.effect = effect;
		}

		public Collection<PotionEffect> getEffects() {
			return Collections.singletonList(new PotionEffect(effect));
		}
	}
}
