/*
 * Checks that /pvpadmin reload recreates deleted data files, applies an edited worlds.yml at once,
 * and reports a worlds.yml that can't be parsed.
 */
package net.daltevik.chinwe.CombatControl;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ReloadTest extends PartServer {

	@Test
	public void reloadRecreatesDeletedFilesAndAppliesEditedWorlds() throws Exception {
		start();
		// The && chain stops at the first failed delete, so this also proves all three files
		// existed after start.
		assertTrue(dataFile("messages.yml").delete() && dataFile("worlds.yml").delete() && dataFile("config.yml").delete());
		write("worlds.yml", "enabledWorlds: [arena]");
		run("/pvpadmin reload");
		assertTrue(dataFile("messages.yml").exists() && dataFile("config.yml").exists());
		assertThat(run("join alice arena"), containsString("[alice] Travelling to this world enabled your PVP!"));
		assertTrue(dataFile("worlds.yml").delete());
		run("/pvpadmin reload");
		assertThat(read("worlds.yml"), containsString("- another_world"));
		// The missing closing bracket makes the YAML invalid.
		write("worlds.yml", "enabledWorlds: [arena");
		assertThat(run("/pvpadmin reload"), containsString("Could not load worlds.yml"));
	}
}
