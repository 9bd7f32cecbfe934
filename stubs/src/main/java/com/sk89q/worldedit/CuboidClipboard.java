// Stand-in for WorldEdit's CuboidClipboard: the blocks of an MCEdit .schematic file (gzipped NBT
// with Width, Height, Length, Blocks and Data), read through adventure-nbt.
package com.sk89q.worldedit;

import java.io.File;
import java.io.IOException;

import com.sk89q.worldedit.blocks.BaseBlock;
import com.sk89q.worldedit.data.DataException;

import net.kyori.adventure.nbt.BinaryTagIO;
import net.kyori.adventure.nbt.CompoundBinaryTag;

public class CuboidClipboard
{
	private final Vector size;
	private final byte[] blocks, data;

	private CuboidClipboard(CompoundBinaryTag schematic)
	{
		size = new Vector(schematic.getShort("Width"), schematic.getShort("Height"), schematic.getShort("Length"));
		blocks = schematic.getByteArray("Blocks");
		data = schematic.getByteArray("Data");
	}

	public static CuboidClipboard loadSchematic(File file) throws DataException, IOException
	{
		return new CuboidClipboard(BinaryTagIO.unlimitedReader().read(file.toPath(), BinaryTagIO.Compression.GZIP));
	}

	public Vector getSize()
	{
		return size;
	}

	/** The block at a position of the clipboard, which MCEdit stores in y, z, x order. */
	public BaseBlock getPoint(Vector position)
	{
		int index = (position.getBlockY() * size.getBlockZ() + position.getBlockZ()) * size.getBlockX() + position.getBlockX();
		return new BaseBlock(blocks[index] & 0xFF, data[index]);
	}
}
