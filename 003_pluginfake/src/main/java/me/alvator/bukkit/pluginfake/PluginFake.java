/*
 * Answers the /pl command, and /plugins rewritten to /pl, with either the server's real plugin
 * list or a list of made-up plugin names kept in plugins.txt in the plugin's data folder. onLoad
 * stores the data folder in a static field, and onEnable creates the files and registers this
 * class as the command executor and event listener. Static helpers read plugins.txt whole and
 * rewrite it, one "name: status" line per entry. onCommand picks a subcommand by permission; a
 * sender lacking that permission is shown a list instead: the real one with the list permission,
 * the fake one otherwise.
 */
package me.alvator.bukkit.pluginfake;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginFake extends JavaPlugin implements Listener {
	/**
	 * Set in onLoad; every static file helper resolves plugins.txt against it, so they must not
	 * run before onLoad.
	 */
	static File dataFolder = null;
	
	/**
	 * Permission nodes are static and replaceable through the setters below; onCommand reads them
	 * on each call, so a change applies to the next command.
	 */
	private static String permissionList = "pluginfake.list";
	private static String permissionAdd = "pluginfake.add";
	private static String permissionDelete = "pluginfake.delete";
	private static String permissionHelp = "pluginfake.help";
	private static String permissionRename = "pluginfake.rename";
	private static String permissionDisable = "pluginfake.disable";
	private static String permissionEnable = "pluginfake.enable";
	private static String permissionFakelist = "pluginfake.fakelist";
	private static String permissionReallist = "pluginfake.reallist";
	
	/**
	 * Sent when a subcommand is typed without enough arguments; the setters below can replace
	 * them.
	 */
	private static String usageAdd = ChatColor.RED + "Usage: /pl add <plugin name>";
	private static String usageDelete = ChatColor.RED + "Usage: /pl delete <plugin name>";
	private static String usageDisable = ChatColor.RED + "Usage: /pl disable <plugin name>";
	private static String usageEnable = ChatColor.RED + "Usage: /pl enable <plugin name>";
	private static String usageRename = ChatColor.RED + "Usage: /pl rename <old name> <new name>";
	
	/**
	 * Always returns true, so Bukkit never prints the command's usage text itself. Subcommand
	 * names match case-insensitively.
	 */
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		// Bare "/pl" gives an empty args array and just shows a list.
		if (args.length < 1) {
			if (sender.hasPermission(permissionList))
				viewRealPlugins(sender);
			else
				viewFakePlugins(sender);
			return true;
		}
		if (args[0].equalsIgnoreCase("add")) {
			if (sender.hasPermission(permissionAdd)) {
				// "/pl add" alone gives args = ["add"], length 1, so only the usage line is sent.
				if (args.length < 2)
					sender.sendMessage(usageAdd);
				else
					add(sender, args);
			} else {
				// Without the add permission the sender gets the same list as bare /pl, with no
				// sign that the subcommand exists.
				if (sender.hasPermission(permissionList))
					viewRealPlugins(sender);
				else
					viewFakePlugins(sender);
			}
		} else if (args[0].equalsIgnoreCase("delete")) {
			if (sender.hasPermission(permissionDelete)) {
				if (args.length < 2)
					sender.sendMessage(usageDelete);
				else
					delete(sender, args);
			} else {
				if (sender.hasPermission(permissionList))
					viewRealPlugins(sender);
				else
					viewFakePlugins(sender);
			}
		} else if (args[0].equalsIgnoreCase("disable")) {
			if (sender.hasPermission(permissionDisable)) {
				if (args.length < 2)
					sender.sendMessage(usageDisable);
				else
					disable(sender, args);
			} else {
				if (sender.hasPermission(permissionList))
					viewRealPlugins(sender);
				else
					viewFakePlugins(sender);
			}
		} else if (args[0].equalsIgnoreCase("enable")) {
			if (sender.hasPermission(permissionEnable)) {
				if (args.length < 2)
					sender.sendMessage(usageEnable);
				else
					enable(sender, args);
			} else {
				if (sender.hasPermission(permissionList))
					viewRealPlugins(sender);
				else
					viewFakePlugins(sender);
			}
		} else if (args[0].equalsIgnoreCase("help")) {
			if (sender.hasPermission(permissionHelp))
				help(sender, args);
			else {
				if (sender.hasPermission(permissionList))
					viewRealPlugins(sender);
				else
					viewFakePlugins(sender);
			}
		} else if (args[0].equalsIgnoreCase("rename")) {
			if (sender.hasPermission(permissionRename)) {
				// Rename needs old and new names, e.g. "/pl rename Old New" gives three args.
				if (args.length < 3)
					sender.sendMessage(usageRename);
				else
					rename(sender, args);
			} else {
				if (sender.hasPermission(permissionList))
					viewRealPlugins(sender);
				else
					viewFakePlugins(sender);
			}
		} else if (args[0].equalsIgnoreCase("fakelist")) {
			// Holders of the fakelist permission see the fake list even when they could also see
			// the real one.
			if (sender.hasPermission(permissionFakelist))
				viewFakePlugins(sender);
			else {
				if (sender.hasPermission(permissionList))
					viewRealPlugins(sender);
				else
					viewFakePlugins(sender);
			}
		} else if (args[0].equalsIgnoreCase("reallist")) {
			if (sender.hasPermission(permissionReallist))
				viewRealPlugins(sender);
			else {
				if (sender.hasPermission(permissionList))
					viewRealPlugins(sender);
				else
					viewFakePlugins(sender);
			}
		} else {
			// Any unknown subcommand, e.g. "/pl foo", is handled like bare /pl.
			if (sender.hasPermission(permissionList))
				viewRealPlugins(sender);
			else
				viewFakePlugins(sender);
		}
		return true;
	}
	
	@Override
	public void onEnable() {
		// The folder must exist first, since createNewFile fails when the parent directory is
		// missing.
		getDataFolder().mkdir();
		createFile("plugins.txt");
		createFile("config.txt");
		getCommand("pl").setExecutor(this);
		// Needed so onKomenda receives player command events.
		Bukkit.getPluginManager().registerEvents(this, this);
		super.onEnable();
	}
	
	// Redirects /plugins to this plugin's /pl command
	@EventHandler
	public void onKomenda(PlayerCommandPreprocessEvent e) {
		// replaceAll rewrites every occurrence anywhere in the message, e.g. "/plugins fakelist"
		// becomes "/pl fakelist" and "/pluginsx" becomes "/plx".
		e.setMessage(e.getMessage().replaceAll("/plugins", "/pl"));
	}
	
	@Override
	public void onLoad() {
		// onLoad runs before onEnable, so the createFile calls there already see the folder.
		dataFolder = getDataFolder();
		super.onLoad();
	}
	
	/**
	 * createNewFile leaves an existing file untouched, so callers use this freely to ensure
	 * plugins.txt exists. On IOException it logs and disables the plugin found under the name
	 * "pluginfake".
	 */
	private static void createFile(String name) {
		File file = new File(dataFolder, name);
		try {
			file.createNewFile();
		} catch (IOException e) {
			Bukkit.getLogger().log(Level.WARNING, "I don't have permission to create file " + name + "! Plugin is disabling...");
			Bukkit.getPluginManager().disablePlugin(Bukkit.getPluginManager().getPlugin("pluginfake"));
		}
	}
	
	/**
	 * Reads plugins.txt whole in 8192-byte chunks, drops one trailing newline and removes every
	 * carriage return. A missing file is recreated and read as "".
	 */
	private static String read() {
		byte[] buff = new byte[8192];
		String poprzednie = "";
		try {
			FileInputStream input = new FileInputStream(new File(dataFolder, "plugins.txt"));
			int n;
			while ((n = input.read(buff, 0, buff.length)) != -1)
				poprzednie += new String(buff, 0, n);
			input.close();
		} catch (FileNotFoundException e) {
			createFile("plugins.txt");
			return "";
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			// An empty file makes the index -1 and throws; the exception is ignored so "" is
			// returned. For "a: enable\n" the result is "a: enable".
			if (poprzednie.getBytes()[poprzednie.getBytes().length-1] == '\n')
				poprzednie = poprzednie.substring(0, poprzednie.length()-1);
		} catch (Exception e) {}
		// Removing carriage returns lets files edited with Windows line endings split cleanly on
		// "\n".
		return poprzednie.replaceAll("\r", "");
	}
	
	private static void help(CommandSender sender, String[] args) {
		// Each help line is sent as its own chat message.
		sender.sendMessage(help().split("\n"));
	}
	
	/**
	 * Reports the outcome to the sender and logs successes; on an exception it also recreates
	 * plugins.txt in case the file was missing.
	 */
	private void enable(CommandSender sender, String[] args) {
		try {
			if (enable(args[1])) {
				sender.sendMessage(ChatColor.RED + "[PluginFake]" + ChatColor.GREEN + " Enabled fake plugin " + args[1]);
				Bukkit.getLogger().info("[PluginFake] " + sender.getName() + " enabled fake plugin " + args[1]);
			} else {
				sender.sendMessage(ChatColor.RED + "[PluginFake]" + ChatColor.GREEN + " Can not found fake plugin " + args[1]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			sender.sendMessage(ChatColor.RED + "[PluginFake]" + ChatColor.GREEN + " Can not found fake plugin " + args[1]);
			sender.sendMessage(ChatColor.RED + e.toString());
			// createFile only creates a missing file; existing content is not reset.
			PluginFake.createFile("plugins.txt");
		}
	}

	private void disable(CommandSender sender, String[] args) {
		try {
			if (disable(args[1])) {
				sender.sendMessage(ChatColor.RED + "[PluginFake]" + ChatColor.GREEN + " Disabled fake plugin " + args[1]);
				Bukkit.getLogger().info("[PluginFake] " + sender.getName() + " disabled fake plugin " + args[1]);
			} else {
				sender.sendMessage(ChatColor.RED + "[PluginFake]" + ChatColor.GREEN + " Can not found fake plugin " + args[1]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			sender.sendMessage(ChatColor.RED + "[PluginFake]" + ChatColor.GREEN + " Can not found fake plugin " + args[1]);
			sender.sendMessage(ChatColor.RED + e.toString());
			PluginFake.createFile("plugins.txt");
		}
	}

	private void rename(CommandSender sender, String[] args) {
		try {
			if (rename(args[1], args[2])) {
				sender.sendMessage(ChatColor.RED + "[PluginFake]" + ChatColor.GREEN + "Renamed fake plugin " + args[1]);
				Bukkit.getLogger().info("[PluginFake] " + sender.getName() + " renamed fake plugin " + args[1]);
			} else {
				sender.sendMessage(ChatColor.RED + "[PluginFake]" + ChatColor.GREEN + " Can not found fake plugin " + args[1]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			sender.sendMessage(ChatColor.RED + "[PluginFake]" + ChatColor.GREEN + " Can not found fake plugin " + args[1]);
			sender.sendMessage(ChatColor.RED + e.toString());
			PluginFake.createFile("plugins.txt");
		}
	}

	private void delete(CommandSender sender, String[] args) {
		try {
			if (delete(args[1])) {
				sender.sendMessage(ChatColor.RED + "[PluginFake]" + ChatColor.GREEN + " Deleted fake plugin " + args[1]);
				Bukkit.getLogger().info("[PluginFake] " + sender.getName() + " deleted fake plugin " + args[1]);
			} else {
				sender.sendMessage(ChatColor.RED + "[PluginFake]" + ChatColor.GREEN + " Can not found fake plugin " + args[1]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			sender.sendMessage(ChatColor.RED + "[PluginFake]" + ChatColor.GREEN + " Can not found fake plugin " + args[1]);
			sender.sendMessage(ChatColor.RED + e.toString());
			PluginFake.createFile("plugins.txt");
		}
	}

	private void add(CommandSender sender, String[] args) {
		try {
			// add also calls createFile, so the file exists either way before reading.
			PluginFake.createFile("plugins.txt");
			add(args[1], true);
			sender.sendMessage(ChatColor.RED + "[PluginFake]" + ChatColor.GREEN + " Added fake plugin " + args[1]);
			Bukkit.getLogger().info("[PluginFake] " + sender.getName() + " added new fake plugin " + args[1]);
		} catch (Exception e) {
			// The message includes the exception text, and the stack trace goes to the console.
			sender.sendMessage(ChatColor.RED + "[PluginFake] Can not add fake plugin " + args[1] + "! " + e.toString() + "\nRead more in console.");
			e.printStackTrace();
		}
	}

	private void viewRealPlugins(CommandSender sender) {
		sender.sendMessage(viewRealPlugins());
	}
	
	private void viewFakePlugins(CommandSender sender) {
		// Any failure still sends a list header with zero entries.
		try {
			sender.sendMessage(viewFakePlugins());
		} catch (Exception e) {
			sender.sendMessage("Plugins (0):");
			e.printStackTrace();
		}
	}
	
	/**
	 * Lines are separated by "\n" so the help(sender, args) variant can split them into messages.
	 */
	public static String help() {
		String help = ChatColor.YELLOW + "--------- " + ChatColor.WHITE + "Help: PluginFake " + ChatColor.YELLOW + "----------------------\n" +
				"Below is a list of all PluginFake commands:\n" +
				ChatColor.GOLD + "/pl: " + ChatColor.WHITE + "If player has permission, he will see real list of plugins\n" +
				ChatColor.GOLD + "/pl add: " + ChatColor.WHITE + "Add the plugin of fake list\n" +
				ChatColor.GOLD + "/pl delete: " + ChatColor.WHITE + "Delete the plugin of fake list\n" +
				ChatColor.GOLD + "/pl disable: " + ChatColor.WHITE + "Disable the plugin of fake list\n" +
				ChatColor.GOLD + "/pl enable: " + ChatColor.WHITE + "Enable the plugin of fake list\n" +
				ChatColor.GOLD + "/pl help: " + ChatColor.WHITE + "View this help\n" +
				ChatColor.GOLD + "/pl rename: " + ChatColor.WHITE + "Rename the plugin of fake list\n" +
				ChatColor.GOLD + "/pl fakelist: " + ChatColor.WHITE + "View fake list of plugin\n" +
				ChatColor.GOLD + "/pl reallist: " + ChatColor.WHITE + "View real list of plugin";
		return help;
	}
	
	/**
	 * Reads the whole file, then rewrites it line by line, setting the status of every line whose
	 * name before the first ": " matches case-insensitively to enable. The stored name keeps its
	 * case. Returns whether any line matched.
	 */
	public static boolean enable(String pluginName) throws IOException {
		String poprzednie = read();
		boolean znaleziono = false;
		// Opening the stream truncates the file, so read() must come first.
		FileOutputStream fos = new FileOutputStream(new File(dataFolder, "plugins.txt"));
		// For "a: enable\nb: disable" and pluginName "B", the file becomes "a: enable\nb:
		// enable\n". An empty file splits into [""] and is written back as a single "\n".
		String[] calosc = poprzednie.split("\n");
		for (int i = 0; i < calosc.length; i++) {
			if (calosc[i].split(": ")[0].equalsIgnoreCase(pluginName)) {
				znaleziono = true;
				String app = calosc[i].split(": ")[0] + ": enable\n";
				fos.write(app.getBytes(), 0, app.getBytes().length);
			} else
				fos.write((calosc[i] + "\n").getBytes());
		}
		fos.close();
		return znaleziono;
	}
	
	/**
	 * Same rewrite as enable(String), writing "disable" as the status of every matching line.
	 */
	public static boolean disable(String pluginName) throws IOException {
		String poprzednie = read();
		boolean znaleziono = false;
		FileOutputStream fos = new FileOutputStream(new File(dataFolder, "plugins.txt"));
		String[] calosc = poprzednie.split("\n");
		for (int i = 0; i < calosc.length; i++) {
			if (calosc[i].split(": ")[0].equalsIgnoreCase(pluginName)) {
				znaleziono = true;
				String app = calosc[i].split(": ")[0] + ": disable\n";
				fos.write(app.getBytes(), 0, app.getBytes().length);
			} else
				fos.write((calosc[i] + "\n").getBytes());
		}
		fos.close();
		return znaleziono;
	}
	
	/**
	 * Replaces the name on every matching line with newName as typed and keeps the status after ":
	 * ", e.g. "old: disable" becomes "New: disable".
	 */
	public static boolean rename(String oldName, String newName) throws IOException {
		String poprzednie = read();
		boolean znaleziono = false;
		FileOutputStream fos = new FileOutputStream(new File(dataFolder, "plugins.txt"));
		String[] calosc = poprzednie.split("\n");
		for (int i = 0; i < calosc.length; i++) {
			if (calosc[i].split(": ")[0].equalsIgnoreCase(oldName)) {
				znaleziono = true;
				String app = newName + ": " + calosc[i].split(": ")[1] + "\n";
				fos.write(app.getBytes(), 0, app.getBytes().length);
			} else
				fos.write((calosc[i] + "\n").getBytes());
		}
		fos.close();
		return znaleziono;
	}
	
	/**
	 * Rewrites the file without any line whose name matches case-insensitively, so duplicates are
	 * all removed together.
	 */
	public static boolean delete(String pluginName) throws IOException {
		String poprzednie = read();
		boolean znaleziono = false;
		FileOutputStream fos = new FileOutputStream(new File(dataFolder, "plugins.txt"));
		String[] calosc = poprzednie.split("\n");
		for (int i = 0; i < calosc.length; i++) {
			if (calosc[i].split(": ")[0].equalsIgnoreCase(pluginName)) {
				znaleziono = true;
			} else
				fos.write((calosc[i] + "\n").getBytes());
		}
		fos.close();
		return znaleziono;
	}
	
	/**
	 * Appends a new entry without checking for an existing one, so the same name can appear twice.
	 * getDataFolder() points to the same folder stored in dataFolder.
	 */
	public void add(String pluginName, boolean enable) throws IOException {
		createFile("plugins.txt");
		String poprzednie = read();
		FileOutputStream fos = new FileOutputStream(new File(getDataFolder(), "plugins.txt"));
		// Because read() drops one trailing newline, "a: enable\n" plus add("b", true) gives "a:
		// enable\nb: enable". On an empty file the result starts with an empty line, which
		// viewFakePlugins skips.
		fos.write((poprzednie + "\n" + pluginName + ": " + (enable ? "enable" : "disable")).getBytes());
		fos.close();
	}
	
	/**
	 * Builds "Plugins (n): " followed by the names, green when enabled and red otherwise, with
	 * white comma separators.
	 */
	public static String viewRealPlugins() {
		Plugin[] pluginy = Bukkit.getPluginManager().getPlugins();
		String wynik = "Plugins (" + pluginy.length + "): ";
		if (pluginy.length < 1) return wynik;
		// The first name is handled before the loop so the list has no leading separator, e.g.
		// "Plugins (2): A, B".
		if (pluginy[0].isEnabled())
			wynik += ChatColor.GREEN;
		else
			wynik += ChatColor.RED;
		wynik += pluginy[0].getName();
		for (int i = 1; i < pluginy.length; i++) {
			wynik += ChatColor.WHITE + ", ";
			if (pluginy[i].isEnabled())
				wynik += ChatColor.GREEN;
			else
				wynik += ChatColor.RED;
			wynik += pluginy[i].getName();
		}
		return wynik;
	}
	
	public static String viewFakePlugins() {
		// Each line splits at ": " into a name and a status held in two parallel lists.
		String[] calosc = read().split("\n");
		ArrayList<String> pluginy = new ArrayList<String>();
		ArrayList<String> status = new ArrayList<String>();
		for (String c : calosc) {
			try {
				// The status is taken first, so a line without ": " throws before either list
				// grows, keeping both lists the same length and aligned by index.
				status.add(c.split(": ")[1]);
				pluginy.add(c.split(": ")[0]);
			} catch (Exception e) {
				// lines without "name: status" are skipped
			}
		}
		String wynik = "Plugins (" + pluginy.size() + "): ";
		if (pluginy.size() < 1) return wynik;
		// Only a status equal to "enable", ignoring case, shows green; anything else, such as a
		// misspelling, shows red.
		if (status.get(0).equalsIgnoreCase("enable"))
			wynik += ChatColor.GREEN;
		else
			wynik += ChatColor.RED;
		wynik += pluginy.get(0);
		for (int i = 1; i < pluginy.size(); i++) {
			wynik += ChatColor.WHITE + ", ";
			if (status.get(i).equalsIgnoreCase("enable"))
				wynik += ChatColor.GREEN;
			else
				wynik += ChatColor.RED;
			wynik += pluginy.get(i);
		}
		return wynik;
	}

	/**
	 * Static accessors let other code replace the permission nodes that onCommand checks.
	 */
	public static String getPermissionList() {
		return permissionList;
	}

	public static void setPermissionList(String permissionList) {
		PluginFake.permissionList = permissionList;
	}

	public static String getPermissionAdd() {
		return permissionAdd;
	}

	public static void setPermissionAdd(String permissionAdd) {
		PluginFake.permissionAdd = permissionAdd;
	}

	public static String getPermissionDelete() {
		return permissionDelete;
	}

	public static void setPermissionDelete(String permissionDelete) {
		PluginFake.permissionDelete = permissionDelete;
	}

	public static String getPermissionHelp() {
		return permissionHelp;
	}

	public static void setPermissionHelp(String permissionHelp) {
		PluginFake.permissionHelp = permissionHelp;
	}

	public static String getPermissionRename() {
		return permissionRename;
	}

	public static void setPermissionRename(String permissionRename) {
		PluginFake.permissionRename = permissionRename;
	}

	public static String getPermissionEnable() {
		return permissionEnable;
	}

	public static void setPermissionEnable(String permissionEnable) {
		PluginFake.permissionEnable = permissionEnable;
	}

	public static String getPermissionDisable() {
		return permissionDisable;
	}

	public static void setPermissionDisable(String permissionDisable) {
		PluginFake.permissionDisable = permissionDisable;
	}

	public static String getPermissionFakelist() {
		return permissionFakelist;
	}

	public static void setPermissionFakelist(String permissionFakelist) {
		PluginFake.permissionFakelist = permissionFakelist;
	}

	public static String getPermissionReallist() {
		return permissionReallist;
	}

	public static void setPermissionReallist(String permissionReallist) {
		PluginFake.permissionReallist = permissionReallist;
	}

	/**
	 * Static accessors for the usage messages onCommand sends when arguments are missing.
	 */
	public static String getUsageAdd() {
		return usageAdd;
	}

	public static void setUsageAdd(String usageAdd) {
		PluginFake.usageAdd = usageAdd;
	}

	public static String getUsageDelete() {
		return usageDelete;
	}

	public static void setUsageDelete(String usageDelete) {
		PluginFake.usageDelete = usageDelete;
	}

	public static String getUsageDisable() {
		return usageDisable;
	}

	public static void setUsageDisable(String usageDisable) {
		PluginFake.usageDisable = usageDisable;
	}

	public static String getUsageRename() {
		return usageRename;
	}

	public static void setUsageRename(String usageRename) {
		PluginFake.usageRename = usageRename;
	}

	public static String getUsageEnable() {
		return usageEnable;
	}

	public static void setUsageEnable(String usageEnable) {
		PluginFake.usageEnable = usageEnable;
	}
}
