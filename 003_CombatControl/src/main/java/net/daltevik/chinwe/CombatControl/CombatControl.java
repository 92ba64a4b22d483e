/*
 * Runs an opt-in PVP system in which players are tracked by name in static lists, and only two
 * listed players may hurt each other. CombatListener enforces that rule by reading the same lists
 * and config fields. On enable the plugin routes its commands to onCommand and registers its
 * listeners. It then writes a default config if none exists, detects TagAPI to decide whether
 * nametags are refreshed, copies config values into static fields, and can ask UpdateChecker for a
 * newer release. The /pvp command toggles the sender's own entry, unless an admin lock or a
 * pending cooldown blocks it, while /pvpadmin lists, checks, sets, locks and reloads. The static
 * fields hold Java defaults (zero, false) until loadConfig runs.
 */
package net.daltevik.chinwe.CombatControl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.daltevik.chinwe.CombatControl.utils.UpdateChecker;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.kitteh.tag.TagAPI;

/**
 * The main class of CombatControl, extends JavaPlugin.
 */
public class CombatControl extends JavaPlugin implements Listener {
	/**
	 * Cooldown lengths handed to Cooldown.addCooldown for the victim and the attacker after each
	 * allowed hit. They share the millisecond unit implied by the 1000L in setPvP and the divide
	 * by 1000 in onCommand.
	 */
	public static int attackCooldown, victimCooldown;
	/**
	 * Scales both the push along the shooter's facing and the 0.2 upward lift on projectile hits,
	 * so 0 adds no extra knockback.
	 */
	public static double projectileKnockbackMultiplier;
	/**
	 * Read by onEnable and CombatListener.onDisconnect; reload re-reads checkForUpdate, but the
	 * update check only ever runs during onEnable.
	 */
	public static boolean broadcastPvpLogAlert, killOnLog, checkForUpdate;
	/**
	 * Only assigned when checkForUpdate is true, so it stays null otherwise.
	 */
	protected UpdateChecker updateChecker;
	
	/**
	 * This is called when the plugin is enabled.
	 */
	public void onEnable() {
		
		/*
		 * Set command executors to this class.
		 */
		getCommand("pvp").setExecutor(this);
		// Both commands share onCommand, which tells them apart by cmd.getName().
		getCommand("pvpadmin").setExecutor(this);
		
		/*
		 * Registers events.
		 */
		getServer().getPluginManager().registerEvents(new CombatListener(),this);
		getServer().getPluginManager().registerEvents(this,this);
		
        /*
         * Save the default configuration file.
         */
        if (!new File(getDataFolder(), "config.yml").exists()) {
            // The bundled default is written only when config.yml is absent, so edits to an
            // existing file survive restarts.
            saveDefaultConfig();
        }
        
        /*
         * Check for TagAPI.
         */
        if (this.getServer().getPluginManager().getPlugin("TagAPI") == null) {
        	this.getLogger().warning("TagAPI not found, disabling coloured nametags...");
        	// Decided once at enable, and every later nametag refresh checks this flag.
        	// TagAPIListener is registered only in the found branch, so TagAPI is touched only
        	// when the plugin is present.
        	useTagAPI = false;
        } else {
        	this.getLogger().info("TagAPI found, enabling coloured nametags...");
        	this.getServer().getPluginManager().registerEvents(new TagAPIListener(), this);
        	useTagAPI = true;
        }
        
        /*
         * Load configuration values.
         */
        loadConfig();
        
        /*
         * Check for updates.
         */
        if(checkForUpdate) {
        	// Created after loadConfig, because checkForUpdate is only meaningful once the config
        	// is copied. updateNeeded is called directly inside onEnable, so enabling waits for it
        	// to return.
        	updateChecker = new UpdateChecker(this,"http://dev.bukkit.org/server-mods/combatcontrol/files.rss");
            if(updateChecker.updateNeeded()) {
                this.getLogger().info("There is a new version avaiable: " + updateChecker.getVersion());
                this.getLogger().info("Download it at " + updateChecker.getLink());
                // Only players online at enable time get the in-game alert; players who join later
                // get nothing from this code.
                for(Player p : this.getServer().getOnlinePlayers()) {
                    if(p.hasPermission("cc.updateAlert")) {
                        p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&7***********"));
                        p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&aThere is a new update for CombatControl!\nFind the link to &7v" + updateChecker.getVersion() + " &aon the console!"));
                        p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&7***********"));
                    }
                }
            }
        }
	}
	
	/**
	 * This is called when the plugin is disabled.
	 */
	public void onDisable() {}
	
	/**
     * This loads the configuration values.
     */
    private void loadConfig() {
    	// Keys absent from config.yml fall back to the bundled defaults, or to 0/false, as
    	// Bukkit's getters do.
    	attackCooldown = getConfig().getInt("attackCooldown");
    	victimCooldown = getConfig().getInt("victimCooldown");
        projectileKnockbackMultiplier = getConfig().getDouble("projectileKnockbackMultiplier");
        broadcastPvpLogAlert = getConfig().getBoolean("broadcastPvpLogAlert");
        killOnLog = getConfig().getBoolean("killOnLog");
        checkForUpdate = getConfig().getBoolean("checkForUpdate");
    }
    
    /**
     * This holds all the players with PVP enabled.
     */
    public static List<String> playerList = new ArrayList<String>();
    
    /**
     * This holds all the players who have had their PVP toggling locked.
     */
    public static List<String> lockedPlayers = new ArrayList<String>();
    
    /**
     * This keeps track of whether TagAPI is present and TagAPI integration is enabled.
     */
    public static boolean useTagAPI;
	
    /**
     * This is used to set a player's PVP status.
     * Sends a message and plays a particle effect to warn player that their PVP has been set.
     * 
     * @param p The player which PVP is being set.
     * @param setTo The boolean that the PVP must be set to.
     */
    public void setPvP(Player p, boolean setTo) {
		// Membership in playerList is the PVP state itself. add appends without checking and
		// remove drops one occurrence, so callers test contains first, as onCommand does.
		if(!setTo) {
			playerList.remove(p.getName());
			p.sendMessage(ChatColor.GREEN + "PVP disabled!");
		} else {
			playerList.add(p.getName());
			p.sendMessage(ChatColor.GREEN + "PVP enabled!" + ChatColor.GRAY + "\nYour opponent must also have PVP enabled to fight!");
			// The 1000 ms cooldown stops an immediate /pvp toggle-off right after enabling; combat
			// hits add further cooldowns under the same key.
			Cooldown.addCooldown("pvpCooldown", p.getName(), 1000L);
		}
		if(useTagAPI) {
			// Refreshes the player's nametag so other players see the new PVP state.
			TagAPI.refreshPlayer(p);
		}
		Utils.smokeEffect(p.getLocation());
    }
    
    /**
     * This handles the plugin's commands.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
    	// Requires no arguments, so "/pvp anything" falls through to "Invalid input!".
    	if(cmd.getName().equalsIgnoreCase("pvp") && args.length == 0) {
    		if(!(sender instanceof Player)) {
    			sender.sendMessage(ChatColor.RED + "You must be a player to use that command!");
    			return true;
    		}
    		Player p = (Player) sender;
    		// A locked player can't toggle in either direction, and the message names the
    		// direction they tried.
    		if(lockedPlayers.contains(p.getName())) {
    			String whichToggle = (playerList.contains(p.getName()) ? " disable " : " enable ");
    			p.sendMessage(ChatColor.RED + "You can't" + whichToggle + "PVP as you've been locked!");
    			return true;
    		}
			if(playerList.contains(p.getName())) {
				PlayerCooldown pc = Cooldown.getCooldown("pvpCooldown", p.getName());
				// A null cooldown means none was ever recorded, so there is no wait. For example,
				// 1500 ms left gives ceil(1.5) = 2, so the player never sees "Wait 0 seconds".
				if(pc != null && pc.getTimeLeft() > 0) {
					int seconds = (int) Math.ceil(pc.getTimeLeft()/(double)1000);
					sender.sendMessage(ChatColor.RED + "Wait " + seconds + " seconds before disabling PVP...");
					return true;
				}
				setPvP(p,false);
			} else setPvP(p,true);
			return true;
    	}
    	if(cmd.getName().equalsIgnoreCase("pvpadmin")) {
    		// The wildcard permission bypasses each subcommand's own permission check below, while
    		// list and check have no check at all.
    		boolean skipCommandChecks = sender.hasPermission("cc.pvpadmin.*");
    		if(args.length == 0) {
    			sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&7--- &aCombatControl Admin Help &7---"));
    			sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&7/" + label + "..."));
    			sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&7...list &aList players with PVP enabled!"));
    			sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&7...check &aCheck if a specific player has PVP enabled!"));
    			if(sender.hasPermission("cc.pvpadmin.set") || skipCommandChecks) {
    				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&7...set [player] [true | false] &aSet a player's PVP!"));
    			}
	    		if(sender.hasPermission("cc.pvpadmin.lock") || skipCommandChecks) {
	    			sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&7...lock [player] <s> &aLock a player <silently> from toggling PVP!"));
	    		}
	    		if(sender.hasPermission("cc.pvpadmin.reload") || skipCommandChecks) {
	    			sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&7...reload &aReloads the config!"));
	    		}
    			sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&7--- &aEnd of help &7---"));
    			return true;
    		}
    		// "list" and "check" match case-sensitively, whereas set, lock and reload use
    		// equalsIgnoreCase.
    		if(args.length == 1 && args[0].equals("list")) {
    			String allEnabled = "";
    			for(String s : playerList) {
    				// Names are joined with two spaces and trim drops the trailing pair. An empty
    				// list prints a period and no names.
    				allEnabled += s + "  ";
    			}
    			String colonOrNot = (playerList.size() == 0 ? "." : ": ");
    			sender.sendMessage(ChatColor.GREEN + "There are " + playerList.size() + " players with PVP enabled" + colonOrNot + ChatColor.GRAY + allEnabled.trim());
    			return true;
    		}
    		if(args.length == 2 && args[0].equals("check")) {
    			// Bukkit.getPlayer can match a partial name, so replies use p.getName() rather
    			// than the typed args[1].
    			if(!Utils.isOnline(args[1])) {
    				sender.sendMessage(ChatColor.RED + args[1] + " isn't online!");
    				return true;
    			} else {
    				Player p = Bukkit.getPlayer(args[1]);
    				String status = (playerList.contains(p.getName()) ? ChatColor.DARK_GREEN + "enabled!" : ChatColor.RED + "disabled!");
    				sender.sendMessage(ChatColor.GREEN + p.getName() + ChatColor.GRAY + " has PVP " + status);
    				return true;
    			}
    		}
    		if(args.length == 3 && args[0].equalsIgnoreCase("set")) {
    			if(!sender.hasPermission("cc.pvpadmin.set") && !skipCommandChecks) {
    				sender.sendMessage(ChatColor.RED + "You don't have permission to do that!");
    				return true;
    			}
    			if(!Utils.isOnline(args[1])) {
    				sender.sendMessage(ChatColor.RED + args[1] + " isn't online!");
    				return true;
    			} else {
    				// isBoolean ignores case, and so does Boolean.parseBoolean, so "TRUE" enables
    				// PVP.
    				if(!Utils.isBoolean(args[2])) {
    					sender.sendMessage(ChatColor.RED + "True/false only!");
        				return true;
    				}
    				Player p = Bukkit.getPlayer(args[1]);
    				boolean setTo = Boolean.parseBoolean(args[2]);
    				// Unlike /pvp, this edits playerList directly: it ignores locks and adds no
    				// one-second cooldown when enabling.
    				if(setTo) {
    					if(playerList.contains(p.getName())) {
    						sender.sendMessage(ChatColor.GREEN + p.getName() + ChatColor.GRAY + " already has PVP enabled!");
        					return true;
    					}
    					playerList.add(p.getName());
    					p.sendMessage(ChatColor.GREEN + sender.getName() + " enabled your PVP!" + ChatColor.GRAY + "\nYour opponent must also have PVP enabled to fight!");
    					sender.sendMessage(ChatColor.GRAY + "You enabled " + ChatColor.GREEN + p.getName() + ChatColor.GRAY + "'s PVP!");
    					if(useTagAPI) {
    			    		TagAPI.refreshPlayer(p);
    			    	}
    					Utils.smokeEffect(p.getLocation());
    				} else {
    					if(!playerList.contains(p.getName())) {
    						sender.sendMessage(ChatColor.GREEN + p.getName() + ChatColor.GRAY + " already has PVP disabled!");
        					return true;
    					}
    					playerList.remove(p.getName());
    					p.sendMessage(ChatColor.GREEN + sender.getName() + " disabled your PVP!");
    					sender.sendMessage(ChatColor.GRAY + "You disabled " + ChatColor.GREEN + p.getName() + ChatColor.GRAY + "'s PVP!");
    					if(useTagAPI) {
    			    		TagAPI.refreshPlayer(p);
    			    	}
    					Utils.smokeEffect(p.getLocation());
    				}
    				return true;
    			}
    		}
    		// Lock is a toggle, so the same command unlocks a locked player. A third argument
    		// other than "s" (any case) is ignored, and the player is notified.
    		if((args.length == 2 || args.length == 3) && args[0].equalsIgnoreCase("lock")) {
    			if(!sender.hasPermission("cc.pvpadmin.lock") && !skipCommandChecks) {
    				sender.sendMessage(ChatColor.RED + "You don't have permission to do that!");
    				return true;
    			}
    			if(!Utils.isOnline(args[1])) {
    				sender.sendMessage(ChatColor.RED + args[1] + " isn't online!");
    				return true;
    			} else {
    				boolean notifyPlayer = true;
    				if(args.length == 3 && args[2].equalsIgnoreCase("s")) {
    					notifyPlayer = false;
    				}
    				Player p = Bukkit.getPlayer(args[1]);
    				// Suffix for the admin's confirmation, so the admin can tell whether the
    				// player was told.
    				String silent = (!notifyPlayer ? ChatColor.GRAY + "...silently!" : ChatColor.GRAY + "!");
    				if(lockedPlayers.contains(p.getName())) {
    					lockedPlayers.remove(p.getName());
    					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&7You unlocked &a" + p.getName() + silent));
    					if(notifyPlayer) {
    						p.sendMessage(ChatColor.RED + "Your PVP toggling was unlocked by " + sender.getName() + "!");
	    				}
    				} else {
    					lockedPlayers.add(p.getName());
    					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&7You locked &a" + p.getName() + silent));
    					if(notifyPlayer) {
    						p.sendMessage(ChatColor.RED + "Your PVP toggling was locked by " + sender.getName() + "!");
	    				}
    				}
    				return true;
    			}
    		}
    		if(args.length == 1 && args[0].equalsIgnoreCase("reload")) {
				// reloadConfig re-reads config.yml from disk, and loadConfig then copies the
				// values into the static fields. Without that second call, listeners would keep
				// the old values.
				this.reloadConfig();
				this.loadConfig();
				sender.sendMessage(ChatColor.GREEN + "Config reloaded!");
				return true;
    		}
    	}
    	// Reached by any unmatched input. Returning false also makes Bukkit show the command's
    	// usage text.
    	sender.sendMessage(ChatColor.RED + "Invalid input!");
    	return false;
    }
}
