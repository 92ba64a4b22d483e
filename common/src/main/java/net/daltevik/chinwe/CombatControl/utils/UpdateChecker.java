package net.daltevik.chinwe.CombatControl.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.bukkit.plugin.java.JavaPlugin;
import org.w3c.dom.Element;

/**
 * Reads the RSS feed of the plugin's files and tells whether its newest file has another version
 * than the running plugin. Java's http.proxyHost and http.proxyPort settings decide where the feed
 * is fetched from.
 */
public class UpdateChecker {

	private JavaPlugin plugin;
	private String url;
	private String version, link;

	public UpdateChecker(JavaPlugin plugin, String url) {
		this.plugin = plugin;
		this.url = url;
	}

	// The newest item comes first in the feed; its title carries the version, e.g.
	// "CombatControl v1.3" gives 1.3. Any failure is logged and answers false.
	public boolean updateNeeded() {
		try {
			Element item = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(url)
					.getElementsByTagName("item").item(0);
			String title = item.getElementsByTagName("title").item(0).getTextContent();
			Matcher m = Pattern.compile("\\d+(\\.\\d+)*").matcher(title);
			if (!m.find()) {
				throw new Exception("no version in \"" + title + "\"");
			}
			version = m.group();
			link = item.getElementsByTagName("link").item(0).getTextContent().trim();
			return !version.equals(plugin.getDescription().getVersion());
		} catch (Exception e) {
			plugin.getLogger().warning("Could not check for updates: " + e);
			return false;
		}
	}

	public String getVersion() {
		return version;
	}

	public String getLink() {
		return link;
	}

}
