/*
 * Checks the per-world PVP rules applied on join and on world change, and that gamemodeTeam
 * cancels fights between players who share a game mode.
 */
package net.daltevik.chinwe.CombatControl;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertThat;

import org.junit.Test;

public class WorldRulesTest extends PartServer {

	@Test
	public void enabledAndDisabledWorldsSetPvpOnJoinAndWorldChange() throws Exception {
		// 'both' is in both lists, so moving there below neither enables nor disables PVP.
		write("worlds.yml", "enabledWorlds: [arena, both]", "disabledWorlds: [lobby, both]");
		start();
		assertThat(run("join alice arena"), containsString("[alice] Travelling to this world enabled your PVP!"));
		assertThat(run("/pvpadmin check alice"), containsString("alice has PVP enabled!"));
		assertThat(run("world alice lobby"), containsString("[alice] Travelling to this world disabled your PVP!"));
		assertThat(run("/pvpadmin check alice"), containsString("alice has PVP disabled!"));
		assertThat(run("world alice both"), not(containsString("Travelling")));
		// bob holds cc.forceExempt, so entering a forced world leaves his PVP alone; carol is only
		// an operator and is still forced.
		run("join bob", "perm bob cc.forceExempt true", "join carol", "op carol");
		assertThat(run("world bob arena"), not(containsString("Travelling")));
		assertThat(run("world carol arena"), containsString("[carol] Travelling to this world enabled your PVP!"));
	}

	@Test
	public void gamemodeTeamSparesPlayersInTheSameGameMode() throws Exception {
		// commandCooldown 0 lets bob turn PVP off right away below.
		start("gamemodeTeam: true", "commandCooldown: 0");
		run("join alice", "join bob", "join carol", "alice /pvp", "bob /pvp");
		assertThat(run("hit alice bob"), containsString("alice hits bob: cancelled"));
		String spared = run("shoot alice bob arrow", "fish alice bob");
		assertThat(spared, containsString("alice's arrow hits bob: cancelled"));
		assertThat(spared, containsString("alice's rod catches bob: cancelled"));
		assertThat(spared, not(containsString("velocity")));
		assertThat(run("bob /pvp"), containsString("[bob] PVP disabled!"));
		// Turns bob's PVP back on, then moves him to creative so the two no longer share a game
		// mode.
		run("bob /pvp", "gamemode bob creative");
		assertThat(run("hit alice bob"), containsString("alice hits bob: went through"));
		// Cancelled because carol, one of those hit, has PVP off.
		assertThat(run("splash alice harm carol bob"), containsString("cancelled"));
	}
}
