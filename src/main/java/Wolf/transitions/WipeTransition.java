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

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Reveals image2 over image1 with one straight edge that crosses the page over transitionTime
 * milliseconds.
 */
public class WipeTransition extends BaseTransition
	implements TransitionInterface {

	/**
	 * Written and read as the "dire" field, so the values must stay fixed.
	 */
	public final static int TOP_TO_BOTTOM = 0;
	public final static int LEFT_TO_RIGHT = 1;
	public final static int RIGHT_TO_LEFT = 2;
	public final static int BOTTOM_TO_TOP = 3;

	private boolean done;             // True if transition is complete
	protected int direction = LEFT_TO_RIGHT;
	Image image;
	private int oldWipeLine;          // Edge position at the previous tick
	protected TransitionAction owner;
	private Container pane;           // Page background
	private JPanel panel;
	private int[] pixels2;
	private int rate = 33;            // Timer interval in milliseconds
	protected SiteBase site;
	private long startTime;           // Start time in milliseconds
	private int width;                // Panel width
	private int height;               // Panel height

	public WipeTransition() {}

	protected WipeTransition(SiteBase site, TransitionAction owner) {
		this.site = site;
		this.owner = owner;
	}

	/**
	 * Per-run state is cleared so the clone never shares a timer, panel or pixel buffer with a
	 * running original.
	 */
	public Object clone() {
		WipeTransition that = (WipeTransition)super.clone();
		that.pane = null;
		that.panel = null;
		that.pixels2 = null;
		that.transitionTimer = null;
		return that;
	}

	/**
	 *  Gets the number that represents this transition in an
	 *  ordinary HTML page: 4 wipe up, 5 down, 6 right, 7 left.
	 *  @return an integer
	 */
	public int getHTMLNumber() {
		switch (direction) {
			case TOP_TO_BOTTOM:
				return 5;
			case RIGHT_TO_LEFT:
				return 7;
			case BOTTOM_TO_TOP:
				return 4;
			default:
				return 6;
		}
	}

	public TransitionInterface getTransition(SiteBase site, TransitionAction owner){
		return new WipeTransition(site, owner);
	}

	public String key() { return "wipe"; }

	/**
	 * One for each direction.
	 */
	public int randomWeight() { return 4; }

	public void readObject(InputFrame in) throws IOException {
		// Time and dire are both required; a missing one throws IOException.
		Integer i = in.getInt("time");
		if (i == null) {
			throw new IOException();
		}
		transitionTime = i.intValue();
		i = in.getInt("dire");
		if (i == null) {
			throw new IOException();
		}
		direction = i.intValue();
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
		pixels2 = pg.getPixels();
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
		oldWipeLine = 0;
		startTime = System.currentTimeMillis();
		transitionTimer.start();
	}

	public void setSubTransition(int transition) { direction = transition; }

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
			pixels2 = null;
			pane.remove(panel);
			panel = null;
			notifyDoneListeners();
		}
	}

	private void updatePage() throws MyException {
		// A stop that ran before this queued update leaves nothing to draw.
		if (image == null)
			return;
		boolean vertical = direction == TOP_TO_BOTTOM || direction == BOTTOM_TO_TOP;
		int extent = vertical ? height : width;
		// Distance the edge has travelled; the whole extent once transitionTime has passed.
		long elapsed = System.currentTimeMillis() - startTime;
		int wipeLine = extent;
		if (transitionTime > 0)
			wipeLine = (int)Math.min(extent, extent * elapsed / transitionTime);
		int thickness = wipeLine - oldWipeLine;
		if (thickness > 0) {
			int x = 0, y = 0, w = width, h = height;
			switch (direction) {
				case TOP_TO_BOTTOM:
					y = oldWipeLine;
					h = thickness;
					break;
				case BOTTOM_TO_TOP:
					y = height - wipeLine;
					h = thickness;
					break;
				case RIGHT_TO_LEFT:
					x = width - wipeLine;
					w = thickness;
					break;
				default:
					x = oldWipeLine;
					w = thickness;
					break;
			}
			PixelGraphics pg = new PixelGraphics(pixels2, width, x, y, w, h);
			Image wipeImage = pg.getImage();
			Graphics g = image.getGraphics();
			g.drawImage(wipeImage, x, y, this);
			g.dispose();
			wipeImage.flush();
		}
		oldWipeLine = wipeLine;
		panel.repaint(rate / 10);
	}

	public void writeObject(RandomAccessOutputStream out)
		throws IOException, MyException {

		Session.log(10, true, true, "  Enter WipeTransition.writeObject");
		// A "wipe" frame holding int frames "time" and "dire"; readObject looks up these same keys.
		OutputFrame wipeFrame = new OutputFrame(out, key());
		OutputFrame workFrame = new OutputFrame(out, "time");
		out.writeInt(transitionTime);
		workFrame.close();
		workFrame = new OutputFrame(out, "dire");
		out.writeInt(direction);
		workFrame.close();
		wipeFrame.close();
		Session.log(10, true, true, "  Exit WipeTransition.writeObject");
	}

}
