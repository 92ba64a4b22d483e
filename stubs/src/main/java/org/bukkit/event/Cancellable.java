/*
 * Stand-in for Bukkit's Cancellable: an event whose listeners can stop what it stands for.
 */
package org.bukkit.event;

public interface Cancellable {

	boolean isCancelled();

	void setCancelled(boolean cancel);
}
