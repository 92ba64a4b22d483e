/*
 * Stand-in for Bukkit's Effect: the visual effects the plug-ins play.
 */
package org.bukkit;

public enum Effect {
	SMOKE
}
