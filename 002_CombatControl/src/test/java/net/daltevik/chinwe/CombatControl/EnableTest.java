/*
 * Checks that enabling writes config.yml and messages.yml only when they are missing, and that
 * defaultState sets the PVP of joining players and is read again on reload.
 */
package net.daltevik.chinwe.CombatControl;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class EnableTest extends PartServer {

	@Test
	public void createsConfigAndMessagesOnlyWhenMissing() throws Exception {
		String log = start();
		assertThat(log, containsString("[WARNING] [CombatControl] messages.yml not found, creating..."));
		// The written config.yml must equal the jar's default byte for byte.
		assertEquals(new String(Files.readAllBytes(Paths.get("src/main/resources/config.yml")), "UTF-8"), read("config.yml"));
		assertThat(read("messages.yml"), containsString("waitBeforeDisabling: Wait <seconds> seconds before disabling PVP..."));
		// The edited template must come through in the /pvp output below.
		write("messages.yml", "pvpToggled: PVP now <toggle>", "toggles:", "  enable: 'on'");
		log = start();
		assertThat(log, containsString("[INFO] [CombatControl] messages.yml found, loading messages..."));
		// Both files exist on this start, so no creation warning may appear.
		assertThat(log, not(containsString("creating")));
		run("join alice");
		assertThat(run("alice /pvp"), containsString("[alice] PVP now on"));
	}

	@Test
	public void defaultStateTurnsPvpOnForPlayersWhoJoin() throws Exception {
		start("defaultState: true");
		run("join alice");
		assertThat(run("/pvpadmin check alice"), containsString("alice has PVP enabled!"));
		// After this reload, bob joins with PVP off under the new defaultState.
		write("config.yml", "defaultState: false");
		run("/pvpadmin reload", "join bob");
		assertThat(run("/pvpadmin check bob"), containsString("bob has PVP disabled!"));
	}
}
