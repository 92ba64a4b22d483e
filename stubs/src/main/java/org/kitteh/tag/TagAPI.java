/*
 * Stand-in for the TagAPI plug-in, loaded only when the stand-in server is started with it:
 * refreshing a player shows each other online player that player's name tag, as the listeners of
 * PlayerReceiveNameTagEvent make it.
 */
package org.kitteh.tag;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import standin.StandInPlayer;

public class TagAPI extends JavaPlugin {

	public static void refreshPlayer(Player player) {
		for (Player viewer : Bukkit.getServer().getOnlinePlayers()) {
			if (viewer != player) {
				PlayerReceiveNameTagEvent event = new PlayerReceiveNameTagEvent(viewer, player);
				Bukkit.getServer().getPluginManager().callEvent(event);
				((StandInPlayer) viewer).seeNameTag(player, event.getTag());
			}
		}
	}
}
