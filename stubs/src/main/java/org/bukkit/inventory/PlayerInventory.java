/*
 * Stand-in for Bukkit's PlayerInventory: 36 slots and 4 armour slots (boots, leggings,
 * chestplate, helmet). The contents are handed out and taken in as copies.
 */
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlayerInventory {

	private static final List<String> ARMOUR = Arrays.asList("boots", "leggings", "chestplate", "helmet");

	private ItemStack[] contents = new ItemStack[36];
	private ItemStack[] armour = new ItemStack[4];

	public ItemStack[] getContents() {
		return contents.clone();
	}

	public void setContents(ItemStack[] items) {
		contents = Arrays.copyOf(items, 36);
	}

	public ItemStack[] getArmorContents() {
		return armour.clone();
	}

	public void setArmorContents(ItemStack[] items) {
		armour = Arrays.copyOf(items, 4);
	}

	// Armour is worn in its slot; anything else goes into the first empty slot.
	public void addItem(ItemStack item) {
		int slot = ARMOUR.indexOf(item.getType().replaceAll(".*_", ""));
		ItemStack[] into = slot < 0 ? contents : armour;
		if (slot < 0) {
			slot = Arrays.asList(contents).indexOf(null);
		}
		into[slot] = item;
	}

	// Everything the player holds and wears.
	public List<ItemStack> getItems() {
		List<ItemStack> items = new ArrayList<ItemStack>();
		for (ItemStack[] slots : new ItemStack[][] { contents, armour }) {
			for (ItemStack item : slots) {
				if (item != null) {
					items.add(item);
				}
			}
		}
		return items;
	}

	public void clear() {
		contents = new ItemStack[36];
		armour = new ItemStack[4];
	}

	@Override
	public String toString() {
		List<ItemStack> items = getItems();
		return items.isEmpty() ? "nothing" : items.toString();
	}
}
