// Stand-in for a Minecraft world and its blocks, air until set; as travel agent it finds the portal block nearest
// to a location within 128 blocks, or builds a 2x3 portal in an obsidian frame whose lowest min-x block is there.
package standin;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.TravelAgent;
import org.bukkit.World;
import org.bukkit.block.Block;

public class StandInWorld implements World, TravelAgent {
	private final String name;
	private final Environment environment;
	private final Map<List<Integer>, Material> blocks = new HashMap<List<Integer>, Material>();

	public StandInWorld(String name, Environment environment) {
		this.name = name;
		this.environment = environment;
	}

	public String getName() {
		return name;
	}

	public Environment getEnvironment() {
		return environment;
	}

	public Block getBlockAt(int x, int y, int z) {
		return new StandInBlock(x, y, z);
	}

	public Location findOrCreate(Location location) {
		int x = location.getBlockX(), y = location.getBlockY(), z = location.getBlockZ();
		List<Integer> nearest = null;
		long nearestDistance = 128 * 128;
		for (Map.Entry<List<Integer>, Material> block : blocks.entrySet()) {
			List<Integer> at = block.getKey();
			long dx = at.get(0) - x, dy = at.get(1) - y, dz = at.get(2) - z;
			if (block.getValue() == Material.PORTAL && dx * dx + dy * dy + dz * dz <= nearestDistance) {
				nearest = at;
				nearestDistance = dx * dx + dy * dy + dz * dz;
			}
		}
		if (nearest != null) return new Location(this, nearest.get(0), nearest.get(1), nearest.get(2));
		// Bukkit's travel agent places a new portal in free space near the target; here the frame
		// goes exactly there over whatever stands: an obsidian ring over x-1..x+2 by y-1..y+3,
		// portal inside at x..x+1, y..y+2, all at z.
		for (int dx = -1; dx <= 2; dx++) {
			for (int dy = -1; dy <= 3; dy++) getBlockAt(x + dx, y + dy, z).setType(dx == -1 || dx == 2 || dy == -1 || dy == 3 ? Material.OBSIDIAN : Material.PORTAL);
		}
		return new Location(this, x, y, z);
	}

	private class StandInBlock implements Block {
		private final int x, y, z;

		StandInBlock(int x, int y, int z) {
			this.x = x;
			this.y = y;
			this.z = z;
		}

		public Material getType() {
			Material type = blocks.get(Arrays.asList(x, y, z));
			return type == null ? Material.AIR : type;
		}

		public void setType(Material type) {
			if (type == Material.AIR) blocks.remove(Arrays.asList(x, y, z));
			else blocks.put(Arrays.asList(x, y, z), type);
		}

		public Block getRelative(int modX, int modY, int modZ) {
			return getBlockAt(x + modX, y + modY, z + modZ);
		}

		public World getWorld() {
			return StandInWorld.this;
		}

		public int getX() {
			return x;
		}

		public int getY() {
			return y;
		}

		public int getZ() {
			return z;
		}

		public Location getLocation() {
			return new Location(StandInWorld.this, x, y, z);
		}
	}
}
