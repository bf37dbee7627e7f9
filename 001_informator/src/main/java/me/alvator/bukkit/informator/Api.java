/*
 * Answers typed text from a tab-separated table in Informator.config, where each line holds a
 * command, an optional permission and a message. runCommand sends the message of each line whose
 * command equals the input and whose permission is absent, in the given array or held by the
 * player, turning & codes into colours. getPermission and getConfig read the same table, and state
 * records the lifecycle stage that Informator writes.
 */
package me.alvator.bukkit.informator;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class Api
{	
	/**
	 * Starts as STATE_UNLOAD until Informator.onLoad sets STATE_LOAD.
	 */
	public static int state = Api.STATE_UNLOAD;
	public static final int MODE_MATCHES = 0;
	public static final int MODE_EQUALS = 1;
	public static final int MODE_EQUALS_INROGE_CASES = 2;
	public static final int STATE_LOAD = 3;
	public static final int STATE_DISABLE = 4;
	public static final int STATE_ENABLE = 5;
	public static final int STATE_UNLOAD = 6;
	public int getPluginState()
	{
		return state;
	}
	public static String[] getPermission(String command, int mode)
	{
		System.out.println("Using api of Informer...");
		try
		{
			// Rereads plugin.txt through the plugin; if the plugin instance is not set, the
			// exception is printed and the table already held is used.
			reloadConfig();
			reloadConfig();
		}catch(Exception e)
		{
			e.printStackTrace();
			
		}
		List<String> permission = new ArrayList<>();
		String[] config = Informator.config.split("\n");
		for(String conf : config)
		{
			String[] params = conf.split("\t");
			boolean match = false;
			// Here the argument is the regular expression, tested against the whole first field,
			// so "/he.*" matches an entry for "/help".
			if(mode == MODE_MATCHES) match=params[0].matches(command);
			if(mode == MODE_EQUALS) match=params[0].equals(command);
			if(mode == MODE_EQUALS_INROGE_CASES) match=params[0].equalsIgnoreCase(command);
			// Entries with only a command and a message have no permission to report, so they are
			// skipped.
			if(params.length>2)
			{
				if(match)
				{
					
					permission.add(params[1]);
				}
			}
		}
		
		String[] st = new String[permission.size()];
		for(int i=0;i<permission.size();i++)
		{
			st[i] = permission.get(i);
		}
		return st;
		
	}
	public static String[][] getConfig()
	{
		String[]config = Informator.config.split("\n");
		String[][] wyn = new String[config.length][];
		for( int i=0;i<config.length;i++)
		{
			wyn[i]=config[i].split("\t");
		}
		return wyn;
	}
	public static String replaceToColors(String e)
	{
		String mozliwe = "0123456789abcdefklmnor";
		String wynik = e;
		for(int i=0;i<mozliwe.length();i++)
		{
			// Each & code is swapped for its ChatColor, so "&aHi" becomes green "Hi"; none of the
			// codes hold regex metacharacters.
			wynik = wynik.replaceAll("&"+mozliwe.charAt(i),""+ChatColor.getByChar(mozliwe.charAt(i)));
		}
		return wynik;
	}
	public static boolean runCommand(String command,Player player,String[] permissions, boolean usealsodefaultpermission,boolean useColors) throws Exception
	{
		final int MESSAGE = 1;
		if(player.isOnline()==false) throw new Exception("Player "+player+" is not online!");
		
		// Each line: command \t message, or command \t permission \t message
		String[]plik = Informator.config.split("\n");
		
		boolean zwroc = false;
		for(int i =0;i<plik.length;i++)
		{
			try
			{
				String[] dane = plik[i].split("\t");
				// Every matching entry is handled, so duplicate commands send several messages; a
				// one-field line fails at dane[1] and is skipped by the catch.
				if(command.equals(dane[0]))
				{
					if(dane.length==2)
					{
						
						player.sendMessage((useColors)?replaceToColors(dane[MESSAGE]):dane[MESSAGE]);
						zwroc = true;
						
					}else if((isMatch(permissions,dane[1]))||(usealsodefaultpermission&&player.hasPermission(dane[1])))
					{
						player.sendMessage((useColors)?replaceToColors(dane[2]):dane[2]);
						zwroc = true;
						
					}
				}
				
			}catch(ArrayIndexOutOfBoundsException e){}
		
		}
		
		return zwroc;
	}
	public static void reloadConfig() throws Exception
	{
		if(Informator.informator==null) throw new Exception("Plugin not enabled!");
		else
		{
		
			Informator.informator.reloadConfig();
		
		}
	}
	private static boolean isMatch(String[] array, String value)
	{
		for(String element : array)
		{
			if(element.equals(value)) return true;
		}
		return false;
	}
}
