// Stand-in for Bukkit's PlayerPortalEvent: a teleport through a portal, with the agent that finds its destination.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.TravelAgent;
import org.bukkit.entity.Player;

public class PlayerPortalEvent extends PlayerTeleportEvent {
	private final TravelAgent travelAgent;

	public PlayerPortalEvent(Player player, Location from, Location to, TravelAgent travelAgent, TeleportCause cause) {
		super(player, from, to, cause);
		this.travelAgent = travelAgent;
	}

	public TravelAgent getPortalTravelAgent() {
		return travelAgent;
	}
}
