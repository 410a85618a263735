// Stand-in for Bukkit's TravelAgent.
package org.bukkit;

public interface TravelAgent {
	Location findOrCreate(Location location);
}
