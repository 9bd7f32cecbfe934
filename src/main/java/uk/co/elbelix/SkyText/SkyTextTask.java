/*
 * One repeating task per message group. The constructor copies the group's world, location, ticks,
 * rotation, block and data ids and message list into an AutoMessage. It also replaces
 * plugin.terrainManager with one bound to that world. Each run writes the next message through
 * Writing.WriteText, returning to the first after the last.
 */
package uk.co.elbelix.SkyText;

import java.util.List;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.scheduler.BukkitRunnable;

//Class that runs a scheduled message task
public class SkyTextTask extends BukkitRunnable
{
	private final SkyText plugin;
	private World world;
	private AutoMessage am = new AutoMessage();
	private int currentMessage = 0;
	private String ConfigPath;
	/**
	 * Starts as the longest message's length in characters and is passed to WriteText multiplied
	 * by four. After each run it is raised to any larger offset that WriteText returns.
	 */
	private int maxWidth = 0;
	
	public SkyTextTask(SkyText plugin, String ConfigPath)
	{
		this.plugin = plugin;
		this.ConfigPath = ConfigPath;
				
		plugin.getLogger().log(Level.INFO, "Starting Task");
		ParseConfiguration();
	}
	
	private void ParseConfiguration()
	{
		// Bukkit.getWorld gives null for an unknown world name, and that null goes into the
		// Location.
		world = Bukkit.getWorld(plugin.getConfig().getString("messages."+ConfigPath+".world"));
		
		// Expects "x,y,z". With fewer than three comma-separated parts, the array index throws.
		String[] pos = plugin.getConfig().getString("messages."+ConfigPath+".location").split(",");		
		am.location = new Location(world, Integer.parseInt(pos[0]), Integer.parseInt(pos[1]), Integer.parseInt(pos[2]));
		am.ticksVisible = Integer.parseInt(plugin.getConfig().getString("messages."+ConfigPath+".ticks"));
		am.rotation = Integer.parseInt(plugin.getConfig().getString("messages."+ConfigPath+".rotation"));
				
		am.blockID = Integer.parseInt(plugin.getConfig().getString("messages."+ConfigPath+".blockid"));
		am.dataID = Integer.parseInt(plugin.getConfig().getString("messages."+ConfigPath+".dataid"));
		
		List<String> AllMessages = plugin.getConfig().getStringList("messages."+this.ConfigPath+".messages");
		for (int k = 0; k < AllMessages.size(); k++)
		{
			if (AllMessages.get(k).length() > maxWidth)
				maxWidth = AllMessages.get(k).length();
	
			am.messages.add(AllMessages.get(k));
		}	
		
		plugin.terrainManager = new TerrainManager(plugin.we, this.world, this.plugin);
	}
		
	@Override
	public void run()
	{
		if (currentMessage >= am.messages.size())
			currentMessage = 0;
	
		// No command sender exists here, so null is passed as the player when filling in
		// parameters.
		int totalOffset = Writing.WriteText(am.location, Writing.ReplaceParams(am.messages.get(currentMessage), plugin, null), am.rotation, plugin, maxWidth * 4, am.blockID, am.dataID);
		
		if (totalOffset  > maxWidth)
			maxWidth = totalOffset;
		
		currentMessage++;
	}
}
