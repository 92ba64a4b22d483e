/*
 * Checks that with TagAPI present, toggling PVP refreshes name tags so others see the player in
 * dark red while PVP is on, and that without TagAPI nothing is refreshed.
 */
package net.daltevik.chinwe.CombatControl;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertThat;

import org.junit.Test;

public class NameTagTest extends PartServer {

	@Test
	public void othersSeeTheNameTagDarkRedWhilePvpIsOn() throws Exception {
		// newServer(true) and enable() are used instead of start(), which always passes false for
		// TagAPI.
		newServer(true);
		assertThat(enable(), containsString("[INFO] [CombatControl] TagAPI found, enabling coloured nametags..."));
		run("join alice", "join bob");
		assertThat(run("alice /pvp"), containsString("bob sees alice's name tag: alice in DARK_RED"));
		// The plain name followed by a newline shows no colour once PVP is off.
		assertThat(run("/pvpadmin set alice false"), containsString("bob sees alice's name tag: alice\n"));
	}

	@Test
	public void withoutTagAPINothingIsRefreshed() throws Exception {
		assertThat(start(), containsString("[WARNING] [CombatControl] TagAPI not found, disabling coloured nametags..."));
		run("join alice", "join bob");
		assertThat(run("alice /pvp"), not(containsString("name tag")));
	}
}
