/*
 * Static helpers for checking whether a player is online, testing boolean text, playing smoke,
 * filling placeholders in configured messages and messaging every online player with a permission.
 */
package net.daltevik.chinwe.CombatControl.utils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public class Utils {
	//checks to see if a player is online or not
	public static boolean isOnline(String playerName) {
		if (Bukkit.getPlayer(playerName) != null)
			return true;
		return false;
	}
	
	public static boolean isBoolean(String input) {
		if (input.equalsIgnoreCase("true") || input.equalsIgnoreCase("false"))
			return true;
		return false;
	}
	
	//plays a smoke effect at a location
	public static void smokeEffect(Location loc) {
		// Plays SMOKE eight times at the same spot, passing i as the effect data, 0 through 7.
		for (int i=0; i<8; i++)
			loc.getWorld().playEffect(loc, Effect.SMOKE, i);
	}
	
	//inserts variables into given strings (null for remaining placeholders)
	public static String processMessage(String s, String version, String toggle, String seconds, String locked, String player) {
		// A null argument leaves its placeholder text in the output, and <newLine> is always
		// converted last; for example "PvP <toggle>" with toggle "on" gives "PvP on".
		String output = s;
		
		if (version != null)
			output = output.replaceAll("<version>", version);
		if (toggle != null)
			output = output.replaceAll("<toggle>", toggle);
		if (seconds != null)
			output = output.replaceAll("<seconds>", seconds);
		if (locked != null)
			output = output.replaceAll("<locked>", locked);
		if (player != null)
			output = output.replaceAll("<player>", ChatColor.GREEN + player + ChatColor.GRAY);
		
		return output.replaceAll("<newLine>", "\n");
	}
	
	public static void messageWithPerm(String perm, String msg, boolean logToConsole) {
		for (Player p : Bukkit.getServer().getOnlinePlayers()) {
			if (p.hasPermission(perm)) {
				p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&2[CombatControl] &7" + msg));
			}
		}
		
		if (logToConsole)
			Bukkit.getLogger().warning(ChatColor.translateAlternateColorCodes('&', msg));
	}
}
