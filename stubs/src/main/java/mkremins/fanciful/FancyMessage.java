// Replacement for fanciful's FancyMessage, written from MetaChat's calls.
package mkremins.fanciful;

import org.bukkit.ChatColor;
import org.bukkit.inventory.ItemStack;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class FancyMessage {

	private final JsonArray parts = new JsonArray();
	private JsonObject latest;

	public FancyMessage(String text) {
		then(text);
	}

	public FancyMessage then(String text) {
		latest = new JsonObject();
		latest.addProperty("text", text);
		parts.add(latest);
		return this;
	}

	public FancyMessage color(ChatColor colour) {
		latest.addProperty("color", colour.name().toLowerCase());
		return this;
	}

	public FancyMessage itemTooltip(ItemStack item) {
		String tag = item.hasItemMeta() && item.getItemMeta().hasDisplayName() ? ",tag:{display:{Name:\"" + item.getItemMeta().getDisplayName() + "\"}}" : "";
		JsonObject hover = new JsonObject();
		hover.addProperty("action", "show_item");
		hover.addProperty("value", "{id:minecraft:" + item.getType().name().toLowerCase() + ",Count:1b" + tag + "}");
		latest.add("hoverEvent", hover);
		return this;
	}

	public String toJSONString() {
		JsonObject message = new JsonObject();
		message.addProperty("text", "");
		// Wraps the parts in an object with empty text and an extra array even when there is only
		// one part, which fanciful writes on its own.
		message.add("extra", parts);
		return message.toString();
	}

	public String toOldMessageFormat() {
		StringBuilder text = new StringBuilder();
		for (JsonElement element : parts) {
			JsonObject part = element.getAsJsonObject();
			if (part.has("color")) text.append(ChatColor.valueOf(part.get("color").getAsString().toUpperCase()));
			text.append(part.get("text").getAsString());
		}
		return text.toString();
	}

}
