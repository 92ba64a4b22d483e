/*
 * Stand-in for the statistics service's Metrics class, which 001 expects in its own package: it
 * logs that it started and sends nothing anywhere.
 */
package net.daltevik.chinwe.CombatControl;

import java.io.IOException;

import org.bukkit.plugin.java.JavaPlugin;

public class Metrics {

	private final JavaPlugin plugin;

	public Metrics(JavaPlugin plugin) throws IOException {
		this.plugin = plugin;
	}

	public boolean start() {
		plugin.getLogger().info("Metrics started (stand-in: no statistics are sent)");
		return true;
	}
}
