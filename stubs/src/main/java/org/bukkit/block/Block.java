// Stand-in for Bukkit's Block.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public interface Block {
	Material getType();
	void setType(Material type);
	Block getRelative(int modX, int modY, int modZ);
	World getWorld();
	int getX();
	int getY();
	int getZ();
	Location getLocation();
}
