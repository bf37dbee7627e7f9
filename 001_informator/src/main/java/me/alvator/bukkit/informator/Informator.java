/*
 * Bukkit plugin that reads plugin.txt from its data folder into the static config string used by
 * Api, and cancels chat messages and commands for which Api.runCommand sent a configured reply.
 * onLoad stores the instance that Api.reloadConfig needs; onEnable then creates the file, reads it
 * and registers the two handlers.
 */
package me.alvator.bukkit.informator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Informator extends JavaPlugin implements Listener
{

	public static String config = "";
	static File folder = null;
	static Informator informator;
	public void onLoad()
	{
		informator = this;
		folder = this.getDataFolder();
		Api.state = Api.STATE_LOAD;
	}
	public void onEnable()
	{
		this.getDataFolder().mkdir();
		createFile("plugin.txt");
		reloadConfig();
		Bukkit.getPluginManager().registerEvents(this, this);
		Api.state = Api.STATE_ENABLE;
		
	}
	public void onDisable()
	{
		super.onDisable();
		Api.state = Api.STATE_DISABLE;
	}
	public void reloadConfig()
	{
		// Reloads config.yml first, then replaces the shared table, which Api reads anew on each
		// call.
		super.reloadConfig();
		
		config = readFile("plugin.txt");
	}
	@EventHandler
	private void przedNapisaniemWiadomosci(PlayerChatEvent ev)
	{
		if(ev.isCancelled()) return;
		boolean dzialaj = false;
		try 
		{
			dzialaj = Api.runCommand(ev.getMessage(), ev.getPlayer(),new String[] {}, true, true);
		} catch (Exception e) {}
		
		if(dzialaj) ev.setCancelled(true);
		
		
	}
	@EventHandler
	private void przedNapisaniemKomendy(PlayerCommandPreprocessEvent ev)
	{
		if(ev.isCancelled()) return;
		boolean dzialaj = false;
		try 
		{
			// The command message keeps its leading slash, so table entries for commands must
			// include it; an offline player makes runCommand throw, leaving the event untouched.
			dzialaj = Api.runCommand(ev.getMessage(), ev.getPlayer(),new String[] {}, true, true);
		} catch (Exception e) {}
		
		if(dzialaj) ev.setCancelled(true);
	}
	private void createFile(String name)
	{
		File file = new File(this.getDataFolder()+File.separator+name);
		try {
			// Does nothing when the file already exists, so existing entries survive each enable.
			file.createNewFile();
		} catch (IOException e) {
			Bukkit.getLogger().log(Level.WARNING, "I don't have permission to create file "+name+"! Plugin is disabling...");
			this.onDisable();
		}
	}
	private String readFile(String file)
	{
		try
		{
			String calosc = "";
			int i=0;
			FileReader reader = new FileReader(this.getDataFolder()+File.separator+file);
			BufferedReader br = new BufferedReader(reader);
			String line = "";
			while((line =br.readLine())!=null)
			{
				// Lines are joined with \n and no trailing newline, so an empty file gives an
				// empty string.
				if(i==0)
				{
					calosc = line;
					i++;
				}else
				{
					calosc += '\n'+line;
				}
				
			}
			br.close();
			return calosc;
		} catch (IOException e)
		{
			// A read failure recreates the file and yields an empty table.
			createFile(file);
			return "";
		}
	}
}
