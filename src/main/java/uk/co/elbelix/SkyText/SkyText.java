/*
 * Main plugin class. On enable it requires WorldEdit and stops early if WorldEdit is absent. It
 * then hooks Vault's economy and Factions when present and copies the bundled letter schematics
 * into the data folder. After that it caches the schematics through Writing, loads the config and
 * its "events" keys, and registers the skytext command. A SkyTextListener is created last, which
 * schedules one task per configured message group. reload() cancels those tasks and builds new
 * ones from the current config. SkyTextTask reads the public fields we and terrainManager and
 * replaces terrainManager.
 */
package uk.co.elbelix.SkyText;

import com.massivecraft.factions.Factions;
import com.sk89q.worldedit.FilenameException;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.bukkit.WorldEditPlugin;
import com.sk89q.worldedit.data.DataException;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Set;
import java.util.logging.Level;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public final class SkyText extends JavaPlugin 
{
	public WorldEditPlugin worldEdit;
	/**
	 * Starts bound to the server's first world. Each SkyTextTask swaps in one bound to its own
	 * world, so the task built last determines which world this field points at.
	 */
	public TerrainManager terrainManager;
	public WorldEdit we;
	public Boolean pluginReload;
	
	private SkyTextListener stListener;
 	
	//Vault
	public Economy economy = null;
	  
	//Factions
	Factions factions = null;

	/**
	 * Top-level keys of the config's "events" section, read once in onEnable.
	 */
	Set<String> events;
	DateFormat dfm = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

	/**
	 * Looks up Vault's Economy service. Returns true only when a provider is registered and
	 * supplies a non-null economy; otherwise economy stays null.
	 */
	private boolean setupEconomy() 
	{
		RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager().getRegistration(net.milkbowl.vault.economy.Economy.class);
		if (economyProvider != null) 
		{
			economy = economyProvider.getProvider();
		}
		
		if (economy != null)
			return true;
		
		return false;
	}

	/**
	 * Fetches the plugin registered as "Factions". The field stays null when no plugin by that
	 * name is installed.
	 */
	private boolean setupFactions()
	{
		factions = (Factions)getServer().getPluginManager().getPlugin("Factions");
		if (factions == null)
			return false;		
		
		return true;
	}
	
	@Override
	public void onEnable()
	{
	    //Check for WorldEdit dependencies
	    worldEdit = (WorldEditPlugin)this.getServer().getPluginManager().getPlugin("WorldEdit");
	    // When WorldEdit is missing, enable stops here. No schematics, config, command or tasks
	    // are set up.
	    if (worldEdit == null) 
		{
	        getLogger().log(Level.SEVERE, "Cannot load WorldEdit Plugin");
	        return;
	    }
	    
	    we = worldEdit.getWorldEdit();
	    
	    if (we == null)
	    {
	        getLogger().log(Level.SEVERE, "Cannot load WorldEdit");
	        return;
	    }
	
	    // The results of both hooks are ignored, so the plugin runs with economy or factions left
	    // null when Vault or Factions is absent.
	    setupEconomy(); //Vault

	    setupFactions();
	
	    getLogger().log(Level.INFO, "Initialising");
	    
	    // Created only when the field is still null, using the first world in Bukkit's list, which
	    // is the server's main world.
	    if (terrainManager == null)
	    	this.terrainManager = new TerrainManager(this.we, Bukkit.getServer().getWorlds().get(0), this);
	 
		// Each schematic is copied from the plugin jar only when missing, so edited copies in the
		// data folder survive restarts. Capital letters carry a "C" prefix, which keeps their file
		// names distinct from the lower-case ones even where file names ignore case.
		saveResourceIfNotExist("Schematics\\!.schematic");
		saveResourceIfNotExist("Schematics\\_.schematic");
		saveResourceIfNotExist("Schematics\\colon.schematic");

		//Numbers
		saveResourceIfNotExist("Schematics\\0.schematic");
		saveResourceIfNotExist("Schematics\\1.schematic");
		saveResourceIfNotExist("Schematics\\2.schematic");
		saveResourceIfNotExist("Schematics\\3.schematic");
		saveResourceIfNotExist("Schematics\\4.schematic");
		saveResourceIfNotExist("Schematics\\5.schematic");
		saveResourceIfNotExist("Schematics\\6.schematic");
		saveResourceIfNotExist("Schematics\\7.schematic");
		saveResourceIfNotExist("Schematics\\8.schematic");
		saveResourceIfNotExist("Schematics\\9.schematic");

		//CAPS
		saveResourceIfNotExist("Schematics\\Ca.schematic");	
		saveResourceIfNotExist("Schematics\\Cb.schematic");
		saveResourceIfNotExist("Schematics\\Cc.schematic");
		saveResourceIfNotExist("Schematics\\Cd.schematic");
		saveResourceIfNotExist("Schematics\\Ce.schematic");
		saveResourceIfNotExist("Schematics\\Cf.schematic");
		saveResourceIfNotExist("Schematics\\Cg.schematic");
		saveResourceIfNotExist("Schematics\\Ch.schematic");
		saveResourceIfNotExist("Schematics\\Ci.schematic");
		saveResourceIfNotExist("Schematics\\Cj.schematic");
		saveResourceIfNotExist("Schematics\\Ck.schematic");
		saveResourceIfNotExist("Schematics\\Cl.schematic");
		saveResourceIfNotExist("Schematics\\Cm.schematic");
		saveResourceIfNotExist("Schematics\\Cn.schematic");
		saveResourceIfNotExist("Schematics\\Co.schematic");
		saveResourceIfNotExist("Schematics\\Cp.schematic");
		saveResourceIfNotExist("Schematics\\Cq.schematic");
		saveResourceIfNotExist("Schematics\\Cr.schematic");
		saveResourceIfNotExist("Schematics\\Cs.schematic");
		saveResourceIfNotExist("Schematics\\Ct.schematic");
		saveResourceIfNotExist("Schematics\\Cu.schematic");
		saveResourceIfNotExist("Schematics\\Cv.schematic");
		saveResourceIfNotExist("Schematics\\Cw.schematic");
		saveResourceIfNotExist("Schematics\\Cx.schematic");
		saveResourceIfNotExist("Schematics\\Cy.schematic");
		saveResourceIfNotExist("Schematics\\Cz.schematic");

		//a-z
		saveResourceIfNotExist("Schematics\\a.schematic");
		saveResourceIfNotExist("Schematics\\b.schematic");
		saveResourceIfNotExist("Schematics\\c.schematic");
		saveResourceIfNotExist("Schematics\\d.schematic");
		saveResourceIfNotExist("Schematics\\e.schematic");
		saveResourceIfNotExist("Schematics\\f.schematic");
		saveResourceIfNotExist("Schematics\\g.schematic");
		saveResourceIfNotExist("Schematics\\h.schematic");
		saveResourceIfNotExist("Schematics\\i.schematic");
		saveResourceIfNotExist("Schematics\\j.schematic");
		saveResourceIfNotExist("Schematics\\k.schematic");
		saveResourceIfNotExist("Schematics\\l.schematic");
		saveResourceIfNotExist("Schematics\\m.schematic");
		saveResourceIfNotExist("Schematics\\n.schematic");
		saveResourceIfNotExist("Schematics\\o.schematic");
		saveResourceIfNotExist("Schematics\\p.schematic");
		saveResourceIfNotExist("Schematics\\q.schematic");
		saveResourceIfNotExist("Schematics\\r.schematic");
		saveResourceIfNotExist("Schematics\\s.schematic");
		saveResourceIfNotExist("Schematics\\t.schematic");
		saveResourceIfNotExist("Schematics\\u.schematic");
		saveResourceIfNotExist("Schematics\\v.schematic");
		saveResourceIfNotExist("Schematics\\w.schematic");
		saveResourceIfNotExist("Schematics\\x.schematic");
		saveResourceIfNotExist("Schematics\\y.schematic");
		saveResourceIfNotExist("Schematics\\z.schematic");
				
		// If the schematics fail to load into the cache, the error is logged as a warning and
		// enable carries on.
		try 
		{
			Writing.CacheSchematics(this);
		}
		catch (DataException e)
		{
			getLogger().log(Level.WARNING, e.getMessage());
		} catch (FilenameException e2) {
			getLogger().log(Level.WARNING, e2.getMessage());
		}
		catch (IOException e1) {
			getLogger().log(Level.WARNING, e1.getMessage());
		}
		
		// Must run before the "events" lookup so that a first run has the bundled config on disk.
		// If the config has no "events" section, getConfigurationSection gives null and the
		// getKeys call throws.
		saveDefaultConfig();
		
		events = getConfig().getConfigurationSection("events").getKeys(false);	
	 
	    //Register the skytext command
	    getCommand("skytext").setExecutor( new SWCommandExec(this));
	    // Built last, after the config is loaded, because its constructor reads "messages" and
	    // schedules the tasks straight away.
	    stListener = new SkyTextListener(this);
	}

	/**
	 * Resource names are passed to saveResource with backslashes. For the existence check they are
	 * turned into forward slashes under the data folder's absolute path.
	 */
	private void saveResourceIfNotExist(String resource)
	{
		//Check if Schematics have been created already
		if (new File(getDataFolder().getAbsolutePath() + "/" + resource.replace('\\', '/')).exists() == false)
			saveResource(resource, false);
	}
	
 	@Override
    public void onDisable() 
	{
				
	}
	
	/**
	 * Cancels every running task before the new listener schedules fresh ones. The caller should
	 * call reloadConfig first, as onCommand does.
	 */
	public void reload()
	{
		stListener.Dispose();
		stListener = new SkyTextListener(this);
	}
}
