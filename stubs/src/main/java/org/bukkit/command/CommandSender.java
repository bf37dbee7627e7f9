// Stand-in for the Bukkit API: only what the plugins of this project call.
package org.bukkit.command;

public interface CommandSender {
	void sendMessage(String message);

	default void sendMessage(String... messages) {
		for (String message : messages)
			sendMessage(message);
	}

	boolean hasPermission(String name);

	String getName();
}
