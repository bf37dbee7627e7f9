package me.alvator.bukkit.informator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Informator extends JavaPlugin implements Listener {
	
	@Override 
	public void onEnable() {
		// Tworzymy folder danych pluginu jesli go nie ma.
		getDataFolder().mkdir();
		// Tworzymy plik "plugin.txt" w folderze danych pluginu jesli go nie ma.
		createFile("plugin.txt");
		Bukkit.getPluginManager().registerEvents(this, this);
	}
	
	// Przed wysłaniem przez gracza zwykłej wiadomości 
	// (nie komendy)
	@EventHandler
	public void przedNapisaniemWiadomosci(PlayerChatEvent ev) {
		if(dzialaj(ev.getMessage(), ev.getPlayer())) ev.setCancelled(true);
	}
	
	// Przed wysłaniem przez gracza komendy
	@EventHandler
	public void przedNapisaniemKomendy(PlayerCommandPreprocessEvent e) {
		// Command messages include the leading slash, so command phrases in the file need it too.
		if(dzialaj(e.getMessage(), e.getPlayer())) e.setCancelled(true);
	}
	
	// Wywoła się po wysłaniu wiadomości, sprawdzi czy w pliku 
	// plugin.txt widnieje wiadomosc i wysle graczowi odpowiedz.
	// Zwraca true, jesli odpowiedz zostala wyslana (event zostanie anulowany).
	public boolean dzialaj(String wiadomosc, Player autor) {
		// The file is reread on every chat message and command, so edits apply without a reload.
		String[] plik = readFile("plugin.txt").split("\n");
		boolean zwroc = false;
		// Matching does not stop at the first hit, so every matching line sends its reply.
		for(int i = 0; i < plik.length; i++) {
			try {
				// Lines are phrase, tab, reply, or phrase, tab, permission, tab, reply; a line
				// with only a phrase throws below and is skipped.
				String[] dane = plik[i].split("\t");
				// Jesli znajdzie fraze ...
				if(wiadomosc.equals(dane[0])) {
					// ... a linia nie wymaga permisji to wyswietli odpowiedz bez permisji.
					if(dane.length == 2) {
						autor.sendMessage(zamien(dane[1]));
						zwroc = true;
					} else {
						// Jesli ma permisje to wyswietli odpowiedz z permisjami.
						if(autor.hasPermission(dane[1])) {
							autor.sendMessage(zamien(dane[2]));
							zwroc = true;
						}
					}
				}
			} catch(ArrayIndexOutOfBoundsException e) {
				// Niepelne linie sa pomijane.
			}
		}
		return zwroc;
	}

	// Zamien kolory.
	
	public String zamien(String e) {
		String mozliwe = "0123456789abcdefklmnor";
		String wynik = e;
		for(int i = 0; i < mozliwe.length(); i++) {
			// The codes are letters and digits, so the pattern matches literally: "&ahi" becomes
			// "§ahi".
			wynik = wynik.replaceAll("&" + mozliwe.charAt(i), ChatColor.getByChar(mozliwe.charAt(i)) + "");
		}
		return wynik;
	}
	// Tworzenie pliku w folderze danych pluginu.
	public void createFile(String name) {
		File file = new File(getDataFolder() + File.separator + name);
		try {
			// An existing file is left untouched.
			file.createNewFile();
		} catch (IOException ex) {
			Bukkit.getLogger().log(Level.WARNING, "I don't have permission to create file " + name + "! Plugin is disabling...");
			Bukkit.getPluginManager().disablePlugin(this);
		}
	}
	// Odczytywanie z pliku.
	public String readFile(String file) {
		String calosc = "";
		try {
			int i = 0;
			FileReader fileReader = new FileReader(getDataFolder() + File.separator + file);
			BufferedReader br = new BufferedReader(fileReader);
			String c = "";
			while((c = br.readLine()) != null) {
				if(i == 0) {
					calosc = c;
					i++;
				} else {
					calosc += '\n' + c;
				}
			}
			br.close();
		} catch(IOException e) {
			// A failed read recreates the file and sends no replies.
			createFile(file);
			calosc = "";
		} 
		return calosc;
	}
}
