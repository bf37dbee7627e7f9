/*
 * Runs Informator in the Server class, either alone or after one extra plugin whose plugin.yml is
 * written at test time. The extra plugin's folder is listed before target/classes, so it is loaded
 * and enabled first, and any listener it registers is called before Informator's.
 */
package me.alvator.bukkit.informator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// The second edition of Informator as it runs in the stand-in host.
public class InformatorTest {
	// Another plugin in the same server, loaded under the name PluginFake has.
	public static class Other extends JavaPlugin {
	}

	// A plugin that blocks every chat message and command before Informator sees them.
	public static class Blocker extends JavaPlugin implements Listener {
		@Override
		public void onEnable() {
			// This works from onEnable because setEnabled marks the plugin enabled before calling
			// it, and registerEvents refuses plugins that are not enabled.
			Bukkit.getPluginManager().registerEvents(this, this);
		}

		@EventHandler
		public void chat(PlayerChatEvent ev) {
			ev.setCancelled(true);
		}

		@EventHandler
		public void command(PlayerCommandPreprocessEvent ev) {
			ev.setCancelled(true);
		}
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Server server;

	private void start(String pluginTxt, String... permissions) throws Exception {
		// plugin.txt is written before the Server is built, so it is already in place when the
		// plugin loads.
		writePluginTxt(pluginTxt);
		server = new Server(folder.getRoot(), new PrintStream(out, true, StandardCharsets.UTF_8), permissions);
		server.load(new File("target/classes"));
		server.enable();
	}

	// Starts Informator after another plugin of this test, loaded under the given name.
	private void startAfter(String name, Class<?> main) throws Exception {
		// newFolder fails if the folder already exists, so startAfter can run only once per test.
		File other = folder.newFolder("other");
		// With no commands key, the extra plugin owns no command.
		Files.writeString(new File(other, "plugin.yml").toPath(), "name: " + name + "\nmain: " + main.getName());
		server = new Server(folder.getRoot(), new PrintStream(out, true, StandardCharsets.UTF_8));
		// File order becomes plugin order: the extra plugin is enabled before Informator.
		server.load(other, new File("target/classes"));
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

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void chatAndCommandsAreAnsweredWithColours() throws Exception {
		// The first line has no tab, and the lines after it must still work.
		start("no tab here\nhello\tHi &cthere\n/rules\t&aBe nice");
		assertEquals("Hi \u00a7cthere\n", type("hello"));
		assertEquals("\u00a7aBe nice\n", type("/rules"));
		assertEquals("<Player> other\n", type("other"));
	}

	@Test
	public void permissionLineAnswersOnlyWithTheNode() throws Exception {
		start("secret\tvip.node\t&6VIP only");
		assertEquals("<Player> secret\n", type("secret"));
		server.stop();
		start("secret\tvip.node\t&6VIP only", "vip.node");
		assertEquals("\u00a76VIP only\n", type("secret"));
	}

	@Test
	public void editOfPluginTxtWorksAtOnce() throws Exception {
		start("");
		assertTrue(new File(folder.getRoot(), "plugins/Informator/plugin.txt").isFile());
		assertEquals("<Player> hello\n", type("hello"));
		// The file is rewritten without a restart, and the next chat must already use the new
		// line.
		writePluginTxt("hello\tHi");
		assertEquals("Hi\n", type("hello"));
	}

	@Test
	public void messageBlockedByAnotherPluginStaysBlocked() throws Exception {
		startAfter("Blocker", Blocker.class);
		// Informator's handlers still receive the cancelled events, since callEvent calls every
		// matching handler; the empty output means Informator sent nothing for them.
		assertEquals("", type("other"));
		assertEquals("", type("/other"));
	}

	@Test
	public void failingFolderDisablesInformatorOnly() throws Exception {
		new File(folder.getRoot(), "plugins").mkdir();
		// A plain file takes the path of Informator's data folder, so no folder can be made there;
		// enable must leave Informator disabled while the plugin loaded before it stays enabled.
		new File(folder.getRoot(), "plugins/Informator").createNewFile();
		startAfter("pluginfake", Other.class);
		assertFalse(Bukkit.getPluginManager().getPlugin("Informator").isEnabled());
		assertTrue(Bukkit.getPluginManager().getPlugin("pluginfake").isEnabled());
		// With Informator disabled, chat passes through unanswered.
		assertEquals("<Player> hello\n", type("hello"));
	}
}
