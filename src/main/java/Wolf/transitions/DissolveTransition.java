package Wolf.transitions;

import Paint.PixelGraphics;

import Wolf.actions.TransitionAction;
import Wolf.io.InputFrame;
import Wolf.io.OutputFrame;
import Wolf.io.RandomAccessOutputStream;
import Wolf.site.SiteBase;
import Wolf.utils.MyException;
import Wolf.utils.Session;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Random;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Reveals image2 over image1 one pixel at a time, in a random order, over transitionTime
 * milliseconds.
 */
public class DissolveTransition extends BaseTransition
	implements TransitionInterface {

	private boolean done;             // True if transition is complete
	Image image;
	private int[] newPixels;          // image2 with the alpha of unrevealed pixels cleared
	private int[] order;              // Pixel indexes in the order they are revealed
	private int revealed;             // Count of pixels of order already revealed
	protected TransitionAction owner;
	private Container pane;           // Page background
	private JPanel panel;
	private int rate = 33;            // Timer interval in milliseconds
	protected SiteBase site;
	private long startTime;           // Start time in milliseconds
	private int width;                // Panel width
	private int height;               // Panel height

	public DissolveTransition() {}

	protected DissolveTransition(SiteBase site, TransitionAction owner) {
		this.site = site;
		this.owner = owner;
	}

	/**
	 * Per-run state is cleared so the clone never shares a timer, panel or pixel buffer with a
	 * running original.
	 */
	public Object clone() {
		DissolveTransition that = (DissolveTransition)super.clone();
		that.pane = null;
		that.panel = null;
		that.newPixels = null;
		that.order = null;
		that.transitionTimer = null;
		return that;
	}

	/**
	 *  Gets the number that represents this transition in an
	 *  ordinary HTML page: 12, random dissolve.
	 *  @return an integer
	 */
	public int getHTMLNumber() {
		return 12;
	}

	public TransitionInterface getTransition(SiteBase site, TransitionAction owner){
		return new DissolveTransition(site, owner);
	}

	public String key() { return "dslv"; }

	public int randomWeight() { return 1; }

	public void readObject(InputFrame in) throws IOException {
		// Only "time" is stored. A missing key throws IOException.
		Integer i = in.getInt("time");
		if (i == null) {
			throw new IOException();
		}
		transitionTime = i.intValue();
	}

	/**
	 *  Starts a transition with the specified page backgrounds.
	 *  @param pane           The page's background
	 *  @param image1         Image of the first page
	 *  @param image2         Image of the next page
	 *  @exception MyException If anything went wrong
	 */
	public void run(Container pane, Image image1, Image image2) throws MyException {
		// Tears down any transition still running before this object is reused.
		stop();
		width = image1.getWidth(this);
		height = image1.getHeight(this);
		PixelGraphics pg = new PixelGraphics(image2, 0, 0, width, height);
		newPixels = pg.getPixels();
		// Clear the alpha channel so that a pixel only shows once its turn makes it opaque.
		for (int i = 0; i < newPixels.length; i++)
			newPixels[i] = newPixels[i] & 0xffffff;
		// A shuffled list of every pixel index gives the order of the dissolve.
		order = new int[newPixels.length];
		for (int i = 0; i < order.length; i++)
			order[i] = i;
		Random random = new Random();
		for (int i = order.length - 1; i > 0; i--) {
			int j = random.nextInt(i + 1);
			int t = order[i];
			order[i] = order[j];
			order[j] = t;
		}
		revealed = 0;
		image = image1;
		done = false;
		ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				long time = System.currentTimeMillis();
				if (done) {
					stop();
				} else {
					Runnable update = new Runnable() {
						public void run() {
							try {
								updatePage();
							} catch (Throwable ignore) {
								Session.logIgnoredException(ignore);
							}
						}
					};
					SwingUtilities.invokeLater(update);
				}
				// done is set after the update is queued, so the tick that passes transitionTime
				// still draws the final frame. The next tick calls stop.
				if (time - startTime > transitionTime) done = true;
			}
		};
		transitionTimer = new Timer(rate, listener);
		this.pane = pane;
		panel = new JPanel() {
			private static final long serialVersionUID = 42L;
			public void paint(Graphics g){
				g.drawImage(image, 0, 0, this);
			}
		};
		panel.setSize(width, height);
		pane.add(panel);
		pane.repaint(rate / 10);
		startTime = System.currentTimeMillis();
		transitionTimer.start();
	}

	/**
	 * Does nothing because the dissolve transition doesn't have a sub-transition.
	 */
	public void setSubTransition(int transition) {}

	/**
	 * Acts only while a timer exists, so repeated calls notify the done listeners once per run.
	 */
	public void stop() {
		if (transitionTimer != null) {
			transitionTimer.stop();
			transitionTimer = null;
			if (image != null) {
				image.flush();
				image = null;
			}
			newPixels = null;
			order = null;
			pane.remove(panel);
			panel = null;
			notifyDoneListeners();
		}
	}

	private void updatePage() throws MyException {
		// A stop that ran before this queued update leaves nothing to draw.
		if (image == null)
			return;
		double progress = 1.0;
		if (transitionTime > 0)
			progress = Math.min(1.0, (double)(System.currentTimeMillis() - startTime) / transitionTime);
		// The share of pixels shown follows the elapsed share of the time.
		int target = (int)(order.length * progress);
		for (; revealed < target; revealed++)
			newPixels[order[revealed]] |= 0xff000000;
		PixelGraphics pg = new PixelGraphics(newPixels, width, 0, 0, width, height);
		Image wipeImage = pg.getImage();
		Graphics g = image.getGraphics();
		g.drawImage(wipeImage, 0, 0, this);
		g.dispose();
		wipeImage.flush();
		panel.repaint(rate / 10);
	}

	public void writeObject(RandomAccessOutputStream out)
		throws IOException, MyException {

		Session.log(10, true, true, "  Enter DissolveTransition.writeObject");
		// A "dslv" frame holding the int frame "time".
		OutputFrame wipeFrame = new OutputFrame(out, key());
		OutputFrame workFrame = new OutputFrame(out, "time");
		out.writeInt(transitionTime);
		workFrame.close();
		wipeFrame.close();
		Session.log(10, true, true, "  Exit DissolveTransition.writeObject");
	}

}
