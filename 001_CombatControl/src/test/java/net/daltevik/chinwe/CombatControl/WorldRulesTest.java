package net.daltevik.chinwe.CombatControl;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertThat;

import org.junit.Test;

public class WorldRulesTest extends PartServer {

	@Test
	public void enabledAndDisabledWorldsSetPvpOnJoinAndWorldChange() throws Exception {
		write("worlds.yml", "enabledWorlds: [arena, both]", "disabledWorlds: [lobby, both]");
		start();
		assertThat(run("join alice arena"), containsString("[alice] Travelling to this world enabled your PVP!"));
		assertThat(run("/pvpadmin check alice"), containsString("alice has PVP enabled!"));
		assertThat(run("world alice lobby"), containsString("[alice] Travelling to this world disabled your PVP!"));
		assertThat(run("/pvpadmin check alice"), containsString("alice has PVP disabled!"));
		assertThat(run("world alice both"), not(containsString("Travelling")));
		run("join bob", "perm bob cc.forceExempt true", "join carol", "op carol");
		assertThat(run("world bob arena"), not(containsString("Travelling")));
		assertThat(run("world carol arena"), containsString("[carol] Travelling to this world enabled your PVP!"));
	}

	@Test
	public void gamemodeTeamSparesPlayersInTheSameGameMode() throws Exception {
		start("gamemodeTeam: true");
		run("join alice", "join bob", "alice /pvp", "bob /pvp");
		assertThat(run("hit alice bob"), containsString("alice hits bob: cancelled"));
		assertThat(run("shoot alice bob arrow"), containsString("alice's arrow hits bob: cancelled"));
		run("gamemode bob creative");
		assertThat(run("hit alice bob"), containsString("alice hits bob: went through"));
	}
}
