/*
 * Stand-in for Bukkit's Projectile interface: something shot or thrown.
 */
package org.bukkit.entity;

public interface Projectile extends Entity {

	// The entity that shot it; null when no entity did, e.g. a dispenser.
	Entity getShooter();
}
