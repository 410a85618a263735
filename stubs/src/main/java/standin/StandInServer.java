// Stand-in for a Minecraft server: loads plugins/*.jar, keeps three worlds, players, events and ticks, and takes one console command a line.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World.Environment;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.event.world.PortalCreateEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

import ru.tehkode.permissions.bukkit.PermissionsEx;

public class StandInServer implements Server, PluginManager, BukkitScheduler {
	private static final Logger log = Logger.getLogger("Minecraft");
	private final Map<String, StandInWorld> worlds = new HashMap<String, StandInWorld>();
	private final Map<String, StandInPlayer> players = new HashMap<String, StandInPlayer>();
	private final Map<String, JavaPlugin> plugins = new LinkedHashMap<String, JavaPlugin>();
	private final Map<String, JavaPlugin> commands = new HashMap<String, JavaPlugin>();
	private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<Map.Entry<Listener, Method>>();
	private final List<Task> tasks = new ArrayList<Task>();
	private long tick;
	private int lastTaskId;
	private final CommandSender console = new CommandSender() {
		public String getName() {
			return "CONSOLE";
		}

		public void sendMessage(String message) {
			System.out.println(message);
		}

		public boolean isOp() {
			return true;
		}

		public boolean hasPermission(String name) {
			return true;
		}
	};

	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
		StandInServer server = new StandInServer();
		server.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
			try {
				if (!line.trim().isEmpty()) server.console(line.trim().split("\\s+"));
			} catch (RuntimeException ex) {
				System.out.println("Error: " + ex);
			}
		}
		server.stop();
	}

	private void start() {
		worlds.put("world", new StandInWorld("world", Environment.NORMAL));
		worlds.put("world_nether", new StandInWorld("world_nether", Environment.NETHER));
		worlds.put("world_the_end", new StandInWorld("world_the_end", Environment.THE_END));
		if (new File("plugins/PermissionsEx/permissions.yml").exists()) enable(new PermissionsEx(), "PermissionsEx", "1.0");
		File[] jars = new File("plugins").listFiles((folder, name) -> name.endsWith(".jar"));
		if (jars != null) {
			Arrays.sort(jars);
			for (File jar : jars) load(jar);
		}
		System.out.println("Done");
	}

	private void load(File jar) {
		try {
			Map<String, Object> description;
			try (JarFile file = new JarFile(jar); InputStream in = file.getInputStream(file.getEntry("plugin.yml"))) {
				description = new Yaml().load(in);
			}
			ClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader());
			JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).newInstance();
			Map<?, ?> declared = (Map<?, ?>) description.get("commands");
			if (declared != null) {
				for (Object label : declared.keySet()) commands.put(label.toString(), plugin);
			}
			enable(plugin, description.get("name").toString(), String.valueOf(description.get("version")));
		} catch (Exception ex) {
			log.log(Level.SEVERE, "Could not load " + jar, ex);
		}
	}

	private void enable(JavaPlugin plugin, String name, String version) {
		plugin.init(this, new PluginDescriptionFile(name, version), new File("plugins", name));
		// Bukkit loads every plugin, in dependency order, before enabling any, and getPlugin finds
		// a plugin during its own onEnable; here each jar is enabled as soon as it loads, in
		// file-name order, and joins plugins only after onEnable returns.
		plugin.onEnable();
		plugins.put(name, plugin);
	}

	private void stop() {
		List<JavaPlugin> enabled = new ArrayList<JavaPlugin>(plugins.values());
		// Bukkit also cancels each disabled plugin's tasks and unregisters its handlers; this stub
		// does neither, so the count printed next is whatever the plugins left scheduled.
		for (int i = enabled.size() - 1; i >= 0; i--) enabled.get(i).onDisable();
		System.out.println("Stopped with " + tasks.size() + " pending tasks");
	}

	private void console(String[] line) {
		switch (line[0]) {
		case "op":
			player(line[1]).op = true;
			System.out.println("Made " + line[1] + " a server operator");
			break;
		case "block":
			Block block = location(line, 1).getBlock();
			Material was = block.getType();
			block.setType(Material.valueOf(line[5]));
			System.out.println(line[1] + " " + line[2] + " " + line[3] + " " + line[4] + " was " + was + ", now " + block.getType());
			break;
		case "use":
			use(player(line[1]), Material.valueOf(line[2]), location(line, 3));
			break;
		case "portal":
			portal(player(line[1]), location(line, 2), location(line, 6));
			break;
		case "wait":
			for (long i = Long.parseLong(line[1]); i > 0; i--) tick();
			System.out.println(line[1] + " ticks passed");
			break;
		case "cmd":
			command(player(line[1]), line[2], Arrays.copyOfRange(line, 3, line.length));
			break;
		default:
			command(console, line[0], Arrays.copyOfRange(line, 1, line.length));
		}
	}

	private StandInPlayer player(String name) {
		if (!players.containsKey(name)) players.put(name, new StandInPlayer(name, new Location(worlds.get("world"), 0, 64, 0)));
		return players.get(name);
	}

	// The world named at line[i] and the position at the three numbers after it.
	private Location location(String[] line, int i) {
		return new Location(worlds.get(line[i]), Integer.parseInt(line[i + 1]), Integer.parseInt(line[i + 2]), Integer.parseInt(line[i + 3]));
	}

	private void use(StandInPlayer player, Material item, Location at) {
		player.location = at;
		Block clicked = at.getBlock();
		PlayerInteractEvent use = call(new PlayerInteractEvent(player, item, clicked));
		String result = "use " + (use.isCancelled() ? "cancelled" : "done");
		// The game lights a portal only inside a full obsidian frame; here one obsidian block will
		// do, with the 2x3 portal just above it, so a click at world 0 69 0 fills x 0..1, y
		// 70..72, z 0.
		if (!use.isCancelled() && item == Material.FLINT_AND_STEEL && clicked.getType() == Material.OBSIDIAN) {
			List<Block> portal = new ArrayList<Block>();
			for (int x = 0; x < 2; x++) {
				for (int y = 1; y <= 3; y++) portal.add(clicked.getRelative(x, y, 0));
			}
			PortalCreateEvent create = call(new PortalCreateEvent(portal, clicked.getWorld()));
			if (!create.isCancelled()) {
				for (Block block : portal) block.setType(Material.PORTAL);
			}
			result += ", portal " + (create.isCancelled() ? "cancelled" : "lit");
		}
		System.out.println(result);
	}

	private void portal(StandInPlayer player, Location from, Location to) {
		player.location = from;
		boolean end = from.getWorld().getEnvironment() == Environment.THE_END || to.getWorld().getEnvironment() == Environment.THE_END;
		PlayerPortalEvent travel = call(new PlayerPortalEvent(player, from, to, (StandInWorld) to.getWorld(), end ? TeleportCause.END_PORTAL : TeleportCause.NETHER_PORTAL));
		if (travel.isCancelled()) {
			System.out.println("travel cancelled");
			return;
		}
		Location at = player.location = travel.getPortalTravelAgent().findOrCreate(travel.getTo());
		System.out.println(player.getName() + " is now at " + at.getWorld().getName() + " " + at.getBlockX() + " " + at.getBlockY() + " " + at.getBlockZ());
	}

	private void command(CommandSender sender, String label, String[] args) {
		// Bukkit shows the command's usage when onCommand returns false; here the result is
		// dropped.
		JavaPlugin plugin = commands.get(label);
		if (plugin == null) sender.sendMessage("Unknown command");
		else plugin.onCommand(sender, new Command() {
		}, label, args);
	}

	public PluginManager getPluginManager() {
		return this;
	}

	public BukkitScheduler getScheduler() {
		return this;
	}

	public Plugin getPlugin(String name) {
		return plugins.get(name);
	}

	public void registerEvents(Listener listener, Plugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class)) handlers.add(new AbstractMap.SimpleEntry<Listener, Method>(listener, method));
		}
		handlers.sort(Comparator.comparing(handler -> handler.getValue().getAnnotation(EventHandler.class).priority()));
	}

	private <T> T call(T event) {
		for (Map.Entry<Listener, Method> handler : handlers) {
			// Any event its parameter type accepts reaches a handler here, so a
			// PlayerTeleportEvent handler also gets PlayerPortalEvent; Bukkit keeps a separate
			// handler list for PlayerPortalEvent.
			if (!handler.getValue().getParameterTypes()[0].isInstance(event)) continue;
			try {
				handler.getValue().invoke(handler.getKey(), event);
			} catch (Exception ex) {
				log.log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName() + " to " + handler.getKey(), ex);
			}
		}
		return event;
	}

	public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
		tasks.add(new Task(plugin, tick + delay, task));
		return ++lastTaskId;
	}

	public void cancelTasks(Plugin plugin) {
		tasks.removeIf(task -> task.plugin == plugin);
	}

	private void tick() {
		tick++;
		for (Task task : new ArrayList<Task>(tasks)) {
			if (task.due <= tick && tasks.remove(task)) task.run.run();
		}
	}

	private static class Task {
		final Plugin plugin;
		final long due;
		final Runnable run;

		Task(Plugin plugin, long due, Runnable run) {
			this.plugin = plugin;
			this.due = due;
			this.run = run;
		}
	}
}
