/*
 * Runs a modal dialog that lets the user pick a position, area or motion path on a clone of the
 * site's visible page, choosing the behavior from the method code (lpPosition, lpFlood, lpLasso,
 * lpSelect or lpPath). initComponents builds the page clone and the controls, and stacks a
 * transparent Overlay over them. The Overlay handles every mouse and key event and writes the
 * result into the dialog's fields (selection, region, path, pathSelection), which the getters then
 * return. setPath and setPathPreviewID must be called before initComponents, because it reads path
 * and pathPreviewID. Path times are kept internally as milliseconds since the first point; setPath
 * and getPath convert them from and to per-point deltas.
 */
package BriteRia;

import Paint.PixelGraphics;

import Wolf.WolfBase;
import Wolf.actions.PathPoint;
import Wolf.pageObjects.PageMovieBase;
import Wolf.pageObjects.PageObject;
import Wolf.scraps.ScrapInputFrame;
import Wolf.site.Page;
import Wolf.site.SiteBase;
import Wolf.utils.MyException;
import Wolf.utils.Platform;
import Wolf.utils.QuickTimeUtil;
import Wolf.utils.Utils;
import Wolf.widgits.DialogTracker;
import Wolf.widgits.MovieComponent;
import Wolf.widgits.MyPolygon;
import Wolf.widgits.Region;
import Wolf.widgits.WolfImage;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.MenuBar;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import localization.Local;
import localization.LocalizationKeys;

public class LocationPicker extends DialogTracker implements LocalizationKeys
{
private static final long serialVersionUID = 42L;

/**
 * Exit codes reported by getButton.
 */
public static final int b_Cancel			= 1;
public static final int b_OK				= 2;
/**
 * Mode codes that select which kind of pick the dialog and its Overlay perform.
 */
public static final int lpPosition          = 1;
public static final int lpFlood				= 2;
public static final int lpLasso				= 3;
public static final int lpSelect		    = 4;
public static final int lpPath			    = 5;

/**
 * Shortest gap between recorded path points, and the fixed spacing that smoothTimes gives points
 * after an edit.
 */
public static final int millsPerFrame		= 42;		// 24 FPS

private MenuBar appMenuBar;
/**
 * Stays b_Cancel unless the OK handler runs, so closing by any other route reports a cancel.
 */
private int exitButton = b_Cancel;
private int method;
private URL movie;
private Page page;
private PageMovieBase preview;
private Region region;
private MyPolygon selection;
private SiteBase site;
private int previewWidth;
private int previewHeight;
/**
 * Starting location of the movie preview in lpPosition mode.
 */
private int x;
private int y;
/**
 * Index of the path point the preview timer shows next; animStart is the wall-clock time at which
 * playback began.
 */
private int animIndex;
private long animStart;
private Timer animTimer;
/**
 * Event time of the last recorded point; record compares against it to drop samples that come too
 * close together.
 */
private long lastFrameTime;
/**
 * Mouse position within the path object when it was picked up; subtracting it makes recorded
 * points the object's top-left corner, not the cursor.
 */
private int offsetX;
private int offsetY;
private Vector path;			// of PathPoint
private long pathPreviewID;
private PageObject pathPreviewObject;
/**
 * Index of the selected path point while editing, or -1 when none is selected.
 */
private int pathSelection = -1;
private long pathStartTime;
/**
 * True while a Shift-drag of the path object is adding points to a new path.
 */
private boolean recording;

/*
 * GUI Items
 */
private JButton OK = new JButton();
private JButton cancel = new JButton();
private JToggleButton editPathButton = new JToggleButton();
private Overlay overlay;
private JButton previewButton;

/**
 * Position-mode constructor: the movie is shown at (x, y), and previewWidth and previewHeight
 * bound the area that can be grabbed and dragged.
 */
public                                                
LocationPicker(Frame parent, SiteBase site, int previewWidth, int previewHeight,
			   int x, int y, URL movie)
    {
	super(parent, true);
	this.site = site;
	this.previewWidth = previewWidth;
	this.previewHeight = previewHeight;
	this.x = x;
	this.y = y;
	this.movie = movie;
	method = lpPosition;
	}
    
public
LocationPicker(Dialog parent, SiteBase site, int previewWidth,
		       int previewHeight, int x, int y, URL movie)
    { 
	super(parent, true);
	this.site = site;
	this.previewWidth = previewWidth;
	this.previewHeight = previewHeight;
	this.x = x;
	this.y = y;
	this.movie = movie;
	method = lpPosition;
	}

/**
 * Mode-only constructor; movie stays null and the preview size and location stay zero.
 */
public
LocationPicker(Frame parent, SiteBase site, int method)
	{
	super(parent, true);
	this.site = site;
	this.method = method;
	}

public
LocationPicker(Dialog parent, SiteBase site, int method)
	{
	super(parent, true);
	this.site = site;
	this.method = method;
	}

/**
 * Closes without touching exitButton, so getButton still reports b_Cancel.
 */
private void
cancelActionPerformed(ActionEvent event)
	{
    hide();
    thisWindowClosing(null);
	}

/**
 * Stops playback first so the timer cannot move the object while it is being hidden or shown
 * again.
 */
private void
editPathButtonActionPerformed(ActionEvent event)
	{
	stopAnimation();
	// The object is hidden while editing the path, so the drawn path and its points stay visible.
	// Its component is hidden itself, as setHidden hides an object only in browse mode.
	pathPreviewObject.getBorderComponent().setVisible(!editPathButton.isSelected());
	overlay.repaint();
	overlay.grabFocus();
	}
    
public int
getButton()
	{
	return (exitButton);
	}
    
/**
 * Returns null for a missing or empty path. The array holds the same PathPoint objects as path, so
 * the conversion below changes the stored points as well. Running from last to first lets each
 * point subtract its predecessor's absolute time before that time is changed; e.g. 10, 52, 100
 * becomes 10, 42, 48.
 */
public PathPoint[]
getPath()
	{
	if ((path == null) || (path.size() == 0))
	    return (null);
	PathPoint[] p = new PathPoint[path.size()];
	for (int z = 0; z < path.size(); z++)
	    p[z] = (PathPoint)path.elementAt(z);
	// Convert the absolute times into the time since the previous point.
	for (int z = path.size() - 1; z > 0; z--)
	    p[z].time -= p[z - 1].time;
	return (p);
	}

public Region
getRegion()
	{
	return (region);
	}

public MyPolygon
getSelection()
	{
	return (selection);
	}

/**
 * Position of the movie preview, or -1 in modes that create no preview; getY behaves the same way.
 */
public int
getX()
	{
	if (preview != null)
	    return (preview.getX());
	return (-1);
	}

public int
getY()
	{
	if (preview != null)
	    return (preview.getY());
	return (-1);
	}

/**
 * Any failure while building or showing the help dialog is reported as an out-of-memory error.
 */
private void
helpButtonActionPerformed(ActionEvent event)
	{
	try
	    {
	    PathHelp dialog = new PathHelp(null);
	    dialog.initComponents();
	    Utils.setLocationRelativeTo(dialog, null);
	    Utils.showDialogPause();
	    dialog.setVisible(true);
	    }
	catch (Exception exc)
	    {
	    MyException.reportError(exc, this, MyException.oom);
	    }
	}

public void
initComponents(Component here)
        throws Exception
    {
    JComponent controlObject = null;
    Point point = new Point(0, 0);

    // Sets the application icon on the owning frame, on Windows only.
    Frame frame = JOptionPane.getFrameForComponent(this);
    if ((frame != null) && (Platform.getOS() == Platform.osWindows))
        frame.setIconImage(WolfBase.getApplicationIcon().getImage());
    // The size of the site pane is used for the layered page, the overlay and the preview panel,
    // so all of them line up in page coordinates.
    Dimension pageSize = site.getSitePane().getSize();

    // --- Cancel button --------------------------------------

    cancel.setText(Local.get("dlgAllCancelButton"));
    cancel.setToolTipText(Local.get("dlgLocationCancelToolTip"));
    cancel.addActionListener(new ActionListener()
                    {
                    public void actionPerformed(ActionEvent event)
                        {
                        cancelActionPerformed(event);
                        }});

    // --- OK button ------------------------------------------

    OK.setText(Local.get("dlgAllOKButton"));
    OK.setToolTipText(Local.get("dlgLocationOKToolTip"));
    OK.addActionListener(new ActionListener()
                    {
                    public void actionPerformed(ActionEvent event)
                        {
                        OKActionPerformed(event);
                        }});

    // --- Preview button -------------------------------------

	previewButton = new JButton();
	previewButton.setText(Local.get("dlgLocationPreviewButton"));
	// Preview, Edit Path and Help are only visible in path mode. Preview and Edit Path start
	// enabled only if setPath supplied a path; startRecording enables them later.
	previewButton.setVisible(method == lpPath);
	previewButton.setEnabled(path != null);
    previewButton.setToolTipText(Local.get("dlgLocationPreviewToolTip"));
    previewButton.addActionListener(new ActionListener()
                    {
                    public void actionPerformed(ActionEvent event)
                        {
                        previewButtonActionPerformed(event);
                        }});

    // --- Edit Path button -----------------------------------

    editPathButton.setText(Local.get("dlgLocationEditPathButton"));
    editPathButton.setVisible(method == lpPath);
    editPathButton.setEnabled(path != null);
    editPathButton.setSelected(false);
    editPathButton.setToolTipText(Local.get("dlgLocationEditPathToolTip"));
    editPathButton.addActionListener(new ActionListener()
                    {
                    public void actionPerformed(ActionEvent event)
                        {
                        editPathButtonActionPerformed(event);
                        }});
    
    // --- Help button ----------------------------------------

    JButton help = new JButton();
    help.setText(Local.get("dlgLocationHelpButton"));
    help.setVisible(method == lpPath);
    help.setToolTipText(Local.get("dlgLocationHelpToolTip"));
    help.addActionListener(new ActionListener()
                    {
                    public void actionPerformed(ActionEvent event)
                        {
                        helpButtonActionPerformed(event);
                        }});
    
    // ----- Layout buttons ------------------------------------------

    sameSize(previewButton, editPathButton);		// Some of these may be hidden.
	sameSize(previewButton, help);							// It doesn't matter.
	sameSize(previewButton, editPathButton);
	JTextArea textArea = new JTextArea();
	textArea.setRequestFocusEnabled(false);
	textArea.setLineWrap(true);
	textArea.setAutoscrolls(false);
	textArea.setBackground(null);
	textArea.setWrapStyleWord(true);
	textArea.setEditable(false);
	textArea.setFont(new Font("SansSerif", Font.PLAIN, 9));
	// The hint text is 2.2 preview buttons wide and one button high; e.g. an 80 by 24 button gives
	// a 176 by 24 area.
	int w = (int)(2.2 * previewButton.getPreferredSize().width);
	int h = previewButton.getPreferredSize().height;
	textArea.setPreferredSize(new Dimension(w, h));
	JPanel panel1 = new JPanel();
	panel1.setLayout(new FlowLayout(FlowLayout.LEFT));
	panel1.add(editPathButton);
	panel1.add(previewButton);
	panel1.add(help);
	// Every mode except lpPosition gets a hint text area.
	if (method == lpPath)
		{
		panel1.add(textArea);
		textArea.setText(Local.get("dlgLocationPathMsg"));
		}
	else if (method == lpFlood)
		{
		panel1.add(textArea);
		textArea.setText(Local.get("dlgLocationFloodMsg"));
		}
	else if (method == lpLasso)
		{
		panel1.add(textArea);
		textArea.setText(Local.get("dlgLocationLassoMsg"));
		}
	else if (method == lpSelect)
		{
		panel1.add(textArea);
		textArea.setText(Local.get("dlgLocationSelectMsg"));
		}
	
	sameSize(cancel, OK);							// Ensure cancel and OK are the same size.

	JPanel panel2 = new JPanel();
	panel2.setLayout(new FlowLayout(FlowLayout.RIGHT));
	panel2.add(cancel);
	panel2.add(OK);
	
    JPanel southPanel = new JPanel();
    southPanel.setLayout(new BorderLayout());
	southPanel.add(panel1, BorderLayout.WEST);
	southPanel.add(panel2, BorderLayout.EAST);

    // ----- Set up the preview page --------------------------------------------

	Page visible = site.getVisiblePage();
	page = visible.clonePage();
	if (page != null)
	    ;
	else
		throw new MyException(null, MyException.oom);
	if (method == lpPath)
		{
		// In path mode the object with pathPreviewID is looked up on the visible page. An index of
		// -1 means it is absent: a new object from the site is copied into a buffer and pasted
		// into a fresh PageObject on the clone. That PageObject is built with controlObject still
		// null.
		int pathPreviewObjectIndex = visible.getObjectIndex(visible.findPageObject(pathPreviewID));
		page.blockUndo();
		if (pathPreviewObjectIndex == -1)	// Does the object exist?
			{
			pathPreviewObject = site.getNewObject();
			StringBuffer buffer = new StringBuffer();
			Vector imageVector = new Vector();
			pathPreviewObject.copyObject(buffer, imageVector);
			pathPreviewObject = new PageObject(site, controlObject, page, 0);
			ScrapInputFrame sif = new ScrapInputFrame(buffer, 0);
			pathPreviewObject.pasteObject(sif);
			}
		else					// Already existing.
			pathPreviewObject = page.findPageObjectByIndex(pathPreviewObjectIndex);
		pathPreviewObject.blockUndo();
		pathPreviewObject.setHidden(false);
		// An existing object is cleared from the cloned page; further down it is added to the
		// preview panel by itself.
		if (pathPreviewObjectIndex >= 0)
			page.clear(pathPreviewObject);
		}
    // Layered pane into which the cloned page places its objects.
    controlObject = new JLayeredPane();
    controlObject.setLocation(point);
	controlObject.setPreferredSize(pageSize);
	controlObject.setSize(pageSize);
	page.addObjects(controlObject);

    // Show the page's objects later on the event thread.
    Runnable main = new Runnable()
            {
            public void run()
                {
                page.showObjects();
                }
             };
    SwingUtilities.invokeLater(main);

    // Transparent surface the size of the page that receives every mouse and key event for the
    // chosen mode.
    overlay = new Overlay(this);
	overlay.setLocation(point);
	overlay.setOpaque(false);
	overlay.setSize(pageSize);

    if (method == lpPosition)
		{
		// Position mode shows the movie's first frame at the starting location.
		QuickTimeUtil qt = new QuickTimeUtil();
		preview = qt.qtFactory(site, this, null);
		preview.setMovie(movie);
		preview.setLocation(new Point(x, y));
		preview.setFlags(MovieComponent.f_firstFrame);
		preview.init();
		}

	// Lay out the preview.

	JPanel previewPanel = new JPanel();
    // A null layout keeps every child at its page coordinates.
    previewPanel.setLayout(null);

    // Added first, so Swing paints the overlay above the preview, the path object and the page,
    // and the overlay gets the mouse events.
    previewPanel.add(overlay);
    if (method == lpPosition)
        previewPanel.add(preview);
	else if (method == lpPath)
		{
		pathPreviewObject.addYourself(previewPanel, true, 0);
		pathPreviewObject.showYourself();
		}
	previewPanel.setPreferredSize(pageSize);

	// --- Add the main page ---------------------------------------------------
	
	if (controlObject != null)
	    previewPanel.add(controlObject);
	// Scrolling lets a page bigger than the screen still fit in the dialog.
	JScrollPane scrollPane = new JScrollPane(previewPanel);
    setLocation(new Point(5, 40));
	
    // ----- Title -------------------------------------------------------------

    switch (method)
        {
		case lpPosition:
			setTitle(Local.get("dlgLocationPositionTitle"));
            break;
		case lpFlood:
			setTitle(Local.get("dlgLocationFloodTitle"));
            break;
        case lpLasso:
			setTitle(Local.get("dlgLocationLassoTitle"));
            break;
		case lpSelect:
			setTitle(Local.get("dlgLocationSelectTitle"));
            break;
		case lpPath:
			setTitle(Local.get("dlgLocationPathTitle"));
            break;
        }

    JPanel mainPanel = new JPanel();
    mainPanel.setLayout(new BorderLayout());
	mainPanel.add(southPanel, BorderLayout.SOUTH);
    mainPanel.add(scrollPane, BorderLayout.CENTER);

	getContentPane().setLayout(new BorderLayout());
	getContentPane().add(mainPanel, BorderLayout.CENTER);

   ActionListener listener = new ActionListener()
           {
           public void actionPerformed(ActionEvent event)
               {
                cancelActionPerformed(event);
                }};
   // The standard bindings are given the OK button and a listener that cancels.
   Platform.setStandardBindings(this, OK, listener);
    southPanel.grabFocus();
	pack();
	pack();
	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	int width = screenSize.width;
	int height = screenSize.height;
	// When Platform.getOS() returns osWindows, 28 pixels are kept back from the usable screen
	// height.
	if (Platform.getOS() == Platform.osWindows)
		height -= 28;
	// A packed dialog larger than the usable screen is resized to the full screen at the origin,
	// and the scroll pane takes up the rest; e.g. a 1280 by 800 screen on Windows allows at most
	// 1280 by 772.
	if ((getWidth() > width) || (getHeight() > height))
		{
		setSize(width, height);
		setLocation(0, 0);
		}
	else
		Utils.setLocationRelativeTo(this, here);
	} /* initComponents */
    
private void
OKActionPerformed(ActionEvent event)
	{
	// Recorded before closing so getButton reports OK afterward.
	exitButton = b_OK;
	hide();
    thisWindowClosing(null);
	}
    
/**
 * Moves the path object back inside the page. E.g. with a 640-wide page and a 100-wide object, x
 * 600 becomes 540 and x -20 becomes 0; an object wider than the page goes to 0.
 */
private void
pinPreviewObject()
	{
	if (pathPreviewObject != null)
		{
		Point p = pathPreviewObject.getBorderComponent().getLocation();
		Dimension pageDimension = site.getSitePane().getSize();
		Dimension objectDimension = pathPreviewObject.getBorderComponent().getSize();
		p.x = Math.max(0, Math.min(pageDimension.width - objectDimension.width, p.x));
		p.y = Math.max(0, Math.min(pageDimension.height - objectDimension.height, p.y));
		pathPreviewObject.getBorderComponent().setLocation(p.x, p.y);
		}
	}

private void
previewButtonActionPerformed(ActionEvent event)
	{
	stopAnimation();
	// Leaving edit mode through doClick runs its handler, which makes the object visible again for
	// playback.
	if (editPathButton.isSelected())
		editPathButton.doClick();	// Actuate the deselection handler.

	ActionListener actionListener = new ActionListener()
			{
			public void actionPerformed(ActionEvent e)
				{
				// Each tick moves the object to the current point, then sets the delay so the next
				// point lands at animStart plus its time, with no build-up of lateness. E.g.
				// animStart 1000, next time 84 and now 1050 give a delay of 34 ms; the delay is
				// never below 1.
				PathPoint p = (PathPoint)path.elementAt(animIndex);
				pathPreviewObject.getBorderComponent().setLocation(p.x, p.y);
				if (animIndex + 1 >= path.size())
					stopAnimation();
				else
					{
					animIndex++;
					p = (PathPoint)path.elementAt(animIndex);
					animTimer.setDelay((int)Math.max(1, animStart + p.time - System.currentTimeMillis()));
					}
				}
			};
	
	if ((path != null) && (path.size() > 0))
		{
		animIndex = 0;
		animStart = System.currentTimeMillis();
		// The first tick fires after the first point's own time offset; the timer stops after the
		// last point.
		animTimer = new Timer(((PathPoint)path.elementAt(0)).time, actionListener);
		animTimer.start();
		}
	}

/**
 * Skips samples within millsPerFrame of the last kept point; e.g. with the last at 1000, an event
 * at 1030 is dropped and one at 1042 is kept.
 */
private void
record(int x, int y, long time)
	{
	if (time - LocationPicker.millsPerFrame >= lastFrameTime)
		{
		PathPoint pp = new PathPoint();
		pp.x = x - offsetX;
		pp.y = y - offsetY;
		pp.time = (int)(time - pathStartTime);
		path.addElement(pp);
		lastFrameTime = time;
		}
	}

/**
 * Gives both components the larger of their preferred widths and the larger of their preferred
 * heights.
 */
private void
sameSize(JComponent a, JComponent b)
	{
	int width = Math.max(a.getPreferredSize().width, b.getPreferredSize().width);
	int height = Math.max(a.getPreferredSize().height, b.getPreferredSize().height);
	Dimension size = new Dimension(width, height);
	a.setPreferredSize(size);
	b.setPreferredSize(size);
	}

/**
 * Copies the points and turns per-point deltas into running totals, e.g. 10, 42, 48 becomes 10,
 * 52, 100. A null or empty array returns early and keeps any earlier path.
 */
public void
setPath(PathPoint[] path)
	{
	if ((path == null) || (path.length <= 0))
	    return;
	this.path = new Vector();
	int t = 0;
	for (int z = 0; z < path.length; z++)
		{
		PathPoint p = new PathPoint();
		t += path[z].time;
		p.x = path[z].x;
		p.y = path[z].y;
		p.time = t;
		this.path.addElement(p);
		}
	}

public void
setPathPreviewID(long pathPreviewID)
	{
	this.pathPreviewID = pathPreviewID;
	}

/**
 * Discards any previous path. lastFrameTime is set one frame back so the first point passes
 * record's gap test.
 */
private void
startRecording(int x, int y, long time)
	{
	stopAnimation();
	pathStartTime = time;
	lastFrameTime = time - LocationPicker.millsPerFrame;
	path = new Vector();
	record(x, y, time);
	previewButton.setEnabled(true);
	editPathButton.setEnabled(true);
	}

/**
 * The object is pinned only when a timer was running, because playback may leave it anywhere a
 * path point was.
 */
private void
stopAnimation()
	{
	if (animTimer != null)
		{
		animTimer.stop();
		animTimer = null;
		pinPreviewObject();
		}
	}

/**
 * Stops playback and flushes the movie preview before the window is hidden and disposed.
 */
private void
thisWindowClosing(WindowEvent event)
	{
	stopAnimation();
	if (preview != null)
		preview.flush();
	setVisible(false);				// hide the Dialog

	if (appMenuBar != null)
	    JOptionPane.getFrameForComponent(this).setMenuBar(appMenuBar);
	dispose();                // free the system resources
	}
	
/**
 * Invisible button laid over the page; its overridden event handlers carry out every mode's mouse
 * and key work on the enclosing dialog's fields.
 */
static public class
Overlay extends JButton
	{
	private static final long serialVersionUID = 42L;
	
	boolean dragging;
	/**
	 * Last mouse position seen. In path edit mode it is shifted by half the object size so it
	 * matches the stored top-left coordinates.
	 */
	int oldX, oldY;
	final LocationPicker outer;
	
	Overlay(LocationPicker o)
		{
		outer = o;
		dragging = false;
		enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.KEY_EVENT_MASK);
		grabFocus();
		}
	
	/**
	 * Inclusive range test that accepts the bounds in either order; e.g. between(5, 8, 2) is true.
	 */
	private boolean
	between(int test, int a, int b)
		{
		if (a <= b)
			{
			if ((test >= a) && (test <= b))
				return (true);
			else
				return (false);
			}
		else
			{
			if ((test >= b) && (test <= a))
				return (true);
			else
				return (false);
			}
		}
	
	/**
	 * The overlay takes focus only while a path point is selected in edit mode, so arrow, Tab,
	 * Enter and Delete then reach processKeyEvent.
	 */
	public boolean
	isFocusable()
		{
		if ((outer.method == lpPath) && outer.editPathButton.isSelected() && (outer.pathSelection != -1))
			return (true);
		else
			return (false);
		}
	
	/**
	 * Leaves out the button's own painting, so only the selection polygon, the region and the
	 * edited path are drawn over the page.
	 */
	public void
	paint(Graphics g)
		{
		if (outer.selection != null)
			{
			g.setColor(Color.BLACK);
			g.drawPolygon(outer.selection);
			}
	    if (outer.region != null)
	        {
	        g.setColor(Color.BLACK);
	        outer.region.draw(g, 0, 0);
	        }
	    if (outer.editPathButton.isSelected() && (outer.path != null) && (outer.path.size() > 0))
			{
			// Paint the path.
			Dimension s = outer.pathPreviewObject.getBorderComponent().getSize();
			// Points are stored as the object's top-left corner, so adding half its size draws the
			// path through the object's center; e.g. a 40 by 20 object puts point (100, 50) at
			// (120, 60).
			int ox = s.width / 2;
			int oy = s.height / 2;
			g.setColor(Color.RED);
			PathPoint last = (PathPoint)outer.path.elementAt(0);
			for (int z = 1; z < outer.path.size(); z++)
				{
				PathPoint p = (PathPoint)outer.path.elementAt(z);
				g.drawLine(last.x + ox, last.y + oy, p.x + ox, p.y + oy);
				last = p;
				}
			// Paint the path points.
			for (int z = 0; z < outer.path.size(); z++)
				{
				PathPoint p = (PathPoint)outer.path.elementAt(z);
				if (z == outer.pathSelection)
					g.setColor(Color.RED);
				else
					g.setColor(Color.WHITE);
				// A five-pixel dot centered on the point, filled red when selected and white
				// otherwise.
				g.fillOval(p.x + ox - 2, p.y + oy - 2, 5, 5);
				g.setColor(Color.RED);
				g.drawOval(p.x + ox - 2, p.y + oy - 2, 5, 5);
				}
			}
		}
	
	protected void
	processKeyEvent(KeyEvent e)
		{
		// Keys are handled only on key press in path edit mode, and only when a point is selected
		// or Shift is held; Shift without a selection still lets the arrows move the whole path.
		if ((outer.method == lpPath)
			&& outer.editPathButton.isSelected()
			&& ((outer.pathSelection != -1) || ((e.getModifiers() & Event.SHIFT_MASK) != 0))
			&& (e.getID() == KeyEvent.KEY_PRESSED))
			{
			switch (e.getKeyCode())
				{
				case KeyEvent.VK_BACK_SPACE:
				case KeyEvent.VK_DELETE:	// Delete selected path point
					// After removal the selection moves to the previous point. Removing point 0
					// keeps index 0, which is now the next point, unless the list became empty,
					// which gives -1.
					if (outer.pathSelection >= 0)
						{
						outer.path.removeElementAt(outer.pathSelection);
						if ((outer.pathSelection > 0) || (outer.path.size() == 0))
							outer.pathSelection--;
						}
					// Removing a point re-spaces every time to even frames.
					smoothTimes();
					outer.overlay.repaint();
					e.consume();
					break;
				case KeyEvent.VK_TAB:		// Rotate selection.
					if (outer.pathSelection >= 0)
						{
						// Tab moves the selection forward and Shift+Tab backward, wrapping at both
						// ends.
						if ((e.getModifiers() & Event.SHIFT_MASK) != 0)
							{
							if (--outer.pathSelection < 0)
								outer.pathSelection = outer.path.size() - 1;
							}
						else
							if (++outer.pathSelection >= outer.path.size())
								outer.pathSelection = 0;
						outer.overlay.repaint();
						}
					e.consume();
					break;
				case KeyEvent.VK_ENTER:		// Insert one point in series after current selection.
					if (outer.pathSelection >= 0)
						{
						PathPoint p, a = (PathPoint)outer.path.elementAt(outer.pathSelection);
						PathPoint b = new PathPoint();
						// Past the last point the new point continues the last step; e.g. (10, 10)
						// then (20, 14) gives (30, 18). A single point gets (+5, +5). Otherwise
						// the new point is the midpoint with the next point; e.g. (20, 14) and
						// (40, 30) give (30, 22).
						if (outer.pathSelection + 1 == outer.path.size())	// Append to end.
							{
							if (outer.pathSelection == 0)
			    				{
			    				b.x = a.x + 5;
			    				b.y = a.y + 5;
			    				}
							else
			    				{
			    				p = (PathPoint)outer.path.elementAt(outer.pathSelection - 1);
			    				b.x = a.x + (a.x - p.x);
			    				b.y = a.y + (a.y - p.y);
			    				}
							}
						else	// Insert between current point and the next point.
			    			{
			    			p = (PathPoint)outer.path.elementAt(outer.pathSelection + 1);
			    			b.x = (a.x + p.x) / 2;
			    			b.y = (a.y + p.y) / 2;
			    			}
						// The new point becomes the selection.
						outer.path.insertElementAt(b, ++outer.pathSelection);
						smoothTimes();
						outer.overlay.repaint();
						}
					e.consume();
					break;
				case KeyEvent.VK_LEFT:		// Translate current selection or whole path.
				    translatePath(e, -1, 0);
					e.consume();
					break;
				case KeyEvent.VK_UP:		// Translate current selection or whole path.
					translatePath(e, 0, -1);
					e.consume();
					break;
				case KeyEvent.VK_RIGHT:		// Translate current selection or whole path.
				    translatePath(e, 1, 0);
					e.consume();
					break;
				case KeyEvent.VK_DOWN:		// Translate current selection or whole path.
					translatePath(e, 0, 1);
					e.consume();
					break;
				default:
					super.processKeyEvent(e);
				}
			}
		else
			super.processKeyEvent(e);
		}
	
	protected void
	processMouseEvent(MouseEvent e)
	    {
		switch (e.getID())
			{
			case MouseEvent.MOUSE_CLICKED:
				// Any click clears the selection polygon. In flood mode it is then rebuilt by
				// flood-filling the background image from the click; without an image an internal
				// error is reported.
				outer.selection = null;
				switch (outer.method)
					{
					case lpFlood:
					    WolfImage wi = outer.page.getBackgroundComponent().getWolfImage();
						if ((wi != null) && (wi.getImage() != null))
							{
							try
								{
								PixelGraphics pg = new PixelGraphics(wi.getImage(), 0, 0, wi.getWidth(), wi.getHeight());
								outer.selection = pg.polygonFlood(e.getX(), e.getY());
				    			repaint();
								}
							catch (MyException me)
								{me.reportError(this);}
							}
						else
						    MyException.reportError(null, this, MyException.internalError);
						break;
					}
				break;
			case MouseEvent.MOUSE_PRESSED:
				switch (outer.method)
					{
					case lpPosition:
						oldX = e.getX();
						oldY = e.getY();
						// Dragging starts only if the press falls inside the preview's rectangle,
						// with its edges included.
						dragging =
							   (oldX >= outer.preview.getX())
							&& (oldX <= outer.preview.getX() + outer.previewWidth)
							&& (oldY >= outer.preview.getY())
							&& (oldY <= outer.preview.getY() + outer.previewHeight);
						break;
					case lpLasso:
					case lpSelect:
						// Lasso and select start a new polygon at the press point.
						dragging = true;
						oldX = e.getX();
						oldY = e.getY();
						outer.selection = new MyPolygon();
						outer.selection.addPoint(oldX, oldY);
						break;
					case lpPath:
						oldX = e.getX();
						oldY = e.getY();
						if (outer.editPathButton.isSelected())
							{
							outer.pathSelection = -1;
							dragging = false;
							if (outer.path != null)	// Does the path exist?
								{
								Dimension size = outer.pathPreviewObject.getBorderComponent().getSize();
								// The first path point within 2 pixels on both axes is selected
								// and can be dragged; a press anywhere else clears the selection.
								oldX -= size.width / 2;
								oldY -= size.height / 2;
								for (int z = 0; z < outer.path.size(); z++)
									{
									PathPoint p = (PathPoint)outer.path.elementAt(z);
									if ((Math.abs(p.x - oldX) < 3) && (Math.abs(p.y - oldY) < 3))
										{
										outer.pathSelection = z;
										outer.overlay.repaint();
										dragging = true;
										break;
										}
									}
								grabFocus();
								}
							}
						else	// Not in edit path mode.
							{
							Point p = outer.pathPreviewObject.getBorderComponent().getLocation();
							// Tests the press in the object's own coordinates; a hit picks the
							// object up, and Shift at that moment starts a new recording.
							dragging = outer.pathPreviewObject.contains(oldX - p.x, oldY - p.y);
							if (dragging)
								{
								// Pick up the object.
								outer.offsetX = oldX - p.x;
								outer.offsetY = oldY - p.y;
								outer.recording = (e.getModifiers() & Event.SHIFT_MASK) != 0;
								if (outer.recording)
									// Start recording a motion path.
									outer.startRecording(oldX, oldY, e.getWhen());
								}
							}
						break;
					}
				break;
			case MouseEvent.MOUSE_RELEASED:
				switch (outer.method)
					{
					case lpPosition:
						dragging = false;
						break;
					case lpLasso:
						dragging = false;
						WolfImage wi = outer.page.getBackgroundComponent().getWolfImage();
						if ((wi != null) && (wi.getImage() != null))
							{
							try
								{
								PixelGraphics pg = new PixelGraphics(wi.getImage(), 0, 0, wi.getWidth(), wi.getHeight());
								// The lasso polygon is turned into a region of the background
								// image and then cleared, so paint shows the region in its place.
								outer.region = pg.regionLasso(outer.selection);
				    			outer.selection = null;
								}
							catch (MyException me)
								{me.reportError(this);}
							}
						else
						    MyException.reportError(null, this, MyException.internalError);
						repaint();
						break;
					case lpSelect:
						dragging = false;
						repaint();
						break;
					case lpPath:
						dragging = false;
						if (outer.editPathButton.isSelected())
							{
							// Nothing is selected, and there is a point to add to (Delete may have left none).
							if ((outer.pathSelection == -1) && (outer.path.size() > 0))
								{
								Dimension size = outer.pathPreviewObject.getBorderComponent().getSize();
								oldX = e.getX() - (size.width / 2);
								oldY = e.getY() - (size.height / 2);
								PathPoint a = (PathPoint)outer.path.elementAt(0);
								PathPoint b = a;
								int dist = Integer.MAX_VALUE;
								for (int z = 1; z < outer.path.size(); z++)
									{
									b = (PathPoint)outer.path.elementAt(z);
			    					if (a.x == b.x)
			    					    {if (between(oldY, a.y, b.y))
			    					        dist = Math.abs(oldX - a.x);}
			    					else if (between(oldY, a.y, b.y) && between(oldX, a.x, b.x))
			    						{
			    						double m = (a.y - b.y) / ((double)(a.x - b.x));
			    						double bee = a.y - (m * a.x);
			    						dist = (int)((m * oldX - oldY + bee) / Math.sqrt(m * m + 1));
			    						}
									if (Math.abs(dist) < 3)
										{
									    PathPoint t = new PathPoint();
								        t.x = oldX;
								        t.y = oldY;
								        // This averaged time is replaced at once by smoothTimes.
								        t.time = (a.time + b.time) / 2;
								        outer.path.insertElementAt(t, z);
										outer.overlay.repaint();
										outer.pathSelection = z;
										// Only now, with a point selected, can the overlay take the keys.
										grabFocus();
										smoothTimes();
										break;
										}
									a = b;
									}
								}
							}
						else
							outer.pinPreviewObject();
						break;
					}
				break;
			}
		}
	
	protected void
	processMouseMotionEvent(MouseEvent e)
		{
		int newX = e.getX();
		int newY = e.getY();
		if (outer.method != lpPath)
			{
			// Every mode except path clamps the mouse to the overlay, so the path object can be
			// dragged off the page until its release pins it.
			newX = Math.max(0, Math.min(getWidth() - 1, newX));
			newY = Math.max(0, Math.min(getHeight() - 1, newY));
			}
		switch (outer.method)
			{
			case lpPosition:
				if (dragging)
					{
					if ((newX == oldX) && (newY == oldY))
						break;
					outer.preview.repaint();
					// The preview follows the mouse delta. Its height is cut to the part above the
					// overlay's bottom edge, e.g. overlay 480 high, previewHeight 120 and y 400
					// give 80, and is restored once it fits.
					outer.preview.setLocation(outer.preview.getX() + newX - oldX, outer.preview.getY() + newY - oldY);
					if (outer.preview.getY() + outer.previewHeight > getHeight())
						outer.preview.setSize(outer.preview.getWidth(), getHeight() - outer.preview.getY());
					else
						outer.preview.setSize(outer.preview.getWidth(), outer.previewHeight);
					outer.preview.repaint();
					oldX = newX;
					oldY = newY;
					}
				break;
			case lpLasso:
			case lpSelect:
				if (dragging)
					{
					outer.selection.addPoint(newX, newY);
					// The new segment is drawn at once through getGraphics; the full polygon is
					// painted by paint on the next repaint.
					Graphics g = getGraphics();
					g.setColor(Color.BLACK);
					g.drawLine(oldX, oldY, newX, newY);
					g.dispose();
					oldX = newX;
					oldY = newY;
					}
				break;
			case lpPath:
				if (dragging)
					{
					if (outer.editPathButton.isSelected())
						{
						Dimension size;
						if ((outer.pathSelection >= 0) && (outer.path != null) && (outer.pathSelection < outer.path.size()))
							{
							size = outer.pathPreviewObject.getBorderComponent().getSize();
							newX = newX - (size.width / 2);
							newY = newY - (size.height / 2);
							if ((newX != oldX) || (newY != oldY))
								{
								// Shift-dragging a point moves the whole path by that point's
								// displacement; otherwise only the selected point moves.
								if ((e.getModifiers() & Event.SHIFT_MASK) != 0)
									{
									PathPoint p = (PathPoint)outer.path.elementAt(outer.pathSelection);
									int deltaX = newX - p.x;
									int deltaY = newY - p.y;
									for (int z = 0; z < outer.path.size(); z++)
										{
										p = (PathPoint)outer.path.elementAt(z);
										p.x += deltaX;
										p.y += deltaY;
										}
									}
								else
									{
									PathPoint p = (PathPoint)outer.path.elementAt(outer.pathSelection);
									p.x = newX;
									p.y = newY;
									}
								outer.overlay.repaint();
								}
							}
						}
					else	// Not editing path
						{
						// Shift is checked on every motion event: pressing it mid-drag starts a
						// fresh recording from the current spot, and releasing it stops recording
						// while keeping the points so far.
						if ((e.getModifiers() & Event.SHIFT_MASK) != 0)
							{
							if (outer.recording)			// Are we dragging and recording the position changes?
								{
								if ((newX != oldX) || (newY != oldY))
								    outer.record(newX, newY, e.getWhen());
								}
							else							// Are we dragging but not recording the position changes?
								{
								// Dragging the object in a regular drag operation, but now we want to start recording the drag point.
								outer.recording = true;
								outer.startRecording(newX, newY, e.getWhen());
								}
							}
						else	// Not recording
							outer.recording = false;
						// The object follows the mouse delta whether or not the motion is
						// recorded.
						if ((newX != oldX) || (newY != oldY))
							{
							outer.pathPreviewObject.getBorderComponent().setLocation(
									outer.pathPreviewObject.getBorderComponent().getX() + newX - oldX,
									outer.pathPreviewObject.getBorderComponent().getY() + newY - oldY);
							}
						}
					oldX = newX;
					oldY = newY;
					}
				break;
			}
		}
	
	/**
	 * Replaces all times with even steps of millsPerFrame from zero, e.g. 0, 42, 84, 126 for four
	 * points, so any edit discards the recorded timing.
	 */
	private void
	smoothTimes()
		{
		int time = 0;
		for (int z = 0; z < outer.path.size(); z++)
			{
			PathPoint p = (PathPoint)outer.path.elementAt(z);
			p.time = time;
			time += LocationPicker.millsPerFrame;
			}
		}
	
	private void
	translatePath(KeyEvent e, int dx, int dy)
		{
		// Each arrow press moves the whole path one pixel with Shift held, or only the selected
		// point without it.
		if ((e.getModifiers() & Event.SHIFT_MASK) != 0)
			{
			for (int z = 0; z < outer.path.size(); z++)
				{
				PathPoint p = (PathPoint)outer.path.elementAt(z);
				p.x += dx;
				p.y += dy;
				}
			}
		else	// Not shifted
			{
			PathPoint p = (PathPoint)outer.path.elementAt(outer.pathSelection);
			p.x += dx;
			p.y += dy;
			}
		outer.overlay.repaint();
		}
	}
}
