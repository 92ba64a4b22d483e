/*
 * Enforces the opt-in rule from CombatControl: a player hit, a listed projectile hit, a
 * fishing-rod pull or a harmful splash between players is allowed only when both names are in
 * CombatControl.playerList, and otherwise cancelled. Allowed hits record cooldowns for victim and
 * attacker under the shared "pvpCooldown" key. /pvp reads that key to stop a player disabling PVP
 * mid-fight, and onDisconnect reads it to detect combat logging. Projectile and rod hits also push
 * the victim, using the configured multiplier or fixed values.
 */
package net.daltevik.chinwe.CombatControl;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PotionSplashEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

/**
 * This class tasks with the event handling of CombatControl.
 */
public class CombatListener implements Listener {
	
	/**
	 * This handles PVP and provides knockback to the victim if projectile was used.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPvp(EntityDamageByEntityEvent event) {
		// HIGHEST priority runs this decision after most other handlers, and setCancelled(false)
		// reverses an earlier cancellation when both players opted in.
		if(event.getEntity() instanceof Player && event.getDamager() instanceof Player) {
				Player attacker = (Player) event.getDamager();
				Player victim = (Player) event.getEntity();
				if(CombatControl.playerList.contains(attacker.getName()) && CombatControl.playerList.contains(victim.getName())) {
					event.setCancelled(false);
					Cooldown.addCooldown("pvpCooldown", victim.getName(), CombatControl.victimCooldown);
					Cooldown.addCooldown("pvpCooldown", attacker.getName(), CombatControl.attackCooldown);
				} else {
					event.setCancelled(true);
				}
		}
		if(event.getEntity() instanceof Player && event.getDamager() instanceof Projectile) {
				Player victim = (Player) event.getEntity();
				Projectile proj = (Projectile) event.getDamager();
				EntityType type = event.getDamager().getType();
				// Only these four projectile types are judged here. Projectiles shot by
				// non-players leave the event untouched.
				if(type.equals(EntityType.ARROW) || type.equals(EntityType.EGG) || type.equals(EntityType.FISHING_HOOK) || type.equals(EntityType.SNOWBALL)) {
					if(proj.getShooter() instanceof Player) {
						Player shooter = (Player) proj.getShooter();
						if(CombatControl.playerList.contains(shooter.getName()) && CombatControl.playerList.contains(victim.getName())) {
							event.setCancelled(false);
							// Example: with a multiplier of 1.5 and the shooter looking level
							// along +X, the victim gains (1.5, 0, 0) plus 0.3 upward.
							victim.setVelocity(victim.getVelocity().add(shooter.getLocation().getDirection().multiply(CombatControl.projectileKnockbackMultiplier)).add(new Vector(0,0.2*CombatControl.projectileKnockbackMultiplier,0)));
							Cooldown.addCooldown("pvpCooldown", victim.getName(), CombatControl.victimCooldown);
							Cooldown.addCooldown("pvpCooldown", shooter.getName(), CombatControl.attackCooldown);
						} else {
							event.setCancelled(true);
						}
					}
				}
		}
	}
	
    /**
     * This handles fishing mechanics.
     */
    @EventHandler
    public void onFish(PlayerFishEvent event) {
    	if(event.getCaught() instanceof Player) {
    		Player victim = (Player) event.getCaught();
    		if(CombatControl.playerList.contains(event.getPlayer().getName()) && CombatControl.playerList.contains(victim.getName())) {
    			event.setCancelled(false);
    			// The vector points from the victim toward the fisher and is normalised, so the
    			// 1.2 pull has the same strength at any distance.
    			Vector direction = event.getPlayer().getLocation().toVector().subtract(victim.getLocation().toVector()).normalize();
    			victim.setVelocity(victim.getVelocity().add(direction.multiply(1.2)).add(new Vector(0,0.1,0)));
    			Cooldown.addCooldown("pvpCooldown", victim.getName(), CombatControl.victimCooldown);
				Cooldown.addCooldown("pvpCooldown", event.getPlayer().getName(), CombatControl.attackCooldown);
    		} else event.setCancelled(true);
    	}
    }
    
    /**
     * This handles the splash potion effects causing players to take damage from players without PVP.
     */
	@EventHandler
    public void onPotion(PotionSplashEvent event) {
		for(PotionEffect pe : event.getPotion().getEffects()) {
			if(pe.getType().equals(PotionEffectType.HARM) || pe.getType().equals(PotionEffectType.POISON) || pe.getType().equals(PotionEffectType.SLOW) || pe.getType().equals(PotionEffectType.WEAKNESS)) {
				// A non-player thrower leaves the splash alone; break is enough because the
				// shooter is the same for every effect.
				if(!(event.getEntity().getShooter() instanceof Player)) break;
				Player thrower = (Player) event.getEntity().getShooter();
				for(Entity e : event.getAffectedEntities()) {
					if(e instanceof Player) {
						Player target = (Player) e;
						if(!(CombatControl.playerList.contains(target.getName())) || !(CombatControl.playerList.contains(thrower.getName()))) {
							// One unlisted player in range cancels the whole splash, sparing every
							// listed player in range too.
							event.setCancelled(true);
						}
					}
				}
			}
		}
    }
	
    /**
     * This handles the disconnection of a player, reminds players that the attacker has combat logged...
     * ...and can choose whether to kill them on log or not.
     */
    @EventHandler
    public void onDisconnect(PlayerQuitEvent event) {
    	if(CombatControl.playerList.contains(event.getPlayer().getName())) {
			Player p = event.getPlayer();
			String andWasKilled = (CombatControl.killOnLog ? " and was killed!" : "!");
			// The kill and the alert happen only while a cooldown from recent combat is still
			// running. A player whose PVP was set by an admin may have no cooldown at all.
			PlayerCooldown pc = Cooldown.getCooldown("pvpCooldown", p.getName());
			boolean inCombat = pc != null && !pc.isOver();
			// Health is set to 0 while the player is still present, before the quit finishes.
			if(CombatControl.killOnLog && inCombat) p.setHealth(0);
			if(CombatControl.broadcastPvpLogAlert && inCombat) {
				Bukkit.broadcastMessage(ChatColor.RED + p.getName() + " PVP logged" + andWasKilled);
			}
			// Removed on quit, so a returning player starts with PVP off.
			CombatControl.playerList.remove(p.getName());
    	}
    }
}
