/*
 * Stand-in for Bukkit's PotionSplashEvent: a splash potion lands on the entities near it.
 */
package org.bukkit.event.entity;

import java.util.Collection;

import org.bukkit.entity.Entity;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class PotionSplashEvent extends Event implements Cancellable {

	private final ThrownPotion potion;
	private final Collection<Entity> affected;
	private boolean cancelled;

	public PotionSplashEvent(ThrownPotion potion, Collection<Entity> affected) {
		this.potion = potion;
		this.affected = affected;
	}

	public ThrownPotion getEntity() {
		return potion;
	}

	public ThrownPotion getPotion() {
		return potion;
	}

	/**
	 * The stored collection itself, without intensities; Bukkit returns a new list and keeps each
	 * entity's intensity.
	 */
	public Collection<Entity> getAffectedEntities() {
		return affected;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
