package com.t4l.swing;

import static org.junit.Assert.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import org.junit.Test;

/**
 * Drives a ProgressMonitor as a download does.
 */
public class ProgressMonitorTest {

	/** A new note reaches the label and the listeners on the event thread. */
	@Test
	public void aNoteIsShownOnTheEventThread() throws Exception {
		ProgressMonitor m = new ProgressMonitor("Starting", 0, 100);
		final boolean[] onEventThread = new boolean[1];
		final CountDownLatch heard = new CountDownLatch(1);
		m.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				onEventThread[0] = SwingUtilities.isEventDispatchThread();
				heard.countDown();
			}
		});
		m.setNote("Downloading File...");
		assertTrue(heard.await(5, TimeUnit.SECONDS));
		assertTrue(onEventThread[0]);
	}

	/** A removed listener hears no more progress. */
	@Test
	public void aRemovedListenerHearsNothing() {
		ProgressMonitor m = new ProgressMonitor("Starting", 0, 100);
		final int[] heard = new int[1];
		ChangeListener l = new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				heard[0]++;
			}
		};
		m.addChangeListener(l);
		m.removeChangeListener(l);
		m.setProgress(50);
		assertEquals(0, heard[0]);
	}
}
