// Stand-in for the Bukkit API: only what the plugins of this project call.
package org.bukkit.command;

public interface CommandExecutor {
	boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
