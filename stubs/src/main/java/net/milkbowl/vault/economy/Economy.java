// Stand-in for Vault's Economy; the stand-in server registers one that holds each joined player's balance.
package net.milkbowl.vault.economy;

public interface Economy
{
	double getBalance(String playerName);
}
