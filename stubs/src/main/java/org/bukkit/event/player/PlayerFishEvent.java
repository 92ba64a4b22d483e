/*
 * Stand-in for Bukkit's PlayerFishEvent: a player's fishing rod catches an entity.
 */
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/**
 * No getState here; Bukkit's event reports the fishing stage.
 */
public class PlayerFishEvent extends PlayerEvent implements Cancellable {

	private final Entity caught;
	private boolean cancelled;

	public PlayerFishEvent(Player player, Entity caught) {
		super(player);
		this.caught = caught;
	}

	public Entity getCaught() {
		return caught;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
