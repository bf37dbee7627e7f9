/*
 * Runs PluginFake in the Server class, where the player holds only the permission nodes passed to
 * start. /pl and /plugins list either the fake plugins kept in plugins/pluginfake/plugins.txt or
 * the real ones. Subcommands such as add, disable or rename change the fake list only when the
 * player holds their node; otherwise the command falls back to a listing. One test drives the
 * static API, whose setters change shared state.
 */
package me.alvator.bukkit.pluginfake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.Server;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// PluginFake as it runs in the stand-in host, the player typing /pl.
public class PluginFakeTest {
	/**
	 * A red tag, then green text; replies add a space after it, except the rename reply, which is
	 * asserted without one.
	 */
	private static final String PREFIX = "\u00a7c[PluginFake]\u00a7a";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Server server;

	private void start(String... permissions) throws Exception {
		server = new Server(folder.getRoot(), new PrintStream(out, true, StandardCharsets.UTF_8), permissions);
		server.load(new File("target/classes"));
		server.enable();
	}

	private String type(String line) {
		out.reset();
		server.type(line);
		return out.toString(StandardCharsets.UTF_8);
	}

	private String pluginsTxt() throws Exception {
		return Files.readString(new File(folder.getRoot(), "plugins/pluginfake/plugins.txt").toPath());
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void addedPluginShowsInFakeList() throws Exception {
		start("pluginfake.add");
		assertTrue(new File(folder.getRoot(), "plugins/pluginfake/config.txt").isFile());
		// With no list node, /pl shows the fake list, which is empty here.
		assertEquals("Plugins (0): \n", type("/pl"));
		assertEquals(PREFIX + " Added fake plugin Essentials\n", type("/pl add Essentials"));
		assertEquals("Plugins (1): \u00a7aEssentials\n", type("/pl"));
		assertEquals("Plugins (1): \u00a7aEssentials\n", type("/plugins"));
		// One add gives a newline and then "Essentials: enable", with no final newline.
		assertEquals("\nEssentials: enable", pluginsTxt());
	}

	@Test
	public void fakePluginsAreManaged() throws Exception {
		start("pluginfake.add", "pluginfake.delete", "pluginfake.enable", "pluginfake.disable", "pluginfake.rename", "pluginfake.fakelist");
		type("/pl add A");
		type("/pl add B");
		// The name is found regardless of case, and the reply repeats the name as typed.
		assertEquals(PREFIX + " Disabled fake plugin a\n", type("/pl disable a"));
		// Disabled fakes show red (§c) and enabled ones green (§a), joined by "§f, ", so A
		// disabled and B enabled read §cA§f, §aB.
		assertEquals("Plugins (2): \u00a7cA\u00a7f, \u00a7aB\n", type("/pl fakelist"));
		assertEquals(PREFIX + " Enabled fake plugin A\n", type("/pl enable A"));
		assertEquals(PREFIX + "Renamed fake plugin B\n", type("/pl rename B C"));
		assertEquals(PREFIX + " Deleted fake plugin A\n", type("/pl delete A"));
		assertEquals("Plugins (1): \u00a7aC\n", type("/pl"));
		assertEquals("\nC: enable\n", pluginsTxt());
	}

	@Test
	public void helpListsEveryCommand() throws Exception {
		start("pluginfake.help");
		String[] help = type("/pl help").split("\n");
		// One header line plus ten command lines.
		assertEquals(11, help.length);
		assertEquals("\u00a7e--------- \u00a7fHelp: PluginFake \u00a7e----------------------", help[0]);
		assertEquals("\u00a76/pl reallist: \u00a7fView real list of plugin", help[10]);
	}

	@Test
	public void listPermissionShowsRealPlugins() throws Exception {
		start("pluginfake.list");
		// The list node shows the real plugins; pluginfake is the only one loaded and shows green
		// while enabled.
		assertEquals("Plugins (1): \u00a7apluginfake\n", type("/pl"));
		assertEquals("Plugins (1): \u00a7apluginfake\n", type("/plugins"));
		// Without the add node, add falls back to the listing.
		assertEquals("Plugins (1): \u00a7apluginfake\n", type("/pl add X"));
	}

	@Test
	public void fallBacksWithoutPermissionOrArgumentOrPlugin() throws Exception {
		start("pluginfake.enable", "pluginfake.rename", "pluginfake.reallist");
		// Neither add nor fakelist is held, so both fall back to the default listing, which has
		// zero entries here.
		assertEquals("Plugins (0): \n", type("/pl add X"));
		assertEquals("Plugins (0): \n", type("/pl fakelist"));
		assertEquals("Plugins (1): \u00a7apluginfake\n", type("/pl reallist"));
		// A subcommand with too few words gets its usage line in red.
		assertEquals("\u00a7cUsage: /pl enable <plugin name>\n", type("/pl enable"));
		assertEquals("\u00a7cUsage: /pl rename <old name> <new name>\n", type("/pl rename A"));
		assertEquals(PREFIX + " Can not found fake plugin nope\n", type("/pl enable nope"));
	}

	@Test
	public void staticCallsServeOtherPlugins() throws Exception {
		// These nodes are static and outlive the test, so the finally block puts back
		// pluginfake.add and pluginfake.list for later tests.
		PluginFake.setPermissionAdd("custom.add");
		PluginFake.setPermissionList("custom.list");
		try {
			start("custom.add", "custom.list");
			type("/pl add X");
			assertEquals("Plugins (1): \u00a7apluginfake\n", type("/pl"));
			assertTrue(PluginFake.disable("X"));
			assertFalse(PluginFake.delete("nope"));
			assertEquals("Plugins (1): \u00a7cX", PluginFake.viewFakePlugins());
			server.stop();
			// After stop, pluginfake is disabled and so is listed in red.
			assertEquals("Plugins (1): \u00a7cpluginfake", PluginFake.viewRealPlugins());
		} finally {
			PluginFake.setPermissionAdd("pluginfake.add");
			PluginFake.setPermissionList("pluginfake.list");
		}
	}
}
