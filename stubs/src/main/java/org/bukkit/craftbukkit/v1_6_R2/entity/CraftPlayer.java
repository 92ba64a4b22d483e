/*
 * Stand-in for CraftBukkit's v1_6_R2 CraftPlayer: the stand-in server's player, with the game's
 * player entity as its handle. A server started for v1_6_R2 makes its players of this class.
 */
package org.bukkit.craftbukkit.v1_6_R2.entity;

import net.minecraft.server.v1_6_R2.EntityPlayer;
import standin.StandInPlayer;
import standin.StandInServer;

public class CraftPlayer extends StandInPlayer {

	private final EntityPlayer handle = new EntityPlayer(this);

	public CraftPlayer(StandInServer server, String name) {
		super(server, name);
	}

	public EntityPlayer getHandle() {
		return handle;
	}
}
