/*
 * Colours the name tag above a player dark red when useTagAPI is on and that player's name is in
 * the shared playerList, marking who has PvP enabled; other tags are left unchanged.
 */
package net.daltevik.chinwe.CombatControl;

import static net.daltevik.chinwe.CombatControl.CombatControl.playerList;
import static net.daltevik.chinwe.CombatControl.CombatControl.useTagAPI;

import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.kitteh.tag.PlayerReceiveNameTagEvent;

public class TagAPIListener implements Listener {

	@EventHandler
	public void onNameTag(PlayerReceiveNameTagEvent event) {
		if (playerList.contains(event.getNamedPlayer().getName()) && useTagAPI) {
			event.setTag(ChatColor.DARK_RED + event.getNamedPlayer().getName());
		}
	}

}
