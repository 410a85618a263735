// Stand-in for Bukkit's PortalCreateEvent: the blocks of a portal about to be created.
package org.bukkit.event.world;

import java.util.ArrayList;
import java.util.Collection;

import org.bukkit.World;
import org.bukkit.block.Block;

public class PortalCreateEvent {
	private final ArrayList<Block> blocks;
	private final World world;
	private boolean cancelled;

	/**
	 * Bukkit's event also carries a CreateReason; this stub has none.
	 */
	public PortalCreateEvent(Collection<Block> blocks, World world) {
		this.blocks = new ArrayList<Block>(blocks);
		this.world = world;
	}

	public World getWorld() {
		return world;
	}

	public ArrayList<Block> getBlocks() {
		return blocks;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
