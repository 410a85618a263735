// Stand-in for Bukkit's PlayerInteractEvent: a player right-clicks a block holding an item.
package org.bukkit.event.player;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class PlayerInteractEvent {
	private final Player player;
	private final Material material;
	private final Block clickedBlock;
	private boolean cancelled;

	public PlayerInteractEvent(Player player, Material material, Block clickedBlock) {
		this.player = player;
		this.material = material;
		this.clickedBlock = clickedBlock;
	}

	public Player getPlayer() {
		return player;
	}

	public Block getClickedBlock() {
		return clickedBlock;
	}

	public Material getMaterial() {
		return material;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Bukkit's setCancelled denies block and item use; here it's one flag.
	 */
	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
