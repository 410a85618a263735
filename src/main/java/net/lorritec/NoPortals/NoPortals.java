/*
 * Bukkit plugin entry point that copies its config settings into static flags, loads recorded
 * portal locations into a shared map, registers the player and world listeners, and chooses
 * between PermissionsEx and plain op/permission checks. The static fields are the state shared
 * with the listeners: WorldEvents reads togglePortals and validPortals and adds to validPortals
 * when it lets a portal through. onEnable loads the config and portal map before registering
 * listeners and then logs each setting. The noportals command repeats the config and map loading
 * as a reload.
 */
package net.lorritec.NoPortals;

import java.io.IOException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

import ru.tehkode.permissions.PermissionManager;
import ru.tehkode.permissions.bukkit.PermissionsEx;

/**
 * NoPortals plugin for Bukkit
 */

public class NoPortals extends JavaPlugin {
	
    /**
     * Set to this instance in onEnable; onDisable treats it as the sign that enabling ran before
     * cancelling tasks.
     */
    public NoPortals plugin;
    private FileHandler eLogger = new FileHandler();
    private final NoPortalsPlayerListener plistener = new NoPortalsPlayerListener(this);
    private final WorldEvents wevents = new WorldEvents();
    /**
     * Stays null when PermissionsEx is absent, which makes hasPerm fall back to op and Bukkit
     * permission checks.
     */
    public static PermissionManager pex;
    /**
     * While false, WorldEvents cancels every portal created outside The End; it goes back to false
     * after each allowed creation.
     */
    public static boolean togglePortals = false;
    public static boolean watchDog = false;
    public static boolean destroyer = false;
    public static boolean stopEnder = false;
    public static boolean toggleCustomMessage = false;
    public static String  customMessage = "You do not have permission to create a portal.";
    public static final Logger log = Logger.getLogger("Minecraft");
    /**
     * Keys are block locations written as world|x|y|z; the value is always true, so only key
     * presence matters.
     */
    public static HashMap<String, Boolean> validPortals = new HashMap<String, Boolean>();
	
    /**
     * The lookup only happens while pex is unset, so a later call keeps the manager found first.
     */
    private void setupPermissions() {
		Plugin permissionsPlugin = this.getServer().getPluginManager().getPlugin("PermissionsEx");
		if (pex == null) {
			if (permissionsPlugin != null) {
				pex = PermissionsEx.getPermissionManager();
				log.info("[" + this.getDescription().getName() + "] Found and will use " + permissionsPlugin.getDescription().getFullName() + " for permissions.");
			} else {
				log.info("["+ this.getDescription().getName() + "] Permissions plugin not detected, defaulting to OP.");
			}
		}
	}
	
    @Override
    public void onEnable() {
        this.plugin = this;
        String result = "";
	// A failed load shows only as the missing log line; enabling carries on with whatever the
	// static fields already hold.
	boolean loadresult = this.load();
	if (loadresult) 
		log.info("[" + this.getDescription().getName() + "] Config loaded successfully.");
        loadHashes();
	getServer().getPluginManager().registerEvents(this.plistener, this);
	getServer().getPluginManager().registerEvents(wevents, this);
	setupPermissions();
        result = watchDog ? "enabled." : "disabled.";
        log.info("[" + this.getDescription().getName() + "] Watchdog is " + result);
        if (watchDog) {
            result = destroyer ? "enabled." : "disabled.";
            log.info("[" + this.getDescription().getName() + "] Destroyer is " + result);
        }
        result = stopEnder ? "enabled." : "disabled.";
        log.info("[" + this.getDescription().getName() + "] StopEnder is " + result);
        result = toggleCustomMessage ? "enabled." : "disabled.";
        log.info("[" + this.getDescription().getName() + "] Custom Messages are " + result);
    }
 
    @Override
    public void onDisable() {
        if (this.plugin != null){
	  getServer().getScheduler().cancelTasks(this.plugin);
        }
    }
	
	public static boolean hasPerm(CommandSender sender, String permNode)
	{
		// if PEX is on, and the cmd source is a player, use PEX
		if (pex != null && sender instanceof Player) {
			Player player = (Player) sender;
			return pex.has(player, permNode);
		}
		
		// no PEX? go with default bukkit op/non-op permissions
		return sender.isOp() || sender.hasPermission(permNode);
	}

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
        if (commandLabel.equalsIgnoreCase("noportals")) { 
            if (hasPerm(sender , "noportals.reload") ) {
		// Rereads the config file from disk first so load sees edited values instead of the cached
		// ones.
		this.reloadConfig();
		boolean loadresult = this.load();
                // Clearing before reloading makes the map hold exactly what the log file lists.
                NoPortals.validPortals.clear();
                loadHashes();
		   if (loadresult) {
			sender.sendMessage("NoPortal config reloaded successfully.");
			log.info("[" + this.getDescription().getName() + "] Config reloaded successfully.");
		   } else {
			sender.sendMessage("[" + this.getDescription().getName() + "] Error loading config.");
		   }
		}
            // Returns true for this label even when the sender lacks permission, so Bukkit prints
            // no usage text and the sender gets no reply.
            return true;
        }
		return false;
    }
    
   
    public void loadHashes(){
        try {
            eLogger.loadPortalsFromFile("ValidPortals");
        } catch (IOException ex) {
                Logger.getLogger(NoPortals.class.getName()).log(Level.SEVERE, null, ex);
        }
        try {
            eLogger.loadPortalsFromFile("Portals");
        } catch (IOException ex) {
            Logger.getLogger(NoPortals.class.getName()).log(Level.SEVERE, null, ex);
        }
        
    }
	
    /**
     * A missing key is written with its default and flags a save, while its static field keeps its
     * current value; a present key overwrites the static. Example: a config holding only watchdog:
     * true sets watchDog to true and writes the other four defaults in one saveConfig call. Any
     * exception is logged and makes it return false.
     */
    public boolean load() {
	boolean flagchange = false;
	try {
            FileConfiguration config = this.getConfig();
	    if (! config.contains("watchdog")) { 
		config.set("watchdog",false);
		flagchange = true;
	    } else watchDog = config.getBoolean("watchdog",false);
            if (! config.contains("destroyer")) { 
		config.set("destroyer",false);
		flagchange = true;
	    } else destroyer = config.getBoolean("destroyer",false);
            if (! config.contains("stopEnder")) { 
		config.set("stopEnder",false);
		flagchange = true;
	    } else stopEnder = config.getBoolean("stopEnder",false);
	    if (! config.contains("toggleCustomMessage")) { 
  		config.set("toggleCustomMessage",false);
		flagchange = true;
	    } else toggleCustomMessage = config.getBoolean("toggleCustomMessage",false);
	    if (! config.contains("customMessage")) { 
  		config.set("customMessage",customMessage);
		flagchange = true;
	    } else customMessage = config.getString("customMessage",customMessage);
	   if (flagchange) this.saveConfig();
	} catch (Exception ex) {
		Logger.getLogger(NoPortals.class.getName()).log(Level.SEVERE, null, ex);
		return false;
	} 
	return true;
    }
}
