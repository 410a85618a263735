// Stand-in for Bukkit's PlayerTeleportEvent.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PlayerTeleportEvent {
	private final Player player;
	private final Location from;
	/**
	 * Bukkit's event lets handlers change from and to; here both are fixed.
	 */
	private final Location to;
	private final TeleportCause cause;
	private boolean cancelled;

	public PlayerTeleportEvent(Player player, Location from, Location to, TeleportCause cause) {
		this.player = player;
		this.from = from;
		this.to = to;
		this.cause = cause;
	}

	public Player getPlayer() {
		return player;
	}

	public Location getFrom() {
		return from;
	}

	public Location getTo() {
		return to;
	}

	public TeleportCause getCause() {
		return cause;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}

	public enum TeleportCause {
		NETHER_PORTAL, END_PORTAL
	}
}
