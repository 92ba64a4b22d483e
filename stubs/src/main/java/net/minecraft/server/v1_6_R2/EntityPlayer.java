/*
 * Stand-in for the game's v1_6_R2 EntityPlayer: a player's entity, with the connection to its client.
 */
package net.minecraft.server.v1_6_R2;

import standin.StandInPlayer;

public class EntityPlayer {

	public PlayerConnection playerConnection;

	public EntityPlayer(StandInPlayer player) {
		playerConnection = new PlayerConnection(player);
	}
}
