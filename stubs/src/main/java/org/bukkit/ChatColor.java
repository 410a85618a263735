// Stand-in for Bukkit's ChatColor: the colour codes NoPortals sends.
package org.bukkit;

public enum ChatColor {
	DARK_PURPLE('5');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00A7" + code;
	}
}
