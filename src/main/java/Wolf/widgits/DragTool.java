/*
 * Turns mouse input on a page of a development site into new buttons and text objects. create
 * stores the site, page and object kind in static fields, so there is only one drag at a time in
 * the whole program, and the pane must then pass its events to processMouseEvent and
 * processMouseMotionEvent. Rectangle, rounded and oval shapes come from press, drag and release;
 * outline and lasso come from a freehand drag; polygons come from single clicks; flood comes from
 * one click on the background image. Rubber-band feedback is drawn in XOR mode, so drawing the
 * same shape a second time erases it.
 */
package Wolf.widgits;

import Paint.PixelGraphics;

import Wolf.pageObjects.PageButton;
import Wolf.pageObjects.PageButtonBase;
import Wolf.pageObjects.PageObject;
import Wolf.pageObjects.PageObjectInterface;
import Wolf.pageObjects.PageText;
import Wolf.site.Page;
import Wolf.site.SiteBase;
import Wolf.site.SiteDevelopment;
import Wolf.utils.MyException;
import Wolf.utils.Session;
import Wolf.utils.Utils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import localization.Local;
import localization.LocalizationKeys;

/**
 * DragTool handles the creation of new objects on a Page by dragging the mouse
 * on the page. It can handle creating rectangle or oval buttons and text objects.
 */

public class DragTool implements LocalizationKeys {
	/**
	 * True from the start of a drag or the first polygon click until the shape is finished or
	 * dropped; motion events are ignored while it is false.
	 */
	private static boolean active = false;
	/**
	 * Static, so the drag tip dialog in create appears once per run unless other code sets this
	 * back to true.
	 */
	public static boolean clueless = true;
	/**
	 * Object kind passed to create; the oButton kind uses the site's drag button shape, and every
	 * other kind is handled as a plain square drag.
	 */
	private static int kind;
	/**
	 * End point of the polygon rubber line now on screen; it is kept so that drawing that line
	 * again in XOR mode erases it.
	 */
	private static Point lastMousePos;
	/**
	 * Replaced by the listener installed in create whenever the site's visible page changes.
	 */
	private static Page page;
	private static ChangeListener pageChangeListener;
	/**
	 * Vertices of the outline, lasso or polygon being drawn, as java.awt.Point objects; it is
	 * created on the first press or click and set to null once the shape is used.
	 */
	private static Vector points;
	/**
	 * Rubber rectangle now on screen, kept so the next motion or release can erase it by drawing
	 * it again.
	 */
	private static Rectangle rect;
	private static SiteDevelopment site;
	/**
	 * Anchor of a rectangle drag, taken from the mouse press; each later rectangle is formed from
	 * this point to the current mouse position.
	 */
	private static int startX, startY;

	/**
	 * When Shift is held, snaps end to a horizontal, vertical or 45-degree line from start,
	 * changing the passed Point itself and returning it; without Shift it is returned unchanged.
	 */
	private static Point checkAlignment(MouseEvent e, Point start, Point end) {
		// CONSTRAIN SHAPE TO SQUARE BASED ON SHIFT KEY

		if ((e.SHIFT_MASK & e.getModifiers()) != 0) {
			double slope;

			// A purely vertical move would divide by zero, so it gets a very large slope and falls
			// in the vertical band.
			if (start.x == end.x) {
				slope = 1e10;
			} else {
				slope = Math.abs((double) (start.y - end.y)
					/ (double) (start.x - end.x));
			}

			// Example with start (0,0): end (10,3) has slope 0.3 and becomes (10,0); end (10,8)
			// has slope 0.8, so x becomes 8, giving (8,8); end (3,10) has slope 3.33 and becomes
			// (0,10).
			if (slope < .414214) {
				end.y = start.y;
			} else if (slope <= 1) {
				if (start.x < end.x) {
					end.x = start.x + Math.abs(start.y - end.y);
				} else {
					end.x = start.x - Math.abs(start.y - end.y);
				}
			} else if (slope < 2.41421) {
				if (start.y < end.y) {
					end.y = start.y + Math.abs(start.x - end.x);
				} else {
					end.y = start.y - Math.abs(start.x - end.x);
				}
			} else {
				end.x = start.x;
			}
		}

		return end;
	}

	/**
	 * Must run before any event is passed in, since the event handlers read site, page and kind
	 * without checking them; s must be a SiteDevelopment or the cast fails.
	 */
	public static void create(SiteBase s, Page p, int k) {
		site = (SiteDevelopment) s;
		kind = k;
		page = p;

		if (clueless) {
			String[] options = { Local.get("dlgAllOKButton") };
			Utils.showDialogPause();

			JOptionPane.showOptionDialog(site.getSitePane(),
				Local.get("dlgDragTipMsg"), Local.get("dlgDragTipTitle"),
				JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE,
				null, options, options[0]);

			clueless = false;
		}

		// THIS LISTENER NEEDS TO BE INSTALLED JUST ONCE!

		if (pageChangeListener == null) {
			// Registered only with the site given on the first call; it reads the static site
			// field, so it follows whichever site was stored last.
			pageChangeListener = new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					page = site.getVisiblePage();
				}
			};

			site.addVisiblePageChangeListener(pageChangeListener);
		}
	}

	/**
	 * XOR drawing: a second call with the same points restores the pixels, which is how old rubber
	 * lines are removed.
	 */
	private static void drawRubber(Graphics g, Point p1, Point p2) {
		g.setColor(Color.black);
		g.setXORMode(Color.white);
		g.drawLine(p1.x, p1.y, p2.x, p2.y);
		g.setPaintMode();
	}

	/**
	 * Draws the rubber outline for the current kind and drag shape; like the line version, drawing
	 * the same rectangle twice leaves the pane unchanged.
	 */
	public static void drawRubber(Graphics g, Rectangle r) {
		g.setColor(Color.black);
		g.setXORMode(Color.white);

		int shape;

		// KIND 1 CREATES BUTTONS, OTHER KINDS USE A PLAIN RECTANGLE

		if (kind == PageObjectInterface.oButton) {
			shape = site.getDragButtonShape();
		} else {
			shape = PageButtonBase.shSquare;
		}

		// Shapes other than these three, such as polygon or lasso, draw nothing here.
		switch (shape) {
			case PageButtonBase.shRounded:
				g.drawRoundRect(r.x, r.y, r.width, r.height, PageButtonBase
					.getRoundness(), PageButtonBase.getRoundness());

				break;

			case PageButtonBase.shSquare:
				g.drawRect(r.x, r.y, r.width, r.height);

				break;

			case PageButtonBase.shOval:
				g.drawOval(r.x, r.y, r.width, r.height);

				break;
		}

		g.setPaintMode();
	}

	/**
	 * Builds a button from the collected points. Both sides of the bounds must exceed 5, otherwise
	 * pageObjectTooSmall is reported. Either way the pane is repainted, which clears the drawn
	 * lines, and the point list is dropped.
	 */
	public static void finishShape(MouseEvent e) {
		// Cleared first, so a failure below still ends the drag and later motion events are
		// ignored.
		active = false;

		try {
			MyPolygon polygon = new MyPolygon(points);
			Rectangle rect = polygon.getBounds();

			// Example: points spanning 6 by 20 pass; bounds of 5 by 40 are rejected because each
			// side must be above 5.
			if ((rect.width > 5) && (rect.height > 5)) {
				PageObject obj = new PageObject(site, site.getSitePane(), page,
					PageObjectInterface.oButton);
				PageButton button = new PageButton(site, site.getSitePane(),
					obj);
				String name = "";
				obj.setObject(button, true);

				if (!site.getNoTitle())
					name = page.getUntitledName();

				// The site holds the object as its new object from before init until after set-up;
				// the mark is cleared even when created() is false.
				site.setNewObject(obj);
				// Given fixed 10,10,10,10 values instead of the polygon bounds; the button's
				// geometry comes from setButtonOutline below.
				button.init(name, 10, 10, 10, 10, false, true);

				// When creation did not complete, nothing is added to the page and the site is not
				// marked dirty.
				if (button.created()) {
					// The set-up below, and the first edit, are part of the new button's one undo step.
					button.blockUndo();
					if (site.getNoTitle())
						button.setName(page.getUntitledName());

					button.setBackground(site.getObjectFillColor());
					button.setForeground(site.getObjectLineColor());
					button.setButtonShape(site.getDragButtonShape());

					if (site.getObjectDefaultFont() != null) {
						button.setFont(site.getObjectDefaultFont());
					}

					button.setButtonOutline(polygon);
					button.setShowBorders(site.getDragBorder());
					page.addPageObject(obj);

					if (site.getDragEdit(e))
						button.edit(true);

					button.allowUndo();
					site.setDirty(true);
					site.notifyPageChangeListeners();
				}

				site.setNewObject(null);
			} else {

				// SMALL POLYGONS ARE REJECTED

				throw new MyException(null, MyException.pageObjectTooSmall);
			}
		} catch (MyException me) {
			me.reportError();
		}

		// Repainting also removes the XOR rubber lines and trails left on the pane.
		site.getSitePane().repaint();
		points = null;
	}

	/**
	 * Ends an unfinished polygon as if it had been double-clicked, passing a null event; for other
	 * kinds or shapes, or when no polygon is in progress, it does nothing.
	 */
	public static void flush() {
		if ((kind == PageObjectInterface.oButton)
			&& (site.getDragButtonShape() == PageButtonBase.shPolygon)) {
			if (active) {
				finishShape(null);
			}
		}
	}

	/**
	 * Shift makes the shorter side set the length of the longer one; the corners are then ordered
	 * so width and height are never negative. Example with Shift: (10,10) to (40,20) gives x2 = 20
	 * and Rectangle(10,10,10,10); without Shift, (40,20) to (10,10) is swapped to
	 * Rectangle(10,10,30,10).
	 */
	public static Rectangle formRect(MouseEvent e, int x1, int y1, int x2, int y2) {

		// CONSTRAIN SHAPE TO SQUARE BASED ON SHIFT KEY

		if ((e.SHIFT_MASK & e.getModifiers()) != 0) {
			if (Math.abs(x1 - x2) > Math.abs(y1 - y2)) {
				if (x1 < x2) {
					x2 = x1 + Math.abs(y1 - y2);
				} else {
					x2 = x1 - Math.abs(y1 - y2);
				}
			} else {
				if (y1 < y2) {
					y2 = y1 + Math.abs(x1 - x2);
				} else {
					y2 = y1 - Math.abs(x1 - x2);
				}
			}
		}

		if (x1 > x2) {
			int x = x1;
			x1 = x2;
			x2 = x;
		}

		if (y1 > y2) {
			int y = y1;
			y1 = y2;
			y2 = y;
		}

		return new Rectangle(x1, y1, x2 - x1, y2 - y1);
	}

	/**
	 * Swing returns null when the pane is not displayable, so callers test for null and must
	 * dispose the context they get.
	 */
	public static Graphics getGraphicsContext() {
		return site.getSitePane().getGraphics();
	}

	public static int getObjectKind() {
		return kind;
	}

	/**
	 * One graphics context serves the whole event and is disposed in the finally block. Clicks
	 * handle only flood and polygon buttons; presses and releases handle rectangle shapes, outline
	 * and lasso.
	 */
	public static void processMouseEvent(MouseEvent e) {
		Graphics g = getGraphicsContext();

		try {
		switch (e.getID()) {
			case MouseEvent.MOUSE_CLICKED:
				Session.log(40, true, true, "DragTool.processMouseEvent: MOUSE_CLICKED");

				if (kind == PageObjectInterface.oButton) {
					switch (site.getDragButtonShape()) {
						case PageButtonBase.shFlood: {

							// FLOOD SELECT ON THE PAGE IMAGE

							WolfImage image = page.getBackgroundComponent().getWolfImage();

							// Needs a loaded background image, otherwise internalError is reported.
							if ((image == null) || (image.getImage() == null)) {
								MyException me = new MyException(null, MyException.internalError);

								me.reportError();
							} else {
								try {
									PixelGraphics pixels = new PixelGraphics(image
										.getImage(), 0, 0, image.getWidth(), image
										.getHeight());
									// Traces the region of like pixels around the click point on
									// the background image and returns its polygon.
									MyPolygon polygon = pixels.polygonFlood(e.getX(), e
										.getY());
									Rectangle rect = polygon.getBounds();

									if ((rect.width > 5) && (rect.height > 5)) {
										PageObject obj = new PageObject(site, site
											.getSitePane(), page, kind);
										PageButton button = new PageButton(site, site
											.getSitePane(), obj);
										String name = "";
										obj.setObject(button, true);

										if (!site.getNoTitle())
											name = page.getUntitledName();

										site.setNewObject(obj);
										button.init(name, 10, 10, 10, 10, false,
											true);

										if (button.created()) {
											button.blockUndo();
											if (site.getNoTitle())
												button.setName(page.getUntitledName());

											button.setBackground(site
												.getObjectFillColor());
											button.setForeground(site
												.getObjectLineColor());
											// Always a flood shape here, whatever the site's drag
											// setting.
											button
												.setButtonShape(PageButtonBase.shFlood);

											if (site.getObjectDefaultFont() != null) {
												button.setFont(site
													.getObjectDefaultFont());
											}

											button.setButtonOutline(polygon);
											page.addPageObject(obj);

											if (site.getDragEdit(e))
												button.edit(true);

											button.allowUndo();
											site.setDirty(true);
											site.notifyPageChangeListeners();
										}

										site.setNewObject(null);
									} else {

										// SMALL POLYGONS ARE REJECTED

										throw new MyException(null, MyException.pageObjectTooSmall);
									}
								} catch (MyException me) {
									me.reportError();
								}
							}
							break;
						}

						case PageButtonBase.shPolygon: {

							// POLYGON OPERATES DIFFERENTLY THAN OTHER CREATION
							// TOOLS. IT LISTENS TO CLICKS, BUT JUST FOR
							// DEFINING INDIVIDUAL LINE SEGMENTS.

							if ((e.getClickCount()) > 1	/* FINISH POLYGON */) {
								if (active) {
									// The rubber line to the mouse must be erased before
									// finishShape repaints, or it would stay XOR-inverted until
									// the next paint.
									drawRubber(g, (Point) points.lastElement(),	lastMousePos);	// REMOVE last rubber drawn
									finishShape(e);
									break;
								}
							} else {

								// CLICKING ONCE ADDS TO THE POLYGON. CLICK
								// TWICE TO END IT.
								// SEE MOUSE MOTION HANDLING IN
								// processMouseMotionEvent()

								if (active) {
									Point p = e.getPoint();

									// The new vertex is aligned to the previous one, the same way
									// as the rubber line drawn during motion.
									p = checkAlignment(e, (Point) points
										.lastElement(), p);

									// A click landing exactly on the first vertex closes the
									// polygon without adding a duplicate point.
									if (!p
										.equals((Point) points.firstElement())) {
										points.addElement(p);
									} else {
										finishShape(e);
										break;
									}
								} else {

									// FIRST CLICK - START A NEW POLYGON
									// PROCESS
									// TRICKY - points.lastElement() NEEDS A POINT AS
									// ITS FIRST POINT
									// SO AS MOUSE MOVES, A RUBBER BAND LINE CAN
									// BE DRAWN FROM
									// points.lastElement() TO THE MOUSE POSITION
									// EVERY TIME
									// THAT OLD ONE AND THE NEW .lastElement() IS
									// REDRAWN, ERASING
									// OLD RUBBER BAND LINE

									active = true;
									// The first point also becomes lastMousePos, so the first
									// motion erases a zero-length line and then draws from that
									// vertex.
									points = new Vector();
									points.addElement(e.getPoint());
									lastMousePos = (Point) points.lastElement();
									drawRubber(g, lastMousePos, lastMousePos);
								}
							}
							break;
						}
					}
				}
				break;

			case MouseEvent.MOUSE_PRESSED:
				Session.log(40, true, true, "DragTool.processMouseEvent: MOUSE_PRESSED");

				// Non-button kinds, such as text, go through the square case.
				switch (kind == PageObjectInterface.oButton ? site
					.getDragButtonShape() : PageButtonBase.shSquare) {
					case PageButtonBase.shOval:
					case PageButtonBase.shSquare:
					case PageButtonBase.shRounded:
						startX = e.getX();
						startY = e.getY();
						// A zero-size rectangle is drawn at once so the first motion event has
						// something to erase.
						rect = formRect(e, startX, startY, startX, startY);

						if (g != null) {
							drawRubber(g, rect);
						}

						active = true;
						break;

					// No rubber shape is drawn on press; motion events draw the trail and add
					// points.
					case PageButtonBase.shLasso:
					case PageButtonBase.shOutline:
						points = new Vector();
						points.addElement(e.getPoint());
						active = true;
						break;
				}
				break;

			case MouseEvent.MOUSE_RELEASED:
				Session.log(40, true, true, "DragTool.processMouseEvent: MOUSE_RELEASED");

				switch (kind == PageObjectInterface.oButton ? site
					.getDragButtonShape() : PageButtonBase.shSquare) {
					case PageButtonBase.shOval:
					case PageButtonBase.shSquare:
					case PageButtonBase.shRounded: {
						Session.log(40, true, true, "DragTool.processMouseEvent: active = " + active);

						if (active) {
							if (g != null) {
								// Erases the last rubber rectangle before the final one is
								// computed from the release position.
								drawRubber(g, rect);
							}

							rect = formRect(e, startX, startY, e.getX(), e.getY());

							try {
								Session.log(40, true, true, "DragTool.processMouseEvent: 1");

								// A plain click with no width or height creates nothing; otherwise
								// each side is raised to at least 5, so a 3 by 20 drag makes a 5
								// by 20 object.
								if ((rect.width > 0) && (rect.height > 0)) {
									rect.width = Math.max(rect.width, 5);
									rect.height = Math.max(rect.height, 5);

									PageObject obj = new PageObject(site, site
										.getSitePane(), page, kind);

									// Kinds other than button and text construct the PageObject
									// but add nothing to the page.
									switch (kind) {
									case PageObjectInterface.oButton: {
									PageButton button = new PageButton(site, site
										.getSitePane(), obj);
									String name = "";
									obj.setObject(button, true);

									if (!site.getNoTitle())
										name = page.getUntitledName();

									site.setNewObject(obj);
									button.init(name, rect.x, rect.y, rect.width,
										rect.height, false, true);

									if (button.created()) {
										button.blockUndo();
										if (site.getNoTitle())
											button.setName(page.getUntitledName());

										button.setBackground(site
											.getObjectFillColor());
										button.setForeground(site
											.getObjectLineColor());
										button.setButtonShape(site
											.getDragButtonShape());

										if (site.getObjectDefaultFont() != null) {
											button.setFont(site
												.getObjectDefaultFont());
										}

										button.setShowBorders(site.getDragBorder());

										if (site.getDragEdit(e))
											button.edit(true);

										page.addPageObject(obj);
										button.allowUndo();
										site.setDirty(true);
										site.notifyPageChangeListeners();
									}

									site.setNewObject(null);
									break;
									}

									case PageObjectInterface.oText: {
									PageText text = new PageText(site, site
									.getSitePane(), obj);
									obj.setObject(text, false);
									site.setNewObject(obj);
									// Text objects always get the page's untitled name, whatever
									// getNoTitle returns.
									text.init(page.getUntitledName(),
									rect.x,
									rect.y, rect.width, rect.height,
									false,
									true);
									obj.setObject(text, true);

									if (text.created()) {
									page.addPageObject(obj);
									site.setDirty(true);
									site.notifyPageChangeListeners();
									}

									site.setNewObject(null);
									break;
									}
									}
								}
							} catch (MyException me) {
								me.reportError(site.getSitePane());
							} catch (Throwable t) {
								Session.logIgnoredException(t);
							} finally {
								Session.log(40, true, true, "DragTool.processMouseEvent: active set to false");
								// Cleared in finally, so an exception or a rejected size still
								// ends the drag.
								active = false;
							}
						}

						Session.log(40, true, true, "DragTool.processMouseEvent: 10");
						break;
					}

					// Outline buttons use the freehand points gathered during motion as the
					// polygon for finishShape.
					case PageButtonBase.shOutline: {
						if (active)
							finishShape(e);
						break;
					}

					case PageButtonBase.shLasso: {

						// LASSO ON THE PAGE IMAGE

						if (active) {
							try {
								WolfImage image = page.getBackgroundComponent()
									.getWolfImage();

								if ((image == null) || (image.getImage() == null)) {
									MyException me = new MyException(null, MyException.internalError);

									me.reportError();
								} else {
									PixelGraphics pixels = new PixelGraphics(image
										.getImage(), 0, 0, image.getWidth(), image
										.getHeight());
									MyPolygon polygon = new MyPolygon(points);
									// A null result is treated like a region that is too small.
									Region region = pixels.regionLasso(polygon);

									// The point list is dropped before the size checks, so a
									// rejected lasso also starts fresh next time; each rejection
									// repaints first to remove the drawn trail.
									polygon = null;
									points = null;

									if (region == null) {
										site.getSitePane().repaint();
										throw new MyException(null, MyException.pageObjectTooSmall);
									}

									Rectangle rect = region.getBounds();

									if ((rect.width <= 5) || (rect.height <= 5)) {
										site.getSitePane().repaint();
										throw new MyException(null, MyException.pageObjectTooSmall);
									}

									PageObject obj = new PageObject(site, site
										.getSitePane(), page, kind);
									PageButton button = new PageButton(site, site
										.getSitePane(), obj);
									String name = "";
									obj.setObject(button, true);

									if (!site.getNoTitle())
										name = page.getUntitledName();

									site.setNewObject(obj);
									button.init(name, 10, 10, 10, 10, false, true);

									if (button.created()) {
										button.blockUndo();
										if (site.getNoTitle())
											button.setName(page.getUntitledName());

										button.setBackground(site
											.getObjectFillColor());
										button
											.setForeground(site.getObjectLineColor());
										button
											.setButtonShape(PageButtonBase.shLasso);

										if (site.getObjectDefaultFont() != null) {
											button.setFont(site.getObjectDefaultFont());
										}

										button.setButtonRegion(region);
										page.addPageObject(obj);

										if (site.getDragEdit(e))
											button.edit(true);

										button.allowUndo();
										site.setDirty(true);
										site.notifyPageChangeListeners();
									}

									site.setNewObject(null);
									site.getSitePane().repaint();
								}
							} catch (MyException me) {
								me.reportError();
							} catch (Throwable t) {
								Session.logIgnoredException(t);
							} finally {
								// Cleared whatever happens, matching the rectangle path.
								active = false;
							}
						}
						break;
					}
				}
				break;
		}
		} finally {
			// The context from getGraphicsContext is released on every path, including exceptions.
			if (g != null) g.dispose();
		}
	}

	/**
	 * Does nothing unless a drag or polygon is active. Text kinds always use the rectangle path,
	 * whatever button shape the site has selected.
	 */
	public static void processMouseMotionEvent(MouseEvent e) {
		if (active) {
			if (kind == PageObjectInterface.oText) {
				Rectangle r = formRect(e, startX, startY, e.getX(), e.getY());

				Graphics g = getGraphicsContext();

				if (g != null) {
					// Erases the old rectangle and draws the new one; rect is updated even when no
					// graphics context exists, so the release still erases the right shape.
					drawRubber(g, rect);
					drawRubber(g, r);
					g.dispose();
				}

				rect = r;
			} else {
				switch (site.getDragButtonShape()) {
					case PageButtonBase.shSquare:
					case PageButtonBase.shRounded:
					case PageButtonBase.shOval: {
						Rectangle r = formRect(e, startX, startY, e.getX(), e.getY());

						Graphics g = getGraphicsContext();

						if (g != null) {
							drawRubber(g, rect);
							drawRubber(g, r);
							g.dispose();
						}

						rect = r;
						break;
					}

					case PageButtonBase.shLasso:
					case PageButtonBase.shOutline: {
						// Every motion point is added, so outline and lasso follow the mouse
						// freehand; the trail is never erased here and stays until the pane
						// repaints.
						Point p = e.getPoint();

						Graphics g = getGraphicsContext();

						// AS MOUSE MOVES, A LINE IS DRAWN FROM
						// points.lastElement() TO THE MOUSE POSITION AND
						// THE NEW POINT IS ADDED TO THE POLYGON

						drawRubber(g, (Point) points.lastElement(), p);
						if (g != null) g.dispose();
						points.addElement(p);
						break;
					}

					// The point is aligned the same way as the next click would be, so the rubber
					// line shows where that vertex will land; it is redrawn only when the aligned
					// point moves.
					case PageButtonBase.shPolygon:
						Point p = e.getPoint();

						p = checkAlignment(e, (Point) points.lastElement(), p);

						// AS MOUSE MOVES, A RUBBER BAND LINE IS DRAWN FROM
						// points.lastElement() TO THE MOUSE POSITION EVERY TIME
						//
						// ERASE OLD RUBBER BAND LINE

						if (!p.equals(lastMousePos)) {
							Graphics g = getGraphicsContext();

							drawRubber(g, (Point) points.lastElement(),	lastMousePos);	// REMOVE OLD


							lastMousePos = p;	// DRAW NEW

							drawRubber(g, (Point) points.lastElement(), lastMousePos);
							if (g != null) g.dispose();
						}
						break;
				}
			}
		}
	}
}
