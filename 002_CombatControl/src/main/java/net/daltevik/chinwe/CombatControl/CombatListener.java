/*
 * Enforces opt-in PvP: player damage from melee hits, four projectile types, fishing-hook pulls
 * and harmful splash potions goes through only when both names are in the shared playerList, and
 * is cancelled otherwise. Each allowed hit records a "pvpCooldown" entry for both sides.
 * onDisconnect reads that entry to decide whether a quitting player was in combat. onDeath and
 * onRespawn share two name-keyed maps: a killed player's inventory is stored and the drops
 * cleared, then the items are restored five ticks after respawn.
 */
package net.daltevik.chinwe.CombatControl;

import static net.daltevik.chinwe.CombatControl.CombatControl.broadcastPvpLogAlert;
import static net.daltevik.chinwe.CombatControl.CombatControl.defaultState;
import static net.daltevik.chinwe.CombatControl.CombatControl.instantRespawn;
import static net.daltevik.chinwe.CombatControl.CombatControl.keepItems;
import static net.daltevik.chinwe.CombatControl.CombatControl.killOnLog;
import static net.daltevik.chinwe.CombatControl.CombatControl.playerList;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.v1_5_R3.Packet205ClientCommand;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.craftbukkit.v1_5_R3.entity.CraftPlayer;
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
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class CombatListener implements Listener {

	private CombatControl plugin;

	public CombatListener(CombatControl plugin) {
		this.plugin = plugin;
	}

	/**
	 * HIGHEST priority runs this after lower-priority listeners, so its setCancelled calls decide
	 * the outcome over theirs for the player pairs it handles.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPvp(EntityDamageByEntityEvent event) {
		if (event.getEntity() instanceof Player && event.getDamager() instanceof Player) {
			Player attacker = (Player) event.getDamager();
			Player victim = (Player) event.getEntity();
			// Both names must be listed, so an opted-in attacker hitting a player who never opted
			// in does no damage. Victim and attacker get separate cooldown lengths.
			if (playerList.contains(attacker.getName()) && playerList.contains(victim.getName())) {
				event.setCancelled(false);
				Cooldown.addCooldown("pvpCooldown", victim.getName(), CombatControl.victimCooldown);
				Cooldown.addCooldown("pvpCooldown", attacker.getName(), CombatControl.attackCooldown);
			} else { event.setCancelled(true); }
		}
		// This check is separate from the melee one, but a damager cannot be both Player and
		// Projectile, so at most one branch acts.
		if (event.getEntity() instanceof Player && event.getDamager() instanceof Projectile) {
			Player victim = (Player) event.getEntity();
			Projectile proj = (Projectile) event.getDamager();	
			EntityType type = event.getDamager().getType();
			// Only these four types, and only from a player shooter, are handled; any other
			// projectile damage is left as it was.
			if ((type.equals(EntityType.ARROW) || type.equals(EntityType.EGG) 
					|| type.equals(EntityType.FISHING_HOOK) 
					|| type.equals(EntityType.SNOWBALL)) 
					&& proj.getShooter() instanceof Player) {
				Player shooter = (Player) proj.getShooter();
				if (playerList.contains(shooter.getName()) && playerList.contains(victim.getName())) {
					event.setCancelled(false);
					// The extra knockback is the shooter's facing direction times the multiplier,
					// plus an upward push of 0.2 times it; for example, a multiplier of 2 gives
					// 0.4 of lift.
					victim.setVelocity(victim.getVelocity().add(shooter.getLocation().getDirection()
							.multiply(CombatControl.projectileKnockbackMultiplier))
							.add(new Vector(0, 0.2 * CombatControl.projectileKnockbackMultiplier, 0)));
					Cooldown.addCooldown("pvpCooldown", victim.getName(), CombatControl.victimCooldown);
					Cooldown.addCooldown("pvpCooldown", shooter.getName(), CombatControl.attackCooldown);
				}
				else { event.setCancelled(true); }
			}			
		}
	}

	@EventHandler
	public void onFish(PlayerFishEvent event) {
		if (event.getCaught() instanceof Player) {
			Player victim = (Player) event.getCaught();
			if (playerList.contains(event.getPlayer().getName()) && playerList.contains(victim.getName()))
			{
				event.setCancelled(false);
				// Subtracting the victim's position from the fisher's points toward the fisher;
				// after normalizing to length 1 it is scaled by 1.2 and lifted 0.1, so the victim
				// is pulled in.
				Vector direction = event.getPlayer().getLocation().toVector()
						.subtract(victim.getLocation().toVector()).normalize(); 
				victim.setVelocity(victim.getVelocity().
						add(direction.multiply(1.2)).add(new Vector(0, 0.1, 0)));
				Cooldown.addCooldown("pvpCooldown", victim.getName(), CombatControl.victimCooldown);
				Cooldown.addCooldown("pvpCooldown", event.getPlayer().getName(), CombatControl.attackCooldown);
			} else { event.setCancelled(true); }
		}
	}

	@EventHandler
	public void onPotion(PotionSplashEvent event) {
		// Only these four harmful effects trigger the check, and a non-player thrower returns at
		// once. One affected player who is not opted in cancels the whole splash for everyone.
		for (PotionEffect pe : event.getPotion().getEffects()) {
			if (pe.getType().equals(PotionEffectType.HARM) || pe.getType().equals(PotionEffectType.POISON) ||
					pe.getType().equals(PotionEffectType.SLOW) || pe.getType().equals(PotionEffectType.WEAKNESS)) {			
				if (!(event.getEntity().getShooter() instanceof Player)) { return; }
				Player thrower = (Player) event.getEntity().getShooter();
				for (Entity e : event.getAffectedEntities()) {
					if (e instanceof Player) {
						Player target = (Player) e;
						if (!playerList.contains(target.getName()) || !playerList.contains(thrower.getName())) {
							event.setCancelled(true);
						}
					}
				}
			}
		}
	}

	@EventHandler
	public void onDisconnect(PlayerQuitEvent event) {
		if (playerList.contains(event.getPlayer().getName())) {
			Player p = event.getPlayer();
			String andWasKilled = killOnLog ? " and was killed!" : "!";
			PlayerCooldown pc = Cooldown.getCooldown("pvpCooldown", p.getName());
			// A missing entry (null) or an expired one both mean out of combat.
			boolean inCombat = pc != null && !pc.isOver();
			if (killOnLog && inCombat) { p.setHealth(0); }
			if (broadcastPvpLogAlert) {
				if (inCombat) {
					Bukkit.broadcastMessage(ChatColor.RED + p.getName() + " PVP logged" + andWasKilled);
				}
			}
			// Every opted-in player is removed on quit, so they rejoin without PvP unless onJoin
			// turns it back on.
			playerList.remove(p.getName());
		}
	}
	
	@EventHandler
	public void onJoin(PlayerJoinEvent event) {
		if (defaultState) { CombatControl.setPvP(event.getPlayer(), true, false); }
	}
	
	/**
	 * Both maps are keyed by player name; onDeath fills them and the delayed respawn task empties
	 * them.
	 */
	Map<String, ItemStack[]> tempDeathItems = new HashMap<String, ItemStack[]>();
	Map<String, ItemStack[]> tempDeathArmour = new HashMap<String, ItemStack[]>();
	
	@EventHandler
	public void onDeath(PlayerDeathEvent event) {
		if (playerList.contains(event.getEntity().getName())) {
			Player p = event.getEntity();
			// A death with no killer, such as a fall, keeps its normal drops and skips the instant
			// respawn.
			if (event.getEntity().getKiller() == null) { return; }
			// The containsKey guard stops a second death before restore from overwriting the saved
			// items with an emptier inventory.
			if (keepItems && !tempDeathItems.containsKey(p.getName())) {
				tempDeathItems.put(p.getName(), p.getInventory().getContents());
				tempDeathArmour.put(p.getName(), p.getInventory().getArmorContents());
				event.getDrops().clear();
			}
			if (instantRespawn) {
				// Send a respawn client command on the player's behalf
				Packet205ClientCommand packet = new Packet205ClientCommand();
				packet.a = 1;
				((CraftPlayer) p).getHandle().playerConnection.a(packet);
				p.playSound(p.getLocation(), Sound.ORB_PICKUP, 2, 0.5f);
			}
		}
	}
	
	@EventHandler
	public void onRespawn(PlayerRespawnEvent event) {
		if (playerList.contains(event.getPlayer().getName()) && keepItems) {
			if (tempDeathItems.containsKey(event.getPlayer().getName())) {
				// The restore is delayed 5 ticks after the respawn event. The map is checked again
				// inside the task, in case the entry has already been removed.
				new BukkitRunnable() {
					@Override
					public void run() {
						Player p = event.getPlayer();
						if (tempDeathItems.containsKey(p.getName())) {
							p.getInventory().setContents(tempDeathItems.get(p.getName()));
							p.getInventory().setArmorContents(tempDeathArmour.get(p.getName()));
							// Both entries are cleared so the next killed death can store a fresh
							// set.
							tempDeathArmour.remove(p.getName());
							tempDeathItems.remove(p.getName());
						}
					}}.runTaskLater(plugin, 5);
			}
		}
	}

}
