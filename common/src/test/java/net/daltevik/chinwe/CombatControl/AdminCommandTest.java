/*
 * Exercises each /pvpadmin subcommand from the console and from players. Help shows only what the
 * sender's permissions allow. List and check report PVP states. Set and lock change one player or
 * all players and tell them who did it. Reload applies an edited config.yml and messages.yml. The
 * tests of set *, lock * and messages.yml are skipped when the compiled plugin.yml reports version
 * 1.0.
 */
package net.daltevik.chinwe.CombatControl;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertThat;
import static org.junit.Assume.assumeFalse;

import org.junit.Test;

public class AdminCommandTest extends PartServer {

	@Test
	public void helpShowsSetLockAndReloadOnlyWithTheirPermission() throws Exception {
		start();
		// bob holds only cc.pvpadmin.lock and carol holds cc.pvpadmin.*, so bob sees the lock line
		// but not set, and carol sees set, lock and reload.
		run("join alice", "join bob", "perm bob cc.pvpadmin.lock true", "join carol", "perm carol cc.pvpadmin.* true");
		String alice = run("alice /pvpadmin");
		assertThat(alice, containsString("[alice] ...list List players with PVP enabled!"));
		assertThat(alice, containsString("[alice] ...check Check if a specific player has PVP enabled!"));
		assertThat(alice, not(containsString("...set")));
		assertThat(alice, not(containsString("...lock")));
		assertThat(alice, not(containsString("...reload")));
		String bob = run("bob /pvpadmin");
		assertThat(bob, containsString("[bob] ...lock"));
		assertThat(bob, not(containsString("...set")));
		String carol = run("carol /pvpadmin");
		assertThat(carol, containsString("[carol] ...set"));
		assertThat(carol, containsString("[carol] ...lock"));
		assertThat(carol, containsString("[carol] ...reload"));
	}

	@Test
	public void listNamesThePlayersWithPvpOn() throws Exception {
		start();
		// The trailing newline shows that no names follow when the count is 0.
		assertThat(run("/pvpadmin list"), containsString("[console] There are 0 players with PVP enabled.\n"));
		run("join alice", "join bob", "join carol", "alice /pvp", "bob /pvp");
		// Names are separated by two spaces; carol can run list even with her own PVP off.
		assertThat(run("carol /pvpadmin list"), containsString("[carol] There are 2 players with PVP enabled: alice  bob\n"));
	}

	@Test
	public void checkFindsPlayersByTheStartOfTheirNameAndRefusesOthers() throws Exception {
		start();
		assertThat(run("/pvpadmin check alice"), containsString("[console] alice isn't online!"));
		run("join alice", "alice /pvp");
		// A name prefix is enough: 'al' finds the online alice.
		assertThat(run("/pvpadmin check al"), containsString("[console] alice has PVP enabled!"));
	}

	@Test
	public void setChangesAPlayersPvpAndRefusesWhatItCannotDo() throws Exception {
		start();
		run("join alice", "join bob");
		// bob has no set permission until cc.pvpadmin.set is granted below.
		assertThat(run("bob /pvpadmin set alice true"), containsString("[bob] You don't have permission to do that!"));
		assertThat(run("/pvpadmin set carol true"), containsString("[console] carol isn't online!"));
		// Only true or false is accepted; 'yes' is refused, while TRUE below is accepted, so case
		// is ignored.
		assertThat(run("/pvpadmin set alice yes"), containsString("[console] True/false only!"));
		String set = run("/pvpadmin set alice true");
		assertThat(set, containsString("[console] You enabled alice's PVP!"));
		// The target is told who changed their PVP, shown as CONSOLE when the change came from the
		// console.
		assertThat(set, containsString("[alice] CONSOLE enabled your PVP!"));
		// Setting the state a player already has changes nothing and says so.
		assertThat(run("/pvpadmin set alice TRUE"), containsString("[console] alice already has PVP enabled!"));
		run("perm bob cc.pvpadmin.set true");
		String unset = run("bob /pvpadmin set alice false");
		assertThat(unset, containsString("[bob] You disabled alice's PVP!"));
		assertThat(unset, containsString("[alice] bob disabled your PVP!"));
		assertThat(run("/pvpadmin set alice false"), containsString("[console] alice already has PVP disabled!"));
	}

	@Test
	public void setAllNeedsItsOwnPermission() throws Exception {
		assumeFalse("003 has no set *", version().equals("1.0"));
		start();
		run("join alice", "join bob", "perm bob cc.pvpadmin.set true", "alice /pvp");
		// cc.pvpadmin.set alone does not cover the * target.
		assertThat(run("bob /pvpadmin set * true"), containsString("[bob] You don't have permission to do that!"));
		String set = run("/pvpadmin set * true");
		assertThat(set, containsString("[alice] CONSOLE enabled everyone's PVP!"));
		assertThat(set, containsString("[bob] CONSOLE enabled everyone's PVP!"));
		// Both alice and bob now have PVP on.
		assertThat(run("/pvpadmin list"), containsString("There are 2 players with PVP enabled: alice  bob\n"));
		// Setting a single player still works after set *.
		run("/pvpadmin set alice false");
		assertThat(run("/pvpadmin check alice"), containsString("alice has PVP disabled!"));
	}

	@Test
	public void lockFlipsAndTellsThePlayerUnlessSilent() throws Exception {
		start();
		run("join alice", "join bob");
		assertThat(run("bob /pvpadmin lock alice"), containsString("[bob] You don't have permission to do that!"));
		assertThat(run("/pvpadmin lock carol"), containsString("[console] carol isn't online!"));
		// The trailing s locks alice without telling her.
		String silent = run("/pvpadmin lock alice s");
		assertThat(silent, containsString("[console] You locked alice...silently!"));
		assertThat(silent, not(containsString("[alice]")));
		// A locked player can't toggle; alice has PVP off here, so the refusal speaks of enabling.
		assertThat(run("alice /pvp"), containsString("[alice] You can't enable PVP as you've been locked!"));
		// lock flips the state: locking a locked player unlocks them and, without s, tells them.
		String unlock = run("/pvpadmin lock alice");
		assertThat(unlock, containsString("[console] You unlocked alice!"));
		assertThat(unlock, containsString("[alice] Your PVP toggling was unlocked by CONSOLE!"));
		assertThat(run("alice /pvp"), containsString("[alice] PVP enabled!"));
	}

	@Test
	public void lockAllFlipsEveryoneAndNeedsSomeoneOnline() throws Exception {
		assumeFalse("003 has no lock *", version().equals("1.0"));
		start();
		// With no one online, lock * refuses and says why.
		assertThat(run("/pvpadmin lock *"), containsString("[console] There are no players to lock!"));
		run("join alice", "join bob", "perm bob cc.pvpadmin.lock true");
		// cc.pvpadmin.lock alone does not cover the * target.
		assertThat(run("bob /pvpadmin lock *"), containsString("[bob] You don't have permission to do that!"));
		String lock = run("/pvpadmin lock *");
		assertThat(lock, containsString("[alice] Your PVP toggling was locked by CONSOLE!"));
		assertThat(lock, containsString("[console] You locked all players!"));
		// bob can lock single players, yet lock * locks him too.
		assertThat(run("bob /pvp"), containsString("[bob] You can't enable PVP as you've been locked!"));
	}

	@Test
	public void reloadAppliesTheEditedConfig() throws Exception {
		start();
		run("join alice", "join bob", "alice /pvp", "bob /pvp");
		// Only this key is written before reloading; the expected velocity scales with it, so 3
		// gives (0.00, 0.60, 3.00).
		write("config.yml", "projectileKnockbackMultiplier: 3");
		assertThat(run("/pvpadmin reload"), containsString("[console] Config reloaded!"));
		assertThat(run("shoot alice bob arrow"), containsString("bob's velocity is now (0.00, 0.60, 3.00)"));
	}

	@Test
	public void reloadAppliesTheEditedMessages() throws Exception {
		assumeFalse("003 has no messages.yml", version().equals("1.0"));
		start();
		run("join alice");
		// <toggle> is filled from toggles.enable, which gives 'PVP is switched on now!'.
		write("messages.yml", "pvpToggled: PVP is <toggle> now!", "toggles:", "  enable: switched on");
		run("/pvpadmin reload");
		assertThat(run("alice /pvp"), containsString("[alice] PVP is switched on now!"));
	}
}
