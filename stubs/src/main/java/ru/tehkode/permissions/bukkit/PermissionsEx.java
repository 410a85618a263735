// Stand-in for the PermissionsEx plugin: hands out its permission manager.
package ru.tehkode.permissions.bukkit;

import org.bukkit.plugin.java.JavaPlugin;

import ru.tehkode.permissions.PermissionManager;

public class PermissionsEx extends JavaPlugin {
	private static final PermissionManager permissionManager = new PermissionManager();

	public static PermissionManager getPermissionManager() {
		return permissionManager;
	}
}
