package net.daltevik.chinwe.CombatControl.utils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Effect;
import org.bukkit.Location;

public class Utils {
	
	/**
	 * Check if a player is online.
	 * 
	 * @param playerName
	 *            The name of the player we are checking.
	 * @return true if the player is online and false if she/he isn't.
	 */
	public static boolean isOnline(String playerName) {
		if (Bukkit.getPlayer(playerName) != null) {
			return true;
		}
		return false;
	}
	
	public static boolean isBoolean(String input) {
		if (!input.equalsIgnoreCase("true") && !input.equalsIgnoreCase("false")) {
			return false;
		}
		return true;
	}
	
	public static void smokeEffect(Location loc) {
		for (int i = 0; i < 8; i++) { loc.getWorld().playEffect(loc, Effect.SMOKE, i); }
	}
	
	// Replaces each placeholder that has a non-null value
	public static String processMessage(String s, String version, String toggle, String seconds, String locked, String player) {
		String output = s;
		if (version != null) { output = output.replaceAll("<version>", version); }
		if (toggle != null) { output = output.replaceAll("<toggle>", toggle); }
		if (seconds != null) { output = output.replaceAll("<seconds>", seconds); }
		if (locked != null) { output = output.replaceAll("<locked>", locked); }
		if (player != null) { output = output.replaceAll("<player>", ChatColor.GREEN + player + ChatColor.GRAY); }
		return output.replaceAll("<newLine>", "\n");
	}


}
