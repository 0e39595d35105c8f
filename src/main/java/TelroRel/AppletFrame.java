package TelroRel;

import Wolf.Main;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JFrame;

/**
 * Runs an applet as an application: the frame holds the applet and answers for its browser, as
 * its stub (code base and parameters) and as its context (audio clips, images, documents).
 * @see Wolf.Main
 */
public class AppletFrame extends JFrame implements AppletStub, AppletContext {

	private static final long serialVersionUID = 42L;

	private Applet applet;
	private boolean active = false;
	private Hashtable params;
	private Hashtable streams = new Hashtable();

	/**
	 * Makes the frame of the given size around the applet, runs the applet's init() and start(),
	 * then shows the frame. The frame is returned once it is showing.
	 *
	 * @param applet the applet to run
	 * @param title the frame's title
	 * @param params the applet's parameters, by name
	 * @param width the frame's width
	 * @param height the frame's height
	 */
	public static AppletFrame startApplet(Applet applet, String title, Hashtable params, int width, int height) {
		AppletFrame frame = new AppletFrame(applet, title, params);

		frame.setSize(width, height);
		frame.setLocationRelativeTo(null);
		applet.init();
		applet.start();
		frame.active = true;
		// The applet may have sized and placed the frame itself while it started.
		if (! frame.isVisible())
			frame.setVisible(true);
		return frame;
	}

	private AppletFrame(Applet applet, String title, Hashtable params) {
		super(title);
		this.applet = applet;
		// A missing table answers every parameter with null.
		if (params == null)
			params = new Hashtable();
		this.params = params;
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(applet, BorderLayout.CENTER);
		applet.setStub(this);
	}

	// AppletStub

	public void appletResize(int width, int height) {
		setSize(width, height);
	}

	public AppletContext getAppletContext() {
		return this;
	}

	/**
	 * The working directory, as Main gives it.
	 */
	public URL getCodeBase() {
		return Main.getCodeBase();
	}

	public URL getDocumentBase() {
		return getCodeBase();
	}

	public String getParameter(String name) {
		return (String) params.get(name);
	}

	public boolean isActive() {
		return active;
	}

	// AppletContext

	public Applet getApplet(String name) {
		return null;
	}

	/**
	 * Only the one applet runs in this frame.
	 */
	public Enumeration getApplets() {
		Vector applets = new Vector();
		applets.addElement(applet);
		return applets.elements();
	}

	public AudioClip getAudioClip(URL url) {
		return new OurAudioClip(url);
	}

	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public InputStream getStream(String key) {
		return (InputStream) streams.get(key);
	}

	public Iterator getStreamKeys() {
		return streams.keySet().iterator();
	}

	public void setStream(String key, InputStream stream) {
		if (stream == null)
			streams.remove(key);
		else
			streams.put(key, stream);
	}

	/**
	 * There is no browser around the frame, so documents are not shown; the application opens
	 * web pages itself.
	 */
	public void showDocument(URL url) {
	}

	public void showDocument(URL url, String target) {
	}

	public void showStatus(String status) {
	}

}
