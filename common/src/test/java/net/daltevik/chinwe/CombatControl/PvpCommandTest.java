/*
 * Checks /pvp. Turning PVP on prints a hint and an effect, and turning it off is refused until the
 * cooldown is over. The console, locked players and extra arguments are refused.
 */
package net.daltevik.chinwe.CombatControl;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertThat;

import org.junit.Test;

public class PvpCommandTest extends PartServer {

	@Test
	public void togglesPvpOnThenOffOnceTheCooldownIsOver() throws Exception {
		start();
		run("join alice");
		String on = run("alice /pvp");
		assertThat(on, containsString("[alice] PVP enabled!\n[alice] Your opponent must also have PVP enabled to fight!"));
		assertThat(on, containsString("effect SMOKE"));
		assertThat(run("/pvpadmin check alice"), containsString("alice has PVP enabled!"));
		// Turning PVP on started a one-second cooldown on turning it off again.
		assertThat(run("alice /pvp"), containsString("[alice] Wait 1 seconds before disabling PVP..."));
		// 1100 ms outlasts the one-second cooldown with a 100 ms margin.
		Thread.sleep(1100);
		assertThat(run("alice /pvp"), containsString("[alice] PVP disabled!"));
		assertThat(run("/pvpadmin check alice"), containsString("alice has PVP disabled!"));
	}

	@Test
	public void refusesTheConsoleLockedPlayersAndArguments() throws Exception {
		start();
		run("join alice", "/pvpadmin lock alice s");
		assertThat(run("/pvp"), containsString("[console] You must be a player to use that command!"));
		assertThat(run("alice /pvp"), containsString("[alice] You can't enable PVP as you've been locked!"));
		run("/pvpadmin set alice true");
		// The admin set alice's PVP on, but she is still locked, so the refusal now speaks of
		// disabling.
		assertThat(run("alice /pvp"), containsString("[alice] You can't disable PVP as you've been locked!"));
		// An argument is refused with the usage line, and the state stays on.
		assertThat(run("alice /pvp now"), containsString("[alice] Invalid input!\n[alice] /pvp"));
		assertThat(run("/pvpadmin check alice"), containsString("alice has PVP enabled!"));
		assertThat(run("alice /pvp"), not(containsString("PVP disabled!")));
	}
}
