/*
 * Serves an RSS feed from a local HTTP server and routes the plugin's update check there through
 * the http.proxy properties. A newest title with another version must be logged with its download
 * line and told to online operators only. A matching version or an unreachable feed must bring no
 * announcement.
 */
package net.daltevik.chinwe.CombatControl;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertThat;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The feed is served on this machine, which Java's http proxy settings make the plugin ask.
 */
public class UpdateCheckTest extends PartServer {

	private HttpServer feed;

	private void serveFeed(String newestTitle) throws Exception {
		// Only the first item counts as the newest; the second shows later items are ignored.
		final byte[] rss = ("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>files</title>"
				+ "<item><title>" + newestTitle + "</title><link>http://localhost/files/newest</link></item>"
				+ "<item><title>CombatControl v0.9</title><link>http://localhost/files/older</link></item>"
				+ "</channel></rss>").getBytes("UTF-8");
		// Port 0 takes any free port, and useProxy passes the real one on.
		feed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// With the proxy set, the plugin's request for this path lands here whatever its host.
		feed.createContext("/server-mods/combatcontrol/files.rss", exchange -> {
			exchange.sendResponseHeaders(200, rss.length);
			try (OutputStream body = exchange.getResponseBody()) {
				body.write(rss);
			}
		});
		feed.start();
		useProxy(feed.getAddress().getPort());
	}

	private void useProxy(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/**
	 * Players join before enable, so the alert sent while enabling finds the operator alice and
	 * the non-operator bob online.
	 */
	private String startWithAlertHolderOnline() throws Exception {
		write("config.yml", "checkForUpdate: true");
		newServer(false);
		server.join("alice", "world");
		server.player("alice").setOp(true);
		server.join("bob", "world");
		return enable();
	}

	@After
	public void stopFeed() {
		if (feed != null) {
			feed.stop(0);
		}
		// Clearing the proxy properties keeps them out of later tests in the same JVM.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void aFeedVersionOtherThanThePluginsIsAnnounced() throws Exception {
		serveFeed("CombatControl v9.9");
		String log = startWithAlertHolderOnline();
		assertThat(log, containsString("9.9"));
		assertThat(log, containsString("[INFO] [CombatControl] Download it at http://localhost/files/newest"));
		assertThat(log, containsString("[alice] There is a new update for CombatControl!\n[alice] Find the link to v9.9 on the console!"));
		assertThat(log, not(containsString("[bob]")));
	}

	@Test
	public void theSameVersionOrNoFeedIsNoNews() throws Exception {
		// The title carries the plugin's own version, so updateNeeded answers false.
		serveFeed("CombatControl v" + version());
		assertThat(startWithAlertHolderOnline(), not(containsString("Download it at")));
		feed.stop(0);
		feed = null;
		folder.delete();
		folder.create();
		// The proxy still points at the stopped port, so the fetch fails; a warning is logged and
		// the plugin keeps working, as the list below shows.
		String log = startWithAlertHolderOnline();
		assertThat(log, containsString("[WARNING] [CombatControl] Could not check for updates"));
		assertThat(log, not(containsString("[alice]")));
		assertThat(run("/pvpadmin list"), containsString("There are 0 players with PVP enabled."));
	}
}
