/*
 * Stand-in for Bukkit's Player interface: the members the plug-ins call. The stand-in server's
 * players (standin.StandInPlayer) implement it.
 */
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.util.Vector;

public interface Player extends Entity, CommandSender {

	Location getLocation();

	World getWorld();

	Vector getVelocity();

	void setVelocity(Vector velocity);

	GameMode getGameMode();

	PlayerInventory getInventory();

	// 0 kills the player.
	void setHealth(double health);

	void playSound(Location location, Sound sound, float volume, float pitch);

	// The player who killed this one, or null.
	Player getKiller();
}
