// Stand-in for a Minecraft server: loads plugins/*.jar from its folder and lets one player
// type chat and commands on standard input; what is sent to the player goes to standard output.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
	public final Player player;
	private final File pluginsFolder;

	public Server(File folder, PrintStream out, String... permissions) {
		pluginsFolder = new File(folder, "plugins");
		pluginsFolder.mkdirs();
		player = new Player("Player", out, permissions);
		Bukkit.pluginManager = new PluginManager();
	}

	// Creates each plugin (a jar or a folder with plugin.yml) through one class loader, then calls onLoad on each.
	@SuppressWarnings("unchecked")
	public void load(File... files) throws Exception {
		URL[] urls = new URL[files.length];
		for (int i = 0; i < files.length; i++)
			urls[i] = files[i].toURI().toURL();
		ClassLoader classes = new URLClassLoader(urls, getClass().getClassLoader());
		for (URL url : urls) {
			Map<String, Object> yml;
			try (URLClassLoader own = new URLClassLoader(new URL[] { url }, null);
					InputStream in = own.getResourceAsStream("plugin.yml")) {
				yml = new Yaml().load(in);
			}
			String name = (String) yml.get("name");
			JavaPlugin plugin = (JavaPlugin) classes.loadClass((String) yml.get("main")).getDeclaredConstructor().newInstance();
			plugin.init(name, new File(pluginsFolder, name), ((Map<String, Object>) yml.getOrDefault("commands", Map.of())).keySet());
			Bukkit.pluginManager.addPlugin(plugin);
		}
		for (Plugin plugin : Bukkit.pluginManager.getPlugins())
			((JavaPlugin) plugin).onLoad();
	}

	public void enable() {
		for (Plugin plugin : Bukkit.pluginManager.getPlugins())
			try {
				((JavaPlugin) plugin).setEnabled(true);
			} catch (Throwable e) {
				Bukkit.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), e);
				Bukkit.pluginManager.disablePlugin(plugin);
			}
	}

	// One line typed by the player: a command when it starts with /, else chat.
	public void type(String line) {
		if (!line.startsWith("/")) {
			PlayerChatEvent chat = Bukkit.pluginManager.callEvent(new PlayerChatEvent(player, line));
			if (!chat.isCancelled())
				player.sendMessage("<" + player.getName() + "> " + chat.getMessage());
			return;
		}
		PlayerCommandPreprocessEvent event = Bukkit.pluginManager.callEvent(new PlayerCommandPreprocessEvent(player, line));
		if (event.isCancelled())
			return;
		String[] words = event.getMessage().substring(1).split(" ");
		for (Plugin plugin : Bukkit.pluginManager.getPlugins()) {
			// This matches only the command's exact plugin.yml name, unlike Bukkit's command map,
			// which also resolves aliases and ignores case.
			PluginCommand command = ((JavaPlugin) plugin).getCommand(words[0]);
			if (command != null) {
				// The executor's boolean result is dropped, unlike Bukkit, which sends the
				// command's usage text when onCommand returns false.
				command.execute(player, words[0], Arrays.copyOfRange(words, 1, words.length));
				return;
			}
		}
		player.sendMessage("Unknown command. Type \"/help\" for help.");
	}

	public void stop() {
		player.quit();
		for (Plugin plugin : Bukkit.pluginManager.getPlugins())
			Bukkit.pluginManager.disablePlugin(plugin);
	}

	public static void main(String[] permissions) throws Exception {
		Server server = new Server(new File("."), new PrintStream(System.out, true, StandardCharsets.UTF_8), permissions);
		File[] jars = server.pluginsFolder.listFiles((folder, name) -> name.endsWith(".jar"));
		Arrays.sort(jars);
		server.load(jars);
		server.enable();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;)
			server.type(line);
		server.stop();
	}
}
