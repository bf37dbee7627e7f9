/*
 * Runs Informator in the Server class: each test gets a fresh temporary root, loads the plugin
 * from target/classes, writes plugins/Informator/plugin.txt and enables it. What the player is
 * sent is read from a byte buffer that type() empties before each line. Tests run in name order,
 * and the @After hook stops whichever Server the test built last.
 */
package me.alvator.bukkit.informator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.Server;
import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

// Informator as it runs in the stand-in host; the first test runs before any Informator is loaded.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InformatorTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Server server;

	/**
	 * Building a Server installs a new plugin manager, so plugins of an earlier Server are gone;
	 * load runs onLoad only and leaves onEnable to server.enable().
	 */
	private void load(String... permissions) throws Exception {
		server = new Server(folder.getRoot(), new PrintStream(out, true, StandardCharsets.UTF_8), permissions);
		server.load(new File("target/classes"));
	}

	private void start(String pluginTxt, String... permissions) throws Exception {
		load(permissions);
		writePluginTxt(pluginTxt);
		server.enable();
	}

	private void writePluginTxt(String text) throws Exception {
		File data = new File(folder.getRoot(), "plugins/Informator");
		data.mkdirs();
		Files.writeString(new File(data, "plugin.txt").toPath(), text);
	}

	private String type(String line) {
		out.reset();
		server.type(line);
		return out.toString(StandardCharsets.UTF_8);
	}

	/**
	 * In the state test the Server is already stopped here, and a second stop changes no plugin
	 * because disablePlugin skips plugins that are not enabled.
	 */
	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void apiBeforeLoadAndThroughPluginStates() throws Exception {
		Api api = new Api();
		assertEquals(Api.STATE_UNLOAD, api.getPluginState());
		assertEquals("Plugin not enabled!", assertThrows(Exception.class, Api::reloadConfig).getMessage());
		load();
		assertEquals(Api.STATE_LOAD, api.getPluginState());
		server.enable();
		assertEquals(Api.STATE_ENABLE, api.getPluginState());
		assertTrue(new File(folder.getRoot(), "plugins/Informator/plugin.txt").isFile());
		server.stop();
		assertEquals(Api.STATE_DISABLE, api.getPluginState());
		assertThrows(Exception.class, () -> Api.runCommand("hello", server.player, new String[] {}, true, true));
	}

	@Test
	public void apiReadsPluginTxtAgain() throws Exception {
		start("hello\tHi");
		// The file is replaced after enable with no reload, so the Api calls below must read the
		// new lines; each line is trigger, permission node and message, split by tabs.
		writePluginTxt("secret\tvip.node\t&6VIP\nSecret\tother.node\tOther");
		// Exact matching gives only the lowercase trigger's node, MODE_EQUALS_INROGE_CASES matches
		// both spellings in file order, and the regex S.* matches only Secret.
		assertArrayEquals(new String[] { "vip.node" }, Api.getPermission("secret", Api.MODE_EQUALS));
		assertArrayEquals(new String[] { "vip.node", "other.node" }, Api.getPermission("SECRET", Api.MODE_EQUALS_INROGE_CASES));
		assertArrayEquals(new String[] { "other.node" }, Api.getPermission("S.*", Api.MODE_MATCHES));
		assertArrayEquals(new String[] { "Secret", "other.node", "Other" }, Api.getConfig()[1]);
		out.reset();
		assertTrue(Api.runCommand("secret", server.player, new String[] { "vip.node" }, false, false));
		// Across these two calls exactly one line reaches the player, and it keeps its & code
		// untranslated.
		assertFalse(Api.runCommand("Secret", server.player, new String[] { "vip.node" }, true, true));
		assertEquals("&6VIP\n", out.toString(StandardCharsets.UTF_8));
		// Each & before a code character becomes §, so &l turns into §l and &r into §r.
		assertEquals("\u00a7lbold \u00a7rreset", Api.replaceToColors("&lbold &rreset"));
	}

	@Test
	public void chatAndCommandsAreAnsweredWithColours() throws Exception {
		start("hello\tHi &cthere\n/rules\t&aBe nice");
		assertEquals("Hi \u00a7cthere\n", type("hello"));
		assertEquals("\u00a7aBe nice\n", type("/rules"));
		// Unmatched chat is echoed as normal, and an unmatched command gets the Server's
		// unknown-command reply.
		assertEquals("<Player> other\n", type("other"));
		assertEquals("Unknown command. Type \"/help\" for help.\n", type("/other"));
	}

	@Test
	public void permissionLineAnswersOnlyWithTheNode() throws Exception {
		start("secret\tvip.node\t&6VIP only");
		assertEquals("<Player> secret\n", type("secret"));
		// The first Server is stopped before start builds a second one that grants vip.node.
		server.stop();
		start("secret\tvip.node\t&6VIP only", "vip.node");
		assertEquals("\u00a76VIP only\n", type("secret"));
	}
}
