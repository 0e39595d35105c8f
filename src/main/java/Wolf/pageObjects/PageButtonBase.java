package Wolf.pageObjects;

import FileFilters.FileType;
import FileFilters.FilterFactory;

import Paint.PaintImage;

import Wolf.actions.TransitionAction;
import Wolf.io.ExportHTML;
import Wolf.io.FileNames;
import Wolf.io.InputFrame;
import Wolf.io.OutputFrame;
import Wolf.io.RandomAccessOutputStream;
import Wolf.io.Writable;
import Wolf.io.ZipInput;
import Wolf.io.ZipOutput;
import Wolf.scraps.ScrapInputFrame;
import Wolf.scraps.ScrapOutputFrame;
import Wolf.site.Page;
import Wolf.site.PageBase;
import Wolf.site.SiteAction;
import Wolf.site.SiteBase;
import Wolf.utils.Copyable;
import Wolf.utils.MyException;
import Wolf.utils.Platform;
import Wolf.utils.Session;
import Wolf.utils.Utils;
import Wolf.widgits.MyPolygon;
import Wolf.widgits.Region;
import Wolf.widgits.Rotatable;
import Wolf.widgits.WolfImage;

import BriteRia.VerifyMedia;

import basic.language.CompilerException;
import basic.mbinterface.MBObject;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.security.AccessControlException;
import java.util.Vector;

import javax.swing.ButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import localization.Local;
import localization.LocalizationKeys;

public abstract class PageButtonBase extends JButton
    implements PageObjectInterface, Writable, Copyable, LocalizationKeys,
    Rotatable
{

    /**
     * Button shapes.
     */
    public static final int shRounded = 1;

    public static final int shSquare = 2;

    public static final int shOutline = 3;

    public static final int shLasso = 4;

    public static final int shFlood = 5;

    public static final int shOval = 6;

    public static final int shPolygon = 7;

    /**
     * Button kinds.
     */
    public static final int knInvisible = 1;

    public static final int knNamed = 2;

    public static final int knImage = 3;

    /**
     * This class is used while pages are being saved to prevent repeated
     * definition of media that is shared between objects on different pages.
     * There are two copies of URLs are involved: the URL that should be written
     * into the data for the project as it is being saved; and when new images
     * are created, a new copy of the URL that sits in the media folder for the
     * new project.
     */
    class SavedImage
    {
	URL oldName;

	URL newName;
    }

    /**
     * This undo class simplifies the process of undoing and redoing font
     * metrics.
     */
    private class UndoMetrics
    {
	Font font;

	Color color;
    }

    /**
     * Count of paint or read operations that are in progress.
     */
    protected int busy = 0;

    /**
     * Clip outline for rounded or oval image buttons, offset for rotation.
     */
    private MyPolygon offsetShape;

    /**
     * The overall shape of the button.
     */
    private MyPolygon shape;

    /**
     * Has this page object been successfully created. If setup fails this will
     * be false.
     */
    protected boolean successfulCreation = true;

    /**
     * The page displayable object that is associated with this button.
     */
    protected PageObject ownerObject;

    /**
     * The pane to which the button is added.
     */
    protected Container ownerPane;

    /**
     * Scale applied to button when it is printed.
     */
    private double printScale;

    /**
     * This list is used to keep track of media: the original name and
     * new, zip resident name.
     */
    private static Vector savedImages;

    /**
     * The site that the button belongs to.
     */
    protected SiteBase site;

    /**
     * Undoable edits are only added while this count is below zero. Blocking
     * increments it and allowing decrements it.
     */
    private int undoCount = 0;

    /**
     * Events that belong to the page object. This may be null.
     */
    protected EventListener actions;

    /**
     * The angle that the button has been rotated by.
     */
    protected double angle;

    /**
     * The dark border color of a default button.
     */
    protected Color borderDark;

    /**
     * The light border color of a default button.
     */
    protected Color borderLight;

    /**
     * This is true if the borders should be displayed.
     */
    protected boolean borders = true;

    /**
     * The kind of button.
     */
    protected int buttonKind;

    /**
     * The shape of the button.
     */
    protected int buttonShape;

    /**
     * Polygon outline of an irregularly shaped button.
     */
    protected MyPolygon buttonOutline;

    /**
     * The region of an irregularly shaped button.
     */
    protected Region buttonRegion;

    /**
     * This flag is set to true if the images on the button should be cropped.
     * Otherwise, the image will be scaled to fit into the button bounds.
     */
    private boolean cropImageFlag = false;

    /**
     * Is the button flipped horizonally?
     */
    private boolean flipH = false;

    /**
     * Is the button flipped vertically?
     */
    private boolean flipV = false;

    /**
     * Is the button grouped?
     */
    protected boolean grouped = false;

    /**
     * Original height of the button before rotation.
     */
    protected int height0;

    /**
     * Original width of the button before rotation.
     */
    protected int width0;

    /**
     * This flag is true when the button has been hidden.
     */
    protected boolean hidden = false;

    /**
     * Should an image be highlighted when it is pressed.
     */
    private boolean highlightFlag = true;

    /**
     * This flag is set to true if the button has been locked.
     */
    private boolean locked = false;

    /**
     * Media for button display while the button is in the normal state.
     */
    protected PaintImage normalImage = null;

    /**
     * The URL for normal display.
     */
    protected URL normalURL = null;

    /**
     * The name of the button.
     */
    protected String objectName;

    /**
     * The text for the button.
     */
    protected String objectText;

    /**
     * Media for button display while the button is being pressed.
     */
    protected PaintImage pressedImage = null;

    /**
     * The URL for pressed display.
     */
    protected URL pressedURL = null;

    /**
     * Media for button display while the mouse is hovering over the button.
     */
    protected PaintImage rolloverImage = null;

    /**
     * The URL for rollover image.
     */
    protected URL rolloverURL = null;

    /**
     * Are the images for the button URLs loaded?
     */
    private boolean urlsLoaded = true;

    /**
     * Roundness of round rounded button.
     */
    private static int roundness = 15;

    public PageButtonBase()
    {
    }

/**
 * This constructor creates the button.
 * 
 * @param s Site that the button is associated with.
 * @param c Pane to which the button is added.
 * @param o Page object that owns the button.
 */
    public PageButtonBase(SiteBase s, Container c, PageObject o)
    {
	super();
	site = s;
	ownerPane = c;
	ownerObject = o;
    }

    /**
     * The button is active in display mode, otherwise only when it is being
     * previewed.
     * @return Is the button clickable?
     */
    public boolean activeButton()
    {
	// Tool 1 makes every button clickable; otherwise a button responds only in preview.
	if(site.getTool() == 1)
	    return true;
	return isPreview();
    }

/**
 * Add an undo object to the undo queue to save the current state of the button.
 */
    public void addUndo()
    {
	addUndo(null);
    }

    /**
     * Add an undo object to the undo queue to save the current state of the
     * button. Nothing is added while undoing is blocked.
     * @param addUndo Undoable change to add into undo queue.
     */
    public void addUndo(AbstractUndoableIDEdit addUndo)
    {
	// Undo recording is on only while this count is negative. It starts at zero, so nothing is
	// recorded until the allowUndo at the end of init takes it to -1. After that, each blockUndo
	// and allowUndo pair returns it to the value it had before.
	if(undoCount < 0)
	{
	    // Without an edit from the caller, the default edit is a snapshot of the whole button.
	    if(addUndo == null)
		addUndo = new Undo(this, site, this);
	    site.addEdit(addUndo);
	}
    }

    /**
     * Add this action to our parent by overriding this routines in embedded
     * actions. Note that this is not the same as setting the actions object.
     * That assignment is done in the init routine and the readObject method.
     * @param p Pane to which the button is added.
     * @param edit Is the button active?
     * @exception MyException Error accessing media.
     */
    public void addYourself(Container p, boolean edit)
	throws MyException
    {
	addYourself(p, edit, p.getComponentCount());
    }

    /**
     * Add this action to our parent by overriding this routines in embedded
     * actions. Note that this is not the same as setting the actions object.
     * That assignment is done in the init routine and the readObject method.
     * @param p Pane to which the button is added.
     * @param index Object ordering index in the pane where the button is to be
     * added.
     * @param edit Is the button active?
     * @exception MyException Error accessing media.
     */
    public void addYourself(Container p, boolean edit, int index)
	throws MyException
    {
	try
	{
	    blockUndo();
	    loadImages();
	    if(actions != null)
	    {
		actions.initActions(p);
	    }

	    index = p.getComponentCount() - index;
	    if(index < 0)
		index = 0;

	    ownerPane = p;

	    //------------------------------------------------------------------
	    // Make the button invisible while the display is being rebuilt.
	    //------------------------------------------------------------------
	    setVisible(false);

	    try
	    {
		// A NullPointerException while inserting is logged, and the rest of the setup still runs.
		ownerPane.add(this, index);
	    }
	    catch(NullPointerException ignore){Session.logIgnoredException(ignore);}
	    setOpacity();
	    // A re-added button starts unpressed and not rolled over, so it paints its normal image.
	    getModel().setPressed(false);
	    getModel().setRollover(false);
	}
	finally
	{
	    allowUndo();
	}
    }

    /**
     * Enable undoing of user actions after no undo is added to the stack.
     */
    public void allowUndo()
    {
	// The count never goes below -1, because at -1 this call does nothing. Extra allowUndo calls
	// therefore cannot keep recording switched on through a later single blockUndo. Example: from
	// -1, two blocks give 0 and then 1, two allows give 0 and then -1, and a third allow leaves it
	// at -1.
	if(undoCount >= 0)
	    undoCount--;
    }

    /**
     * Block undoing of user actions until allowUndo is called.
     */
    public void blockUndo()
    {
	undoCount++;
    }

    /**
     * Can the font of the button be changed?
     * @return True if the font can be changed.
     */
    public abstract boolean canChangeFont();

    /**
     * Check the action references to make sure nothing refers to objects that
     * no longer exist.
     */
    public void checkActionReferences()
    {
	if(actions != null)
	{
	    actions.checkActionReferences();
	}
    }

    /**
     * This routine is a mouse motion event handler that will be overridden
     * when the behavior is needed.
     * @param location Location of the mouse.
     */
    public void checkCursor(Point location)
    {
    }

    /**
     * Walk through the list of already saved URLs to determine if we have
     * already copied this one to the saved project. If so, return the saved
     * URL, otherwise return null.
     * @param source URL to check.
     * @return Saved URL, or null.
     */
    private URL checkForSavedURL(URL source)
    {
	// Entries match on the string form of the URL, so two URLs count as the same only when they
	// are spelled identically.
	for(int i = 0; i < savedImages.size(); i++)
	{
	    SavedImage saved = (SavedImage) savedImages.elementAt(i);
	    if(saved.oldName.toString().equals(source.toString()))
		return saved.newName;
	}
	return null;
    }

    /**
     * This button overrides the generic JComponent.contains routine which
     * considers clicks to be inside the component if they are in the
     * component's rectangle. This routine transforms the cursor location from
     * the current angle and flip status back to the locations that would exist
     * if the button were unrotated and unflipped, then tests it against the
     * button shape.
     * @param x Distance from left hand side of frame.
     * @param y Distance down from top of frame.
     * @return Is the point interior to the object?
     */
    public boolean contains(int x, int y)
    {
	// Maps the click back into the unrotated, unflipped button. The button is kept centred in a
	// rotation square, and the result is shifted by half the growth. Example: a 30 by 40 button
	// has a 50 square and offset (10, 5). At a quarter turn, the point (25, 10) maps to (30, 20),
	// the middle of the right edge.
	if(angle != 0)
	{
	    double cos = Math.cos(angle);
	    double sin = Math.sin(angle);
	    int xc = getWidth() / 2;
	    int yc = getHeight() / 2;
	    double xt = (x - xc) * cos + (yc - y) * sin;
	    double yt = -(x - xc) * sin + (yc - y) * cos;
	    x = xc + (int) xt - (getWidth() - width0) / 2;
	    y = yc - (int) yt - (getHeight() - height0) / 2;
	}

	// Flips are undone after the rotation, mirroring the point inside the unrotated width0 by
	// height0 box.
	if(flipH)
	    x = width0 - x;
	if(flipV)
	    y = height0 - y;

	switch(buttonShape)
	{
	    case shRounded:
		// The shape is built lazily at the unrotated size and cached. setSize, setAngleWorker,
		// setButtonShape and setImageButtonSize set it back to null so it is rebuilt for new
		// bounds.
		if(shape == null)
		{
		    shape = new MyPolygon();
		    shape.setRoundRect(0, 0, width0, height0, roundness, roundness);
		}
		return shape.contains(x, y);

	    case shOutline:
	    case shLasso:
	    case shFlood:
	    case shPolygon:
		// An outline takes precedence over a region. With neither, no point counts as inside, so
		// the button cannot be clicked.
		if(buttonOutline != null)
		    return buttonOutline.contains(x, y);
		else
		if(buttonRegion != null)
		    return buttonRegion.contains(x, y);
		else
		    return false;

	    case shOval:
		if(shape == null)
		{
		    shape = new MyPolygon();
		    shape.setOval(0, 0, width0, height0);
		}
		return shape.contains(x, y);

	    // A rotated component is the larger rotation square, so the mapped point is tested against
	    // the unrotated bounds instead, edges included.
	    case shSquare:
	    default:
    //------------------------------------------------------------------------
    //  Unrotated buttons use the default rectangle test.
    //------------------------------------------------------------------------
		if(angle == 0)
		    return super.contains(x, y);
		else
		if(x >= 0 && x <= width0 && y >= 0 && y <= height0)
		    return true;
		else
		    return false;
	}
    }

/**
 * Copy buttons to the scrap. All components are copied, including media.
 * @param o Page object that will receive specifications.
 * @param files Media files.
 * @exception MyException Error creating scrap.
 */
    public void copyObject(StringBuffer o, Vector files)
	throws MyException
    {
	// The outer scrap frame is closed last, so the nested frames written below belong to this
	// button.
	ScrapOutputFrame f = new ScrapOutputFrame(o, getFrameIDLocal());
	ScrapOutputFrame workFrame;

    //------------------------------------------------------------------------
    //  We add background and foreground colors that may differ from the
    //  defaults that will be created when the button is pasted.
    //------------------------------------------------------------------------
	workFrame = new ScrapOutputFrame(o, "bkcl");
	workFrame.writeColor(getBackground());
	workFrame.close();

	workFrame = new ScrapOutputFrame(o, "fgcl");
	workFrame.writeColor(getForeground());
	workFrame.close();

    //------------------------------------------------------------------------
    //  The default font from the site will be inserted by default, so we
    //  write out the button's current font.
    //------------------------------------------------------------------------
	workFrame = new ScrapOutputFrame(o, "font");
	workFrame.writeFont(getFont());
	workFrame.close();

	if(actions != null)
	    actions.copyObject(o, files);

	workFrame = new ScrapOutputFrame(o, "bknd");
	workFrame.writeInt(buttonKind);
	workFrame.close();

	workFrame = new ScrapOutputFrame(o, "shap");
	workFrame.writeInt(buttonShape);
	workFrame.close();

	workFrame = new ScrapOutputFrame(o, "angl");
	workFrame.writeDouble(angle);
	workFrame.close();

	workFrame = new ScrapOutputFrame(o, "text");
	workFrame.writeString(getText());
	workFrame.close();

	if(isIrregularShape())
	{
	    if(buttonOutline != null)
	    {
		workFrame = new ScrapOutputFrame(o, "poly");
		workFrame.writeInt(buttonOutline.npoints);
		for(int i = 0; i < buttonOutline.npoints; i++)
		{
		    workFrame.writeInt(buttonOutline.xpoints[i]);
		    workFrame.writeInt(buttonOutline.ypoints[i]);
		}
		workFrame.close();
	    }

	    if(buttonRegion != null)
		buttonRegion.copyObject(o, files);
	}

    //------------------------------------------------------------------------
    //  Write the state flags for the button.
    //------------------------------------------------------------------------
	workFrame = new ScrapOutputFrame(o, "flgs");
	// The flag bits match writeObject and are decoded by pasteObject.
	int flags = 0;
	if(cropImage())
	    flags = 0x1;
	if(!highlightImage())
	    flags |= 0x2;
	if(isLocked())
	    flags |= 0x4;
	if(isHidden())
	    flags |= 0x8;
	if(!showBorders())
	    flags |= 0x10;
	if(flipH)
	    flags |= 0x20;
	if(flipV)
	    flags |= 0x40;

	workFrame.writeInt(flags);
	workFrame.close();

	if(getText() != null)
	{
	    workFrame = new ScrapOutputFrame(o, "text");
	    workFrame.writeString(getText());
	    workFrame.close();
	}

	if(normalURL != null)
	{
	    workFrame = new ScrapOutputFrame(o, "inrm");
	    workFrame.writeString(normalURL.toString());
	    workFrame.close();

	    workFrame = new ScrapOutputFrame(o, "cnrm");
	    // The cached copy travels with the scrap, so a paste can rebuild the image after the
	    // original file has gone.
	    String cachedFile = site.getCache().cacheURL(normalURL.toString(), true);
	    workFrame.writeString(cachedFile);
	    workFrame.close();

	//----------------------------------------------------------------------
	//  We also add the original URL and the cached image file that we have
	//  written to the scrap. The cached image is used to recreate the
	//  display of the scrap if the original image no longer exists.
	//----------------------------------------------------------------------
	    files.addElement(normalURL.toString());
	    files.addElement(cachedFile);
	}

	if(pressedURL != null)
	{
	    workFrame = new ScrapOutputFrame(o, "iprs");
	    workFrame.writeString(pressedURL.toString());
	    workFrame.close();

	    workFrame = new ScrapOutputFrame(o, "cprs");
	    String cachedFile = site.getCache().cacheURL(pressedURL.toString(), true);
	    workFrame.writeString(cachedFile);
	    workFrame.close();

	//---------------------------------------------------------------------
	//  We also add the original URL and the cached image file that we have
	//  written to the scrap. The cached image is used to recreate the
	//  display of the scrap if the original image no longer exists.
	//----------------------------------------------------------------------
	    files.addElement(pressedURL.toString());
	    files.addElement(cachedFile);
	}

	if(rolloverURL != null)
	{
	    workFrame = new ScrapOutputFrame(o, "irol");
	    workFrame.writeString(rolloverURL.toString());
	    workFrame.close();

	    workFrame = new ScrapOutputFrame(o, "crol");
	    String cachedFile = site.getCache().cacheURL(rolloverURL.toString(), true);
	    workFrame.writeString(site.getCache().cacheURL(rolloverURL.toString(), true));
	    workFrame.close();

	//----------------------------------------------------------------------
	//  We also add the original URL and the cached image file that we have
	//  written to the scrap. The cached image is used to recreate the
	//  display of the scrap if the original image no longer exists.
	//---------------------------------------------------------------------
	    files.addElement(rolloverURL.toString());
	    files.addElement(cachedFile);

	}
	f.close();
    }

    /**
     * Has this page object been successfully created.
     */
    public boolean created()
    {
	return successfulCreation;
    }

    /**
     * This routine returns true if the images should be cropped. Otherwise
     * they will be scaled.
     * @return Should images be cropped?
     */
    public boolean cropImage()
    {
	return cropImageFlag;
    }

    /**
     * An operation has completed. We decrement the busy count and then notify
     * threads that are waiting for us to complete.
     */
    synchronized protected void decrementBusy()
    {
	busy--;
	notifyAll();
    }

/**
 * This routine executes the dialog for editing the current button. Sub-classes
 * should override and edit the text or images that should appear on the buttons
 * or graphics.
 * @param setup Is the button being set up?
 * @return Unless setup has failed, true is returned.
 * @exception MyException Error editing the button.
 */
    public abstract boolean edit(boolean setup)
	throws MyException;

    /**
     * Determine if the source component is this button.
     * @param source Component to check.
     * @return True if the component is this button.
     */
    public boolean equals(JComponent source)
    {
	if(source == this)
	    return true;
	return false;
    }

/**
 * The exported images should always be in bitmap format. If the image is a
 * pixie, display it in a label, then recreate it as an image. We use the copy
 * function so that we can then allow the pixie to be flushed as part of freeing
 * up memory.
 *
 * @param source Unknown image.
 * @return Resulting bitmap image.
 * @exception MyException Error accessing sources.
 */
    private URL exportConvert(URL source)
	throws MyException
    {
	PaintImage temp2, temp;
	// Pixie sources are painted into a second image, which is cached and returned as the bitmap
	// URL. Both temporary images are flushed afterwards so that they do not stay in memory.
	if(FileType.isPixie(source))
	{
	    JLabel finalLabel = new JLabel();
	    temp2 = new PaintImage(site.getCache(), finalLabel, source);
	    temp = new PaintImage(site.getCache(),
		finalLabel,
		temp2.getImage(temp2.getWidth(), temp2.getHeight()));
	    source = site.getCache().cacheURL(temp.getURL(), true);
	    temp2.flush();
	    temp.flush();
	}
	return source;
    }

    /**
     * Export the button with either buttons or images. The subordinate form
     * event handlers are attached to the button.
     * @param html The HTML file that is being written to.
     * @exception IOException Error writing to HTML file.
     * @exception MyException Error creating button.
     */
    public void exportHTML(ExportHTML html)
    	throws IOException, MyException
    {
	ExportHTML.Tag linkTag = null;
	String imageName = null;
	File normalFile = null;
	File pressedFile = null;
	File rolloverFile = null;

        try
        {
	    blockUndo();

	//----------------------------------------------------------------------
	//  Clip the exported area to the project bounds.
	//----------------------------------------------------------------------
	    int top = getY();
	    // Clips the exported area to the project. Example: a button at y -10 with height 50 in a
	    // 400 high project gives vHeight 40, top 0 and a clip starting at y 10. A button at y 380
	    // gives vHeight 20.
	    int vHeight = Math.min(getHeight(), site.getProjectHeight() - top);
	    if(top < 0)
	    {
		vHeight += top;
		top = 0;
	    }

	    int left = getX();
	    int vWidth = Math.min(getWidth(), site.getProjectWidth() - left);
	    if(left < 0)
	    {
		vWidth += left;
		left = 0;
	    }
	    Rectangle clip = new Rectangle(left - getX(),
		top - getY(),
		vWidth,
		vHeight);
	    // Any trimming on either axis marks the export as clipped. Image copies are then cut to
	    // the clip rectangle, and animated images produce a warning below.
	    boolean clipped = vWidth != getWidth() || vHeight != getHeight();
	    // A button with zero width or height writes no HTML at all. The header and action methods
	    // below skip it the same way.
	    if(getWidth() > 0 && getHeight() > 0)
	    {
		ExportHTML.Tag divTag, mapTag, areaTag;

	    //---------------------------------------------------------------------
	    //  Enclose the object inside its own division.
	    //---------------------------------------------------------------------
		int zIndex = html.getZIndex();
		divTag = html.multiLineTag("DIV", false);

		divTag.attribute("ID",
		    getFrameIDLocal() + zIndex);
                divTag.attribute("STYLE",
		    "position:absolute; " +
			"TOP:" + (18 + top) + "px; " +
			"LEFT:" + (19 + left) + "px; " +
			"WIDTH:" + vWidth + "px; " +
			"HEIGHT:" + vHeight + "px; " +
			"Z-INDEX:" + zIndex + ";");

		html.out.writeln(">");

	//---------------------------------------------------------------------
	//  If the button is rotated, we construct a map of the button's actual
	//  shape, then attach the move text to this map.
	//---------------------------------------------------------------------
		String mapName = null;
		// Rotated buttons get a polygon image map, so only the rotated shape responds to clicks,
		// not the whole square.
		if(angle != 0)
		{
		    mapName = "map" + zIndex;
		    mapTag = html.multiLineTag("MAP", false);
		    mapTag.attribute("NAME", mapName);
		    html.out.writeln(">");

		    areaTag = html.singleLineTag("AREA", false);
		    if(actions != null)
		    {
			String moveName = actions.getHTMLMoveName(html);
			if(moveName != null)
			{
			    areaTag.attribute("HREF", moveName);
			}
		    }
		    areaTag.attribute("SHAPE", "POLY");
		    areaTag.attribute("COORDS", getHTMLOutline());
		    html.out.writeln(">");
		    mapTag.end();
		}

    //---------------------------------------------------------------------
    //  The action tools must be exported to the inside of the button tag,
    //  except for highlighting which must be exported as images that are
    //  displayed by the button based on the action event. This requires having
    //  created the images before exporting the actions.
    //---------------------------------------------------------------------
		WolfImage normImage = null;
		WolfImage pressImage = null;
		WolfImage rollImage = null;
		// The actions alone are exported only when there is nothing image-based to show: no state
		// images, no highlight, no rotation, no flip, and the button is visible. Otherwise image
		// files are made first, because the actions refer to them.
		if(
		    actions != null
		    || pressedURL != null
		    || rolloverURL != null
		    || highlightFlag
		    || angle != 0
		    || isFlippedHorizontal()
		    || isFlippedVertical()
		)
		{
		    if(
			pressedURL == null
			&& rolloverURL == null
			&& !highlightFlag
			&& angle == 0
			&& !isFlippedHorizontal()
			&& !isFlippedVertical()
			&& buttonKind != knInvisible)
		    {
			actions.exportHTML(html);
		    }
		    else
		    {

		    //--------------------------------------------------------------
		    //  Create image files for the states that need them.
		    //--------------------------------------------------------------
			imageName = "image" + zIndex;
			ButtonModel model;

			if(buttonKind == knInvisible)
			{
			    normImage = getInvisibleImage();
			    normalFile = normImage.exportHTMLFile(
				html,
				4,
				clipped,
				getWidth(),
				getHeight(),
				clip);
			}
			else
			if(normalURL != null)
			{
			    if(angle == 0 && !isFlippedHorizontal() && !isFlippedVertical())
			    {
				normalFile = html.copyFile(normalURL.toString(), clipped, getWidth(), getHeight(), clip, false);
			    }
			    else
			    {
				normImage = getImage();
				normalFile = normImage.exportHTMLFile(
				    html,
				    4,
				    clipped,
				    getWidth(),
				    getHeight(),
				    clip);
			    }
			}
			else
			if(highlightFlag)
			{
			    normImage = getImage();
			    normalFile = normImage.exportHTMLFile(
				html,
				4,
				clipped,
				getWidth(),
				getHeight(),
				clip);
			}

			if(buttonKind != knInvisible)
			{
			    if(pressedURL != null)
			    {
				if(angle == 0 && !isFlippedHorizontal() && !isFlippedVertical())
				{
				    pressedFile = html.copyFile(
					pressedURL.toString(),
					clipped,
					getWidth(),
					getHeight(),
					clip,
					false);
				}
				else
				{
				    // The model is pressed only long enough to paint the pressed image, then
				    // restored, so the live button state is unchanged by exporting.
				    model = getModel();
				    boolean pressed = model.isPressed();
				    model.setPressed(true);
				    pressImage = getImage();
				    model.setPressed(pressed);

				    pressedFile = pressImage.exportHTMLFile(
					html,
					4,
					clipped,
					getWidth(),
					getHeight(),
					clip);
				}
			    }
			    else
			    if(highlightFlag)
			    {
				if(normalURL != null)
				{
				    if(angle == 0 && !isFlippedHorizontal() && !isFlippedVertical())
				    {
					// Without rotation or flip, the pressed image is the normal file copied with
					// the last argument true. The transformed case instead inverts a freshly
					// painted image.
					pressedFile = html.copyFile(normalURL.toString(), clipped, getWidth(), getHeight(), clip, true);
				    }
				    else
				    {
					pressImage = getImage();
					invertImage(pressImage.getGraphics(), false);
					pressedFile = pressImage.exportHTMLFile(
					    html,
					    4,
					    clipped,
					    getWidth(),
					    getHeight(),
					    clip);
				    }
				}
				else
				{
				    pressImage = getImage();
				    invertImage(pressImage.getGraphics(), false);
				    pressedFile = pressImage.exportHTMLFile(
					html,
					4,
					clipped,
					getWidth(),
					getHeight(),
					clip);
				}
			    }

			    if(rolloverURL != null)
			    {
				if(angle == 0 && !isFlippedHorizontal() && !isFlippedVertical())
				{
				    rolloverFile = html.copyFile(
					rolloverURL.toString(),
					clipped,
					getWidth(),
					getHeight(),
					clip,
					false);
				}
				else
				{
				    model = getModel();
				    boolean rollover = model.isRollover();
				    model.setRollover(true);
				    rollImage = getImage();
				    model.setRollover(rollover);

				    rolloverFile = rollImage.exportHTMLFile(
					html,
					4,
					clipped,
					getWidth(),
					getHeight(),
					clip);
				}
			    }
			}
			if(actions != null)
			    actions.exportHTML(html, imageName, normalFile, pressedFile, rolloverFile);
		    }
		}

    //---------------------------------------------------------------------
    //  Named and invisible buttons are exported as an image of the button.
    //---------------------------------------------------------------------
		if(buttonKind == knNamed || buttonKind == knInvisible)
		{
		    if(normImage == null)
			normImage = getImage();
		    normImage.exportHTML(
			html,
			normalFile,
			imageName,
			4,
			getName(),
			mapName);
		}

    //---------------------------------------------------------------------
    //  Image buttons export their normal image.
    //---------------------------------------------------------------------
		else
		{
		    if(normalURL != null)
		    {
			// A flushed normal image is loaded only for this export, then flushed and cleared
			// again. The button leaves the export with the same images in memory as before.
			if(normalImage == null)
			{
			    setNormalImage(normalURL, true, false);
			    if(normalFile == null)
				normalImage.exportHTML(html, vWidth,
				vHeight, clipped, getWidth(), getHeight(), clip,
				getName(), mapName);
			    else
				normalImage.exportHTML(html,
				    vWidth, vHeight, normalFile, imageName,
				    getName(), mapName);

			    normalImage.flush();
			    normalImage = null;
			}
			else
			{
			    if(normalFile == null)
				normalImage.exportHTML(html, vWidth,
				    vHeight, clipped, getWidth(), getHeight(), clip,
				    getName(), mapName);
			    else
				normalImage.exportHTML(html, vWidth, vHeight,
				    normalFile, imageName, getName(), mapName);
			}
		    }
		}

    //---------------------------------------------------------------------
    //  Release any transient images that we created. They are no longer needed.
    //---------------------------------------------------------------------
		if(normImage != null)
		    normImage.flush();
		if(pressImage != null)
		    pressImage.flush();
		if(rollImage != null)
		    rollImage.flush();

    //---------------------------------------------------------------------
    //  Close out the hypertext link.
    //---------------------------------------------------------------------
		if(linkTag != null)
		    linkTag.end();

		if(actions != null)
		{
		    actions.closeHTMLTags(html);
		}
		divTag.end();	// End of enclosing object.

    //---------------------------------------------------------------------
    //  Warn when animated images are rotated, flipped or clipped.
    //---------------------------------------------------------------------
		if(angle != 0 || isFlippedHorizontal() || isFlippedVertical() || clipped)
		{
		    // An animated state image that is rotated, flipped or clipped triggers a warning.
		    // Separate warnings cover transformation and clipping.
		    boolean error = false;
		    if(normalImage != null)
			error = normalImage.getFrameCount() > 1;
		    if(!error && rolloverImage != null)
			error = rolloverImage.getFrameCount() > 1;
		    if(!error && pressedImage != null)
			error = pressedImage.getFrameCount() > 1;
		    if(error)
		    {
			if(angle != 0 || isFlippedHorizontal() || isFlippedVertical())
			    html.warning(ExportHTML.rotatedAnimation);
			if(clipped)
			    html.warning(ExportHTML.offPageAnimation);
		    }
		}

	    //-----------------------------------------------------------------
	    //  Output the action objects of this object to the HTML.
	    //-----------------------------------------------------------------
		if(actions != null)
		{
		    actions.exportHTMLActionObjects(html, 0);
		}

	    }
	}
	finally
	{
	    allowUndo();
	}
    }

    /**
     * Export header-sensitive actions.
     * @param html HTML file to receive new HTML data.
     * @exception IOException Error writing to HTML file.
     * @exception MyException Error exporting actions.
     */
    public void exportHTMLHeader(ExportHTML html)
    	throws IOException, MyException
    {
	// The same action objects are written in three passes: -1 before the page objects, 0 inside
	// the button's own division, and 1 after them.
	if(getWidth() > 0 && getHeight() > 0 && actions != null)
	    actions.exportHTMLHeader(html);
    }

    /**
     * Export the action objects that follow the page objects.
     * @param html HTML file to receive new HTML data.
     * @exception IOException Error writing to HTML file.
     * @exception MyException Error exporting actions.
     */
    public void exportHTMLPostObjects(ExportHTML html)
    	throws IOException, MyException
    {
	if(getWidth() > 0 && getHeight() > 0 && actions != null)
	    actions.exportHTMLActionObjects(html, 1);
    }

    /**
     * Export the action objects that precede the page objects.
     * @param html HTML file to receive new HTML data.
     * @exception IOException Error writing to HTML file.
     * @exception MyException Error exporting actions.
     */
    public void exportHTMLPreObjects(ExportHTML html)
    	throws IOException, MyException
    {
	if(getWidth() > 0 && getHeight() > 0 && actions != null)
	    actions.exportHTMLActionObjects(html, -1);
    }

    /**
     * Try to find the page object that corresponds to the passed component.
     * @param compare Component to search for.
     * @return The corresponding page object, or null.
     */
    public PageObjectInterface findActionPageObject(JComponent compare)
    {
	if(actions != null)
	    return actions.findActionPageObject(compare);
	return null;
    }

    /**
     * Flip this button horizontally.
     * @exception MyException Error accessing media during flip.
     */
    public void flipHorizontal()
	throws MyException
    {
	addUndo();
	// Mirroring reverses the direction of a rotation, so the angle is negated and reduced. Only
	// the angle changes, so the size stays the same.
	flipH = !flipH;

    //------------------------------------------------------------------------
    //  Eliminate the existing rotation (if needed) and then reapply a new
    //  reversed rotation angle.
    //------------------------------------------------------------------------
	if(angle != 0)
	    setAngleWorker(Utils.reduceAngle(-angle));

	site.setDirty(true);
	repaint();
    }

    /**
     * Flip this button vertically.
     * @exception MyException Error accessing media during flip.
     */
    public void flipVertical()
	throws MyException
    {
	addUndo();
	flipV = !flipV;

    //------------------------------------------------------------------------
    //  Eliminate the existing rotation (if needed) and then reapply a new
    //  reversed rotation angle.
    //------------------------------------------------------------------------
	if(angle != 0)
	    setAngleWorker(Utils.reduceAngle(-angle));

	site.setDirty(true);
	repaint();
    }

    /**
     * Flush button media, data and so on.
     */
    private void flush()
    {
	flushMedia();
	updateUI();
    }

    /**
     * When changing pages, we flush images as a way to reduce the amount of
     * memory that is used. This routine does not flush images that have been
     * edited.
     */
    public void flushMedia()
    {
	// Edited images are kept because writeObject checks isDirty to decide whether to copy them.
	// urlsLoaded false lets loadImages reload the rest later.
	if(normalImage != null && !normalImage.isDirty())
	{
	    normalImage.flush();
	    normalImage = null;
	}
	if(pressedImage != null && !pressedImage.isDirty())
	{
	    pressedImage.flush();
	    pressedImage = null;
	}
	if(rolloverImage != null && !rolloverImage.isDirty())
	{
	    rolloverImage.flush();
	    rolloverImage = null;
	}
	urlsLoaded = false;
    }

    /**
     * Return the rotation angle.
     */
    public double getAngle()
    {
	return angle;
    }

    /**
     * Return the component of the object which should have borders drawn.
     */
    public JComponent getBorderComponent()
    {
	return this;
    }

    /**
     * Get the dark border color of a default button.
     * @return Dark color for default button.
     */
    public Color getBorderDark()
    {
	return borderDark;
    }

    /**
     * Get the light border color of a default button.
     * @return Light color for default button.
     */
    public Color getBorderLight()
    {
	return borderLight;
    }

    /**
     * Retrieve the actions that belong to the button.
     */
    public EventListener getButtonActions()
    {
	return actions;
    }

    /**
     * Find out what image names are being used by this button.
     * @param imageList Vector to receive the image names.
     */
    public void getButtonImagesInUse(java.util.Vector imageList)
    {
	if(normalURL != null)
	{
	    String name = normalURL.toString();
	    // Names are compared as strings, and each is added only once.
	    if(!imageList.contains(name))
		imageList.add(name);
	}

	if(pressedURL != null)
	{
	    String name = pressedURL.toString();
	    if(!imageList.contains(name))
		imageList.add(name);
	}

	if(rolloverURL != null)
	{
	    String name = rolloverURL.toString();
	    if(!imageList.contains(name))
		imageList.add(name);
	}
    }

    /**
     * Return the kind of button that is currently being used.
     * @return Kind of button: invisible, named or image.
     */
    public int getButtonKind()
    {
	return buttonKind;
    }

    /**
     * Return a copy of the shape outline, translated to the button location.
     * @return New shape outline, or null.
     */
    public MyPolygon getButtonOutline()
    {
	MyPolygon shape = null;
	if(buttonOutline != null)
	{
	    // A translated clone is returned, so changes made by the caller do not reach the button's
	    // own outline.
	    shape = (MyPolygon) buttonOutline.clone();
	    shape.translate(getX(), getY());
	}
	return shape;
    }

    /**
     * Return a copy of the shape region, translated to the button location.
     * @return New shape region, or null.
     */
    public Region getButtonRegion()
    {
	Region shape = null;
	if(buttonRegion != null)
	{
	    shape = (Region) buttonRegion.clone();
	    shape.translate(getX(), getY());
	}
	return shape;
    }

    /**
     * Return an integer that represents the shape of this button. Rounded,
     * square and so on are defined as constants.
     * @return Integer shape constant.
     */
    public int getButtonShape()
    {
	return buttonShape;
    }

    /**
     * Return the click actions of the button.
     */
    public EventListener[] getClickActions()
    {
	// An empty array, not null, is returned when there are no actions.
	if(actions == null)
	    return new EventListener[0];
	EventListener listeners[] =
	{
	    actions
	};
	return listeners;
    }

    /**
     * Return the four ASCII character frame ID for us.
     * @return Constant frame ID.
     */
    public static String getFrameID()
    {
	return "butn";
    }

    /**
     * Return the four ASCII character frame ID for us.
     * @return Constant frame ID.
     */
    public String getFrameIDLocal()
    {
	return getFrameID();
    }

    /**
     * Returns the complete set of font attributes corresponding to the current
     * attributes.
     * @return New attribute set with current attributes.
     */
    public SimpleAttributeSet getFontAttributes()
    {
	SimpleAttributeSet tempSet = new SimpleAttributeSet();
	Font currentFont = getFont();

	tempSet.addAttribute(StyleConstants.FontFamily, currentFont.getName());
	tempSet.addAttribute(StyleConstants.Bold,
	    new Boolean((currentFont.getStyle() & Font.BOLD) != 0));
	tempSet.addAttribute(StyleConstants.Italic,
	    new Boolean((currentFont.getStyle() & Font.ITALIC) != 0));
	tempSet.addAttribute(StyleConstants.FontSize,
	    new Integer(currentFont.getSize()));
	tempSet.addAttribute(StyleConstants.Foreground, getForeground());
	return tempSet;
    }

    /**
     * Get an object that contains all of the current font metrics: font and
     * color.
     * @return Font-metrics object that is useful during undoing or redoing.
     */
    public Object getFontUndoMetrics()
    {
	UndoMetrics metrics = new UndoMetrics();

	metrics.font = getFont();
	metrics.color = getForeground();

	return metrics;
    }

    /**
     * This method returns the height of the button before it was rotated.
     * @return Height before rotation.
     */
    public int getHeight0()
    {
	return height0;
    }

    /**
     * This method returns a string that contains the outline of the rotated
     * button. The result is used as the value of the COORDS= attribute of an
     * AREA tag with SHAPE=POLY.
     * @return HTML-formatted string containing outline of rotated button
     */
    private String getHTMLOutline()
    {
	String outline = "";
	int size = getRotationSize();
	// The four corners of the rotated button, in order, inside the rotation square. The sum is
	// truncated before halving. Example: at angle 0 a 30 by 40 button in a 50 square gives
	// (10,45), (40,45), (40,5), (10,5).
	double cosAngle = Math.cos(angle);
	double sinAngle = Math.sin(angle);

    //------------------------------------------------------------------------
    //  The rotated offsets and edge sizes are mapped to the corners of the
    //  rotated button.
    //------------------------------------------------------------------------

	int x = (int) (size - getWidth0() * cosAngle + getHeight0() * sinAngle) / 2;
	int y = (int) (size + getWidth0() * sinAngle + getHeight0() * cosAngle) / 2;
	outline += x + "," + y + ", ";

	x = (int) (size + getWidth0() * cosAngle + getHeight0() * sinAngle) / 2;
	y = (int) (size - getWidth0() * sinAngle + getHeight0() * cosAngle) / 2;
	outline += x + "," + y + ", ";

	x = (int) (size + getWidth0() * cosAngle - getHeight0() * sinAngle) / 2;
	y = (int) (size - getWidth0() * sinAngle - getHeight0() * cosAngle) / 2;
	outline += x + "," + y + ", ";

	x = (int) (size - getWidth0() * cosAngle - getHeight0() * sinAngle) / 2;
	y = (int) (size + getWidth0() * sinAngle - getHeight0() * cosAngle) / 2;
	outline += x + "," + y;

	return outline;
    }

    /**
     * Return an image that reflects the present state of the button.
     * @return Image of button.
     */
    private WolfImage getImage()
    {
	boolean needFlush = false;
	// Flushed media is loaded only for this snapshot and flushed again afterwards. Load errors are
	// ignored, and missing states are painted as missing.
	if(!urlsLoaded)
	{
	    needFlush = true;
	    try
	    {
		loadImages();
	    }
	    catch(Exception ignore){}
	}

	WolfImage image = new WolfImage(
	    site,
	    site.getSitePane(),
	    getWidth(),
	    getHeight(),
	    true);

	// The image is painted through paint, so it shows the current model state, rotation and flips.
	paint(image.getGraphics());
	image.setDirty(true);

	if(needFlush)
	    flushMedia();
	return image;
    }

    /**
     * Return an image that stands for an invisible button. The image is
     * filled with an almost fully transparent gray.
     * @return Image of button.
     */
    private WolfImage getInvisibleImage()
    {
	WolfImage image = new WolfImage(
	    site, site.getSitePane(), getWidth(), getHeight(), true);
	Graphics g = image.getGraphics();
	// An alpha of 1 out of 255 makes the fill almost fully transparent.
	g.setColor(new Color(128, 128, 128, 1));
	g.fillRect(0, 0, getWidth(), getHeight());
	g.setColor(new Color(127, 127, 127, 1));
	g.drawLine(0, 0, 0, 0);
	image.setDirty(true);
	return image;
    }

    /**
     * Return the name of the button.
     * @return Button name.
     */
    public String getName()
    {
	return objectName;
    }

    /**
     * Return the normal state image URL.
     * @return URL of normal image.
     */
    public URL getNormalImage()
    {
	return normalURL;
    }

    /**
     * Create the object object.
     * @exception MyException Error creating object.
     * @exception RuntimeException Error executing some routines.
     * @exception CompilerException Error compiling some routines.
     */
    public MBObject getPageObjectObject()
	throws MyException, basic.language.RuntimeException, CompilerException
    {
	if(actions == null)
	    return null;
	return actions.getPageObjectObject(ownerObject);
    }

    /**
     * Return the pressed state image URL.
     * @return URL of pressed image, or null.
     */
    public URL getPressedImage()
    {
	return pressedURL;
    }

    /**
     * Return the rollover state image URL.
     * @return URL of rollover image, or null.
     */
    public URL getRolloverImage()
    {
	return rolloverURL;
    }

    /**
     * The button grows when it is rotated. This routine returns the offset of
     * the unrotated button within the rotated bounds.
     * @return Offset of the unrotated button.
     */
    public Point getRotationOffset()
    {
	int size = getRotationSize();
	// Centres the unrotated button in the rotation square. Example: 30 by 40 in a 50 square gives
	// (10, 5).
	return new Point((size - width0) / 2, (size - height0) / 2);
    }

    /**
     * Return the size of the square that holds the rotated button.
     * @return Square size of rotated button.
     */
    public int getRotationSize()
    {
	// Diagonal of the unrotated button, rounded up unless it is within 0.01 of a whole number.
	// Example: 30 by 40 gives exactly 50, and 10 by 10 gives 14.14 and so 15.
	return (int) (0.99 + Math.sqrt(width0 * width0 + height0 * height0));
    }

    /**
     * Get the roundness of a round rounded button.
     * @return Button roundness.
     */
    public static int getRoundness()
    {
	return roundness;
    }

    /**
     * Return our text as viewed in the designer.
     * @return Button text.
     */
    public String getText()
    {
	// Never returns null; null text reads back as an empty string.
	if(objectText == null)
	    return "";
	return objectText;
    }

    /**
     * Fetch the transition to a page from the actions.
     * @param destinationPage Target page object.
     * @param type Index of the destination.
     * @param effect Index of the source.
     * @return Correct transition, or null.
     */
    public TransitionAction getTransitionTo(Page destinationPage, int type, int effect)
    {
	// actions must not be null here.
	return actions.getTransitionTo(destinationPage, type, effect);
    }

    /**
     * Return an undoable edit object that holds the current state of the
     * button.
     * @return A new undo object.
     */
    public AbstractUndoableIDEdit getUndo()
    {
	return new Undo(this, site, this);
    }

    /**
     * This method returns the width of the button before it was rotated.
     * @return Width before rotation.
     */
    public int getWidth0()
    {
	return width0;
    }

    /**
     * Should an image be highlighted when it is pressed.
     */
    public boolean highlightImage()
    {
	return highlightFlag;
    }

    /**
     * Initialize the button name, location, size, colors and font.
     * @param viewName The name and text of the button.
     * @param x Initial horizontal location.
     * @param y Initial vertical location.
     * @param w Button width.
     * @param h Button height.
     * @param newTemplate Should the button be edited now?
     * @param createActions Are we creating the actions.
     * @exception MyException Error setting up button.
     */
    public void init(
	String viewName,
	int x,
	int y,
	int w,
	int h,
	boolean newTemplate,
	boolean createActions
    )
	throws MyException
    {
	// init runs with the undo count at zero, so none of these setters records an edit. The
	// allowUndo at the end turns recording on.
	setText(viewName);
	objectName = viewName;
	objectText = viewName;
	setLocation(x, y);
	setSize(w, h);
	enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
	buttonKind = knNamed;
	buttonShape = shSquare;

	setForeground(site.getObjectLineColor());
	setBackground(site.getObjectFillColor());

	if(site.getObjectDefaultFont() != null)
	{
	    setFont(site.getObjectDefaultFont());
	}

	borderDark = getBackground().darker();
	borderLight = getBackground().brighter();
	// The size is always forced to 14 points, even after the site default font has been applied.
	setFont(getFont().deriveFont((float) 14));
	// Setting a rollover icon switches rollover on for the button, so the model's rollover flag
	// follows the mouse. paintComponent relies on that flag.
	setRolloverIcon(new ImageIcon());

	//-------------------------------------------------------------------------
	//  The actions must be initialized before the button is made visible.
	//-------------------------------------------------------------------------
	if(createActions)
	    actions = new EventListener(
		SiteAction.PAGE_OBJECT,
		site,
		ownerObject.getPage(),
		ownerObject,
		null,
		ownerPane,
		true);
	else
	    actions = null;

	if(newTemplate)
	{
	    // When the first edit fails, the button is hidden, and created() reports the failure.
	    successfulCreation = edit(false);
	    if(!successfulCreation)
	    {
		setVisible(false);
	    }
	}
	else
	    successfulCreation = true;

	allowUndo();
    }

    /**
     * This routine will reverse the colors of the pixels in the graphics
     * context. It is used by the derived classes to implement inverted images.
     * @param g Graphics context for button.
     * @param insideGraphics We sometimes get called from inside the graphics
     * context of the button. Then, we pass down a true to this parameter.
     */
    public void invertImage(Graphics g, boolean insideGraphics)
    {
	int x0 = 0, y0 = 0;

	if(angle != 0)
	{
	    Point offset = getRotationOffset();
	    x0 = offset.x;
	    y0 = offset.y;

    //------------------------------------------------------------------------
    //  In the case where we are drawing directly in the graphics context, we
    //  have already done the rotation. It is only when we are drawing into an
    //  offscreen graphics context that we actually rotate.
    //------------------------------------------------------------------------
	    if(!insideGraphics)
	    {
		try
		{
		    ((Graphics2D) g).rotate(
			-angle, x0 + width0 / 2, y0 + height0 / 2);
		}
		catch(Exception ignore){}
	    }
	}

	// Filling in XOR mode with black against white inverts every pixel under the shape. The paint
	// mode is restored afterwards so that later drawing is normal.
	g.setColor(Color.black);
	g.setXORMode(Color.white);

	switch(buttonShape)
	{
	    case shFlood:
	    case shLasso:
	    case shOutline:
	    case shPolygon:
		if(buttonOutline != null)
		{
		    // The outline is a shared field, so it is shifted to the offset only for this fill and
		    // then moved back. paintComponent and paintBorder do the same.
		    buttonOutline.translate(x0, y0);
		    g.fillPolygon(buttonOutline);
		    buttonOutline.translate(-x0, -y0);
		}
		else
		if(buttonRegion != null)
		{
		    buttonRegion.fill(g, x0, y0);
		}
		else
		    g.fillRect(x0, y0, width0, height0);
		break;

	    case shOval:
		g.fillOval(x0, y0, width0, height0);
		break;

	    case shRounded:
		g.fillRoundRect(x0, y0, width0, height0, roundness, roundness);
		break;

	    case shSquare:
		g.fillRect(x0, y0, width0, height0);
		break;
	}
	g.setPaintMode();
    }

    /**
     * This routine determines if the passed action is used by the actions of
     * this button.
     * @param action Action to check before deletion is allowed.
     * @return Is this action used?
     */
    public boolean isActionUsed(SiteAction action)
    {
	if(actions == null)
	    return false;
	return actions.isActionUsed(action);
    }

    /**
     * Is the button or one of its actions busy?
     * @return True while busy.
     */
    synchronized public boolean isBusy()
    {
	if(busy > 0)
	    return true;
	if(actions != null)
	    return actions.isBusy();
	return false;
    }

    /**
     * This routine will tell the caller if this button has been flipped, i.e.
     * mirrored horizontally.
     * @return Has this button been flipped horizontally.
     */
    public boolean isFlippedHorizontal()
    {
	return flipH;
    }

    /**
     * This routine will tell the caller if this button has been flipped, i.e.
     * mirrored vertically.
     * @return Has this button been flipped vertically.
     */
    public boolean isFlippedVertical()
    {
	return flipV;
    }

    /**
     * This simple routine checks to see if the button has been grouped as part
     * of a set of buttons.
     * @return Has this button been grouped.
     */
    public boolean isGrouped()
    {
	return grouped;
    }

    /**
     * Is the button hidden.
     * @return True if button is hidden.
     */
    public boolean isHidden()
    {
	return hidden;
    }

    /**
     * This routine checks to see if we are using the proposed ID.
     * @param key ID to check.
     * @return Is this ID being used by our actions?
     */
    public boolean isIDInUse(long key)
    {
	if(actions == null)
	    return false;
	if(actions.isIDInUse(key))
	    return true;
	return false;
    }

    /**
     * Are we using the proposed file name as one of our media URLs?
     * @param key File name to check.
     * @return Is this file name being used by this button?
     */
    public boolean isMediaFileInUse(String key)
    {
	if(actions != null && actions.isMediaFileInUse(key))
	    return true;
	if(normalURL != null && key.equals(FileNames.getRelativePath(site, normalURL)))
	    return true;
	if(pressedURL != null && key.equals(FileNames.getRelativePath(site, pressedURL)))
	    return true;
	if(rolloverURL != null && key.equals(FileNames.getRelativePath(site, rolloverURL)))
	    return true;
	return false;
    }

    /**
     * This routine returns true if the button has the shape of an outline,
     * lasso, flood region or polygon. The outline and mask are positioned
     * relative to the upper left hand corner of the button.
     * @return Does this button have an irregular shape.
     */
    public boolean isIrregularShape()
    {
	if(buttonShape == shOutline
	    || buttonShape == shLasso
	    || buttonShape == shFlood)
	    return true;
	if(buttonShape == shPolygon)
	    return true;
	return false;
    }

    /**
     * Was this button created as a graphic?
     * @return Was this button created as a graphic.
     */
    public boolean isGraphic()
    {
	return false;
    }

    /**
     * This routine will tell the caller if this button has been locked.
     * @return Has this button been locked.
     */
    public boolean isLocked()
    {
	return locked;
    }

    /**
     * Are we editing the page or previewing?
     * @return In preview mode?
     */
    protected boolean isPreview()
    {
	return false;
    }

    /**
     * Buttons can be rotated.
     * @return Is this button rotatable.
     */
    public boolean isRotatable()
    {
	return true;
    }

    /**
     * Layer the actions in the given pane.
     * @param actionPane Pane to which the button is added.
     * @exception MyException Error accessing media.
     */
    public void layerActions(Container actionPane)
	throws MyException
    {
	if(actions != null)
	    actions.layerActions(actionPane);
    }

    /**
     * Make sure that the media is loaded.
     * @param preload Should all media of the actions be loaded?
     * @exception MyException Error loading media.
     */
    public void loadMedia(boolean preload)
	throws MyException
    {
	try
	{
	    blockUndo();
	    loadImages();
	    if(actions != null)
		actions.loadMedia(preload);
	}
	finally
	{
	    allowUndo();
	}
    }

    /**
     * This routine loads the images that are not loaded and resizes the icons
     * for the object.
     * @exception MyException Error accessing new image.
     */
    private void loadImages()
	throws MyException
    {
	if(!urlsLoaded)
	{
	    if(normalURL != null && normalImage == null)
	    {
		setNormalImage(normalURL, true, false);
	    }

	    if(pressedURL != null && pressedImage == null)
	    {
		setPressedImage(pressedURL, true, false);
	    }

	    if(rolloverURL != null && rolloverImage == null)
	    {
		setRolloverImage(rolloverURL, true, false);
	    }

	    resizeIcons();

	    urlsLoaded = true;
	}
    }

    /**
     * The button has been locked or unlocked.
     * @param locked Lock the page object.
     * @exception MyException Error locking button.
     */
    public void lock(boolean locked)
	throws MyException
    {
	if(locked != this.locked)
	{
	    // The state is captured before the change, and the edit is added only after recording is
	    // back on. One undo therefore restores the previous lock state, and the nested setters add
	    // nothing.
	    Undo undo = new Undo(this, site, this);

	    try
	    {
		blockUndo();
		this.locked = locked;
		site.checkMenus(false);
		repaint();
	    }
	    finally
	    {
		allowUndo();
	    }

	    addUndo(undo);
	}
    }

    /**
     * Draw the border of the button that depends on its kind and shape.
     * @param g Current graphics context.
     */
    protected void paintBorder(Graphics g)
    {
	int xo = 0, yo = 0;
	Dimension size;

	if(angle != 0)
	{
	    Point offset = getRotationOffset();
	    xo = offset.x;
	    yo = offset.y;
	    size = new Dimension(width0, height0);
	}
	else
	    size = getSize();

	switch(buttonKind)
	{
	    case knInvisible:
		if(site.getTool() == 2)
		{
		    // drawRect and drawPolygon cover one pixel more than the given width and height.
		    // Reducing the size by one keeps the outline inside the component.
		    size.height--;
		    size.width--;
		    g.setColor(Color.black);
		    if(
		     		    buttonShape == shRounded
		     		    || buttonShape == shSquare
		     		    || buttonShape == shOval
		     		    || buttonOutline == null &&
                                       buttonRegion == null)
		    {
			g.drawRect(xo, yo, size.width, size.height);
		    }
		    else
		    if(buttonOutline != null)
		    {
			buttonOutline.translate(xo, yo);
			g.drawPolygon(buttonOutline);
			buttonOutline.translate(-xo, -yo);
		    }
		    else
		    {
			buttonRegion.draw(g, xo, yo);
		    }
		}
		break;

	    case knNamed:
		if(borders)
		{
		    switch(buttonShape)
		    {
			case shRounded:
			    // Two outlines one pixel apart form a bevel with the dark line lower right.
			    // Example: for width 50, the size becomes 48, the light outline spans 0 to 48 and
			    // the dark one spans 1 to 49.
			    size.height -= 2;
			    size.width -= 2;
			    g.setColor(getBorderDark());
			    g.drawRoundRect(xo + 1, yo + 1,
				size.width, size.height, roundness, roundness);
			    g.setColor(getBorderLight());
			    g.drawRoundRect(xo, yo,
				size.width, size.height, roundness, roundness);
			    break;

			case shSquare:
			    size.height -= 2;
			    size.width -= 2;
			    g.setColor(getBorderDark());
			    g.drawRect(xo + 1, yo + 1, size.width, size.height);
			    g.setColor(getBorderLight());
			    g.drawRect(xo, yo, size.width, size.height);
			    break;

			case shOval:
			    size.height -= 2;
			    size.width -= 2;
			    g.setColor(getBorderDark());
			    g.drawOval(xo + 1, yo + 1, size.width, size.height);
			    g.setColor(getBorderLight());
			    g.drawOval(xo + 0, yo + 0, size.width, size.height);
			    break;
		    }
		}
		break;

	    case knImage:
		// The placeholder outline for an image button is drawn only while the site tool is 2 and
		// no normal image is loaded.
		if(site.getTool() == 2
		    && normalImage == null)
		{
		    size.height--;
		    size.width--;
		    g.setColor(Color.black);
		    if(buttonOutline != null)
		    {
			buttonOutline.translate(xo, yo);
			g.drawPolygon(buttonOutline);
			buttonOutline.translate(-xo, -yo);
		    }
		    else
		    if(buttonRegion != null)
		    {
			buttonRegion.draw(g, xo, yo);
		    }
		    else
			g.drawRect(xo, yo, size.width, size.height);
		}
		break;
	}
    }

    /**
     * Paint the button so that we can create something that is not a standard
     * button. Pressed images override the rollover image.
     * @param g Current graphics context.
     */
    protected void paintComponent(Graphics g)
    {
	PaintImage imageToDraw = null;

	// The busy count is raised for the duration of the paint, so isBusy reports painting in
	// progress. The finally block always lowers it again and wakes any waiting thread.
	synchronized(this)
	{
	    busy++;
	}

	try
	{
	    Platform.setAntialiased(g, true);

	    ((Graphics2D) g).setRenderingHint(
		RenderingHints.KEY_RENDERING,
		RenderingHints.VALUE_RENDER_QUALITY);
	    ((Graphics2D) g).setRenderingHint(
		RenderingHints.KEY_ALPHA_INTERPOLATION,
		RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
	    ((Graphics2D) g).setRenderingHint(
		RenderingHints.KEY_COLOR_RENDERING,
		RenderingHints.VALUE_COLOR_RENDER_QUALITY);
	    ((Graphics2D) g).setRenderingHint(
		RenderingHints.KEY_DITHERING,
		RenderingHints.VALUE_DITHER_ENABLE);

	    int xo = 0, yo = 0;

    //------------------------------------------------------------------------
    //  Rotate the graphics context about the center of the button.
    //------------------------------------------------------------------------
	    if(angle != 0)
	    {
		// The context is rotated about the centre of the unrotated button, placed at the offset
		// inside the rotation square. Later drawing uses xo and yo with size set to width0 by
		// height0.
		Point offset = getRotationOffset();
		xo = offset.x;
		yo = offset.y;
		((Graphics2D) g).rotate(
		    -angle, xo + width0 / 2, yo + height0 / 2);
	    }

	//------------------------------------------------------------------------
	//  Apply horizontal and/or vertical flipping.
	//------------------------------------------------------------------------
	    if(flipH || flipV)
	    {
		AffineTransform t = null;

		// Each flip is a mirror about the component bounds. The translation by the width or height
		// keeps the mirrored drawing on screen.
		if(flipH && flipV)
		t = new AffineTransform(-1, 0, 0, -1, getWidth(), getHeight());
		else
		if(flipH)
		t = new AffineTransform(-1, 0, 0, 1, getWidth(), 0);
		else
		t = new AffineTransform(1, 0, 0, -1, 0, getHeight());

		((Graphics2D) g).transform(t);
	    }

	    Dimension size;
	    if(angle == 0)
		size = getSize();
	    else
		size = new Dimension(width0, height0);

	    switch(buttonKind)
	    {
		case knInvisible:
		    break;

		case knNamed:
		    switch(buttonShape)
		    {
			case shRounded:
			    g.setColor(getBackground());
			    g.fillRoundRect(xo, yo, size.width, size.height,
				roundness, roundness);
			    if(getText() != null)
			    {
				g.setFont(getFont());
				g.setColor(getForeground());
				// Text is centred horizontally with its ascent centred vertically, one pixel high.
				// Example: in a 100 by 30 area, a 40 wide string with ascent 12 is drawn at x 30
				// with baseline y 20.
				int sWidth = g.getFontMetrics().stringWidth(getText());
				int sHeight = g.getFontMetrics().getAscent();
				g.drawString(getText(),
				    xo + (size.width - sWidth) / 2,
				    yo + sHeight + (size.height - sHeight) / 2 - 1);
			    }
			    break;

			case shSquare:
			    g.setColor(getBackground());
			    g.fillRect(xo, yo, size.width, size.height);
			    if(getText() != null)
			    {
				g.setFont(getFont());
				g.setColor(getForeground());
				int sWidth = g.getFontMetrics().stringWidth(getText());
				int sHeight = g.getFontMetrics().getAscent();
				g.drawString(getText(),
				    xo + (size.width - sWidth) / 2,
				    yo + sHeight + (size.height - sHeight) / 2 - 1);
			    }
			    break;

			case shOutline:
			case shLasso:
			case shFlood:
			case shPolygon:
			    g.setColor(getBackground());
			    if(buttonOutline != null)
			    {
				buttonOutline.translate(xo, yo);
				g.fillPolygon(buttonOutline);
				buttonOutline.translate(-xo, -yo);
			    }
			    else
			    if(buttonRegion != null)
			    {
				buttonRegion.fill(g, xo, yo);
			    }
			    else
				g.fillRect(xo, yo, size.width, size.height);

			    if(getText() != null)
			    {
				g.setFont(getFont());
				g.setColor(getForeground());
				int sWidth = g.getFontMetrics().stringWidth(getText());
				int sHeight = g.getFontMetrics().getAscent();
				g.drawString(getText(),
				    xo + (size.width - sWidth) / 2,
				    yo + sHeight + (size.height - sHeight) / 2 - 1);
			    }
			    break;

			case shOval:
			    g.setColor(getBackground());
			    g.fillOval(xo, yo, size.width, size.height);
			    if(getText() != null)
			    {
				g.setFont(getFont());
				g.setColor(getForeground());
				int sWidth = g.getFontMetrics().stringWidth(getText());
				int sHeight = g.getFontMetrics().getAscent();
				g.drawString(getText(),
				    xo + (size.width - sWidth) / 2,
				    yo + sHeight + (size.height - sHeight) / 2 - 1);
			    }
			    break;
		    }
		    break;

		case knImage:
		    try
		    {
			// When the button is not active, only the frozen normal image is shown. When active,
			// the pressed state outranks rollover, and each branch starts the chosen image and
			// stops the other two.
			if(!activeButton())
			{
			    imageToDraw = normalImage;
			    if(normalImage != null)
				normalImage.setPlay(false, true);
			}
			else
			if(getModel().isPressed())
			{
			    if(pressedImage != null)
			    {
				imageToDraw = pressedImage;
				if(pressedImage != null)
				    pressedImage.setPlay(true, true);
				if(normalImage != null)
				    normalImage.setPlay(false, true);
				if(rolloverImage != null)
				    rolloverImage.setPlay(false, true);
			    }
			    else
			    {
				// With no pressed image, the normal image is restarted from its first frame, so
				// pressing still gives visible feedback.
				imageToDraw = normalImage;
				if(normalImage != null)
				{
				    normalImage.setPlay(true, true);
				    normalImage.replay();
				}
				if(pressedImage != null)
				    pressedImage.setPlay(false, true);
				if(rolloverImage != null)
				    rolloverImage.setPlay(false, true);
			    }
			}
			else
			if(getModel().isRollover() && rolloverImage != null)
			{
			    imageToDraw = rolloverImage;
			    if(rolloverImage != null)
				rolloverImage.setPlay(true, true);
			    if(pressedImage != null)
				pressedImage.setPlay(false, true);
			    if(normalImage != null)
				normalImage.setPlay(false, true);
			}
			else
			{
			    // A rollover with no rollover image restarts the normal image instead.
			    imageToDraw = normalImage;
			    if(normalImage != null)
			    {
				normalImage.setPlay(true, true);
				if(getModel().isRollover())
				    normalImage.replay();
			    }
			    if(pressedImage != null)
				pressedImage.setPlay(false, true);
			    if(rolloverImage != null)
				rolloverImage.setPlay(false, true);
			}
		    }
		    catch(MyException ignore){Session.logIgnoredException(ignore);}

    //----------------------------------------------------------------------
    //  Set the clip area for the graphics context.
    //----------------------------------------------------------------------
		    switch(buttonShape)
		    {
			case shOval:
			    // The cached clip already includes the rotation offset. It is reset whenever size,
			    // shape or angle changes, because a stale offset would clip the wrong area.
			    if(offsetShape == null)
			    {
				offsetShape = new MyPolygon();
				offsetShape.setOval(xo, yo, size.width, size.height);
			    }
			    ((Graphics2D) g).clip(offsetShape);
			    break;
			case shRounded:
			    if(offsetShape == null)
			    {
				offsetShape = new MyPolygon();
				offsetShape.setRoundRect(xo, yo,
				    size.width, size.height, roundness, roundness);
			    }
			    ((Graphics2D) g).clip(offsetShape);
			    break;
			case shOutline:
			case shLasso:
			case shFlood:
			case shPolygon:
			    if(buttonOutline != null)
				((Graphics2D) g).clip(AffineTransform.getTranslateInstance(xo, yo).createTransformedShape(buttonOutline));
			    break;
		    }

		//-------------------------------------------------------------------
		//   Draw the image at the button offset, or the missing icon.
		//-------------------------------------------------------------------
		    if(imageToDraw == null)
		    {
			paintMissingIcon(g);
		    }
		    else
		    {
			imageToDraw.paint(
			    g, xo, yo, size.width, size.height, true);
		    }
		    break;
	    }
	    // Press highlighting is drawn only while the site tool is 1. The context is already
	    // rotated here, so invertImage is told not to rotate again.
	    if(getModel().isPressed() && (highlightImage() &&
                                   site.getTool() == 1))
	    {
		invertImage(g, true);
	    }
	}
	finally
	{
	    decrementBusy();
	}
    }

    /**
     * Paint an indication that the icon is unavailable. This routine is
     * overridden by subclasses.
     * @param g Current graphics context.
     */
    public void paintMissingIcon(Graphics g)
    {
    }

    /**
     * Set up the button from a scrap.
     * @param newObject Input frame of object.
     * @return Was the paste successful?
     * @exception MyException Error reading object.
     */
    public boolean pasteObject(ScrapInputFrame newObject)
	throws MyException
    {
	Color color;
	ScrapInputFrame workFrame;

	try
	{
	    blockUndo();

	    color = newObject.getColor("bkcl");
	    if(color != null)
		setBackground(color);

	    borderDark = color.darker();
	    borderLight = color.brighter();

	    color = newObject.getColor("fgcl");
	    if(color != null)
		setForeground(color);

	    Font font = newObject.getFont("font");
	    if(font != null)
		setFont(font);

	    workFrame = newObject.findFrame(EventListener.getFrameID());
	    if(workFrame != null)
	    {
		actions =
		    new EventListener(
			SiteAction.PAGE_OBJECT,
			site,
			ownerObject.getPage(),
			ownerObject,
			null,
			ownerPane,
			false);
		actions.pasteObject(workFrame);
	    }

	    // A scrap without kind or shape is rejected by returning false.
	    Integer i = newObject.getInt("bknd");
	    if(i == null)
	    {
		allowUndo();
		return false;
	    }
	    setButtonKind(i.intValue());

	    i = newObject.getInt("shap");
	    if(i == null)
	    {
		allowUndo();
		return false;
	    }
	    setButtonShape(i.intValue());

	    Double d = newObject.getDouble("angl");
	    if(d != null)
	    {
		setAngle(d.doubleValue(), false);
	    }

	    setText(newObject.getString("text"));

	    workFrame = newObject.findFrame("poly");
	    if(workFrame != null)
	    {
		buttonOutline = new MyPolygon();
		int npoints = workFrame.readInt();
		for(int j = 0; j < npoints; j++)
		    buttonOutline.addPoint(workFrame.readInt(), workFrame.readInt());
	    }

	    workFrame = newObject.findFrame(Region.getFrameID());
	    if(workFrame != null)
	    {
		buttonRegion = new Region();
		buttonRegion.pasteObject(workFrame);
	    }

    //------------------------------------------------------------------------
    //  Read the state flags.
    //------------------------------------------------------------------------
	    i = newObject.getInt("flgs");
	    // Crop and highlight are reset to their defaults first, so a scrap without flags does not
	    // keep the button's previous settings.
	    setCropImage(false);
	    setHighlightImage(true);

	    if(i != null)
	    {
		int flags = i.intValue();
		if((flags & 0x1) != 0)
		    setCropImage(true);
		if((flags & 0x2) != 0)
		    setHighlightImage(false);
		// lock runs while recording is blocked, so pasting a locked button adds no undo edit.
		if((flags & 0x4) != 0)
		    lock(true);
		if((flags & 0x8) != 0)
		    setHidden(true);
		if((flags & 0x10) != 0)
		    setShowBorders(false);
		if((flags & 0x20) != 0)
		    flipH = true;
		if((flags & 0x40) != 0)
		    flipV = true;
	    }

	    String str = newObject.getString("text");
	    if(str != null)
	    {
		setText(str);
	    }

	    try
	    {
    //------------------------------------------------------------------------
    //  Use the original image if it exists, otherwise the cached copy.
    //------------------------------------------------------------------------
		str = newObject.getString("inrm");
		// The original image is used when it still exists; otherwise the cached copy stored with
		// the scrap is used.
		if(str != null && FileNames.exists(site, site.getZipFile(), null, new URL(str)))
		    setNormalImage(new URL(str), true, false);
		else
		{
		    str = newObject.getString("cnrm");
		    if(str != null)
			setNormalImage(new URL(str), true, false);
		}

		str = newObject.getString("iprs");
		if(str != null && FileNames.exists(site, site.getZipFile(), null, new URL(str)))
		    setPressedImage(new URL(str), true, false);
		else
		{
		    str = newObject.getString("cprs");
		    if(str != null)
			setPressedImage(new URL(str), true, false);
		}

		str = newObject.getString("irol");
		if(str != null && FileNames.exists(site, site.getZipFile(), null, new URL(str)))
		    setRolloverImage(new URL(str), true, false);
		else
		{
		    str = newObject.getString("crol");
		    if(str != null)
			setRolloverImage(new URL(str), true, false);
		}
		// Images were just set with resize false, so they are scaled to the pasted size here.
		resizeIcons();
	    }
	    catch(IOException catchAll)
	    {
		allowUndo();
		throw new MyException(catchAll, MyException.oom);
	    }
	}
	finally
	{
	    allowUndo();
	}
	return true;
    }

    /**
     * Cache the button images and preload the media of the actions.
     * @exception MyException Error caching media.
     */
    public void preloadMedia()
	throws MyException
    {
	if(normalURL != null)
	{
	    site.getCache().cacheURL(normalURL);
	}

	if(pressedURL != null)
	{
	    site.getCache().cacheURL(pressedURL);
	}

	if(rolloverURL != null)
	{
	    site.getCache().cacheURL(rolloverURL);
	}

	if(actions != null)
	{
	    actions.preloadMedia();
	}
    }

    /**
     * Print the button centered in the imageable area of the page, scaled down
     * if it does not fit.
     * @param g Graphics context of page.
     * @param pageFormat Format of printed page.
     */
    public void print(Graphics g, PageFormat pageFormat)
    {
	// The button is scaled down only when it does not fit the imageable area. Example: 800 by 200
	// on a 400 by 300 area gives scale 0.5. It is then centred, here 0 across and 100 down from
	// the imageable origin.
	if(pageFormat.getImageableWidth() < getWidth() || pageFormat.getImageableHeight() < getHeight())
	    printScale =
		Math.min(
		    pageFormat.getImageableWidth() / getWidth(),
		    pageFormat.getImageableHeight() / getHeight());
	else
	    printScale = 1;

	g.translate(
	    (int) pageFormat.getImageableX()
		+ (int) (pageFormat.getImageableWidth() - getWidth() * printScale) / 2,
	    (int) pageFormat.getImageableY()
		+ (int) (pageFormat.getImageableHeight() - getHeight() * printScale) / 2);
	print(g);
    }

    /**
     * The graphics context has already been oriented to print at the correct
     * offset
     * @param g Graphics context of page.
     */
    public void print(Graphics g)
    {
	// This relies on printScale having been set by print(Graphics, PageFormat). Any failure while
	// drawing the scaled image is ignored.
	if(printScale == 1)
	    super.print(g);
	else	    
        {    
	  try
	  {	
	  WolfImage image = getImage();
	  image.setSize((int) (printScale * getWidth()), (int) (printScale * getHeight()));
	  g.drawImage(image.getImage(), 0, 0, this);
	  }
	  catch(Throwable ignore){} 
        }
	
    }

    /**
     * Read an object from the input stream.
     * @param newObject Input frame of object.
     * @param zipInput Media file accessors and creator.
     * @exception IOException Error reading object frames.
     * @exception MyException Information transfer error.
     */
    public void readObject(InputFrame newObject, ZipInput zipInput)
    	throws IOException, MyException
    {
	Color color;
	InputFrame workFrame;

	// The busy count covers the whole read, so isBusy is true while the button is being loaded.
	synchronized(this)
	{
	    busy++;
	}

	try
	{
	    blockUndo();

	    color = newObject.getColor("bkcl");
	    if(color != null)
		setBackground(color);

	    borderDark = color.darker();
	    borderLight = color.brighter();

	    color = newObject.getColor("fgcl");
	    if(color != null)
		setForeground(color);

	    Font font = newObject.getFont("font");
	    if(font != null)
		setFont(font);

	    // A button read from a project always gets actions; a new empty listener is made when no
	    // action frame is stored.
	    workFrame = newObject.findFrame(EventListener.getFrameID());
	    if(workFrame != null)
	    {
		actions =
		    new EventListener(
			SiteAction.PAGE_OBJECT,
			site,
			ownerObject.getPage(),
			ownerObject,
			null,
			ownerPane,
			false);
		actions.readObject(workFrame, zipInput);
	    }
	    else
		actions =
		    new EventListener(
			SiteAction.PAGE_OBJECT,
			site,
			ownerObject.getPage(),
			ownerObject,
			null,
			ownerPane,
			true);

	    Integer i = newObject.getInt("bknd");
	    if(i == null)
	    {
		// Kind and shape are required. A missing frame aborts the read, and the finally block
		// still restores the undo and busy counts.
		throw new IOException();
	    }
	    setButtonKind(i.intValue());

	    i = newObject.getInt("shap");
	    if(i == null)
	    {
		throw new IOException();
	    }
	    setButtonShape(i.intValue());

	//--------------------------------------------------------------------
	//  If the angle is not present, it is assumed to be 0.
	//--------------------------------------------------------------------
	    Double d = newObject.getDouble("angl");
	    if(d != null)
	    {
		setAngle(d.doubleValue(), false);
	    }

	//--------------------------------------------------------------------
	//  Read the text for the button. If no text is present, use the object
	//  name by default.
	//--------------------------------------------------------------------
	    String str;
	    // A missing text frame falls back to the object name.
	    workFrame = newObject.findFrame("text");
	    if(workFrame == null)
		str = objectName;
	    else
		str = workFrame.readString();
	    setText(str);

	//---------------------------------------------------------------------
	//  If the outline is present, it is a point count followed by the
	//  points.
	//---------------------------------------------------------------------
	    workFrame = newObject.findFrame("poly");
	    if(workFrame != null)
	    {
		buttonOutline = new MyPolygon();
		int npoints = workFrame.readInt();
		for(int j = 0; j < npoints; j++)
		    buttonOutline.addPoint(workFrame.readInt(), workFrame.readInt());
	    }

	    workFrame = newObject.findFrame(Region.getFrameID());
	    if(workFrame != null)
	    {
		buttonRegion = new Region();
		buttonRegion.readObject(workFrame, zipInput);
	    }

	//---------------------------------------------------------------------
	//  A region bitmap is converted to an outline.
	//---------------------------------------------------------------------
	    workFrame = newObject.findFrame("regn");
	    // A "regn" frame is turned into an outline and the region is dropped, so it replaces any
	    // outline or region read above.
	    if(workFrame != null)
	    {
		int vWidth = workFrame.readInt();
		int vHeight = workFrame.readInt();
		byte[] bits = workFrame.readByteArray();

		buttonRegion = new Region(bits, vWidth, vHeight, false, true);
		buttonOutline = buttonRegion.toPolygon();
		buttonRegion = null;
	    }

    //------------------------------------------------------------------------
    //  Read the state flags.
    //------------------------------------------------------------------------
	    i = newObject.getInt("flgs");
	    setCropImage(false);
	    setHighlightImage(true);

	    if(i != null)
	    {
		int flags = i.intValue();
		if((flags & 0x1) != 0)
		    setCropImage(true);
		if((flags & 0x2) != 0)
		    setHighlightImage(false);
		if((flags & 0x4) != 0)
		    lock(true);
		if((flags & 0x8) != 0)
		    setHidden(true);
		if((flags & 0x10) != 0)
		    setShowBorders(false);
		if((flags & 0x20) != 0)
		    flipH = true;
		if((flags & 0x40) != 0)
		    flipV = true;
	    }

	    str = newObject.getString("text");
	    if(str != null)
	    {
		setText(str);
	    }

    //-----------------------------------------------------------------------
    //  Fetch the three button URLs. The images are only loaded now if the
    //  site loads all media at start.
    //-----------------------------------------------------------------------
	    urlsLoaded = false;

	    try
	    {
    		// A URL that cannot be resolved is reported and left null, and reading continues with
    		// the next one.
    		normalURL = newObject.getURL(site, zipInput, "inrm");
	    }
	    catch(MyException me)
	    {
		me.reportError();
		normalURL = null;
	    }

	    try
	    {
    		pressedURL = newObject.getURL(site, zipInput, "iprs");
	    }
	    catch(MyException me)
	    {
		me.reportError();
		pressedURL = null;
	    }

	    try
	    {
    		rolloverURL = newObject.getURL(site, zipInput, "irol");
	    }
	    catch(MyException me)
	    {
		me.reportError();
		rolloverURL = null;
	    }

	    // Images are loaded now only when the site load method is 1. Otherwise loadImages loads
	    // them on first use because urlsLoaded is false.
	    if(site.loadMethod() == 1)
	    {
		loadImages();
	    }
	}
	finally
	{
	    allowUndo();
	    decrementBusy();
	}
    }

    /**
     * Record a saved image so that it is not written in duplicate.
     * @param oldName Original image.
     * @param newName Saved image.
     */
    private void recordSavedURL(URL oldName, URL newName)
    {
	// The first mapping recorded for an original name is kept, and later ones are ignored.
	for(int i = 0; i < savedImages.size(); i++)
	{
	    SavedImage saved = (SavedImage) savedImages.elementAt(i);
	    if(saved.oldName.toString().equals(oldName.toString()))
		return;
	}
	SavedImage saved = new SavedImage();
	saved.oldName = oldName;
	saved.newName = newName;
	savedImages.add(saved);
    }

    /**
     * Remap the IDs used by our actions.
     * @param toID Old ID.
     * @param mask New ID.
     */
    public void remap(long toID, long mask)
    {
	if(actions != null)
	{
	    actions.remap(toID, mask);
	}
    }

    /**
     * The button is removed from its pane.
     * @param restore Flush the actions and media?
     * @exception MyException Error removing the button.
     */
    public void removeYourself(boolean restore)
	throws MyException
    {
	stopPageActions();
	if(actions != null)
	{
	    if(restore)
		actions.flushActions();
	    actions.removeActionComponents(restore);
	}
	try
	{
	    // A synthetic exit event clears any rollover state before the button leaves its pane. A
	    // NullPointerException from the handler is ignored.
	    super.processMouseEvent(
		new MouseEvent(this, MouseEvent.MOUSE_EXITED, 0L, 0, 0, 0, 1, false));
	}
	catch(NullPointerException ignore){}
	// ownerPane must be set before this runs.
	ownerPane.remove(this);

	// Media is released only when restoring, and only after the button has been removed.
	if(restore)
	    flush();
    }

    /**
     * If the button size gets changed by any routine, then we need to resize
     * the button images.
     * @throws MyException Error in image.
     */
    public void resizeIcons()
    	throws MyException
    {
	// Images are rescaled only once they are loaded, and only if they are scaled rather than
	// cropped, or if the shape is irregular. The outline or region is scaled to width0 by height0
	// first, so that the masks fit.
	if(urlsLoaded && (!cropImageFlag || isIrregularShape()))
	{
	    int x, y;
	    x = width0;
	    y = height0;
	    if(buttonOutline != null)
		buttonOutline.setSize(x, y);
	    else
	    if(buttonRegion != null)
		buttonRegion.setSize(x, y);
	    resizeImage(normalImage);
	    resizeImage(pressedImage);
	    resizeImage(rolloverImage);
	    setOpacity();
	    repaint();
	}
    }

    /**
     * Resize an image to the button size and mask it for irregular shapes.
     * @param resize Image to resize.
     * @throws MyException Error in image.
     */
    protected void resizeImage(PaintImage resize)
    	throws MyException
    {
	// Images are always scaled to the unrotated size, and irregular shapes are masked with the
	// outline, or with the region when there is no outline.
	if((!cropImageFlag || isIrregularShape()) && resize != null)
	{
	    resize.setSize(width0, height0);
	    if(isIrregularShape())
	    {
		if(buttonOutline != null)
		    resize.maskImage(buttonOutline);
		else
		if(buttonRegion != null)
		    resize.maskImage(buttonRegion);
	    }
	    // The zero delay asks for an immediate repaint of the unrotated area.
	    repaint(0, 0, 0, width0, height0);
	}
    }

    /**
     * Replace and initialize the actions of the button.
     * @param newActions Actions that we are setting.
     * @throws MyException Error loading media from actions.
     */
    public void setActions(EventListener newActions)
	throws MyException
    {
	// The undo snapshot is taken before the old listener is detached.
	addUndo();
	if(actions != newActions)
	{
	    // The old listener is removed from the action components, from the owner's mouse listeners
	    // and from the site's action registry. The new listener is added to all three.
	    if(actions != null)
	    {
		actions.removeActionComponents(true);
		actions.removeMouseListener(ownerObject, null);
		site.removeAction(actions.getActions().getID());
	    }

	//------------------------------------------------------------------------
	//  Install the actions.
	//------------------------------------------------------------------------
	    actions = newActions;

	//------------------------------------------------------------------------
	//  If actions exist, initialize them.
	//------------------------------------------------------------------------
	    if(actions != null)
	    {
		actions.initActions(ownerPane);
		actions.addMouseListener(
		    3, ownerObject, null, null);
		site.addAction(actions.getActions());
	    }
	}
    }

    /**
     * Set the rotation angle.
     * @param angle Angle to set.
     * @param undo Do we add an undo?
     */
    public void setAngle(double angle, boolean undo)
    {
	if(undo)
	    addUndo();

	setAngleWorker(angle);
	site.setDirty(true);
	repaint();
    }

    /**
     * Set the angle and adjust the location and size of the button.
     * @param requested Requested new Angle;
     */
    private void setAngleWorker(double requested)
    {
	// Both cached shapes are built at the current offset and size, so they are discarded whenever
	// the angle changes.
	offsetShape = null;
	shape = null;
	// The offset depends only on width0 and height0, so it is the same whether rotation is being
	// added or removed. That keeps the centre of the button fixed on the page.
	Point offset = getRotationOffset();
	Point location = getLocation();

    //------------------------------------------------------------------------
    //  When a rotation is added, the button grows to the rotation size.
    //------------------------------------------------------------------------
	if(requested != 0 && angle == 0)
	{
	    // Growing to the square moves the corner up and left by the offset. Example: a 30 by 40
	    // button at (100, 100) becomes 50 by 50 at (90, 95), and removing the rotation moves it
	    // back. A change between two nonzero angles leaves the bounds as they are.
	    setLocation(location.x - offset.x, location.y - offset.y);
	    int size = getRotationSize();
	    super.setSize(size, size);
	}

    //------------------------------------------------------------------------
    //  If the angle has been made zero, then we adjust to our normal size.
    //------------------------------------------------------------------------
	else
	if(requested == 0 && angle != 0)
	{
		setLocation(location.x + offset.x, location.y + offset.y);
		super.setSize(width0, height0);
	}

	angle = requested;
    }

    /**
     * Set the background color. We also set up the default dark and light
     * borders to go with the button.
     * @param c Color to set.
     */
    public void setBackground(Color c)
    {
	addUndo();
	super.setBackground(c);
	// darker and brighter are called on c, so c must not be null.
	borderDark = c.darker();
	borderLight = c.brighter();
    }

    /**
     * Set the dark border color of a default button.
     * @param c Set the dark color for default button.
     */
    public void setBorderDark(Color c)
    {
	borderDark = c;
	repaint();
    }

    /**
     * Set the light border color of a default button.
     * @param c Set the light color for default button.
     */
    public void setBorderLight(Color c)
    {
	borderLight = c;
	repaint();
    }

    /**
     * Set the kind of button.
     * @param kind Kind of button.
     */
    public void setButtonKind(int kind)
    {
	addUndo();
	if(kind != buttonKind)
	{
	    buttonKind = kind;
	    switch(buttonKind)
	    {
		// Making the button named or invisible drops all three image URLs. The loaded images are
		// not flushed here.
		case knNamed:
		    setOpaque(true);
		    setText(objectText);
		    normalURL = null;
		    pressedURL = null;
		    rolloverURL = null;
		    break;
		case knImage:
		    setOpaque(true);
		    // Image buttons show no text. The stored text is kept, and restored when the button
		    // becomes named again.
		    super.setText(null);
		    break;
		case knInvisible:
		    setOpaque(false);
		    normalURL = null;
		    pressedURL = null;
		    rolloverURL = null;
		    break;
	    }
	}
    }

    /**
     * This routine will set the button outline. The coordinates relate to the
     * page; the button is moved and resized to the outline bounds.
     * @param mask Outline of the button.
     * @exception MyException Error initializing image.
     */
    public void setButtonOutline(MyPolygon mask)
    	throws MyException
    {
	if(isIrregularShape())
	{
	    addUndo();
	    MyPolygon shape = mask;
	    // A null mask clears the outline but keeps any region.
	    if(mask != null)
	    {
		// The mask is in page coordinates. The button moves to the mask's bounds, and the clone is
		// shifted to the button's corner. Example: bounds (120, 80, 60, 40) put the button at
		// (120, 80) and shift the outline by (-120, -80).
		shape = (MyPolygon) mask.clone();
		Rectangle bounds = shape.getBounds();
		int x = bounds.x;
		int y = bounds.y;
		shape.translate(-x, -y);
		setLocation(x, y);
		if(bounds.width != getWidth() || bounds.height != getHeight())
		{
		    setSize(bounds.width, bounds.height);
		    resizeIcons();
		}
		buttonRegion = null;
	    }
	    buttonOutline = shape;

	    // Each loaded image is reloaded, resized and masked with the new outline.
	    if(normalImage != null)
	    {
		normalImage.flush();
		normalImage.setSize(getWidth(), getHeight());
		normalImage.maskImage(buttonOutline);
	    }

	    if(pressedImage != null)
	    {
		pressedImage.flush();
		pressedImage.setSize(getWidth(), getHeight());
		pressedImage.maskImage(buttonOutline);
	    }

	    if(rolloverImage != null)
	    {
		rolloverImage.flush();
		rolloverImage.setSize(getWidth(), getHeight());
		rolloverImage.maskImage(buttonOutline);
	    }
	}
    }

    /**
     * This routine will set the button region. The coordinates relate to the
     * page; the button is moved and resized to the region bounds.
     * @param region Region occupied by button.
     * @exception MyException Error initializing image.
     */
    public void setButtonRegion(Region region)
    	throws MyException
    {
	if(isIrregularShape())
	{
	    addUndo();
	    Region shape = region;
	    if(region != null)
	    {
		shape = (Region) region.clone();
		Rectangle bounds = shape.getBounds();
		int x = bounds.x;
		int y = bounds.y;
		shape.translate(-x, -y);
		setLocation(x, y);
		if(bounds.width != getWidth() || bounds.height != getHeight())
		{
		    setSize(bounds.width, bounds.height);
		    resizeIcons();
		}
		buttonOutline = null;
	    }
	    buttonRegion = shape;

	//-------------------------------------------------------------------
	// The button has changed shape, so the images are masked again.
	//-------------------------------------------------------------------
	    if(normalImage != null)
	    {
		normalImage.flush();
		normalImage.setSize(getWidth(), getHeight());
		normalImage.maskImage(buttonRegion);
	    }

	    if(pressedImage != null)
	    {
		pressedImage.flush();
		pressedImage.setSize(getWidth(), getHeight());
		pressedImage.maskImage(buttonRegion);
	    }

	    if(rolloverImage != null)
	    {
		rolloverImage.flush();
		rolloverImage.setSize(getWidth(), getHeight());
		rolloverImage.maskImage(buttonRegion);
	    }
	}
    }

    /**
     * This routine will set the button shape.
     * @param newShape Shape to use for button
     */
    public void setButtonShape(int newShape)
    {
	// Cached clip shapes depend on the shape, so they are discarded. The images are flushed so
	// that they are reloaded for it.
	offsetShape = null;
	shape = null;
	addUndo();
	buttonShape = newShape;

	if(normalImage != null)
	{
	    normalImage.flush();
	}
	if(rolloverImage != null)
	{
	    rolloverImage.flush();
	}
	if(pressedImage != null)
	{
	    pressedImage.flush();
	}
	setOpacity();
    }

    /**
     * This routine allows you to specify whether or not the button images
     * should be cropped to the final button size, or scaled.
     * @param crop Crop flag.
     */
    public void setCropImage(boolean crop)
    {
	cropImageFlag = crop;
    }

    /**
     * Set the font unless the button is locked.
     * @param font New font to set.
     */
    public void setFont(Font font)
    {
    //------------------------------------------------------------------------
    //  Ignore any font adjustments when the button is locked. We beep except
    //  on operating system versions 10.1 and 10.2 and their point releases.
    //------------------------------------------------------------------------
	if(isLocked())
	{
	    // Font changes on a locked button are ignored with a beep. There is no beep when Platform
	    // reports OS 3 with version 10.1 or 10.2 or one of their point releases (not 10.10 and up).
	    boolean beep = true;
	    if(Platform.getOS() == Platform.osOSX)
	    {
		String osVersion = Platform.getOSVersion();
		if(osVersion != null)
		    beep = !osVersion.matches("10\\.[12](\\..*)?");
	    }
	    if(beep)
		Toolkit.getDefaultToolkit().beep();
	    return;
	}
	// The undo edit is added only when the font actually changes.
	addUndo();
	super.setFont(font);
    }

    /**
     * This routine sets the name of the font family to be used for this button.
     * @param family Name of font to use.
     */
    public void setFontFamily(String family)
    {
	setFont(new Font(family, getFont().getStyle(), getFont().getSize()));
    }

    /**
     * This routine will set the font size.
     * @param size Size of font.
     */
    public void setFontSize(int size)
    {
	setFont(getFont().deriveFont((float) size));
    }

    /**
     * This routine will set or clear a font style.
     * @param attribute Attribute to set: 1 for bold, 2 for italic.
     * @param set True if the attribute should be set.
     */
    public void setFontStyle(int attribute, boolean set)
    {
	int currentStyle = getFont().getStyle();
	int flag = 0;

	// An attribute other than 1 or 2 leaves the style unchanged, although setFont still records an
	// undo edit.
	switch(attribute)
	{
	    case 1:
		flag = Font.BOLD;
		break;
	    case 2:
		flag = Font.ITALIC;
		break;
	}
	if(set)
	    currentStyle |= flag;
	else
	    currentStyle &= ~flag;
	setFont(getFont().deriveFont(currentStyle));
    }

    /**
     * Set the foreground color.
     * @param c Color to set.
     */
    public void setForeground(Color c)
    {
	addUndo();
	super.setForeground(c);
    }

    /**
     * Hide the button. A hidden button is still shown outside display mode.
     * @param newHidden New hidden state.
     */
    public void setHidden(boolean newHidden)
    {
	if(hidden != newHidden)
	{
	    addUndo();
	    hidden = newHidden;
	    // The visibility rule here uses tool 1, while showYourself uses tool 2.
	    setVisible(
		(!(site.getTool() == 1
		    && hidden)));
	}
    }

    /**
     * Should the image be highlighted when it is pressed?
     * @param highlight New state for highlight.
     */
    public void setHighlightImage(boolean highlight)
    {
	highlightFlag = highlight;
    }

    /**
     * Set the button size to the largest size of its images, unless the
     * button has an irregular shape.
     */
    private void setImageButtonSize()
    {
	offsetShape = null;
	shape = null;
	if(!isIrregularShape())
	{
	    // Width and height are each the largest among the loaded images. Example: normal 80 by 20
	    // and pressed 60 by 30 give 80 by 30. Without an image of positive size, the size is left
	    // unchanged.
	    int width = 0;
	    int height = 0;

	    if(normalImage != null)
	    {
		width = normalImage.getWidth();
		height = normalImage.getHeight();
	    }

	    if(pressedImage != null)
	    {
		int iWidth = pressedImage.getWidth();
		if(iWidth > width)
		    width = iWidth;
		int iHeight = pressedImage.getHeight();
		if(iHeight > height)
		    height = iHeight;
	    }

	    if(rolloverImage != null)
	    {
		int iWidth = rolloverImage.getWidth();
		if(iWidth > width)
		    width = iWidth;
		int iHeight = rolloverImage.getHeight();
		if(iHeight > height)
		    height = iHeight;
	    }

	    if(width > 0 && height > 0)
		setSize(width, height);
	}
    }

    /**
     * Set the name of the button.
     * @param name Name to be assigned to the button.
     */
    public void setName(String name)
    {
	addUndo();
	if(name != null)
	    objectName = name;
	site.setDirty(true);
	site.notifyPageChangeListeners();
    }

    /**
     * Assign the normal state image from an edited image.
     * @param source Replacement image for normal state.
     * @exception MyException Error accessing images.
     */
    public void setNormalImage(Image source)
    	throws MyException
    {
	// Setting an edited image records no undo edit and does not resize the button.
	normalImage = new PaintImage(site.getCache(), this, source);
	normalURL = normalImage.getURL();
    }

    /**
     * Set the normal state image if it has changed.
     * @param newImage URL to new image file.
     * @exception MyException Error accessing images.
     */
    public void setNormalImage(URL newImage)
    	throws MyException
    {
	// The image is replaced only when the URL differs, or when either URL is null.
	if(newImage == null || normalURL == null || !newImage.equals(normalURL))
	    setNormalImage(newImage, false, true);
    }

    /**
     * Set the normal state image.
     * @param newImage URL to new image file.
     * @param reload Load the image even if the URL is unchanged.
     * @param resize Resize the button to its images.
     * @exception MyException Error accessing images.
     */
    public void setNormalImage(URL newImage, boolean reload, boolean resize)
    	throws MyException
    {
	// Clearing the URL makes the comparison below fail, so the image loads again even when the URL
	// is unchanged.
	if(reload)
	    normalURL = null;

	try
	{
	    if(newImage == null || normalURL == null || !newImage.equals(normalURL))
	    {
		addUndo();
		normalURL = newImage;
		if(normalURL != null)
		{
		    site.setToolTipInfo(Local.get("mscLoadingButton", newImage.toString()));
		    // The image is always loaded from the cache copy of the URL, while normalURL keeps the
		    // original address.
		    URL cachedFile = site.getCache().cacheURL(normalURL);

		    PaintImage image = new PaintImage(site.getCache(), this, cachedFile);

		    if(image != null)
		    {
			if(normalImage != null)
			    normalImage.flush();
			normalImage = image;
			// Resizing to the image is optional; the image is always scaled to the current button
			// size afterwards.
			if(resize)
			    setImageButtonSize();
			resizeImage(normalImage);
			if(buttonKind == knImage)
			    super.setText(null);
		    }
		}
		else
		{
		    normalImage = null;
		}
	    }
	}
	catch(AccessControlException ignore){}
	finally
	{
	    site.setToolTipInfo("");
	}
	setOpacity();
    }

    /**
     * The button is opaque only when it is a square named button that crops
     * its images.
     */
    protected void setOpacity()
    {
	// Every other combination is non-opaque, so the pane behind shows through rounded, irregular
	// and uncropped image areas.
	setOpaque(
	    buttonKind == knNamed
		&& buttonShape == shSquare
		&& cropImage());
    }

    /**
     * Set the page object that owns this button.
     * @param ownerObject Page Object owning this button.
     */
    public void setOwnerObject(PageObject ownerObject)
    {
	this.ownerObject = ownerObject;
    }

    /**
     * Set the pane that holds this button.
     * @param c Pane of the button.
     */
    public void setPane(Container c)
    {
	ownerPane = c;
    }

    /**
     * Set the pressed state image.
     * @param newImage URL to new image file.
     * @exception MyException Error accessing images.
     */
    public void setPressedImage(URL newImage)
    	throws MyException
    {
	setPressedImage(newImage, false, true);
    }

    /**
     * Set the pressed state image.
     * @param newImage URL to new image file.
     * @param reload Load the image even if the URL is unchanged.
     * @param resize Resize the button to its images.
     * @exception MyException Error accessing images.
     */
    public void setPressedImage(URL newImage, boolean reload, boolean resize)
    	throws MyException
    {
	if(reload)
	    pressedURL = null;

	try
	{
	    if(newImage == null || pressedURL == null || !newImage.equals(pressedURL))
	    {
		addUndo();
		pressedURL = newImage;
		if(pressedURL != null)
		{
		    site.setToolTipInfo(Local.get("mscLoadingButton", newImage.toString()));
		    PaintImage image = new PaintImage(
			site.getCache(),
			this,
			site.getCache().cacheURL(pressedURL));

		    if(image != null)
		    {
			if(pressedImage != null)
			{
			    pressedImage.flush();
			}
			pressedImage = image;
			if(resize)
			    setImageButtonSize();
			resizeImage(pressedImage);
			if(buttonKind == knImage)
			    super.setText(null);
		    }
		}
		else
		{
		    pressedImage = null;
		}
	    }
	}
	catch(AccessControlException ignore){}
	finally
	{
	    site.setToolTipInfo("");
	}
	setOpacity();
    }

    /**
     * Set the image shown while the mouse is hovering over the button.
     * @param newImage URL to new image file.
     * @exception MyException Error accessing images.
     */
    public void setRolloverImage(URL newImage)
    	throws MyException
    {
	setRolloverImage(newImage, false, true);
    }

    /**
     * Set the image shown while the mouse is hovering over the button.
     * @param newImage URL to new image file.
     * @param reload Load the image even if the URL is unchanged.
     * @param resize Resize the button to its images.
     * @exception MyException Error accessing images.
     */
    public void setRolloverImage(URL newImage, boolean reload, boolean resize)
    	throws MyException
    {
	if(reload)
	    rolloverURL = null;

	try
	{
	    if(newImage == null || rolloverURL == null || !newImage.equals(rolloverURL))
	    {
		addUndo();
		rolloverURL = newImage;
		if(rolloverURL != null)
		{
		    site.setToolTipInfo(Local.get("mscLoadingButton", newImage.toString()));
		    PaintImage image = new PaintImage(
			site.getCache(),
			this,
			site.getCache().cacheURL(rolloverURL));

		    if(image != null)
		    {
			if(rolloverImage != null)
			{
			    rolloverImage.flush();
			}
			rolloverImage = image;
			if(resize)
			    setImageButtonSize();
			resizeImage(rolloverImage);
			if(buttonKind == knImage)
			    super.setText(null);
		    }
		}
		else
		{
		    rolloverImage = null;
		}
	    }
	}
	catch(AccessControlException ignore){}
	finally
	{
	    site.setToolTipInfo("");
	}
	setOpacity();
    }

    /**
     * Set whether the borders of the button are drawn.
     * @param showBorders Should a border be drawn around the button?
     */
    public void setShowBorders(boolean showBorders)
    {
	if(borders != showBorders)
	{
	    addUndo();
	    borders = showBorders;
	    repaint();
	}
    }

    /**
     * Do we show the caret. Used only for TextObject and derived classes.
     * @param showCaret Whether to show the caret.
     */
    public void setShowCaret(boolean showCaret)
    {
    }

    /**
     * Set the unrotated size of the button. A rotated button gets the square
     * rotation size.
     * @param nw Width of new bounding box.
     * @param nh Height of new bounding box.
     */
    public void setSize(int nw, int nh)
    {
	offsetShape = null;
	shape = null;
	// width0 and height0 always hold the unrotated size. The component itself gets the rotation
	// square while the button is rotated.
	height0 = nh;
	width0 = nw;

    //------------------------------------------------------------------------
    //  We check to see if the angle is 0. If so, we set to the actual size of
    //  the button, otherwise set its rotation size.
    //------------------------------------------------------------------------
	if(angle == 0)
	    super.setSize(nw, nh);
	else
	    super.setSize(getRotationSize(), getRotationSize());
    }

    /**
     * Set the unrotated size of the button.
     * @param d New size.
     */
    public void setSize(Dimension d)
    {
	offsetShape = null;
	shape = null;
	height0 = d.height;
	width0 = d.width;

    //------------------------------------------------------------------------
    //  We check to see if the angle is 0. If so, we set to the actual size of
    //  the button, otherwise set its rotation size.
    //------------------------------------------------------------------------
	if(angle == 0)
	    super.setSize(width0, height0);
	else
	    super.setSize(getRotationSize(), getRotationSize());
    }

    /**
     * Set the text of the button.
     * @param text Text to set.
     */
    public void setText(String text)
    {
	// getText reads objectText, so it must be set before the superclass text.
	addUndo();
	objectText = text;
	super.setText(text);
    }

    /**
     * Recheck the media URLs against the index of the current zip file and
     * pass the new zip file to the actions.
     * @param newZip New zip file.
     */
    public void setZipFile(ZipInput newZip)
    {
	// Each image URL is checked again against the index of the current zip file.
	normalURL = site.getZipFile().checkIndex(normalURL);
	pressedURL = site.getZipFile().checkIndex(pressedURL);
	rolloverURL = site.getZipFile().checkIndex(rolloverURL);

	// actions must not be null here.
	actions.setZipFile(newZip);
    }

    /**
     * Should the borders of the button be shown (only for rounded, square and
     * oval buttons).
     * @return Should a border be drawn around the button?
     */
    public boolean showBorders()
    {
	return borders;
    }

    /**
     * Show the button unless it is hidden; hidden buttons are shown in design
     * mode.
     */
    public void showYourself()
    {
	// A hidden button is visible only while the site tool is 2.
	setVisible(!hidden || site.getTool() == 2);
    }

    /**
     * Start the actions of the button.
     * @exception MyException Error starting actions.
     */
    public void start()
	throws MyException
    {
	if(actions != null)
	{
	    actions.start();
	}
    }

    /**
     * Before saving the page, reset the list of saved images so that images
     * are not written in duplicate.
     * @param newMediaFolder Are we saving to a new media folder?
     */
    public void startSave(boolean newMediaFolder)
    {
	// The saved-image list is static, so duplicates are recognised across every button in one
	// save. It starts as null, so this must run before the first writeObject.
	savedImages = new Vector();
    }

    /**
     * Stop the page and timed actions of the button.
     * @exception MyException Error stopping actions.
     */
    public void stopPageActions()
	throws MyException
    {
	if(actions != null)
	{
	    actions.stopPageActions();
	    actions.stopTimedActions();
	}
    }

    /**
     * Make sure that there are no active scripts before we remove objects from
     * the page.
     */
    public void stopScripts()
    {
	if(actions != null)
	    actions.stopScripts();
    }

    /**
     * Stop the scroll actions of the button.
     * @param localObject The page object that contains us.
     */
    public void stopScrollActions(PageObject localObject)
    {
	if(actions != null)
	{
	    actions.stopScrollActions(localObject);
	}
    }

    /**
     * Stop the site actions of the button.
     * @exception MyException Error stopping actions.
     */
    public void stopSiteActions()
	throws MyException
    {
	if(actions != null)
	{
	    actions.stopSiteActions();
	}
    }

    /**
     * Undo the effect of a button font metrics change.
     * @param from The original metrics that should be restored.
     */
    public void undoFontMetricChanges(Object from)
    {
	// The argument must be an object returned by getFontUndoMetrics.
	UndoMetrics fromMetrics = (UndoMetrics) from;
	setFont(fromMetrics.font);
	setForeground(fromMetrics.color);
    }

    /**
     * Resize the icons after the button size has changed and notify the site.
     * @exception MyException Error resizing images.
     */
    public void updateSize()
    	throws MyException
    {
	resizeIcons();
	site.setDirty(true);
	site.notifyPageChangeListeners();
    }

    /**
     * Update the UI without adding undoable edits.
     */
    public void updateUI()
    {
	try
	{
	    // Installing the look and feel can call the overridden setters. Blocking keeps those calls
	    // out of the undo queue.
	    blockUndo();
	    super.updateUI();
	    setOpacity();
	}
	finally
	{
	    allowUndo();
	}
    }

    /**
     * Find missing images and then appropriately modify our components.
     * @param dialog Dialog that locates missing media.
     */
    public void verifyMedia(VerifyMedia dialog)
    {
	Session.log(40, true, true, "PageButtonBase:verifyMedia:enter");

	String kindName = Local.get("errGraphicName");
	if(ownerObject.getKind() == oButton)
	    kindName = Local.get("errButtonName");

	dialog.setObjectName(objectName);
	if(normalURL != null)
	{
	    normalURL =
		dialog.findMedia(
		    normalURL,
		    5,
		    FilterFactory.getImageFileFilter());
	    // When the dialog returns button 3, the image is cleared. The page object itself is
	    // removed only when no other state image remains; otherwise an error is reported.
	    if(dialog.getButton() == VerifyMedia.b_Delete)
	    {
		try
		{
		    setNormalImage((URL) null);
		    if(pressedURL == null && rolloverURL == null)
		    {
			ownerObject.getPage().clear(ownerObject);
			if(ownerObject.getPage() == site.getVisiblePage())
			    site.getVisiblePage().getBackgroundComponent().repaint();
		    }
		    else
		    {
			MyException.reportError(null, site.getSitePane(), MyException.notDeleted, kindName);
		    }
		}
		catch(MyException me)
		{
		    me.reportError(site.getSitePane());
		}
	    }
	    else
	    if(dialog.getButton() == VerifyMedia.b_FixLink)
	    {
		try
		{
		    setNormalImage(normalURL, true, false);
		}
		catch(MyException me)
		{
		    me.reportError(site.getSitePane());
		}
	    }
	}
	if(pressedURL != null)
	{
	    pressedURL =
		dialog.findMedia(
		    pressedURL,
		    5,
		    FilterFactory.getImageFileFilter());
	    if(dialog.getButton() == VerifyMedia.b_Delete)
	    {
		try
		{
		    setPressedImage(null);
		    if(normalURL == null && rolloverURL == null)
		    {
			ownerObject.getPage().clear(ownerObject);
			if(ownerObject.getPage() == site.getVisiblePage())
			    site.getVisiblePage().getBackgroundComponent().repaint();
		    }
		    else
		    {
			MyException.reportError(null, site.getSitePane(), MyException.notDeleted, kindName);
		    }
		}
		catch(MyException me)
		{
		    me.reportError(site.getSitePane());
		}
	    }
	    else
	    if(dialog.getButton() == VerifyMedia.b_FixLink)
	    {
		try
		{
		    setPressedImage(pressedURL, true, false);
		}
		catch(MyException me)
		{
		    me.reportError(site.getSitePane());
		}
	    }
	}
	if(rolloverURL != null)
	{
	    rolloverURL =
		dialog.findMedia(
		    rolloverURL,
		    5,
		    FilterFactory.getImageFileFilter());
	    if(dialog.getButton() == VerifyMedia.b_Delete)
	    {
		try
		{
		    setRolloverImage(null);
		    if(normalURL == null && pressedURL == null)
		    {
			ownerObject.getPage().clear(ownerObject);
			if(ownerObject.getPage() == site.getVisiblePage())
			    site.getVisiblePage().getBackgroundComponent().repaint();
		    }
		    else
		    {
			MyException.reportError(null, site.getSitePane(), MyException.notDeleted, kindName);
		    }
		}
		catch(MyException me)
		{
		    me.reportError(site.getSitePane());
		}
	    }
	    else
	    if(dialog.getButton() == VerifyMedia.b_FixLink)
	    {
		try
		{
		    setRolloverImage(rolloverURL, true, false);
		}
		catch(MyException me)
		{
		    me.reportError(site.getSitePane());
		}
	    }
	}

	// actions must not be null here.
	actions.verifyMedia(dialog);
	Session.log(40, true, true, "PageButtonBase:verifyMedia:exit");
    }

    /**
     * Write an object to the project output stream.
     * @param outputStream Output of project specifications.
     * @param zipOutput Media file accessors and creator.
     * @param project Currently selected project.
     * @param copyMedia True if the media should be copied during the save.
     * @param export Is the object being exported for web publishing?
     * @exception IOException Error writing to the output.
     * @exception MyException Could not close object.
     */
    public void writeObject(RandomAccessOutputStream outputStream,
        ZipOutput zipOutput,
        File project,
        boolean copyMedia,
        boolean export)
    	throws IOException, MyException
    {
	Session.log(10, true, true, "  Enter PageButtonBase.writeObject");
	// The outer frame is closed last, so every frame written below is nested inside the "butn"
	// frame.
	OutputFrame newObject =
	    new OutputFrame(outputStream, getFrameIDLocal());
	OutputFrame workFrame;

    //------------------------------------------------------------------------
    //  We add background and foreground colors that may differ from the
    //  defaults.
    //------------------------------------------------------------------------
	workFrame = new OutputFrame(outputStream, "bkcl");
	workFrame.writeColor(getBackground());
	workFrame.close();

	workFrame = new OutputFrame(outputStream, "fgcl");
	workFrame.writeColor(getForeground());
	workFrame.close();

    //------------------------------------------------------------------------
    //  Write out the button's current font.
    //------------------------------------------------------------------------
	workFrame = new OutputFrame(outputStream, "font");
	workFrame.writeFont(getFont());
	workFrame.close();

	// With no actions, no action frame is written at all. readObject then creates an empty
	// listener.
	if(actions != null)
	    actions.writeObject(outputStream, zipOutput, project, copyMedia, export);

	workFrame = new OutputFrame(outputStream, "bknd");
	outputStream.writeInt(buttonKind);
	workFrame.close();

	workFrame = new OutputFrame(outputStream, "shap");
	outputStream.writeInt(buttonShape);
	workFrame.close();

	workFrame = new OutputFrame(outputStream, "angl");
	outputStream.writeDouble(angle);
	workFrame.close();

    //------------------------------------------------------------------------
    //  The text for the button is always written.
    //------------------------------------------------------------------------
	workFrame = new OutputFrame(outputStream, "text");
	workFrame.writeString(getText());
	workFrame.close();

	if(isIrregularShape())
	{
	    if(buttonOutline != null)
	    {
		workFrame = new OutputFrame(outputStream, "poly");
		outputStream.writeInt(buttonOutline.npoints);
		for(int i = 0; i < buttonOutline.npoints; i++)
		{
		    outputStream.writeInt(buttonOutline.xpoints[i]);
		    outputStream.writeInt(buttonOutline.ypoints[i]);
		}
		workFrame.close();
	    }

	    if(buttonRegion != null)
	    {
		buttonRegion.writeObject(outputStream, zipOutput, project, copyMedia, export);
	    }
	}

    //------------------------------------------------------------------------
    //  Write the state flags for the button.
    //------------------------------------------------------------------------
	workFrame = new OutputFrame(outputStream, "flgs");
	int flags = 0;
	// Flag bits: 0x1 crop, 0x2 no highlight, 0x4 locked, 0x8 hidden, 0x10 no borders, 0x20 flipped
	// horizontally, 0x40 flipped vertically. readObject and pasteObject decode the same bits.
	if(cropImage())
	{
	    flags = 0x1;
	}
	if(!highlightImage())
	{
	    flags |= 0x2;
	}
	if(isLocked())
	{
	    flags |= 0x4;
	}
	if(isHidden())
	{
	    flags |= 0x8;
	}
	if(!showBorders())
	{
	    flags |= 0x10;
	}
	if(flipH)
	{
	    flags |= 0x20;
	}
	if(flipV)
	{
	    flags |= 0x40;
	}
	outputStream.writeInt(flags);
	workFrame.close();

	if(getText() != null)
	{
	    workFrame = new OutputFrame(outputStream, "text");
	    workFrame.writeString(getText());
	    workFrame.close();
	}

    //-----------------------------------------------------------------------
    //  Write the image URLs. Edited images are always copied, pixies are
    //  converted to bitmaps when exporting, and images that have already been
    //  saved are written as duplicates.
    //-----------------------------------------------------------------------
	if(normalURL != null)
	{
	    // An edited image is always copied, because its content may differ from the file at its
	    // URL.
	    boolean copyFile = copyMedia;

	    boolean error = false;
	    if(normalImage != null)
		error = normalImage.isDirty();

	    if(error)
	    {
		copyFile = true;
	    }

    //-----------------------------------------------------------------------
    // If we are exporting, convert the image to a bitmap.
    //-----------------------------------------------------------------------
	    boolean duplicate = false;
	    URL originalNormalURL = normalURL;
	    URL temp = normalURL;
	    // When exporting, a pixie image is converted to a bitmap, and that converted URL is what
	    // gets deduplicated and written.
	    if(export)
		temp = exportConvert(normalURL);

    //-----------------------------------------------------------------------
    // Set duplicate if the image is already on the list of files that have
    // been previously saved.
    //-----------------------------------------------------------------------
	    normalURL = checkForSavedURL(temp);
	    // An image already written during this save is not copied again. The frame refers to the
	    // URL saved earlier.
	    if(normalURL == null)
	    {
		normalURL = temp;
	    }
	    else
	    {
		temp = normalURL;
		duplicate = true;
		copyFile = false;
	    }

	    // putURL returns the saved location, and outside export that location replaces the
	    // button's URL.
	    normalURL =
		workFrame.putURL(
		    site,
		    project,
		    zipOutput,
		    "inrm",
		    temp,
		    copyFile,
		    duplicate,
		    FileNames.getMediaName(site, zipOutput, temp));
	    recordSavedURL(temp, normalURL);
	    // After an export, the in-memory button points at its original image again, not the
	    // converted or exported copy.
	    if(export)
		normalURL = originalNormalURL;
	}

	if(pressedURL != null)
	{
	    boolean copyFile = copyMedia;
	    boolean error = false;
	    if(pressedImage != null)
		error = pressedImage.isDirty();

	    if(error)
	    {
		copyFile = true;
	    }

	    boolean duplicate = false;
	    URL originalPressedURL = pressedURL;
	    URL temp = pressedURL;
	    if(export)
		temp = exportConvert(pressedURL);
	    pressedURL = checkForSavedURL(temp);
	    if(pressedURL == null)
	    {
		pressedURL = temp;
	    }
	    else
	    {
		temp = pressedURL;
		duplicate = true;
		copyFile = false;
	    }
	    pressedURL =
		workFrame.putURL(
		    site,
		    project,
		    zipOutput,
		    "iprs",
		    temp,
		    copyFile,
		    duplicate,
		    FileNames.getMediaName(site, zipOutput, temp));
	    recordSavedURL(temp, pressedURL);
	    if(export)
		pressedURL = originalPressedURL;
	}

	if(rolloverURL != null)
	{
	    boolean copyFile = copyMedia;
	    boolean error = false;
	    if(rolloverImage != null)
		error = rolloverImage.isDirty();

	    if(error)
	    {
		copyFile = true;
	    }

	    boolean duplicate = false;
	    URL originalRolloverURL = rolloverURL;
	    URL temp = rolloverURL;
	    if(export)
		temp = exportConvert(rolloverURL);
	    rolloverURL = checkForSavedURL(temp);
	    if(rolloverURL == null)
	    {
		rolloverURL = temp;
	    }
	    else
	    {
		duplicate = true;
		copyFile = false;
		temp = rolloverURL;
	    }
	    rolloverURL =
		workFrame.putURL(
		    site,
		    project,
		    zipOutput,
		    "irol",
		    temp,
		    copyFile,
		    duplicate,
		    FileNames.getMediaName(site, zipOutput, temp));
	    recordSavedURL(temp, rolloverURL);
	    if(export)
		rolloverURL = originalRolloverURL;
	}

	newObject.close();
	Session.log(10, true, true, "  Exit PageButtonBase.writeObject");
    }

    /**
     * This is the abstract handler for the page object's contextual menu. It
     * must be filled in by our sub-classes.
     * @param x Location of click in event pane.
     * @param y Location of click in event pane.
     * @exception MyException Error accessing definitions.
     */
    public abstract void processContextualMenu(int x, int y)
    	throws MyException;
		
    /**
     * Return the state of the proportion flag.
     * @return State of proportion flag.
     */
    public abstract boolean getProportional();
		
    /**
     * Run the actions editor.
     * @exception MyException Error running actions editor.
     */
    public abstract void editActions()
    	throws MyException;

/**
 * This class provides an undo capability for the underlying button.
 */
    protected static class Undo extends AbstractUndoableIDEdit
    {
	private static final long serialVersionUID = 42L;

	private EventListener actions;

	private Color backgroundColor;

	private Color foregroundColor;

	private Font font;

	private double angle;

	private boolean borders;

	private boolean cropImageFlag;

	private boolean flipH;

	private boolean flipV;

	private boolean hidden;

	private boolean locked;

	private int buttonKind, buttonShape;

	private int height0, width0;

	private int width, height;

	private int x, y;

	private MyPolygon buttonOutline;

	private Region buttonRegion;

	private String name, text;

	private URL normalURL, pressedURL, rolloverURL;

	private PageButtonBase owner;

	/**
	 * Class constructor called to initialize an Undo object and shadow the
	 * state of the button.
	 * @param button Button whose crop setting is recorded.
	 * @param site Site that owns the button.
	 * @param owner Button that supplies data.
	 */
	public Undo(PageButtonBase button, SiteBase site, PageButtonBase owner)
	{
	    super(site);
	    this.owner = owner;

	    backgroundColor = owner.getBackground();
	    foregroundColor = owner.getForeground();
	    font = owner.getFont();
	    if(owner.actions == null)
		actions = null;
	    else
		actions = (EventListener) owner.actions.clone();

	    angle = owner.angle;
	    width0 = owner.width0;
	    height0 = owner.height0;
	    flipH = owner.flipH;
	    flipV = owner.flipV;

	    JComponent comp = owner.getBorderComponent();
	    if(comp == null)
		comp = owner;
	    x = comp.getX();
	    y = comp.getY();
	    width = comp.getWidth();
	    height = comp.getHeight();

	    name = owner.getName();
	    text = owner.getText();
	    buttonKind = owner.getButtonKind();
	    buttonShape = owner.getButtonShape();
	    // The outline and region are stored as clones moved to page coordinates. That is the form
	    // setButtonOutline and setButtonRegion expect when the state is exchanged back.
	    buttonOutline = owner.getButtonOutline();
	    buttonRegion = owner.getButtonRegion();
	    // The crop flag is read from the button argument, while every other value comes from
	    // owner. The two are the same object for every construction shown here.
	    cropImageFlag = button.cropImage();
	    normalURL = owner.getNormalImage();
	    pressedURL = owner.getPressedImage();
	    rolloverURL = owner.getRolloverImage();
	    locked = owner.isLocked();
	    hidden = owner.isHidden();
	    borders = owner.showBorders();
	}

	/**
	 * Does the current redoable edit apply to the designated action.
	 * @param action Action to check for uniqueness.
	 * @return Is this action associated with the page?
	 */
	public boolean actionUsed(SiteAction action)
	{
	    return owner.isActionUsed(action);
	}

	/**
	 * Exchange the saved state with the current state of the button.
	 * @exception MyException Error undoing edit.
	 */
	public void exchangeState()
	    throws MyException
	{
	    boolean redraw = false;
	    boolean resize = false;

	    try
	    {
		// Every setter called below would otherwise record its own undo edit. Blocking keeps the
		// whole exchange out of the queue, and the finally block turns recording back on even if a
		// setter throws.
		owner.blockUndo();

		Color tColor = owner.getBackground();
		// Each step stores the button's current value in this edit and applies the saved one. Undo
		// and redo both call exchangeState, so running it twice restores the original state.
		if(!backgroundColor.equals(tColor))
		{
		    redraw = true;
		    owner.setBackground(backgroundColor);
		    owner.borderDark = backgroundColor.darker();
		    owner.borderLight = backgroundColor.brighter();
		    backgroundColor = tColor;
		}

		tColor = owner.getForeground();
		if(!foregroundColor.equals(tColor))
		{
		    redraw = true;
		    owner.setForeground(foregroundColor);
		    foregroundColor = tColor;
		}

		Font tFont = owner.getFont();
		if(!font.equals(tFont))
		{
		    owner.setFont(font);
		    font = tFont;
		}

		EventListener tActions = owner.actions;
		// Actions are exchanged on every undo, even when they have not changed. setActions
		// detaches the current listener and registers the saved clone with the site.
		owner.setActions(actions);
		actions = tActions;

    //-----------------------------------------------------------------------
    //  Exchange the location.
    //-----------------------------------------------------------------------
		int t1 = owner.getX();
		int t2 = owner.getY();
		if(t1 != x || t2 != y)
		{
		    redraw = true;
		    owner.setLocation(x, y);
		    x = t1;
		    y = t2;
		}

		// The angle is swapped by writing the field directly, not through setAngleWorker, so
		// location and size are not moved here. When either side has angle 0, the component size
		// changes between the plain size and the rotation square. In that case setSize is called
		// again under the new angle, which applies the right one.
		if(angle != owner.angle || flipH != owner.flipH || flipV != owner.flipV)
		{
		    redraw = true;
		    if(angle == 0)
		    {
			resize = true;
			double tDouble = owner.angle;
			owner.angle = angle;
			angle = tDouble;

    //-------------------------------------------------------------------
    //  Adding or removing a rotation angle changes the size of the
    //  underlying component, so the bounds are exchanged as well.
    //-------------------------------------------------------------------
			
			t1 = owner.getWidth();
			t2 = owner.getHeight();
			if(t1 != width || t2 != height)
			{
			    owner.setSize(width0, height0);
			    width = t1;
			    height = t2;
			    owner.updateUI();
			}
		    }
		    else
		    if(owner.angle == 0)
		    {
			resize = true;
			double tDouble = owner.angle;
			owner.angle = angle;
			angle = tDouble;

			t1 = owner.getWidth();
			t2 = owner.getHeight();
			if(t1 != width || t2 != height)
			{
			    owner.setSize(width0, height0);
			    width = t1;
			    height = t2;
			    owner.updateUI();
			}
		    }
		    else
		    {
			double tDouble = owner.angle;
			owner.angle = angle;
			angle = tDouble;
		    }

		    boolean tBoolean = owner.flipH;
		    owner.flipH = flipH;
		    flipH = tBoolean;

		    tBoolean = owner.flipV;
		    owner.flipV = flipV;
		    flipV = tBoolean;
		}
		else
		{
		    t1 = owner.getWidth();
		    t2 = owner.getHeight();
		    if(t1 != width || t2 != height)
		    {
			if(angle == 0)
			{
			redraw = true;
			resize = true;
			owner.setSize(width, height);
			width = t1;
			height = t2;
			owner.updateUI();
			}
			else
			{
			redraw = true;
			resize = true;
			owner.setSize(width0, height0);
			width = t1;
			height = t2;
			owner.updateUI();
			}
		    }
		}

		String tStr = owner.getName();
		owner.setName(name);
		name = tStr;

		tStr = owner.getText();
		owner.setText(text);
		text = tStr;

		MyPolygon tPoly = owner.getButtonOutline();
		// getButtonOutline returns a new translated clone on every call, so this identity test is
		// true whenever either outline is non-null. The outline is then always reapplied through
		// setButtonOutline, which expects page coordinates like the clone.
		if(tPoly != buttonOutline)
		{
		    redraw = true;
		    owner.setButtonOutline(buttonOutline);
		    buttonOutline = tPoly;
		}

		Region tRegion = owner.getButtonRegion();
		if(tRegion != buttonRegion)
		{
		    redraw = true;
		    owner.setButtonRegion(buttonRegion);
		    buttonRegion = tRegion;
		}

		// The image URLs are read before the kind is exchanged, as a switch to named or invisible
		// drops them.
		URL tNormal = owner.getNormalImage();
		URL tPressed = owner.getPressedImage();
		URL tRollover = owner.getRolloverImage();
		t1 = owner.getButtonKind();
		if(t1 != buttonKind)
		{
		    redraw = true;
		    owner.setButtonKind(buttonKind);
		    buttonKind = t1;
		}

		t1 = owner.getButtonShape();
		if(t1 != buttonShape)
		{
		    redraw = true;
		    owner.setButtonShape(buttonShape);
		    buttonShape = t1;
		}

		boolean tBoolean = owner.cropImage();
		if(tBoolean != cropImageFlag)
		{
		    redraw = true;
		    owner.setCropImage(cropImageFlag);
		    cropImageFlag = tBoolean;
		}

		// Passing reload true forces the image to load again even when the URL is unchanged, and
		// resize true fits the button to its images. resizeIcons below then rescales all three
		// images once.
		URL tURL = tNormal;
		if(!urlsEqual(tURL, normalURL))
		{
		    redraw = true;
		    resize = true;
		    owner.setNormalImage(normalURL, true, true);
		    normalURL = tURL;
		}

		tURL = tPressed;
		if(!urlsEqual(tURL, pressedURL))
		{
		    redraw = true;
		    resize = true;
		    owner.setPressedImage(pressedURL, true, true);
		    pressedURL = tURL;
		}

		tURL = tRollover;
		if(!urlsEqual(tURL, rolloverURL))
		{
		    redraw = true;
		    resize = true;
		    owner.setRolloverImage(rolloverURL, true, true);
		    rolloverURL = tURL;
		}

		if(resize)
		{
		    owner.resizeIcons();
		}

		tBoolean = owner.isLocked();
		if(tBoolean != locked)
		{
		    owner.lock(locked);
		    locked = tBoolean;
		}

		tBoolean = owner.isHidden();
		if(tBoolean != hidden)
		{
		    owner.setHidden(hidden);
		    hidden = tBoolean;
		}

		tBoolean = owner.showBorders();
		if(tBoolean != borders)
		{
		    owner.setShowBorders(borders);
		    borders = tBoolean;
		}

		if(redraw)
		{
		    owner.repaint();
		}

		// The button is selected again so that the editor shows the restored state. The base
		// exchangeState runs only after recording has been turned back on.
		site.select(owner, false);
	    }
	    finally
	    {
		owner.allowUndo();
	    }
	    super.exchangeState();
	}

	/**
	 * Retrieve the presentation name of the object being edited. The name may
	 * reference the button or the graphic to be edited.
	 * @return Name to appear in the undo menu.
	 */
	public String getPresentationName()
	{
	    if(owner.isGraphic())
		return Local.get("undoGraphic");
	    return Local.get("undoButton");
	}

	/**
	 * Does the current undoable edit make use of the ID provided to us.
	 * @param id ID to check.
	 * @return Is this id being used by something in us?
	 */
	public boolean idInUse(long id)
	{
	    return owner.isIDInUse(id);
	}

	/**
	 * Redo the edit by exchanging the state again.
	 */
	public void redo()
	{
	    try
	    {
		Session.log(10, true, true, "  Redo PageButtonBase.Undo.redo");
		exchangeState();
	    }
	    catch(MyException me)
	    {
		me.reportError(site.getSitePane());
	    }
	    super.redo();
	}

	/**
	 * Return true if both URLs are null or the URLs are equal.
	 * @param url1 URL to test for equality.
	 * @param url2 URL to test for equality.
	 * @return Are the URLs equal?
	 */
	public boolean urlsEqual(URL url1, URL url2)
	{
	    if(url1 == null)
	    {
		if(url2 == null)
		    return true;
		else
		    return false;
	    }
	    else
	    if(url2 == null)
		return false;
	    else
		return url1.equals(url2);

	}

	/**
	 * Undo the edit by exchanging the state.
	 */
	public void undo()
	{
	    try
	    {
		Session.log(10, true, true, "  Undo PageButtonBase.Undo.undo");
		exchangeState();
	    }
	    catch(MyException me)
	    {
		me.reportError(site.getSitePane());
	    }
	    super.undo();
	}
    }

/**
 * This class provides an undo capability for a drag that copies the button.
 */
    protected static class UndoDragCopy extends AbstractUndoableIDEdit
    {
	private static final long serialVersionUID = 42L;

	private PageObject addedObject;

	private PageButtonBase owner;

	private int index;

	private int x, y;

	/**
	 * Class constructor called to initialize an Undo object and shadow the
	 * location of the button.
	 * @param button Button being dragged.
	 * @param site Site that owns the button.
	 * @param owner Button that supplies data.
	 */
	public UndoDragCopy(PageButtonBase button, SiteBase site, PageButtonBase owner)
	{
	    super(site);
	    this.owner = owner;

	    JComponent comp = owner.getBorderComponent();
	    if(comp == null)
		comp = owner;
	    x = comp.getX();
	    y = comp.getY();
	}

	/**
	 * Does the current redoable edit apply to the designated action.
	 * @param action Action to check for uniqueness.
	 * @return Is this action associated with the page?
	 */
	public boolean actionUsed(SiteAction action)
	{
	    return owner.isActionUsed(action);
	}

	/**
	 * Exchange the saved location and page index with the current ones.
	 * @exception MyException Error undoing edit.
	 */
	public void exchangeState()
	    throws MyException
	{
	    try
	    {
		owner.blockUndo();

    //-----------------------------------------------------------------------
    //  Exchange the location.
    //-----------------------------------------------------------------------
		int t1 = owner.getX();
		int t2 = owner.getY();
		if(t1 != x || t2 != y)
		{
		    owner.setLocation(x, y);
		    x = t1;
		    y = t2;
		}

		PageBase page = owner.ownerObject.getPage();
		int tempIndex = page.indexOf(owner.ownerObject);
		// The index must have been set through setIndex before the first exchange.
		page.setIndex(owner.ownerObject, index);
		index = tempIndex;

		owner.repaint();
		site.select(owner, false);
	    }
	    finally
	    {
		owner.allowUndo();
	    }
	    super.exchangeState();
	}

	/**
	 * Retrieve the presentation name of the edit.
	 * @return Name to appear in the undo menu.
	 */
	public String getPresentationName()
	{
	    return Local.get("undoDragCopy");
	}

	/**
	 * Does the current undoable edit make use of the ID provided to us.
	 * @param id ID to check.
	 * @return Is this id being used by something in us?
	 */
	public boolean idInUse(long id)
	{
	    return owner.isIDInUse(id);
	}

	/**
	 * Redo the drag copy and add the copied object again.
	 */
	public void redo()
	{
	    try
	    {
		Session.log(10, true, true, "  Redo PageButtonBase.UndoDragCopy.redo");
		exchangeState();
		// The location and index are restored before the copy is added again at that index.
		addedObject.getPage().addPageObject2(addedObject, index);
	    }
	    catch(MyException me)
	    {
		me.reportError(site.getSitePane());
	    }
	    super.redo();
	}

	/**
	 * Store the copied object for removal or replacement during an undo.
	 */
	public void setAddedObject(PageObject source)
	{
	    addedObject = source;
	}

	/**
	 * Save the original index in the page so that we can use it to reset and
	 * redo the object.
	 */
	public void setIndex(int source)
	{
	    index = source;
	}

	/**
	 * Return true if both URLs are null or the URLs are equal.
	 * @param url1 URL to test for equality.
	 * @param url2 URL to test for equality.
	 * @return Are the URLs equal?
	 */
	public boolean urlsEqual(URL url1, URL url2)
	{
	    if(url1 == null)
	    {
		if(url2 == null)
		    return true;
		else
		    return false;
	    }
	    else
	    if(url2 == null)
		return false;
	    else
		return url1.equals(url2);
	}

	/**
	 * Undo the drag copy by removing the copied object.
	 */
	public void undo()
	{
	    try
	    {
		Session.log(10, true, true, "  Undo PageButtonBase.UndoDragCopy.undo");
		// The copy is removed first, then the dragged button's location and index are exchanged
		// back.
		addedObject.getPage().clear2(addedObject);
		exchangeState();
	    }
	    catch(MyException me)
	    {
		me.reportError(site.getSitePane());
	    }
	    super.undo();
	}
    }
}
