// Stand-in for the Minecraft server: main loads a plug-in jar, then plays "NAME: message" lines as chat.
package org.bukkit;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;
import java.util.concurrent.ForkJoinPool;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {

	private final PluginManager pluginManager = new PluginManager();
	private final CommandSender console = new CommandSender("CONSOLE");
	private final List<Player> players;
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final Thread mainThread = Thread.currentThread();

	public Server(Player... players) {
		this.players = Arrays.asList(players);
		Bukkit.server = this;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public Collection<Player> getOnlinePlayers() {
		return players;
	}

	public Player getPlayerExact(String name) {
		for (Player player : players) {
			if (player.getName().equalsIgnoreCase(name)) return player;
		}
		return null;
	}

	public Logger getLogger() {
		return Logger.getLogger("Minecraft");
	}

	public CommandSender getConsoleSender() {
		return console;
	}

	/** Runs "tellraw PLAYER JSON", on the main thread only. */
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		if (Thread.currentThread() != mainThread) throw new IllegalStateException("Asynchronous command dispatch");
		// Treats every command line as tellraw: the first word is skipped, the second names the
		// player and the rest is printed as plain text, and the sender is ignored, unlike Bukkit,
		// which runs the named command as that sender.
		String[] words = commandLine.split(" ", 3);
		getPlayerExact(words[1]).sendMessage(words[2]);
		return true;
	}

	/** Fires chat off the main thread, then runs the tasks it scheduled. */
	public void chat(AsyncPlayerChatEvent event) throws Exception {
		ForkJoinPool.commonPool().submit(() -> {
			pluginManager.callEvent(event);
			return null;
		}).get();
		scheduler.runTasks();
	}

	public static void main(String[] args) throws Exception {
		Player[] players = new Player[args.length - 1];
		for (int i = 1; i < args.length; i++) {
			String[] player = args[i].split(":", 4);
			ItemStack hand = player.length > 2 ? new ItemStack(Material.valueOf(player[2]), player.length > 3 ? player[3] : null) : null;
			players[i - 1] = new Player(player[0], hand, player.length > 1 ? player[1].split(",") : new String[0]);
		}
		Server server = new Server(players);
		URLClassLoader loader = new URLClassLoader(new URL[] { new File(args[0]).toURI().toURL() }, Server.class.getClassLoader());
		Properties pluginYml = new Properties();
		pluginYml.load(loader.findResource("plugin.yml").openStream());
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(pluginYml.getProperty("main")).getDeclaredConstructor().newInstance();
		plugin.onEnable();
		Scanner in = new Scanner(System.in);
		while (in.hasNextLine()) {
			String line = in.nextLine();
			int colon = line.indexOf(": ");
			Player player = colon < 0 ? null : server.getPlayerExact(line.substring(0, colon));
			if (player == null) continue;
			AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, line.substring(colon + 2));
			server.chat(event);
			if (event.isCancelled()) continue;
			String chat = String.format(event.getFormat(), player.getDisplayName(), event.getMessage());
			server.getLogger().info(chat);
			for (Player to : players) to.sendMessage(chat);
		}
		plugin.onDisable();
	}

}
