/*
 * Stand-in for Bukkit's YamlConfiguration, through snakeyaml: the comment lines at the top of a
 * file are its header, kept when the file is saved again.
 */
package org.bukkit.configuration.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

	// A file that can't be read gives an empty configuration.
	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		try {
			config.load(file);
		} catch (IOException e) {
		}
		return config;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void load(Reader reader) throws IOException {
		BufferedReader in = new BufferedReader(reader);
		StringBuilder text = new StringBuilder();
		String header = null;
		boolean inHeader = true;
		for (String line; (line = in.readLine()) != null;) {
			inHeader = inHeader && line.startsWith("#");
			if (inHeader) {
				header = (header == null ? "" : header + "\n") + line.replaceFirst("^# ?", "");
			}
			text.append(line).append('\n');
		}
		Object values = new Yaml().load(text.toString());
		root = values instanceof Map ? (Map<String, Object>) values : new LinkedHashMap<String, Object>();
		options().header(header);
	}

	@Override
	public String saveToString() {
		StringBuilder text = new StringBuilder();
		if (options().header() != null) {
			for (String line : options().header().split("\n")) {
				text.append("# ").append(line).append('\n');
			}
			text.append('\n');
		}
		DumperOptions dumperOptions = new DumperOptions();
		dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		return text.append(new Yaml(dumperOptions).dump(root)).toString();
	}
}
