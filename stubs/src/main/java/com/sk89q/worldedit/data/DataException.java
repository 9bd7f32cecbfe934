// Stand-in for WorldEdit's DataException.
package com.sk89q.worldedit.data;

public class DataException extends Exception
{
}
