// Stand-in for Factions' UPlayer: the power of each player who joined the stand-in server.
package com.massivecraft.factions.entity;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;

public class UPlayer
{
	public static final Map<String, UPlayer> players = new HashMap<String, UPlayer>();
	private final double power;

	public UPlayer(double power)
	{
		this.power = power;
	}

	public static UPlayer get(Object player)
	{
		return players.get(((Player)player).getName());
	}

	public double getPower()
	{
		return power;
	}
}
