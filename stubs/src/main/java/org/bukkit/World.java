/*
 * Stand-in for Bukkit's World interface; the stand-in server implements it.
 */
package org.bukkit;

public interface World {

	String getName();

	// data is the effect's direction or number, e.g. BlockFace.UP or 4.
	<T> void playEffect(Location location, Effect effect, T data);
}
