/*
 * Stand-in for Bukkit's FileConfigurationOptions: the header written as comments at the top of a
 * saved file.
 */
package org.bukkit.configuration.file;

public class FileConfigurationOptions {

	private String header;

	public FileConfigurationOptions header(String header) {
		this.header = header;
		return this;
	}

	public String header() {
		return header;
	}
}
