/*
 * Stand-in for Bukkit's EventPriority: handlers are called from LOWEST to MONITOR, so a later one
 * has the last word.
 */
package org.bukkit.event;

public enum EventPriority {
	LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
