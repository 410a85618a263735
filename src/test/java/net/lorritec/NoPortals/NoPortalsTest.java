/*
 * Runs NoPortals end to end: each test copies the built jar into a fresh temporary folder, seeds
 * files, launches the server jar holding Server in a child JVM rooted there, and scripts its
 * console. send is the only reader of the child's output, so each call returns only what was
 * printed since the last one, up to its marker.
 */
package net.lorritec.NoPortals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Server;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

// Each test runs the stand-in server in a fresh folder with plugins/NoPortals.jar, and types console lines.
public class NoPortalsTest {
	/**
	 * Becomes the child server's working directory, so its relative plugins/ paths land in this
	 * per-test folder.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	@Rule
	public Timeout timeout = Timeout.seconds(20);
	private BufferedReader out;
	/**
	 * Autoflush makes each println reach the child at once; without it send would wait on lines
	 * still buffered here.
	 */
	private PrintStream in;

	// Writes the files (path, content, ...), then starts the server.
	private String start(String... files) throws Exception {
		// Must run before write: newFolder fails if plugins already exists, while write's mkdirs
		// accepts it. Needs target/NoPortals.jar built beforehand.
		Files.copy(new File("target/NoPortals.jar").toPath(), new File(folder.newFolder("plugins"), "NoPortals.jar").toPath());
		// Arguments come in path, content pairs; an odd count throws when files[i + 1] runs off
		// the end.
		for (int i = 0; i < files.length; i += 2) write(files[i], files[i + 1]);
		String jar = new File(Server.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-jar", jar).directory(folder.getRoot()).redirectErrorStream(true).start();
		out = new BufferedReader(new InputStreamReader(server.getInputStream()));
		in = new PrintStream(server.getOutputStream(), true);
		// The server prints Done after enabling every plugin, so the returned text holds all
		// enable-time messages.
		return send("Done");
	}

	// Types the lines; returns what is printed up to a line holding expected.
	private String send(String expected, String... lines) throws Exception {
		for (String line : lines) in.println(line);
		String printed = "";
		// A contains match, not equality; reading stops at the first matching line, leaving later
		// output for the next send.
		for (String line; (line = out.readLine()) != null; ) {
			printed += line + "\n";
			if (line.contains(expected)) return printed;
		}
		throw new AssertionError("no '" + expected + "' in:\n" + printed);
	}

	private void write(String path, String content) throws Exception {
		File file = new File(folder.getRoot(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes());
	}

	private List<String> validPortals() throws Exception {
		File log = new File(folder.getRoot(), "plugins/NoPortals/ValidPortals.log");
		List<String> lines = log.exists() ? Files.readAllLines(log.toPath()) : new ArrayList<String>();
		// Sorted so write order doesn't matter; portal() builds this same order for x 0 and 10,
		// not across 9 to 10.
		Collections.sort(lines);
		return lines;
	}

	/**
	 * Expected log lines for a 2-wide, 3-tall portal at y 70..72 and z 0, the shape lit above
	 * obsidian clicked at y 69.
	 */
	private static List<String> portal(String world, int x) {
		List<String> blocks = new ArrayList<String>();
		for (int dx = 0; dx < 2; dx++) {
			for (int y = 70; y <= 72; y++) blocks.add(world + "|" + (x + dx) + "|" + y + "|0");
		}
		return blocks;
	}

	@Test
	public void enableWritesMissingDefaultsAndLoadsValidPortals() throws Exception {
		String printed = start("plugins/NoPortals/config.yml", "watchdog: true\n", "plugins/NoPortals/ValidPortals.log", "world|5|70|0\n");
		assertTrue(printed, printed.contains("Watchdog is enabled.") && printed.contains("Permissions plugin not detected"));
		assertEquals("watchdog: true\ndestroyer: false\nstopEnder: false\ntoggleCustomMessage: false\ncustomMessage: You do not have permission to create a portal.\n",
				new String(Files.readAllBytes(new File(folder.getRoot(), "plugins/NoPortals/config.yml").toPath())));
		assertTrue(send("now at", "portal bob world 5 70 0 world_nether 5 70 0").contains("bob is now at world_nether 5 70 0"));
	}

	@Test
	public void onlyPermittedPlayersLightPortals() throws Exception {
		start("plugins/NoPortals/config.yml", "toggleCustomMessage: true\n");
		assertTrue(send("use", "op alice", "block world 0 69 0 OBSIDIAN", "use alice FLINT_AND_STEEL world 0 69 0").contains("portal lit"));
		assertEquals(portal("world", 0), validPortals());
		String printed = send("use", "block world 5 69 0 OBSIDIAN", "use bob FLINT_AND_STEEL world 5 69 0");
		assertTrue(printed, printed.contains("You do not have permission to create a portal.") && printed.contains("portal cancelled"));
	}

	@Test
	public void watchdogRefusesAndDestroysUnrecordedPortals() throws Exception {
		start("plugins/NoPortals/config.yml", "watchdog: true\ndestroyer: true\n");
		// These blocks are set by hand, so they are in no log and watchdog refuses them.
		String printed = send("travel", "block world 10 70 0 PORTAL", "block world 11 70 0 PORTAL", "portal bob world 10 70 0 world_nether 10 70 0");
		assertTrue(printed, printed.contains("This is not a valid portal.") && printed.contains("travel cancelled"));
		// was AIR on both lines shows destroyer had already removed them; (?s) lets .* cross
		// newlines.
		assertTrue(send("11 70 0 was", "block world 10 70 0 AIR", "block world 11 70 0 AIR").matches("(?s).*10 70 0 was AIR.*11 70 0 was AIR.*"));
	}

	@Test
	public void stopEnderCancelsEyesOfUnpermittedPlayers() throws Exception {
		start("plugins/NoPortals/config.yml", "stopEnder: true\n");
		assertTrue(send("use", "block world 0 70 0 ENDER_PORTAL_FRAME", "use bob EYE_OF_ENDER world 0 70 0").contains("use cancelled"));
		assertTrue(send("use", "op alice", "use alice EYE_OF_ENDER world 0 70 0").contains("use done"));
	}

	@Test
	public void permissionsExGivesTheNodes() throws Exception {
		String printed = start("plugins/PermissionsEx/permissions.yml", "users:\n  bob:\n    permissions: [noportals.world.allow]\n");
		assertTrue(printed, printed.contains("Found and will use PermissionsEx v1.0 for permissions."));
		// With PermissionsEx, alice's operator status does not grant the node, which only bob
		// holds in permissions.yml.
		assertTrue(send("use", "op alice", "block world 0 69 0 OBSIDIAN", "use alice FLINT_AND_STEEL world 0 69 0").contains("portal cancelled"));
		assertTrue(send("use", "use bob FLINT_AND_STEEL world 0 69 0").contains("portal lit"));
	}

	@Test
	public void reloadReadsConfigChangedOnDisk() throws Exception {
		start();
		write("plugins/NoPortals/config.yml", "watchdog: true\n");
		// Until reload the edited file has no effect, so bob still travels; his cmd, as a
		// non-operator, must not reload it.
		String printed = send("now at", "block world 10 70 0 PORTAL", "cmd bob noportals", "portal bob world 10 70 0 world_nether 10 70 0");
		assertFalse(printed, printed.contains("reloaded"));
		assertTrue(send("reloaded", "noportals").contains("NoPortal config reloaded successfully."));
		assertTrue(send("travel", "portal bob world 10 70 0 world_nether 10 70 0").contains("This is not a valid portal."));
	}

	@Test
	public void destinationPortalIsRecordedAfter40Ticks() throws Exception {
		start();
		for (String block : portal("world_nether", 10)) send("now", "block " + block.replace('|', ' ') + " PORTAL");
		// The target 11 70 0 is a portal block, so the nether's search returns it instead of
		// building a new frame.
		send("now at", "op alice", "portal alice world 0 70 0 world_nether 11 70 0");
		send("passed", "wait 39");
		assertEquals(Collections.emptyList(), validPortals());
		send("passed", "wait 1");
		assertEquals(portal("world_nether", 10), validPortals());
	}

	@Test
	public void disableCancelsPendingTasks() throws Exception {
		start();
		// The 40-tick record task is still pending at stop; the server itself cancels nothing, so
		// 0 means the plugin's onDisable cancelled it.
		assertTrue(send("Stopped", "op alice", "portal alice world 0 70 0 world_nether 11 70 0", "wait 20", "stop").contains("Stopped with 0 pending tasks"));
		assertEquals(Collections.emptyList(), validPortals());
	}
}
