// Stand-in for the Bukkit API: only what the plugins of this project call.
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.Set;

import org.bukkit.command.CommandSender;

// The one player of the stand-in host: what is sent to him is printed, one message a line.
public class Player implements CommandSender {
	private final String name;
	private final PrintStream out;
	private final Set<String> permissions;
	private boolean online = true;

	public Player(String name, PrintStream out, String... permissions) {
		this.name = name;
		this.out = out;
		this.permissions = Set.of(permissions);
	}

	public void sendMessage(String message) {
		out.println(message);
	}

	/**
	 * Listed names only, unlike Bukkit's permission defaults.
	 */
	public boolean hasPermission(String name) {
		return permissions.contains(name);
	}

	public String getName() {
		return name;
	}

	public boolean isOnline() {
		return online;
	}

	public void quit() {
		online = false;
	}
}
