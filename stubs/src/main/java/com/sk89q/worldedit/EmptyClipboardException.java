// Stand-in for WorldEdit's EmptyClipboardException.
package com.sk89q.worldedit;

public class EmptyClipboardException extends Exception
{
}
