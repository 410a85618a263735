/*
 * Blocks portal creation outside The End unless NoPortals.togglePortals is set, and records each
 * block of an allowed portal in NoPortals.validPortals and the ValidPortals log.
 */
package net.lorritec.NoPortals;

import java.util.logging.Logger;

import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.world.PortalCreateEvent;

public class WorldEvents implements Listener {
        
        public static final Logger log = Logger.getLogger("Minecraft");
        private final FileHandler eLogger = new FileHandler();
        
        /**
         * LOWEST priority runs this before other handlers, and an event some other handler has
         * already cancelled is left untouched.
         */
        @EventHandler(priority = EventPriority.LOWEST)
	public void onPortalCreate(PortalCreateEvent event) {
            if (event.isCancelled()) return;
            World world = event.getWorld();	
            if (world.getEnvironment() != World.Environment.THE_END) {
		if (!NoPortals.togglePortals) {
                    event.setCancelled(true);
                } else {
                    // cycle through the entries in the event to add. 
                    for (Block block : event.getBlocks()) {
			// A block at 10, 64, -5 in a world named world gives world|10|64|-5.
			String blockLocation = block.getLocation().getWorld().getName() + "|" + Integer.toString(block.getLocation().getBlockX()) + "|" + Integer.toString(block.getLocation().getBlockY()) + "|" + Integer.toString(block.getLocation().getBlockZ());
                        if ( !NoPortals.validPortals.containsKey(blockLocation)){
                        	NoPortals.validPortals.put(blockLocation,true);
                        	eLogger.writeToFile("ValidPortals", blockLocation);
                        }

					}
					// Resetting the flag here means each toggle lets through only one portal.
					NoPortals.togglePortals = false;
                }
            } 
	}
}
