// Stand-in for Bukkit's JavaPlugin: the server, data folder, logger, resources, config.yml and
// commands that the stand-in server hands a plug-in.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin implements Plugin
{
	private Server server;
	private File dataFolder;
	private Logger logger;
	private ConfigurationSection config;

	/** Called by the stand-in server before onEnable. */
	public final void init(Server server, String name, File dataFolder)
	{
		this.server = server;
		this.dataFolder = dataFolder;
		this.logger = Logger.getLogger(name);
	}

	public void onEnable()
	{
	}

	public void onDisable()
	{
	}

	public Server getServer()
	{
		return server;
	}

	public Logger getLogger()
	{
		return logger;
	}

	public File getDataFolder()
	{
		return dataFolder;
	}

	public Command getCommand(String name)
	{
		return server.commands.get(name);
	}

	/** Copies a resource of the plug-in's jar into the data folder, keeping a file already there. */
	public void saveResource(String resourcePath, boolean replace)
	{
		resourcePath = resourcePath.replace('\\', '/');
		File file = new File(dataFolder, resourcePath);
		// An existing file is kept silently here, whereas Bukkit logs a warning that it already
		// exists.
		if (file.exists() && !replace)
			return;
		file.getParentFile().mkdirs();
		try (InputStream in = getClass().getClassLoader().getResourceAsStream(resourcePath))
		{
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		catch (IOException e)
		{
			logger.log(Level.SEVERE, "Could not save " + resourcePath, e);
		}
	}

	public void saveDefaultConfig()
	{
		saveResource("config.yml", false);
	}

	public ConfigurationSection getConfig()
	{
		if (config == null)
			reloadConfig();
		return config;
	}

	public void reloadConfig()
	{
		Map<String, Object> map = null;
		try (InputStream in = new FileInputStream(new File(dataFolder, "config.yml")))
		{
			map = new Yaml().load(in);
		}
		catch (IOException e)
		{
			// No config.yml yet: an empty config, as in Bukkit.
		}
		config = new ConfigurationSection(map == null ? new LinkedHashMap<String, Object>() : map);
	}

	public void saveConfig()
	{
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer writer = new FileWriter(new File(dataFolder, "config.yml")))
		{
			new Yaml(options).dump(getConfig().map, writer);
		}
		catch (IOException e)
		{
			logger.log(Level.SEVERE, "Could not save config.yml", e);
		}
	}
}
