/*
 * Handles the skytext command. With no arguments it prints help. "reload" rereads the config and
 * restarts the scheduled tasks. "create" and "set" write message groups under the config's
 * "messages" section. Any other first word is taken as text to build at once. Players get chat
 * replies and are checked against "skytext." permission nodes. Console senders skip the checks,
 * get replies through the plugin log, and must give coordinates and a world name. Config edits are
 * saved to disk at once but only reach running tasks after a reload. The block text itself is
 * built by Writing.ReplaceParams and Writing.WriteText.
 */
package uk.co.elbelix.SkyText;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SWCommandExec implements CommandExecutor
{
	private SkyText plugin;
	private World world;

	public SWCommandExec(SkyText plugin)
	{
		this.plugin = plugin;
	}
	
	//Create a new Scheduled Message
	private Boolean createCommand(String[] args, CommandSender sender)
	{
		// The console form needs seven arguments: create, name, message, x, y, z, world. Indexes 3
		// to 5 go through Integer.parseInt, so a non-numeric coordinate throws
		// NumberFormatException out of onCommand.
		if (sender instanceof Player == false)
		{
			if (args.length < 7)
			{
				plugin.getLogger().log(Level.INFO, "skytext create <Name> <Message> <x> <y> <z> <world_name>");
				return false;
			}
	
			// The arguments are reordered to match CreateScheduledText's parameters: args[6] is
			// the world and args[2] is the text. For example, "create sign Hello 10 64 -5 world"
			// stores group "sign" at 10,64,-5 in "world" with the first message "Hello".
			if (CreateScheduledText(args[1], args[6], Integer.parseInt(args[3]), Integer.parseInt(args[4]), Integer.parseInt(args[5]), args[2]))
			{
				plugin.getLogger().log(Level.INFO, "Created scheduled message at " + args[3] + "," + args[4] + "," + args[5]);
				return true;
			}				
		}
		else
		{
			Player player = (Player)sender;

			// The player form takes exactly create, name and text, and uses the player's world and
			// block position. Bukkit splits arguments on spaces, so the text is a single word
			// here.
			if (args.length != 3)
			{
				player.sendMessage("Use /skytext create <name> <text>");
				return false;
			}

			if (CreateScheduledText(args[1], player.getWorld().getName(), player.getLocation().getBlockX(), player.getLocation().getBlockY(), player.getLocation().getBlockZ(), args[2]))
			{
				plugin.getLogger().log(Level.INFO, "Created scheduled message at " + player.getLocation().getBlockX() + "," + player.getLocation().getBlockY() + "," + player.getLocation().getBlockZ());
				return true;
			}	
		}
		
		
		return false;
	}
	
	/**
	 * Prints the same three usages to the plugin log for the console or as coloured chat for a
	 * player.
	 */
	private void ShowHelp(CommandSender sender)
	{
		if (sender instanceof Player == false)
		{
			plugin.getLogger().log(Level.INFO, "To write text straight away use:");
			plugin.getLogger().log(Level.INFO, "/skytext <message> <rotation in degrees (0,90,180 or 270)> [blockid] [dataid] [x] [y] [z]");
			plugin.getLogger().log(Level.INFO, "To create a new message group schedule use:" );
			plugin.getLogger().log(Level.INFO, "/skytext create <name_of_message_group> <first_message>");		
			plugin.getLogger().log(Level.INFO, "To set a new variable to an existing message group use:");
			plugin.getLogger().log(Level.INFO, "/skytext set <name_of_message_group> <new_message>");
		}
		else
		{
			Player player = (Player)sender;
			player.sendMessage(ChatColor.YELLOW + "To write text straight away use:");
			player.sendMessage(ChatColor.RED + "/skytext " + ChatColor.AQUA + "<message> <rotation in degrees (0,90,180 or 270)> [blockid] [dataid] [x] [y] [z]");
			player.sendMessage(ChatColor.YELLOW + "To create a new message group schedule use:" );
			player.sendMessage(ChatColor.RED + "/skytext create " + ChatColor.AQUA + "<name_of_message_group> <first_message>");		
			player.sendMessage(ChatColor.YELLOW + "To add a new message to an existing message group use:");
			player.sendMessage(ChatColor.RED + "/skytext set " + ChatColor.AQUA + "<name_of_message_group> <new_message>");
		}
	}
	
	/**
	 * Only players are tested, against "skytext." plus perm. The console and other non-player
	 * senders always pass. A refused player is told before false is returned.
	 */
	private Boolean CheckPermission(CommandSender sender, String perm)
	{
		if (sender instanceof Player)
		{
			Player player = (Player)sender;
			if (player.hasPermission("skytext." + perm) == false)
			{
				player.sendMessage("You do not have permission to run this command");
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Sends a reply to the player's chat, or to the plugin log for any other sender.
	 */
	private void SendMessage(CommandSender sender, String message)
	{
		if (sender instanceof Player)
		{
			Player player = (Player)sender;
			player.sendMessage(message);
		}
		else
			plugin.getLogger().log(Level.INFO, message);
	}
	
	/**
	 * Returning false on a usage error lets Bukkit show the command's registered usage text as
	 * well.
	 */
	@Override //Main Entry point : handles parameters and calls sub functions
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) 
	{
		if (cmd.getName().equalsIgnoreCase("skytext")) 
		{
			if (args.length == 0)
			{
				ShowHelp(sender);
				return false;
			}
			else if (args[0].equals("reload"))
			{
				// The order matters here. reloadConfig runs first so that the listener built
				// inside plugin.reload reads the new file; in the other order the tasks would
				// restart with the old values.
				if (CheckPermission(sender, "reload") == false)
					return false;
					
				plugin.reloadConfig();
				plugin.reload();
				SendMessage(sender, ChatColor.RED + "SkyText config reloaded");
				return true;
			}
			else if (args[0].equals("create"))
			{
				if (CheckPermission(sender, "create") == false)
					return false;
				
				return createCommand(args, sender);
			}
			else if (args[0].equals("set"))
			{
				// "set" is guarded by the "create" node, not a node of its own.
				if (CheckPermission(sender, "create") == false)
					return false;
				
				// Three arguments add a message to the group's list. Four arguments change one
				// setting, as in "set sign ticks 200".
				if (args.length == 3)
				{
					AddScheduledText(args[1], args[2]);
					return true;
				}
				else if (args.length == 4)
				{
					// EditSchedule returns false for an option name it does not know. In that case
					// no confirmation is sent, but true is still returned.
					if (EditSchedule(args[1], args[2], args[3]))
						SendMessage(sender, ChatColor.RED + "Updated " + ChatColor.AQUA + args[2] + ChatColor.RED + " with value " + ChatColor.AQUA + args[3]);
					return true;
				}
				else
				{
					SendMessage(sender, ChatColor.YELLOW + "To set variables of a message_group use:");
					SendMessage(sender, ChatColor.RED + "/skytext set " + ChatColor.AQUA + "<name_of_message_group> <new_message>");
					SendMessage(sender, ChatColor.RED + "/skytext set " + ChatColor.AQUA + "<name_of_message_group> <world|ticks|rotation|blockid|dataid|location> <value>");
					return false;
				}
			}
			else
			{
				// Any other first argument is the text to write, and args[1] is its rotation
				// angle.
				if (CheckPermission(sender, "write") == false)
					return false;
				
				if (args.length < 2)
				{
					ShowHelp(sender);
					return false;
				}

				Player player = null;
				if (sender instanceof Player)		
					player = (Player)sender;
				
				Location baseLocation;
				// A player can use 5 arguments (text, angle, x, y, z) or 7 (text, angle, blockid,
				// dataid, x, y, z). Any other count writes at the player's block position. For
				// example, "/skytext Hi 90 1 0 10 70 20" builds at 10,70,20 with block id 1 and
				// data 0.
				if (sender instanceof Player)
				{
					if (args.length == 5)
						baseLocation = new Location(player.getWorld(), Integer.parseInt(args[2]), Integer.parseInt(args[3]), Integer.parseInt(args[4]));
					else if (args.length == 7)
						baseLocation = new Location(player.getWorld(), Integer.parseInt(args[4]), Integer.parseInt(args[5]), Integer.parseInt(args[6]));
					else						
						baseLocation = new Location(player.getWorld(), player.getLocation().getBlockX(), player.getLocation().getBlockY(), player.getLocation().getBlockZ());
				}
				else
				{
					// A console sender must name the world last, with either 6 arguments (no block
					// ids) or 8 (with block ids). Bukkit.getWorld gives null for an unknown world
					// name.
					if (args.length == 6)
						baseLocation = new Location(Bukkit.getWorld(args[5]), Integer.parseInt(args[2]), Integer.parseInt(args[3]), Integer.parseInt(args[4]));
					else if (args.length == 8)
						baseLocation = new Location(Bukkit.getWorld(args[7]), Integer.parseInt(args[4]), Integer.parseInt(args[5]), Integer.parseInt(args[6]));
					else
					{
						SendMessage(sender,  "To write text use either:");
						SendMessage(sender, "skytext <message> <angle> <x> <y> <z> <world>");
						SendMessage(sender, "skytext <message> <angle> <blockid> <dataid> <x> <y> <z> <world>");
						return false;
					}
				}

				String letters = args[0];
				int angle = 0;

				try
				{
					// Only non-numeric input is refused here. The angle's value is passed on
					// unchecked, and the coordinates above have already been parsed by this point.
					angle = Integer.parseInt(args[1]);
				}
				catch (NumberFormatException e)
				{
					SendMessage(sender, ChatColor.YELLOW + "Rotation needs to be in degrees, either 0,90,180 or 270");
					return false;
				}
				
				//Add parameters to text
				letters = Writing.ReplaceParams(letters, plugin, player);
				
				// Block and data ids are read from args[2] and args[3] in two cases: the 7- and
				// 8-argument forms, or exactly 4 arguments, which means text, angle, blockid and
				// dataid at the player's position. Every other count passes -1 for both ids.
				if (args.length >= 7)
					Writing.WriteText(baseLocation, letters, angle, plugin, Writing.getWidth(letters), Integer.parseInt(args[2]), Integer.parseInt(args[3]));
				else if (args.length == 4)
					Writing.WriteText(baseLocation, letters, angle, plugin, Writing.getWidth(letters), Integer.parseInt(args[2]), Integer.parseInt(args[3]));
				else
					Writing.WriteText(baseLocation, letters, angle, plugin, Writing.getWidth(letters), -1, -1);
					
				return true;
			}
		}
		return false;
	}

	//Add a new scheduled message to the config file
	private Boolean CreateScheduledText(String name, String world, int x, int y, int z, String text)
	{
		// Writes the defaults: 500 ticks, rotation 0, blockid -1, dataid 0 and a one-entry message
		// list. The location is stored as an "x,y,z" string, which SkyTextTask splits on commas.
		// Because createSection is called on the group's path, an existing group with the same
		// name is replaced.
		plugin.getConfig().createSection("messages." + name);
		plugin.getConfig().set("messages." + name + ".world", world);
		plugin.getConfig().set("messages." + name + ".location", x + "," + y + "," + z);		
		plugin.getConfig().set("messages." + name + ".ticks", 500);
		plugin.getConfig().set("messages." + name + ".rotation", 0);
		plugin.getConfig().set("messages." + name + ".blockid", -1);
		plugin.getConfig().set("messages." + name + ".dataid", 0);
		plugin.getConfig().createSection("messages."+name+".messages");	
		
		List<String> stringToAdd = new ArrayList<String>();
		stringToAdd.add(text);
		plugin.getConfig().set("messages."+name+".messages", stringToAdd);
		// The group is saved to disk but only starts running after a reload, because tasks are
		// built only when a SkyTextListener is constructed.
		plugin.saveConfig();
	
		return true;
	}

	//Add a new string to an existing Scheduled Message
	private Boolean AddScheduledText(String name, String text)
	{
		// An unknown group is refused: a group without its settings would break the next reload.
		List<String> strList = plugin.getConfig().getStringList("messages."+name+".messages");

		// getStringList gives an empty list for a missing path, so a group that has no messages
		// yet simply gets this text as its first entry.
		if (plugin.getConfig().getConfigurationSection("messages."+name) != null)
		{
			strList.add(text);
			plugin.getConfig().set("messages."+name+".messages", strList);
			plugin.saveConfig();
			return true;
		}

		return false;
	}

	//Edit settings for a Scheduled Message
	private Boolean EditSchedule(String name, String option, String value)
	{
		// "world" and "location" are stored as raw strings, so a location must keep the "x,y,z"
		// form that SkyTextTask parses. The four numeric options go through Integer.parseInt, so a
		// non-number throws NumberFormatException.
		if (option.equalsIgnoreCase("world") || option.equalsIgnoreCase("location"))
		{
			plugin.getConfig().set("messages." + name + "." + option, value);		
			plugin.saveConfig();
			return true;
		}
		else if (option.equalsIgnoreCase("ticks") || option.equalsIgnoreCase("rotation") || option.equalsIgnoreCase("blockid") || option.equalsIgnoreCase("dataid"))
		{
			plugin.getConfig().set("messages." + name + "." + option, Integer.parseInt(value));
			plugin.saveConfig();
			return true;
		}
		return false;
	}
	
	//Places a stone block at the given position
	public void SetBlock(int x, int y, int z)
	{
		Block block = this.world.getBlockAt(x, y, z);
		block.setType(Material.STONE);
	}
}
