// Stand-in for the Bukkit API: only what the plugins of this project call.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

// What the player typed, before the server acts on it; a cancelled event is dropped.
public abstract class PlayerEvent {
	private final Player player;
	private String message;
	private boolean cancelled;

	protected PlayerEvent(Player player, String message) {
		this.player = player;
		this.message = message;
	}

	public Player getPlayer() {
		return player;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
