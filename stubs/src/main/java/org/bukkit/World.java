// Stand-in for Bukkit's World: its name and its non-air blocks in memory, "x y z" to "id:data".
package org.bukkit;

import java.util.Map;
import java.util.TreeMap;

import org.bukkit.block.Block;

public class World
{
	private final String name;
	public final Map<String, String> blocks = new TreeMap<String, String>();

	public World(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public Block getBlockAt(int x, int y, int z)
	{
		return new Block(this, x + " " + y + " " + z);
	}
}
