// Stand-in for Bukkit's PluginManager: the plug-ins by name. The stand-in server sends no events.
package org.bukkit.plugin;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.event.Listener;

public class PluginManager
{
	public final Map<String, Plugin> plugins = new HashMap<String, Plugin>();

	public Plugin getPlugin(String name)
	{
		return plugins.get(name);
	}

	public void registerEvents(Listener listener, Plugin plugin)
	{
	}
}
