// Stand-in for Bukkit's World.
package org.bukkit;

import org.bukkit.block.Block;

public interface World {
	String getName();
	Environment getEnvironment();
	Block getBlockAt(int x, int y, int z);
	enum Environment {
		NORMAL, NETHER, THE_END
	}
}
