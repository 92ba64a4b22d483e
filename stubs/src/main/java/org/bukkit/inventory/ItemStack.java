/*
 * Stand-in for Bukkit's ItemStack: a number of items of one kind, named as the game names them
 * (diamond, iron_helmet).
 */
package org.bukkit.inventory;

public class ItemStack {

	private final String type;
	private final int amount;

	public ItemStack(String type, int amount) {
		this.type = type;
		this.amount = amount;
	}

	public String getType() {
		return type;
	}

	@Override
	public String toString() {
		return type + " x" + amount;
	}
}
