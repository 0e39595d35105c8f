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
 * Reveals image2 over image1 with two straight edges over transitionTime milliseconds: they close
 * in from the sides to the middle (IN) or open out from the middle to the sides (OUT).
 * Horizontal edges run across the page and move up and down; vertical edges move left and right.
 */
public class SplitTransition extends BaseTransition
	implements TransitionInterface {

	/**
	 * Written and read as the "dire" field, so the values must stay fixed.
	 */
	public final static int HORIZONTAL_IN = 0;
	public final static int HORIZONTAL_OUT = 1;
	public final static int VERTICAL_IN = 2;
	public final static int VERTICAL_OUT = 3;

	private boolean done;             // True if transition is complete
	protected int direction = VERTICAL_IN;
	Image image;
	private int oldWipeLine;          // Distance each edge had moved at the previous tick
	protected TransitionAction owner;
	private Container pane;           // Page background
	private JPanel panel;
	private int[] pixels2;
	private int rate = 33;            // Timer interval in milliseconds
	protected SiteBase site;
	private long startTime;           // Start time in milliseconds
	private int width;                // Panel width
	private int height;               // Panel height

	public SplitTransition() {}

	protected SplitTransition(SiteBase site, TransitionAction owner) {
		this.site = site;
		this.owner = owner;
	}

	/**
	 * Per-run state is cleared so the clone never shares a timer, panel or pixel buffer with a
	 * running original.
	 */
	public Object clone() {
		SplitTransition that = (SplitTransition)super.clone();
		that.pane = null;
		that.panel = null;
		that.pixels2 = null;
		that.transitionTimer = null;
		return that;
	}

	/**
	 *  Gets the number that represents this transition in an
	 *  ordinary HTML page: 13 split vertical in, 14 vertical out, 15 horizontal in, 16
	 *  horizontal out.
	 *  @return an integer
	 */
	public int getHTMLNumber() {
		switch (direction) {
			case HORIZONTAL_IN:
				return 15;
			case HORIZONTAL_OUT:
				return 16;
			case VERTICAL_OUT:
				return 14;
			default:
				return 13;
		}
	}

	public TransitionInterface getTransition(SiteBase site, TransitionAction owner){
		return new SplitTransition(site, owner);
	}

	public String key() { return "splt"; }

	/**
	 * One for each variant.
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
		boolean horizontal = direction == HORIZONTAL_IN || direction == HORIZONTAL_OUT;
		boolean in = direction == HORIZONTAL_IN || direction == VERTICAL_IN;
		int extent = horizontal ? height : width;
		// Each edge covers half the page; the odd middle line goes to the second half.
		int half = extent / 2;
		int rest = extent - half;
		long elapsed = System.currentTimeMillis() - startTime;
		int wipeLine = rest;
		if (transitionTime > 0)
			wipeLine = (int)Math.min(rest, rest * elapsed / transitionTime);
		if (wipeLine > oldWipeLine) {
			int first0, first1, second0, second1;
			if (in) {
				// From the edges to the middle.
				first0 = Math.min(half, oldWipeLine);
				first1 = Math.min(half, wipeLine);
				second0 = extent - wipeLine;
				second1 = extent - oldWipeLine;
			} else {
				// From the middle to the edges.
				first0 = Math.max(0, half - wipeLine);
				first1 = Math.max(0, half - oldWipeLine);
				second0 = half + oldWipeLine;
				second1 = half + wipeLine;
			}
			drawBand(horizontal, first0, first1);
			drawBand(horizontal, second0, second1);
		}
		oldWipeLine = wipeLine;
		panel.repaint(rate / 10);
	}

	/**
	 * Copies rows (horizontal) or columns from start up to end of image2 into the image.
	 */
	private void drawBand(boolean horizontal, int start, int end) throws MyException {
		if (end <= start)
			return;
		int x = 0, y = 0, w = width, h = height;
		if (horizontal) {
			y = start;
			h = end - start;
		} else {
			x = start;
			w = end - start;
		}
		PixelGraphics pg = new PixelGraphics(pixels2, width, x, y, w, h);
		Image wipeImage = pg.getImage();
		Graphics g = image.getGraphics();
		g.drawImage(wipeImage, x, y, this);
		g.dispose();
		wipeImage.flush();
	}

	public void writeObject(RandomAccessOutputStream out)
		throws IOException, MyException {

		Session.log(10, true, true, "  Enter SplitTransition.writeObject");
		// A "splt" frame holding int frames "time" and "dire"; readObject looks up these same keys.
		OutputFrame wipeFrame = new OutputFrame(out, key());
		OutputFrame workFrame = new OutputFrame(out, "time");
		out.writeInt(transitionTime);
		workFrame.close();
		workFrame = new OutputFrame(out, "dire");
		out.writeInt(direction);
		workFrame.close();
		wipeFrame.close();
		Session.log(10, true, true, "  Exit SplitTransition.writeObject");
	}

}
