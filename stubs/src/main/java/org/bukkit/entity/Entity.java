/*
 * Stand-in for Bukkit's Entity interface.
 */
package org.bukkit.entity;

public interface Entity {

	EntityType getType();
}
