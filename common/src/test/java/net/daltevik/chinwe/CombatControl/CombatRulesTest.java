/*
 * Checks the combat rules between players. Melee, player projectiles, rod catches and harmful
 * splash potions are cancelled unless the players involved have PVP on, while non-player sources
 * are let through. Hits start cooldowns for attacker and victim, and with killOnLog a player who
 * quits during a cooldown is killed and the kill is broadcast.
 */
package net.daltevik.chinwe.CombatControl;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertThat;

import org.junit.Test;

public class CombatRulesTest extends PartServer {

	@Test
	public void meleeNeedsBothPlayersOptedInAndStartsBothCooldowns() throws Exception {
		start();
		run("join alice", "join bob", "alice /pvp");
		// Hits are cancelled in either direction while bob has PVP off.
		assertThat(run("hit alice bob"), containsString("alice hits bob: cancelled"));
		assertThat(run("hit bob alice"), containsString("bob hits alice: cancelled"));
		run("bob /pvp");
		assertThat(run("hit alice bob"), containsString("alice hits bob: went through"));
		// The hit gave both attacker and victim a cooldown, so neither can turn PVP off yet.
		assertThat(run("alice /pvp"), containsString("[alice] Wait 10 seconds before disabling PVP..."));
		assertThat(run("bob /pvp"), containsString("[bob] Wait 10 seconds before disabling PVP..."));
	}

	@Test
	public void projectilesOfPlayersPushTheVictimAlongTheShootersFacing() throws Exception {
		start();
		run("join alice", "join bob", "alice /pvp", "bob /pvp");
		String shot = run("shoot alice bob arrow");
		// Knockback follows alice's facing; a cancelled shot further down gives no velocity line
		// at all.
		assertThat(shot, containsString("bob's velocity is now (0.00, 0.30, 1.50)"));
		assertThat(shot, containsString("alice's arrow hits bob: went through"));
		// Being shot starts the victim's cooldown too.
		assertThat(run("bob /pvp"), containsString("[bob] Wait 10 seconds before disabling PVP..."));
		run("/pvpadmin set bob false");
		String refused = run("shoot alice bob snowball");
		assertThat(refused, containsString("alice's snowball hits bob: cancelled"));
		assertThat(refused, not(containsString("velocity")));
		// A dispenser is no player, so its egg goes through even though bob has PVP off.
		assertThat(run("shoot dispenser bob egg"), containsString("dispenser's egg hits bob: went through"));
	}

	@Test
	public void rodPullsTheVictimTowardTheFisherWhenBothOptedIn() throws Exception {
		start();
		run("join alice", "join bob", "alice /pvp", "bob /pvp");
		String pull = run("fish alice bob");
		// The pull points from bob toward alice, here along negative x.
		assertThat(pull, containsString("bob's velocity is now (-1.20, 0.10, 0.00)"));
		assertThat(pull, containsString("alice's rod catches bob: went through"));
		run("/pvpadmin set bob false");
		assertThat(run("fish alice bob"), containsString("alice's rod catches bob: cancelled"));
		// The rule holds both ways, so bob's rod is refused too.
		assertThat(run("fish bob alice"), containsString("bob's rod catches alice: cancelled"));
	}

	@Test
	public void harmfulSplashIsCancelledWhenTheThrowerOrAnyoneHitHasPvpOff() throws Exception {
		start();
		run("join alice", "join bob", "join carol", "alice /pvp", "bob /pvp");
		assertThat(run("splash alice poison bob"), containsString("went through"));
		// Cancelled since carol, one of those hit, has PVP off.
		assertThat(run("splash alice weakness bob carol"), containsString("cancelled"));
		// A thrower with PVP off can't splash a harmful potion either.
		assertThat(run("splash carol harm alice"), containsString("cancelled"));
		// speed is not harmful, so carol's splash goes through even with her PVP off.
		assertThat(run("splash carol speed alice bob"), containsString("went through"));
		// A dispenser thrower is no player and is let through.
		assertThat(run("splash dispenser slow carol"), containsString("went through"));
	}

	@Test
	public void quittingDuringACooldownIsBroadcastAndTurnsPvpOff() throws Exception {
		start("killOnLog: true");
		run("join alice", "join bob", "alice /pvp", "bob /pvp", "hit alice bob");
		String quit = run("quit alice");
		assertThat(quit, containsString("alice died"));
		assertThat(quit, containsString("[broadcast] alice PVP logged and was killed!"));
		run("join alice");
		// After the kill, alice rejoins with PVP off.
		assertThat(run("/pvpadmin check alice"), containsString("alice has PVP disabled!"));
		// With both cooldowns at 0 the next hit starts none, so bob's quit below must bring no
		// kill and no broadcast.
		write("config.yml", "killOnLog: true", "attackCooldown: 0", "victimCooldown: 0");
		run("/pvpadmin reload", "alice /pvp", "hit alice bob");
		String calmQuit = run("quit bob");
		assertThat(calmQuit, not(containsString("[broadcast]")));
		assertThat(calmQuit, not(containsString("bob died")));
		// PVP set by an admin, with no fight, also brings no kill on quit; the quit must not fail
		// in a listener, and bob rejoins with PVP off.
		run("join bob", "/pvpadmin set bob true");
		String setQuit = run("quit bob");
		assertThat(setQuit, not(containsString("Could not pass event")));
		assertThat(setQuit, not(containsString("bob died")));
		run("join bob");
		assertThat(run("/pvpadmin check bob"), containsString("bob has PVP disabled!"));
	}
}
