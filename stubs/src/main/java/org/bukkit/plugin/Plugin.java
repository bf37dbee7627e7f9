// Stand-in for the Bukkit API: only what the plugins of this project call.
package org.bukkit.plugin;

public interface Plugin {
	String getName();

	boolean isEnabled();
}
