/*
 * Stand-in for the game's v1_5_R3 EntityPlayer: a player's entity, with the connection to its client.
 */
package net.minecraft.server.v1_5_R3;

import standin.StandInPlayer;

public class EntityPlayer {

	public PlayerConnection playerConnection;

	public EntityPlayer(StandInPlayer player) {
		playerConnection = new PlayerConnection(player);
	}
}
