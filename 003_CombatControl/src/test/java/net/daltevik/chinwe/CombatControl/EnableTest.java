/*
 * Checks that the default config.yml is copied only when missing, and that an edited one is kept
 * unchanged and used.
 */
package net.daltevik.chinwe.CombatControl;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class EnableTest extends PartServer {

	@Test
	public void copiesTheDefaultConfigOnlyWhenMissing() throws Exception {
		start();
		assertEquals(new String(Files.readAllBytes(Paths.get("src/main/resources/config.yml")), "UTF-8"), read("config.yml"));
		write("config.yml", "projectileKnockbackMultiplier: 2");
		start();
		assertEquals("projectileKnockbackMultiplier: 2\n", read("config.yml"));
		run("join alice", "join bob", "alice /pvp", "bob /pvp");
		// With multiplier 2 the victim's velocity is (0.00, 0.40, 2.00); AdminCommandTest expects
		// (0.00, 0.60, 3.00) for 3.
		assertThat(run("shoot alice bob arrow"), containsString("bob's velocity is now (0.00, 0.40, 2.00)"));
	}
}
