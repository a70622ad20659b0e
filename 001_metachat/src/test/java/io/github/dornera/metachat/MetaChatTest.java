/*
 * Tests MetaChat's chat handling on the stub server by firing chat events and checking the
 * rewritten message, the cancel flag and what players print to standard output. Every check goes
 * through chat, and the output of all its calls in one test collects in the same buffer.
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
	private final Player bo = new Player("Bo", null, "metachat.taggable", "metachat.item");
	private final Player cy = new Player("Cy", new ItemStack(Material.DIAMOND_SWORD, null));
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	private AsyncPlayerChatEvent chat(Player player, String message) throws Exception {
		System.setOut(new PrintStream(out, true));
		// Built before onEnable because its constructor sets the server that Bukkit.getServer
		// returns.
		Server server = new Server(al, bo, cy);
		new MetaChat().onEnable();
		AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, message);
		server.chat(event);
		return event;
	}

	@Test
	public void tagsTaggablePlayersOnlyWithPermission() throws Exception {
		AsyncPlayerChatEvent event = chat(al, "hi @Bo and @Cy");
		// Bo holds metachat.taggable and so is wrapped in yellow and reset codes; Cy lacks it and
		// stays plain.
		assertEquals("hi §e@Bo§r and @Cy", event.getMessage());
		// Cy has neither permission, so neither line is cancelled.
		assertFalse(event.isCancelled() || chat(cy, "@Bo #ITEM").isCancelled());
		assertEquals("[Bo] hears ORB_PICKUP\n", out.toString());
	}

	@Test
	public void showsItemInHand() throws Exception {
		assertTrue(chat(al, "a #ITEM b #ITEM").isCancelled());
		String tag = "{'text':'[','color':'gray'},{'text':'Excalibur','hoverEvent':{'action':'show_item','value':"
				+ "'{id:minecraft:diamond_sword,Count:1b,tag:{display:{Name:\\'Excalibur\\'}}}'}},{'text':']','color':'gray'}";
		String json = "{'text':'','extra':[{'text':''},{'text':'<Al> a '}," + tag + ",{'text':' b '}," + tag + "]}\n";
		assertEquals(("[Al] " + json + "[Bo] " + json + "[Cy] " + json).replace('\'', '"'), out.toString());
		chat(bo, "#ITEM");
		// Di holds Cy's unnamed sword, so its label falls back to DIAMOND_SWORD, while Bo's empty
		// hand shows Hands.
		chat(new Player("Di", cy.getItemInHand(), "metachat.item"), "#ITEM");
		assertTrue(out.toString().matches("(?s).*\"Hands\",\"hoverEvent\".*\"DIAMOND_SWORD\",\"hoverEvent\".*"));
	}

}
