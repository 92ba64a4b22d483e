/*
 * Covers the /pvpadmin worlds subcommands. Add and remove change the lists at once and rewrite
 * worlds.yml. List shows each list and marks worlds found in both the enabled and disabled lists.
 * Check reports the caller's own world. The last test checks that a no-toggle world blocks /pvp
 * unless the player holds cc.noToggleExempt.
 */
package net.daltevik.chinwe.CombatControl;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.CoreMatchers.startsWith;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

import org.bukkit.ChatColor;
import org.junit.Test;

public class WorldsTest extends PartServer {

	@Test
	public void addAndRemoveChangeTheListsAtOnceAndSaveThem() throws Exception {
		start();
		// With no arguments the subcommand prints its usage; in the calls below, list number 1
		// picks enabledWorlds and 0 picks noToggleWorlds.
		assertThat(run("/pvpadmin worlds"), containsString("[console] ...add worldname [0 | 1 | 2] Add a world!"));
		assertThat(run("/pvpadmin worlds add arena 1"), containsString("[console] World arena was added to enabledWorlds!"));
		// Saving keeps the header comment at the top of worlds.yml.
		assertThat(read("worlds.yml"), startsWith("# noToggleWorlds: worlds where players"));
		assertThat(read("worlds.yml"), containsString("- arena"));
		assertThat(run("join alice arena"), containsString("[alice] Travelling to this world enabled your PVP!"));
		// A world already in enabledWorlds is refused even when another list number is given.
		assertThat(run("/pvpadmin worlds add arena 2"), containsString("[console] arena is already in enabledWorlds!"));
		// some_world is in the worlds.yml written on first start.
		assertThat(run("/pvpadmin worlds add some_world 0"), containsString("[console] some_world is already in noToggleWorlds!"));
		// 3 is out of range and remove without a list number is incomplete; both answer with the
		// usage line.
		assertThat(run("/pvpadmin worlds add arena 3"), containsString("[console] /pvpadmin worlds add [worldname] [0 | 1 | 2]"));
		assertThat(run("/pvpadmin worlds remove arena"), containsString("[console] /pvpadmin worlds remove [worldname] [0 | 1]"));
		assertThat(run("/pvpadmin worlds remove arena 1"), containsString("[console] World arena removed from enabledWorlds!"));
		assertThat(read("worlds.yml"), not(containsString("arena")));
		assertThat(run("/pvpadmin worlds remove arena 1"), containsString("[console] arena isn't on the worlds list!"));
		// Removing from list 0 checks noToggleWorlds on its own.
		assertThat(run("/pvpadmin worlds remove arena 0"), containsString("[console] arena isn't on the noToggleWorlds list!"));
		assertThat(run("alice /pvpadmin worlds add arena 1"), containsString("[alice] You don't have permission to do that!"));
	}

	@Test
	public void listMarksWorldsInBothListsAndCheckTellsAPlayerItsWorld() throws Exception {
		// noToggleWorlds is empty, and 'both' sits in both the enabled and the disabled list.
		write("worlds.yml", "noToggleWorlds: []", "enabledWorlds: [arena, both]", "disabledWorlds: [both]");
		start();
		String list = run("/pvpadmin worlds list");
		assertThat(list, containsString("No-toggle worlds\n[console] No worlds here!\n[console] Enabled worlds\n[console] - arena"));
		// The raw server output is joined here to check colour codes: a world in both lists is
		// shown dark red, one in a single list gray.
		String raw = String.join("\n", server.output());
		assertTrue(raw.contains(ChatColor.GRAY + "- " + ChatColor.DARK_RED + "both"));
		assertTrue(raw.contains(ChatColor.GRAY + "- " + ChatColor.GRAY + "arena"));
		run("join alice arena", "op alice");
		String check = run("alice /pvpadmin worlds check");
		assertThat(check, containsString("[alice] Your current world's PVP state: enabled"));
		assertThat(check, containsString("[alice] Toggling PVP state is: allowed"));
		// check needs a player, since it reports the caller's own world.
		assertThat(run("/pvpadmin worlds check"), containsString("[console] You must be a player to use that command!"));
	}

	@Test
	public void pvpCannotBeToggledInANoToggleWorldWithoutTheExemption() throws Exception {
		write("worlds.yml", "noToggleWorlds: [calm]");
		start();
		run("join alice calm", "op alice");
		assertThat(run("alice /pvp"), containsString("[alice] Sorry, you can't toggle PVP in this world!"));
		// The exemption lifts the block, which being an operator alone did not.
		run("perm alice cc.noToggleExempt true");
		assertThat(run("alice /pvp"), containsString("[alice] PVP enabled!"));
	}
}
