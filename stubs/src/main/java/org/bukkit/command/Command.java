// Stand-in for the Bukkit API: only what the plugins of this project call.
package org.bukkit.command;

public abstract class Command {
}
