// Stand-in for Bukkit's Material: in this order, each ordinal is the block id.
package org.bukkit;

public enum Material
{
	AIR, STONE
}
