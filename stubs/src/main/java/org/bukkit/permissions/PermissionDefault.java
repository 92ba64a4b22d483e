/*
 * Stand-in for Bukkit's PermissionDefault: who holds a permission that was neither granted nor
 * denied.
 */
package org.bukkit.permissions;

public enum PermissionDefault {
	TRUE, FALSE, OP, NOT_OP;

	public boolean getValue(boolean op) {
		return this == TRUE || (this == OP && op) || (this == NOT_OP && !op);
	}
}
