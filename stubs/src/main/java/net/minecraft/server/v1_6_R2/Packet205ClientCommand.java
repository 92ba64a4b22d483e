/*
 * Stand-in for the game's v1_6_R2 Packet205ClientCommand: a command from the client; a is its number.
 */
package net.minecraft.server.v1_6_R2;

public class Packet205ClientCommand {

	public int a;
}
