// Stand-in for WorldEdit's FilenameException.
package com.sk89q.worldedit;

public class FilenameException extends Exception
{
}
