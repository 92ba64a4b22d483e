/*
 * Stand-in for Bukkit's JavaPlugin: the base of a plug-in's main class, set up by the server that
 * loads it. Its config.yml is read from the data folder, with the config.yml in its jar as the
 * defaults.
 */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements CommandExecutor {

	private Server server;
	private PluginDescriptionFile description;
	private File dataFolder;
	private URLClassLoader classLoader;
	private FileConfiguration config;
	private Logger logger;

	// Called by the server that loaded the plug-in, before onEnable.
	public final void init(Server server, PluginDescriptionFile description, File dataFolder, URLClassLoader classLoader) {
		this.server = server;
		this.description = description;
		this.dataFolder = dataFolder;
		this.classLoader = classLoader;
	}

	public String getName() {
		return description.getName();
	}

	public Server getServer() {
		return server;
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	public File getDataFolder() {
		return dataFolder;
	}

	public PluginCommand getCommand(String name) {
		return server.getPluginCommand(name);
	}

	// Writes to the server's log, each message led by the plug-in's name.
	public Logger getLogger() {
		if (logger == null) {
			final String prefix = "[" + getName() + "] ";
			logger = new Logger(getName(), null) {
				@Override
				public void log(LogRecord record) {
					record.setMessage(prefix + record.getMessage());
					super.log(record);
				}
			};
			logger.setParent(server.getLogger());
		}
		return logger;
	}

	public FileConfiguration getConfig() {
		if (config == null) {
			reloadConfig();
		}
		return config;
	}

	public void reloadConfig() {
		config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
		URL defaults = classLoader.findResource("config.yml");
		if (defaults != null) {
			YamlConfiguration defaultConfig = new YamlConfiguration();
			try (InputStream in = defaults.openStream()) {
				defaultConfig.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			} catch (IOException e) {
				getLogger().severe("Could not read the default config.yml: " + e);
			}
			config.setDefaults(defaultConfig);
		}
	}

	// Copies the config.yml in the jar to the data folder, unless one is there already.
	public void saveDefaultConfig() {
		File file = new File(dataFolder, "config.yml");
		if (file.exists()) {
			return;
		}
		try (InputStream in = classLoader.findResource("config.yml").openStream()) {
			dataFolder.mkdirs();
			Files.copy(in, file.toPath());
		} catch (IOException e) {
			getLogger().severe("Could not save config.yml: " + e);
		}
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}
}
