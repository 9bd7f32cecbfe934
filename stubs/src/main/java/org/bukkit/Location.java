// Stand-in for Bukkit's Location: a world and a position in it.
package org.bukkit;

public class Location
{
	private final World world;
	private double x, y, z;

	public Location(World world, double x, double y, double z)
	{
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public World getWorld()
	{
		return world;
	}

	public int getBlockX()
	{
		return (int)Math.floor(x);
	}

	public int getBlockY()
	{
		return (int)Math.floor(y);
	}

	public int getBlockZ()
	{
		return (int)Math.floor(z);
	}

	/** Moves this location, as Bukkit's does, and returns it. */
	public Location add(double x, double y, double z)
	{
		this.x += x;
		this.y += y;
		this.z += z;
		return this;
	}

	@Override
	public Location clone()
	{
		return new Location(world, x, y, z);
	}
}
