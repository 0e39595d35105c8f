/*
 * Starts the program as a desktop application rather than an applet. The first command-line
 * argument, if any, becomes the PROJECT parameter. A single-launch server is started, and while it
 * runs a centered loading dialog is shown. The Wolf_2 applet is then built with the dialog and
 * server and run inside a frame, after which the dialog is hidden.
 */
package Wolf;

import TelroRel.AppletFrame;

import Wolf.alerts.Loading;
import Wolf.utils.Platform;
import Wolf.utils.SingleLaunchApplication;
import Wolf.utils.Utils;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import localization.Local;
import localization.LocalizationKeys;

/** This is the main entry point for the java application.
	@see TelroRel.AppletFrame
*/
public class Main implements LocalizationKeys {

	public static URL getCodeBase() {
		URL codeBase = null;
		try {
			// An empty path resolves to the working directory, so the URL points there; a
			// MalformedURLException leaves the result null.
			File file = new File("");
			codeBase = new URL("file", "", file.getAbsolutePath().toString());
		} catch (MalformedURLException e) {}
		return codeBase;
	}
	
	public static void main (String[] args) {
		//Make the first command line argument available to the applet as the project.
		Hashtable params = new Hashtable();
		if (args != null && args.length > 0)
			params.put("PROJECT", args[0]);
		WolfBase.setAppletFlag(false);
		SingleLaunchApplication comm = new SingleLaunchApplication();
		comm.startServer();
		Loading message = null;
		/*
		 Show the loading dialog while the application starts.
		 */
		if (comm == null || comm.serverRunning()) {
			message = new Loading();
			try {
				Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
				message.initComponents(getCodeBase());
				Dimension size = message.getSize();
				// Centers the dialog: a 1440-wide screen and a 400-wide dialog give x = 520.
				message.setLocation((screenSize.width - size.width)/2, 
										(screenSize.height - size.height)/2);
				Utils.showDialogPause();
				message.setVisible(true);
			} catch (Exception e) {
			}
		}
		Platform.setApplication(true);
		Wolf_2 applet = new Wolf_2(message, comm);
		AppletFrame.startApplet(applet, Local.get("mainAppName"), params, applet.getPreferredFrameWidth(), applet.getPreferredFrameHeight());
		if (message != null)
			message.setVisible(false);
	}
	
}
