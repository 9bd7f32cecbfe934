// Stand-in for WorldEdit's Bukkit plug-in.
package com.sk89q.worldedit.bukkit;

import org.bukkit.plugin.java.JavaPlugin;

import com.sk89q.worldedit.WorldEdit;

public class WorldEditPlugin extends JavaPlugin
{
	private final WorldEdit worldEdit = new WorldEdit();

	public WorldEdit getWorldEdit()
	{
		return worldEdit;
	}
}
