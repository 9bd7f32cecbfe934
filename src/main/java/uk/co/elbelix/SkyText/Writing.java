/*
 * Fills placeholders in message text with live server, player, economy, faction and countdown
 * values, and builds text in the world from one cached schematic per character. ReplaceParams does
 * the substitution and hands placeholders that name a player to ReplaceRegexParam, which handles
 * them one match at a time. CacheSchematics must run before getWidth or WriteText, because it
 * fills the shared static list they both index by a character's position in okList. WriteText can
 * first blank a given width, then pastes each glyph followed by a one-block gap, moving along the
 * axis chosen by angle.
 */
package uk.co.elbelix.SkyText;

import com.massivecraft.factions.entity.UPlayer;
import com.sk89q.worldedit.CuboidClipboard;
import com.sk89q.worldedit.EmptyClipboardException;
import com.sk89q.worldedit.FilenameException;
import com.sk89q.worldedit.MaxChangedBlocksException;
import com.sk89q.worldedit.data.DataException;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class Writing {

	/**
	 * Read by getWidth and WriteText and written only by CacheSchematics; it is null until the
	 * first CacheSchematics call, so both readers throw NullPointerException before it.
	 */
	private static ArrayList<CuboidClipboard> schematics;
	/**
	 * A character's index here is its schematic's index in schematics, so this order must match
	 * the load order in CacheSchematics: 26 upper-case, 26 lower-case, 10 digits, then '!', '_'
	 * and ':', 65 in all; for example 'a' is index 26 and ':' is index 64.
	 */
	private static String okList = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!_:";

    /**
     * Callers pass one-character substrings only, so this is a membership test against the 65
     * characters of okList.
     */
    private static boolean sanityCheckLetter(String letter){
        return okList.contains(letter);
    }

    /**
     * Handles one placeholder kind, given as strPattern, for any number of player names by filling
     * the first match and recursing on the text after it. For "A %playerlevel:Bob% B
     * %playerlevel:Al%" the head becomes "A %playerlevel:Bob%" and rest is the result for " B
     * %playerlevel:Al%"; the recursion is as deep as there are matches.
     */
    private static String ReplaceRegexParam(String strPattern, String strInput, SkyText plugin){

        String name = "";
        String rest = "";

        Pattern pattern = Pattern.compile(strPattern, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(strInput);
        // With no match, name stays empty and the later replaceAll has nothing to replace. The text
        // after the first placeholder may name other players, so it is filled in on its own.
        if (matcher.find()){
            name = matcher.group(1);
            rest = ReplaceRegexParam(strPattern, strInput.substring(matcher.end()), plugin);
            // Cutting the input at the match end leaves exactly one match, at its very end, so the
            // replaceAll calls below change only that placeholder.
            strInput = strInput.substring(0, matcher.end());
        }

        // Only one of the three branches runs per call, chosen by the keyword of the pattern.
        if (plugin.getServer().getOfflinePlayer(name).isOnline()){

            // For an online player whose keyword needs a plugin hook that is null, no branch runs
            // and the placeholder stays as written; for a player who is not online, the else
            // branch below removes it.
            if (strPattern.contains("playerlevel")){
                strInput = pattern.matcher(strInput).replaceAll(Integer.toString(plugin.getServer().getPlayer(name).getLevel()));
            }else if (strPattern.contains("playerbalance") && plugin.economy != null){
                strInput = pattern.matcher(strInput).replaceAll(Double.toString(plugin.economy.getBalance(name)));
            }else if (strPattern.contains("playerpower") && plugin.factions != null) {
                UPlayer uplayer = UPlayer.get(plugin.getServer().getPlayer(name));
                strInput = pattern.matcher(strInput).replaceAll(Double.toString(uplayer.getPower()));
            }

        }else{
            strInput = pattern.matcher(strInput).replaceAll("");
        }

        // Rejoins the filled head with the already filled remainder, keeping the original order of
        // the text.
        return strInput + rest;
    }

	/**
	 * Substitutes in a fixed order: server values, then the given player's own values, then values
	 * for named players, then event countdowns. The plain %playerlevel% form needs '%' right after
	 * the keyword, so it never consumes %playerlevel:Name%, which is left for the named-player
	 * pass. When player is null, the unnamed player placeholders stay as written.
	 */
	public static String ReplaceParams(String message, SkyText plugin, Player player){

		String m = message;

        // can we avoid doing a load of replacing, send it back quickly!
        if (message.contains("%")){

            // replaceAll reads its first argument as a regular expression, but these placeholders
            // contain no metacharacters, so they match literally.
            m = m.replaceAll("%online%", Integer.toString(plugin.getServer().getOnlinePlayers().length));
            m = m.replaceAll("%maxplayers%", Integer.toString(plugin.getServer().getMaxPlayers()));

            if (player != null){

                m = m.replaceAll("%playername%", player.getName());
                m = m.replaceAll("%playerlevel%", Integer.toString(player.getLevel()));

                // Balance and power are only filled when the matching plugin hook is present;
                // otherwise their placeholders remain in the text.
                if (plugin.economy != null){
                    m = m.replaceAll("%playerbalance%", Double.toString(plugin.economy.getBalance(player.getName())));
                }

                if (plugin.factions != null){
                    UPlayer uplayer = UPlayer.get(player);
                    m = m.replaceAll("%playerpower%", Double.toString(uplayer.getPower()));
                }

            }

            // check for specific player
            m = ReplaceRegexParam("%playerlevel:(.+?)%", m, plugin);
            m = ReplaceRegexParam("%playerbalance:(.+?)%", m, plugin);
            m = ReplaceRegexParam("%playerpower:(.+?)%", m, plugin);

            // days, hours, minutes, seconds
            if (message.contains("days") || message.contains("hours") || message.contains("minutes") || message.contains("seconds")){

                // Each event name is looked up under "events.<name>" in the config and parsed with
                // plugin.dfm.
                for (String str : plugin.events){                      	
                	
                    // If parsing fails, eventDate stays at the current time, so every field comes out 0.
                    Date eventDate = new Date();
                    try {eventDate = plugin.dfm.parse(plugin.getConfig().getString("events." + str));} catch (ParseException e) {e.printStackTrace();}
                    Date now = new Date();               

                    // Milliseconds until the event, negative once it has passed; Java division
                    // truncates toward zero and % keeps the sign, so a past event gives fields
                    // that are zero or negative.
                    long dateResult = eventDate.getTime()-now.getTime();
                    // difference of the dates in days, hours, mins, seconds
                    long diffSeconds = dateResult / 1000 % 60;
                    long diffMinutes = dateResult / (60 * 1000) % 60;
                    long diffHours = dateResult / (60 * 60 * 1000) % 24;
                    long diffDays = dateResult / (24 * 60 * 60 * 1000);

                    // String.replace matches literally, so event names containing regex
                    // metacharacters are still found exactly.
                    m = m.replace("%days:" + str + "%", Long.toString(diffDays));
                    m = m.replace("%hours:" + str + "%", Long.toString(diffHours));
                    m = m.replace("%minutes:" + str + "%", Long.toString(diffMinutes));
                    m = m.replace("%seconds:" + str + "%", Long.toString(diffSeconds));
                    
                }                        
            }
            
        }

        return m;
	}

	/**
	 * Loads all 65 glyphs from the Schematics folder in the plugin's data folder. A new list is
	 * assigned before loading, so a failure partway through discards any earlier cache and leaves
	 * a partial list, and the exception goes to the caller.
	 */
	public static void CacheSchematics(SkyText plugin) throws FilenameException, IOException, DataException {

		schematics = new ArrayList<CuboidClipboard>();

        // Upper-case glyphs come from files named "C" plus the lower-case letter, indexes 0 to 25,
        // matching 'A' to 'Z' in okList.
        schematics.add(plugin.terrainManager.CacheSchematic(new File(plugin.getDataFolder().getAbsolutePath(), "/Schematics/Ca")));
        schematics.add(plugin.terrainManager.CacheSchematic(new File(plugin.getDataFolder().getAbsolutePath(), "/Schematics/Cb")));
        schematics.add(plugin.terrainManager.CacheSchematic(new File(plugin.getDataFolder().getAbsolutePath(), "/Schematics/Cc")));
        schematics.add(plugin.terrainManager.CacheSchematic(new File(plugin.getDataFolder().getAbsolutePath(), "/Schematics/Cd")));
        schematics.add(plugin.terrainManager.CacheSchematic(new File(plugin.getDataFolder().getAbsolutePath(), "/Schematics/Ce")));
        schematics.add(plugin.terrainManager.CacheSchematic(new File(plugin.getDataFolder().getAbsolutePath(), "/Schematics/Cf")));
        schematics.add(plugin.terrainManager.CacheSchematic(new File(plugin.getDataFolder().getAbsolutePath(), "/Schematics/Cg")));
        schematics.add(plugin.terrainManager.CacheSchematic(new File(plugin.getDataFolder().getAbsolutePath(), "/Schematics/Ch")));
        schematics.add(plugin.terrainManager.CacheSchematic(new File(plugin.getDataFolder().getAbsolutePath(), "/Schematics/Ci")));
        schematics.add(plugin.terrainManager.CacheSchematic(new File(plugin.getDataFolder().getAbsolutePath(), "/Schematics/Cj")));
        schematics.add(plugin.terrainManager.CacheSchematic(new File(plugin.getDataFolder().getAbsolutePath(), "/Schematics/Ck")));
        schematics.add(plugin.terrainManager.CacheSchematic(new File(plugin.getDataFolder().getAbsolutePath(), "/Schematics/Cl")));
        schematics.add(plugin.terrainManager.CacheSchematic(new File(plugin.getDataFolder().getAbsolutePath(), "/Schematics/Cm")));
        schematics.add(plugin.terrainManager.CacheSchematic(new File(plugin.getDataFolder().getAbsolutePath(), "/Schematics/Cn")));
        schematics.add(plugin.terrainManager.CacheSchematic(new File(plugin.getDataFolder().getAbsolutePath(), "/Schematics/Co")));
        schematics.add(plugin.terrainManager.CacheSchematic(new File(plugin.getDataFolder().getAbsolutePath(), "/Schematics/Cp")));
        schematics.add(plugin.terrainManager.CacheSchematic(new File(plugin.getDataFolder().getAbsolutePath(), "/Schematics/Cq")));
        schematics.add(plugin.terrainManager.CacheSchematic(new File(plugin.getDataFolder().getAbsolutePath(), "/Schematics/Cr")));
        schematics.add(plugin.terrainManager.CacheSchematic(new File(plugin.getDataFolder().getAbsolutePath(), "/Schematics/Cs")));
        schematics.add(plugin.terrainManager.CacheSchematic(new File(plugin.getDataFolder().getAbsolutePath(), "/Schematics/Ct")));
        schematics.add(plugin.terrainManager.CacheSchematic(new File(plugin.getDataFolder().getAbsolutePath(), "/Schematics/Cu")));
        schematics.add(plugin.terrainManager.CacheSchematic(new File(plugin.getDataFolder().getAbsolutePath(), "/Schematics/Cv")));
        schematics.add(plugin.terrainManager.CacheSchematic(new File(plugin.getDataFolder().getAbsolutePath(), "/Schematics/Cw")));
        schematics.add(plugin.terrainManager.CacheSchematic(new File(plugin.getDataFolder().getAbsolutePath(), "/Schematics/Cx")));
        schematics.add(plugin.terrainManager.CacheSchematic(new File(plugin.getDataFolder().getAbsolutePath(), "/Schematics/Cy")));
        schematics.add(plugin.terrainManager.CacheSchematic(new File(plugin.getDataFolder().getAbsolutePath(), "/Schematics/Cz")));

		// Lower-case glyphs, indexes 26 to 51.
		schematics.add(plugin.terrainManager.CacheSchematic(new File(plugin.getDataFolder().getAbsolutePath(), "/Schematics/a")));
		schematics.add(plugin.terrainManager.CacheSchematic(new File(plugin.getDataFolder().getAbsolutePath(), "/Schematics/b")));
		schematics.add(plugin.terrainManager.CacheSchematic(new File(plugin.getDataFolder().getAbsolutePath(), "/Schematics/c")));
		schematics.add(plugin.terrainManager.CacheSchematic(new File(plugin.getDataFolder().getAbsolutePath(), "/Schematics/d")));
		schematics.add(plugin.terrainManager.CacheSchematic(new File(plugin.getDataFolder().getAbsolutePath(), "/Schematics/e")));
		schematics.add(plugin.terrainManager.CacheSchematic(new File(plugin.getDataFolder().getAbsolutePath(), "/Schematics/f")));
		schematics.add(plugin.terrainManager.CacheSchematic(new File(plugin.getDataFolder().getAbsolutePath(), "/Schematics/g")));
		schematics.add(plugin.terrainManager.CacheSchematic(new File(plugin.getDataFolder().getAbsolutePath(), "/Schematics/h")));
		schematics.add(plugin.terrainManager.CacheSchematic(new File(plugin.getDataFolder().getAbsolutePath(), "/Schematics/i")));
		schematics.add(plugin.terrainManager.CacheSchematic(new File(plugin.getDataFolder().getAbsolutePath(), "/Schematics/j")));
		schematics.add(plugin.terrainManager.CacheSchematic(new File(plugin.getDataFolder().getAbsolutePath(), "/Schematics/k")));
		schematics.add(plugin.terrainManager.CacheSchematic(new File(plugin.getDataFolder().getAbsolutePath(), "/Schematics/l")));
		schematics.add(plugin.terrainManager.CacheSchematic(new File(plugin.getDataFolder().getAbsolutePath(), "/Schematics/m")));
		schematics.add(plugin.terrainManager.CacheSchematic(new File(plugin.getDataFolder().getAbsolutePath(), "/Schematics/n")));
		schematics.add(plugin.terrainManager.CacheSchematic(new File(plugin.getDataFolder().getAbsolutePath(), "/Schematics/o")));
		schematics.add(plugin.terrainManager.CacheSchematic(new File(plugin.getDataFolder().getAbsolutePath(), "/Schematics/p")));
		schematics.add(plugin.terrainManager.CacheSchematic(new File(plugin.getDataFolder().getAbsolutePath(), "/Schematics/q")));
		schematics.add(plugin.terrainManager.CacheSchematic(new File(plugin.getDataFolder().getAbsolutePath(), "/Schematics/r")));
		schematics.add(plugin.terrainManager.CacheSchematic(new File(plugin.getDataFolder().getAbsolutePath(), "/Schematics/s")));
		schematics.add(plugin.terrainManager.CacheSchematic(new File(plugin.getDataFolder().getAbsolutePath(), "/Schematics/t")));
		schematics.add(plugin.terrainManager.CacheSchematic(new File(plugin.getDataFolder().getAbsolutePath(), "/Schematics/u")));
		schematics.add(plugin.terrainManager.CacheSchematic(new File(plugin.getDataFolder().getAbsolutePath(), "/Schematics/v")));
		schematics.add(plugin.terrainManager.CacheSchematic(new File(plugin.getDataFolder().getAbsolutePath(), "/Schematics/w")));
		schematics.add(plugin.terrainManager.CacheSchematic(new File(plugin.getDataFolder().getAbsolutePath(), "/Schematics/x")));
		schematics.add(plugin.terrainManager.CacheSchematic(new File(plugin.getDataFolder().getAbsolutePath(), "/Schematics/y")));
		schematics.add(plugin.terrainManager.CacheSchematic(new File(plugin.getDataFolder().getAbsolutePath(), "/Schematics/z")));

		// Digit glyphs, indexes 52 to 61.
		schematics.add(plugin.terrainManager.CacheSchematic(new File(plugin.getDataFolder().getAbsolutePath(), "/Schematics/0")));
		schematics.add(plugin.terrainManager.CacheSchematic(new File(plugin.getDataFolder().getAbsolutePath(), "/Schematics/1")));
		schematics.add(plugin.terrainManager.CacheSchematic(new File(plugin.getDataFolder().getAbsolutePath(), "/Schematics/2")));
		schematics.add(plugin.terrainManager.CacheSchematic(new File(plugin.getDataFolder().getAbsolutePath(), "/Schematics/3")));
		schematics.add(plugin.terrainManager.CacheSchematic(new File(plugin.getDataFolder().getAbsolutePath(), "/Schematics/4")));
		schematics.add(plugin.terrainManager.CacheSchematic(new File(plugin.getDataFolder().getAbsolutePath(), "/Schematics/5")));
		schematics.add(plugin.terrainManager.CacheSchematic(new File(plugin.getDataFolder().getAbsolutePath(), "/Schematics/6")));
		schematics.add(plugin.terrainManager.CacheSchematic(new File(plugin.getDataFolder().getAbsolutePath(), "/Schematics/7")));
		schematics.add(plugin.terrainManager.CacheSchematic(new File(plugin.getDataFolder().getAbsolutePath(), "/Schematics/8")));
		schematics.add(plugin.terrainManager.CacheSchematic(new File(plugin.getDataFolder().getAbsolutePath(), "/Schematics/9")));

		// Indexes 62, 63 and 64 match '!', '_' and ':' at the end of okList; the colon file is
		// named "colon" rather than ":".
		schematics.add(plugin.terrainManager.CacheSchematic(new File(plugin.getDataFolder().getAbsolutePath(), "/Schematics/!")));
		schematics.add(plugin.terrainManager.CacheSchematic(new File(plugin.getDataFolder().getAbsolutePath(), "/Schematics/_")));
		schematics.add(plugin.terrainManager.CacheSchematic(new File(plugin.getDataFolder().getAbsolutePath(), "/Schematics/colon")));

	}

	/**
	 * Counts up to the first character not in okList, where WriteText stops too. Example:
	 * glyph depths 5 and 3 give 5+1+3+1-1 = 9. An empty string returns -1.
	 */
	public static int getWidth(String letters){

		int runningTotal = 0;
		for (int i=0; i<letters.length(); i++){
			if (!sanityCheckLetter(letters.substring(i, i + 1))){
				break;
			}
			// Uses each glyph's Z size as it is cached, before any rotation, whatever angle the
			// text is later written at.
			runningTotal += schematics.get(okList.indexOf(letters.substring(i, i + 1))).getSize().getBlockZ();
			runningTotal++;
		}
		runningTotal--; // no space after the last letter

		return runningTotal;

	}

	/**
	 * Writes letters up to the first character outside okList and returns the sum of the advances
	 * that loadSchematic reports for the letters. BlockID and DataID are passed on for letters
	 * only; gaps always use -1 and 0. A text that is empty or starts with an unsupported character
	 * writes no letters and returns 0, though the clearing pass still runs when maxWidth is
	 * positive.
	 */
	public static int WriteText(Location PassedBaseLocation, String letters, int angle, SkyText plugin, int maxWidth, int BlockID, int DataID){

		String chosenLetter;
		int offset;

		// Bukkit's Location.add changes the Location it is called on, so working on a clone keeps
		// the caller's location unmoved; each add also returns that same object.
		Location baseLocation = PassedBaseLocation.clone();

		// Clear maxWidth blocks first, so no tail of a longer text written here before is left:
		// each "_" pastes its air column and the gap after it.
		if (maxWidth > 0){
			// maxWidth 9 gives (9 + 1) / 2 = 5 underscores, each followed by a gap paste, so 10
			// pastes. The inner call gets maxWidth 0, so it does not clear again, and it starts
			// from the caller's unmoved location, just like the real text that follows. Its return
			// value is ignored.
			WriteText(PassedBaseLocation, new String(new char[(maxWidth + 1) / 2]).replace('\0', '_'), angle, plugin, 0, -1, 0);
		}

		int totalOffset = 0;

		// Returns the total letter width only. The one-block gaps are not added to totalOffset.
		for (int i=0; i<letters.length(); i++){

			offset = 0;
			chosenLetter = letters.substring(i, i + 1);

		    // sanity check, stop at the first character we have no schematic for
		    if (!sanityCheckLetter(chosenLetter)){
		    	break;
		    }

	    	try {

	    		// Load and Write Letter
	    		offset = plugin.terrainManager.loadSchematic(schematics.get(okList.indexOf(chosenLetter)), baseLocation, angle, BlockID, DataID);
	    		totalOffset += offset;

	    		// Angle selects the direction: 0 moves toward -Z, 90 toward +X, 180 toward +Z and
	    		// 270 toward -X. For any other value no branch runs, the location never moves, and
	    		// every glyph is pasted at the same spot.
	    		if (angle==0){
	    			baseLocation = baseLocation.add(0, 0, -offset);
	    		}else if (angle==90){
	    			baseLocation = baseLocation.add(offset, 0, 0);
	    		}else if (angle==180){
	    			baseLocation = baseLocation.add(0, 0, offset);
	    		}else if (angle==270){
	    			baseLocation = baseLocation.add(-offset, 0, 0);
	    		}

		    	// Load and Write Space
	    		plugin.terrainManager.loadSchematic(schematics.get(okList.indexOf("_")), baseLocation, angle, -1, 0);

	    		if (angle==0){
	    			baseLocation = baseLocation.add(0, 0, -1);
	    		}else if (angle==90){
	    			baseLocation = baseLocation.add(1, 0, 0);
	    		}else if (angle==180){
	    			baseLocation = baseLocation.add(0, 0, 1);
	    		}else if (angle==270){
	    			baseLocation = baseLocation.add(-1, 0, 0);
	    		}

			}catch(FilenameException | MaxChangedBlocksException | EmptyClipboardException | DataException | IOException e){
	    		e.printStackTrace();
	    		return 0;
			}

		}

		// Example: two letters whose loadSchematic calls return 5 and 3 give 8.
		return totalOffset;

	}

}
