/*
 * Stand-in for Bukkit's ThrownPotion interface: a splash potion in flight.
 */
package org.bukkit.entity;

import java.util.Collection;

import org.bukkit.potion.PotionEffect;

public interface ThrownPotion extends Projectile {

	Collection<PotionEffect> getEffects();
}
