package Wolf.transitions;

import static org.junit.Assert.*;

import Wolf.actions.TransitionAction;
import Wolf.actions.TransitionActionEditor;
import Wolf.io.ByteInputFrame;
import Wolf.io.InputFrame;
import Wolf.io.OutputFrame;
import Wolf.io.RandomAccessByteStream;
import Wolf.io.RandomAccessOutputStream;
import Wolf.scraps.ScrapInputFrame;
import Wolf.scraps.ScrapOutputFrame;
import Wolf.site.SiteBase;
import java.awt.Container;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.Vector;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import org.junit.Test;

/**
 * Every kind of transition the action editor offers (TransitionManager), with each of its
 * variants: it plays over two pictures in a container and ends on the second; its settings survive
 * a project's write and read, copy and paste and the action editor; it gives the revealTrans number
 * of an exported page. Random plays the other kinds by their weights.
 */
public class TransitionsTest {
	static final int W = 130, H = 70;

	/** For each kind, the revealTrans number of an exported page for each variant 0, 1, ... */
	static int[] variants(String key) {
		switch (key) {
		case "bars": return new int[] { 22, 21 };  // vertical, horizontal bars
		case "blnd": return new int[] { 24 };  // blendTrans
		case "blin": return new int[] { 9, 8 };  // from the top (horizontal blinds), from the left
		case "boxt": return new int[] { 1, 0 };  // out, in
		case "chkr": return new int[] { 11, 10 };  // down, across
		case "circ": return new int[] { 3, 2 };  // out, in
		case "dslv": return new int[] { 12 };
		case "rand": return new int[] { 23 };
		case "splt": return new int[] { 15, 16, 13, 14 };  // horizontal in, out, vertical in, out
		case "strp": return new int[] { 19, 17, 20, 18 };  // from the top left (right-down), top right, bottom left, bottom right
		case "wipe": return new int[] { 5, 6, 7, 4 };  // down, right, left, up
		}
		throw new AssertionError("a kind this test doesn't know: " + key);
	}

	@Test
	public void everyVariantPlaysToItsEndAndLeavesTheTargetShowing() throws Exception {
		final BufferedImage to = picture(true), red = picture(false);
		HashSet keys = new HashSet();
		Vector kinds = TransitionManager.getTransitions();
		for (int k = 0; k < kinds.size(); k++) {
			TransitionInterface kind = (TransitionInterface) kinds.elementAt(k);
			int[] html = variants(kind.key());
			assertTrue("two kinds are saved as " + kind.key(), keys.add(kind.key()));
			// Random picks a kind by its weight, then a variant below it
			assertEquals(kind.key(), kind.key().equals("rand") ? 0 : html.length, kind.randomWeight());
			for (int v = 0; v < html.length; v++) {
				final String name = kind.key() + " " + v;
				final TransitionInterface t = kind.getTransition(null, null);
				t.setSubTransition(v);
				assertEquals(name, html[v], t.getHTMLNumber());
				t.setTime(600);
				final BufferedImage from = picture(false);
				final int[] done = new int[1];
				t.addDoneListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						done[0]++;
					}
				});
				long start = System.currentTimeMillis();
				JPanel pane = run(name, t, from, to);
				assertEquals(name, 1, pane.getComponentCount());
				boolean between = false;
				while (done[0] == 0) {
					assertTrue(name + " doesn't end", System.currentTimeMillis() - start < 10000);
					between |= same(from, to) < W * H && same(from, red) < W * H;
					Thread.sleep(10);
				}
				long time = System.currentTimeMillis() - start;
				Wolf.Gui.idle();
				assertTrue(name + " took " + time + " ms", time >= 600);
				assertTrue(name + " showed no mix of both pictures", between);
				assertEquals(name, 1, done[0]);
				assertTrue(name, t.isDone());
				assertEquals(name, 0, pane.getComponentCount());
				assertEquals(name, W * H, same(from, to));
			}
		}
	}

	@Test
	public void aTimeOfZeroSecondsLeavesTheTargetShowing() throws Exception {
		final BufferedImage to = picture(true);
		Vector kinds = TransitionManager.getTransitions();
		for (int k = 0; k < kinds.size(); k++) {
			TransitionInterface kind = (TransitionInterface) kinds.elementAt(k);
			for (int v = 0; v < variants(kind.key()).length; v++) {
				final String name = kind.key() + " " + v;
				final TransitionInterface t = kind.getTransition(null, null);
				t.setSubTransition(v);
				t.setTime(0);  // the editors' time field allows 0 seconds
				BufferedImage from = picture(false);
				run(name, t, from, to);
				long start = System.currentTimeMillis();
				while (!t.isDone()) {
					assertTrue(name + " doesn't end", System.currentTimeMillis() - start < 10000);
					Thread.sleep(10);
				}
				Wolf.Gui.idle();
				assertEquals(name, W * H, same(from, to));
			}
		}
	}

	@Test
	public void settingsSurviveWriteAndReadCopyAndPasteAndTheEditor() throws Exception {
		Vector kinds = TransitionManager.getTransitions();
		for (int k = 0; k < kinds.size(); k++) {
			TransitionInterface kind = (TransitionInterface) kinds.elementAt(k);
			for (int v = 0; v < variants(kind.key()).length; v++) {
				TransitionInterface t = kind.getTransition(null, null);
				t.setSubTransition(v);
				t.setTime(1500 + 250 * v);
				setSize(t, 24);
				String want = settings(t);
				assertEquals(want, settings((TransitionInterface) t.clone()));
				TransitionActionEditor action = new TransitionActionEditor(null, null);
				action.setTransition(t);

				// saved in a project's frames and read back
				RandomAccessByteStream data = new RandomAccessByteStream();
				RandomAccessOutputStream out = new RandomAccessOutputStream(data);
				OutputFrame frame = new OutputFrame(out, "actn");
				action.writeObject(out, null, null, false, false);
				frame.close();
				data.seek(0);
				TransitionAction read = new TransitionAction();
				read.readObject(new ByteInputFrame(data), null);
				assertEquals(want, settings(read.getTransition()));

				// copied, pasted, shown in the action editor and OK'd
				StringBuffer scrap = new StringBuffer();
				ScrapOutputFrame scrapFrame = new ScrapOutputFrame(scrap, "actn");
				action.copyObject(scrap, new Vector());
				scrapFrame.close();
				TransitionActionEditor pasted = new TransitionActionEditor(null, null);
				assertTrue(want, pasted.pasteObject(new ScrapInputFrame(scrap, 0)));
				assertEquals(want, settings(pasted.getTransition()));
				pasted.getPanel(null, null);
				assertTrue(pasted.closePanel());
				assertEquals(want, settings(pasted.getTransition()));
			}
		}
	}

	@Test
	public void randomPlaysTheOtherKindsByTheirWeights() throws Exception {
		Vector kinds = TransitionManager.getTransitions();
		Vector saved = (Vector) kinds.clone();
		Played one = new Played(1), three = new Played(3), never = new Played(0);
		RandomTransition random = new RandomTransitionEditor();
		random.setTime(1250);
		final int[] done = new int[1];
		random.addDoneListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				done[0]++;
			}
		});
		try {
			kinds.removeAllElements();
			kinds.addElement(one);
			kinds.addElement(random);
			kinds.addElement(three);
			kinds.addElement(never);
			for (int i = 0; i < 400; i++)
				random.run(new JPanel(), null, null);
		} finally {
			kinds.removeAllElements();
			kinds.addAll(saved);
		}
		assertEquals(400, done[0]);
		assertEquals(1250, Played.time);
		// each variant of a kind is played once in four runs, about 100 times
		int[] plays = { one.plays[0], three.plays[0], three.plays[1], three.plays[2] };
		for (int i = 0; i < plays.length; i++)
			assertTrue("played " + plays[i] + " times", plays[i] > 50 && plays[i] < 150);
	}

	/** A kind that counts Random's plays of each of its variants and ends at once. */
	static class Played extends BaseTransition implements TransitionInterface {
		static int time;
		int[] plays;
		int variant;

		Played(int weight) { plays = new int[weight]; }
		public int getHTMLNumber() { return -1; }
		public TransitionInterface getTransition(SiteBase site, TransitionAction owner) { return (TransitionInterface) clone(); }
		public String key() { return "play"; }
		public int randomWeight() { return plays.length; }
		public void readObject(InputFrame in) {}
		public void setSubTransition(int transition) { variant = transition; }
		public void stop() {}
		public void writeObject(RandomAccessOutputStream out) {}

		public void run(Container pane, Image from, Image to) {
			plays[variant]++;
			time = transitionTime;
			notifyDoneListeners();
		}
	}

	/** Starts the transition on the event thread, on a pane sized as the site's pane over the page; gives the pane. */
	static JPanel run(final String name, final TransitionInterface t, final BufferedImage from, final BufferedImage to) throws Exception {
		final JPanel pane = new JPanel(null);
		pane.setSize(W, H);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					t.run(pane, from, to);
				} catch (Exception e) {
					throw new RuntimeException(name, e);
				}
			}
		});
		return pane;
	}

	/** The page left is red; the page shown has another colour at every place (ARGB, as the site's page pictures). */
	static BufferedImage picture(boolean target) {
		BufferedImage image = new BufferedImage(W, H, BufferedImage.TYPE_INT_ARGB);
		for (int x = 0; x < W; x++)
			for (int y = 0; y < H; y++)
				image.setRGB(x, y, target ? 0xff000080 | (x * 255 / W) << 16 | (y * 255 / H) << 8 : 0xffff0000);
		return image;
	}

	/** How many places of the pictures have the same colour. */
	static int same(BufferedImage a, BufferedImage b) {
		int n = 0;
		for (int x = 0; x < W; x++)
			for (int y = 0; y < H; y++)
				if (a.getRGB(x, y) == b.getRGB(x, y))
					n++;
		return n;
	}

	static String settings(TransitionInterface t) {
		return t.getClass().getSimpleName() + " " + t.getTime() + " ms, revealTrans " + t.getHTMLNumber() + ", size " + size(t);
	}

	/** The cell size of the kinds that have one, else 0. */
	static int size(TransitionInterface t) {
		if (t instanceof BlindsTransition)
			return ((BlindsTransition) t).size;
		if (t instanceof CheckerTransition)
			return ((CheckerTransition) t).size;
		return t instanceof StripesTransition ? ((StripesTransition) t).size : 0;
	}

	static void setSize(TransitionInterface t, int size) {
		if (t instanceof BlindsTransition)
			((BlindsTransition) t).setSize(size);
		if (t instanceof CheckerTransition)
			((CheckerTransition) t).setSize(size);
		if (t instanceof StripesTransition)
			((StripesTransition) t).setSize(size);
	}
}
