/*
 * Stand-in for Bukkit's CommandSender: a player or the console.
 */
package org.bukkit.command;

import org.bukkit.permissions.Permission;

public interface CommandSender {

	String getName();

	void sendMessage(String message);

	// A node granted or denied to the sender decides; otherwise only operators have it.
	boolean hasPermission(String name);

	// A node granted or denied to the sender decides; otherwise the permission's own default.
	boolean hasPermission(Permission permission);
}
