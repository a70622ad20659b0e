// Stand-in for the Bukkit API: sounds are printed on standard output.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;

public class Player extends CommandSender {

	private final ItemStack hand;

	public Player(String name, ItemStack hand, String... permissions) {
		super(name, permissions);
		this.hand = hand == null ? new ItemStack(Material.AIR, null) : hand;
	}

	public String getDisplayName() {
		return getName();
	}

	public ItemStack getItemInHand() {
		return hand;
	}

	public Location getLocation() {
		return new Location();
	}

	public void playSound(Location location, Sound sound, float volume, float pitch) {
		// Prints the sound where Bukkit plays it; location, volume and pitch are ignored.
		System.out.println("[" + getName() + "] hears " + sound);
	}

}
