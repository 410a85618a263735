// Stand-in for PermissionsEx's PermissionManager, answering from plugins/PermissionsEx/permissions.yml.
package ru.tehkode.permissions;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.yaml.snakeyaml.Yaml;

public class PermissionManager {
	/**
	 * Exact user nodes only, reread on each call; PermissionsEx also resolves groups and wildcard
	 * nodes.
	 */
	public boolean has(Player player, String permission) {
		try (Reader in = new FileReader("plugins/PermissionsEx/permissions.yml")) {
			Map<String, Map<String, Map<String, List<String>>>> read = new Yaml().load(in);
			return read != null && read.getOrDefault("users", Collections.emptyMap()).getOrDefault(player.getName(), Collections.emptyMap())
					.getOrDefault("permissions", Collections.emptyList()).contains(permission);
		} catch (IOException ex) {
			Logger.getLogger(PermissionManager.class.getName()).log(Level.SEVERE, null, ex);
			return false;
		}
	}
}
