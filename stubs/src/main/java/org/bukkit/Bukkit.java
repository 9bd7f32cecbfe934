// Stand-in for Bukkit's Bukkit: the static way to the one running server.
package org.bukkit;

public final class Bukkit
{
	static Server server;

	public static Server getServer()
	{
		return server;
	}

	public static World getWorld(String name)
	{
		for (World world : server.getWorlds())
			if (world.getName().equals(name))
				return world;
		return null;
	}
}
