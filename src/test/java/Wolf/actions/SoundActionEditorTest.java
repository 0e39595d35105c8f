/*
 * Tests the sound action of the button "Go" in a project built by TestProject. The shared Site
 * comes from site(), which also sends Java Sound output to a null device. One test records through
 * the action editor, sets options, then saves and reopens the project. Another writes each
 * loop/stop combination to a frame and reads it back. A third plays three sounds and checks their
 * JMF player states across a page change. Static helpers find windows, components and buttons and
 * run work on the event thread; AnimationActionEditorTest reuses them.
 */
package Wolf.actions;

import static org.junit.Assert.*;

import BriteRia.ActionEditor;
import Wolf.Gui;
import Wolf.io.ByteInputFrame;
import Wolf.io.OutputFrame;
import Wolf.io.RandomAccessByteStream;
import Wolf.io.RandomAccessOutputStream;
import Wolf.pageObjects.PageButton;
import Wolf.pageObjects.PageObject;
import Wolf.site.Site;
import Wolf.site.TestProject;
import Wolf.utils.AudioClipFactory;
import Wolf.utils.JMFAudioClip;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import javax.media.Controller;
import javax.media.Player;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import localization.Local;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The sound action on TestProject's button "Go": a sound recorded in the action editor (the
 * recorder records silence here), its options, saving and reopening, and playing on a page.
 */
public class SoundActionEditorTest {
	/**
	 * Built lazily by site(). Tests that read this field directly must call site() earlier in the
	 * same test.
	 */
	static Site site;
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Synchronized, so at most one Site and one .asoundrc are made.
	 */
	static synchronized Site site() throws Exception {
		if (site == null) {
			// Java Sound plays to ALSA's null device, read from $HOME/.asoundrc (HOME is the
			// tests' home folder), so a sound plays to its end with no sound card
			File home = new File(System.getProperty("user.home"));
			// The folder may not exist yet, and writing the file needs it.
			home.mkdirs();
			// Replaces any existing .asoundrc in that folder.
			Files.write(new File(home, ".asoundrc").toPath(), "pcm.!default { type null }\n".getBytes());
			site = TestProject.make();
		}
		return site;
	}

	@Test
	public void aRecordingMadeInTheEditorIsAWavThatJMFAudioClipOpensAndIsSavedWithTheProject() throws Exception {
		final PageObject go = site().getPage(0).findPageObject(-1, "Go");
		final ActionEditor dialog = actionEditor(go);
		final JComboBox kinds = (JComboBox) find(dialog, JComboBox.class);
		// The selection changes on the event thread. If several items are SoundActionEditors, the
		// last one stays selected.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				for (int i = 0; i < kinds.getItemCount(); i++)
					if (kinds.getItemAt(i) instanceof SoundActionEditor)
						kinds.setSelectedIndex(i);
			}
		});
		final JTabbedPane tabs = (JTabbedPane) find(dialog, JTabbedPane.class);
		select(tabs, 1);
		Gui.click(dialog, Local.get("actnSoundRecordButton"));
		// About 1.5 s of recording, which the length check below expects to fall between 1 and 5
		// s.
		Thread.sleep(1500);
		Gui.click(dialog, Local.get("actnSoundStopButton"));
		// The sound action is stored under the key "surl".
		SoundActionEditor sound = (SoundActionEditor) dialog.getSiteAction().getAction("surl");
		// The URL is set only once the recording is written, so it is polled for up to
		// Gui.TIMEOUT.
		long end = System.currentTimeMillis() + Gui.TIMEOUT;
		while (sound.getSoundURL() == null && System.currentTimeMillis() < end)
			Thread.sleep(100);
		select(tabs, 2);
		// Each click flips a box that starts unchecked, so both end checked, as the reopened
		// project's check expects.
		Gui.click(dialog, Local.get("actnSoundLoopCheckBox"));
		Gui.click(dialog, Local.get("actnSoundStopCheckBox"));
		Gui.click(dialog, Local.get("dlgAllOKButton"));
		// Lets OK's work on the event thread finish before anything is checked.
		Gui.idle();

		// The editor object itself becomes the button's action.
		assertSame(sound, ((PageButton) go.getObject()).getButtonActions().getActions().getAction("surl"));
		assertTrue(sound.isEnabled());
		AudioFileFormat format = AudioSystem.getAudioFileFormat(new File(sound.getSoundURL().getPath()));
		assertEquals(AudioFileFormat.Type.WAVE, format.getType());
		// For example, 33075 frames at 22050 frames per second gives 1.5 s.
		float seconds = format.getFrameLength() / format.getFormat().getFrameRate();
		assertTrue(seconds + " s", seconds > 1 && seconds < 5);
		assertTrue(AudioClipFactory.getAudioClip(site.getCache(), sound.getSoundURL()) instanceof JMFAudioClip);

		// the recording lives in the cache, so the project takes a copy of it
		File file = folder.newFile("sound.prj");
		site.writeProject(file, false, false);
		Site reopened = new Site(null, file.toURI().toURL());
		reopened.progressClose();
		SoundAction read = (SoundAction) ((PageButton) reopened.getPage(0).findPageObject(-1, "Go").getObject())
			.getButtonActions().getActions().getAction("surl");
		assertTrue(read.loopSound && read.stopSoundWhenPageChanges);
		File copy = new File(read.getSoundURL().getPath());
		// The copy lies beside the project file in the temporary folder, not in the cache.
		assertTrue(copy.toString(), copy.getPath().startsWith(file.getParent()));
		// Equal length shows that the whole recording was copied.
		assertEquals(new File(sound.getSoundURL().getPath()).length(), copy.length());
	}

	@Test
	public void eachOptionIsSavedAndReadOnItsOwn() throws Exception {
		URL wav = wav(1).toURI().toURL();
		// Bit 0 clicks Loop and bit 1 clicks Stop, so 0 to 3 covers none, loop, stop and both. For
		// example, flags 2 clicks only the Stop box.
		for (int flags = 0; flags < 4; flags++) {
			SoundActionEditor sound = new SoundActionEditor(site());
			sound.setSoundURL(wav);
			JPanel panel = sound.getPanel(site, null);
			if ((flags & 1) != 0)
				button(panel, "actnSoundLoopCheckBox").doClick();
			if ((flags & 2) != 0)
				button(panel, "actnSoundStopCheckBox").doClick();
			assertTrue(sound.closePanel());

			RandomAccessByteStream data = new RandomAccessByteStream();
			RandomAccessOutputStream out = new RandomAccessOutputStream(data);
			OutputFrame frame = new OutputFrame(out, "actn");
			sound.startSave(false);
			sound.writeObject(out, null, null, false, false);
			// Closing the "actn" frame completes it before the stream is rewound and read back.
			frame.close();
			data.seek(0);
			// Reading through the player's SoundAction class checks that it can read what the
			// editor wrote.
			SoundAction read = (SoundAction) new SoundActionEditor().getAction(site, null);
			read.readObject(new ByteInputFrame(data), null);
			assertEquals(wav, read.getSoundURL());
			assertEquals("flags " + flags, (flags & 1) != 0, read.loopSound);
			assertEquals("flags " + flags, (flags & 2) != 0, read.stopSoundWhenPageChanges);
		}
		// a disabled action writes nothing
		SoundActionEditor off = new SoundActionEditor(site);
		off.setSoundURL(wav);
		off.setEnabled(false);
		RandomAccessByteStream data = new RandomAccessByteStream();
		off.writeObject(new RandomAccessOutputStream(data), null, null, false, false);
		// A disabled action leaves the stream empty, so its end is 0.
		assertEquals(0, data.getEOF());
	}

	@Test
	public void aLoopPlaysUntilStoppedAndAPageChangeStopsOnlyTheSoundsThatAskForIt() throws Exception {
		URL wav = wav(1).toURI().toURL();
		// Three actions on one file: once plays one time, stops loops and stops on a page change,
		// and plays loops and keeps playing.
		final SoundActionEditor once = new SoundActionEditor(site()), stops = new SoundActionEditor(site), plays = new SoundActionEditor(site);
		once.setSoundURL(wav);
		stops.setSoundURL(wav);
		stops.loopSound = stops.stopSoundWhenPageChanges = true;
		plays.setSoundURL(wav);
		plays.loopSound = true;
		// Page 0 is made visible first, since each run is given the visible page.
		page(0);
		run(new Runnable() {
			public void run() {
				try {
					once.run(null, 0, site.getVisiblePage(), null);
					stops.run(null, 0, site.getVisiblePage(), null);
					plays.run(null, 0, site.getVisiblePage(), null);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		// 2.5 s is well past the 1 s sound, so once has finished and gone back to Prefetched.
		Thread.sleep(2500);
		// past the sound's length of 1 s only the loops play
		assertEquals("no sound output (HOME must be the tests' home folder, for its .asoundrc)", Controller.Started, state(stops));
		assertEquals(Controller.Started, state(plays));
		assertEquals(Controller.Prefetched, state(once));
		page(1);
		// Gives the page change 500 ms to stop the sounds that ask for it.
		Thread.sleep(500);
		assertEquals(Controller.Prefetched, state(stops));
		assertEquals(Controller.Started, state(plays));
		// plays is stopped by hand and page 0 is shown again, so later tests start from page 0.
		plays.stopSiteActions();
		page(0);
	}

	/** A WAV file of this many seconds of silence. */
	File wav(int seconds) throws Exception {
		// newFile throws if the name already exists, so this can be called only once per test.
		File file = folder.newFile("silence.wav");
		// 22050 frames per second of 16-bit mono, two bytes per frame: 1 s is 22050 frames and
		// 44100 zero bytes.
		int frames = 22050 * seconds;
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[frames * 2]), new AudioFormat(22050, 16, 1, true, false), frames),
			AudioFileFormat.Type.WAVE, file);
		return file;
	}

	/** The state of the sound's player. A loop is Prefetched for a moment each time it starts again, so Started is waited for that long. */
	static int state(SoundAction sound) throws Exception {
		// Reads the private player field of JMFAudioClip, so the sound's audioClip must be a
		// JMFAudioClip.
		Field field = JMFAudioClip.class.getDeclaredField("player");
		field.setAccessible(true);
		Player player = (Player) field.get(sound.audioClip);
		// Waits at most 10 times 20 ms, about 200 ms.
		for (int i = 0; i < 10 && player.getState() != Controller.Started; i++)
			Thread.sleep(20);
		return player.getState();
	}

	/** Opens the object's action editor; it stays open on the event thread. */
	static ActionEditor actionEditor(final PageObject object) throws Exception {
		// invokeLater, because the editor stays open inside editActions on the event thread.
		// Errors are printed, since no caller waits for them.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					object.getObject().editActions();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return actionEditor();
	}

	/**
	 * Polls every 100 ms for the first showing ActionEditor and fails with AssertionError after
	 * Gui.TIMEOUT.
	 */
	static ActionEditor actionEditor() throws Exception {
		long end = System.currentTimeMillis() + Gui.TIMEOUT;
		while (System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows())
				if (w instanceof ActionEditor && w.isShowing())
					return (ActionEditor) w;
			Thread.sleep(100);
		}
		throw new AssertionError("no action editor");
	}

	/**
	 * Depth first: each child's subtree is searched before the next sibling. Returns null when
	 * nothing matches.
	 */
	static Component find(Container c, Class kind) {
		for (Component child : c.getComponents()) {
			if (kind.isInstance(child))
				return child;
			if (child instanceof Container && find((Container) child, kind) != null)
				return find((Container) child, kind);
		}
		return null;
	}

	static void select(final JTabbedPane tabs, final int index) throws Exception {
		run(new Runnable() {
			public void run() {
				tabs.setSelectedIndex(index);
			}
		});
	}

	/** The button whose text is the bundle's text under this key, shown or not. */
	static AbstractButton button(Container c, String key) {
		// Compares against Local.get(key), so it matches in any locale. Hidden buttons count; null
		// if none matches.
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && Local.get(key).equals(((AbstractButton) child).getText()))
				return (AbstractButton) child;
			if (child instanceof Container && button((Container) child, key) != null)
				return button((Container) child, key);
		}
		return null;
	}

	static void page(final int index) throws Exception {
		run(new Runnable() {
			public void run() {
				try {
					// A thrown exception is wrapped, so invokeAndWait reports it to the test as an
					// InvocationTargetException.
					site.gotoPageByIndex(index);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	static void run(Runnable r) throws Exception {
		// Blocks the test thread until the event thread has run r.
		SwingUtilities.invokeAndWait(r);
	}
}
