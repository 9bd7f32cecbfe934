/*
 * Each test starts a fresh StandInServer over a temporary folder, loads SkyText from
 * target/classes with any named dependencies left out, and collects everything printed to the
 * console and to players in one byte buffer. start also joins Alice, who holds the write, create
 * and reload permissions, and Bob, who holds none. run clears the buffer first, so it returns only
 * the output of its own lines, and tick advances the scheduler. Placed text is checked through the
 * world's block map, which picture draws as rows of '#' and '.'. Saved groups are read back from
 * config.yml with SnakeYAML.
 */
package uk.co.elbelix.SkyText;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.yaml.snakeyaml.Yaml;

import standin.StandInServer;

/**
 * Drives SkyText through the stand-in server: enabled from its plugin.yml, commands typed at the
 * console or by a joined player, ticks run.
 */
public class SkyTextTest
{
	/**
	 * Expected picture of "Hi", six rows with the top first: columns 0 to 2 hold the H, column 3
	 * is empty and column 4 holds the i, whose second row is empty; the bottom row is empty
	 * throughout.
	 */
	private static final String HI = "#.#.#\n#.#..\n###.#\n#.#.#\n#.#.#\n.....\n";
	/**
	 * Expected picture of "L" in the same six-row layout, three columns wide; only the row second
	 * from the bottom fills all three columns.
	 */
	private static final String L = "#..\n#..\n#..\n#..\n###\n...\n";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Console lines, log records and messages to players all go through Server.print into this
	 * stream, so one buffer sees all of them.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private StandInServer server;
	private SkyText plugin;
	/**
	 * The world's live block map, "x y z" to "id:data"; an air block has no entry.
	 */
	private Map<String, String> blocks;

	/**
	 * Each call builds a new server over the same temporary folder, so files written by an earlier
	 * start, such as config.yml, are still there.
	 */
	private void start(String... without) throws Exception
	{
		server = new StandInServer(folder.getRoot(), new PrintStream(out, true));
		// The names in without, for example "WorldEdit", keep those plug-ins out of the server.
		server.start(new File("target/classes"), Arrays.asList(without));
		plugin = (SkyText)server.getPluginManager().getPlugin("SkyText");
		blocks = server.getWorlds().get(0).blocks;
		// After the name come x y z, level, balance and power, then permissions: Alice stands at 0
		// 64 0 with level 5, balance 120.5 and power 3.
		server.dispatch("join Alice 0 64 0 5 120.5 3 skytext.write skytext.create skytext.reload");
		// Bob has level 1, balance 0 and power 0, with no permissions, so each SkyText command
		// should refuse him.
		server.dispatch("join Bob 9 64 9 1 0 0");
	}

	private String run(String... lines)
	{
		// Clearing first means the returned text holds only what these lines printed, not the
		// joins or earlier commands.
		out.reset();
		for (String line : lines)
			server.dispatch(line);
		return out.toString();
	}

	private void tick(int ticks)
	{
		for (int i = 0; i < ticks; i++)
			server.tick();
	}

	/** The message group as config.yml holds it, or null. */
	private Object group(String name) throws Exception
	{
		// Reads the file rather than plugin.getConfig(), so a check passes only if the group was
		// actually saved.
		try (FileInputStream in = new FileInputStream(new File(folder.getRoot(), "plugins/SkyText/config.yml")))
		{
			Map<String, Map<String, Object>> config = new Yaml().load(in);
			// A config without a messages section gives null, just as an unknown group does.
			return config.containsKey("messages") ? config.get("messages").get(name) : null;
		}
	}

	/** The six rows above (x, y, z), top first, along (dx, dz) as a reader sees them. */
	private String picture(int x, int y, int z, int dx, int dz, int width)
	{
		StringBuilder picture = new StringBuilder();
		// Rows run from 5 down to 0 so the top comes first, and the loop update adds the newline
		// after each row.
		for (int row = 5; row >= 0; row--, picture.append('\n'))
			for (int i = 0; i < width; i++)
				picture.append(blocks.containsKey((x + i * dx) + " " + (y + row) + " " + (z + i * dz)) ? '#' : '.');
		return picture.toString();
	}

	@Test
	public void enableCopiesTheGlyphsAndConfigAndStartsATaskForEachGroup() throws Exception
	{
		start();
		// 65 entries are copied into Schematics when the plug-in is enabled.
		assertEquals(65, new File(folder.getRoot(), "plugins/SkyText/Schematics").list().length);
		// The default config.yml carries an event named newyear.
		assertEquals("01-01-2030 00:00:00", plugin.getConfig().getString("events.newyear"));
		run("skytext create a Hi 0 70 0 world", "skytext create b Ho 0 80 0 world");
		// Starting again over the same folder makes the plug-in read the two groups that the first
		// server saved.
		start();
		// The task list belongs to the new server, so both tasks were started by enabling from
		// config.yml, one for each group.
		assertEquals(2, server.tasks.size());
	}

	@Test
	public void enableWithoutWorldEditLogsItAndGoesNoFurther() throws Exception
	{
		// Only WorldEdit is left out; Vault and Factions are still present.
		start("WorldEdit");
		assertTrue(out.toString().contains("[SEVERE] [SkyText] Cannot load WorldEdit Plugin"));
		// No config.yml means enabling stopped before the default config was saved.
		assertFalse(new File(folder.getRoot(), "plugins/SkyText/config.yml").exists());
	}

	@Test
	public void helpGoesToTheLogForTheConsoleAndToChatForAPlayerThenTheUsage() throws Exception
	{
		start();
		// The usage line as plugin.yml gives it.
		String usage = server.commands.get("skytext").usage;
		String console = run("skytext");
		// Help for the console goes through the plug-in's logger, so it carries the [INFO]
		// [SkyText] prefix.
		assertTrue(console.startsWith("[INFO] [SkyText] To write text straight away use:"));
		assertTrue(console.endsWith(usage + "\n"));
		// For a player the same help arrives as chat messages, each prefixed with [to Alice].
		String player = run("as Alice skytext");
		assertTrue(player.startsWith("[to Alice] To write text straight away use:"));
		assertTrue(player.endsWith(usage + "\n"));
	}

	@Test
	public void writeNowPlacesReadableTextForTheConsoleAndAPlayer() throws Exception
	{
		start();
		// The console names the place and world. Alice's "skytext Hi 0" writes at her own block, 0
		// 64 0, at angle 0.
		run("skytext Hi 90 0 70 0 world", "as Alice skytext Hi 0");
		// Angle 90 gives dx 1 and dz 0 in TerrainManager, so the text runs along +X.
		assertEquals(HI, picture(0, 70, 0, 1, 0, 5));
		// Angle 0 gives dx 0 and dz -1, so column i lands at z -i.
		assertEquals(HI, picture(0, 64, 0, 0, -1, 5));
	}

	@Test
	public void eachAngleWritesItsWayAndABlockIdReplacesTheGlyphsBlocks() throws Exception
	{
		start();
		// The three lines give each message a different height, so none of them overlaps another.
		run("skytext L 0 0 70 0 world", "skytext L 180 0 80 0 world", "skytext L 270 0 90 0 world");
		assertEquals(L, picture(0, 70, 0, 0, -1, 3));
		// At 180, sin rounds to 0 and -round(cos) to 1, so the text runs along +Z.
		assertEquals(L, picture(0, 80, 0, 0, 1, 3));
		// At 270, sin rounds to -1 and cos to 0, so the text runs along -X.
		assertEquals(L, picture(0, 90, 0, -1, 0, 3));
		// The bottom bar of the L, one row above y 70, at column 2 (z -2) keeps the glyph's own
		// stone, because no block id was given.
		assertEquals("1:0", blocks.get("0 71 -2"));
		// Eight arguments are message, angle, block id, data id, x, y, z and world. A player's
		// four arguments give the block id and data id with no position.
		run("skytext L 90 35 14 0 100 0 world", "as Alice skytext L 90 35 1");
		// Column 2 of the bottom bar at x 2, drawn in block 35 with data 14.
		assertEquals("35:14", blocks.get("2 101 0"));
		assertEquals("35:1", blocks.get("2 65 0"));
		// Column 2 of the L is air above its bottom bar, and air is never replaced, so this spot
		// stays empty.
		assertFalse(blocks.containsKey("2 66 0"));
	}

	@Test
	public void writeAndCreateRefuseOtherArgumentCountsAndABadAngle() throws Exception
	{
		start();
		// Five arguments from the console lack the world and get the usage.
		assertTrue(run("skytext Hi 90 0 70 0").contains("skytext <message> <angle> <x> <y> <z> <world>"));
		// "east" cannot be read as degrees.
		assertTrue(run("skytext Hi east 0 70 0 world").contains("Rotation needs to be in degrees"));
		// create from the console needs seven arguments, not six.
		assertTrue(run("skytext create g Hi 0 70 0").contains("skytext create <Name> <Message> <x> <y> <z> <world_name>"));
		// A player's create needs both a name and a text.
		assertTrue(run("as Alice skytext create g").contains("[to Alice] Use /skytext create <name> <text>"));
		// None of the refused commands placed a block or saved a group.
		assertTrue(blocks.isEmpty());
		assertEquals(null, group("g"));
		// From a player the same five arguments are read as message, angle and x y z, so column 0,
		// row 4 of the L lands at 5 74 5 in the glyph's own stone.
		run("as Alice skytext L 90 5 70 5");
		assertEquals("1:0", blocks.get("5 74 5"));
	}

	@Test
	public void createWritesAGroupForTheConsoleAndAtAPlayersBlock() throws Exception
	{
		start();
		// create only saves the group; the reply gives its position.
		assertTrue(run("skytext create clock Now 20 70 0 world").contains("Created scheduled message at 20,70,0"));
		run("as Alice skytext create sign Hello");
		// A new group gets ticks 500, rotation 0, block id -1, data id 0 and its one message.
		assertEquals("{world=world, location=20,70,0, ticks=500, rotation=0, blockid=-1, dataid=0, messages=[Now]}", group("clock").toString());
		// Alice's create saves her block 0,64,0 and her world.
		assertEquals("{world=world, location=0,64,0, ticks=500, rotation=0, blockid=-1, dataid=0, messages=[Hello]}", group("sign").toString());
	}

	@Test
	public void setAddsAMessageToAGroupButNotToAnUnknownOne() throws Exception
	{
		start();
		// "set clock Later" appends a second message. Setting an unknown group does not create it.
		run("skytext create clock Now 20 70 0 world", "skytext set clock Later", "skytext set nosuch hello");
		assertEquals("[Now, Later]", ((Map<?, ?>)group("clock")).get("messages").toString());
		assertEquals(null, group("nosuch"));
		// Reloading starts one task for the one group.
		assertTrue(run("skytext reload").contains("SkyText config reloaded"));
		assertEquals(1, server.tasks.size());
	}

	@Test
	public void setChangesAnOptionOrGivesItsUsage() throws Exception
	{
		start();
		run("skytext create clock Now 20 70 0 world");
		// A known option name followed by one value replaces that key.
		assertTrue(run("skytext set clock ticks 20").contains("Updated ticks with value 20"));
		assertTrue(run("skytext set clock location 1,2,3").contains("Updated location with value 1,2,3"));
		// An extra value gets the set usage, and ticks stays 20.
		assertTrue(run("skytext set clock ticks 20 30").contains("To set variables of a message_group use:"));
		assertEquals("{world=world, location=1,2,3, ticks=20, rotation=0, blockid=-1, dataid=0, messages=[Now]}", group("clock").toString());
	}

	@Test
	public void reloadReplacesTheTasks() throws Exception
	{
		start();
		run("skytext create clock Now 20 70 0 world");
		// Creating a group starts no task until a reload.
		assertEquals(0, server.tasks.size());
		// The output ends with the second reload's reply.
		assertTrue(run("skytext reload", "skytext reload").endsWith("SkyText config reloaded\n"));
		tick(1);
		// The tick removes the task that the second reload cancelled, leaving one task instead of
		// two.
		assertEquals(1, server.tasks.size());
	}

	@Test
	public void aGroupWritesItsMessagesInTurnAndClearsTheLongerOne() throws Exception
	{
		start();
		// Group g holds Welcome and then Hi, with ticks 5 and rotation 90 (+X).
		run("skytext create g Welcome 0 70 0 world", "skytext set g Hi", "skytext set g ticks 5", "skytext set g rotation 90", "skytext reload");
		// The first nine ticks place nothing.
		tick(9);
		assertTrue(blocks.isEmpty());
		// The tenth tick writes Welcome, the first message, which reaches at least x 29.
		tick(1);
		assertTrue(blocks.containsKey("29 73 0"));
		// Ten ticks later Hi has replaced it.
		tick(10);
		// Each row of Hi is followed by 35 empty columns: the part of Welcome beyond Hi was
		// cleared, not left standing.
		assertEquals(HI.replace("\n", "...................................\n"), picture(0, 70, 0, 1, 0, 40));
	}

	@Test
	public void placeholdersAreFilledForTheWriterAndForNamedPlayers() throws Exception
	{
		start();
		// Online counts Alice and Bob, and the maximum is 20. The writer's level, balance and
		// power come from the join line, with power shown as a double.
		assertEquals("2_20_Alice_5_120.5_3.0", Writing.ReplaceParams("%online%_%maxplayers%_%playername%_%playerlevel%_%playerbalance%_%playerpower%", plugin, server.getPlayer("Alice")));
		assertEquals("5", Writing.ReplaceParams("%playerlevel:Alice%", plugin, null));
		assertEquals("120.5", Writing.ReplaceParams("%playerbalance:Alice%", plugin, null));
		assertEquals("3.0", Writing.ReplaceParams("%playerpower:Alice%", plugin, null));
		// A player who never joined gives an empty string.
		assertEquals("", Writing.ReplaceParams("%playerlevel:Carol%", plugin, null));
		// Each named placeholder is filled on its own: Alice 5, Carol empty, Bob 1.
		assertEquals("5__1", Writing.ReplaceParams("%playerlevel:Alice%_%playerlevel:Carol%_%playerlevel:Bob%", plugin, null));
		run("as Alice skytext %playerbalance% 90 0 70 0");
		// The text drawn is Alice's balance with the placeholder filled in, not the placeholder
		// itself.
		assertEquals(".#..##..###\n##....#.#.#\n.#...#..#.#\n.#..#...#.#\n###.###.###\n...........\n", picture(0, 70, 0, 1, 0, 11));
		// Without Vault and Factions, balance and power are left as written.
		start("Vault", "Factions");
		assertEquals("%playerbalance%%playerpower%", Writing.ReplaceParams("%playerbalance%%playerpower%", plugin, server.getPlayer("Alice")));
	}

	@Test
	public void countdownsGiveTheTimeLeftUntilAnEvent() throws Exception
	{
		start();
		// The event is set 2 days, 3 hours, 4 minutes and 30.5 seconds ahead, stored in the
		// plug-in's own date format.
		plugin.getConfig().set("events.newyear", plugin.dfm.format(new Date(System.currentTimeMillis() + ((2 * 24 + 3) * 60 + 4) * 60000L + 30500)));
		String left = Writing.ReplaceParams("%days:newyear%_%hours:newyear%_%minutes:newyear%_%seconds:newyear%", plugin, null);
		// The seconds may read 29 or 30: the stored format keeps only whole seconds, as the
		// default value shows, and time passes before the read.
		assertTrue(left, left.matches("2_3_4_(29|30)"));
	}

	@Test
	public void aPlayerWithoutPermissionIsRefused() throws Exception
	{
		start();
		// Each command, including set on a group that does not exist, gives the permission
		// refusal.
		for (String command : new String[] { "skytext Hi 0", "skytext create g Hi", "skytext set g Hi", "skytext reload" })
			assertTrue(run("as Bob " + command).startsWith("[to Bob] You do not have permission to run this command"));
		assertTrue(blocks.isEmpty());
		assertEquals(null, group("g"));
	}
}
