/*
 * Rebuilds chat from players with tag or item permission as a rich JSON message. The
 * highest-priority chat handler cancels the normal event, formats the line itself, and records
 * each "@name" tag and "#item" marker as a Diff: a span of the formatted text plus a Mutator that
 * writes its replacement. A left-to-right walk then copies plain text, splits runs at '§' colour
 * codes, and calls each Mutator at its span's start. The result is logged in legacy form and sent
 * to every online player through console tellraw commands run on the main thread.
 */
package io.github.dornera.metachat;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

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

	/**
	 * Characters accepted after '§' as a colour code; format codes such as '§l' are not in this
	 * set, so they are copied through as text.
	 */
	public static final String COLOUR_CHARS = "0123456789abcdefABCDEF";

	@Override
	public void onEnable() {
		Bukkit.getServer().getPluginManager().registerEvents(this, this);
	}

	@Override
	public void onDisable() {

	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		return true;
	}

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onChatMessage(AsyncPlayerChatEvent event) {
		final Player ep = event.getPlayer();
		final boolean canTag = ep.hasPermission("metachat.tag"), canShowItem = ep.hasPermission("metachat.item");
		// Returning without cancelling lets the server deliver the message in the usual way.
		if ((event.isCancelled()) || !(canTag || canShowItem)) return; // Send normal chat message if no feature is usable
		event.setCancelled(true); // Disable original chat event

		// The spans found below index this fully formatted line, name prefix included, not the raw
		// message.
		String msg = String.format(event.getFormat(), event.getPlayer().getDisplayName(), event.getMessage());
		// Lowercase copy so "#ITEM" and "#Item" are matched as well.
		String lowerMsg = msg.toLowerCase();
		List<Diff> changes = new ArrayList<>();

		Substring ss;

		if (canTag) {
			Deque<Substring> pTags = new ArrayDeque<>();
			for (int i = 0; i < msg.length(); i++) {
				if (msg.charAt(i) == '@') {
					// The span runs from '@' through the following letters, digits and '_', so "hi
					// @Bob!" gives 3..7 and the name "Bob".
					int j = i + 1;
					while (j < msg.length() && (Character.isLetterOrDigit(msg.charAt(j)) || msg.charAt(j) == '_')) j++;
					pTags.offer(new Substring(i, j));
				}
			}
			while ((ss = pTags.poll()) != null) {
				// Offset 1 drops the '@', so span 3..7 of "hi @Bob!" looks up "Bob"; unknown or
				// non-taggable names leave the text unchanged.
				final Player tagged = Bukkit.getServer().getPlayerExact(ss.of(1, msg));
				if (tagged == null || !tagged.hasPermission("metachat.taggable")) continue;
				tagged.playSound(tagged.getLocation(), Sound.ORB_PICKUP, 1, 0.75f);
				changes.add(new Diff(ss, new Mutator() {
					@Override
					public void mutate(FancyMessage fm) {
						fm.then("@" + tagged.getName()).color(ChatColor.YELLOW);
					}
				}));
			}
		}

		if (canShowItem) {
			Deque<Substring> iTags = new ArrayDeque<>();
			// Each hit is queued as a five-character span, and the next search starts one past it;
			// "a #item" yields span 2..7.
			for (int i = 0; i + 1 < lowerMsg.length() && (i = lowerMsg.indexOf("#item", i + 1)) != -1; iTags.offer(new Substring(i, i + 5)));
			while ((ss = iTags.poll()) != null) {
				final String fString;
				// The label is fixed now: "Hands" for an empty hand, else the custom display name,
				// else the material name.
				if (ep.getItemInHand() == null || ep.getItemInHand().getType() == Material.AIR) fString = "Hands";
				else if (ep.getItemInHand().hasItemMeta() && ep.getItemInHand().getItemMeta().hasDisplayName())
					fString = ep.getItemInHand().getItemMeta().getDisplayName();
				else fString = ep.getItemInHand().getType().toString();
				changes.add(new Diff(ss, new Mutator() {
					@Override
					public void mutate(FancyMessage fm) {
						fm.then("[").color(ChatColor.GRAY).then(fString);
						// The tooltip reads the held item again when the message is built.
						if (ep.getItemInHand() != null && ep.getItemInHand().getType() != Material.AIR)
							fm.itemTooltip(ep.getItemInHand());
						fm.then("]").color(ChatColor.GRAY);
					}
				}));
			}
		}

		// si is the walk position; queuedStr collects plain text still to be emitted in the
		// current colour.
		int si = 0;
		ChatColor colour = ChatColor.WHITE;
		FancyMessage fm = new FancyMessage("");
		String queuedStr = "";
		indexAccess:
		while (si < msg.length()) {
			// A span starting at si flushes pending text, lets its Mutator append, and jumps to
			// the span's end, so "@Bob" at 3..7 resumes at 7.
			for (Diff d : changes) {
				if (d.si == si) {
					fm.then(queuedStr).color(colour);
					queuedStr = "";
					d.c.mutate(fm);
					si = d.ei;
					continue indexAccess;
				}
			}
			// Both characters of a colour code are consumed; text before it is flushed in the old
			// colour.
			if (si + 1 < msg.length() && msg.charAt(si) == '§'
					&& COLOUR_CHARS.contains(Character.toString(msg.charAt(si + 1)))) {
				fm.then(queuedStr).color(colour);
				queuedStr = "";
				colour = ChatColor.getByChar(Character.toLowerCase(msg.charAt(si + 1)));
				si += 2;
			} else {
				queuedStr += msg.charAt(si++);
			}
		}
		// Flushes text left after the last span or colour code.
		fm.then(queuedStr).color(colour);

		Bukkit.getServer().getLogger().info(fm.toOldMessageFormat());
		broadcastRaw(fm.toJSONString());
	}

	/**
	 * Each player receives msg as the JSON argument of a tellraw command.
	 */
	public void broadcastRaw(String msg) {
		// tellraw waits for the main thread
		Bukkit.getServer().getScheduler().runTask(this, () -> {
			for (Player p : Bukkit.getServer().getOnlinePlayers())
				Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), "tellraw " + p.getName() + " " + msg);
		});
	}

	/**
	 * Half-open range [si, ei) of the formatted message.
	 */
	public static class Substring {

		public final int si, ei;

		public Substring(int s, int e) {
			si = s;
			ei = e;
		}

		public String of(int offset, String str) {
			return str.substring(si + offset, ei);
		}

	}

	public static class Diff extends Substring {

		public final Mutator c;

		public Diff(int s, int e, Mutator change) {
			super(s, e);
			c = change;
		}

		public Diff(Substring ss, Mutator change) {
			super(ss.si, ss.ei);
			c = change;
		}

	}

	/**
	 * Appends a span's replacement parts to the message being built.
	 */
	public static interface Mutator {

		public abstract void mutate(FancyMessage fm);

	}

}
