package net.daltevik.chinwe.CombatControl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.bukkit.ChatColor;
import org.bukkit.plugin.PluginDescriptionFile;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import standin.StandInServer;

/**
 * Starts this part, as compiled into target/classes, in the stand-in server of stubs/, in a folder
 * of its own. 002 gets the CraftBukkit v1_5_R3 players it is built for.
 */
public abstract class PartServer {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	protected StandInServer server;

	protected static String version() throws IOException {
		try (InputStream in = new FileInputStream("target/classes/plugin.yml")) {
			return new PluginDescriptionFile(in).getVersion();
		}
	}

	protected File dataFile(String name) {
		return new File(folder.getRoot(), "plugins/CombatControl/" + name);
	}

	protected void write(String name, String... lines) throws IOException {
		dataFile(name).getParentFile().mkdirs();
		Files.write(dataFile(name).toPath(), Arrays.asList(lines));
	}

	protected String read(String name) throws IOException {
		return new String(Files.readAllBytes(dataFile(name).toPath()), "UTF-8");
	}

	// A server with the part not yet enabled.
	protected StandInServer newServer(boolean withTagAPI) throws IOException {
		server = new StandInServer(folder.getRoot(), withTagAPI, version().equals("1.1") ? "v1_5_R3" : "v1_6_R2", null);
		return server;
	}

	// Enables the part on the server and answers the log so far.
	protected String enable() throws Exception {
		server.enable(new File("target/classes"));
		return ChatColor.stripColor(String.join("\n", server.output()));
	}

	// Starts the part with these lines as its config.yml; the keys they lack come from the jar's.
	protected String start(String... configLines) throws Exception {
		if (configLines.length > 0) {
			write("config.yml", configLines);
		}
		newServer(false);
		return enable();
	}

	// Runs console lines and answers what they printed.
	protected String run(String... lines) {
		StringBuilder printed = new StringBuilder();
		for (String line : lines) {
			printed.append(server.run(line)).append('\n');
		}
		return printed.toString();
	}
}
