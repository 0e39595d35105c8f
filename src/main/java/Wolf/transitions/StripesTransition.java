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
 * Reveals image2 over image1 in diagonal stripes of square cells, size pixels on a side, that
 * sweep across the page from one corner to the opposite one over transitionTime milliseconds.
 */
public class StripesTransition extends BaseTransition
	implements TransitionInterface {

	/**
	 * Written and read as the "dire" field, so the values must stay fixed.
	 */
	public final static int TOP_LEFT = 0;
	public final static int TOP_RIGHT = 1;
	public final static int BOTTOM_LEFT = 2;
	public final static int BOTTOM_RIGHT = 3;

	private boolean done;             // True if transition is complete
	protected int direction = TOP_LEFT; // Corner the stripes start from
	Image image;
	private int oldWipeLine;          // Stripes shown at the previous tick
	protected TransitionAction owner;
	private Container pane;           // Page background
	private JPanel panel;
	private int[] pixels2;
	private int rate = 33;            // Timer interval in milliseconds
	protected SiteBase site;
	protected int size = 64;          // Size of the cells, in pixels
	private long startTime;           // Start time in milliseconds
	private int width;                // Panel width
	private int height;               // Panel height

	public StripesTransition() {}

	protected StripesTransition(SiteBase site, TransitionAction owner) {
		this.site = site;
		this.owner = owner;
	}

	/**
	 * Per-run state is cleared so the clone never shares a timer, panel or pixel buffer with a
	 * running original.
	 */
	public Object clone() {
		StripesTransition that = (StripesTransition)super.clone();
		that.pane = null;
		that.panel = null;
		that.pixels2 = null;
		that.transitionTimer = null;
		return that;
	}

	/**
	 *  Gets the number that represents this transition in an
	 *  ordinary HTML page: 17 strips left-down, 18 left-up, 19 right-down, 20 right-up.
	 *  @return an integer
	 */
	public int getHTMLNumber() {
		switch (direction) {
			case TOP_RIGHT:
				return 17;
			case BOTTOM_RIGHT:
				return 18;
			case BOTTOM_LEFT:
				return 20;
			default:
				return 19;
		}
	}

	public TransitionInterface getTransition(SiteBase site, TransitionAction owner){
		return new StripesTransition(site, owner);
	}

	public String key() { return "strp"; }

	/**
	 * One for each corner.
	 */
	public int randomWeight() { return 4; }

	public void readObject(InputFrame in) throws IOException {
		// Time, size and dire are all required; a missing one throws IOException.
		Integer i = in.getInt("time");
		if (i == null) {
			throw new IOException();
		}
		transitionTime = i.intValue();
		i = in.getInt("size");
		if (i == null) {
			throw new IOException();
		}
		size = i.intValue();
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

	/**
	 *  Sets the size of the cells
	 *  @param size The new size of the cells, in pixels
	 */
	public void setSize(int size) { this.size = size; }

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
		int cell = Math.max(1, size);
		int columns = (width + cell - 1) / cell;
		int rows = (height + cell - 1) / cell;
		// Cells in column c and row r, counted from the starting corner, form stripe c + r.
		int stripes = columns + rows - 1;
		long elapsed = System.currentTimeMillis() - startTime;
		int wipeLine = stripes;
		if (transitionTime > 0)
			wipeLine = (int)Math.min(stripes, stripes * elapsed / transitionTime);
		boolean fromLeft = direction == TOP_LEFT || direction == BOTTOM_LEFT;
		boolean fromTop = direction == TOP_LEFT || direction == TOP_RIGHT;
		for (int stripe = oldWipeLine; stripe < wipeLine; stripe++) {
			for (int c = Math.max(0, stripe - rows + 1); c <= Math.min(columns - 1, stripe); c++) {
				int r = stripe - c;
				int x0, x1, y0, y1;
				if (fromLeft) {
					x0 = c * cell;
					x1 = Math.min(width, x0 + cell);
				} else {
					x1 = width - c * cell;
					x0 = Math.max(0, x1 - cell);
				}
				if (fromTop) {
					y0 = r * cell;
					y1 = Math.min(height, y0 + cell);
				} else {
					y1 = height - r * cell;
					y0 = Math.max(0, y1 - cell);
				}
				PixelGraphics pg = new PixelGraphics(pixels2, width, x0, y0, x1 - x0, y1 - y0);
				Image wipeImage = pg.getImage();
				Graphics g = image.getGraphics();
				g.drawImage(wipeImage, x0, y0, this);
				g.dispose();
				wipeImage.flush();
			}
		}
		oldWipeLine = wipeLine;
		panel.repaint(rate / 10);
	}

	public void writeObject(RandomAccessOutputStream out)
		throws IOException, MyException {

		Session.log(10, true, true, "  Enter StripesTransition.writeObject");
		// A "strp" frame holding int frames "time", "size" and "dire"; readObject looks up these
		// same keys.
		OutputFrame wipeFrame = new OutputFrame(out, key());
		OutputFrame workFrame = new OutputFrame(out, "time");
		out.writeInt(transitionTime);
		workFrame.close();
		workFrame = new OutputFrame(out, "size");
		out.writeInt(size);
		workFrame.close();
		workFrame = new OutputFrame(out, "dire");
		out.writeInt(direction);
		workFrame.close();
		wipeFrame.close();
		Session.log(10, true, true, "  Exit StripesTransition.writeObject");
	}

}
