/*
 * Keeps named FTP site bookmarks in memory, each holding an address, username and password under
 * its site name. Adding under an existing name replaces the earlier entry, and lookups by site
 * return null when the name is absent. getSite searches the other way, by address suffix, and
 * updateName renames an entry only when its address, username and password all match.
 */
package Wolf.io.ftp;

import java.util.Enumeration;
import java.util.Hashtable;

public class FTPFavorites {

	private class Favorite {
		String site;

		String address;

		String username;

		String password;
	}

	/**
	 * Maps site name to Favorite; Hashtable rejects null keys, so a null site throws
	 * NullPointerException.
	 */
	Hashtable favorites = new Hashtable();

	public void addFavorite(String site, String address, String username, String password) {
		Favorite f = new Favorite();

		f.site = site;
		f.address = address;
		f.username = username;
		f.password = password;

		favorites.put(site, f);
	}

	public void deleteFavorite(String site) {
		favorites.remove(site);
	}

	public String getAddress(String site) {
		Favorite f = (Favorite) favorites.get(site);
		if (f == null) {
			return null;
		}
		return f.address;
	}

	/**
	 * Key order follows the Hashtable and is unspecified.
	 */
	public String[] getFavorites() {
		String[] sites = new String[favorites.size()];

		Enumeration keys = favorites.keys();
		for (int i = 0; i < favorites.size(); i++) {
			sites[i] = (String) keys.nextElement();
		}

		return sites;
	}

	public String getPassword(String site) {
		Favorite f = (Favorite) favorites.get(site);
		if (f == null) {
			return null;
		}
		return f.password;
	}

	/**
	 * Returns the first entry whose address ends with the given text, so "example.com" matches
	 * "ftp.example.com"; which one wins among several is unspecified.
	 */
	public String getSite(String address) {
		Enumeration e = favorites.elements();

		while (e.hasMoreElements()) {
			Favorite f = (Favorite) e.nextElement();
			if (f.address != null && f.address.endsWith(address)) {
				return f.site;
			}
		}
		return null;
	}

	public String getUsername(String site) {
		Favorite f = (Favorite) favorites.get(site);
		if (f == null) {
			return null;
		}
		return f.username;
	}

	/**
	 * address must be non-null because equals is called on it; a null username or password never
	 * matches.
	 */
	public void updateName(String site, String address, String username, String password) {
		Enumeration keys = favorites.keys();

		for (int i = 0; i < favorites.size(); i++) {
			Object key = keys.nextElement();
			Favorite favorite = (Favorite) favorites.get(key);

			if (address.equals(favorite.address)) {
				if (username != null && username.equals(favorite.username)) {
					if (password != null && password.equals(favorite.password)) {
						favorites.remove(key);
						favorite.site = site;
						favorites.put(site, favorite);
					}
				}
			}
		}
	}
}
