package Wolf.actions;

import Wolf.io.ExportHTML;
import Wolf.io.InputFrame;
import Wolf.io.ZipInput;
import Wolf.pageObjects.PageObject;
import Wolf.site.PageBase;
import Wolf.site.SiteAction;
import Wolf.site.SiteBase;
import Wolf.utils.MyException;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.Timer;

public class AnimationAction extends AbstractProjectAction {

	/**
	 * Bits of flags. The defaults, playSpeed|repeatRepeat with repeat = 1, give one pass at rate
	 * 1.
	 */
	protected static final int hideWhenDone = 1 << 0;
	protected static final int playSpeed = 1 << 1;
	protected static final int playTime = 1 << 2;
	protected static final int repeatRepeat = 1 << 3;
	protected static final int repeatTime = 1 << 4;
	protected static final int repeatForever =  1 << 5;
	protected static final int backwards = 1 << 6;
	protected static final int loop = 1 << 7;
	protected static final int returnToStart = 1 << 8;

	protected PathPoint[] path;
	protected int flags = playSpeed|repeatRepeat, repeat = 1;
	protected double
		rate = 1,	//playback speed, used when playSpeed is set
		rTime = 1,	//how long to repeat animation(in secs.)
		time = 1;	//how long to take through the whole path (in secs.)
	/**
	 * Id of the page object to move, looked up on the visible page when run; -1 until read.
	 */
	protected long id = -1L;
	//Variables for running the action.
	private Timer animTimer;
	private PageObject animObject;
	private double animRate;
	private long animTime;
	private int animIndex, deltaIndex, animCount;
	private long animStart;

	public AnimationAction() {
	}
	
	protected AnimationAction(SiteBase site) {
		this.site = site;
	}
	
	public ProjectAction getAction(SiteBase site, SiteAction siteAction) {
		return new AnimationAction(site);
	}
	
	public int actionsPlaying() {
		if (animTimer != null)
			return PLAYING_ANIMATION;
		return 0;
	}
	
	public void closeHTMLTags(ExportHTML html) throws IOException {
		html.warning(ExportHTML.animationUnsupported);
	}

	public void exportHTML(ExportHTML html) throws IOException {
		html.warning(ExportHTML.animationUnsupported);
	}

	public void exportHTMLHeader(ExportHTML html) throws IOException, MyException {
		html.warning(ExportHTML.animationUnsupported);
	}

	public String key() {
		return "anim";
	}
	
	public void readObject(InputFrame inputFrame, ZipInput zipInput) throws IOException {
		InputFrame workFrame = inputFrame.findFrame(key());
		if (workFrame != null) {
			id = workFrame.getLong("id  ");
			InputFrame pathInput = workFrame.findFrame("path");
			// The path is a count followed by three shorts per point: x, y, and a time that
			// animRate scales into milliseconds. A negative count is rejected.
			int pathLength = pathInput.readInt();
			if (pathLength < 0)
				throw new IOException("Invalid path length: " + pathLength);
			//Grow the list as points are read, so the stored count cannot force a huge allocation.
			ArrayList<PathPoint> points = new ArrayList<PathPoint>();
			for (int inx = 0; inx < pathLength; inx++) {
				PathPoint point = new PathPoint();
				point.x = pathInput.readShort();
				point.y = pathInput.readShort();
				point.time = pathInput.readShort();
				points.add(point);
			}
			path = points.toArray(new PathPoint[points.size()]);
			flags = workFrame.getInt("flgs");
			Integer repeatInteger = workFrame.getInt("rept");
			if (repeatInteger != null)
				repeat = repeatInteger;
			Double rateDouble = workFrame.getDouble("rate");
			if (rateDouble != null)
				rate = rateDouble;
			rateDouble = workFrame.getDouble("rtim");
			if (rateDouble != null)
				rTime = rateDouble;
			rateDouble = workFrame.getDouble("time");
			if (rateDouble != null)
				time = rateDouble;
			setEnabled(true);
		}
	}
	
	public void run(MouseEvent triggerEvent, int layerNumber, PageBase page, PageObject triggerObject) {
		// Any running animation is stopped first, so only one timer drives this action.
		stopAnimation();
		//Create the timer used to run the animation.
		ActionListener listener = new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent event) {
				PathPoint point = path[animIndex];
				animObject.getBorderComponent().setLocation(point.x, point.y);
				animObject.getBorderComponent().repaint(5);
				Thread.yield();
				//Proceeding through down path or up?
				boolean finished = false;
				// Stepping past the last point: with loop set and backwards clear the walk turns
				// back from the last point; otherwise one pass is done.
				if (animIndex+deltaIndex >= path.length) {
					if (loop == (flags & (backwards|loop))) { //first displays last point
						animIndex = path.length-1;
						deltaIndex = -1;
						animStart = System.currentTimeMillis();
					} else
						finished = true;
				}
				//Proceeding through up path or down?
				if (animIndex+deltaIndex < 0) {
					// Stepping before the first point turns back forward only when both loop and
					// backwards are set.
					if ((backwards|loop) == (flags & (backwards|loop))) { //first displays first point
						animIndex = 0;
						deltaIndex = 1;
						animStart = System.currentTimeMillis();
					} else
						finished = true;
				}
				//Done with repeat?
				if (finished) {  //Reached an end of the path
					// With repeatRepeat, passes are counted down from repeat, so repeat = 3 gives
					// three passes. With repeatTime or repeatForever the pass always restarts, and
					// only the time check below can end a repeatTime run.
					if ((flags & repeatRepeat) != 0) {
						animCount--;
						if (animCount > 0)
							finished = false;
					} else if ((flags & (repeatTime|repeatForever)) != 0)
						finished = false;
					 if (! finished) {
					 	// The step below moves onto the pass's first point.
					 	if ((flags & backwards) != 0) { //need to reset
							animIndex = path.length;
							deltaIndex = -1;
						} else {
							animIndex = -1;
							deltaIndex = 1;
						}
						animStart = System.currentTimeMillis();
					}
				}
				//Repeat time exceeded?
				if (! finished && (repeatTime & flags) != 0)
					finished = System.currentTimeMillis() >= animTime;
				if (finished)
					stopAnimation();
				else {
					animIndex += deltaIndex;
					point = path[animIndex];
					long surrenderControl = System.currentTimeMillis();
					// The delay is the next point's scaled time minus how late this tick ran,
					// never below 1 ms: animRate 2, point.time 50 and a tick 30 ms late give 70
					// ms. The timer is restarted with it, since the timer has already timed its next
					// tick with the delay it had when this one was posted.
					animTimer.setInitialDelay((int)Math.max(1, (long)(animRate*point.time)-(surrenderControl-animStart)));
					animTimer.restart();
					// animStart becomes the time the next tick is due, so lateness does not build
					// up over the path.
					animStart = surrenderControl + (long)(animRate*point.time);
				}
			}
		};
		animObject = site.getVisiblePage().findPageObject(id);
		// Nothing happens if the object is not on the visible page or the path is empty.
		if (animObject != null && path != null && path.length > 0) {
			if ((flags & backwards) != 0) { //start at the last point
				animIndex = path.length-1;
				deltaIndex = -1;
			} else {
				animIndex = 0;
				deltaIndex = 1;
			}
			animStart = System.currentTimeMillis();
			animTimer = new Timer(path[0].time, listener);
			animCount = repeat;
			// End time for repeatTime: rTime 2.5 gives 2500 ms after the start.
			animTime = animStart + (long)(1000.0*rTime);
			// Without playSpeed, point times are scaled so the whole path takes time seconds: time
			// 2 over point times summing to 500 gives animRate 4. With playSpeed, rate 2 halves
			// every point time.
			if ((flags & playSpeed) == 0) {
				int total = 0;
				for (int inx = 0; inx < path.length; inx++)
					total += path[inx].time;
				animRate = (1000.0*time)/total;
			} else
				animRate = 1.0/rate;
			PathPoint point = path[animIndex];
			animObject.getBorderComponent().setLocation(point.x, point.y);
			animObject.setHidden(false); //Ensure visible while running.
			// Started once the settings above are made, as the first tick may come at once.
			animTimer.start();
		}
	}
	
	/**
	 * Does nothing when no animation is running.
	 */
	private void stopAnimation() {
		if (animTimer != null) {
			animTimer.stop();
			animTimer = null;
			if ((flags & hideWhenDone) != 0)
				animObject.setHidden(true);
			//Reset loc ...
			if ((flags & returnToStart) != 0) {
				PathPoint point;
				if ((flags & backwards) != 0)
					point = path[path.length-1];
				else
					point = path[0];
				animObject.getBorderComponent().setLocation(point.x, point.y);
			}
			//Make sure the component is entirely on the page.
			Point p = animObject.getBorderComponent().getLocation();
			Dimension siteSize = site.getSitePane().getSize();
			Dimension size = animObject.getSize();
			// Clamps the object inside the site pane: a pane 800 wide, an object 100 wide and x =
			// 750 give x = 700. An object larger than the pane is pinned at 0.
			p.x = Math.max(0, Math.min(siteSize.width - size.width, p.x));
			p.y = Math.max(0, Math.min(siteSize.height - size.height, p.y));
			animObject.getBorderComponent().setLocation(p.x, p.y);
		}
	}
	
	public void stopPageActions() throws MyException {
		stopAnimation();
	}
}
