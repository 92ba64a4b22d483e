/*
 * Checks death handling. With keepItems, a player killed by another drops nothing and gets the
 * items back five ticks after respawning. With instantRespawn, the player comes back at once, but
 * not when the killer has PVP off. Both tests are skipped when plugin.yml reports version 1.0.
 */
package net.daltevik.chinwe.CombatControl;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertThat;
import static org.junit.Assume.assumeFalse;

import org.junit.Before;
import org.junit.Test;

public class DeathTest extends PartServer {

	@Before
	public void onlyWhereDeathIsHandled() throws Exception {
		assumeFalse("003 does not handle deaths", version().equals("1.0"));
	}

	@Test
	public void itemsKilledByAPlayerComeBackFiveTicksAfterRespawn() throws Exception {
		start("keepItems: true", "instantRespawn: false");
		run("join alice", "join bob", "alice /pvp", "bob /pvp", "give alice diamond 3", "give alice iron_helmet");
		assertThat(run("kill alice bob"), containsString("alice drops nothing"));
		// After four ticks the items are still held back; the fifth tick returns them.
		run("respawn alice", "tick 4");
		assertThat(run("inv alice"), containsString("alice has nothing"));
		run("tick");
		assertThat(run("inv alice"), containsString("alice has [diamond x3, iron_helmet x1]"));
		run("give alice stick");
		// A death with no killer drops everything, the restored items included.
		assertThat(run("kill alice"), containsString("alice drops [diamond x3, stick x1, iron_helmet x1]"));
	}

	@Test
	public void instantRespawnBringsThePlayerBackAtOnce() throws Exception {
		start("instantRespawn: true");
		run("join alice", "join bob", "alice /pvp", "bob /pvp");
		String death = run("kill alice bob");
		assertThat(death, containsString("alice respawned"));
		// The instant respawn also plays a pickup sound to the player.
		assertThat(death, containsString("alice hears ORB_PICKUP"));
		run("/pvpadmin set bob false");
		assertThat(run("kill bob alice"), not(containsString("respawned")));
	}
}
