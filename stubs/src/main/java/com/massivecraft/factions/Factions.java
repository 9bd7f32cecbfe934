// Stand-in for the Factions plug-in.
package com.massivecraft.factions;

import org.bukkit.plugin.java.JavaPlugin;

public class Factions extends JavaPlugin
{
}
