/*
 * Stand-in for the game's v1_5_R3 PlayerConnection: handles what a player's client sends.
 */
package net.minecraft.server.v1_5_R3;

import standin.StandInPlayer;

public class PlayerConnection {

	private final StandInPlayer player;

	public PlayerConnection(StandInPlayer player) {
		this.player = player;
	}

	// The client's command 1 asks to respawn.
	public void a(Packet205ClientCommand packet) {
		if (packet.a == 1) {
			player.respawn();
		}
	}
}
