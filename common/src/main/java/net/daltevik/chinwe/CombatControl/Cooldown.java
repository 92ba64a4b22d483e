package net.daltevik.chinwe.CombatControl;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one cooldown for each key and player name; a new cooldown replaces the one before it.
 */
public class Cooldown {

	private static Map<String, Map<String, PlayerCooldown>> cooldowns = new HashMap<String, Map<String, PlayerCooldown>>();

	public static void addCooldown(String key, String player, long millis) {
		if (!cooldowns.containsKey(key)) {
			cooldowns.put(key, new HashMap<String, PlayerCooldown>());
		}
		cooldowns.get(key).put(player, new PlayerCooldown(millis));
	}

	// Returns null when no cooldown was ever recorded for this key and player.
	public static PlayerCooldown getCooldown(String key, String player) {
		if (!cooldowns.containsKey(key)) {
			return null;
		}
		return cooldowns.get(key).get(player);
	}

}
