// Stand-in for Bukkit's Player: an online player at a block, with a level and permissions.
package org.bukkit.entity;

import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player extends OfflinePlayer implements CommandSender
{
	private final Location location;
	private final int level;
	private final Set<String> permissions;

	public Player(String name, Location location, int level, Set<String> permissions)
	{
		super(name);
		this.location = location;
		this.level = level;
		this.permissions = permissions;
	}

	public void sendMessage(String message)
	{
		Bukkit.getServer().print("[to " + getName() + "] " + message);
	}

	public boolean hasPermission(String permission)
	{
		// Only the permissions given at join count here; Bukkit also grants operators the
		// permissions that plugin.yml marks default op.
		return permissions.contains(permission);
	}

	public Location getLocation()
	{
		return location.clone();
	}

	public World getWorld()
	{
		return location.getWorld();
	}

	public int getLevel()
	{
		return level;
	}
}
