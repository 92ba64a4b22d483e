/*
 * Stand-in for Bukkit's Server interface: what the plug-ins ask of the server. The stand-in
 * server (standin.StandInServer) implements it.
 */
package org.bukkit;

import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {

	PluginManager getPluginManager();

	BukkitScheduler getScheduler();

	Player[] getOnlinePlayers();

	// The online player of that exact name, or else the only one whose name starts with it; null
	// when there is none.
	Player getPlayer(String name);

	PluginCommand getPluginCommand(String name);

	Logger getLogger();

	// Tells every player and the console.
	void broadcastMessage(String message);
}
