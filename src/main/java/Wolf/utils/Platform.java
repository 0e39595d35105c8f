/*
 * Static front for operations that differ by operating system. The OS is read once from os.name
 * and cached. On first need getLocalPlatform builds a PlatformOSX for Mac OS X, or a
 * PlatformWindows for everything else, and most methods call it first and then forward to that one
 * shared instance. Menu hotkeys, the preferences shortcut and dialog key bindings are decided by
 * OS directly. Applet, application and player modes are plain flags set by the caller, and the
 * Java version is parsed once into a comparable integer.
 */
package Wolf.utils;

import Wolf.WolfBase;
import Wolf.WolfMenuBar;
import Wolf.site.SiteBase;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.print.Printable;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

/**
	Encapsulates several platform-dependent operations, so that the
	code is as clean as possible.
*/
public class Platform
{
	/**
	 * Sentinel for "not yet read": os starts at this value and getOS replaces it on its first
	 * call.
	 */
	public static final int osUndetermined=-1;
	public static final int osUnknown=0;
	public static final int osWindows=1;
	public static final int osOSX=3;

	public static final int CIRCLE=1;
	public static final int SQUARE=2;
	public static final int LEFT_SLASH=3;
	public static final int RIGHT_SLASH=4;
	public static final int DROPPER=5;
	public static final int BUCKET=6;
	public static final int LASSO=7;
	public static final int PENCIL=8;
	public static final int SPRAY=9;
	public static final int ERASER=10;
	public static final int ROTATE=11;
	public static final int RESIZE_N=12;
	public static final int RESIZE_S=13;
	public static final int RESIZE_E=14;
	public static final int RESIZE_W=15;
	public static final int RESIZE_NW=16;
	public static final int RESIZE_NE=17;
	public static final int RESIZE_SW=18;
	public static final int RESIZE_SE=19;

	/**
	 * False by default, so the program counts as an applet until setApplication(true) is called.
	 */
	private static boolean applicationFlag=false;
	/**
	 * Escape with no modifiers, bound to the cancel listener in setStandardBindings.
	 */
	private static KeyStroke escKey=KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
	/**
	 * Created lazily by getLocalPlatform and not reassigned afterwards.
	 */
	private static LocalPlatform localPlatform;
	private static int os=-1;
	private static boolean playerFlag=false;
	/**
	 * Cached result of getJavaVersion; -1 means not yet parsed.
	 */
	private static int versionNumber=-1;

	/**
	 * On OS X only, asks the application's menu bar to drop its edit hotkeys; restoreMenuHotkeys
	 * puts them back. On other systems, or with no menu bar, nothing happens.
	 */
	public static void addEditHotkeys(JTextComponent comp)
	{
		if(getOS()==Platform.osOSX)
		{
			WolfMenuBar menus=WolfBase.getApplet().getMenuObject();
			
			if(menus!=null)
			{
				menus.removeEditHotkeys();
			}
		}
	}

	public static boolean canHideMenus()
	{
		getLocalPlatform();
		
		return(localPlatform.canHideMenus());
	}

	public static void changeDisplayState(SiteBase site, JFrame frame, JPanel mainPanel, JPanel presentationPanel, WolfMenuBar menuBar, Color presentationColor, Color defaultBackgroundColor, boolean oldIsPresentationMode, boolean oldIsMenuBarShowing, boolean newIsPresentationMode, boolean newIsMenuBarShowing, boolean showTip)
	{
		getLocalPlatform();
		
		localPlatform.changeDisplayState(site, frame, mainPanel, presentationPanel, menuBar, presentationColor, defaultBackgroundColor, oldIsPresentationMode, oldIsMenuBarShowing, newIsPresentationMode, newIsMenuBarShowing, showTip);
	}
	
	public static Image createImage(Component pane, int width, int height)
	{
		getLocalPlatform();
		
		return(localPlatform.createImage(pane, width, height));
	}
	
	public static Image createImage(int width, int height, int pixels[])
	{
		getLocalPlatform();
		
		return(localPlatform.createImage(width, height, pixels));
	}
	
	public static void encodeJPEG(Image image, float quality, OutputStream out) throws IOException
	{
		getLocalPlatform();
		
		localPlatform.encodeJPEG(image, quality, out);
	}

	public static Cursor getCustomCursor(Component pane, int id, int size, Color color)
	{
		getLocalPlatform();
		
		return(localPlatform.getCustomCursor(pane, id, size, color));
	}

	public static Cursor getCustomCursor(Component pane, int id, double angle)
	{
		getLocalPlatform();
		
		return(localPlatform.getCustomCursor(pane, id, angle));
	}

	public static String getDocumentFolder()
	{
		getLocalPlatform();
		
		return(localPlatform.getDocumentFolder());
	}
	
	public static String[] getFontList()
	{
		getLocalPlatform();
		
		return(localPlatform.getFontList());
	}

	public static Image getImageFromScrap(Transferable scrap)
	{
		getLocalPlatform();
		
		return(localPlatform.getImageFromScrap(scrap));
	}

	/**
		This returns the java version in the format 1.4.2 = 10402.
	*/
	public static int getJavaVersion()
	{
		// Splits java.version at the first two dots into major and minor parts, then cuts the rest
		// at any underscore to get the micro part; a missing part counts as 0. Example:
		// "1.8.0_292" gives 10000*1 + 100*8 + 0 = 10800, and "17.0.1" gives 170001.
		if(versionNumber==-1)
		{
			String version=System.getProperty("java.version");
			int index=version.indexOf(".");
			String value=(index==-1) ? version : version.substring(0, index);
			
			versionNumber=10000*Integer.parseInt(value);		// major
			version=(index==-1) ? "0" : version.substring(index+1);
			
			index=version.indexOf(".");
			value=(index==-1) ? version : version.substring(0, index);
			versionNumber+=100*Integer.parseInt(value);		// minor
			version=(index==-1) ? "0" : version.substring(index+1);
			
			index=version.indexOf("_");
			
			if(index!=-1)
			{
				version=version.substring(0, index);
			}
			
			versionNumber+=Integer.parseInt(version); // micro
		}
		
		return(versionNumber);
	}

	/**
	 * Each forwarding method calls this first because localPlatform stays null until then. Mac OS
	 * X gets PlatformOSX; Windows and every other system get PlatformWindows.
	 */
	private static void getLocalPlatform()
	{
		if(localPlatform==null)
		{
			switch(getOS())
			{
			case osWindows:
			case osUnknown:
			case osUndetermined:
				localPlatform=new PlatformWindows();
				
				break;
			case osOSX:
				localPlatform=new PlatformOSX();
				
				break;
			}
		}
	}

	public static String getLogFolder()
	{
		getLocalPlatform();
		
		return(localPlatform.getLogFolder());
	}
	
	public static int getOS()
	{
		// Matches os.name by prefix: "Windows" gives osWindows, "Mac OS X" gives osOSX, and
		// anything else gives osUnknown.
		if(os==osUndetermined)
		{
			String osName=System.getProperty("os.name");
	
			if(osName.startsWith("Windows"))
			{
				os=osWindows;	// some version of windows
			}
			else if(osName.startsWith("Mac OS X"))
			{
				os=osOSX;
			}
			else
			{
				os=osUnknown;
			}
		}
		
		return(os);
	}
	
	/**
		Returns the "os.version" system property.
	*/
	public static String getOSVersion()
	{
		return(System.getProperty("os.version"));
	}

	public static String getPreferenceFolder()
	{
		getLocalPlatform();
		
		return(localPlatform.getPreferenceFolder());
	}

	public static String getRegistrationFolder()
	{
		getLocalPlatform();
		
		return(localPlatform.getRegistrationFolder());
	}

	public static Image imageToRGB(Image image)
	{
		getLocalPlatform();
		
		return(localPlatform.imageToRGB(image));
	}

	public static void installPrefsShortcut()
	{
		if(getOS()==Platform.osOSX)
		{
			// The cast holds because getLocalPlatform builds a PlatformOSX from the same cached OS
			// value that passed this check.
			getLocalPlatform();
			((PlatformOSX)(localPlatform)).installPrefsShortcut();
		}
	}
	
	public static boolean isApplet()
	{
		// Complement of isApplication; both read the same flag.
		return(applicationFlag==false);
	}

	public static boolean isApplication()
	{
		return(applicationFlag==true);
	}

	public static boolean isOptionKey(int modifiers)
	{
		getLocalPlatform();
		
		return(localPlatform.isOptionKey(modifiers));
	}
	
	public static boolean isPlayer()
	{
		return(playerFlag);
	}
	
	/**
		Returns the minimum amount of RAM required to run the program.
	*/
	public static long minRAM()
	{
		// 5 * 1024 * 1024 = 5,242,880 bytes, computed in long arithmetic.
		return (5L*1024L*1024L);				// 5MB
	}
	
	/**
	 * Walks the component tree depth first and registers the action on every JComponent below the
	 * given container, each child's descendants before the child. The container itself is not
	 * registered. WHEN_IN_FOCUSED_WINDOW lets the stroke act while focus is anywhere in the
	 * dialog's window.
	 */
	private static void registerAll(Container container, ActionListener anAction, KeyStroke aKeyStroke, int aCondition)
	{
		Component[] components=container.getComponents();
		
		for(int c=0; c<components.length; ++c)
		{
			if(components[c] instanceof Container)
			{
				registerAll((Container)components[c], anAction, aKeyStroke, aCondition);
				
				if(components[c] instanceof JComponent)
				{
					((JComponent)(components[c])).registerKeyboardAction(anAction, aKeyStroke, aCondition);
				}
			}
		}
	}

	/**
	 * On OS X only, restores the menu bar's edit hotkeys that addEditHotkeys removed.
	 */
	public static void restoreMenuHotkeys()
	{
		if(getOS()==Platform.osOSX)
		{
			WolfMenuBar menus=WolfBase.getApplet().getMenuObject();
			
			if(menus!=null)
			{
				menus.restoreEditHotkeys();
			}
		}
	}

	public static long maxMemory()
	{
		getLocalPlatform();
		
		return(localPlatform.maxMemory());
	}

	public static void pageSetup()
	{
		getLocalPlatform();
		
		localPlatform.pageSetup();
	}

	public static void print(Component pane, Printable obj, String jobTitle) throws MyException
	{
		getLocalPlatform();
		
		localPlatform.print(pane, obj, jobTitle);
	}

	public static void quitPresentationMode(boolean presentationMode, boolean menuBarShowing)
	{
		getLocalPlatform();
		
		localPlatform.quitPresentationMode(presentationMode, menuBarShowing);
	}
	
	public static boolean scrapIsImage() throws MyException
	{
		getLocalPlatform();
		
		return(localPlatform.scrapIsImage());
	}

	public static boolean scrapIsText()
	{
		getLocalPlatform();
		
		return(localPlatform.scrapIsText());
	}
	
	public static void setApplication(boolean flag)
	{
		applicationFlag=flag;
	}
	
	public static void setPlayer(boolean flag)
	{
		playerFlag=flag;
	}

	/**
	 * When ok is given, it becomes the Enter default button on every system. Only Windows and
	 * unknown systems also bind Escape to cancelKeyListener throughout the content pane, and a
	 * null argument skips its binding.
	 */
	public static void setStandardBindings(JDialog dialog, JButton ok, ActionListener cancelKeyListener)
	{
		switch(getOS())
		{
		case Platform.osWindows:
		case Platform.osUnknown:
			if(ok!=null)
			{
				dialog.getRootPane().setDefaultButton(ok);
			}
			
			if(cancelKeyListener!=null)
			{
				registerAll(dialog.getContentPane(), cancelKeyListener, escKey, JComponent.WHEN_IN_FOCUSED_WINDOW);
			}
			
			break;
		case Platform.osOSX:
			if(ok!=null)
			{
				dialog.getRootPane().setDefaultButton(ok);
			}
			
			break;
		}
	}

	public static void setAntialiased(Graphics g, boolean set)
	{
		getLocalPlatform();
		
		localPlatform.setAntialiased(g, set);
	}
	
	public static void setAntialiasedText(Graphics g, boolean set)
	{
		getLocalPlatform();
		
		localPlatform.setAntialiasedText(g, set);
	}
	
	public static void setPresentationColor(Color color)
	{
		getLocalPlatform();
		
		localPlatform.setPresentationColor(color);
	}

	public static void setPresentationVisible(boolean visible)
	{
		getLocalPlatform();
		
		localPlatform.setPresentationVisible(visible);
	}

	public static void setUndecorated(Frame frame, boolean undecorated)
	{
		getLocalPlatform();
		
		localPlatform.setUndecorated(frame, undecorated);
	}

	public static boolean useSwingFileDialogs()
	{
		getLocalPlatform();
		
		return(localPlatform.useSwingFileDialogs());
	}

}
