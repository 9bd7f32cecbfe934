// Stand-in for WorldEdit's MaxChangedBlocksException.
package com.sk89q.worldedit;

public class MaxChangedBlocksException extends Exception
{
}
