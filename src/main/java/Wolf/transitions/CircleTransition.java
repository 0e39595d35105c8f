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
 * Reveals image2 over image1 through a circle centred on the page, which grows from the centre
 * (OUT) or closes in from the corners (IN) over transitionTime milliseconds.
 */
public class CircleTransition extends BaseTransition
	implements TransitionInterface {

	/**
	 * Written and read as the "dire" field, so the values must stay fixed.
	 */
	public final static int OUT = 0;
	public final static int IN = 1;

	private boolean done;             // True if transition is complete
	protected int direction = OUT;
	Image image;
	private int[] newPixels;          // image2 with the alpha of unrevealed pixels cleared
	protected TransitionAction owner;
	private Container pane;           // Page background
	private JPanel panel;
	private int rate = 33;            // Timer interval in milliseconds
	protected SiteBase site;
	private long startTime;           // Start time in milliseconds
	private int width;                // Panel width
	private int height;               // Panel height

	public CircleTransition() {}

	protected CircleTransition(SiteBase site, TransitionAction owner) {
		this.site = site;
		this.owner = owner;
	}

	/**
	 * Per-run state is cleared so the clone never shares a timer, panel or pixel buffer with a
	 * running original.
	 */
	public Object clone() {
		CircleTransition that = (CircleTransition)super.clone();
		that.pane = null;
		that.panel = null;
		that.newPixels = null;
		that.transitionTimer = null;
		return that;
	}

	/**
	 *  Gets the number that represents this transition in an
	 *  ordinary HTML page: 2 circle in, 3 circle out.
	 *  @return an integer
	 */
	public int getHTMLNumber() {
		if (direction == IN) {
			return 2;
		} else {
			return 3;
		}
	}

	public TransitionInterface getTransition(SiteBase site, TransitionAction owner){
		return new CircleTransition(site, owner);
	}

	public String key() { return "circ"; }

	/**
	 * One for each direction.
	 */
	public int randomWeight() { return 2; }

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
		newPixels = pg.getPixels();
		// Clear the alpha channel so that a pixel only shows once the circle makes it opaque.
		for (int i = 0; i < newPixels.length; i++)
			newPixels[i] = newPixels[i] & 0xffffff;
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
			newPixels = null;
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
		double centreX = width / 2.0;
		double centreY = height / 2.0;
		// The circle that passes through the corners covers the whole page.
		double maxRadius = Math.sqrt(centreX * centreX + centreY * centreY) + 1;
		double radius;
		if (direction == IN)
			radius = maxRadius * (1.0 - progress);
		else
			radius = maxRadius * progress;
		for (int v = 0; v < height; v++) {
			// The circle's span on this row, empty when the row is above or below it.
			double dy = v + 0.5 - centreY;
			int h0 = 0, h1 = 0;
			if (radius * radius > dy * dy) {
				double halfSpan = Math.sqrt(radius * radius - dy * dy);
				h0 = Math.max(0, (int)Math.ceil(centreX - halfSpan - 0.5));
				h1 = Math.min(width, (int)Math.floor(centreX + halfSpan - 0.5) + 1);
			}
			int rowStart = v * width;
			if (direction == IN) {
				// Outside the circle is revealed.
				if (h1 <= h0)
					h0 = h1 = width;
				for (int h = 0; h < h0; h++)
					newPixels[rowStart + h] |= 0xff000000;
				for (int h = h1; h < width; h++)
					newPixels[rowStart + h] |= 0xff000000;
			} else {
				for (int h = h0; h < h1; h++)
					newPixels[rowStart + h] |= 0xff000000;
			}
		}
		if (progress >= 1.0) {
			// The last frame shows all of image2, whatever was left at the edges of the circle.
			for (int i = 0; i < newPixels.length; i++)
				newPixels[i] |= 0xff000000;
		}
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

		Session.log(10, true, true, "  Enter CircleTransition.writeObject");
		// A "circ" frame holding int frames "time" and "dire"; readObject looks up these same keys.
		OutputFrame wipeFrame = new OutputFrame(out, key());
		OutputFrame workFrame = new OutputFrame(out, "time");
		out.writeInt(transitionTime);
		workFrame.close();
		workFrame = new OutputFrame(out, "dire");
		out.writeInt(direction);
		workFrame.close();
		wipeFrame.close();
		Session.log(10, true, true, "  Exit CircleTransition.writeObject");
	}

}
