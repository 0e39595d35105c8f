/*
 * Gives platform-specific desktop helpers: flags read once from the os.name and os.version
 * properties choose, per call, between macOS and Windows code paths for opening URLs and
 * documents, revealing a file, reading the mouse position, and ending a process by name. Mac
 * features are reached through reflection on Apple classes, so nothing fails to load where those
 * classes are absent, while other features run shell commands and judge success by the exit code.
 * The menu item builders wrap openFile and openURL in Swing actions and return null on platforms
 * where canOpenFiles or canOpenURLs is false.
 */
package com.t4l;

import com.t4l.error.ErrorManager;
import com.t4l.io.MiscIO;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class OSTricks{

	public static boolean usingMac = System.getProperty("os.name").toUpperCase().indexOf("MAC") != -1;
	public static boolean usingWindows = System.getProperty("os.name").toUpperCase().indexOf("WINDOWS") != -1;
	/**
	 * True only on a Mac whose os.version contains "10.4", for example "10.4.11".
	 */
	public static boolean usingTiger = usingMac && System.getProperty("os.version").toUpperCase().indexOf("10.4") != -1;

    public static JMenuItem getJMenuItemForFile(String title, String fileName, KeyStroke s){
        //returns null if a JMenuItem cannot be created for a file.
        if (OSTricks.canOpenFiles() == false){
            return null;
        }
        else{
            // The File is resolved once, when the menu is built, and captured by the action below.
            // A null result still yields an item, which is then disabled.
            final File theFile = MiscIO.findFile(fileName, System.out);
            AbstractAction a = new AbstractAction(){
                public void actionPerformed(ActionEvent e){
                    OSTricks.openFile(theFile);
                }
            };
            a.putValue(Action.NAME, title);
            JMenuItem i = new JMenuItem(a);
            if (s != null){
                i.setAccelerator(s);
            }
            if (theFile == null){
                i.setEnabled(false);
            }
            return i;
        }
    }

	public static File getDockFile(){
		if (usingMac == false){
			return null;
		}
		else{
			//"~/Library/Preferences/com.apple.dock.plist"
			String fileName = System.getProperty("user.home") + File.separator + "Library" + File.separator + "Preferences" + File.separator + "com.apple.dock.plist";
			return new File(fileName);
		}
	}

	/**
	 * Runs "ps ax" and scans its lines in order. The first line containing applicationName decides
	 * the result, so a name that also occurs in another process's command line can match that
	 * process instead.
	 */
	public static boolean kill(String applicationName){
		try{
			Process p = Runtime.getRuntime().exec("ps ax");
			// All output is read before the streams are closed and the process destroyed. The
			// bytes are decoded with the platform default charset.
			byte[] b = MiscIO.readInputStream(p.getInputStream(), null, -1);
			p.getInputStream().close();
			p.getOutputStream().close();
			p.getErrorStream().close();
			p.destroy();
			String s = new String(b);
			String[] ss = MiscIO.separateLines(s);
			for (int i = 0; i < ss.length; i++){
				if (ss[i].indexOf(applicationName) != -1){
					//the string will be like:
					//" 4644 ttys000    0:01.65 /System/Library/CoreServices/System Events.app/C"
					//so first we must trim it
					//it should then be like this:
					//"4644 ttys000    0:01.65 /System/Library/CoreServices/System Events.app/C"
					ss[i] = ss[i].trim();
					//then take all the digits on the beginning
					StringBuffer sb = new StringBuffer();
					// Collects the leading digits, skipping whitespace, until the first other
					// character. For " 4644 ttys000 ..." the trimmed line gives "4644" and stops
					// at 't'.
					for (int j = 0; j < ss[i].length(); j++){
						char c = ss[i].charAt(j);
						//4644
						if (Character.isDigit(c)){
							sb.append(c);
						}
						else if (Character.isWhitespace(c)){
							//ignore
						}
						else{
							// A line with no leading digits makes parseInt throw on an empty
							// string. That exception is caught below and the method returns false.
							return kill(Integer.parseInt(sb.toString()));
						}
					}
				}
			}
			return false;
		}
		catch(Exception e){
			ErrorManager.println(e);
		}
		return false;
	}

	/**
	 * Sends "kill <pid>" and reports success only when the command exits with 0.
	 */
	protected static boolean kill(int pid){
		try{
			Process p = Runtime.getRuntime().exec("kill " + pid);
			int i = p.waitFor();
			if (i == 0){
				return true;
			}
			else{
				return false;
			}
		}
		catch(Exception e){
			ErrorManager.println(e);
			return false;
		}
	}
	
	private static Class macAppClass = null;
	/**
	 * Set after the first attempt whether or not the lookup succeeded, so a failed lookup is not
	 * retried and later calls return null at once.
	 */
	private static boolean macAppLookedBefore = false;
	private static Method macAppMouseMethod = null;
	
	public static Point getMouseLocation(){
		if (!macAppLookedBefore) {
			try {
				macAppClass = Class.forName("com.apple.eawt.Application");
				macAppMouseMethod = macAppClass.getMethod("getMouseLocationOnScreen", new Class[0]);
			} 
			catch (Throwable t) {
			}
			macAppLookedBefore = true;
		}
		if (macAppMouseMethod == null){
			return null;
		}
		else {
			try {
				// The method is invoked with a null target, so it is called as a static method.
				Object res = macAppMouseMethod.invoke(null, new Object[0]);
				return (Point) res;
			} 
			catch (Throwable t) {
				return null;
			}
		}
	}

	public static JMenuItem getJMenuItemForURL(String title, String theURL, KeyStroke shortcut){
        //returns null if a JMenuItem cannot be created for a URL.
        if (OSTricks.canOpenURLs() == false){
            return null;
        }
        else{
			AbstractAction a = new AbstractAction(){
				public void actionPerformed(ActionEvent e){
					OSTricks.openURL(theURL);
				}
			};

			a.putValue(Action.NAME, title);
			if (shortcut != null){
				// Unlike the file variant, the shortcut goes on the action, and the JMenuItem
				// picks it up from there as its accelerator.
				a.putValue(Action.ACCELERATOR_KEY, shortcut);
			}
			JMenuItem i = new JMenuItem(a);
			return i;
        }
    }


	public static boolean openURL(URL u){
		return openURL(u.toString());
	}

	public static boolean openURL(String theURL){
		Process process = null;
		if (usingMac){
			try{
				// Any failure in this reflective call is swallowed, and control falls to the
				// null-process branch, which returns false.
				Class mrjFileUtils = Class.forName("com.apple.mrj.MRJFileUtils");
				Class[] parameterTypes = {"".getClass()};
				Method openURL = mrjFileUtils.getMethod("openURL", parameterTypes);
				Object[] parameters = {encodeURL(theURL)};
				openURL.invoke (null, parameters);
				return true;
			}
			catch (Throwable t){
			}
		}
		else if (usingWindows) {
			try{
				// On Windows the URL is passed as is, without encodeURL, as its own argument to
				// rundll32.
				process = Runtime.getRuntime().exec(new String[]{"rundll32.exe", "url.dll", "FileProtocolHandler", theURL});
			}
			catch (Throwable t){

				ErrorManager.println(t);
			}
		}
		
		if (process != null){
			try{
				int exitValue = process.waitFor();
				if (exitValue == 0){
					return true;
				}
				else{
					return false;
				}
			}
			catch(InterruptedException e){

				ErrorManager.println(e);
				return false;
			}
		}
		else{

			System.err.println("The process was null");
			return false;
		}
	}

	/**
	 * Keeps ASCII letters and digits and the characters / : . ? & _ =. It drops '\r' and keeps an
	 * existing %XX escape. Any other character is written as percent-escaped UTF-8 bytes, for
	 * example a space becomes "%20" and 'é' becomes "%C3%A9".
	 */
	public static String encodeURL(String s){
		//we need to properly encode a string in the URL for OS opening
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < s.length(); i++){
			char c = s.charAt(i);
			if ((Character.isLetterOrDigit(c) && c < 128) ||
				c == '/' ||
				c == ':' ||
				c == '.' ||
				c == '?' ||
				c == '&' ||
				c == '_' ||
				c == '='){
				result.append(c);
			}
			else{
				if (c == '\r'){
					//toss return
				}
				else if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) != -1 && Character.digit(s.charAt(i + 2), 16) != -1){
					result.append(c);
				}
				else{
					// A surrogate pair is encoded as one code point, giving four escaped bytes.
					// The index is then moved past the low surrogate.
					int end = (Character.isHighSurrogate(c) && i + 1 < s.length() && Character.isLowSurrogate(s.charAt(i + 1))) ? i + 2 : i + 1;
					byte[] bytes = s.substring(i, end).getBytes(StandardCharsets.UTF_8);
					for (int k = 0; k < bytes.length; k++){
						result.append(String.format("%%%02X", bytes[k] & 0xFF));
					}
					i = end - 1;
				}
			}
		}
		return result.toString();

	}

	public static boolean canOpenFiles(){
		//this function is like saying "this is an OK platform" as a general rule so that people know that's this can be used properly.
		if (usingMac || usingWindows){
			return true;
		}
		else{
			return false;
		}
	}

	public static boolean canOpenURLs(){
		if (usingMac || usingWindows){
			return true;
		}
		else{
			return false;
		}
	}

	public static boolean openFile(File f){
		//given a file this will open it as a document in the OS.
		if (f == null){
			// Null and missing files are rejected with exceptions rather than a false return, so
			// callers must guard for them.
			throw new NullPointerException("There was no file provided to open.");
		}
		else{
			if (f.exists() == false){
				throw new IllegalArgumentException("The path name " + '\"' + f.getPath() + '\"' + " is not a real file.");
			}
			else{
				Process process = null;
				if (usingMac){
					String fileType = MiscIO.getFileType(f, true);
					URL urlToOpen = null;
					try{
						urlToOpen = f.toURL();
					}
					catch(MalformedURLException ex){
						//tough!
					}
					// On a Mac, files that getFileType reports as html or htm are opened through
					// openURL, using the file: URL. All other files go through the "open" command.
					if ((fileType.equals("html") || fileType.equals("htm")) && urlToOpen != null){
						//open it as a url if it's a url
						return openURL(urlToOpen.toString());
					}
					else{
						//in this instance we aren't on an HTML file, now what?
						try{
							String[] cmd = new String[]{"open", f.getAbsolutePath()};
							process = Runtime.getRuntime().exec(cmd);
						}
						catch(Throwable t){
							//ignore
						}
					}
				}
				else if (usingWindows){
					try{
						// Uses the single-string form of exec, which splits the command on
						// whitespace before running it.
						String cmd = "rundll32 url.dll,FileProtocolHandler " + f.getAbsolutePath();
						process = Runtime.getRuntime().exec(cmd);
					}
					catch(Throwable t){
						//ignore
					}
				}
				if (process == null){
					//not a valid method for this file under this OS.
					return false;
				}
				else{
					int result = -1;
					boolean success = false;
					// Retries waitFor after an interrupt, pausing 20 ms between tries. The method
					// returns only once the exit code is known.
					while (success == false){
						try{
							result = process.waitFor();
							if (result == 0){
								return true;
							}
							else{
								return false;
							}
						}
						catch(InterruptedException e){
							try{
								Thread.currentThread().sleep(20);
							}
							catch(InterruptedException ie){
								Thread.currentThread().yield();
							}
						}
					}
					return false;//should never get here...
				}
			}
		}
	}

	//these are used by showFile
	static Object nsWorkSpace = null;
	static Method selectFileMethod = null;

	public static boolean showFile(File f){
		//this code should open a file explorer at the file being selected
		if (f == null){
			return false;
		}
		else if (usingMac){
			try{
				// The NSWorkspace instance and its selectFile method are created on the first Mac
				// call and cached in these static fields for later calls.
				if (nsWorkSpace == null){
					Class nsWorkSpaceClass = Class.forName("com.apple.cocoa.application.NSWorkspace");
					selectFileMethod = nsWorkSpaceClass.getMethod("selectFile", new Class[]{String.class, String.class});
					nsWorkSpace = nsWorkSpaceClass.newInstance();
				}
				// Passes the absolute path and an empty string as the two selectFile arguments,
				// and returns the Boolean it gives back.
				Boolean b = (Boolean) selectFileMethod.invoke(nsWorkSpace, new Object[]{f.getAbsolutePath(), ""});
				return b.booleanValue();
			}
			catch(Exception e){
				ErrorManager.println(e);
				return false;
			}
		}
		else{
			return false;
		}
	}

}
