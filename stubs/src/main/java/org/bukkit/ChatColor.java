// Stand-in for the Bukkit API: the colours in the order of their hex codes, then RESET.
package org.bukkit;

public enum ChatColor {
	BLACK, DARK_BLUE, DARK_GREEN, DARK_AQUA, DARK_RED, DARK_PURPLE, GOLD, GRAY,
	DARK_GRAY, BLUE, GREEN, AQUA, RED, LIGHT_PURPLE, YELLOW, WHITE, RESET;

	public static ChatColor getByChar(char code) {
		return values()[Character.digit(code, 16)];
	}

	@Override
	public String toString() {
		return "§" + (this == RESET ? 'r' : Character.forDigit(ordinal(), 16));
	}
}
