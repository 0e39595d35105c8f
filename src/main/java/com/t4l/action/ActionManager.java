package com.t4l.action;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs small jobs in the background.
 */
public class ActionManager {

	/**
	 * One daemon thread runs every timed runnable, so they never keep the program alive.
	 */
	private static Timer timer;

	/**
	 * Runs the runnable again and again, every <code>period</code> milliseconds, starting
	 * one period from now.  Anything the runnable throws is printed and the next run still
	 * comes.
	 */
	public static void scheduleTimedRunnable(final Runnable runnable, int period) {
		synchronized (ActionManager.class) {
			if (timer == null) timer = new Timer(true);
		}
		timer.schedule(new TimerTask() {
			public void run() {
				try {
					runnable.run();
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}, period, period);
	}
}
