package uk.co.elbelix.SkyText;

import java.util.ArrayList;

import org.bukkit.Location;

//Class holding everything needed to run the Tasks
public final class AutoMessage
{
	public Location location;
	public ArrayList<String> messages = new ArrayList<String>();
	public int ticksVisible;
	public int rotation;
	/**
	 * blockID and dataID stay -1 until SkyTextTask reads them from config.
	 */
	public int blockID = -1;
	public int dataID = -1;
}
