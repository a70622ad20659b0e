// Stand-in for the Bukkit API: the server stand-in runs tasks on its main thread.
package org.bukkit.scheduler;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

	private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();

	public void runTask(Plugin plugin, Runnable task) {
		tasks.add(task);
	}

	public void runTasks() {
		for (Runnable task; (task = tasks.poll()) != null;) task.run();
	}

}
