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
 * Reveals image2 over image1 as a checkerboard of cells, size pixels on a side, over
 * transitionTime milliseconds. Alternate columns (TOP) or rows (LEFT) of cells are shifted by one
 * cell.
 */
public class CheckerTransition extends BaseTransition
	implements TransitionInterface {

	public final static int TOP = 0;
	public final static int LEFT = 1;

	private boolean done;             // True if transition is complete
	protected int direction = TOP;    // Orientation of wipe: up or down, left or right;
			                      // can be TOP or LEFT
	Image image;
	private int oldWipeLine;
	protected TransitionAction owner;
	private Container pane;           // Page background
	private JPanel panel;
	private int[] pixels2;
	private int rate = 33;            // Timer interval in milliseconds
	protected SiteBase site;
	protected int size = 64;          // Size of checkerboard pattern, in pixels
	private long startTime;           // Start time in milliseconds
	private int width;                // Panel width
	private int height;               // Panel height

	public CheckerTransition() {}

	protected CheckerTransition(SiteBase site, TransitionAction owner) {
		this.site = site;
		this.owner = owner;
	}

	/**
	 * Per-run state is cleared so the clone never shares a timer, panel or pixel buffer with a
	 * running original.
	 */
	public Object clone() {
		CheckerTransition that = (CheckerTransition)super.clone();
		that.pane = null;
		that.panel = null;
		that.pixels2 = null;
		that.transitionTimer = null;
		return that;
	}

	/**
	 *  Gets the number that represents this transition in an
	 *  ordinary HTML page.
	 *  @return an integer
	 */
	public int getHTMLNumber() {
		// Any direction other than LEFT maps to the TOP number.
		if (direction == LEFT) {
			return 10;
		} else {
			// TOP
			return 11;
		}
	}

	public TransitionInterface getTransition(SiteBase site, TransitionAction owner){
		return new CheckerTransition(site, owner);
	}

	public String key() { return "chkr"; }

	public int randomWeight() { return 2; }

	public void readObject(InputFrame in) throws IOException {
		// Time, size and dire are all required. A missing one throws IOException, but fields read
		// before it are already overwritten.
		Integer i = in.getInt("time");
		if (i == null) {
			throw new IOException();
		}
		transitionTime = (int)i;
		i = in.getInt("size");
		if (i == null) {
			throw new IOException();
		}
		size = (int)i;
		i = in.getInt("dire");
		if (i == null) {
			throw new IOException();
		}
		direction = (int)i;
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
		// Both images are handled at image1's size; image2's pixels are read for that area only.
		width = image1.getWidth(this);
		height = image1.getHeight(this);
		PixelGraphics pg = new PixelGraphics(image2, 0, 0, width, height);
		pixels2 = pg.getPixels();
		image = image1;
		done = false;
		ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent e)   {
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
				// still draws the final, fully covering frame. The next tick calls stop.
				if (time - startTime > transitionTime) done = true;
			}
    };
		transitionTimer = new javax.swing.Timer(rate, listener);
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
		// Reset so the first update draws each cell from its starting edge.
		oldWipeLine = 0;
		startTime = System.currentTimeMillis();
		transitionTimer.start();
	}

	/**
	 *  Sets the size of checkerboard pattern
	 *  @param size The new size of the pattern, in pixels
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
     Image wipeImage = null;
     Graphics g = image.getGraphics();
     // Progress across one cell period of 2*size pixels. For example, size 64, transitionTime 1000
     // and 500 ms elapsed give 64. A transitionTime of 0 completes every cell at once.
     int wipeLine = transitionTime == 0 ? size * 2 : (int)(size * 2 * (System.currentTimeMillis() - startTime) / transitionTime);
		int offset = size;
		switch (direction) {
			case TOP:
			for (int h = 0; h < width; h+=size) {
				// offset alternates 0, size, 0, … between neighbouring columns, starting at 0.
				offset = Math.abs(offset - size);
				// Starting at -size lets a shifted column's top cell begin above the image;
				// clamping then draws only its visible part.
				for (int v = -size; v < height; v+=(size * 2)) {
					// Only the band between the previous and current wipe line is copied each
					// tick. A cell is complete when wipeLine reaches 2*size.
					int v1 = Math.min(height, Math.max(0, v + offset + oldWipeLine));
					int v2 = Math.min(height, Math.max(0, v + offset + wipeLine));
					if (v1 < v2) {
						PixelGraphics pg = new PixelGraphics(pixels2, width, h, v1,
						               Math.min(size, width - h), v2 - v1);
						wipeImage = pg.getImage();
						g.drawImage(wipeImage, h, v1, this);
					}
				}
			}
			break;
			case LEFT:
			for (int v = 0; v < height; v+=size) {
				offset = Math.abs(offset - size);
				for (int h = -size; h < width; h+=(size * 2)) {
					// Same scheme as TOP with the axes swapped: rows alternate offset and cells
					// grow rightward.
					int h1 = Math.min(width, Math.max(0, h + offset + oldWipeLine));
					int h2 = Math.min(width, Math.max(0, h + offset + wipeLine));
					if (h1 < h2) {
						PixelGraphics pg = new PixelGraphics(pixels2, width, h1, v,
						               h2 - h1, Math.min(size, height - v));
						wipeImage = pg.getImage();
						g.drawImage(wipeImage, h1, v, this);
					}
				}
			}
			break;
		}
		if (wipeImage != null) wipeImage.flush();
		g.dispose();
		oldWipeLine = wipeLine;
		panel.repaint(rate / 10);
	}

	public void writeObject(RandomAccessOutputStream out)
		throws IOException, MyException {

		Session.log(10, true, true, "  Enter CheckerboardTransition.writeObject");
		// Layout is a "chkr" frame holding int frames "time", "size" and "dire"; readObject looks
		// up these same keys.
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
		Session.log(10, true, true, "  Exit CheckerboardTransition.writeObject");
	}

}
