// The stand-in server: hosts a Bukkit plug-in as a server does, with one world in memory, 20 ticks
// a second and a console. Started as: StandInServer <plug-in jar or classes> [--without WorldEdit|Vault|Factions]...
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.yaml.snakeyaml.Yaml;

import com.massivecraft.factions.Factions;
import com.massivecraft.factions.entity.UPlayer;
import com.sk89q.worldedit.bukkit.WorldEditPlugin;

import net.milkbowl.vault.economy.Economy;

public class StandInServer extends Server
{
	private static final Logger LOG = Logger.getLogger("Server");
	private final File folder;
	private final Map<String, Double> balances = new HashMap<String, Double>();
	private final CommandSender console = this::print;
	private JavaPlugin plugin;

	public StandInServer(File folder, PrintStream out)
	{
		super(out);
		this.folder = folder;
		worlds.add(new World("world"));
		Logger root = Logger.getLogger("");
		for (Handler handler : root.getHandlers())
			root.removeHandler(handler);
		root.addHandler(new Handler()
		{
			public void publish(LogRecord record)
			{
				print("[" + record.getLevel() + "] [" + record.getLoggerName() + "] " + record.getMessage() + (record.getThrown() == null ? "" : ": " + record.getThrown()));
			}

			public void flush()
			{
			}

			public void close()
			{
			}
		});
	}

	/** Puts in the stand-in plug-ins not left out, then loads the plug-in from its plugin.yml and enables it. */
	@SuppressWarnings("unchecked")
	public void start(File pluginFile, Collection<String> without) throws Exception
	{
		if (!without.contains("WorldEdit"))
			getPluginManager().plugins.put("WorldEdit", new WorldEditPlugin());
		if (!without.contains("Factions"))
			getPluginManager().plugins.put("Factions", new Factions());
		if (!without.contains("Vault"))
			getServicesManager().providers.put(Economy.class, (Economy)name -> balances.getOrDefault(name, 0.0));
		ClassLoader loader = new URLClassLoader(new URL[] { pluginFile.toURI().toURL() }, getClass().getClassLoader());
		Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
		for (Map.Entry<String, Map<String, String>> command : ((Map<String, Map<String, String>>)description.get("commands")).entrySet())
			commands.put(command.getKey(), new Command(command.getKey(), command.getValue().get("usage")));
		String name = (String)description.get("name");
		plugin = (JavaPlugin)loader.loadClass((String)description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, name, new File(folder, "plugins/" + name));
		getPluginManager().plugins.put(name, plugin);
		try
		{
			plugin.onEnable();
		}
		catch (RuntimeException e)
		{
			// Only a RuntimeException is caught here, whereas Bukkit catches any Throwable from
			// onEnable and logs it.
			LOG.log(Level.SEVERE, "Error while enabling " + name, e);
		}
	}

	/** Handles one console line: join, as, or a console command. */
	public synchronized void dispatch(String line)
	{
		String[] words = line.trim().split(" +");
		if (words[0].equals("join"))
		{
			players.put(words[1], new Player(words[1], new Location(worlds.get(0), Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4])), Integer.parseInt(words[5]), new HashSet<String>(Arrays.asList(words).subList(8, words.length))));
			balances.put(words[1], Double.parseDouble(words[6]));
			UPlayer.players.put(words[1], new UPlayer(Double.parseDouble(words[7])));
		}
		else if (words[0].equals("as"))
		{
			if (getPlayer(words[1]) == null)
				print("No player " + words[1]);
			else
				command(getPlayer(words[1]), line.trim().split(" +", 3)[2]);
		}
		else if (!words[0].isEmpty())
			command(console, line.trim());
	}

	private void command(CommandSender sender, String line)
	{
		String[] words = line.replaceFirst("^/", "").split(" +");
		// Commands are found by exact name alone. Aliases and a plugin.yml permission are not read
		// here, unlike Bukkit, which checks the permission before the executor runs.
		Command command = commands.get(words[0].toLowerCase());
		if (command == null)
		{
			sender.sendMessage("Unknown command");
			return;
		}
		try
		{
			// The usage is sent exactly as plugin.yml has it, whereas Bukkit first replaces
			// <command> with the label that was typed.
			if (command.executor == null || !command.executor.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length)))
				sender.sendMessage(command.usage);
		}
		catch (RuntimeException e)
		{
			sender.sendMessage("An internal error occurred while attempting to perform this command");
			LOG.log(Level.SEVERE, "Command " + line + " failed", e);
		}
	}

	/** Runs the tasks due in one tick. */
	public synchronized void tick()
	{
		for (BukkitRunnable task : new ArrayList<BukkitRunnable>(tasks))
		{
			if (task.cancelled)
				tasks.remove(task);
			else if (--task.wait <= 0)
			{
				task.wait = task.period;
				try
				{
					task.run();
				}
				catch (RuntimeException e)
				{
					LOG.log(Level.SEVERE, "A task failed", e);
				}
			}
		}
	}

	/** Cancels the tasks, disables the plug-in and writes world/blocks.txt. */
	public synchronized void stop() throws Exception
	{
		// Tasks are dropped before onDisable runs, whereas Bukkit disables the plug-in first and
		// then cancels its tasks.
		tasks.clear();
		plugin.onDisable();
		List<String> lines = new ArrayList<String>();
		for (Map.Entry<String, String> block : worlds.get(0).blocks.entrySet())
			lines.add(block.getKey() + " " + block.getValue());
		File file = new File(folder, "world/blocks.txt");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), lines);
	}

	public static void main(String[] args) throws Exception
	{
		StandInServer server = new StandInServer(new File("."), System.out);
		server.start(new File(args[0]), Arrays.asList(args));
		new Timer(true).scheduleAtFixedRate(new TimerTask()
		{
			public void run()
			{
				server.tick();
			}
		}, 50, 50);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine())
		{
			try
			{
				server.dispatch(line);
			}
			catch (RuntimeException e)
			{
				server.print("Could not read " + line + ": " + e);
			}
		}
		server.stop();
	}
}
