/*
 * Static helpers for CombatControl's commands: an online lookup by name, a strict true/false check
 * for arguments, and the smoke shown when a player's PVP changes.
 */
package net.daltevik.chinwe.CombatControl;

import org.bukkit.Bukkit;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.block.BlockFace;

/**
 * This class holds CombatControl's utility methods.
 */
public class Utils {
	
	
    /**
     * This checks if a player matching the name is online.
     * 
     * @param playerName The name of the player.
     * @return Returns true if they are online.
     */
    public static boolean isOnline(String playerName) {
    	// Bukkit.getPlayer can match a partial name, so callers fetch the player again for the
    	// exact name.
    	if(Bukkit.getPlayer(playerName) != null) {
    		return true;
    	} else return false;
    }
    
    /**
     * This checks if an input string is actually a boolean or not.
     * 
     * @param input The boolean string to be checked.
     * @return Returns true if the string is a boolean.
     */
    public static boolean isBoolean(String input) {
    	// Case-insensitive; inputs such as "yes" or "1" return false.
    	if(input.equalsIgnoreCase("true") || input.equalsIgnoreCase("false")) return true;
    	else return false;
    }
    
    /**
     * Spawns smoke particle effect at the selected location.
     * 
     * @param loc Where to spawn the effect.
     */
    public static void smokeEffect(Location loc) {
    	loc.getWorld().playEffect(loc, Effect.SMOKE, BlockFace.UP);
    }
}
