// Stand-in for Bukkit's ChatColor: the colours the plug-in uses, as chat colour codes.
package org.bukkit;

public enum ChatColor
{
	AQUA('b'), RED('c'), YELLOW('e');

	private final char code;

	ChatColor(char code)
	{
		this.code = code;
	}

	@Override
	public String toString()
	{
		return "\u00A7" + code;
	}
}
