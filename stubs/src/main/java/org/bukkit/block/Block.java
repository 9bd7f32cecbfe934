// Stand-in for Bukkit's Block: one position in a World.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;

public class Block
{
	private final World world;
	private final String position;

	public Block(World world, String position)
	{
		this.world = world;
		this.position = position;
	}

	public void setType(Material type)
	{
		setTypeIdAndData(type.ordinal(), (byte)0, false);
	}

	/**
	 * This stub ignores applyPhysics, which Bukkit honours.
	 */
	public boolean setTypeIdAndData(int type, byte data, boolean applyPhysics)
	{
		if (type == 0)
			world.blocks.remove(position);
		else
			world.blocks.put(position, type + ":" + data);
		return true;
	}
}
