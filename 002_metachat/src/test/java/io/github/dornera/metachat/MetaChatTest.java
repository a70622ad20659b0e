/*
 * Tests how MetaChat rebuilds a chat line as per-player JSON on the stub server, and when it
 * leaves a line alone. The chat helper can mark the event cancelled before firing it, so a line
 * that is already cancelled can be checked. The output of every call in a test collects in one
 * buffer.
 */
package io.github.dornera.metachat;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.Test;

public class MetaChatTest {

	private final Player al = new Player("Al", new ItemStack(Material.DIAMOND_SWORD, "Excalibur"), "metachat.tag", "metachat.item");
	/**
	 * Messages write bo_1, and the expected output restores the exact name Bo_1.
	 */
	private final Player bo = new Player("Bo_1", null, "metachat.taggable", "metachat.item");
	private final Player cy = new Player("Cy", null);
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	private AsyncPlayerChatEvent chat(Player player, String message, boolean cancelled) throws Exception {
		System.setOut(new PrintStream(out, true));
		Server server = new Server(al, bo, cy);
		new MetaChat().onEnable();
		AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, message);
		event.setCancelled(cancelled);
		server.chat(event);
		return event;
	}

	@Test
	public void rebuildsLineAsJson() throws Exception {
		assertTrue(chat(al, "hi @bo_1 @cy §cwarm #Item", false).isCancelled());
		// The §c in the message becomes a red part, and the red carries on into the empty part
		// after the item.
		String json = "{'text':'','extra':[{'text':''},{'text':'<Al> hi ','color':'white'},{'text':'@Bo_1','color':'yellow'},"
				+ "{'text':' @cy ','color':'white'},{'text':'warm ','color':'red'},{'text':'[','color':'gray'},{'text':'Excalibur','hoverEvent':"
				+ "{'action':'show_item','value':'{id:minecraft:diamond_sword,Count:1b,tag:{display:{Name:\\'Excalibur\\'}}}'}},"
				+ "{'text':']','color':'gray'},{'text':'','color':'red'}]}\n";
		// Bo_1's sound comes ahead of the JSON lines, because the stub server's scheduled tasks,
		// which alone may dispatch commands, run only after the event returns.
		assertEquals(("[Bo_1] hears ORB_PICKUP\n[Al] " + json + "[Bo_1] " + json + "[Cy] " + json).replace('\'', '"'), out.toString());
		chat(bo, "#item", false);
		// An empty hand shows as Hands, with no hover and an uncoloured closing bracket.
		assertTrue(out.toString().contains("{'text':'[','color':'gray'},{'text':'Hands'},{'text':']'".replace('\'', '"')));
	}

	@Test
	public void leavesLineWithoutPermissionOrCancelled() throws Exception {
		assertFalse(chat(cy, "@bo_1 #item", false).isCancelled());
		chat(al, "@bo_1 #item", true);
		assertEquals("", out.toString());
	}

}
