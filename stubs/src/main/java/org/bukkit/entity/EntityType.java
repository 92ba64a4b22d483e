/*
 * Stand-in for Bukkit's EntityType: the kinds of entity the plug-ins meet.
 */
package org.bukkit.entity;

public enum EntityType {
	PLAYER, ARROW, EGG, FISHING_HOOK, SNOWBALL, SPLASH_POTION
}
