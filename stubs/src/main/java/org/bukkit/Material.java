// Stand-in for Bukkit's Material: the block and item types NoPortals looks at.
package org.bukkit;

public enum Material {
	AIR, OBSIDIAN, PORTAL, FLINT_AND_STEEL, ENDER_PORTAL_FRAME, EYE_OF_ENDER
}
