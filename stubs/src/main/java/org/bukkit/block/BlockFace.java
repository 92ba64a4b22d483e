/*
 * Stand-in for Bukkit's BlockFace: the direction the plug-ins give an effect.
 */
package org.bukkit.block;

public enum BlockFace {
	UP
}
