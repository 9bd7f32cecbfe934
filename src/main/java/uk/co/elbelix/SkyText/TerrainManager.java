package uk.co.elbelix.SkyText;

import com.sk89q.worldedit.CuboidClipboard;
import com.sk89q.worldedit.EmptyClipboardException;
import com.sk89q.worldedit.FilenameException;
import com.sk89q.worldedit.MaxChangedBlocksException;
import com.sk89q.worldedit.Vector;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.blocks.BaseBlock;
import com.sk89q.worldedit.data.DataException;

import java.io.File;
import java.io.IOException;

import org.bukkit.Location;
import org.bukkit.World;

/**
 * Loads the glyph schematics and places them, turned to the writing direction, into its world.
 */
public class TerrainManager
{
	private final World world;

	public TerrainManager(WorldEdit we, World world, SkyText plugin)
	{
		this.world = world;
	}

	/**
	 * Loads file with the .schematic extension added.
	 */
	public CuboidClipboard CacheSchematic(File file) throws FilenameException, IOException, DataException
	{
		return CuboidClipboard.loadSchematic(new File(file.getPath() + ".schematic"));
	}

	/**
	 * Places column z of the glyph z blocks from location in the writing direction (angle 0 -Z,
	 * 90 +X, 180 +Z, 270 -X) and row y y blocks above it, air included. A BlockID other than -1
	 * replaces every non-air block with BlockID and DataID. Returns the glyph's width, its Z size.
	 */
	public int loadSchematic(CuboidClipboard clipboard, Location location, int angle, int BlockID, int DataID) throws FilenameException, MaxChangedBlocksException, EmptyClipboardException, DataException, IOException
	{
		int dx = (int)Math.round(Math.sin(Math.toRadians(angle)));
		int dz = -(int)Math.round(Math.cos(Math.toRadians(angle)));
		Vector size = clipboard.getSize();

		for (int x = 0; x < size.getBlockX(); x++)
			for (int y = 0; y < size.getBlockY(); y++)
				for (int z = 0; z < size.getBlockZ(); z++)
				{
					BaseBlock block = clipboard.getPoint(new Vector(x, y, z));
					int id = block.getType();
					int data = block.getData();
					if (BlockID != -1 && id != 0)
					{
						id = BlockID;
						data = DataID;
					}
					// The glyph's depth, X, turns with it.
					world.getBlockAt(location.getBlockX() + z * dx + x * dz, location.getBlockY() + y, location.getBlockZ() + z * dz - x * dx).setTypeIdAndData(id, (byte)data, false);
				}

		return size.getBlockZ();
	}
}
