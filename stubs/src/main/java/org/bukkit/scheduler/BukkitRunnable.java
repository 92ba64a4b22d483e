/*
 * Stand-in for Bukkit's BukkitRunnable: a task that schedules itself.
 */
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {

	public void runTaskLater(JavaPlugin plugin, long delay) {
		Bukkit.getServer().getScheduler().runTaskLater(plugin, this, delay);
	}
}
