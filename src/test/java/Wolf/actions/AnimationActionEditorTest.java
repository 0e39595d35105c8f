package Wolf.actions;

import static org.junit.Assert.*;

import BriteRia.ActionEditor;
import BriteRia.LocationPicker;
import Wolf.Gui;
import Wolf.io.ByteInputFrame;
import Wolf.io.OutputFrame;
import Wolf.io.RandomAccessByteStream;
import Wolf.io.RandomAccessOutputStream;
import Wolf.pageObjects.PageButtonBase;
import Wolf.pageObjects.PageGraphic;
import Wolf.pageObjects.PageObject;
import Wolf.scraps.ScrapInputFrame;
import Wolf.scraps.ScrapOutputFrame;
import Wolf.site.Site;
import Wolf.site.SiteAction;
import Wolf.site.TestProject;
import java.awt.Component;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import localization.Local;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * An animation on TestProject's first page: the graphic "Picture" moved along a path of five
 * points 40 ms apart (as LocationPicker records one: the first point at time 0), and the
 * animation's settings as the editor sets them. The clicks come first: once a dialog has been
 * open here, a hide/show run off the event thread can wait for the X clipboard (as the undo
 * record updates the Paste menu) until the next X event, which no test sends.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AnimationActionEditorTest {
	static Site site;
	static PageObject picture;

	static synchronized AnimationActionEditor animation(int flags) throws Exception {
		if (site == null) {
			site = TestProject.make();
			picture = site.getPage(0).findPageObject(-1, "Picture");
		}
		AnimationActionEditor animation = new AnimationActionEditor(site);
		animation.id = picture.getID();
		animation.path = new PathPoint[5];
		for (int i = 0; i < 5; i++) {
			animation.path[i] = new PathPoint();
			animation.path[i].x = 200 + 30 * i;
			animation.path[i].y = 150 - 20 * i;
			animation.path[i].time = i == 0 ? 0 : 40;
		}
		animation.flags = flags;
		return animation;
	}

	@Test
	public void anAnimationMovesItsObjectAlongThePath() throws Exception {
		AnimationActionEditor animation = animation(AnimationAction.playSpeed | AnimationAction.repeatRepeat);
		long start = System.currentTimeMillis();
		assertEquals("[200,150, 230,130, 260,110, 290,90, 320,70]", play(animation));
		long time = System.currentTimeMillis() - start;
		assertTrue(time + " ms", time >= 160);
	}

	@Test
	public void directionRepeatSpeedAndTheEnd() throws Exception {
		int once = AnimationAction.playSpeed | AnimationAction.repeatRepeat;
		String forward = "200,150, 230,130, 260,110, 290,90, 320,70";
		String backward = "320,70, 290,90, 260,110, 230,130, 200,150";
		assertEquals("[" + backward + "]", play(animation(once | AnimationAction.backwards)));
		assertEquals("[" + forward + ", 290,90, 260,110, 230,130, 200,150]", play(animation(once | AnimationAction.loop)));
		assertEquals("[" + backward + ", 230,130, 260,110, 290,90, 320,70]",
			play(animation(once | AnimationAction.backwards | AnimationAction.loop)));
		// twice through the path, each pass from its first point
		AnimationActionEditor twice = animation(once);
		twice.repeat = 2;
		assertEquals("[" + forward + ", " + forward + "]", play(twice));
		// hidden when done, and back at the start
		play(animation(once | AnimationAction.hideWhenDone | AnimationAction.returnToStart));
		assertEquals(new Point(200, 150), picture.getBorderComponent().getLocation());
		assertTrue(picture.isHidden());
		picture.setHidden(false);
		// the whole path in a time: 1 s instead of 160 ms
		AnimationActionEditor slow = animation(AnimationAction.playTime | AnimationAction.repeatRepeat);
		long start = System.currentTimeMillis();
		assertEquals("[" + forward + "]", play(slow));
		assertTrue(System.currentTimeMillis() - start >= 900);
		// until the page changes
		final AnimationActionEditor forever = animation(AnimationAction.playSpeed | AnimationAction.repeatForever);
		run(new Runnable() {
			public void run() {
				forever.run(null, 0, site.getVisiblePage(), null);
			}
		});
		Thread.sleep(1000);
		assertEquals(1, forever.actionsPlaying());
		run(new Runnable() {
			public void run() {
				try {
					forever.stopPageActions();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		assertEquals(0, forever.actionsPlaying());
		// an object that is not on the visible page doesn't move
		AnimationActionEditor elsewhere = animation(once);
		elsewhere.id = site.getPage(1).findPageObject(-1, "Photo").getID();
		assertEquals("[]", play(elsewhere));
	}

	@Test
	public void anAnimationRunOffTheEventThreadShowsItsFirstPointFirst() throws Exception {
		for (int i = 0; i < 5; i++) {
			AnimationActionEditor animation = animation(AnimationAction.playSpeed | AnimationAction.repeatRepeat);
			// 400 ms from point to point
			animation.rate = 0.1;
			// off the event thread, as the click's worker runs it
			animation.run(null, 0, site.getVisiblePage(), null);
			Thread.sleep(100);
			Wolf.Gui.idle();
			assertEquals("run " + i, new Point(200, 150), picture.getBorderComponent().getLocation());
			animation.stopPageActions();
		}
	}

	@Test
	public void aClickOnAButtonRunsItsActionsOnce() throws Exception {
		toggleByClicks("Go", "Picture");
	}

	@Test
	public void aClickOnAGraphicRunsItsActionsOnce() throws Exception {
		toggleByClicks("Picture", "Go");
	}

	/** Clicks the object twice in browse mode, its actions a Toggle of the target: hidden, then shown. */
	static void toggleByClicks(String clicked, String target) throws Exception {
		animation(0);
		final PageButtonBase object = (PageButtonBase) site.getPage(0).findPageObject(-1, clicked).getObject();
		PageObject hidden = site.getPage(0).findPageObject(-1, target);
		SiteAction actions = object.getButtonActions().getActions();
		int move = actions.getMoveAction();
		HideShowActionEditor toggle = new HideShowActionEditor(site);
		toggle.addHideShowAction(target, hidden.getKind(), HideShowAction.FLIP, -1);
		actions.addAction(toggle);
		actions.setMoveAction(SiteAction.ma_none);
		// a listener that takes its time, so the click's actions are done before the event goes on
		MouseAdapter slow = new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				try {
					Thread.sleep(300);
				} catch (InterruptedException ignore) {
				}
			}
		};
		object.addMouseListener(slow);
		setTool(1);
		for (int i = 1; i <= 2; i++) {
			run(new Runnable() {
				public void run() {
					int[] ids = { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED };
					for (int id : ids)
						object.dispatchEvent(new MouseEvent(object, id, System.currentTimeMillis(), 0, 10, 10, 1, false, MouseEvent.BUTTON1));
				}
			});
			Thread.sleep(300);
			assertEquals("click " + i, i == 1, hidden.isHidden());
		}
		object.removeMouseListener(slow);
		actions.removeAction(toggle.key());
		actions.setMoveAction(move, actions.getMoveID());
	}

	@Test
	public void theGraphicIsDraggedAtOnceAfterItsDialog() throws Exception {
		animation(0);
		setTool(2);
		for (String button : new String[] { "dlgAllCancelButton", "dlgAllOKButton" }) {
			run(new Runnable() {
				public void run() {
					try {
						site.select(picture, false);
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			});
			final Component box = (Component) site.getSelectionObject();
			// a double click on the selection box opens the Graphic dialog
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					box.dispatchEvent(new MouseEvent(box, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 25, 30, 2, false, MouseEvent.BUTTON1));
				}
			});
			Window dialog = Gui.waitForWindowWith(Local.get("dlgButtonImageBrowseButton"));
			final JTextField name = (JTextField) SoundActionEditorTest.find(dialog, JTextField.class);
			run(new Runnable() {
				public void run() {
					name.setText("Gee");
				}
			});
			Gui.click(dialog, Local.get(button));
			final Point before = picture.getBorderComponent().getLocation();
			// pressed, dragged 10 to the right and down, and released where the box then is
			run(new Runnable() {
				public void run() {
					int[][] events = { { MouseEvent.MOUSE_PRESSED, 25 }, { MouseEvent.MOUSE_DRAGGED, 35 }, { MouseEvent.MOUSE_RELEASED, 25 } };
					for (int[] e : events)
						box.dispatchEvent(new MouseEvent(box, e[0], System.currentTimeMillis(), 0, e[1], e[1] + 5, 1, false, MouseEvent.BUTTON1));
				}
			});
			assertEquals(button, new Point(before.x + 10, before.y + 10), picture.getBorderComponent().getLocation());
		}
		// Undo takes back the drag and then the name given with OK; Redo gives the name again
		final String[] names = new String[2];
		run(new Runnable() {
			public void run() {
				site.undo();
				site.undo();
				names[0] = picture.getName();
				site.redo();
				names[1] = picture.getName();
				site.undo();
			}
		});
		assertEquals("Picture", names[0]);
		assertEquals("Gee", names[1]);
	}

	@Test
	public void inEditPathAPointAddedOnTheLineTakesTheKeys() throws Exception {
		LocationPicker picker = picker();
		Gui.click(picker, Local.get("dlgLocationEditPathButton"));
		// halfway between the first two points, drawn through the middle of the 40x30 picture
		type(picker, 215 + 20, 140 + 15, KeyEvent.VK_ENTER, KeyEvent.VK_DELETE, KeyEvent.VK_RIGHT);
		assertTrue(picker.isShowing());
		PathPoint[] path = picker.getPath();
		assertEquals(6, path.length);
		assertEquals(216, path[1].x);
		close(picker);
	}

	@Test
	public void theObjectIsHiddenWhileEditPathIsOn() throws Exception {
		LocationPicker picker = picker();
		Component object = SoundActionEditorTest.find(picker, PageGraphic.class);
		Gui.click(picker, Local.get("dlgLocationEditPathButton"));
		assertFalse(object.isVisible());
		Gui.click(picker, Local.get("dlgLocationEditPathButton"));
		assertTrue(object.isVisible());
		close(picker);
	}

	@Test
	public void inEditPathAClickOnAnEmptyPathThrowsNothing() throws Exception {
		LocationPicker picker = picker();
		Gui.click(picker, Local.get("dlgLocationEditPathButton"));
		// the last point, then all five deleted
		int delete = KeyEvent.VK_DELETE;
		type(picker, 320 + 20, 70 + 15, delete, delete, delete, delete, delete);
		assertNull(picker.getPath());
		final Component overlay = SoundActionEditorTest.find(picker, LocationPicker.Overlay.class);
		run(new Runnable() {
			public void run() {
				int[] ids = { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED };
				for (int id : ids)
					overlay.dispatchEvent(new MouseEvent(overlay, id, System.currentTimeMillis(), 0, 100, 100, 1, false, MouseEvent.BUTTON1));
			}
		});
		close(picker);
	}

	/** Opens the Animation Path dialog from the action editor of "Go" in edit mode, on the path of "Picture". */
	static LocationPicker picker() throws Exception {
		final AnimationActionEditor made = animation(0);
		final PageObject go = site.getPage(0).findPageObject(-1, "Go");
		setTool(2);
		ActionEditor dialog = SoundActionEditorTest.actionEditor(go);
		final AnimationActionEditor animation = (AnimationActionEditor) dialog.getSiteAction().getAction(made.key());
		animation.id = made.id;
		animation.path = made.path;
		final JComboBox kinds = (JComboBox) SoundActionEditorTest.find(dialog, JComboBox.class);
		run(new Runnable() {
			public void run() {
				kinds.setSelectedItem(animation);
			}
		});
		Gui.click(dialog, Local.get("actnAnimationPathButton"));
		return (LocationPicker) Gui.waitForWindowWith(Local.get("dlgLocationEditPathButton"));
	}

	/** Cancels the Animation Path dialog and the action editor under it. */
	static void close(LocationPicker picker) throws Exception {
		Gui.click(picker, Local.get("dlgAllCancelButton"));
		ActionEditor editor = SoundActionEditorTest.actionEditor();
		// the animation switched off, as Cancel would save it
		Gui.click(editor, Local.get("actnAllEnableCheckBox"));
		Gui.click(editor, Local.get("dlgAllCancelButton"));
	}

	/** A click at this place of the dialog's path area, then these keys, made on the screen as a user makes them. */
	static void type(LocationPicker picker, int x, int y, int... keys) throws Exception {
		Component overlay = SoundActionEditorTest.find(picker, LocationPicker.Overlay.class);
		Point at = overlay.getLocationOnScreen();
		Robot robot = new Robot();
		robot.setAutoDelay(50);
		robot.mouseMove(at.x + x, at.y + y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		// the keys go where the focus is, which the X server may give the dialog only after the click
		for (long end = System.currentTimeMillis() + Gui.TIMEOUT; !overlay.isFocusOwner() && System.currentTimeMillis() < end;)
			Thread.sleep(50);
		for (int key : keys) {
			robot.keyPress(key);
			robot.keyRelease(key);
		}
		// not waitForIdle, which can wait here for an X event that does not come (see above)
		Thread.sleep(300);
		Gui.idle();
	}

	@Test
	public void theEditorsSettingsSurviveWriteAndReadAndCopyAndPaste() throws Exception {
		AnimationActionEditor animation = animation(0);
		animation.id = -1;
		animation.repeat = 3;
		animation.rate = 2.5;
		animation.rTime = 4;
		animation.time = 1.5;
		JPanel panel = animation.getPanel(site, null);
		JComboBox items = (JComboBox) SoundActionEditorTest.find(panel, JComboBox.class);
		for (int i = 0; i < items.getItemCount(); i++)
			if (items.getItemAt(i).toString().equals("Picture"))
				items.setSelectedIndex(i);
		SoundActionEditorTest.button(panel, "actnAnimationTimeRadioButton").doClick();
		SoundActionEditorTest.button(panel, "actnAnimationPlayTimeRadioButton").doClick();
		SoundActionEditorTest.button(panel, "actnAnimationReverseForwardRadioButton").doClick();
		SoundActionEditorTest.button(panel, "actnAnimationHideAfterCheckBox").doClick();
		assertTrue(animation.closePanel());
		assertTrue(animation.isEnabled());
		String want = settings(animation);
		assertEquals(picture.getID() + " flags " + (AnimationAction.hideWhenDone | AnimationAction.playTime | AnimationAction.repeatTime
			| AnimationAction.backwards | AnimationAction.loop) + " repeat 3 rate 2.5 for 4.0 s in 1.5 s path 200,150,0 230,130,40 260,110,40 290,90,40 320,70,40", want);

		// saved in a project's frames and read back, by the player's action and the editor's
		RandomAccessByteStream data = new RandomAccessByteStream();
		RandomAccessOutputStream out = new RandomAccessOutputStream(data);
		OutputFrame frame = new OutputFrame(out, "actn");
		animation.writeObject(out, null, null, false, false);
		frame.close();
		data.seek(0);
		AnimationAction read = new AnimationAction();
		read.readObject(new ByteInputFrame(data), null);
		assertEquals(want, settings(read));
		data.seek(0);
		AnimationActionEditor edited = new AnimationActionEditor(site);
		edited.readObject(new ByteInputFrame(data), null);
		edited.getPanel(site, null);
		assertTrue(edited.closePanel());
		assertEquals(want, settings(edited));

		// copied and pasted
		StringBuffer scrap = new StringBuffer();
		ScrapOutputFrame scrapFrame = new ScrapOutputFrame(scrap, "actn");
		animation.copyObject(scrap, new Vector());
		scrapFrame.close();
		AnimationActionEditor pasted = new AnimationActionEditor(site);
		assertTrue(pasted.pasteObject(new ScrapInputFrame(scrap, 0)));
		assertEquals(want, settings(pasted));

		// without a path it is switched off and writes nothing
		AnimationActionEditor empty = new AnimationActionEditor(site);
		empty.getPanel(site, null);
		empty.setEnabled(true);
		empty.closePanel();
		assertFalse(empty.isEnabled());
		data = new RandomAccessByteStream();
		empty.writeObject(new RandomAccessOutputStream(data), null, null, false, false);
		assertEquals(0, data.getEOF());
	}

	/** Runs the animation to its end, giving the places the object was moved to. */
	static String play(final AnimationAction animation) throws Exception {
		final Component object = picture.getBorderComponent();
		run(new Runnable() {
			public void run() {
				object.setLocation(20, 100);
			}
		});
		Wolf.Gui.idle();
		final Vector places = new Vector();
		ComponentAdapter listener = new ComponentAdapter() {
			public void componentMoved(ComponentEvent e) {
				Point p = object.getLocation();
				places.addElement(p.x + "," + p.y);
			}
		};
		object.addComponentListener(listener);
		run(new Runnable() {
			public void run() {
				animation.run(null, 0, site.getVisiblePage(), null);
			}
		});
		long end = System.currentTimeMillis() + 10000;
		while (animation.actionsPlaying() != 0 && System.currentTimeMillis() < end)
			Thread.sleep(20);
		Wolf.Gui.idle();
		object.removeComponentListener(listener);
		return places.toString();
	}

	static String settings(AnimationAction a) {
		String path = "";
		for (int i = 0; i < a.path.length; i++)
			path += " " + a.path[i].x + "," + a.path[i].y + "," + a.path[i].time;
		return a.id + " flags " + a.flags + " repeat " + a.repeat + " rate " + a.rate + " for " + a.rTime + " s in " + a.time + " s path" + path;
	}

	/** Chooses the tool on the event thread. */
	static void setTool(final int tool) throws Exception {
		run(new Runnable() {
			public void run() {
				try {
					site.setTool(tool);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	static void run(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}
}
