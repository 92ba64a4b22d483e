/*
 * Stand-in for Bukkit's Bukkit class: static access to the running server.
 */
package org.bukkit;

import java.util.logging.Logger;

import org.bukkit.entity.Player;

public final class Bukkit {

	private static Server server;

	private Bukkit() {
	}

	public static Server getServer() {
		return server;
	}

	// A real server sets this once; the stand-in sets it for each server it starts.
	public static void setServer(Server server) {
		Bukkit.server = server;
	}

	public static Player getPlayer(String name) {
		return server.getPlayer(name);
	}

	public static Logger getLogger() {
		return server.getLogger();
	}

	public static void broadcastMessage(String message) {
		server.broadcastMessage(message);
	}
}
