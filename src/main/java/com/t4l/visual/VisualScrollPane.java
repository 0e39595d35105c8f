/*
 * A VisualMember that shows its one child through a clipped, scrollable viewport, with Swing
 * scroll bars drawn as images beside it. The scroll position, bounds, insets and display flags all
 * live in the member's value store under the keys declared below. updateScrollBars derives the
 * viewport and viewportInsets rectangles from the outline, bar sizes and insets. setPosition
 * pushes the position into the bar values, and the adjustment listener maps bar values back into a
 * position. Point queries, links and locking are passed on to the child, with points shifted by
 * the scroll offset. paintMember draws only the bars; paintMemberChildren draws the clipped child,
 * the border and the corner. Both constructors and readObject run initialize and then
 * initScrollbars before anything reads the bars.
 */
package com.t4l.visual;

import com.t4l.awt.AffineTransformUtils;
import com.t4l.awt.BackgroundFillable;
import com.t4l.awt.Flippable;
import com.t4l.math.LinearFunction;
import com.t4l.tree.VectorSelectableNode;
import com.t4l.xml.XMLTag;

import java.awt.AWTEvent;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.SystemColor;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Hashtable;

import javax.swing.JScrollBar;
import javax.swing.JWindow;
import javax.swing.tree.TreeNode;

public class VisualScrollPane extends VisualMember
		implements Serializable, Flippable, BackgroundFillable {

	/**
	 * When true, setPosition returns before storing anything. Because the field is static, this
	 * holds for every pane at once.
	 */
	public static boolean SCROLL_LOCK = false;

	/**
	 * The pane keeps its link on its single child at index 0 rather than on itself, so a pane with
	 * no child fails here.
	 */
	public Object getLink() {
		VisualMember m = (VisualMember) getChildAt(0);
		return m.getLink();
	}

	/**
	 * The caller's point is cloned, then moved into the child's space by adding the scroll
	 * position and subtracting the pane origin. For example, p=(50,40), position (0,100) and
	 * bounds at (10,10) give (40,130). A point that lands outside the viewport (over a bar or the
	 * corner) gets the pane's own cursor.
	 */
	public Cursor getCursor(Point2D p) {
		p = (Point2D) p.clone();
		Point2D v = getPosition();
		Rectangle2D b = getBounds();

		p.setLocation(p.getX() + v.getX() - b.getX(),
					  p.getY() + v.getY() - b.getY());

		if (!viewport.contains(p)) {
			return super.getCursor(p);
		}

		VisualMember m = (VisualMember) getChildAt(0);
		return m.getCursor(p);

	}

	/**
	 * The point is shifted the same way as in getCursor, but there is no viewport test, so points
	 * over the bars are still passed to the child.
	 */
	public Object getLink(Point2D p) {
		p = (Point2D) p.clone();
		Point2D v = getPosition();
		Rectangle2D b = getBounds();

		p.setLocation(p.getX() + v.getX() - b.getX(),
					  p.getY() + v.getY() - b.getY());

		VisualMember m = (VisualMember) getChildAt(0);
		return m.getLink(p);

  	}

  	public String getLinkType() {
		VisualMember m = (VisualMember) getChildAt(0);
		return m.getLinkType();
	}

	/**
	 * The point is shifted as in getLink(Point2D), with no viewport test.
	 */
	public String getLinkType(Point2D p) {
		p = (Point2D) p.clone();
		Point2D v = getPosition();
		Rectangle2D b = getBounds();

		p.setLocation(p.getX() + v.getX() - b.getX(),
					  p.getY() + v.getY() - b.getY());

		VisualMember m = (VisualMember) getChildAt(0);
		return m.getLinkType(p);
	}

	/**
	 * The link is stored on the child, so getLink and setLink always agree through it.
	 */
	public void setLink(Object obj) {
		VisualMember m = (VisualMember) getChildAt(0);
		m.setLink(obj);
	}

	public void setLinkType(String obj) {
		VisualMember m = (VisualMember) getChildAt(0);
		m.setLinkType(obj);
	}


	/**
	 * Sets whether this visual member is locked against
	 * being modified by the user.
	 *
	 */
	public void setLocked(boolean locked) {
		// Both the child and the pane are locked. isLocked reads the child first, so without the
		// child's flag the pane would report the old state.
		VisualMember m = (VisualMember) getChildAt(0);
		if (m != null) {
			m.setLocked(locked);
		}

		super.setLocked(locked);
	}

	/**
	 * Returns whether this visual member is locked against
	 * being modified by the user.
	 *
	 */
	public boolean isLocked() {
		// With a child present, the child's flag alone decides. The pane's own flag is read only
		// when the pane has no child.
		VisualMember m = (VisualMember) getChildAt(0);
		if (m != null) {
			return m.isLocked();
		} else {
			return super.isLocked();
		}
	}


	/**
	 * The hint is read by both paint methods. When it is ON, the bars are not laid out again and
	 * paintMember sizes them with lastUsedTransform instead of the current transform.
	 */
	public static final RenderingHints.Key KEY_LOCKED_CONTROLS
			= new MyRenderingHintsKey(912032);

	public static final Boolean VALUE_LOCKED_CONTROLS_ON
			= Boolean.TRUE;
	public static final Boolean VALUE_LOCKED_CONTROLS_OFF
			= Boolean.FALSE;

	/**
	 * The keys below name entries in the value store. Each getter supplies a default when its
	 * entry is absent.
	 */
	public static final String CORNER_COLOR_KEY = "corner_color";
	public static final String CORNER_SHADOW_COLOR_KEY = "corner_shadow_color";

	public static final String HORIZONTAL_SCROLLBAR_VISIBLE_KEY
								= "horizontal_scrollbar_visible";
	public static final String VERTICAL_SCROLLBAR_VISIBLE_KEY
								= "vertical_scrollbar_visible";
	public static final String SCROLLBAR_SCALING_KEY
								= "scrollbar_scaling";

	public static final String SCROLL_POSITION_KEY = "scroll_position";
	public static final String BOUNDS_KEY = "bounds";
	public static final String INSETS_KEY = "insets";
	public static final String BACKGROUND_KEY = "background";
	public static final String BACKGROUND_ACTIVE_KEY = "background_active";

	public void setBackgroundFill(Color c) {
		setValue(BACKGROUND_KEY, c);
	}

	/**
	 * Returns white when no colour has been stored.
	 */
	public Color getBackgroundFill() {
		Color c = (Color) getValue(BACKGROUND_KEY);
		if (c == null) {
			return Color.white;
		}

		return c;
	}

	/**
	 * Defaults to false. paintMemberChildren fills the viewport only when this is true.
	 */
	public boolean isBackgroundFillActive() {
		Boolean b = (Boolean) getValue(BACKGROUND_ACTIVE_KEY);
		if (b == null) {
			return false;
		}

		return b.booleanValue();
	}

	public void setBackgroundFillActive(boolean b) {
		setValue(BACKGROUND_ACTIVE_KEY, new Boolean(b));
	}

	/**
	 * A null argument is stored as zero insets. This differs from leaving the entry unset, which
	 * makes getInsets return 3 on every side.
	 */
	public void setInsets(Insets i) {
		if (i == null) {
			i = new Insets(0, 0, 0, 0);
		}

		setValue(INSETS_KEY, i);
	}

	/**
	 * The stored Insets is cloned, so changing the returned object does not alter the pane's
	 * insets.
	 */
	public Insets getInsets() {
		Insets i = (Insets) getValue(INSETS_KEY);
		if (i == null) {
			return new Insets(3, 3, 3, 3);
		}

		return (Insets) i.clone();
	}

	/**
	 * A pane's bars are added to this one hidden window only while they are laid out, so that it
	 * keeps no pane alive. Packing it gives them real sizes, which updateScrollBars and the
	 * painting code read from getWidth and getHeight.
	 */
	private static JWindow window = new JWindow();

	/** A scrollbar whose events can be dispatched from this package. */
	static class UnprotectedScrollBar extends JScrollBar {
		final VisualScrollPane owner;

		public UnprotectedScrollBar(VisualScrollPane pane, int orientation) {
			// Value 0, extent 5, minimum 0, maximum 100. The bar model keeps the value between 0
			// and 95. The adjustment listener divides by that same span of 95.
			super(orientation, 0, 5, 0, 100);

			owner = pane;
		}

		/** Passes the event on to the scroll bar. */
		protected void processEvent(AWTEvent e) {
			// Component.processEvent is protected. Overriding it in this package-level class lets
			// mouseEvent feed synthesized mouse events straight into a bar.
			super.processEvent(e);
		}
	}

	/** Called when we read this object. */
	private void readObject(ObjectInputStream in)
							throws IOException, ClassNotFoundException {

		// The bars and listener are transient and null after deserialization. They are rebuilt
		// first, then the stored values are read, then the viewport is recomputed from the
		// restored bounds.
		initialize();
		initScrollbars();

		super.readObjectData(in);
		updateScrollBars(null, true);
	}

	/** Called when we write this object. */
	private void writeObject(ObjectOutputStream out) throws IOException {
		// Only the member's value data is written; the bars and listener are rebuilt on read.
		super.writeObjectData(out);
	}

	/** Duplicates an object */
	public VisualScrollPane(VisualScrollPane t) {
		// Bars are built before assign, because assign and the layout code read them.
		initialize();
		initScrollbars();

		assign(t);
		// After assign, the child at index 0 is replaced by a clone. The copy gets its own child,
		// and each child's parent is set to its own pane.
		VisualMember oldChild = (VisualMember) children.get(0);
		VisualMember newChild = (VisualMember) oldChild.clone();

		children.setElementAt(newChild, 0);
		newChild.setParent(this);

		oldChild.setParent(t);

		// Storing the copied position again with bar updates on moves the new bars' values to
		// match it.
		setPosition(getPosition());
	}

	/**
	 * Child tags are matched case-insensitively and counted, and m keeps the last one built. Zero
	 * or several children raise the count error. The null error is reached only if the factory
	 * returns null for a single child tag. The pane is created with the horizontal bar hidden and
	 * the vertical bar shown, and loadKeys then overwrites those and the other settings.
	 */
	public static VisualScrollPane read(XMLTag tag, Hashtable resources) {
		VisualMember m = null;
		int ctr = 0;

		for (int i = 0; i < tag.getTagCount(); i++) {
			XMLTag t = tag.getTag(i);

			if (t.getName().toLowerCase().equals("child")) {
				ctr++;
				m = VisualMember.createVisualMember(t, resources);
			}
		}

		if (ctr != 1) {
			throw new RuntimeException("A scroll pane must have 1 child.  " +
					"This one appeared to have " + ctr + " children.");
		}

		if (m == null) {
			throw new NullPointerException(
					"There did not appear to be a child inside this scrollpane.");
		}

		VisualScrollPane vsp = create(m, false, true);
		vsp.loadKeys(tag, resources);
		// Position and bounds are stored again so the bars and viewport match the values loadKeys
		// just stored.
		vsp.setPosition(vsp.getPosition());
		vsp.setBounds(vsp.getBounds(false));
		return vsp;
	}

	/**
	 * These bars are never shown on screen. They exist to be laid out, painted into an image and
	 * sent synthesized events.
	 */
	transient UnprotectedScrollBar hScroll;
	transient UnprotectedScrollBar vScroll;

	/** A listener for all scroll bar adjustments */
	transient AdjustmentListener adjustmentListener;

	/**
	 * updateScrollBars and the paint code read the bars' real pixel sizes. Packing them in the
	 * shared window gives them those sizes, and removing them afterwards leaves the window holding
	 * no bar.
	 */
	private void initScrollbars() {
		hScroll.setVisible(true);
		vScroll.setVisible(true);

		hScroll.setSize(hScroll.getPreferredSize());
		vScroll.setSize(vScroll.getPreferredSize());

		window.getContentPane().add(hScroll);
		window.getContentPane().add(vScroll);
		window.pack();
		window.getContentPane().remove(hScroll);
		window.getContentPane().remove(vScroll);

		if (adjustmentListener == null) {
			adjustmentListener = new AdjustmentListener() {
				public void adjustmentValueChanged(AdjustmentEvent e) {
					// A nonzero count means setPosition is writing bar values itself. Skipping
					// those events keeps the stored position from being overwritten with a value
					// rebuilt from rounded integer bar values.
					if (adjustingControls > 0) {
						return;
					}

					Object src = e.getSource();

					VisualMember m = (VisualMember)
								getChildAt(0);
					if (m != null) {
						// The scrollable extent is the child's bounds enlarged by the insets on
						// both sides.
						Rectangle2D r2 = m.getBounds();
						Point2D p = getPosition();

						Insets i = getInsets();
						r2.setFrame(r2.getX(),
									  r2.getY(),
									  r2.getWidth() + i.left + i.right,
									  r2.getHeight() + i.top + i.bottom);

						// The fraction is the value divided by the usable span. For example, with
						// min 0, max 100 and visible amount 5, a value of 38 gives 38/95 = 0.4.
						// With a child width of 500, insets of 3+3 and a viewport width of 200, x
						// = 0.4 * (506 - 200) = 122.4.
						if (src == hScroll) {
							float f = ((float) hScroll.getValue() -
								   hScroll.getMinimum()) /
								   (hScroll.getMaximum() -
								    hScroll.getMinimum() -
								    hScroll.getVisibleAmount());

							p.setLocation(f * (r2.getWidth() -
							      viewport.getWidth()),
							      p.getY());
						}

						// This is the same mapping as the horizontal one, applied to y with
						// heights.
						if (src == vScroll) {
							float f = (float) (vScroll.getValue() -
								   vScroll.getMinimum()) /
								   (vScroll.getMaximum() -
								    vScroll.getMinimum() -
								    vScroll.getVisibleAmount());
							p.setLocation(p.getX(),
								  f * (r2.getHeight() -
								  viewport.getHeight()));
						}

						// The bar updates are skipped here because the bars already hold the
						// values that produced this position.
						setPosition(p, false);
					}
				}
			};
		}

		hScroll.addAdjustmentListener(adjustmentListener);
		vScroll.addAdjustmentListener(adjustmentListener);
	}

	/**
	 * Creates a VisualScrollPane or subclass of VisualScrollPane.
	 *
	 * @param child the child to attach to this
	 * @param showHorizontal true iff the horizontal scrollbar is to be visible
	 * @param showVertical true iff the vertical scrollbar is to be visible
	 */
	public static VisualScrollPane create(
				VisualMember child,
				boolean showHorizontal,
				boolean showVertical) {
		// Text boxes get the VisualScrollPaneTextBox subclass; every other child gets a plain
		// pane.
		if (child instanceof VisualTextBox) {
			return new VisualScrollPaneTextBox(
				(VisualTextBox) child,
				showHorizontal,
				showVertical);
		}

		return new VisualScrollPane(child, showHorizontal, showVertical);
	}

	/**
	 * Only constructs the bars. initScrollbars must follow before any size is read.
	 */
	private void initialize() {
		hScroll = new UnprotectedScrollBar(this,
							   JScrollBar.HORIZONTAL);
		vScroll = new UnprotectedScrollBar(this,
							   JScrollBar.VERTICAL);

	}

	/** Creates a VisualScrollPane. */
	protected VisualScrollPane(
				VisualMember child,
				boolean showHorizontal,
				boolean showVertical) {
		// Order matters here: bars are sized before the child is added, and setBounds then calls
		// updateScrollBars, which reads their sizes. setPosition at the end needs the viewport
		// that updateScrollBars has built.
		initialize();
		initScrollbars();

		add(child);

		setBounds(new Rectangle(0, 0, 200, 200));
		updateScrollBars(null, true);
		// Showing a bar stores the flag and lays the bars out again. Hiding one only stores the
		// flag, so the viewport changes at the next updateScrollBars call, such as setBounds or a
		// paint with controls.
		setVerticalScrollBarVisible(showVertical);
		setHorizontalScrollBarVisible(showHorizontal);
		setPosition(getPosition());
	}

	/** Tells this object what its bounding rectangle is. */
	public void setBounds(Rectangle2D r) {
		// Every bounds change rebuilds the viewport and resizes the child to fit.
		setValue(BOUNDS_KEY, r);
		updateScrollBars(null, true);
	}

	/**
	 * Shared default used when updateScrollBars receives no transform.
	 */
	private static AffineTransform
			identity_transform = new AffineTransform();

	/** Resizes the scrollbars to fit the current scaling. */
	private void updateScrollBars(AffineTransform t, boolean visible) {
		Rectangle2D r = (Rectangle2D) getMemberOutline();

		if (t == null) {
			t = identity_transform;
		}

		float scrollW = getVisibleVerticalScrollBarWidth();
		if (!isScrollBarScaling()) {
			scrollW /= t.getScaleX();
		}

		float scrollH = getVisibleHorizontalScrollBarHeight();
		if (!isScrollBarScaling()) {
			scrollH /= t.getScaleY();
		}

		// When bars are not being painted, no room is reserved for them and the viewport covers
		// the whole outline.
		if (!visible) {
			scrollW = 0;
			scrollH = 0;
		}

		Insets i = getInsets();

		viewport = new Rectangle2D.Double(r.getX(),
						  r.getY(),
						  r.getWidth() - scrollW,
						  r.getHeight() - scrollH);

		viewportInsets =
				new Rectangle2D.Double(
				viewport.getX() + i.left,
				viewport.getY() + i.top,
				viewport.getWidth() - i.left - i.right,
				viewport.getHeight() - i.top - i.bottom);


		if (getChildCount() > 0) {
			VisualMember m = (VisualMember) getChildAt(0);
			// The child is told the inner size it may use, which is the viewport minus the insets.
			m.resizeToScrollingPane(viewportInsets.getWidth(),
					viewportInsets.getHeight());

			// A bar is enabled only when the child is larger than the viewport along its axis.
			vScroll.setEnabled(viewport.getHeight() < m.getHeight());
			hScroll.setEnabled(viewport.getWidth() < m.getWidth());
		}

		// Resize the components.
		window.getContentPane().add(hScroll);
		window.getContentPane().add(vScroll);
		hScroll.validate();
		vScroll.validate();
		window.getContentPane().remove(hScroll);
		window.getContentPane().remove(vScroll);
	}

	/**
	 * Returns (0,0) when no position has been stored, and otherwise a clone of the stored point.
	 */
	public Point2D getPosition() {
		Point2D p = (Point2D) getValue(SCROLL_POSITION_KEY);
		if (p == null) {
			return new Point2D.Double(0, 0);
		}

		return (Point2D) p.clone();
	}

	/** The number of "adjusting" controls. */
	private int adjustingControls = 0;

	/** The last scroll bar pressed */
	private JScrollBar lastPressedScrollBar;

	public void setPosition(Point2D p) {
		setPosition(p, true);
	}

	/**
	 * The stored position is turned into a fraction of the scroll range and written to each bar.
	 * For example, child height 400 plus insets 6 gives 406; with a viewport height of 185, h =
	 * 221. A position y of 110.5 gives 0.5, so the value is 0 + (int)(0.5 * 100 + 0.5) = 50. This
	 * path reads viewport and child 0, so it needs updateScrollBars to have run first.
	 */
	protected void setPosition(Point2D p, boolean updateScrollbars) {
		if (SCROLL_LOCK) {
			return;
		}

		setValue(SCROLL_POSITION_KEY, p);

		if (updateScrollbars) {
			VisualMember m = (VisualMember)
								getChildAt(0);
			Rectangle2D r = m.getBounds();

			adjustingControls++;
			Insets i = getInsets();
			r.setFrame(
				r.getX(),
				r.getY(),
				r.getWidth() + i.left + i.right,
				r.getHeight() + i.top + i.bottom);

			float h = (float)
						(r.getHeight() - viewport.getHeight());
			// When the child is shorter than the viewport, the bar is disabled and its value is
			// left as it was.
			if (h < 0) {
				vScroll.setEnabled(false);
			} else {
				vScroll.setEnabled(true);
				float  percent = (float) (p.getY() / h);
				int v = vScroll.getMinimum() +
					(int) (
						percent *
						(vScroll.getMaximum() -
						vScroll.getMinimum()) + 0.5);
				vScroll.setValue(v);
			}

			float w = (float)
						(r.getWidth() - viewport.getWidth());
			if (w < 0) {
				hScroll.setEnabled(false);
			} else {
				hScroll.setEnabled(true);
				// The horizontal value is truncated, while the vertical value adds 0.5 to round.
				float percent = (float) (p.getX() / w);
				hScroll.setValue(hScroll.getMinimum() +
					(int) (percent *
						   (hScroll.getMaximum() -
						    hScroll.getMinimum())));
			}

			// The decrement pairs with the increment above, so listener events are handled again
			// afterwards.
			adjustingControls--;
		}
	}

	public double getPositionX() {
		return getPosition().getX();
	}

	public double getPositionY() {
		return getPosition().getY();
	}

	/**
	 * Gets the current width of the scroll bar.
	 */
	private int getVisibleVerticalScrollBarWidth() {
		if (!isVerticalScrollBarVisible()) {
			return 0;
		}

		return vScroll.getWidth();
	}

	/**
	 * viewport is in outline coordinates and excludes the bar strips. It is the clip for the child
	 * and the area the background fill covers. viewportInsets is the viewport shrunk by the
	 * insets, and its origin is where the child's top-left is drawn. Both are rebuilt by
	 * updateScrollBars.
	 */
	private Rectangle2D viewport;
	private Rectangle2D viewportInsets;


	/** Returns true iff the horizontal scroll bar is visible. */
	public boolean isHorizontalScrollBarVisible() {
		// Defaults to true when no flag is stored.
		Boolean b = (Boolean) getValue(HORIZONTAL_SCROLLBAR_VISIBLE_KEY);

		if (b != null) {
			return b.booleanValue();
		} else {
			return true;
		}
	}

	/** Returns true iff the vertical scroll bar is visible. */
	public boolean isVerticalScrollBarVisible() {
		// Defaults to true when no flag is stored.
		Boolean b = (Boolean) getValue(VERTICAL_SCROLLBAR_VISIBLE_KEY);

		if (b != null) {
			return b.booleanValue();
		} else {
			return true;
		}
	}

	/** Sets whether the horizontal scroll bar will be visible. */
	public void setHorizontalScrollBarVisible(boolean b) {
		setValue(HORIZONTAL_SCROLLBAR_VISIBLE_KEY, new Boolean(b));

		if (b) {
			updateScrollBars(null, true);
		}
	}

	/** Sets whether the vertical scroll bar will be visible. */
	public void setVerticalScrollBarVisible(boolean b) {
		setValue(VERTICAL_SCROLLBAR_VISIBLE_KEY, new Boolean(b));

		if (b) {
			updateScrollBars(null, true);
		}
	}

	/**
	 * Gets the current height of the scroll bar.
	 */
	private int getVisibleHorizontalScrollBarHeight() {
		if (!isHorizontalScrollBarVisible()) {
			return 0;
		}

		return hScroll.getHeight();
	}

	public boolean getAllowsChildren() {
		return true;
	}

	/**
	 * Only an empty pane accepts a child, which keeps the single-child rule that every
	 * getChildAt(0) call depends on.
	 */
	public boolean canAcceptChild(TreeNode obj) {
		if (getChildCount() == 0) {
			return true;
		}

		return false;
	}

	/**
	 * Makes this object be the same type of scrollpane as
	 * <code>obj</code>.
	 */
	public void assign(Object obj) {
		// A locked pane ignores assign entirely, including a null argument.
		if (isLocked()) {
			return;
		}

		if (!(obj instanceof VisualScrollPane)) {
			if (obj == null) {
				throw new NullPointerException("No object was provided.");
			}

			throw new IllegalArgumentException(
				"Illegal attempt to assign a " +
				getClass().getName() +
				" from a " +
				obj.getClass().getName());
		}

		// The pane takes the source's ID after assignMember, while its child keeps its own ID
		// across its assign.
		VisualScrollPane vsp = (VisualScrollPane) obj;
		long id = vsp.getID();
		assignMember(vsp);

		// The source's viewport rectangles are cloned rather than recomputed, so they match the
		// source until the next updateScrollBars.
		viewport = (Rectangle2D) vsp.viewport.clone();
		viewportInsets = (Rectangle2D) vsp.viewportInsets.clone();
		requestID(id);

		VisualMember oldChild = (VisualMember) getChildAt(0);
		id = oldChild.getID();
		oldChild.assign(vsp.getChildAt(0));
		oldChild.requestID(id);
	}

	/**
	 * Returns the outline of this member, excluding extra attributes
	 * such as shadows.
	 */
	public Shape getMemberOutline() {
		// Bounds stored as some other shape, such as after loading, are replaced by their bounding
		// box and stored back. A clone is returned, so callers may change it freely.
		Object obj = getValue(BOUNDS_KEY);
		if (!(obj instanceof Rectangle2D)) {
			Area area = new Area((Shape) obj);
			obj = area.getBounds2D();
			setValue(BOUNDS_KEY, obj);
		}

		return (Rectangle2D) ((Rectangle2D) obj).clone();
	}

	/** Scroll the picture left by one block. */
	public void scrollLeft() {
		// Setting the value fires an adjustment event, and the listener turns it into a new
		// position.
		hScroll.setValue(Math.max(hScroll.getMinimum(),
					  hScroll.getValue() -
					  hScroll.getBlockIncrement()));
	}

	/** Scroll the picture right by one block. */
	public void scrollRight() {
		// The model itself also keeps the value at most maximum minus visible amount.
		hScroll.setValue(Math.min(hScroll.getMaximum(),
					  hScroll.getValue() +
					  hScroll.getBlockIncrement()));
	}

	/** Scroll the picture up by one block. */
	public void scrollUp() {
		vScroll.setValue(Math.max(vScroll.getMinimum(),
					  vScroll.getValue() -
					  vScroll.getBlockIncrement()));
	}

	/** Scrolls vertically so the given shape is visible. */
	public void scrollTo(Shape shape) {
		// The shape's bounds are shifted by the insets, and v is the visible inner area placed at
		// the child origin plus the scroll position. Only y changes: the view aligns its bottom or
		// top with the shape, and x keeps its value. For example, with insets 3, child at y 0,
		// position 0 and viewport height 106, v spans y 3 to 103. A shape at y 150, height 20
		// becomes 153 to 173, so v.y becomes 73 and the new position y is 70.
		Insets i = getInsets();
		Rectangle2D r = shape.getBounds();
		r.setFrame(
			r.getX() + i.left,
			r.getY() + i.top,
			r.getWidth(),
			r.getHeight());
		Rectangle2D m = ((VisualMember) getChildAt(0)).
								getBounds();
		Rectangle2D v = (Rectangle2D) viewport.clone();

		Point2D oldP = getPosition();
		v.setFrame(m.getX() + oldP.getX() + i.left,
			   m.getY() + oldP.getY() + i.top,
			   v.getWidth() - i.left - i.right,
			   v.getHeight() - i.top - i.bottom);
		if (v.contains(r)) {
			return;
		}
		if (r.getY() + r.getHeight() > v.getY() + v.getHeight()) {
			v.setFrame(v.getX(),
					   r.getY() + r.getHeight() - v.getHeight(),
					   v.getWidth(),
					   v.getHeight());
		} else if (r.getY() < v.getY()) {
			v.setFrame(v.getX(),
					   r.getY(),
					   v.getWidth(),
					   v.getHeight());
		}
		setPosition( new Point2D.Double(
			v.getX() - m.getX() - i.left,
			v.getY() - m.getY() - i.top));
	}

	/** Scroll the picture down by one block. */
	public void scrollDown() {
		vScroll.setValue(Math.min(vScroll.getMaximum(),
					  vScroll.getValue() +
					  vScroll.getBlockIncrement()));
	}

	/**
	 * Gets the current bounding rectangle.
	 * @returns a Rectangle2D
	 */
	public Rectangle2D getBounds(boolean transform) {
		// Untransformed, this is the stored outline. Transformed, it is the bounding box of the
		// outline under the member's transform.
		Rectangle2D r = (Rectangle2D) getMemberOutline();

		if (!transform) {
			return (Rectangle2D) r.clone();
		}

		Area area = new Area(r);
		area.transform(getTransform());

		return area.getBounds2D();
	}

	/** Returns the bounds of the horizontal scroll bar at the given scale. */
	public Rectangle2D getHorizontalScrollBarBounds(
									double scaleX, double scaleY) {
		// A strip along the bottom whose width leaves out the vertical bar's corner. Bar pixels
		// are divided by scale. For example, outline (0,0,200,200), a 15-pixel bar and scaleY 1.5
		// give h = 10 and a strip starting at y 190.
		Rectangle2D r = (Rectangle2D) getMemberOutline();

		float h = (float) (getVisibleHorizontalScrollBarHeight() / scaleY);
		float w = (float) (getVisibleVerticalScrollBarWidth() / scaleX);

		r.setFrame(r.getX(),
				   r.getY() + r.getHeight() - h,
				   r.getWidth() - w,
				   h);
		return r;
	}

	/** Returns the bounds of the vertical scroll bar at the given scale. */
	public Rectangle2D getVerticalScrollBarBounds(
									double scaleX, double scaleY) {
		// A strip down the right edge whose height leaves out the horizontal bar's corner, sized
		// as in the horizontal case.
		Rectangle2D r = (Rectangle2D) getMemberOutline();

		float h = (float) (getVisibleHorizontalScrollBarHeight() / scaleY);
		float w = (float) (getVisibleVerticalScrollBarWidth() / scaleX);

		r.setFrame(r.getX() + r.getWidth() - w,
				   r.getY(),
				   w,
				   r.getHeight() - h);
		return r;
	}

	/**
	 * Replaces each node inside a scroll pane with its outermost
	 * enclosing scroll pane.
	 */
	public static VectorSelectableNode[] adjustSelection(
					VectorSelectableNode[] n) {
		// A new array is filled, and the caller's array is left unchanged. A node not inside any
		// scroll pane stays as it is.
		VectorSelectableNode[] n2 =
					new VectorSelectableNode[n.length];
		for (int i = 0; i < n.length; i++) {
			n2[i] = n[i];
			while (n2[i].getParent() instanceof VisualScrollPane) {
				n2[i] = (VisualScrollPane) n2[i].getParent();
			}
		}

		return n2;
	}



	public boolean mouseEvent(
					MouseEvent e,
					Point2D p, double scaleX, double scaleY) {

		// The point is moved into the member's untransformed space. If the transform cannot be
		// inverted, it is used as given.
		p = (Point2D) p.clone();
		try {
			AffineTransform inverse = getTransform().createInverse();
			inverse.transform(p, p);
		} catch (NoninvertibleTransformException ex) {
		}

		Rectangle2D r = getHorizontalScrollBarBounds(scaleX, scaleY);

		// The vertical branch runs when the point is outside the horizontal strip and the
		// horizontal bar is not holding a press. Inside it, false is returned when the point is
		// also outside the vertical strip and the vertical bar is not holding a press.
		if (!r.contains(p) && lastPressedScrollBar != hScroll) {
			r = getVerticalScrollBarBounds(scaleX, scaleY);
			if (!r.contains(p) && lastPressedScrollBar != vScroll) {
				return false;
			}

			if (!vScroll.isEnabled()) {
				// Eat up the event.  Nothing more happens.
				return true;
			}

			// The strip position is scaled into the bar's own pixels. For example, a point halfway
			// across a strip maps to half the bar's width.
			double percent = (p.getX() - r.getX()) / r.getWidth();
			int scrollX = (int) (vScroll.getWidth() * percent);
			percent = (p.getY() - r.getY()) / r.getHeight();
			int scrollY = (int) (vScroll.getHeight() * percent);

			e = new MouseEvent(
							vScroll,
							e.getID(),
							e.getWhen(),
							e.getModifiers(),
							scrollX,
							scrollY,
							e.getClickCount(),
							e.isPopupTrigger());

			// The bar handles the event as a real press or drag and moves its thumb. That change
			// fires the adjustment listener, which updates the position.
			vScroll.processEvent(e);
			// A press captures the bar for later drags and a release frees it.
			if (e.getID() == MouseEvent.MOUSE_RELEASED) {
				lastPressedScrollBar = null;
			} else if (e.getID() == MouseEvent.MOUSE_PRESSED) {
				lastPressedScrollBar = vScroll;
			}
			return true;
		}

		// A disabled bar consumes the event without dispatching it and leaves the capture as it
		// was.
		if (!hScroll.isEnabled()) {
			// Eat up the event.  Nothing more happens.
			return true;
		}

		double percent = (p.getX() - r.getX()) / r.getWidth();
		int scrollX = (int) (hScroll.getWidth() * percent);
		percent = (p.getY() - r.getY()) / r.getHeight();
		int scrollY = (int) (hScroll.getHeight() * percent);

		e = new MouseEvent(
							hScroll,
							e.getID(),
							e.getWhen(),
							e.getModifiers(),
							scrollX,
							scrollY,
							e.getClickCount(),
							e.isPopupTrigger());

		hScroll.processEvent(e);
		if (e.getID() == MouseEvent.MOUSE_RELEASED) {
			lastPressedScrollBar = null;
		} else if (e.getID() == MouseEvent.MOUSE_PRESSED) {
			lastPressedScrollBar = hScroll;
		}
		return true;
	}

	/** Returns the color to paint the lower-right corner. */
	public Color getCornerColor() {
		// Defaults to the system control colour.
		Color c = (Color) getValue(CORNER_COLOR_KEY);
		if (c == null) {
			return SystemColor.control;
		}

		return c;
	}

	/** Returns the color to paint the border lines. */
	public Color getCornerShadowColor() {
		// Defaults to a platform-dependent system colour.
		Color c = (Color) getValue(CORNER_SHADOW_COLOR_KEY);
		if (c == null) {
			if (usingMac) {
				return SystemColor.controlShadow;
			}

			return SystemColor.scrollbar;
		}

		return c;
	}

	/**
	 * Guards the one shared scratch image and the shared window while a bar is painted. It is
	 * static, so it covers every pane.
	 */
	private static Object scratchImageLock = new Object();
	private static BufferedImage scratchImage;

	/**
	 * Gets a scratch image that is guaranteed to be >=
	 * the given width and height.
	 */
	private static BufferedImage getScratchImage(int maxWidth, int maxHeight) {
		// Zero sizes are raised to 1 because BufferedImage rejects zero dimensions.
		if (maxWidth == 0) {
			maxWidth = 1;
		}

		if (maxHeight == 0) {
			maxHeight = 1;
		}

		if (scratchImage == null) {
			scratchImage = new BufferedImage(maxWidth,
											 maxHeight,
											 BufferedImage.TYPE_INT_ARGB);
		}

		// The image only grows, taking the larger of each dimension. For example, an image of
		// 15x300 asked for 400x15 becomes 400x300. Callers therefore clear it fully and copy only
		// the region they asked for.
		if (scratchImage.getWidth() < maxWidth ||
			scratchImage.getHeight() < maxHeight) {

			int w = Math.max(
						scratchImage.getWidth(), maxWidth);
			int h = Math.max(
						scratchImage.getHeight(), maxHeight);

			if (scratchImage != null) {
				scratchImage.flush();
			}
			scratchImage =
				new BufferedImage(w,
								  h,
								  BufferedImage.TYPE_INT_ARGB);
		}

		return scratchImage;
	}

	/**
	 * Set on first paint, when the bounds are normalised once.
	 */
	boolean notPaintedYet = true;
	/**
	 * The graphics transform from the last paint that was unlocked and drew controls. Locked
	 * paints reuse it so the bars keep the size they had.
	 */
	AffineTransform lastUsedTransform;

	/**
	 * True when the os.name property contains "mac". It moves the bars by one pixel, insets the
	 * corner fill and chooses the corner shadow colour.
	 */
	public static final boolean usingMac =
				(System.getProperty("os.name").toLowerCase()
						.indexOf("mac") != -1);

	/**
	 * Paints this member.
	 */
	public void paintMember(Graphics2D g) {
		// Only the bars are painted here. Missing hints are written into the caller's graphics as
		// controls excluded and lock off, so a graphics without hints paints no bars.
		AffineTransform originalTransform = g.getTransform();

		if (g.getRenderingHint(KEY_INCLUDE_CONTROLS)
				== null) {
			g.setRenderingHint(KEY_INCLUDE_CONTROLS,
							   VALUE_INCLUDE_CONTROLS_FALSE);
		}
		boolean paintingScrollbars =
				g.getRenderingHint(VisualComponent.KEY_INCLUDE_CONTROLS)
					.equals(VisualComponent.VALUE_INCLUDE_CONTROLS_TRUE);

		boolean isLocked = false;

		if (g.getRenderingHint(KEY_LOCKED_CONTROLS)
				== null) {
			g.setRenderingHint(KEY_LOCKED_CONTROLS,
							   VALUE_LOCKED_CONTROLS_OFF);
		}

		// The hint is compared by identity with the Boolean.TRUE constant.
		if (g.getRenderingHint(KEY_LOCKED_CONTROLS)
				== VALUE_LOCKED_CONTROLS_ON) {
			isLocked = true;
		}
		/**************************************/
		/**********  Select scrollbar size ********/
		/**************************************/

		if (!isLocked && paintingScrollbars) {
			// A locked or control-free paint keeps the previous bar layout.
			updateScrollBars(originalTransform, paintingScrollbars);
		}

		/**************************************/
		/**********  Never been drawn before *********/
		/**************************************/
		if (notPaintedYet) {
			// The first paint runs the pane's own transform logic once, which applies the
			// minimum-size rule. It then stores the outline as a rectangle, which rebuilds the
			// viewport.
			AffineTransform identity = identity_transform;
			identity.scale(1, 1);
			transform(identity);
			setBounds((Rectangle2D) getMemberOutline());
			notPaintedYet = false;
		}

		// pretendOriginal supplies the scale the bars are sized for. It is the live transform, or
		// the remembered one when locked.
		AffineTransform pretendOriginal = originalTransform;
		if (isLocked) {
			pretendOriginal = lastUsedTransform;
		} else if (paintingScrollbars) {
			lastUsedTransform = originalTransform;
		}

		/**************************************/
		/***********  Get bounds ************/
		/**************************************/
		Rectangle2D r = (Rectangle2D) getMemberOutline();

		int w = getVisibleVerticalScrollBarWidth();
		int h = getVisibleHorizontalScrollBarHeight();

		/**************************************/
		/******* Translate to vertical scroll bar **********/
		/**************************************/

		int offset = 0;
		if (usingMac) {
			offset = 1;
		}

		// The bar's left edge is the outline's right edge minus the bar width in member units.
		// With outline x 0, width 200, a 15-pixel bar and scaleX 2, dx = 200 - 7.5 = 192.5.
		if (isVerticalScrollBarVisible() && paintingScrollbars) {
			double dx;
			double dy;

			/***************************************************/
			/******* Scroll bars keep their on-screen size ************/
			/***************************************************/
			if (!isScrollBarScaling()) {
				dx = r.getX() + r.getWidth() - w /
						pretendOriginal.getScaleX();
				dy = r.getY() + offset;
			} else {
				dx = r.getX() + r.getWidth() - w;
				dy = r.getY() + offset;
			}

			g.translate(dx, dy);

			/***************************************************/
			/*********** Reverse the scaling **********/
			/***************************************************/
			if (!isScrollBarScaling()) {
				// Keeping only the translation makes the bar draw in raw screen pixels whatever
				// the zoom. When locked, a scale of one over the remembered scale is applied after
				// it.
				AffineTransform currentTransform = g.getTransform();
				AffineTransform translate = new AffineTransform();
				translate.translate(
					currentTransform.getTranslateX(),
					currentTransform.getTranslateY());
				g.setTransform(translate);

				if (pretendOriginal != originalTransform) {
					g.scale(1.0 / pretendOriginal.getScaleX(),
						1.0 / pretendOriginal.getScaleY());
				}
			}

			synchronized (scratchImageLock) {
				vScroll.setVisible(true);
				// The height is the outline's screen height minus the horizontal bar; for example,
				// 200 * 2 - 15 = 385.
				int desiredHeight = (int)
						(r.getHeight() * pretendOriginal.getScaleY()) -
						getVisibleHorizontalScrollBarHeight();

				vScroll.setPreferredSize(
						new Dimension(vScroll.getWidth(), desiredHeight));
				vScroll.setSize(
						new Dimension(vScroll.getWidth(), desiredHeight));
				window.getContentPane().add(hScroll);
				window.getContentPane().add(vScroll);
				// Packing lays the bar out at its new size before it is painted off-screen.
				window.pack();

				int w2 = vScroll.getWidth();
				int h2 = vScroll.getHeight();

				BufferedImage bi = getScratchImage(w2, h2);
				Graphics2D g2 = bi.createGraphics();

				// Clear the image
				g2.setComposite(AlphaComposite.Clear);
				// A clear composite wipes the whole reused image, since it may hold an earlier,
				// larger bar.
				g2.fillRect(0, 0, bi.getWidth(), bi.getHeight());
				g2.setComposite(AlphaComposite.SrcOver);

				g2.translate(-vScroll.getLocation().x,
							 -vScroll.getLocation().y);

				vScroll.paint(g2);
				window.getContentPane().remove(hScroll);
				window.getContentPane().remove(vScroll);
				g2.dispose();
				// Only the w2 by h2 region is copied, because the scratch image may be larger than
				// the bar.
				g.drawImage(bi,
						  0,
						  0,
						  w2,
						  h2,
						  0,
						  0,
						  w2,
						  h2,
						  null);
				}
 			// Restores the caller's transform so the horizontal bar starts from the same base.
 			g.setTransform(originalTransform);
		}

		/******* Translate to horizontal scroll bar **********/
		if (isHorizontalScrollBarVisible() && paintingScrollbars) {
			double dx;
			double dy;

			/***************************************************/
			/******* Scroll bars keep their on-screen size ************/
			/***************************************************/
			if (!isScrollBarScaling()) {
				// The bar's top edge is the outline's bottom edge minus the bar height, converted
				// to member units when bars do not scale.
				dx = r.getX() + offset;
				dy = r.getY() + r.getHeight() - h /
					pretendOriginal.getScaleY();
			} else {
				dx = r.getX() + offset;
				dy = r.getY() + r.getHeight() - h;
			}
			g.translate(dx, dy);

			/***************************************************/
			/*********** Reverse the scaling **********/
			/***************************************************/
			if (!isScrollBarScaling()) {
				AffineTransform currentTransform = g.getTransform();
				AffineTransform translate = new AffineTransform();
				translate.translate(
					currentTransform.getTranslateX(),
					currentTransform.getTranslateY());
				g.setTransform(translate);

				if (pretendOriginal != originalTransform) {
					g.scale(1.0 / pretendOriginal.getScaleX(),
						1.0 / pretendOriginal.getScaleY());
				}
			}

			/***** Paint the scroll bar *******/
			synchronized (scratchImageLock) {
				// The width is the outline's screen width minus the vertical bar. Unlike the
				// vertical bar, no pack follows, so only setSize changes it here.
				hScroll.setSize(
					(int) (r.getWidth() * pretendOriginal.getScaleX()) -
						getVisibleVerticalScrollBarWidth(),
						hScroll.getHeight());

				int w2 = hScroll.getWidth();
				int h2 = hScroll.getHeight();

				BufferedImage bi = getScratchImage(w2, h2);
				Graphics2D g2 = bi.createGraphics();

				// Clear the image
				g2.setComposite(AlphaComposite.Clear);
				g2.fillRect(0, 0, bi.getWidth(), bi.getHeight());
				g2.setComposite(AlphaComposite.SrcOver);

				g2.translate(-hScroll.getLocation().x,
							 -hScroll.getLocation().y);
				hScroll.paint(g2);
				g2.dispose();
				g.drawImage(bi,
						  0,
						  0,
						  w2,
						  h2,
						  0,
						  0,
						  w2,
						  h2,
						  null);
			}
			// Leaves the caller's graphics with its original transform.
			g.setTransform(originalTransform);
		}
 	}

	public boolean isVerticalScrollBarCapable() {
		Rectangle2D r = ((VisualMember) getChildAt(0)).getBounds();
		Rectangle2D b = getBounds();
		// The test is strict, so a child exactly as tall as the pane returns false.
		if (r.getHeight() > b.getHeight()) {
			return true;
		}

		return false;
	}

	public boolean isHorizontalScrollBarCapable() {
		Rectangle2D r = ((VisualMember) getChildAt(0)).getBounds();
		Rectangle2D b = getBounds();
		// The test is strict, so a child exactly as wide as the pane returns false.
		if (r.getWidth() > b.getWidth()) {
			return true;
		}

		return false;
	}

	public boolean isScrollBarScaling() {
		// Defaults to false, which means bars keep their screen size under zoom.
		Boolean b = (Boolean) getValue(SCROLLBAR_SCALING_KEY);
		if (b == null) {
			return false;
		}

		return b.booleanValue();
	}

	public void setScrollBarScaling(boolean b) {
		setValue(SCROLLBAR_SCALING_KEY, new Boolean(b));
	}

	protected void paintMemberChildren(Graphics g1,
									   boolean topLeft,
									   boolean previewMode) {

		if (children == null) {
			return;
		}

		Graphics2D g2 = (Graphics2D) g1;

		// Unlike paintMember, this method does not set default hints, so it depends on paintMember
		// running first on the same graphics.
		boolean paintingScrollbars = g2.getRenderingHint(
				VisualComponent.KEY_INCLUDE_CONTROLS).equals(
				VisualComponent.VALUE_INCLUDE_CONTROLS_TRUE);

		boolean isLocked = false;
		if (g2.getRenderingHint(
				KEY_LOCKED_CONTROLS) == VALUE_LOCKED_CONTROLS_ON) {
			isLocked = true;
		}

		if (!isLocked && paintingScrollbars) {
			updateScrollBars(g2.getTransform(), paintingScrollbars);
		}

		boolean paintingBorder =
			isVerticalScrollBarVisible() ||
			isHorizontalScrollBarVisible();

		Rectangle2D viewportBounds = (Rectangle2D) viewport.clone();
		// The fill covers the whole viewport, including the inset margin, but not the bars.
		if (isBackgroundFillActive()) {
			Color c = getBackgroundFill();
			if (c != null) {
				g2.setColor(c);
				g2.fill(viewport);
			}
		}

		viewportBounds.setFrame(viewportBounds.getX() + 1,
								viewportBounds.getY() + 1,
								viewportBounds.getWidth() - 2,
								viewportBounds.getHeight() - 2);

		// Each child is drawn in a copy of the graphics that is clipped to the viewport and moved
		// so its top-left lands at the viewportInsets origin minus the position. For example,
		// origin (3,3), position (0,70) and child at (10,20) give dx = -7 and dy = -87.
		for (int index = 0; index < children.size(); index++) {
			Object obj = children.get(index);
			VisualMember m = (VisualMember) obj;
			Rectangle2D r2 = m.getBounds();

			// A copy is used so the clip and translation do not reach the border painting below.
			// dispose releases it.
			Graphics2D g3 = (Graphics2D) g2.create();

			g3.clip(viewport);
			Point2D p = getPosition();
			double dx = -p.getX() + viewportInsets.getX() - r2.getX();
			double dy = -p.getY() + viewportInsets.getY() - r2.getY();
			g3.translate(dx, dy);

			m.paint(g3, false, true, previewMode);
			g3.translate(-dx, dy);
			g3.dispose();
		}


		// Top and left edges are drawn when either bar is shown. The corner is filled only when
		// both are shown.
		if (paintingBorder) {
			/***** Paint the border *******/
			Rectangle2D r = (Rectangle2D) getMemberOutline();
			g2.setColor(getCornerShadowColor());

			Line2D line = new Line2D.Double(
					r.getX(),
					r.getY(),
					r.getX() + r.getWidth() - 1,
					r.getY());
			g2.draw(line);

			line.setLine(r.getX(),
						 r.getY(),
						 r.getX(),
						 r.getY() + r.getHeight() - 1);
			g2.draw(line);

			/***** Paint the corner *******/
			int w = getVisibleVerticalScrollBarWidth();
			int h = getVisibleHorizontalScrollBarHeight();

			// When bars do not scale, their pixel sizes are divided by the current scale and
			// truncated, so the corner matches the drawn bars.
			if (!isScrollBarScaling()) {
				AffineTransform t = g2.getTransform();

				w = (int) (getVisibleVerticalScrollBarWidth() / t.getScaleX());
				h = (int) (getVisibleHorizontalScrollBarHeight() /
						t.getScaleY());
			}

			// Without controls the corner has zero size, so the lines below fall on the outline's
			// outer edges.
			if (!paintingScrollbars) {
				w = 0;
				h = 0;
			}

			boolean visibleV = false;
			boolean visibleH = false;

			if (isVerticalScrollBarVisible()) {
				visibleV = true;
			}

			if (isHorizontalScrollBarVisible()) {
				visibleH = true;
			}

			double leftEdge = r.getX();
			double topEdge = r.getY();

			r.setFrame(r.getX() + r.getWidth() - w,
					   r.getY() + r.getHeight() - h,
					   w,
					   h);

			g2.setColor(getCornerColor());

			// The Mac inset moves the corner fill one pixel in from each side.
			if (usingMac) {
				r.setFrame(r.getX() + 1,
						   r.getY() + 1,
						   r.getWidth() - 2,
						   r.getHeight() - 2);
			}

			if (visibleH && visibleV) {
				g2.fill(r);
			}

			g2.setColor(getCornerShadowColor());

			// This one-pixel shift, without the Mac inset, makes r.x + width + 1 equal the
			// outline's right edge and r.y + height + 1 equal its bottom edge. The two lines then
			// follow the right and bottom of the outline.
			r.setFrame(r.getX() - 1,
					   r.getY() - 1,
					   r.getWidth(),
					   r.getHeight());

			line = new Line2D.Double(
					r.getX() + r.getWidth() + 1,
					topEdge,
					r.getX() + r.getWidth() + 1,
					r.getY() + r.getHeight() + 1);
			g2.draw(line);

			line.setLine(
					leftEdge,
					r.getY() + r.getHeight() + 1,
					r.getX() + r.getWidth(),
					r.getY() + r.getHeight() + 1);
			g2.draw(line);
		}
	}

	public synchronized void transform(AffineTransform t) {
		// Width and height are the lengths of the outline's top and left edges after the full
		// transform, so rotation does not shrink them. A length under 50 is extended to 50 along
		// the same direction. For example, scaling a 200 by 200 pane by 0.2 gives 40, which
		// becomes 50.
		super.transform(t);
		Rectangle2D bounds = (Rectangle2D) getMemberOutline();


		t = getTransform();

		Point2D oldP1 = new Point2D.Double(bounds.getX(), bounds.getY());
		Point2D oldP2 = new Point2D.Double(
			bounds.getX() + bounds.getWidth(), bounds.getY());
		Point2D oldP3 = new Point2D.Double(
			bounds.getX(), bounds.getY() + bounds.getHeight());

		Point2D newP1 = t.transform(oldP1, null);
		Point2D newP2 = t.transform(oldP2, null);
		Point2D newP3 = t.transform(oldP3, null);

		double newWidth = newP1.distance(newP2);
		double newHeight = newP1.distance(newP3);

		if (Math.abs(newWidth) < 50) {
			// Distances are never negative, so the sign is 1 for any nonzero length.
			int sign = (int) (Math.abs(newWidth) / newWidth);
			newP2 = LinearFunction.extrapolate(newP1, newP2, 50 * sign);

			newWidth = newP1.distance(newP2);
		}

		if (Math.abs(newHeight) < 50) {
			int sign = (int) (Math.abs(newHeight) / newHeight);
			newP3 = LinearFunction.extrapolate(newP1, newP3, 50 * sign);
			newHeight = newP1.distance(newP3);
		}

		// Only a size change of more than 0.001 rebuilds anything. The bounds become an
		// axis-aligned rectangle at the transformed origin, and the transform is rebuilt from the
		// two corner triples.
		if (Math.abs(bounds.getWidth() - newWidth) > 0.001 ||
			Math.abs(bounds.getHeight() - newHeight) > 0.001) {

			invalidateShadow();
			try {
				Rectangle2D newBounds = new Rectangle2D.Double(
								newP1.getX(), newP1.getY(),
								newWidth,
								newHeight);
				setBounds(newBounds);
				oldP1.setLocation(newBounds.getX(),
								  newBounds.getY());
				oldP2.setLocation(newBounds.getX() +
								  newBounds.getWidth(),
								  newBounds.getY());
				oldP3.setLocation(newBounds.getX(),
								  newBounds.getY() +
								  newBounds.getHeight());

				AffineTransform newTransform =
						AffineTransformUtils.createTransform(
							newP1, newP2, newP3, oldP1, oldP2, oldP3);
				setTransform(newTransform);
			} catch (RuntimeException e) {
				// Exceptions are printed and swallowed, which leaves whatever setBounds had
				// already stored.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Both do nothing because moving the pane goes through transform.
	 */
	protected void translateFill(double dx, double dy) {}
	protected void translateStroke(double dx, double dy) {}

	public void translateMember(double dx, double dy) {
		// Translation takes the same path as any transform, so the minimum size and bounds
		// rebuilding also apply.
		transform(AffineTransform.getTranslateInstance(dx, dy));
	}

	public Object clone() {
		// The copy constructor also clones the child, so the copy shares no child with this pane.
		return new VisualScrollPane(this);
	}

	public String getXMLObjectType() {
		// Name used for this member type in XML.
		return "scroll";
	}

	public void flipHorizontal(Rectangle2D r) {
		// Flipping is passed on to the child, and the pane's own frame is left as it was.
		for (int i = 0; i < getChildCount(); i++) {
			((VisualMember) getChildAt(0)).flipHorizontal(r);
		}
	}

	public void flipVertical(Rectangle2D r) {
		// Flipping is passed on to the child, as in flipHorizontal.
		for (int i = 0; i < getChildCount(); i++) {
			((VisualMember) getChildAt(0)).flipVertical(r);
		}
	}
}
