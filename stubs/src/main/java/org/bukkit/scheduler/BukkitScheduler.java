/*
 * Stand-in for Bukkit's BukkitScheduler: runs tasks on the server's ticks.
 */
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public interface BukkitScheduler {

	// Runs the task once, delay ticks from now.
	void runTaskLater(JavaPlugin plugin, Runnable task, long delay);
}
