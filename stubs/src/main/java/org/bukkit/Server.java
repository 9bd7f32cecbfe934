// Stand-in for Bukkit's Server: what the plug-in asks of the server, over the state that the
// stand-in server (standin.StandInServer) keeps.
package org.bukkit;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitRunnable;

public class Server
{
	public final List<World> worlds = new ArrayList<World>();
	public final Map<String, Player> players = new LinkedHashMap<String, Player>();
	public final Map<String, Command> commands = new HashMap<String, Command>();
	public final List<BukkitRunnable> tasks = new ArrayList<BukkitRunnable>();
	private final PluginManager pluginManager = new PluginManager();
	private final ServicesManager servicesManager = new ServicesManager();
	private final PrintStream out;

	public Server(PrintStream out)
	{
		this.out = out;
		Bukkit.server = this;
	}

	/** Prints one line to the console, without its colour codes. */
	public void print(String line)
	{
		out.println(line.replaceAll("\u00A7.", ""));
	}

	public List<World> getWorlds()
	{
		return worlds;
	}

	public PluginManager getPluginManager()
	{
		return pluginManager;
	}

	public ServicesManager getServicesManager()
	{
		return servicesManager;
	}

	public Player getPlayer(String name)
	{
		// Only an exact name matches here, whereas Bukkit's getPlayer also accepts the
		// case-insensitive start of a name.
		return players.get(name);
	}

	public OfflinePlayer getOfflinePlayer(String name)
	{
		return new OfflinePlayer(name);
	}

	public Player[] getOnlinePlayers()
	{
		return players.values().toArray(new Player[0]);
	}

	public int getMaxPlayers()
	{
		// This stub returns a fixed 20, whereas Bukkit uses the server's configured limit.
		return 20;
	}
}
