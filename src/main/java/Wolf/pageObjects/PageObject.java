package Wolf.pageObjects;

import Wolf.actions.TransitionAction;
import Wolf.io.ExportHTML;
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
import Wolf.utils.Session;

import BriteRia.VerifyMedia;

import basic.language.CompilerException;
import basic.mbinterface.MBObject;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.print.PageFormat;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.undo.UndoableEdit;

/**
 * Container for an object on a page. Calls made on this class are forwarded to the
 * contained object.
 * <p>
 * Object kinds: 1 = button, 2 = text, 3 = background, 5 = graphic.
 */
public class PageObject
       implements PageObjectInterface, Writable, Copyable
{
   /**
    * kind selects the concrete type of theObject and drives every cast below. 1 is PageButton, 2
    * is PageText, 3 is PageBackground and 5 is PageGraphic. Other values get no kind-specific
    * handling.
    */
   public SiteBase site;
   public Container pane;       //A pane containing this object
   public int kind;
   private PageBase ownerPage; //The page that owns this object

   /**
    * The object we "contain".
    */
   public PageObjectInterface theObject;

   /**
    * Stays 0 until it is set by setObject, setObjectID, readObject or pasteObject.
    */
   private long objectID;           //The Object ID for this object.
   /**
    * Stays -1 unless this object was created by pasteObject.
    */
   private long oldObjectID = -1L;  //Object ID the object had before it was pasted


   /**
    * Constructor
    *
    * @param site project
    * @param panel the panel the object is on.
    * @param page The page to which this object belongs.
    * @param kind The kind of object.
    */
   public PageObject(SiteBase site, Container panel, PageBase page, int kind)
   {
      this.site = site;
      pane = panel;
      ownerPage = page;
      this.kind = kind;
   }


   public void addHypertextLink()
   {
      if (kind == oText)
         ((PageText)theObject).addHypertextLink(null);
   }


   public void addMouseListener(MouseListener listener)
   {
      theObject.addMouseListener(listener);
   }


   public void addMouseMotionListener(MouseMotionListener listener)
   {
      theObject.addMouseMotionListener(listener);
   }


   public void addUndo()
      throws MyException
   {
      theObject.addUndo();
   }


   public void addUndo(AbstractUndoableIDEdit undo)
      throws MyException
   {
      theObject.addUndo(undo);
   }


   public void addYourself(Container panel, boolean display)
      throws MyException
   {
      // Appending at the current component count puts the object last in the panel's child order.
      addYourself(panel, display, panel.getComponentCount());
   }


   public void addYourself(Container panel, boolean display, int index)
      throws MyException
   {
      // The pane is recorded before delegating, so later calls on this container refer to the new
      // panel.
      pane = panel;
      theObject.addYourself(panel, display, index);
   }


   public void allowUndo()
   {
      theObject.allowUndo();
   }


   public void blockUndo()
   {
      theObject.blockUndo();
   }


   public boolean canChangeFont()
   {
      return theObject.canChangeFont();
   }


   public boolean canCopySelection()
   {
      if (kind == oText)
         return ((PageText)theObject).canCopySelection();
      else
         return false;
   }


   public boolean canEditHyperlink()
   {
      if (kind == oText)
         return ((PageText)theObject).canEditHyperlink();
      else
         return false;
   }


   /**
    * If this action object references any actions from the project list, verify that those actions
    * are still in the list. If not, remove the reference.
    */
   public void checkActionReferences()
   {
      theObject.checkActionReferences();
   }


   public void checkCursor(Point point)
   {
      theObject.checkCursor(point);
   }


   /**
    * Only text objects can be cleared. Replacing the selection with null removes the selected
    * text, and the site is then marked dirty and listeners are told.
    */
   public void clear()
   {
      if (kind == oText)
      {
         ((PageText)theObject).replaceSelection(null, true);
         site.setDirty(true);
         site.notifyPageChangeListeners();
      }
   }


   /**
    * Determine if a point is on this object.
    *
    * @param x Relative X coordinate of the point to check.
    * @param y Relative Y coordinate of the point to check.
    *
    * @return True if the point x, y is in this object,
    *  False if not.
    */
   public boolean contains(int x, int y)
   {
      return theObject.contains(x, y);
   }


   /**
    * Determine if a point is on this object.
    *
    * @param x Global X coordinate of the point to check.
    * @param y Global Y coordinate of the point to check.
    *
    * @return True if the point x, y is in this object,
    *  False if not.
    */
   public boolean containsGlobal(int x, int y)
   {
      // The global point is made relative to the border component before testing. If there is no
      // border component, the point counts as outside.
      JComponent c = getBorderComponent();
      if (c != null)
         return c.contains(x-c.getX(), y-c.getY());
      else
         return false;
   }


   public void copy()
   {
      if (kind == oText)
         ((PageText)theObject).copy();
   }


   /**
    * Copy this page object to a String Buffer in the format used by Scraps.
    *
    * @param str The buffer to write into.
    * @param imageFiles An optional list of files used by the object.
    *
    * @throws MyException
    */
   public void copyObject(StringBuffer str, Vector imageFiles)
      throws MyException
   {
      // Produces the same frame order as writeObject, but into a text scrap. pasteObject reads the
      // fields back in this order.
      ScrapOutputFrame frameObject = new ScrapOutputFrame(str, PageObject.getFrameID());

      ScrapOutputFrame frame = new ScrapOutputFrame(str, "id  ");
      frame.writeLong(getID());
      frame.close();

      frame = new ScrapOutputFrame(str, "kind");
      frame.writeInt(kind);
      frame.close();

      frame = new ScrapOutputFrame(str, "rect");
      JComponent c = getBorderComponent();
      // Rotated objects store their corner plus the rotation offset, and the unrotated size. This
      // keeps the stored rectangle independent of the rotated bounds.
      if (theObject.getAngle() == 0)
      {
         frame.writeInt(c.getX());
         frame.writeInt(c.getY());
      }
      else
      {
         Point p = getRotationOffset();
         frame.writeInt(c.getX()+p.x);
         frame.writeInt(c.getY()+p.y);
      }
      frame.writeInt(theObject.getWidth0());
      frame.writeInt(theObject.getHeight0());
      frame.close();

      frame = new ScrapOutputFrame(str, "name");
      frame.writeString(getName());
      frame.close();

      switch (kind)
      {
         case oButton:
            ((PageButton)theObject).copyObject(str, imageFiles);
            break;
         case oText:
            ((PageText)theObject).copyObject(str, imageFiles);
            break;
         case oBackground:
            ((PageBackground)theObject).copyObject(str, imageFiles);
            break;
         case oGraphic:
            ((PageGraphic)theObject).copyObject(str, imageFiles);
            break;
         default:
            break;
      }

      frameObject.close();
      return;
   }


   public void deleteHypertextLink()
   {
      if (kind == oText)
         ((PageText)theObject).deleteHypertextLink();
   }


   public boolean edit(boolean pageOpen)
      throws MyException
   {
      return theObject.edit(pageOpen);
   }


   public void editActions()
      throws MyException
   {
      theObject.editActions();
   }


   public void editHypertextLink()
      throws MyException
   {
      if (kind == oText)
         ((PageText)theObject).editHypertextLink();
   }


   public boolean equals(JComponent object)
   {
      return theObject.equals(object);
   }


   /**
    * Export the primary section of the object.
    *
    * @param export The HTML Exporter Object.
    */
   public void exportHTML(ExportHTML export)
      throws IOException, MyException
   {
      theObject.exportHTML(export);
   }


   /**
    * Export the header of the object.
    *
    * @param export The HTML Exporter Object.
    */
   public void exportHTMLHeader(ExportHTML export)
      throws IOException, MyException
   {
      theObject.exportHTMLHeader(export);
   }


   /**
    * Export objects which need to go after all of the object definitions.
    *
    * @param export The HTML Exporter Object.
    */
   public void exportHTMLPostObjects(ExportHTML export)
      throws IOException, MyException
   {
      theObject.exportHTMLPostObjects(export);
   }


   /**
    * Export objects which need to go before all of the object definitions.
    *
    * @param export The HTML Exporter Object.
    */
   public void exportHTMLPreObjects(ExportHTML export)
      throws IOException, MyException
   {
      theObject.exportHTMLPreObjects(export);
   }


   public PageObjectInterface findActionPageObject(JComponent object)
   {
      return theObject.findActionPageObject(object);
   }


   public void flipHorizontal()
      throws MyException
   {
      theObject.flipHorizontal();
   }


   public void flipVertical()
      throws MyException
   {
      theObject.flipVertical();
   }


   public void flushMedia()
   {
      theObject.flushMedia();
   }


   public double getAngle()
   {
      return theObject.getAngle();
   }


   public JComponent getBorderComponent()
   {
      return theObject.getBorderComponent();
   }


   /**
    * Get files for any button images that this object currently uses.
    *
    * @param images A list of button image names that need to be read from the project.
    */
   public void getButtonImagesInUse(Vector images)
   {
      // Buttons and graphics can both use button images, so each one adds its own names to the
      // list.
      if (kind == oButton)
         ((PageButton)theObject).getButtonImagesInUse(images);
      if (kind == oGraphic)
         ((PageGraphic)theObject).getButtonImagesInUse(images);
   }


   public EventListener[] getClickActions()
   {
      return theObject.getClickActions();
   }


   public Font getFont()
   {
      if (kind == oText)
         return ((PageText)theObject).getFont();
      else if (kind == oButton)
         return ((PageButton)theObject).getFont();
      else
         return null;
   }


   /**
    * Get the combined attributes of all of the glyphs within the selection.
    *
    * @return A SimpleAttributeSet containing the common combination of all glyphs within the
    * selection.
    */
   public SimpleAttributeSet getFontAttributes()
   {
      return theObject.getFontAttributes();
   }


   /**
    * This method is used for Font Manipulation undo records. It provides the ability to record
    * the specific changes made to a single font modification action. This object will be passed
    * to the "undoFontMetricChanges" method to undo the changes to the metrics of the object.
    *
    * @return The recorded metrics, or null if the object has no font.
    */
   public Object getFontUndoMetrics()
   {
      if (kind == oText)
         return ((PageText)theObject).getFontUndoMetrics();
      else if (kind == oButton)
         return ((PageButton)theObject).getFontUndoMetrics();
      else
         return null;
   }


   /**
    * Outer frame tag shared by writeObject and copyObject. Readers locate the object by this tag.
    */
   public static String getFrameID()
   {
      return "pobj";
   }


   public int getHeight0()
   {
      return theObject.getHeight0();
   }


   public long getID()
   {
      return objectID;
   }


   public int getKind()
   {
      return kind;
   }


   public Point getLocation()
   {
      return theObject.getLocation();
   }


   /**
    * Get the z-index of the object on the screen: 0 is top.
    *
    * @return An integer specifying the z-index of the object on its page.
    */
   public int getLayerIndex()
   {
      // Searches the site's pane, not this object's own pane. An object that is not found also
      // reports 0, which is indistinguishable from the top layer.
      Component[] components = site.getSitePane().getComponents();
      for (int index = 0; index < components.length; index++)
      {
         if (theObject == components[index])
            return index;
      }
      return 0;
   }


   public String getName()
   {
      return theObject.getName();
   }


   public PageObjectInterface getObject()
   {
      return theObject;
   }


   /**
    * For buttons this returns the same font as getFont, because buttons have no separate object
    * font.
    */
   public Font getObjectFont()
   {
      if (kind == oText)
         return ((PageText)theObject).getObjectFont();
      else if (kind == oButton)
         return ((PageButton)theObject).getFont();
      else
         return null;
   }


   public Color getObjectFontForeground()
   {
      if (kind == oText)
         return ((PageText)theObject).getObjectFontForeground();
      else if (kind == oButton)
         return ((PageButton)theObject).getForeground();
      else
         return null;
   }


   public long getOldID()
   {
      return oldObjectID;
   }


   public PageBase getPage()
   {
      return ownerPage;
   }


   public MBObject getPageObjectObject()
      throws MyException, CompilerException, basic.language.RuntimeException
   {
      return theObject.getPageObjectObject();
   }


   public boolean getProportional()
   {
      return theObject.getProportional();
   }


   public int getReadFlags()
   {
      // Non-text objects always report 3.
      if (kind == oText)
         return ((PageText)theObject).getReadFlags();
      else
         return 3;
   }


   public boolean getReadOnly()
   {
      // Only text can be editable; every other kind reports read-only.
      if (kind == oText)
         return ((PageText)theObject).getReadOnly();
      else
         return true;
   }


   public Rectangle getRectangle()
   {
      // These are the bounds of the border component. They can differ from getWidth0/getHeight0
      // when the object is rotated.
      Point topLeft = theObject.getBorderComponent().getLocation();
      Dimension size = theObject.getBorderComponent().getSize();
      return new Rectangle(topLeft.x, topLeft.y, size.width, size.height);
   }


   public Point getRotationOffset()
   {
      return theObject.getRotationOffset();
   }


   public int getRotationSize()
   {
      return theObject.getRotationSize();
   }


   public int getSelectionEnd()
   {
      if (kind == oText)
         return ((PageText)theObject).getSelectionEnd();
      else
         return 0;
   }


   public Dimension getSize()
   {
      return theObject.getSize();
   }


   public int getSelectionStart()
   {
      if (kind == oText)
         return ((PageText)theObject).getSelectionStart();
      else
         return 0;
   }


   public SiteBase getSite()
   {
      return site;
   }


   public String getText()
   {
      return theObject.getText();
   }


   public TransitionAction getTransitionTo(Page toPage, int index, int mouse)
   {
      return theObject.getTransitionTo(toPage, index, mouse);
   }


   public AbstractUndoableIDEdit getUndo()
      throws MyException
   {
      return theObject.getUndo();
   }


   public int getWidth0()
   {
      return theObject.getWidth0();
   }


   public int getX()
   {
      return theObject.getX();
   }


   public int getY()
   {
      return theObject.getY();
   }


   public void grabFocus()
   {
      theObject.grabFocus();
   }


   public boolean hasFocus()
   {
      if (kind == oText)
         return ((PageText)theObject).hasFocus();
      else
         return false;
   }


   public boolean isActionUsed(SiteAction action)
   {
      return theObject.isActionUsed(action);
   }


   public boolean isBusy()
   {
      return theObject.isBusy();
   }


   public boolean isFlippedHorizontal()
   {
      return theObject.isFlippedHorizontal();
   }


   public boolean isFlippedVertical()
   {
      return theObject.isFlippedVertical();
   }


   /**
    * Checks to see if an object is grouped.
    *
    * @return True if the object is grouped, False if not.
    */
   public boolean isGrouped()
   {
      return theObject.isGrouped();
   }


   public boolean isHidden()
   {
      return theObject.isHidden();
   }


   public boolean isIDInUse(long ID)
   {
      // This object's own ID is checked first, then any IDs used inside the contained object.
      if (ID == objectID)
         return true;
      else
         return theObject.isIDInUse(ID);
   }


   public boolean isLocked()
   {
      return theObject.isLocked();
   }


   public boolean isMediaFileInUse(String name)
   {
      return theObject.isMediaFileInUse(name);
   }


   /**
    * Determine whether the object can be rotated.
    *
    * @return true if rotation is available, false if not.
    */
   public boolean isRotatable()
   {
      return theObject.isRotatable();
   }


   public void layerActions(Container panel)
      throws MyException
   {
      theObject.layerActions(panel);
   }


   /**
    * Load the media resources to be used by the PageObject.
    *
    * @param loadAll True if all media should be loaded.
    *
    * @throws MyException on error.
    */
   public void loadMedia(boolean loadAll)
      throws MyException
   {
      theObject.loadMedia(loadAll);
   }


   public void lock(boolean option)
      throws MyException
   {
      theObject.lock(option);
   }


   public void paste()
   {
      if (kind == oText)
      {
         ((PageText)theObject).paste();
         site.setDirty(true);
         site.notifyPageChangeListeners();
      }
   }


   /**
    * Paste a page object from a scrap. The object receives a new ID and its click actions are
    * remapped from the old ID to the new one.
    */
   public boolean pasteObject(ScrapInputFrame str)
      throws MyException
   {
      // The scrap's ID is kept as oldObjectID so the pasted copy can be told apart from its
      // source. The copy always gets a fresh ID from the site.
      Long oID = str.getLong("id  ");
      if (oID == null)
         return false;
      oldObjectID = oID.longValue();
      // The ID fields are overwritten before the remaining frames are checked. A false return can
      // therefore leave this object with a new ID and no contained object.
      objectID = site.getID();            //Replacement ID

      Integer oKind = str.getInt("kind");
      if (oKind == null)
         return false;
      kind = oKind.intValue();

      ScrapInputFrame frame = str.findFrame("rect");
      if (frame == null)
         return false;

      // The four ints must be read in the order copyObject wrote them: x, y, width0, height0.
      int x = frame.readInt();
      int y = frame.readInt();
      int width = frame.readInt();
      int height = frame.readInt();

String name = str.getString("name");

      switch (kind)
      {
         case oButton:
            theObject = new PageButton(site, pane, this);
            ((PageButton)theObject).init(name, x, y, width, height, false, false);
            frame = str.findFrame(PageButtonBase.getFrameID());
            if (frame == null)
               return false;
            ((PageButton)theObject).pasteObject(frame);
            break;
         case oText:
            theObject = new PageText(site, pane, this);
            ((PageText)theObject).init(name, x, y, width, height, false, false);
            frame = str.findFrame(PageTextBase.getFrameID());
            if (frame == null)
               return false;
            ((PageText)theObject).pasteObject(frame);
            ((PageText)theObject).setOwnerObject(this);
            break;
         case oBackground:
            // A pasted background ignores the stored width and height and takes the project's size
            // instead.
            theObject = new PageBackground(site, pane, this);
            ((PageBackground)theObject).init(name, x, y, site.getProjectWidth(), site.getProjectHeight());
            frame = str.findFrame(PageBackgroundBase.getFrameID());
            if (frame == null)
               return false;
            ((PageBackground)theObject).pasteObject(frame);
            break;
         case oGraphic:
            theObject = new PageGraphic(site, pane, this);
            ((PageGraphic)theObject).init(name, x, y, width, height, false, false);
            frame = str.findFrame(PageGraphicBase.getFrameID());
            if (frame == null)
               return false;
            ((PageGraphic)theObject).pasteObject(frame);
            break;
         default:
            return false;
      }

      //Remap the object...
      EventListener[] actions = getClickActions();
      for (int index = 0; index < actions.length; index++)
         actions[index].remap(oldObjectID, objectID);

      return true;    //This object has been set.
   }


   /**
    * Allow the object to perform preloading operations, such as loading images to be
    * used by the object while running.
    *
    * @throws MyException on error.
    */
   public void preloadMedia()
      throws MyException
   {
      theObject.preloadMedia();
   }


   /**
    * Process the contextual menu for the component.
    *
    * @param xPos The X coordinate, relative to the origin of the component being queried.
    * @param yPos The Y coordinate, relative to the origin of the component being queried.
    *
    * @throws MyException on error.
    */
   public void processContextualMenu(int xPos, int yPos)
      throws MyException
   {
      theObject.processContextualMenu(xPos, yPos);
   }


   public void print(Graphics g)
   {
      theObject.print(g);
   }


   public void print(Graphics g, PageFormat format)
   {
      theObject.print(g, format);
   }


   public void printSelection()
      throws MyException
   {
      if (kind == oText)
         ((PageText)theObject).printSelection();
   }


   public void readObject(InputFrame frameObject, ZipInput zipFile)
      throws IOException, MyException
   {
      // A missing id, kind, rect or kind frame aborts the load with an IOException, unlike
      // pasteObject, which returns false.
      Long theID = frameObject.getLong("id  ");
      if (theID == null)
         throw new IOException();
      objectID = theID.longValue();

      Integer theKind = frameObject.getInt("kind");
      if (theKind == null)
         throw new IOException();
      kind = theKind.intValue();

      InputFrame frame = frameObject.findFrame("rect");
      if (frame == null)
         throw new IOException();

      int x = frame.readInt();
      int y = frame.readInt();
      int width = frame.readInt();
      int height = frame.readInt();

String name = frameObject.getString("name");
      switch (kind)
      {
         case oButton:
            theObject = new PageButton(site, pane, this);
            ((PageButton)theObject).init(name, x, y, width, height, false, false);
            frame = frameObject.findFrame(PageButtonBase.getFrameID());
            if (frame == null)
               throw new IOException();
            ((PageButton)theObject).readObject(frame, zipFile);
            break;
         case oText:
            theObject = new PageText(site, pane, this);
            ((PageText)theObject).init(name, x, y, width, height, false, false);
            frame = frameObject.findFrame(PageTextBase.getFrameID());
            if (frame == null)
               throw new IOException();
            ((PageText)theObject).readObject(frame, zipFile);
            ((PageText)theObject).setOwnerObject(this);
            break;
         // A background is always placed at 0, 0 with the stored size.
         case oBackground:
            theObject = new PageBackground(site, pane, this);
            ((PageBackground)theObject).init(name, 0, 0, width, height);
            frame = frameObject.findFrame(PageBackgroundBase.getFrameID());
            if (frame == null)
               throw new IOException();
            ((PageBackground)theObject).readObject(frame, zipFile);
            break;
         case oGraphic:
            theObject = new PageGraphic(site, pane, this);
            ((PageGraphic)theObject).init(name, x, y, width, height, false, false);
            frame = frameObject.findFrame(PageGraphicBase.getFrameID());
            if (frame == null)
               throw new IOException();
            ((PageGraphic)theObject).readObject(frame, zipFile);
            break;

         //Unknown object type?
         default:
            // Unknown kinds do not fail. They become an empty button with the stored name and
            // rectangle, and no kind frame is read.
            theObject = new PageButton(site, pane, this);
            ((PageButton)theObject).init(name, x, y, width, height, false, false);
            break;
      }

      return;
   }


   public void remap(long oldID, long newID)
   {
      theObject.remap(oldID, newID);
   }


   public void removeMouseListener(MouseListener listener)
   {
      theObject.removeMouseListener(listener);
   }


   public void removeMouseMotionListener(MouseMotionListener listener)
   {
      theObject.removeMouseMotionListener(listener);
   }


   public void removeYourself(boolean undoable)
      throws MyException
   {
      theObject.removeYourself(undoable);
   }


   /**
    * Set the angle of the object.
    *
    * @param theta The angle that the object is to be rotated to.
    * @param undo True if an undo is to be performed, false if not.
    */
   public void setAngle(double theta, boolean undo)
   {
      theObject.setAngle(theta, undo);
   }


   public void setFontBackground(Color fontColor)
   {
      // Font changes apply only to text and buttons. For other kinds they do nothing and the site
      // is not marked dirty.
      if (kind == oText)
      {
         ((PageText)theObject).setFontBackground(fontColor);
         site.setDirty(true);
         site.notifyPageChangeListeners();
      }
      else if (kind == oButton)
      {
         ((PageButton)theObject).setBackground(fontColor);
         site.setDirty(true);
         site.notifyPageChangeListeners();
      }
   }


   public void setFontForeground(Color fontColor)
   {
      if (kind == oText)
      {
         ((PageText)theObject).setFontForeground(fontColor);
         site.setDirty(true);
         site.notifyPageChangeListeners();
      }
      else if (kind == oButton)
      {
         ((PageButton)theObject).setForeground(fontColor);
         site.setDirty(true);
         site.notifyPageChangeListeners();
      }
   }


   public void setFontFamily(String family)
   {
      if (kind == oText)
      {
         ((PageText)theObject).setFontFamily(family);
         site.setDirty(true);
         site.notifyPageChangeListeners();
      }
      else if (kind == oButton)
      {
         ((PageButton)theObject).setFontFamily(family);
         site.setDirty(true);
         site.notifyPageChangeListeners();
      }
   }


   public void setFontJustification(int juststatus)
   {
      // Justification applies only to text. Buttons ignore it, unlike the other font setters.
      if (kind == oText)
      {
         ((PageText)theObject).setFontJustification(juststatus);
         site.setDirty(true);
         site.notifyPageChangeListeners();
      }
   }


   public void setFontSize(int fontSize)
   {
      if (kind == oText)
      {
         ((PageText)theObject).setFontSize(fontSize);
         site.setDirty(true);
         site.notifyPageChangeListeners();
      }
      else if (kind == oButton)
      {
         ((PageButton)theObject).setFontSize(fontSize);
         site.setDirty(true);
         site.notifyPageChangeListeners();
      }
   }


   public void setFontStyle(int style, boolean option)
   {
      if (kind == oText)
      {
         ((PageText)theObject).setFontStyle(style, option);
         site.setDirty(true);
         site.notifyPageChangeListeners();
      }
      else if (kind == oButton)
      {
         ((PageButton)theObject).setFontStyle(style, option);
         site.setDirty(true);
         site.notifyPageChangeListeners();
      }
   }


   /**
    * Hide, or show the component.
    *
    * @param option Set to true if the object is to be hidden, false if it is to be made visible.
    */
   public void setHidden(boolean option)
   {
      theObject.setHidden(option);
   }


   public void setLocation(int x, int y)
      throws MyException
   {
      // The undo record is taken before the move so that it can restore the old position. It is
      // added after the switch, so an unknown kind still records an undo with nothing changed.
      AbstractUndoableIDEdit undo = getUndo();
      switch (kind)
      {
         case oButton:
            ((PageButton)theObject).setLocation(x, y);
            break;
         case oText:
            ((PageText)theObject).setLocation(x, y);
            break;
         case oBackground:
            ((PageBackground)theObject).setLocation(x, y);
            break;
         case oGraphic:
            ((PageGraphic)theObject).setLocation(x, y);
            break;
      }
      if (undo != null)
         addUndo(undo);
   }


   public void setName(String name)
   {
      theObject.setName(name);
   }


   /**
    * Set the object associated with this container object.
    *
    * @param object  The object to be contained within this object.
    * @param initialize True if the object is to be initialized, False if its
    *   initialization is up to the caller.
    *
    * @throws MyException
    */
   public void setObject(PageObjectInterface object, boolean initialize)
      throws MyException
   {
      // With initialize false, the caller must set the ID, owner and placement itself.
      theObject = object;
      if (initialize)
      {
         // Without a pane, the object is not attached or shown, but it still receives a new ID
         // below.
         if (pane != null)
         {
            theObject.setOwnerObject(this);
            theObject.addYourself(pane, true);
            theObject.showYourself();
         }
         objectID = site.getID();
         // The object is started only when the site's current tool is 1.
         if (site.getTool() == 1)
            start();
      }
   }


   public void setObjectID(long ID)
   {
      objectID = ID;
   }


   public void setOwnerObject(PageObject object)
   {
      theObject.setOwnerObject(object);
   }


   public void setPage(PageBase owner)
   {
      ownerPage = owner;
   }


   public void setPane(Container panel)
   {
      theObject.setPane(panel);
   }


   public void setReadFlags(int flags)
   {
      if (kind == oText)
         ((PageText)theObject).setReadFlags(flags);
   }


   public void setSelection(int start, int end)
   {
      if (kind == oText)
         ((PageText)theObject).select(start, end);
   }


   public void setShowCaret(boolean hasFocus)
   {
      theObject.setShowCaret(hasFocus);
   }


   public void setSize(int width, int height)
      throws MyException
   {
      // Taken before resizing so that it holds the old size. Unlike setLocation, it goes straight
      // to the site's edit list rather than through addUndo.
      UndoableEdit undo = getUndo();
      switch (kind)
      {
         case oBackground:
            ((PageBackground)theObject).setSize(width, height);
            break;
         case oButton:
            ((PageButton)theObject).setSize(width, height);
            break;
         case oText:
            ((PageText)theObject).setSize(width, height);
            break;
         case oGraphic:
            ((PageGraphic)theObject).setSize(width, height);
      }
      if (undo != null)
         site.addEdit(undo);
   }


   public void setText(String text)
   {
      theObject.setText(text);
   }


   public void setZipFile(ZipInput zipInput)
   {
      theObject.setZipFile(zipInput);
   }


   /**
    * Show the object on the page. This is generally called after adding it to the page
    * with addYourself().
    */
   public void showYourself()
   {
      theObject.showYourself();
   }


   /**
    * Start method for the object.
    *
    * @throws MyException on error.
    */
   public void start()
      throws MyException
   {
      theObject.start();
   }


   public void startSave(boolean allMedia)
   {
      theObject.startSave(allMedia);
   }


   public void stopPageActions()
      throws MyException
   {
      theObject.stopPageActions();
   }


   public void stopScripts()
   {
      theObject.stopScripts();
   }


   public void stopScrollActions(PageObject object)
   {
      theObject.stopScrollActions(object);
   }


   public void stopSiteActions()
      throws MyException
   {
      theObject.stopSiteActions();
   }


   /**
    * Undoes a specific change made to the metrics of a object.
    *
    * @param metrics The metrics to undo, as returned by getFontUndoMetrics().
    */
   public void undoFontMetricChanges(Object metrics)
   {
      // The metrics must come from getFontUndoMetrics on an object of the same kind. For other
      // kinds nothing is undone.
      if (kind == oText)
         ((PageText)theObject).undoFontMetricChanges(metrics);
      else if (kind == oButton)
         ((PageButton)theObject).undoFontMetricChanges(metrics);
   }


   /**
    * Update the size of the component. Only button and graphic objects are updated.
    *
    * @throws MyException on error.
    */
   public void updateSize()
      throws MyException
   {
      // Only buttons and graphics recompute their size. Other kinds are left unchanged.
      switch (kind)
      {
         case oButton:
            ((PageButton)theObject).updateSize();
            break;
         case oGraphic:
            ((PageGraphic)theObject).updateSize();
            break;
      }
   }


   public void updateUI()
   {
      theObject.updateUI();
   }


   /**
    * Verify all media referenced by the object.
    *
    * @param requestor The requestor object to verify media into.
    */
   public void verifyMedia(VerifyMedia requestor)
   {
      theObject.verifyMedia(requestor);
   }


   /**
    * Write the object to the project.
    *
    * @param file   The file to save the object to.
    * @param zip    The zip file to be used when writing ZIPed objects.
    * @param project The file name of the current project
    * @param copyMedia True if media is to be copied, False if not.
    * @param export  True if exporting, False if not.
    *
    * @throws IOException on error.
    * @throws MyException on error.
    */
   public void writeObject(RandomAccessOutputStream file, ZipOutput zip, File project, boolean copyMedia, boolean export)
      throws IOException, MyException
   {
// Writes the layout that readObject expects: an outer frame holding the "id  ", "kind", "rect" and
// "name" frames, then one frame specific to the kind. The outer frame is closed last so that every
// inner frame ends up nested inside it.
Session.log(10, true, true, "  Enter PageObject.writeObject");

      OutputFrame frameObject = new OutputFrame(file, PageObject.getFrameID());

      OutputFrame frame = new OutputFrame(file, "id  ");
      file.writeLong(getID());
      frame.close();

      frame = new OutputFrame(file, "kind");
      file.writeInt(kind);
      frame.close();

      frame = new OutputFrame(file, "rect");
      JComponent c = getBorderComponent();
      // When rotated, the saved position is the border component's corner shifted by the rotation
      // offset. The saved size is the unrotated width0/height0, not the border component's size.
      // An object at (100, 50) with offset (8, -4) is saved at (108, 46).
      if (theObject.getAngle() == 0)
      {
         file.writeInt(c.getX());
         file.writeInt(c.getY());
      }
      else
      {
         Point p = getRotationOffset();
         file.writeInt(c.getX()+p.x);
         file.writeInt(c.getY()+p.y);
      }
      file.writeInt(theObject.getWidth0());
      file.writeInt(theObject.getHeight0());
      frame.close();

      frame = new OutputFrame(file, "name");
      frame.writeString(getName());     //Writes the object name...
      frame.close();

      // An unknown kind writes only the common frames above. readObject then rebuilds such an
      // object as a plain button.
      switch (kind)
      {
         case oButton:
            ((PageButton)theObject).writeObject(file, zip, project, copyMedia, export);
            break;
         case oText:
            ((PageText)theObject).writeObject(file, zip, project, copyMedia, export);
            break;
         case oBackground:
            ((PageBackground)theObject).writeObject(file, zip, project, copyMedia, export);
            break;
         case oGraphic:
            ((PageGraphic)theObject).writeObject(file, zip, project, copyMedia, export);
            break;
         default:
            break;
      }

      frameObject.close();

Session.log(10, true, true, "  Exit PageObject.writeObject");
      return;     //We are done...
   }
}
