/*
 * Stand-in for Bukkit's PotionEffectType: the harmful effects the plug-ins judge and a few
 * harmless ones.
 */
package org.bukkit.potion;

public enum PotionEffectType {
	HARM, POISON, SLOW, WEAKNESS, HEAL, SPEED, REGENERATION
}
