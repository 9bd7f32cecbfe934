/*
 * Starts one repeating SkyTextTask for each group key under "messages", with both the first delay
 * and the period set to the group's ticks value, raised to at least 10. If the config has no
 * "messages" section, the lookup fails and no tasks are started. Dispose cancels them all.
 */
package uk.co.elbelix.SkyText;

import java.util.ArrayList;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.event.Listener;

public class SkyTextListener implements Listener
{
	private final SkyText plugin;
	private ArrayList<SkyTextTask> alTasks = new ArrayList<SkyTextTask>();
	
	public SkyTextListener(SkyText plugin)
    {
    	this.plugin = plugin;		
		plugin.getLogger().log(Level.INFO, "Starting Listener");
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		
		Set<String> messages;
		try
		{
			messages = plugin.getConfig().getConfigurationSection("messages").getKeys(false);
		}
		catch (Exception e)
		{
			return;
		}
		
		
		for (String str : messages)
		{
			int ticks = Integer.parseInt(plugin.getConfig().getString("messages."+str+".ticks"));

			// Minimum period: a value of 5 becomes 10, so that message group first runs after 10
			// ticks and then every 10 ticks.
			if (ticks < 10)
				ticks = 10;
			
			alTasks.add(new SkyTextTask(this.plugin, str));
			
			alTasks.get(alTasks.size()-1).runTaskTimer(plugin, ticks, ticks);
		}
    }
	
	public void Dispose()
	{
		for (SkyTextTask st : alTasks)
		{
			st.cancel();
		}
	}
}
