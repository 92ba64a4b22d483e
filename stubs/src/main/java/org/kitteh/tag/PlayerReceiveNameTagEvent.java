/*
 * Stand-in for TagAPI's PlayerReceiveNameTagEvent: a player is about to see another player's name
 * tag, which a listener may change.
 */
package org.kitteh.tag;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

public class PlayerReceiveNameTagEvent extends PlayerEvent {

	private final Player named;
	private String tag;

	public PlayerReceiveNameTagEvent(Player who, Player named) {
		super(who);
		this.named = named;
		this.tag = named.getName();
	}

	public Player getNamedPlayer() {
		return named;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
