/*
 * Checks what enabling does with config.yml, messages.yml and worlds.yml. A first start in an
 * empty folder logs a creation warning for each file, starts metrics and reports no outdated
 * config. A second start on the same folder loads the files it finds. The second test feeds an old
 * configVersion and a world placed in both lists, and checks that both warnings reach the log on
 * enable and, on reload, only operators.
 */
package net.daltevik.chinwe.CombatControl;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.CoreMatchers.startsWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class EnableTest extends PartServer {

	@Test
	public void createsTheThreeFilesOnlyWhenMissingAndStartsMetrics() throws Exception {
		String log = start();
		assertThat(log, containsString("[WARNING] [CombatControl] config.yml not found, creating..."));
		assertThat(log, containsString("[WARNING] [CombatControl] messages.yml not found, creating..."));
		assertThat(log, containsString("[WARNING] [CombatControl] worlds.yml not found, creating..."));
		assertThat(log, containsString("[INFO] [CombatControl] Metrics started"));
		assertThat(log, not(containsString("out of date")));
		// The written config.yml must match the jar's default byte for byte, read here from the
		// source resources.
		assertEquals(new String(Files.readAllBytes(Paths.get("src/main/resources/config.yml")), "UTF-8"), read("config.yml"));
		assertThat(read("messages.yml"), containsString("noToggleWorld: Sorry, you can't toggle PVP in this world!"));
		assertThat(read("worlds.yml"), startsWith("# noToggleWorlds: worlds where players without permission 'cc.noToggleExempt' cannot toggle PVP."));
		// Only two keys are written; the /pvp output below shows the edited pvpToggled template in
		// use, with <toggle> filled from toggles.enable.
		write("messages.yml", "pvpToggled: PVP now <toggle>", "toggles:", "  enable: 'on'");
		// All three files exist now, so this start must log the found-and-loading lines instead of
		// creation warnings.
		log = start();
		assertThat(log, containsString("[INFO] [CombatControl] config.yml found and loaded!"));
		assertThat(log, containsString("[INFO] [CombatControl] messages.yml found, loading messages..."));
		assertThat(log, containsString("[INFO] [CombatControl] worlds.yml found, loading worlds..."));
		run("join alice");
		assertThat(run("alice /pvp"), containsString("[alice] PVP now on"));
	}

	@Test
	public void warnsAboutAnOldConfigAndAWorldInBothLists() throws Exception {
		write("worlds.yml", "enabledWorlds: [arena]", "disabledWorlds: [arena]");
		String log = start("configVersion: 1.1");
		assertThat(log, containsString("[WARNING] Your config.yml is out of date! Please delete it and use /pvpadmin reload to regenerate it!"));
		assertThat(log, containsString("[WARNING] It seems that world \"arena\" is in the enabled and disabled list! Please don't have worlds in both lists!"));
		// alice is an operator and bob is not, so the reload below shows the warnings go to alice
		// only.
		run("join alice", "op alice", "join bob");
		String reload = run("/pvpadmin reload");
		assertThat(reload, containsString("[alice] [CombatControl] Your config.yml is out of date!"));
		assertThat(reload, containsString("[alice] [CombatControl] It seems that world \"arena\" is in the enabled and disabled list!"));
		assertThat(reload, not(containsString("[bob]")));
	}
}
