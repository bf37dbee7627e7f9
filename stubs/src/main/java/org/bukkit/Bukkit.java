// Stand-in for the Bukkit API: only what the plugins of this project call.
package org.bukkit;

import java.util.logging.Logger;

import org.bukkit.plugin.PluginManager;

public final class Bukkit {
	static PluginManager pluginManager = new PluginManager();
	private static final Logger logger = Logger.getLogger("Minecraft");

	public static PluginManager getPluginManager() {
		return pluginManager;
	}

	public static Logger getLogger() {
		return logger;
	}
}
