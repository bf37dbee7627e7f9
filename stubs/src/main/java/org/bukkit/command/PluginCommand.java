// Stand-in for the Bukkit API: only what the plugins of this project call.
package org.bukkit.command;

// A command declared under commands: in plugin.yml; its plugin runs it until another executor is set.
public class PluginCommand extends Command {
	private CommandExecutor executor;

	public PluginCommand(CommandExecutor owner) {
		executor = owner;
	}

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}

	/**
	 * Unlike Bukkit, no enabled check.
	 */
	public boolean execute(CommandSender sender, String label, String[] args) {
		return executor.onCommand(sender, this, label, args);
	}
}
