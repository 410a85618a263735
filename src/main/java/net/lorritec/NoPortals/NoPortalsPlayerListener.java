/*
 * Gates portal use and portal lighting by per-world permission and by a shared registry of valid
 * portal blocks, keyed as world|x|y|z. With the watchdog on, a nether-portal trip is cancelled
 * unless the player's block or one of its four horizontal neighbours is registered, and the portal
 * blocks there may be cleared. Permitted trips and flint-and-steel clicks on obsidian raise
 * NoPortals.togglePortals for 40 ticks. A permitted trip also queues findPortal, which registers
 * the destination portal and writes each new key to a file. All settings and the registry are
 * static members of NoPortals.
 */
package net.lorritec.NoPortals;

import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

/**
 * NoPortals player listener
 */
public class NoPortalsPlayerListener implements Listener {
    public static final Logger log = Logger.getLogger("Minecraft");
    /**
     * Static, so each new listener overwrites it, and the scheduled tasks of every instance use
     * the latest plugin.
     */
    public static NoPortals plugin;
    /**
     * Receives each key that findPortal newly adds to the registry, under the name ValidPortals.
     */
    private final FileHandler eLogger = new FileHandler();

    public NoPortalsPlayerListener(NoPortals plugin) {
        NoPortalsPlayerListener.plugin = plugin;
    }

    /**
     * HIGHEST priority lets the cancelled check below see what lower-priority listeners decided.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerPortal(PlayerPortalEvent event) {
        if (event.isCancelled()) return;
        if (event.getTo() == null) return;

        Player player = event.getPlayer();
        
        if(NoPortals.watchDog) {
		        if(event.getCause() == PlayerTeleportEvent.TeleportCause.NETHER_PORTAL) {
				
				// Example: a player at block 5,64,7 in world "world" gives world|5|64|7, and the
				// next four keys give world|4|64|7, world|6|64|7, world|5|64|6 and world|5|64|8.
				String pMyLoc = player.getLocation().getWorld().getName() + "|" + Integer.toString(player.getLocation().getBlockX()) + "|" + Integer.toString(player.getLocation().getBlockY()) + "|" + Integer.toString(player.getLocation().getBlockZ());
				String pxLoc = player.getLocation().getWorld().getName() + "|" + Integer.toString(player.getLocation().getBlockX() - 1) + "|" + Integer.toString(player.getLocation().getBlockY()) + "|" + Integer.toString(player.getLocation().getBlockZ());
				String pX2Loc = player.getLocation().getWorld().getName() + "|" + Integer.toString(player.getLocation().getBlockX() + 1) + "|" + Integer.toString(player.getLocation().getBlockY()) + "|" + Integer.toString(player.getLocation().getBlockZ());
				String pzLoc = player.getLocation().getWorld().getName() + "|" + Integer.toString(player.getLocation().getBlockX()) + "|" + Integer.toString(player.getLocation().getBlockY()) + "|" + Integer.toString(player.getLocation().getBlockZ() - 1);
				String pZ2Loc = player.getLocation().getWorld().getName() + "|" + Integer.toString(player.getLocation().getBlockX()) + "|" + Integer.toString(player.getLocation().getBlockY()) + "|" + Integer.toString(player.getLocation().getBlockZ() + 1);
				
				
				
				// The trip passes if any one of the five keys is registered. Height is never
				// varied, so a registered block one above or below does not count.
				if(!NoPortals.validPortals.containsKey(pMyLoc) && !NoPortals.validPortals.containsKey(pxLoc) && !NoPortals.validPortals.containsKey(pX2Loc) && !NoPortals.validPortals.containsKey(pzLoc) && !NoPortals.validPortals.containsKey(pZ2Loc)) {
				
					player.sendMessage(pMyLoc + "," + pxLoc);
					player.sendMessage(ChatColor.DARK_PURPLE + "This is not a valid portal.");
					
					if(NoPortals.destroyer) {
						// Clears PORTAL blocks at the departure block and its four horizontal
						// neighbours only, not above or below.
						Block newB = event.getFrom().getBlock();
						if(newB.getType() == Material.PORTAL) newB.setType(Material.AIR);
						if(newB.getRelative(1, 0, 0).getType() == Material.PORTAL) newB.getRelative(1, 0, 0).setType(Material.AIR);
						if(newB.getRelative(-1, 0, 0).getType() == Material.PORTAL) newB.getRelative(-1, 0, 0).setType(Material.AIR);
						if(newB.getRelative(0, 0, 1).getType() == Material.PORTAL) newB.getRelative(0, 0, 1).setType(Material.AIR);
						if(newB.getRelative(0, 0, -1).getType() == Material.PORTAL) newB.getRelative(0, 0, -1).setType(Material.AIR);
					}
					
					event.setCancelled(true);
				}
		        }
        }
	
	// A trip cancelled by the watchdog stops here, so it never raises the flag or registers a
	// destination.
	if (event.isCancelled()) return;
            
        // Example node: destination world "World_Nether" needs noportals.world_nether.allow.
        // Without it nothing more happens in this method.
        if (!NoPortals.hasPerm(player, "noportals." + event.getTo().getWorld().getName().toLowerCase() + ".allow")) {
	} else {
		// Each raise schedules its own reset. With overlapping raises, the first reset clears the
		// flag even though a later one is still pending.
		NoPortals.togglePortals = true;
	
		plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
		    public void run() {
		    	NoPortals.togglePortals = false;
		    }
		}, 40L); // 2 sec delay
	
		// The travel agent returns an existing portal near the target or creates one, and the
		// block it returns seeds the portal scan.
		Block block = event.getPortalTravelAgent().findOrCreate(event.getTo()).getBlock();
	                
		String blockLoc = block.getWorld().getName() + "|" + Integer.toString(block.getX()) + "|" + Integer.toString(block.getY()) + "|" + Integer.toString(block.getZ());
	                        		    
		// An already registered destination is left alone. Otherwise findPortal runs on the same
		// block 40 ticks later.
		if(!NoPortals.validPortals.containsKey(blockLoc)) {
		    // don't use findPortal on blocks in The End
		    if(block.getWorld().getEnvironment() == World.Environment.THE_END) {
		    	return;
		    }
		    plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
		    	public void run() {
		    		findPortal(block);
		    	}
		    }, 40L); // 2 sec delay
		}
        
        }

    }

    /**
     * LOWEST priority runs before most other listeners. Without permission, only the optional
     * message is sent and the click is not cancelled.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerInteract(PlayerInteractEvent event) {
        if (event.isCancelled()) return;
        Player player = event.getPlayer();

        // getMaterial is the item used in the click, so this matches lighting obsidian with flint
        // and steel.
        if (event.getClickedBlock() != null && event.getClickedBlock().getType() == Material.OBSIDIAN && event.getMaterial() == Material.FLINT_AND_STEEL) {
            if (!NoPortals.hasPerm(player, "noportals." + player.getWorld().getName().toLowerCase() + ".allow")) {
            	if(NoPortals.toggleCustomMessage) {
	          player.sendMessage(ChatColor.DARK_PURPLE + NoPortals.customMessage);
		}
            }
            else {
            	NoPortals.togglePortals = true;
            
            	plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
                	public void run() {
                		NoPortals.togglePortals = false;
                	}
            	}, 40L); // 2 sec delay
	    }
        }

    }
    
    /**
     * When stopEnder is on, placing an eye of ender into an end portal frame without the world's
     * allow permission is cancelled. The custom message is shown first if that option is on.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void enderBlockInteract(PlayerInteractEvent event) {
        if (event.isCancelled()) return;
        if (!NoPortals.stopEnder) return;
        Player player = event.getPlayer();

        if (event.getClickedBlock() != null && event.getClickedBlock().getType() == Material.ENDER_PORTAL_FRAME && event.getMaterial() == Material.EYE_OF_ENDER) {
            if (!NoPortals.hasPerm(player, "noportals." + player.getWorld().getName().toLowerCase() + ".allow")) {
            	if(NoPortals.toggleCustomMessage) {
            		player.sendMessage(ChatColor.DARK_PURPLE + NoPortals.customMessage);
            	}
            	event.setCancelled(true);
           }
        }

    }
    
    /**
     * Finds the bounding box of the portal around the block and registers every position in it.
     * Entries already in the registry are skipped, and each new one is also written to file.
     */
    private void findPortal(Block block) {
	    // We need to find the minimum and maximum blocks
	    // helps for creating portals bigger than 3x4
	    
	    int minX = block.getX();
	    int minY = block.getY();
	    int minZ = block.getZ();
	    
	    int maxX = block.getX();
	    int maxY = block.getY();
	    int maxZ = block.getZ();
	    
	    // Each of the six scans walks outward along a single line through the block and stops at
	    // the first non-PORTAL block or after 23 steps. Example: PORTAL at x 9 and 11 but not at 8
	    // or 12, with the block at x 10, gives minX 9 and maxX 11.
	    for(int x = 0; x > -23; x--) {
	    	if(block.getRelative(x-1, 0, 0).getType() == Material.PORTAL) {
	    		minX = minX - 1;
	    	}
	    	else {
	    		break;
	    	}
	    }
	    
	    for(int x = 0; x < 23; x++) {
	    	if(block.getRelative(x+1, 0, 0).getType() == Material.PORTAL) {
	    		maxX = maxX + 1;
	    	}
	    	else {
	    		break;
	    	}
	    }
	    
	    for(int z = 0; z > -23; z--) {
	    	if(block.getRelative(0, 0, z-1).getType() == Material.PORTAL) {
	    		minZ = minZ - 1;
	    	}
	    	else {
	    		break;
	    	}
	    }
	    
	    for(int z = 0; z < 23; z++) {
	    	if(block.getRelative(0, 0, z+1).getType() == Material.PORTAL) {
	    		maxZ = maxZ + 1;
	    	}
	    	else {
	    		break;
	    	}
	    }
	    
	    for(int y = 0; y > -23; y--) {
	    	if(block.getRelative(0, y-1, 0).getType() == Material.PORTAL) {
	    		minY = minY - 1;
	    	}
	    	else {
	    		break;
	    	}
	    }
	    
	    for(int y = 0; y < 23; y++) {
	    	if(block.getRelative(0, y+1, 0).getType() == Material.PORTAL) {
	    		maxY = maxY + 1;
	    	}
	    	else {
	    		break;
	    	}
	    }
	    
	    Block newBlock;
	    
	    // Every position in the box is registered, whether or not it holds a portal block, and the
	    // box has (maxX-minX+1)·(maxY-minY+1)·(maxZ-minZ+1) positions.
	    for(int x = 0; x < (maxX - minX) + 1; x++) {
	    	for(int y = 0; y < (maxY - minY) + 1; y++) {
	    		for(int z = 0; z < (maxZ - minZ) + 1; z++) {
	    			// Turns absolute bounds into offsets from the block. With minX 9 and a block
	    			// at x 10, x runs over the offsets -1, 0 and 1.
	    			newBlock = block.getRelative(minX - block.getX() + x, minY - block.getY() + y, minZ - block.getZ() + z);
				String blockLoc = newBlock.getWorld().getName() + "|" + Integer.toString(newBlock.getX()) + "|" + Integer.toString(newBlock.getY()) + "|" + Integer.toString(newBlock.getZ());
		        		    
				if(!NoPortals.validPortals.containsKey(blockLoc)) {
				    NoPortals.validPortals.put(blockLoc, true);
			            // Write to portal file
			            eLogger.writeToFile("ValidPortals", blockLoc);
				}
			}
		}
	}
	
    }
}
