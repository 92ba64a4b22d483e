/*
 * Bukkit plugin main class that lets each player opt in to PVP, and lets admins set, lock and
 * configure that choice per world. Three YAML files (config.yml, messages.yml, worlds.yml) are
 * created with defaults if absent, then read into public static fields that other classes read
 * directly, so those values are only meaningful after onEnable has run the loaders. Per-player
 * state lives in static name collections: playerList holds opted-in players, lockedPlayers holds
 * players who may not toggle, and dontExplainAgain tracks who has seen the explanation line.
 * onCommand handles both /pvp and /pvpadmin. setPvP is the shared path that changes playerList,
 * messages the player, starts the cooldown, refreshes name tags and plays the effect.
 */
package net.daltevik.chinwe.CombatControl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.daltevik.chinwe.CombatControl.utils.UpdateChecker;
import net.daltevik.chinwe.CombatControl.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.java.JavaPlugin;
import org.kitteh.tag.TagAPI;

public class CombatControl extends JavaPlugin
{
	// Config options
	public static int attackCooldown;
	public static int victimCooldown;
	/**
	 * Passed to Cooldown.addCooldown under the "pvpCooldown" key whenever setPvP enables PVP; the
	 * /pvp disable branch reads that cooldown back.
	 */
	public static int commandCooldown;

	public static double projectileKnockbackMultiplier;

	/**
	 * Compared against the plugin description version as the text of a double, so a file value of
	 * 2 becomes "2.0" before the comparison.
	 */
	public static double configVersion;

	public static boolean broadcastPvpLogAlert;
	public static boolean killOnLog;
	public static boolean checkForUpdate;
	public static boolean keepItems;
	public static boolean instantRespawn;
	public static boolean useTagAPI;
	public static boolean gamemodeTeam;

	public static List<String> noToggleWorlds;
	public static List<String> enabledWorlds;
	public static List<String> disabledWorlds;

	/**
	 * Holds world names found in both enabledWorlds and disabledWorlds by the last loadWorlds run;
	 * the worlds list subcommand paints these dark red.
	 */
	public static Set<String> hasNoEffectDuplicates = new HashSet<String>();

	// Messages
	public static String enabled;
	/**
	 * Words substituted for the toggle placeholder in pvpToggled and beingSet, read from
	 * toggles.enable and toggles.disable in messages.yml.
	 */
	public static String disabled;

	public static String newUpdateAvailable;
	public static String pvpToggled;
	public static String opponentMustAlso;
	public static String pvpBeenLocked;
	public static String waitBeforeDisabling;
	public static String beingLocked;
	public static String beingSet;
	public static String allSet;
	public static String noToggleWorld;
	public static String toggledByWorldChange;

	/**
	 * Only assigned when checkForUpdate is true, so it stays null otherwise.
	 */
	protected UpdateChecker updateChecker;

	// Files
	public static FileConfiguration messages = new YamlConfiguration();
	public static FileConfiguration worlds = new YamlConfiguration();

	public static String border = ChatColor.DARK_GRAY + "--------";

	@Override
	public void onEnable()
	{
		// Set the command executors and listeners
		this.getCommand("pvp").setExecutor(this);
		// Both commands are dispatched to onCommand below, which tells them apart by
		// cmd.getName().
		this.getCommand("pvpadmin").setExecutor(this);
		this.getServer().getPluginManager()
				.registerEvents(new CombatListener(this), this);
		// Create the configs
		createConfigs(true);

		// Display relevant info to console
		if (this.getServer().getPluginManager().getPlugin("TagAPI") == null)
		{
			getLogger().warning("TagAPI not found, disabling coloured nametags...");
			// setPvP and the set subcommand refresh name tags only when both this flag and the
			// useTagAPI option are true, and TagAPIListener is only registered in the other
			// branch.
			CombatControl.installedTagAPI = false;
		}
		else
		{
			getLogger().info("TagAPI found, enabling coloured nametags...");
			this.getServer().getPluginManager()
					.registerEvents(new TagAPIListener(), this);
			CombatControl.installedTagAPI = true;
		}

		// Load config, messages, and worlds
		loadConfig();
		loadMessages();
		loadWorlds();

		// Check for update and display the alert
		if (checkForUpdate)
		{
			getLogger().info("Checking for a new version...");
			updateChecker = new UpdateChecker(this,
					"http://dev.bukkit.org/server-mods/combatcontrol/files.rss");
			if (updateChecker.updateNeeded())
			{
				getLogger().info("There is a new version available: "
						+ updateChecker.getVersion());
				getLogger().info("Download it at " + updateChecker.getLink());
				// The in-game alert only goes to online players holding cc.updateAlert; the
				// download link itself is only written to the console.
				for (Player p : this.getServer()
						.getOnlinePlayers())
					if (p.hasPermission("cc.updateAlert"))
					{
						p.sendMessage(ChatColor.translateAlternateColorCodes(
								'&',
								"&7***********"));
						p.sendMessage(ChatColor
								.translateAlternateColorCodes(
										'&',
										"&aThere is a new update for CombatControl!\nFind the link to &7v"
												+ updateChecker.getVersion() + " &aon the console!"));
						p.sendMessage(ChatColor.translateAlternateColorCodes(
								'&',
								"&7***********"));
					}
			}
		}

		// Metrics
		try
		{
			// An IOException from Metrics is swallowed, so plugin start-up continues without it.
			Metrics metrics = new Metrics(this);
			metrics.start();
		}
		catch (IOException e)
		{}
	}

	/**
	 * Nothing is written out here, so playerList, lockedPlayers and dontExplainAgain exist only in
	 * memory.
	 */
	@Override
	public void onDisable()
	{
	}

	/**
	 * Rereads config.yml from disk so reload picks up edits, copies each key into its static
	 * field, then warns holders of cc.updateAlert when the stored version text does not equal the
	 * plugin's own version.
	 */
	private void loadConfig()
	{
		// Load the config
		reloadConfig();

		// Assign variables
		attackCooldown = getConfig().getInt("attackCooldown");
		victimCooldown = getConfig().getInt("victimCooldown");
		commandCooldown = getConfig().getInt("commandCooldown");
		projectileKnockbackMultiplier = getConfig().getDouble("projectileKnockbackMultiplier");
		broadcastPvpLogAlert = getConfig().getBoolean("broadcastPvpLogAlert");
		killOnLog = getConfig().getBoolean("killOnLog");
		checkForUpdate = getConfig().getBoolean("checkForUpdate");
		keepItems = getConfig().getBoolean("keepItems");
		instantRespawn = getConfig().getBoolean("instantRespawn");
		useTagAPI = getConfig().getBoolean("useTagAPI");
		configVersion = getConfig().getDouble("configVersion");
		gamemodeTeam = getConfig().getBoolean("gamemodeTeam");

		// The double is turned into Java's default text, e.g. 1.2 gives "1.2" and 2 gives "2.0",
		// and that text must match the description version exactly.
		String config = configVersion + "";
		String currentVersion = this.getDescription().getVersion();

		if (!config.equals(currentVersion))
		{
			String warning = "Your config.yml is out of date! &oPlease delete it and use &a/pvpadmin reload &7to regenerate it!";
			Utils.messageWithPerm("cc.updateAlert", warning, true);
		}
	}

	/**
	 * Any exception from loading is logged, and the keys are then read from whatever the shared
	 * messages object holds; getString gives null for a key it does not have.
	 */
	private void loadMessages()
	{
		// Load the messages
		try
		{
			messages.load(new File(this.getDataFolder(), "messages.yml"));
		}
		catch (Exception e)
		{
			getLogger().warning("Could not load messages.yml: " + e.getMessage());
		}

		// Assign variables
		enabled = messages.getString("toggles.enable");
		disabled = messages.getString("toggles.disable");

		newUpdateAvailable = messages.getString("newUpdateAvailable");
		pvpToggled = messages.getString("pvpToggled");
		opponentMustAlso = messages.getString("opponentMustAlso");
		pvpBeenLocked = messages.getString("pvpBeenLocked");
		waitBeforeDisabling = messages.getString("waitBeforeDisabling");
		beingLocked = messages.getString("beingLocked");
		beingSet = messages.getString("beingSet");
		allSet = messages.getString("allSet");
		noToggleWorld = messages.getString("noToggleWorld");
		toggledByWorldChange = messages.getString("toggledByWorldChange");
	}

	/**
	 * Reads the three world lists; getStringList returns an empty list for a missing key. The list
	 * objects kept here are later changed in place by worlds add and remove and written back.
	 */
	private void loadWorlds()
	{
		// Load worlds
		try
		{
			worlds.load(new File(this.getDataFolder(), "worlds.yml"));
		}
		catch (Exception e)
		{
			getLogger().warning("Could not load worlds.yml: " + e.getMessage());
		}

		// Cleared before recomputing so that a world taken out of one list and then reloaded stops
		// being flagged.
		hasNoEffectDuplicates.clear();

		// Assign variables
		noToggleWorlds = worlds.getStringList("noToggleWorlds");
		enabledWorlds = worlds.getStringList("enabledWorlds");
		disabledWorlds = worlds.getStringList("disabledWorlds");

		// Compares every enabled name with every disabled name; a world in both is reported once
		// per matching pair but stored once in the set.
		for (String e : enabledWorlds)
			for (String d : disabledWorlds)
				if (d.equals(e))
				{
					String warning = "It seems that world &a\"" + e + "\" &7is in the enabled and disabled list! &oPlease don't have worlds in both lists!";
					Utils.messageWithPerm("cc.pvpadmin.worlds", warning, true);
					hasNoEffectDuplicates.add(e);
				}
	}

	/**
	 * Writes each missing file with default content and leaves existing files untouched, so
	 * default keys are never merged into an existing file. The logger flag is false on reload,
	 * which keeps the console quiet. IOExceptions from creating or saving a file are swallowed.
	 */
	private void createConfigs(boolean logger)
	{
		// Create config (from jar)
		if (!new File(this.getDataFolder(), "config.yml").exists())
		{
			// Copies the config.yml bundled in the jar into the data folder.
			this.saveDefaultConfig();
			if (logger)
				getLogger().warning("config.yml not found, creating...");
		}
		else
		{
			if (logger)
				getLogger().info("config.yml found and loaded!");
		}

		// Create messages
		File file = new File(this.getDataFolder(), "messages.yml");
		if (!file.exists())
		{
			try
			{
				file.createNewFile();
				messages.set("toggles.enable", "enabled");
				messages.set("toggles.disable", "disabled");

				// Angle-bracket placeholders are filled by Utils.processMessage; as called in this
				// class its arguments are the message, an unused slot, the toggle word, the
				// seconds, the locked word and the player name.
				messages.set("newUpdateAvailable", "There is a new update for CombatControl!<newLine> Find the link to <version> on the console!");
				messages.set("pvpToggled", "PVP <toggle>!");
				messages.set("opponentMustAlso", "Your opponent must also have PVP enabled to fight!");
				messages.set("pvpBeenLocked", "You can't <toggle> PVP as you've been locked!");
				messages.set("waitBeforeDisabling", "Wait <seconds> seconds before disabling PVP...");
				messages.set("beingLocked", "Your PVP toggling was <locked> by <player>!");
				messages.set("beingSet", "<player> <toggle> your PVP!");
				messages.set("allSet", "<player> <toggle> everyone's PVP!");
				messages.set("noToggleWorld", "Sorry, you can't toggle PVP in this world!");
				messages.set("toggledByWorldChange", "Travelling to this world <toggle> your PVP!");

				messages.save(file);

				if (logger)
					getLogger().warning("messages.yml not found, creating...");
			}
			catch (IOException e)
			{}
		}
		else
		{
			if (logger)
				getLogger().info("messages.yml found, loading messages...");
		}

		// Create worlds
		File worldFile = new File(this.getDataFolder(), "worlds.yml");
		if (!worldFile.exists())
		{
			try
			{
				worldFile.createNewFile();
				List<String> noTogDef = new ArrayList<String>();
				List<String> enDef = new ArrayList<String>();
				List<String> disDef = new ArrayList<String>();
				noTogDef.add("some_world");
				enDef.add("another_world");
				disDef.add("yet_another_world");
				// The header and keys here match the codes used by worlds add: 0 is
				// noToggleWorlds, 1 is enabledWorlds, 2 is disabledWorlds.
				worlds.options()
						.header("noToggleWorlds: worlds where players without permission 'cc.noToggleExempt' cannot toggle PVP."
								+ "\n\nenabledWorlds: worlds where PVP is forced upon those who do not have permission 'cc.forceExempt'."
								+ "\n\ndisabledWorlds: worlds where PVP is disabled for those who do not have permission 'cc.forceExempt'."
								+ "\n\n");
				worlds.set("noToggleWorlds", noTogDef);
				worlds.set("enabledWorlds", enDef);
				worlds.set("disabledWorlds", disDef);

				worlds.save(worldFile);
				if (logger)
					getLogger().warning("worlds.yml not found, creating...");
			}
			catch (IOException e)
			{}
		}
		else
		{
			if (logger)
				getLogger().info("worlds.yml found, loading worlds...");
		}
	}

	// PVPTOGGLER STUFF //////////////////
	public static List<String> playerList = new ArrayList<String>();
	/**
	 * Names are only added, never removed, in this class, so the opponentMustAlso line is shown
	 * once per name until the plugin is restarted; reload does not clear it.
	 */
	public static Set<String> dontExplainAgain = new HashSet<String>();
	/**
	 * Players in this list get the pvpBeenLocked reply from /pvp; the lock subcommand flips
	 * membership.
	 */
	public static List<String> lockedPlayers = new ArrayList<String>();

	public static boolean installedTagAPI;

	/**
	 * With setTo false it removes the name and sends the disabled message. With setTo true it adds
	 * the name, sends the enabled message plus opponentMustAlso on first use, and starts the
	 * "pvpCooldown" cooldown. Both paths then refresh the tag when TagAPI is active and play the
	 * smoke effect. notifyPlayer false is used by set * because that path sends its own allSet
	 * message. The enable path adds the name only when it is not already listed.
	 */
	public static void setPvP(Player p, boolean setTo, boolean notifyPlayer)
	{
		String s;
		if (setTo == false)
		{
			playerList.remove(p.getName());
			s = Utils.processMessage(pvpToggled, null, disabled,
							null, null, null);

			if (notifyPlayer)
				p.sendMessage(ChatColor.GREEN + s);
		}
		else
		{
			if (!playerList.contains(p.getName()))
				playerList.add(p.getName());
			s = Utils.processMessage(pvpToggled, null, enabled, null, null, null);
			// Computed before the name is added to dontExplainAgain below, otherwise the
			// explanation would never be shown.
			String notify = (!dontExplainAgain.contains(p.getName()) ? "\n"
					+ opponentMustAlso : "");

			if (notifyPlayer)
				p.sendMessage(ChatColor.GREEN + s + ChatColor.GRAY + notify);

			if (!dontExplainAgain.contains(p.getName()))
				dontExplainAgain.add(p.getName());

			// The cooldown is only started when enabling; the /pvp disable branch checks it, so a
			// player cannot switch PVP off straight after switching it on.
			Cooldown.addCooldown("pvpCooldown", p.getName(), commandCooldown);
		}

		if (installedTagAPI && useTagAPI)
			TagAPI.refreshPlayer(p);

		Utils.smokeEffect(p.getLocation());
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label,
			String[] args)
	{
		// /pvp with any arguments fails this test and falls through to the final "Invalid input!"
		// reply.
		if (cmd.getName().equalsIgnoreCase("pvp") && args.length == 0)
		{
			if (!(sender instanceof Player))
			{
				sender.sendMessage(ChatColor.RED
						+ "You must be a player to use that command!");
				return true;
			}
			Player p = (Player) sender;

			// The lock is checked before the world rule, so a locked player always gets the lock
			// message. The toggle word names the action they tried: a listed player was trying to
			// disable.
			if (lockedPlayers.contains(p.getName()))
			{
				String whichToggle = playerList.contains(p.getName()) ? "disable"
						: "enable";
				String s = Utils.processMessage(pvpBeenLocked, null,
								whichToggle, null, null, null);

				p.sendMessage(ChatColor.RED + s);
				return true;
			}
			// The Permission is built with PermissionDefault.FALSE, so an operator without an
			// explicit grant is still blocked in these worlds.
			if (noToggleWorlds.contains(p.getWorld().getName())
					&& !p.hasPermission(new Permission("cc.noToggleExempt",
							PermissionDefault.FALSE)))
			{
				p.sendMessage(ChatColor.RED + noToggleWorld);
				return true;
			}

			if (playerList.contains(p.getName()))
			{
				// A null result means no cooldown is recorded for this name, and disabling
				// proceeds.
				PlayerCooldown pc = Cooldown.getCooldown("pvpCooldown", p.getName());
				if (pc != null)
					if (pc.getTimeLeft() > 0)
					{
						// Time left is in milliseconds and is rounded up, e.g. 2500 gives 2.5 and
						// then 3 seconds, and 1 gives 1 second, so a waiting player is never shown
						// 0.
						int seconds = (int) Math.ceil((double) pc.getTimeLeft() / 1000);
						String s = Utils.processMessage(waitBeforeDisabling,
										null, null, seconds + "", null, null);
						sender.sendMessage(ChatColor.RED + s);
						return true;
					}

				setPvP(p, false, true);
				return true;
			}

			setPvP(p, true, true);
			return true;
		}

		if (cmd.getName().equalsIgnoreCase("pvpadmin"))
		{
			// The wildcard grants every subcommand, but set * and lock * check their own .*
			// permission without this flag.
			boolean skipCommandChecks = sender.hasPermission("cc.pvpadmin.*");

			// The help menu only lists subcommands the sender may use; list and check are shown to
			// everyone and have no permission check below.
			if (args.length == 0)
			{
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
						"&8--- &2CombatControl Admin Help &8---"));
				sender.sendMessage(ChatColor.translateAlternateColorCodes(
						'&', "&7/" + label + "..."));
				sender.sendMessage(ChatColor.translateAlternateColorCodes(
						'&', "&7...list &aList players with PVP enabled!"));
				sender.sendMessage(ChatColor
						.translateAlternateColorCodes(
								'&',
								"&7...check &aCheck if a specific player has PVP enabled!"));
				if (sender.hasPermission("cc.pvpadmin.set") || skipCommandChecks)
					sender.sendMessage(ChatColor
							.translateAlternateColorCodes(
									'&',
									"&7...set [player | *] [true | false] &aSet a player's PVP!"));
				if (sender.hasPermission("cc.pvpadmin.lock") || skipCommandChecks)
					sender.sendMessage(ChatColor
							.translateAlternateColorCodes(
									'&',
									"&7...lock [player | *] <s> &aStop a player <silently> toggling PVP!"));
				if (sender.hasPermission("cc.pvpadmin.reload") || skipCommandChecks)
					sender.sendMessage(ChatColor.translateAlternateColorCodes(
							'&', "&7...reload &aReloads the config and messages!"));
				if (sender.hasPermission("cc.pvpadmin.worlds") || skipCommandChecks)
					sender.sendMessage(ChatColor.translateAlternateColorCodes(
							'&', "&7...worlds &aShows the world command help menu!"));

				sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
						"&8--- &2End of help &8---"));

				return true;
			}
			else if (args.length == 1 && args[0].equals("list"))
			{
				// Names are joined with two spaces and the trailing ones are trimmed, e.g. a and b
				// give "a  b"; with no players the sentence ends in "." instead of ": ".
				String allEnabled = "";

				for (String s : playerList)
					allEnabled += s + "  ";

				String colonOrNot = (playerList.size() == 0 ? "." : ": ");
				sender.sendMessage(ChatColor.GREEN + "There are " + playerList.size()
						+ " players with PVP enabled" + colonOrNot + ChatColor.GRAY
						+ allEnabled.trim());
				return true;
			}
			else if (args.length == 2 && args[0].equals("check"))
			{
				if (!Utils.isOnline(args[1]))
				{
					sender.sendMessage(ChatColor.RED + args[1] + " isn't online!");
					return true;
				}
				Player p = Bukkit.getPlayer(args[1]);
				// The status uses the name returned by getPlayer rather than args[1], so the
				// lookup uses the stored spelling of the name.
				String status = playerList.contains(p.getName()) ? ChatColor.DARK_GREEN
						+ "enabled!"
						: ChatColor.RED + "disabled!";
				sender.sendMessage(ChatColor.GREEN + p.getName() + ChatColor.GRAY
						+ " has PVP " + status);
				return true;
			}
			else if (args.length == 3 && args[0].equalsIgnoreCase("set"))
			{
				// Checks run in this order: base permission, wildcard permission for *, online
				// target, then a true/false value.
				if (!sender.hasPermission("cc.pvpadmin.set") && !skipCommandChecks)
				{
					sender.sendMessage(ChatColor.RED
							+ "You don't have permission to do that!");
					return true;
				}
				if (args[1].equals("*") && !sender.hasPermission("cc.pvpadmin.set.*"))
				{
					sender.sendMessage(ChatColor.RED
							+ "You don't have permission to do that!");
					return true;
				}
				if (!Utils.isOnline(args[1]) && !args[1].equals("*"))
				{
					sender.sendMessage(ChatColor.RED + args[1] + " isn't online!");
					return true;
				}
				if (!Utils.isBoolean(args[2]))
				{
					sender.sendMessage(ChatColor.RED + "True/false only!");
					return true;
				}

				boolean setTo = Boolean.parseBoolean(args[2]);
				boolean allPlayers = args[1].equals("*");

				// The colour code is part of the word, so it travels into the allSet message as
				// the toggle text.
				String state = (setTo == true ? ChatColor.DARK_GREEN + "enabled"
						: ChatColor.RED + "disabled");

				// The * path goes through setPvP without its own message, so enabling there also
				// starts cooldowns and adds names to dontExplainAgain. The single-player path
				// below edits playerList directly instead: it starts no cooldown and rejects a
				// change that would do nothing.
				if (allPlayers)
				{
					String s = Utils.processMessage(allSet, null, state, null,
									null, sender.getName());

					for (Player p : getServer().getOnlinePlayers())
					{
						setPvP(p, setTo, false);
						p.sendMessage(s);
					}
				}
				else
				{
					Player p = Bukkit.getPlayer(args[1]);
					if (setTo == true)
					{
						if (playerList.contains(p.getName()))
						{
							sender.sendMessage(ChatColor.GREEN + p.getName()
									+ ChatColor.GRAY + " already has PVP enabled!");
							return true;
						}

						playerList.add(p.getName());

						String s = Utils.processMessage(beingSet, null, enabled,
										null, null, sender.getName());

						// beingSet is sent with "!" appended and no colour prefix.
						p.sendMessage(s + "!");
						sender.sendMessage(ChatColor.GRAY + "You enabled "
								+ ChatColor.GREEN + p.getName() + ChatColor.GRAY
								+ "'s PVP!");

						if (installedTagAPI && useTagAPI)
							TagAPI.refreshPlayer(p);

						Utils.smokeEffect(p.getLocation());
					}
					else
					{
						if (!playerList.contains(p.getName()))
						{
							sender.sendMessage(ChatColor.GREEN + p.getName()
									+ ChatColor.GRAY + " already has PVP disabled!");
							return true;
						}

						playerList.remove(p.getName());

						String s = Utils.processMessage(beingSet, null, disabled,
										null, null, sender.getName());

						p.sendMessage(s + "!");
						sender.sendMessage(ChatColor.GRAY + "You disabled "
								+ ChatColor.GREEN + p.getName() + ChatColor.GRAY
								+ "'s PVP!");

						if (installedTagAPI && useTagAPI)
							TagAPI.refreshPlayer(p);

						Utils.smokeEffect(p.getLocation());
					}
				}
				return true;
			}
			else if ((args.length == 2 || args.length == 3)
					&& args[0].equalsIgnoreCase("lock"))
			{
				if (!sender.hasPermission("cc.pvpadmin.lock") && !skipCommandChecks)
				{
					sender.sendMessage(ChatColor.RED
							+ "You don't have permission to do that!");
					return true;
				}
				boolean allPlayers = args[1].equals("*");

				if (allPlayers && !sender.hasPermission("cc.pvpadmin.lock.*"))
				{
					sender.sendMessage(ChatColor.RED
							+ "You don't have permission to do that!");
					return true;
				}
				if (!Utils.isOnline(args[1]) && !allPlayers)
				{
					sender.sendMessage(ChatColor.RED + args[1] + " isn't online!");
					return true;
				}
				boolean notifyPlayer = true;
				if (args.length == 3 && args[2].equalsIgnoreCase("s"))
					notifyPlayer = false;

				// A single target is stored as typed and resolved with Bukkit.getPlayer inside the
				// loop.
				Set<String> players = new HashSet<String>();
				if (allPlayers)
					for (Player p : getServer().getOnlinePlayers())
						players.add(p.getName());
				else
					players.add(args[1]);

				String silent = (!notifyPlayer ? ChatColor.GRAY + "...silently!"
						: ChatColor.GRAY + "!");

				// An empty server is rejected only after the name set is built, so lock * never
				// reaches the loop with no players.
				if (getServer().getOnlinePlayers().length == 0)
				{
					sender.sendMessage(ChatColor.RED + "There are no players to lock!");
					return true;
				}

				// Each player's lock is flipped on its own, so with * locked players become
				// unlocked and the others become locked. The summary word reports the last player
				// processed, and that order comes from the HashSet.
				boolean isLock = true;
				for (String name : players)
				{
					Player p = Bukkit.getPlayer(name);

					if (lockedPlayers.contains(p.getName()))
					{
						isLock = false;
						lockedPlayers.remove(p.getName());

						if (!allPlayers)
							sender.sendMessage(ChatColor.translateAlternateColorCodes(
									'&',
									"&7You unlocked &a" + p.getName() + silent));

						String s = Utils.processMessage(beingLocked, null, null,
										null, "unlocked", sender.getName());

						if (notifyPlayer)
							p.sendMessage(ChatColor.RED + s);
					}
					else
					{
						isLock = true;
						lockedPlayers.add(p.getName());

						if (!allPlayers)
							sender.sendMessage(ChatColor.translateAlternateColorCodes(
									'&',
									"&7You locked &a" + p.getName() + silent));

						String s = Utils.processMessage(beingLocked, null, null,
										null, "locked", sender.getName());

						if (notifyPlayer)
							p.sendMessage(ChatColor.RED + s);
					}
				}

				String locked = (isLock ? "locked" : "unlocked");
				if (allPlayers)
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
							"&7You " + locked + " all players" + silent));

				return true;
			}
			else if (args.length == 1 && args[0].equalsIgnoreCase("reload"))
			{
				createConfigs(false);
				loadConfig();
				loadMessages();
				loadWorlds();

				sender.sendMessage(ChatColor.GREEN + "Config reloaded!");
				return true;
			}
			else if (args[0].equalsIgnoreCase("worlds"))
			{
				if (sender.hasPermission(new Permission("cc.pvpadmin.worlds.*",
						PermissionDefault.FALSE)))
					skipCommandChecks = true;

				if (!sender.hasPermission("cc.pvpadmin.worlds") && !skipCommandChecks)
				{
					sender.sendMessage(ChatColor.RED
							+ "You don't have permission to do that!");
					return true;
				}

				if (args.length == 1)
				{
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
							"&8--- &2CombatControl Worlds Help &8---"));
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
							"&bThese commands correspond to worlds.yml"));
					sender.sendMessage(ChatColor.translateAlternateColorCodes(
							'&', "&7/" + label + " worlds..."));
					if (sender.hasPermission("cc.pvpadmin.worlds.add")
							|| skipCommandChecks)
						sender.sendMessage(ChatColor
								.translateAlternateColorCodes(
										'&',
										"&7...add worldname [0 | 1 | 2] &aAdd a world! "
												+ "\n&8 - &70 : &2noToggleWorlds"
												+ "\n&8 - &71 : &2enabledWorlds"
												+ "\n&8 - &72 : &2disabledWorlds"));
					if (sender.hasPermission("cc.pvpadmin.worlds.remove")
							|| skipCommandChecks)
						sender.sendMessage(ChatColor
								.translateAlternateColorCodes(
										'&',
										"&7...remove worldname [0 | 1] &aRemove a world! "
												+ "\n&8 - &70 : &2noToggleWorlds"
												+ "\n&8 - &71 : &2enabledWorlds&8/&2disabledWorlds"));
					if (sender.hasPermission("cc.pvpadmin.worlds.list")
							|| skipCommandChecks)
						sender.sendMessage(ChatColor
								.translateAlternateColorCodes('&',
										"&7...list &aList all worlds in enabledWorlds and disabledWorlds!"));
					if (sender.hasPermission("cc.pvpadmin.worlds.check")
							|| skipCommandChecks)
						sender.sendMessage(ChatColor
								.translateAlternateColorCodes('&',
										"&7...check &aCheck the status of your current world!"));

					sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
							"&8--- &2End of help &8---"));
					return true;
				}

				// args[2] and args[3] are read unchecked, so a missing argument, a non-number or a
				// code other than 0 to 2 all throw and end in the usage reply.
				if (args.length <= 4 && args[1].equalsIgnoreCase("add"))
				{
					if (!sender.hasPermission("cc.pvpadmin.worlds.add")
							&& !skipCommandChecks)
					{
						sender.sendMessage(ChatColor.RED
								+ "You don't have permission to do that!");
						return true;
					}

					try
					{
						String worldName = args[2];
						int selection = Integer.parseInt(args[3]);
						String whichWorlds;
						if (selection == 0)
							whichWorlds = "noToggleWorlds";
						else if (selection == 1)
							whichWorlds = "enabledWorlds";
						else if (selection == 2)
							whichWorlds = "disabledWorlds";
						else
							throw new Exception("Invalid input!");

						// The "abled" test matches enabledWorlds and disabledWorlds but not
						// noToggleWorlds. For example, adding a world already in enabledWorlds
						// with code 2 is refused with "already in enabledWorlds", while code 0
						// still succeeds.
						if ((enabledWorlds.contains(worldName) || disabledWorlds
								.contains(worldName)) && whichWorlds.contains("abled"))
						{
							String whichOne = (enabledWorlds.contains(worldName) ? "enabledWorlds"
									: "disabledWorlds");
							sender.sendMessage(ChatColor.RED + worldName
									+ " is already in " + whichOne + "!");
							return true;
						}
						if (noToggleWorlds.contains(worldName) && selection == 0)
						{
							sender.sendMessage(ChatColor.RED + worldName
									+ " is already in noToggleWorlds!");
							return true;
						}
						// The loaded list is changed in place and set back on the shared object,
						// so the change applies at once without a reload; hasNoEffectDuplicates is
						// only recomputed by loadWorlds.
						if (whichWorlds.equals("enabledWorlds"))
						{
							enabledWorlds.add(worldName);
							worlds.set(whichWorlds, enabledWorlds);
						}
						else if (whichWorlds.equals("disabledWorlds"))
						{
							disabledWorlds.add(worldName);
							worlds.set(whichWorlds, disabledWorlds);
						}
						else
						{
							noToggleWorlds.add(worldName);
							worlds.set(whichWorlds, noToggleWorlds);
						}

						// Saves the whole worlds configuration, including its header, to
						// worlds.yml.
						worlds.save(new File(this.getDataFolder(), "worlds.yml"));
						sender.sendMessage(ChatColor.translateAlternateColorCodes(
								'&',
								"&7World &a" + worldName + "&7 was added to &a"
										+ whichWorlds + "&7!"));
						return true;

					}
					catch (Exception e)
					{
						sender.sendMessage(ChatColor.RED + "/" + label
								+ " worlds add [worldname] [0 | 1 | 2]");
						return true;
					}
				}
				else if (args.length <= 4 && args[1].equalsIgnoreCase("remove"))
				{
					if (!sender.hasPermission("cc.pvpadmin.worlds.remove")
							&& !skipCommandChecks)
					{
						sender.sendMessage(ChatColor.RED
								+ "You don't have permission to do that!");
						return true;
					}

					try
					{
						String worldName = args[2];
						int selection = Integer.parseInt(args[3]);
						String contained;
						// Code 1 removes the world from whichever of enabledWorlds or
						// disabledWorlds holds it, checking enabledWorlds first.
						if (selection == 1)
						{
							if (!enabledWorlds.contains(worldName)
									&& !disabledWorlds.contains(worldName))
							{
								sender.sendMessage(ChatColor.RED + worldName
										+ " isn't on the worlds list!");
								return true;
							}
							if (enabledWorlds.contains(worldName))
							{
								enabledWorlds.remove(worldName);
								contained = "enabledWorlds";
								worlds.set(contained, enabledWorlds);
							}
							else
							{
								disabledWorlds.remove(worldName);
								contained = "disabledWorlds";
								worlds.set(contained, disabledWorlds);
							}
						}
						else if (selection == 0)
						{
							if (!noToggleWorlds.contains(worldName))
							{
								sender.sendMessage(ChatColor.RED + worldName
										+ " isn't on the noToggleWorlds list!");
								return true;
							}
							contained = "noToggleWorlds";
							noToggleWorlds.remove(worldName);
							worlds.set(contained, noToggleWorlds);
						}
						else
							throw new Exception("Invalid input!");

						worlds.save(new File(this.getDataFolder(), "worlds.yml"));
						sender.sendMessage(ChatColor.translateAlternateColorCodes(
								'&',
								"&7World &a" + worldName + "&7 removed from &a"
										+ contained + "&7!"));
						return true;
					}
					catch (Exception e)
					{
						sender.sendMessage(ChatColor.RED + "/" + label
								+ " worlds remove [worldname] [0 | 1]");
						return true;
					}
				}
				else if (args.length == 2 && args[1].equalsIgnoreCase("list"))
				{
					if (!sender.hasPermission("cc.pvpadmin.worlds.list")
							&& !skipCommandChecks)
					{
						sender.sendMessage(ChatColor.RED
								+ "You don't have permission to do that!");
						return true;
					}

					String none = ChatColor.GRAY + "" + ChatColor.ITALIC
							+ "No worlds here!";
					ChatColor c;

					sender.sendMessage(ChatColor.DARK_AQUA + "No-toggle worlds");
					for (String s : noToggleWorlds)
						sender.sendMessage(ChatColor.GRAY + "- " + s);

					if (noToggleWorlds.size() == 0)
						sender.sendMessage(none);

					sender.sendMessage(ChatColor.DARK_GREEN + "Enabled worlds");
					for (String s : enabledWorlds)
					{
						// Names flagged in hasNoEffectDuplicates are shown in dark red in both the
						// enabled and disabled sections.
						c = hasNoEffectDuplicates.contains(s) ? ChatColor.DARK_RED
								: ChatColor.GRAY;
						sender.sendMessage(ChatColor.GRAY + "- " + c + s);
					}

					if (enabledWorlds.size() == 0)
						sender.sendMessage(none);

					sender.sendMessage(ChatColor.RED + "Disabled worlds");
					for (String s : disabledWorlds)
					{
						c = hasNoEffectDuplicates.contains(s) ? ChatColor.DARK_RED
								: ChatColor.GRAY;
						sender.sendMessage(ChatColor.GRAY + "- " + c + s);
					}

					if (disabledWorlds.size() == 0)
						sender.sendMessage(none);

					return true;
				}
				else if (args.length == 2 && args[1].equalsIgnoreCase("check"))
				{
					if (!sender.hasPermission("cc.pvpadmin.worlds.check")
							&& !skipCommandChecks)
					{
						sender.sendMessage(ChatColor.RED
								+ "You don't have permission to do that!");
						return true;
					}
					if (!(sender instanceof Player))
					{
						sender.sendMessage(ChatColor.RED
								+ "You must be a player to use that command!");
						return true;
					}
					Player p = (Player) sender;
					String worldName = p.getWorld().getName();

					String status;
					if (enabledWorlds.contains(worldName))
						status = ChatColor.DARK_GREEN + "enabled";
					else if (disabledWorlds.contains(worldName))
						status = ChatColor.RED + "disabled";
					else
						status = ChatColor.DARK_GRAY + "not specified";

					p.sendMessage(ChatColor.GREEN + "Your current world's PVP state: "
							+ status);
					if (noToggleWorlds.contains(worldName))
						status = ChatColor.RED + "not allowed";
					else
						status = ChatColor.DARK_GREEN + "allowed";
					p.sendMessage(ChatColor.GREEN
							+ "Toggling PVP state is: " + status);

					return true;
				}
			}
		}
		// Every argument combination not matched above ends here; returning false makes Bukkit
		// show the command's usage text.
		sender.sendMessage(ChatColor.RED + "Invalid input!");
		return false;
	}
}
