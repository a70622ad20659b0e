/*
 * Rewrites player chat in a Bukkit plugin. If the sender may tag, each "@name" of an online
 * taggable player is highlighted yellow and that player hears a sound. If the sender may show
 * items, any message containing "#ITEM" is cancelled and rebuilt as a JSON message with a
 * hoverable item tag. broadcastRaw then sends that JSON to each player in a main-thread task.
 * onEnable must register the listener for any of this to run.
 */
package io.github.dornera.metachat;

import java.util.Arrays;
import java.util.Iterator;

import mkremins.fanciful.FancyMessage;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class MetaChat extends JavaPlugin implements Listener {
	
	public void onEnable() {
		Bukkit.getServer().getPluginManager().registerEvents(this, this);
	}
	
	public void onDisable() {
		
	}
	
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		return true;
	}
	
	@EventHandler(priority=EventPriority.HIGHEST)
	public void onChatMessage(AsyncPlayerChatEvent event) {
		if (event.getPlayer().hasPermission("metachat.tag")) {
			for (Player pl : Bukkit.getServer().getOnlinePlayers()) {
				if (event.getMessage().contains("@" + pl.getName()) && pl.hasPermission("metachat.taggable")) {
					event.setMessage(event.getMessage().replaceAll("@" + pl.getName(), ChatColor.YELLOW + "@" + pl.getName() + ChatColor.RESET));
					pl.playSound(pl.getLocation(), Sound.ORB_PICKUP, 1F, 0.75F);
				}
			}
		}
		// Runs after tagging, so highlighted names carry into the rebuilt message. It is skipped
		// if another handler already cancelled the event.
		if (event.getPlayer().hasPermission("metachat.item") && event.getMessage().contains("#ITEM") && !event.isCancelled()) {
			event.setCancelled(true);
			String fString;
			// An empty hand or air is labelled "Hands" instead of an item name.
			if (event.getPlayer().getItemInHand() == null || event.getPlayer().getItemInHand().getType() == Material.AIR) {
				fString = "Hands";
			} else {
				if (event.getPlayer().getItemInHand().hasItemMeta() && event.getPlayer().getItemInHand().getItemMeta().hasDisplayName()) {
					fString = event.getPlayer().getItemInHand().getItemMeta().getDisplayName();
				} else {
					fString = event.getPlayer().getItemInHand().getType().toString();
				}
			}
			FancyMessage fm = new FancyMessage("");
			// The event format is filled with the display name and the message, then split at each
			// "#ITEM". A tag goes between consecutive pieces, so "a #ITEM b" gives "...a " and "
			// b" with one tag between them.
			Iterator<String> i = Arrays.asList(String.format(event.getFormat(), event.getPlayer().getDisplayName(), event.getMessage()).split("#ITEM")).iterator();
			while (i.hasNext()) {
				fm.then(i.next());
				if (i.hasNext()) {
					fm.then("[").color(ChatColor.GRAY);
					fm.then(fString);
					fm.itemTooltip(event.getPlayer().getItemInHand());
					fm.then("]").color(ChatColor.GRAY);
				}
			}
			// split() drops trailing empty parts, so each closing #ITEM needs its own tag
			for (String m = event.getMessage().trim(); m.endsWith("#ITEM"); m = m.substring(0, m.length() - 5)) {
				// For example, "look #ITEM" splits into a single piece, so this loop appends its
				// one tag.
				fm.then("[").color(ChatColor.GRAY);
				fm.then(fString);
				fm.itemTooltip(event.getPlayer().getItemInHand());
				fm.then("]").color(ChatColor.GRAY);
			}
			// The event is cancelled, so a plain-text copy is logged here.
			Bukkit.getServer().getLogger().info(fm.toOldMessageFormat());
			broadcastRaw(fm.toJSONString());
		}
	}
	
	/**
	 * Delivers JSON by running tellraw from the console once per online player, on the main thread.
	 */
	public void broadcastRaw(String msg) {
		// The chat handler may run off the main thread, so commands are dispatched from a
		// scheduled task.
		Bukkit.getServer().getScheduler().runTask(this, () -> {
			for (Player p : Bukkit.getServer().getOnlinePlayers()) {
				Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), "tellraw " + p.getName() + " " + msg);
			}
		});
	}
	
}
