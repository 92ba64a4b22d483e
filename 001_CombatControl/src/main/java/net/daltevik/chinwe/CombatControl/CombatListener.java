/*
 * Lets melee hits, four projectile types, fishing-rod pulls and harmful splash potions between
 * players go through only when both players are in CombatControl.playerList. When gamemodeTeam is
 * on, players in the same game mode are also blocked. Each allowed hit or pull writes a
 * "pvpCooldown" entry for both sides through Cooldown, and the quit handler reads that entry to
 * decide whether a leaving player was in combat. With keepItems on, a death caused by a player
 * stores the inventory and armour in two name-keyed maps, which the respawn handler restores five
 * ticks later. Join and world change both call worldTravel, which switches a player's PvP state to
 * match the world's configured list.
 */
package net.daltevik.chinwe.CombatControl;

import java.util.HashMap;
import java.util.Map;

import net.daltevik.chinwe.CombatControl.utils.Utils;
import net.minecraft.server.v1_6_R2.Packet205ClientCommand;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Sound;
import org.bukkit.craftbukkit.v1_6_R2.entity.CraftPlayer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.entity.PotionSplashEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class CombatListener implements Listener {	
	/**
	 * Only used as the owner of the delayed item-restore task in onRespawn.
	 */
	private CombatControl plugin;

	public CombatListener(CombatControl combatControl) {
		this.plugin = combatControl;
	}

	/**
	 * HIGHEST runs after lower-priority listeners, so the explicit setCancelled(false) calls below
	 * can undo a cancellation one of them made.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPvp(EntityDamageByEntityEvent event) {
		// normal sword-based PVP
		if (event.getEntity() instanceof Player && event.getDamager() instanceof Player) {

			Player attacker = (Player) event.getDamager();
			Player victim = (Player) event.getEntity();
			// will only work if both players have enabled CombatControl
			if (!CombatControl.playerList.contains(attacker.getName())
					|| !CombatControl.playerList.contains(victim.getName())) {
				event.setCancelled(true);
			} else {
				// Game mode stands in for a team, so two survival players cannot hurt each other;
				// returning here also means a blocked hit starts no combat timer.
				if (CombatControl.gamemodeTeam) {
					GameMode vic = victim.getGameMode();
					GameMode att = attacker.getGameMode();
					if (vic.equals(att)) {
						event.setCancelled(true);
						return;
					}
					else
						event.setCancelled(false);
				}
				else
					event.setCancelled(false);

				// Victim and attacker get separate durations; onDisconnect treats any unexpired
				// entry as being in combat.
				Cooldown.addCooldown("pvpCooldown", victim.getName(), CombatControl.victimCooldown);
				Cooldown.addCooldown("pvpCooldown", attacker.getName(), CombatControl.attackCooldown);
			}
		}

		// projectile-based PVP
		if (event.getEntity() instanceof Player && event.getDamager() instanceof Projectile) {

			Player victim = (Player) event.getEntity();
			Projectile proj = (Projectile) event.getDamager();
			EntityType type = event.getDamager().getType();

			// only handle these projectile types
			if (type.equals(EntityType.ARROW) || type.equals(EntityType.EGG)
					|| type.equals(EntityType.FISHING_HOOK) 
					|| type.equals(EntityType.SNOWBALL))

				// only allow shooters that are players, not mobs
				if (proj.getShooter() instanceof Player) {

					Player shooter = (Player) proj.getShooter();
					// will only work if both players have enabled CombatControl
					if (!CombatControl.playerList.contains(shooter.getName())
							|| !CombatControl.playerList.contains(victim.getName()))
						event.setCancelled(true);
					else {
						if (CombatControl.gamemodeTeam) {
							GameMode vic = victim.getGameMode();
							GameMode att = shooter.getGameMode();
							if (vic.equals(att)) {
								event.setCancelled(true);
								return;
							}
						}
						else
							event.setCancelled(false);

						// apply projectile knockback multiplier
						Vector vel = victim.getVelocity();
						// The push follows the shooter's facing at impact time, not the
						// projectile's path: facing (1,0,0) with a multiplier of 2 adds (2,0,0)
						// plus 0.4 upward to the victim's current velocity.
						Vector knockback = shooter.getLocation().getDirection().multiply(CombatControl.projectileKnockbackMultiplier);
						Vector combined = vel.add(knockback);
						victim.setVelocity(combined.add(new Vector(0, 0.2 * CombatControl.projectileKnockbackMultiplier, 0)));

						Cooldown.addCooldown("pvpCooldown", victim.getName(), CombatControl.victimCooldown);
						Cooldown.addCooldown("pvpCooldown", shooter.getName(), CombatControl.attackCooldown);
					}
				}
		}
	}

	@EventHandler
	public void onFish(PlayerFishEvent event) {
		if (event.getCaught() instanceof Player) {
			Player victim = (Player) event.getCaught();
			// will only work if both players have enabled CombatControl
			if (!CombatControl.playerList.contains(event.getPlayer().getName())
					|| !CombatControl.playerList.contains(victim.getName()))
				event.setCancelled(true);
			else {
				// check to see if victim is in the same gamemode as the attacker
				if (CombatControl.gamemodeTeam) {
					GameMode vic = victim.getGameMode();
					GameMode att = event.getPlayer().getGameMode();
					if (vic.equals(att)) {
						event.setCancelled(true);
						return;
					}
				}
				else
					event.setCancelled(false);

				// Points from the victim toward the player holding the rod, so with the fisher due
				// east the victim gains (1.2, 0.1, 0) and is pulled in.
				Vector direction = event.getPlayer().getLocation().toVector().subtract(victim.getLocation().toVector()).normalize();        			
				victim.setVelocity(victim.getVelocity().add(direction.multiply(1.2)).add(new Vector(0, 0.1, 0)));

				Cooldown.addCooldown("pvpCooldown", victim.getName(), CombatControl.victimCooldown);
				Cooldown.addCooldown("pvpCooldown", event.getPlayer().getName(), CombatControl.attackCooldown);
			}
		}
	}

	@EventHandler
	public void onPotion(PotionSplashEvent event) {
		// The potion is checked if any one of its effects is among the four listed types.
		for (PotionEffect pe : event.getPotion().getEffects()) {

			if (pe.getType().equals(PotionEffectType.HARM) 
					|| pe.getType().equals(PotionEffectType.POISON)
					|| pe.getType().equals(PotionEffectType.SLOW)
					|| pe.getType().equals(PotionEffectType.WEAKNESS)) 
			{

				if (!(event.getEntity().getShooter() instanceof Player))			// only potions thrown by players are checked
					return;

				Player thrower = (Player) event.getEntity().getShooter();
				// The first affected player who fails a check cancels the whole splash, so one
				// opted-out player in range shields everyone; with gamemodeTeam on, a thrower
				// caught in their own splash matches their own game mode and also cancels it.
				for (Entity e : event.getAffectedEntities()) 
					if (e instanceof Player) {
						Player target = (Player) e;
						// will only work if both players have enabled CombatControl
						if (!CombatControl.playerList.contains(target.getName())
								|| !CombatControl.playerList.contains(thrower.getName())) {
							event.setCancelled(true);
							return;
						}
						else {
							if (CombatControl.gamemodeTeam) {
								GameMode vic = target.getGameMode();
								GameMode att = thrower.getGameMode();
								if (vic.equals(att)) {
									event.setCancelled(true);
									return;
								}
								else
									event.setCancelled(false);
							}
						}
					}
			}
		}
	}

	@EventHandler
	public void onDisconnect(PlayerQuitEvent event) {
		if (CombatControl.playerList.contains(event.getPlayer().getName())) {

			Player p = event.getPlayer();
			String andWasKilled = (CombatControl.killOnLog) ? " and was killed!" : "!";
			PlayerCooldown pc = Cooldown.getCooldown("pvpCooldown", p.getName());
			// A missing entry or one that isOver counts as out of combat.
			boolean inCombat = pc != null && !pc.isOver();
			if (CombatControl.killOnLog && inCombat) {
				p.setHealth(0);
			}

			if (CombatControl.broadcastPvpLogAlert) {
				if (inCombat)
					Bukkit.broadcastMessage(ChatColor.RED + p.getName() + " PVP logged" + andWasKilled);
			}

			// The player leaves with PvP off and only gets it back on join if worldTravel switches
			// it on for their world.
			CombatControl.playerList.remove(p.getName());
		}
	}

	@EventHandler
	public void onJoin(PlayerJoinEvent event) {
		worldTravel(event.getPlayer());
	}

	/**
	 * Filled in onDeath and emptied by the delayed task in onRespawn; both maps are keyed by
	 * player name and always written and removed together.
	 */
	Map<String, ItemStack[]> tempDeathItems = new HashMap<String, ItemStack[]>();
	Map<String, ItemStack[]> tempDeathArmour = new HashMap<String, ItemStack[]>();

	@EventHandler
	public void onDeath(PlayerDeathEvent event) {
		if (CombatControl.playerList.contains(event.getEntity().getName())) {

			Player p = event.getEntity();

			// only when the player died from a player, not anything else
			if (event.getEntity().getKiller() == null)
				return;

			if (CombatControl.keepItems) {
				// only store and clear the drops once per player
				if (!tempDeathItems.containsKey(p.getName())) {

					// keep items & armour until the player respawns
					tempDeathItems.put(p.getName(), p.getInventory().getContents());
					tempDeathArmour.put(p.getName(), p.getInventory().getArmorContents());
					// Clearing the drops keeps the stored items from also landing on the ground
					// and being duplicated on restore.
					event.getDrops().clear();
				}
			}

			if (CombatControl.instantRespawn) {
				// send a respawn client command directly through the NMS connection
				Packet205ClientCommand packet = new Packet205ClientCommand();
				packet.a = 1;
				((CraftPlayer) p).getHandle().playerConnection.a(packet);
				p.playSound(p.getLocation(), Sound.ORB_PICKUP, 2, 0.5F);
			}
		}
	}

	@EventHandler
	public void onRespawn(PlayerRespawnEvent event) {
		if (CombatControl.playerList.contains(event.getPlayer().getName())) {       
			if (CombatControl.keepItems)
				if (tempDeathItems.containsKey(event.getPlayer().getName())) {

					// Restoration runs five ticks after the event rather than inside it, so the
					// task checks the map again in case it changed meanwhile.
					new BukkitRunnable() {
						public void run() {
							Player p = event.getPlayer();
							if (tempDeathItems.containsKey(p.getName())) {
								p.getInventory().setContents(tempDeathItems.get(p.getName()));
								p.getInventory().setArmorContents(tempDeathArmour.get(p.getName()));

								// remove immediately, in case player drops items on death again
								tempDeathArmour.remove(p.getName());
								tempDeathItems.remove(p.getName());
							}
						}
					}.runTaskLater(plugin, 5);
				}
		}
	}

	@EventHandler
	public void onWorldChange(PlayerChangedWorldEvent event) {
		worldTravel(event.getPlayer());
	}

	/**
	 * Checks run in order: exemption permission, then worlds in hasNoEffectDuplicates, then
	 * enabledWorlds before disabledWorlds. A world in both lists counts as enabled, and one in
	 * neither leaves the player's state unchanged.
	 */
	private void worldTravel(Player p) {
		boolean playerState = CombatControl.playerList.contains(p.getName());

		// PermissionDefault.FALSE means nobody has this unless it is granted explicitly.
		if (p.hasPermission(new Permission("cc.forceExempt", PermissionDefault.FALSE)))
			return;

		if (CombatControl.hasNoEffectDuplicates.contains(p.getWorld().getName()))
			return;

		boolean worldState;
		if (CombatControl.enabledWorlds.contains(p.getWorld().getName()))
			worldState = true;
		else if (CombatControl.disabledWorlds.contains(p.getWorld().getName()))
			worldState = false;
		else
			return;

		if (worldState != playerState) {
			// This branch only runs when the states differ, so changeTo always equals worldState:
			// entering an enabled world with PvP off gives true and an "enabled" message.
			boolean changeTo = worldState && (!playerState);
			String toggle = changeTo ? ChatColor.DARK_GREEN + "enabled" + ChatColor.GRAY
					: ChatColor.RED + "disabled" + ChatColor.GRAY;
			
			String message = ChatColor.GRAY + Utils.processMessage(CombatControl.toggledByWorldChange, null, toggle, null, null, null);
			p.sendMessage(message);
			CombatControl.setPvP(p, changeTo, false);
		}
	}
}
