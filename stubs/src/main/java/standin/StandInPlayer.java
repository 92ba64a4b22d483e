/*
 * Stand-in for the game's player (CraftBukkit's CraftHumanEntity and its kin): what a player is
 * told, sees and does is printed by the stand-in server. The versioned CraftPlayer classes extend
 * it.
 */
package standin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.permissions.Permission;
import org.bukkit.util.Vector;

/**
 * Each player keeps its own permission nodes, inventory, location, velocity and game mode, and
 * prints through its server what it is told or does. A kill is ignored while dead, and respawn
 * fires PlayerRespawnEvent only after one.
 */
public class StandInPlayer implements Player {

	private final StandInServer server;
	private final String name;
	private final Map<String, Boolean> permissions = new HashMap<String, Boolean>();
	private final PlayerInventory inventory = new PlayerInventory();
	private Location location;
	private Vector velocity = new Vector(0, 0, 0);
	private GameMode gameMode = GameMode.SURVIVAL;
	private boolean op, dead;
	private Player killer;

	public StandInPlayer(StandInServer server, String name) {
		this.server = server;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public EntityType getType() {
		return EntityType.PLAYER;
	}

	public void sendMessage(String message) {
		for (String line : message.split("\n")) {
			server.print("[" + name + "] " + line);
		}
	}

	public boolean hasPermission(String name) {
		return permissions.containsKey(name) ? permissions.get(name) : op;
	}

	public boolean hasPermission(Permission permission) {
		return permissions.containsKey(permission.getName()) ? permissions.get(permission.getName()) : permission.getDefault().getValue(op);
	}

	public Location getLocation() {
		return location.clone();
	}

	public World getWorld() {
		return location.getWorld();
	}

	public Vector getVelocity() {
		return velocity.clone();
	}

	public void setVelocity(Vector velocity) {
		this.velocity = velocity.clone();
		server.print(name + "'s velocity is now " + velocity);
	}

	public GameMode getGameMode() {
		return gameMode;
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	/**
	 * Health above zero is ignored here, unlike Bukkit, which stores it and throws for a value
	 * outside zero to the maximum.
	 */
	public void setHealth(double health) {
		if (health <= 0) {
			die(null);
		}
	}

	public void playSound(Location location, Sound sound, float volume, float pitch) {
		server.print(name + " hears " + sound);
	}

	public Player getKiller() {
		return killer;
	}

	// What the server does to the player.

	public void setOp(boolean op) {
		this.op = op;
	}

	public void setPermission(String name, boolean value) {
		permissions.put(name, value);
	}

	public void setGameMode(GameMode gameMode) {
		this.gameMode = gameMode;
	}

	public void teleport(Location location) {
		this.location = location;
	}

	// Everything held and worn drops, unless a listener clears the drops, and the inventory empties.
	public void die(Player killer) {
		if (dead) {
			return;
		}
		dead = true;
		this.killer = killer;
		server.print(name + " died" + (killer == null ? "" : ", killed by " + killer.getName()));
		List<ItemStack> drops = inventory.getItems();
		server.getPluginManager().callEvent(new PlayerDeathEvent(this, drops));
		server.print(name + " drops " + (drops.isEmpty() ? "nothing" : drops.toString()));
		inventory.clear();
	}

	public void respawn() {
		if (!dead) {
			server.print(name + " isn't dead");
			return;
		}
		dead = false;
		killer = null;
		server.print(name + " respawned");
		server.getPluginManager().callEvent(new PlayerRespawnEvent(this));
	}

	// TagAPI shows this player another player's name tag.
	public void seeNameTag(Player named, String tag) {
		ChatColor color = tag.length() > 1 && tag.charAt(0) == ChatColor.COLOR_CHAR ? ChatColor.getByChar(tag.charAt(1)) : null;
		server.print(name + " sees " + named.getName() + "'s name tag: " + ChatColor.stripColor(tag) + (color == null ? "" : " in " + color.name()));
	}
}
