/*
 * Stand-in for Bukkit's Permission: a node with the default that holds when it was neither
 * granted nor denied.
 */
package org.bukkit.permissions;

public class Permission {

	private final String name;
	private final PermissionDefault defaultValue;

	public Permission(String name, PermissionDefault defaultValue) {
		this.name = name;
		this.defaultValue = defaultValue;
	}

	public String getName() {
		return name;
	}

	public PermissionDefault getDefault() {
		return defaultValue;
	}
}
