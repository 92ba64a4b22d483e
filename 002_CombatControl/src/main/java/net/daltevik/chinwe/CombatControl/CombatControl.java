/*
 * Runs a Bukkit plugin that lets each player opt into PvP with /pvp, and lets admins list, check,
 * set and lock that choice or reload settings with /pvpadmin. onEnable registers the command
 * executors and listeners and writes a default config.yml and messages.yml if they are missing. It
 * then detects TagAPI, copies config values and message strings into public static fields, and
 * optionally runs an update check. Per-player state lives in static collections keyed by player
 * name: playerList holds players with PvP on, lockedPlayers holds players barred from toggling,
 * and dontExplainAgain holds players who have seen the one-time hint. setPvP is the shared toggle
 * used by /pvp and the set-all admin command.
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
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.kitteh.tag.TagAPI;

/**
 * Acts both as the executor for the pvp and pvpadmin commands and as a listener it registers with
 * itself; its settings and player state are public static, so other classes can read them without
 * holding the plugin instance.
 */
public class CombatControl extends JavaPlugin implements Listener {

    // The stuff from the config
    public static int attackCooldown, victimCooldown;
    /**
     * All of these settings are filled by loadConfig on enable and on reload; before that they
     * hold the Java defaults 0, 0.0 and false.
     */
    public static double projectileKnockbackMultiplier;

    public static boolean broadcastPvpLogAlert;
    public static boolean killOnLog;
    public static boolean checkForUpdate;
    public static boolean defaultState;
    public static boolean keepItems;
    public static boolean instantRespawn;
    /**
     * Takes effect only together with installedTagAPI; both must be true before any nametag
     * refresh is made.
     */
    public static boolean useTagAPI;

    // Messages loaded from messages.yml
    public static String enabled, disabled, newUpdateAvailable, pvpToggled, opponentMustAlso, pvpBeenLocked, waitBeforeDisabling, beingLocked, beingSet, allSet;

    /**
     * Created only when checkForUpdate is true, so it stays null otherwise.
     */
    protected UpdateChecker updateChecker;

    /**
     * Shared YAML holder: onEnable writes default strings into it when messages.yml is missing,
     * and loadMessages loads the file into it and copies the strings out to the static fields.
     */
    public static FileConfiguration messages = new YamlConfiguration();

    public void onEnable() {
        // getCommand returns null for a command not declared in the plugin description, so both
        // names must be declared there or enabling throws here.
        getCommand("pvp").setExecutor(this);
        getCommand("pvpadmin").setExecutor(this);
        // CombatListener receives this plugin instance, while the second registration makes the
        // plugin itself a listener.
        getServer().getPluginManager().registerEvents(new CombatListener(this), this);
        getServer().getPluginManager().registerEvents(this, this);

        // config time
        if (!new File(getDataFolder(), "config.yml").exists()) {
            saveDefaultConfig();
        }

        // messages.yml time
        File f = new File(getDataFolder(), "messages.yml");
        // On first run the default strings are set into the shared messages object and saved.
        // Placeholders in angle brackets such as <toggle>, <seconds> and <player> stay in the
        // text, and the strings are later passed to Utils.processMessage.
        if (!f.exists()) {
            try {
                f.createNewFile();
                messages.set("toggles.enable", "enabled");
                messages.set("toggles.disable", "disabled");
                messages.set("newUpdateAvailable", "There is a new update for CombatControl!<newLine> Find the link to <version> on the console!");
                messages.set("pvpToggled", "PVP <toggle>!");
                messages.set("opponentMustAlso", "Your opponent must also have PVP enabled to fight!");
                messages.set("pvpBeenLocked", "You can't <toggle> PVP as you've been locked!");
                messages.set("waitBeforeDisabling", "Wait <seconds> seconds before disabling PVP...");
                messages.set("beingLocked", "Your PVP toggling was <locked> by <player>!");
                messages.set("beingSet", "<player> <toggle> your PVP!");
                messages.set("allSet", "<player> <toggle> everyone's PVP!");
                messages.save(f);
                getLogger().warning("messages.yml not found, creating...");
            } catch (IOException e) {
            }
        } else {
            getLogger().info("messages.yml found, loading messages...");
        }

        // installedTagAPI records whether the TagAPI plugin is loaded. TagAPIListener is
        // registered only then, and every TagAPI.refreshPlayer call below checks this flag first,
        // so TagAPI is not touched when the plugin is absent.
        if (getServer().getPluginManager().getPlugin("TagAPI") == null) {
            getLogger().warning("TagAPI not found, disabling coloured nametags...");
            CombatControl.installedTagAPI = false;
        } else {
            getLogger().info("TagAPI found, enabling coloured nametags...");
            getServer().getPluginManager().registerEvents(new TagAPIListener(), this);
            CombatControl.installedTagAPI = true;
        }
        // Settings must be loaded before the checkForUpdate test below, because that flag is only
        // set by loadConfig; messages are loaded after the file may have been created above.
        loadConfig();
        loadMessages();
        if (checkForUpdate) {
            updateChecker = new UpdateChecker(this, "http://dev.bukkit.org/server-mods/combatcontrol/files.rss");
            // When a newer version is reported, the console gets the version and link, and online
            // players holding cc.updateAlert get a framed chat notice.
            if (updateChecker.updateNeeded()) {
                getLogger().info("There is a new version available: " + updateChecker.getVersion());
                getLogger().info("Download it at " + updateChecker.getLink());
                for (Player p : getServer().getOnlinePlayers()) {
                    if (p.hasPermission("cc.updateAlert")) {
                        p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&7***********"));
                        // The notice text is written here with & colour codes and does not use the
                        // newUpdateAvailable string from messages.yml.
                        p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&aThere is a new update for CombatControl!\nFind the link to &7v" + updateChecker.getVersion() + " &aon the console!"));
                        p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&7***********"));
                    }
                }
            }
        }
    }

    public void onDisable() {
    }

    private void loadConfig() {
        // Re-reads config.yml from disk so getConfig reflects edits; a missing key yields the
        // bundled default if one exists, otherwise 0 or false.
        reloadConfig();
        attackCooldown = getConfig().getInt("attackCooldown");
        victimCooldown = getConfig().getInt("victimCooldown");
        projectileKnockbackMultiplier = getConfig().getDouble("projectileKnockbackMultiplier");
        broadcastPvpLogAlert = getConfig().getBoolean("broadcastPvpLogAlert");
        killOnLog = getConfig().getBoolean("killOnLog");
        checkForUpdate = getConfig().getBoolean("checkForUpdate");
        defaultState = getConfig().getBoolean("defaultState");
        keepItems = getConfig().getBoolean("keepItems");
        instantRespawn = getConfig().getBoolean("instantRespawn");
        useTagAPI = getConfig().getBoolean("useTagAPI");
    }

    private void loadMessages() {
        // A load failure is logged, and the fields keep whatever the in-memory messages object
        // already holds; getString gives null for absent keys.
        try {
            messages.load(new File(getDataFolder(), "messages.yml"));
        } catch (Exception e) {
            getLogger().warning("Could not load messages.yml: " + e.getMessage());
        }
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
    }

    /**
     * Names of players with PvP enabled, in the order they were added; membership here is what
     * /pvp, list, check and set all test.
     */
    public static List<String> playerList = new ArrayList<String>();
    /**
     * Names that have already been shown the opponentMustAlso hint; held only in memory, so it
     * empties when the class is reloaded.
     */
    public static Set<String> dontExplainAgain = new HashSet<String>();
    /**
     * Names barred from using /pvp; toggled by /pvpadmin lock.
     */
    public static List<String> lockedPlayers = new ArrayList<String>();
    /**
     * Set once in onEnable from the TagAPI plugin lookup.
     */
    public static boolean installedTagAPI;

    /******************************************
     * setPvP
     *
     * @parameter Player p
     * @parameter boolean setTo
     * @parameter boolean notifyPlayer
     *
     * @return void
     *
     * false = disable, true = enable.
     ******************************************/
    public static void setPvP(Player p, boolean setTo, boolean notifyPlayer) {
        // Disabling removes the name; removing a name not in the list does nothing, so disabling
        // twice only repeats the message.
        if (!setTo) {
            playerList.remove(p.getName());
            // The disabled word from messages.yml is passed as the toggle argument to build the
            // pvpToggled text.
            String s = Utils.processMessage(pvpToggled, null, disabled, null, null, null);
            if (notifyPlayer) {
                p.sendMessage(ChatColor.GREEN + s);
            }
        } else {
            if (!playerList.contains(p.getName())) {
                playerList.add(p.getName());
            }
            String s = Utils.processMessage(pvpToggled, null, enabled, null, null, null);
            String notify = "";
            // The opponentMustAlso hint is appended only the first time a name enables PvP,
            // because the name is added to dontExplainAgain just below.
            if (!dontExplainAgain.contains(p.getName())) {
                notify = "\n" + CombatControl.opponentMustAlso;
            }
            if (notifyPlayer) {
                p.sendMessage(ChatColor.GREEN + s + ChatColor.GRAY + notify);
            }
            // The name is recorded even when notifyPlayer is false, so a silent enable also uses
            // up the one-time hint.
            if (!dontExplainAgain.contains(p.getName())) {
                dontExplainAgain.add(p.getName());
            }
            // Enabling starts a 1000 ms pvpCooldown under the player's name, which /pvp checks
            // before letting that player disable again; this also happens when notifyPlayer is
            // false.
            Cooldown.addCooldown("pvpCooldown", p.getName(), 1000L);
        }
        // TagAPI stuff
        if (CombatControl.installedTagAPI && CombatControl.useTagAPI) {
            TagAPI.refreshPlayer(p);
        }
        // The smoke effect plays at the player's location on every call, enable or disable,
        // notified or not.
        Utils.smokeEffect(p.getLocation());
    }

    /**
     * Returns true for every handled case. Falling through to the end returns false, which makes
     * Bukkit show the command's usage text.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (cmd.getName().equalsIgnoreCase("pvp")) {
            // Only bare /pvp toggles; /pvp with any arguments reaches "Invalid input!".
            if (args.length == 0) {
                if (!(sender instanceof Player)) {
                    sender.sendMessage(ChatColor.RED + "You must be a player to use that command!");
                    return true;
                }
                Player p = (Player) sender;
                // Locked players are refused before anything else. The toggle word names the
                // direction they tried, for example "disable" for a player already in playerList.
                if (lockedPlayers.contains(p.getName())) {
                    String whichToggle = "enable";
                    if (playerList.contains(p.getName())) {
                        whichToggle = "disable";
                    }
                    String s = Utils.processMessage(CombatControl.pvpBeenLocked, null, whichToggle, null, null, null);
                    p.sendMessage(ChatColor.RED + s);
                    return true;
                } else if (playerList.contains(p.getName())) {
                    // getTimeLeft is in milliseconds and rounded up to whole seconds: 250 ms left
                    // gives ceil(0.25) = 1, and 1000 ms gives 1, so the message never says 0 while
                    // the wait is still active.
                    PlayerCooldown pc = Cooldown.getCooldown("pvpCooldown", p.getName());
                    if (pc != null && pc.getTimeLeft() > 0) {
                        int seconds = (int) Math.ceil(pc.getTimeLeft() / 1000D);
                        String s = Utils.processMessage(CombatControl.waitBeforeDisabling, null, null, seconds + "", null, null);
                        sender.sendMessage(ChatColor.RED + s);
                        return true;
                    }
                    CombatControl.setPvP(p, false, true);
                } else {
                    CombatControl.setPvP(p, true, true);
                }
                return true;
            }
            // admin stuff time!
        } else if (cmd.getName().equalsIgnoreCase("pvpadmin")) {
            // Holders of cc.pvpadmin.* pass the set, lock and reload permission tests below
            // without the specific node.
            boolean skipCommandChecks = sender.hasPermission("cc.pvpadmin.*");
            // Help lines for set, lock and reload appear only to senders who may use them; list
            // and check are shown to everyone.
            if (args.length == 0) {
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&7--- &aCombatControl Admin Help &7---"));
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&7/" + label + "..."));
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&7...list &aList players with PVP enabled!"));
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&7...check &aCheck if a specific player has PVP enabled!"));
                if (sender.hasPermission("cc.pvpadmin.set") || skipCommandChecks) {
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&7...set [player | *] [true | false] &aSet a player's PVP!"));
                }
                if (sender.hasPermission("cc.pvpadmin.lock") || skipCommandChecks) {
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&7...lock [player | *] <s> &aStop a player <silently> toggling PVP!"));
                }
                if (sender.hasPermission("cc.pvpadmin.reload") || skipCommandChecks) {
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&7...reload &aReloads the config!"));
                }
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&7--- &aEnd of help &7---"));
                return true;
            } else if (args.length == 1 && args[0].equals("list")) {
                // Names are joined with two spaces and the trailing space is trimmed. With an
                // empty list the colon becomes a period, giving "There are 0 players with PVP
                // enabled.".
                String allEnabled = "";
                for (String s : playerList) {
                    allEnabled = allEnabled + s + "  ";
                }
                String colonOrNot = ": ";
                if (playerList.size() == 0) {
                    colonOrNot = ".";
                }
                sender.sendMessage(ChatColor.GREEN + "There are " + playerList.size() + " players with PVP enabled" + colonOrNot + ChatColor.GRAY + allEnabled.trim());
                return true;
            } else if (args.length == 2 && args[0].equals("check")) {
                // The online check comes before Bukkit.getPlayer, and the reply uses p.getName()
                // rather than the typed argument.
                if (!Utils.isOnline(args[1])) {
                    sender.sendMessage(ChatColor.RED + args[1] + " isn't online!");
                    return true;
                }
                String status = ChatColor.RED + "disabled!";
                Player p = Bukkit.getPlayer(args[1]);
                if (CombatControl.playerList.contains(p.getName())) {
                    status = ChatColor.DARK_GREEN + "enabled!";
                }
                sender.sendMessage(ChatColor.GREEN + p.getName() + ChatColor.GRAY + " has PVP " + status);
                return true;
            } else if (args.length == 3 && args[0].equalsIgnoreCase("set")) {
                if (sender.hasPermission("cc.pvpadmin.set") || skipCommandChecks) {
                    // Targeting "*" also requires cc.pvpadmin.set.*, and this is checked on its
                    // own even when skipCommandChecks is true.
                    if (args[1].equals("*") && !sender.hasPermission("cc.pvpadmin.set.*")) {
                        sender.sendMessage(ChatColor.RED + "You don't have permission to do that!");
                        return true;
                    }
                    if (Utils.isOnline(args[1]) || args[1].equals("*")) {
                        // Validation comes first because Boolean.parseBoolean reads anything other
                        // than "true" (ignoring case) as false.
                        if (Utils.isBoolean(args[2])) {
                            boolean setTo = Boolean.parseBoolean(args[2]);
                            boolean allPlayers = args[1].equals("*");
                            String state = setTo ? ChatColor.DARK_GREEN + "enabled" : ChatColor.RED + "disabled";
                            // A single target edits playerList directly instead of calling setPvP,
                            // so no pvpCooldown is started and no one-time hint is shown. A change
                            // that would not alter the player's state is refused with an "already
                            // has" reply.
                            if (!allPlayers) {
                                Player p = Bukkit.getPlayer(args[1]);
                                if (setTo) {
                                    if (CombatControl.playerList.contains(p.getName())) {
                                        sender.sendMessage(ChatColor.GREEN + p.getName() + ChatColor.GRAY + " already has PVP enabled!");
                                        return true;
                                    } else {
                                        CombatControl.playerList.add(p.getName());
                                        String s = Utils.processMessage(beingSet, null, enabled, null, null, sender.getName());
                                        p.sendMessage(s + "!");
                                        sender.sendMessage(ChatColor.GRAY + "You enabled " + ChatColor.GREEN + p.getName() + ChatColor.GRAY + "'s PVP!");
                                    }
                                } else {
                                    if (!CombatControl.playerList.contains(p.getName())) {
                                        sender.sendMessage(ChatColor.GREEN + p.getName() + ChatColor.GRAY + " already has PVP disabled!");
                                        return true;
                                    } else {
                                        CombatControl.playerList.remove(p.getName());
                                        String s = Utils.processMessage(beingSet, null, disabled, null, null, sender.getName());
                                        p.sendMessage(s + "!");
                                        sender.sendMessage(ChatColor.GRAY + "You disabled " + ChatColor.GREEN + p.getName() + ChatColor.GRAY + "'s PVP!");
                                    }

                                }
                                // TagAPI stuff
                                if (CombatControl.installedTagAPI && CombatControl.useTagAPI) {
                                    TagAPI.refreshPlayer(p);
                                }
                                Utils.smokeEffect(p.getLocation());
                                return true;
                            } else {
                                // The state text carries its own colour code. Each online player
                                // is toggled silently through setPvP and then gets the allSet
                                // message, so enabling everyone also starts each player's
                                // pvpCooldown.
                                String s = Utils.processMessage(allSet, null, state, null, null, sender.getName());
                                for (Player p : getServer().getOnlinePlayers()) {
                                    CombatControl.setPvP(p, setTo, false);
                                    p.sendMessage(s);
                                }
                                return true;
                            }
                        } else {
                            sender.sendMessage(ChatColor.RED + "True/false only!");
                        }
                    } else {
                        sender.sendMessage(ChatColor.RED + args[1] + " isn't online!");
                    }
                    return true;
                } else {
                    sender.sendMessage(ChatColor.RED + "You don't have permission to do that!");
                }
                return true;
            } else if ((args.length == 2 || args.length == 3) && args[0].equalsIgnoreCase("lock")) {
                if (sender.hasPermission("cc.pvpadmin.lock") || skipCommandChecks) {
                    boolean allPlayers = args[1].equals("*");
                    if (allPlayers && !sender.hasPermission("cc.pvpadmin.lock.*")) {
                        sender.sendMessage(ChatColor.RED + "You don't have permission to do that!");
                        return true;
                    }
                    if (Utils.isOnline(args[1]) || allPlayers) {
                        boolean notifyPlayer = true;
                        if (args.length == 3) {
                            if (args[2].equalsIgnoreCase("s")) {
                                notifyPlayer = false;
                            }
                        }
                        // A set of target names, so "*" takes a snapshot of everyone online when
                        // the command runs.
                        Set<String> players = new HashSet<String>();
                        if (allPlayers) {
                            for (Player p : getServer().getOnlinePlayers()) {
                                players.add(p.getName());
                            }
                        } else {
                            players.add(args[1]);
                        }
                        String silent = !notifyPlayer ? ChatColor.GRAY + "...silently!" : ChatColor.GRAY + "!";
                        // For a single target the online check has already passed, so this stop
                        // only matters for "*" on an empty server.
                        if (getServer().getOnlinePlayers().length == 0) {
                            sender.sendMessage(ChatColor.RED + "There are no players to lock!");
                            return true;
                        }
                        boolean isLock = true;
                        // Each name is flipped on its own: locked becomes unlocked and vice versa,
                        // so with "*" a mixed group stays mixed. Per-player replies go to the
                        // sender only for a single target.
                        for (String name : players) {
                            Player p = Bukkit.getPlayer(name);
                            if (CombatControl.lockedPlayers.contains(p.getName())) {
                                isLock = false;
                                CombatControl.lockedPlayers.remove(p.getName());
                                if (!allPlayers) {
                                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&7You unlocked &a" + p.getName() + silent));
                                }
                                String s = Utils.processMessage(CombatControl.beingLocked, null, null, null, "unlocked", sender.getName());
                                if (notifyPlayer) {
                                    p.sendMessage(ChatColor.RED + s);
                                }
                            } else {
                                isLock = true;
                                CombatControl.lockedPlayers.add(p.getName());
                                if (!allPlayers) {
                                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&7You locked &a" + p.getName() + silent));
                                }
                                String s = Utils.processMessage(CombatControl.beingLocked, null, null, null, "locked", sender.getName());
                                if (notifyPlayer) {
                                    p.sendMessage(ChatColor.RED + s);
                                }
                            }
                        }
                        // The word in the "*" summary comes from the last player handled in the
                        // loop.
                        String locked = isLock ? "locked" : "unlocked";
                        if (allPlayers) {
                            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&7You " + locked + " all players" + silent));
                        }
                        return true;
                    } else {
                        sender.sendMessage(ChatColor.RED + args[1] + " isn't online!");
                    }
                    return true;
                } else {
                    sender.sendMessage(ChatColor.RED + "You don't have permission to do that!");
                }
                return true;

            } else if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
                // Re-reads config.yml and messages.yml into the static fields; TagAPI detection
                // and the update check are not run again.
                reloadConfig();
                loadConfig();
                loadMessages();
                sender.sendMessage(ChatColor.GREEN + "Config reloaded!");
                return true;
            }
        }
        // Reached for unknown subcommands, wrong argument counts, and /pvp with arguments.
        sender.sendMessage(ChatColor.RED + "Invalid input!");
        return false;
    }

}
