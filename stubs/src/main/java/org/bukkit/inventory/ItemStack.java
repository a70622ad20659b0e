// Stand-in for the Bukkit API.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {

	private final Material type;
	private final ItemMeta meta;

	public ItemStack(Material type, String displayName) {
		this.type = type;
		meta = displayName == null ? null : new ItemMeta(displayName);
	}

	public Material getType() {
		return type;
	}

	public boolean hasItemMeta() {
		return meta != null;
	}

	public ItemMeta getItemMeta() {
		// Null when unnamed; Bukkit builds fresh meta for non-air types.
		return meta;
	}

}
