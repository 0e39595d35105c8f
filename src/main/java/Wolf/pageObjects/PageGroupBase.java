/*
 * Holds a set of page objects as one Swing container that can be moved, resized and rotated as a
 * unit, and applies style edits to every member at once. add() moves an object's border component
 * into this container and grows the group's bounds; remove() puts a member back into the owner
 * pane at page coordinates and shrinks the group, with a separate path when the group is rotated.
 * Each member also gets a GroupedObject record that keeps its position and size as doubles, so
 * repeated proportional resizing loses less to rounding. Style and move edits recurse into nested
 * groups and collect one Undo per operation, which swaps stored and current values on both undo
 * and redo. A shared undoCount counter keeps the nested moves and resizes inside compound
 * operations from registering their own edits.
 */
package Wolf.pageObjects;

import Wolf.actions.TransitionAction;
import Wolf.io.ExportHTML;
import Wolf.io.InputFrame;
import Wolf.io.RandomAccessOutputStream;
import Wolf.io.ZipInput;
import Wolf.io.ZipOutput;
import Wolf.site.Page;
import Wolf.site.SiteAction;
import Wolf.site.SiteBase;
import Wolf.utils.MyException;
import Wolf.utils.Session;

import BriteRia.VerifyMedia;

import basic.language.CompilerException;
import basic.mbinterface.MBObject;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.print.PageFormat;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.text.SimpleAttributeSet;

import localization.Local;
import localization.LocalizationKeys;

/**
 * Abstract base of a group object. Subclasses supply isBusy and isMediaFileInUse. Most interface
 * queries get constant answers here. Action lifecycle calls (load, preload, stop, remap, zip file)
 * are forwarded to the click actions of each child component.
 */
abstract public class PageGroupBase extends JComponent
   implements LocalizationKeys, PageObjectInterface
{
   /**
    * Edit kinds passed to getUndo and Undo; the kind decides which property exchangeState swaps.
    * MOVE swaps only the group's own location.
    */
   public static final int FILL_COLOR = 0;
   public static final int LINE_COLOR = 1;
   public static final int FONT_METRICS = 2;
   public static final int MOVE = 3;

   /**
    * GroupedObject records, one per member, kept in the order members were added; matched to child
    * components by identity through getGroupedObject.
    */
   protected Vector     group = new Vector();
   protected Container  ownerPane;
   protected PageObject ownerObject;
   protected SiteBase   site;
   /**
    * Undo nesting depth: -1 means edits may be registered, and each blockUndo raises it by one.
    * Two blocks take it to 1; two allows bring it back to -1.
    */
   private   int        undoCount = -1;
   /**
    * Unrotated size of the group. While angle is non-zero, the component's real size is the square
    * returned by getRotationSize instead.
    */
   protected int        width0,height0;
   /**
    * Group rotation, used directly with Math.cos and Math.sin, so it is in radians; 0 means
    * unrotated.
    */
   protected double     angle;

   public PageGroupBase(SiteBase site,Container ownerPane,PageObject ownerObject)
   {
      this.site        = site;
      this.ownerPane   = ownerPane;
      this.ownerObject = ownerObject;
      // A null layout keeps the child positions set by add and remove exactly as assigned,
      // relative to the group's top-left corner.
      setLayout(null);
   }
   
   /**
    * Per-member geometry in group coordinates. The fields are doubles so that setSize can scale
    * them repeatedly and only truncate when applying them to the member.
    */
   protected class GroupedObject
   {
      double x,y,width,height;
      PageObject obj;
   }

   /**
    * Adds obj to the group. Its bounds are merged with the group's, and the group origin stays at
    * the top-left of the union. Example: group at (100,100) size 50x50, object at (80,120) size
    * 30x10: x=80, dx=-20, y=100, dy=0; width = max(110,150)-80 = 70, height = 50. Existing
    * children move 20 to the right, and the new child sits at (0,20).
    */
   public void add(PageObject obj) throws MyException
   {
      // Blocked so that the moves and resizes below, and any edits they trigger, do not register
      // separate undo edits.
      blockUndo();
      try
      {
         // Adding a member resets the group to unrotated. Only the field changes here; the size is
         // set further down with the unrotated sizing path.
         angle = 0;
         // Detaches the object from its current container before its border component is
         // re-parented into this group.
         obj.removeYourself(false);
         int i,count;
         JComponent c;
         Dimension  size;
         int        x,y,width,height;
         count = getComponentCount();
         if (count != 0)
         {
            c    = obj.getBorderComponent();
            x    = 0;
            y    = 0;
            int dx,dy;
            dx = dy = 0;
            // dx and dy stay 0 unless the new object extends left of or above the group; then they
            // are negative and the existing children are shifted right or down by that amount.
            if (c.getX() < getX())
            {
               x = c.getX();
               dx= x-getX();
            }
            else
               x = getX();
            if (c.getY() < getY())
            {
               y = c.getY();
               dy= y-getY();
            }
            else
               y = getY();
            size   = c.getSize();
            width  = Math.max(c.getX()+size.width ,getX()+getWidth0()) -x;
            height = Math.max(c.getY()+size.height,getY()+getHeight0())-y;
            // The int overload of Component.setLocation does not go through this class's
            // setLocation(Point), so no MOVE undo is built here.
            setLocation(x,y);
            // resize=false stores the union size without scaling the existing members.
            setSize(width,height,false);
            for (i = 0; i < count; i++)
            {
               c = (JComponent)getComponent(i);
               c.setLocation(c.getX()-dx,c.getY()-dy);
               GroupedObject obj2 = getGroupedObject(c);
               // Keeps the member record in step with the shifted component, so later proportional
               // resizing starts from the new position.
               obj2.x = c.getX();
               obj2.y = c.getY();
            }
            c    = obj.getBorderComponent();
            // c is a JComponent, so this calls Container.add, not the PageObject overload.
            add(c);
            // Converts the page coordinates of the new child into group coordinates.
            c.setLocation(c.getX()-x,c.getY()-y);
         }
         else
         {
            // First member: the group takes the border component's exact bounds, and the child
            // sits at the group origin.
            setLocation(obj.getBorderComponent().getLocation());
            setSize(obj.getBorderComponent().getSize(),false);
            super.add(obj.getBorderComponent());
            obj.getBorderComponent().setLocation(0,0);
         }
         // The record is filled from the page object's own location and size, not from the border
         // component.
         GroupedObject obj2 = new GroupedObject();
         obj2.obj    = obj;
         obj2.x      = obj.getX();
         obj2.y      = obj.getY();
         size        = obj.getSize();
         obj2.width  = size.width;
         obj2.height = size.height;
         group.addElement(obj2);
      }
      finally
      {
         // Runs even when a step throws, so the undo block never stays raised.
         allowUndo();
      }
   }
   
   protected void addDecorationSize()
   {
   }

   /**
    * Only prints a message and a stack trace; no edit is registered. Group edits go through
    * addUndo(AbstractUndoableIDEdit).
    */
   public void addUndo()
   {
      System.out.println("PageGroupBase.addUndo() is not supported");
      Thread.dumpStack();
   }
   
   public void addUndo(AbstractUndoableIDEdit undo)
   {
      // Registers the edit with the site only when no blockUndo is active.
      if (undoCount < 0)
         site.addEdit(undo);
   }

   public void addYourself(Container pane,boolean linkActions) throws MyException
   {
      // Passing the pane's component count makes the computed index 0 in the overload below.
      addYourself(pane,linkActions,pane.getComponentCount());
   }

   /**
    * Inserts the group into pane. index is counted from the end of the pane's component list: with
    * 5 components and index 2, the insert position is 3. A result below 0 is clamped to 0, which
    * in Swing is the topmost position.
    */
   public void addYourself(Container pane,boolean linkActions,int index) throws MyException
   {
      try
      {
         blockUndo();
         
         Component [] components = getComponents();
         for (int i = 0; i < components.length; i++)
         {
            PageObjectInterface obj = (PageObjectInterface)components[i];
            // Each child's click actions are initialised against the new pane before the group is
            // inserted.
            EventListener [] actions = obj.getClickActions();
            for (int j = 0; j < actions.length; j++)
            {
               actions[j].initActions(pane);
            }
         }
         index = pane.getComponentCount()-index;
         if (index < 0) index = 0;
         ownerPane = pane;
         // Kept hidden after insertion; showYourself makes it visible.
         setVisible(false);
         try
         {
            ownerPane.add(this,index);
         }
         catch(NullPointerException exc)
         {
            // A NullPointerException from the insertion is logged and swallowed, so the undo block
            // is still released and the method returns normally.
            Session.logIgnoredException(exc);
         }
         // Non-opaque, so the page shows through the gaps between members.
         setOpaque(false);
      }
      finally
      {
         allowUndo();
      }
   }

   public void allowUndo()
   {
      // Never goes below -1, so an extra allowUndo leaves undo enabled instead of pushing the
      // counter further down.
      if (undoCount >= 0)
         undoCount--;
   }

   public void blockUndo()
   {
      undoCount++;
   }
   
   public boolean canChangeFont()
   {
      // True as soon as any direct member reports that it can change font; an empty group returns
      // false.
      for (int i = 0; i < group.size(); i++)
         if (((GroupedObject)group.get(i)).obj.canChangeFont()) return true;
      return false;
   }

   public void checkActionReferences()
   {
   }

   public void checkCursor(Point p)
   {
   }

   public boolean edit(boolean loadmedia) throws MyException
   {
      return false;
   }

   public void editActions() throws MyException
   {
   }

   /**
    * Overloads equals with a JComponent parameter instead of overriding equals(Object); it returns
    * true only for this same instance.
    */
   public boolean equals(JComponent c)
   {
      if (c == this) return true;
      return false;
   }

   public void exportHTML(ExportHTML page) throws IOException
   {
   }

   public void exportHTMLHeader(ExportHTML html) throws IOException,MyException
   {
   }

   public void exportHTMLPostObjects(ExportHTML page) throws IOException,MyException
   {
   }

   public void exportHTMLPreObjects(ExportHTML page) throws IOException,MyException
   {
   }

   public PageObjectInterface findActionPageObject(JComponent c)
   {
      // Searches the click actions of each child in component order and returns the first non-null
      // match, or null if none matches.
      Component [] components = getComponents();
      for (int i = 0; i < components.length; i++)
      {
         PageObjectInterface obj = (PageObjectInterface)components[i];
         EventListener [] actions = obj.getClickActions();
         for (int j = 0; j < actions.length; j++)
         {
            PageObjectInterface obj2 = actions[j].findActionPageObject(c);
            if (obj2 != null) return obj2;
         }
      }
      return null;
   }

   public void flipHorizontal()
   {
   }

   public void flipVertical()
   {
   }

   public void flushMedia()
   {
   }

   public double getAngle()
   {
      return angle;
   }

   public JComponent getBorderComponent()
   {
      // The group itself is the component that gets positioned and sized on the page.
      return this;
   }

   /**
    * Builds the array in two passes: the first counts the actions so the array is the right size,
    * the second copies them in component order and then action order. Children with 2, 0 and 3
    * actions give an array of 5.
    */
   public EventListener [] getClickActions()
   {
      int                length = 0;
      Component []       components = getComponents();
      for (int i = 0; i < components.length; i++)
      {
         // Every child is cast to PageObjectInterface, so only such components may be placed in
         // the group.
         PageObjectInterface obj = (PageObjectInterface)components[i];
         length += obj.getClickActions().length;
      }

      EventListener []   groupActions = new EventListener[length];
      int                actionIndex = 0;
      for (int i = 0; i < components.length; i++)
      {
         PageObjectInterface obj = (PageObjectInterface)components[i];
         EventListener [] actions = obj.getClickActions();
         for (int j = 0; j < actions.length; j++)
            groupActions[actionIndex++] = actions[j];
      }
      return groupActions;
   }

   protected Dimension getDecorationSize()
   {
      return new Dimension(0,0);
   }

   public SimpleAttributeSet getFontAttributes()
   {
      return new SimpleAttributeSet();
   }

   /**
    * Linear search by identity of the border component; returns null if no member owns c.
    */
   public GroupedObject getGroupedObject(JComponent c)
   {
      for (int i = 0; i < group.size(); i++)
      {
         GroupedObject obj = (GroupedObject)group.get(i);
         if (obj.obj.getBorderComponent() == c)
            return obj;
      }
      return null;
   }

   /**
    * Linear search by identity of the page object; returns null if obj2 is not a member.
    */
   public GroupedObject getGroupedObject(PageObject obj2)
   {
      for (int i = 0; i < group.size(); i++)
      {
         GroupedObject obj = (GroupedObject)group.get(i);
         if (obj.obj == obj2) return obj;
      }
      return null;
   }

   public GroupedObject [] getGroupedObjects()
   {
      // A fresh array, so later changes to group do not affect it, but the GroupedObject records
      // themselves are shared.
      GroupedObject [] objects = new GroupedObject[group.size()];
      for (int i = 0; i < objects.length; i++)
         objects[i] = (GroupedObject)group.get(i);
      return objects;
   }

   public int getHeight0()
   {
      return height0;
   }

   public String getName()
   {
      return null;
   }

   public double getObjectAngle()
   {
      return angle;
   }

   public MBObject getPageObjectObject() throws MyException,basic.language.RuntimeException, CompilerException
   {
      return null;
   }

   public boolean getProportional()
   {
      return true;
   }

   /**
    * Offset of the unrotated box inside the rotation square. Example: width0 30, height0 40 gives
    * size 50 and offset (10,5).
    */
   public Point getRotationOffset()
   {
      int size = getRotationSize();
      return new Point((size-width0)/2,(size-height0)/2);
   }

   public int getRotationSize()
   {
      // The diagonal of the unrotated box; adding 0.99 before truncation rounds almost any
      // fraction up, so the rotated content fits. Example: 1x1 gives 1.414+0.99 = 2.40, so the
      // size is 2.
      return (int)(0.99+Math.sqrt(width0*width0+height0*height0));
   }

   public String getText()
   {
      return "";
   }

   public TransitionAction getTransitionTo(Page page,int currenty,int lasty)
   {
      return null;
   }

   public AbstractUndoableIDEdit getUndo()
   {
      System.out.println("PageGroupBase.getUndo() is not supported");
      Thread.dumpStack();
      return null;
   }
   
   /**
    * For MOVE, the group's location is stored as swap slot 0 and exchangeState uses only that
    * slot. For the other kinds, the helper adds one swap per member, in the same order as the
    * members.
    */
   public AbstractUndoableIDEdit getUndo(int kind)
   {
      Undo undo = new Undo(this,site,this,kind);
      
      if (kind == MOVE)
      {
         undo.addSwap(getLocation());
      }
      getUndo(getGroupedObjects(),undo,kind);
      return undo;
   }
   
   /**
    * Walks the member tree depth-first. Buttons, graphics and text objects are recorded, nested
    * groups are descended into, and other kinds are skipped. For MOVE, members are recorded
    * without swap values.
    */
   private void getUndo(GroupedObject [] allObjects,Undo undo,int kind)
   {
      for (int objectIndex = 0; objectIndex < allObjects.length; objectIndex++)
      {
         PageObject obj = allObjects[objectIndex].obj;
         if (obj.getKind() == oButton ||
             obj.getKind() == oGraphic ||
             obj.getKind() == oText)
         {
            // The colour kinds read the component returned by getObject, which is cast to
            // JComponent.
            JComponent c = (JComponent)obj.getObject();
            undo.add(obj);
            switch(kind)
            {
            // Each add(obj) is paired with one addSwap here, so objects.get(i) and
            // swapObjects.get(i) stay aligned for exchangeState.
            case FILL_COLOR:
               undo.addSwap(c.getBackground());
               break;
               
            case LINE_COLOR:
               undo.addSwap(c.getForeground());
               break;
               
            case FONT_METRICS:
               undo.addSwap(obj.getFontUndoMetrics());
               break;
            }
         }
         else if (obj.getKind() == oGroup)
         {
            // Nested group: collect its members too
            getUndo(((PageGroupBase)obj.getObject()).getGroupedObjects(),undo,kind);
         }
      }
   }
   public int getWidth0()
   {
      return width0;
   }

   public void grabFocus()
   {
   }

   public boolean isActionUsed(SiteAction action)
   {
      return false;
   }

   public abstract boolean isBusy();

   /**
    * Returns true if the object is locked so that it can't be
    * selected or moved.
    *
    * @return locked state of this object.
    */
   public boolean isLocked()
   {
      return false;
   }

   public boolean isFlippedHorizontal()
   {
      return false;
   }

   public boolean isFlippedVertical()
   {
      return false;
   }

   public boolean isGrouped()
   {
      return false;
   }

   public boolean isHidden()
   {
      return false;
   }

   public boolean isIDInUse(long id)
   {
      return false;
   }

   public abstract boolean isMediaFileInUse(String fileName);

   /*
    *  Returns true if the component allows rotation
    */
   public boolean isRotatable()
   {
      return false;
   }

   /**
    * Forwards to the click actions of every child; the group has no media of its own.
    */
   public void loadMedia(boolean inButton) throws MyException
   {
      Component []  components = getComponents();
      for (int i = 0; i < components.length; i++)
      {
         PageObjectInterface obj = (PageObjectInterface)components[i];
         EventListener []   actions = obj.getClickActions();
         for (int j = 0; j < actions.length; j++)
         {
            actions[j].loadMedia(inButton);
         }
      }
   }

   public void lock(boolean flag)
   {
   }

   /**
    * Only records the pane; the members' actions are not re-layered here.
    */
   public void layerActions(Container pane) throws MyException
   {
      ownerPane = pane;
   }

   /**
    * Forwards preloading to every child's click actions.
    */
   public void preloadMedia() throws MyException
   {
      Component [] components = getComponents();
      for (int i = 0; i < components.length; i++)
      {
         PageObjectInterface obj = (PageObjectInterface)components[i];
         EventListener [] actions = obj.getClickActions();
         for (int j = 0; j < actions.length; j++)
         {
            actions[j].preloadMedia();
         }
      }
   }

   public void processContextualMenu(int x,int y)
   {
   }

   public void print(Graphics g,PageFormat pageFormat)
   {
   }

   public void readObject(InputFrame frame,ZipInput zipFile) throws IOException, MyException
   {
   }

   public void remap(long oldID,long newID)
   {
      // Forwards the ID change to every direct child component, which handles its own nesting.
      Component [] components = getComponents();
      for (int i = 0; i < components.length; i++)
      {
         PageObjectInterface obj = (PageObjectInterface)components[i];
         obj.remap(oldID,newID);
      }
   }

   /**
    * Takes obj out of the group and re-adds it to the owner pane at componentIndex, then shrinks
    * the group around the remaining members. If no member is left, the group removes itself. The
    * rotated and unrotated paths differ in how page coordinates are recovered.
    */
   public void remove(PageObject obj,int componentIndex) throws MyException
   {
      // Get the border component
      JComponent c = obj.getBorderComponent();

      if (angle != 0)
      {
         System.out.println("1:location = "+getLocation());
         System.out.println("1:size = "+getSize());
         // Get the object offset from the middle of the component
         int x = getWidth0()/2-(c.getX()+c.getWidth()/2);
         int y = getHeight0()/2-(c.getY()+c.getHeight()/2);

         // Rotate that offsets
         double cos = Math.cos(angle);
         double sin = Math.sin(angle);
         // Standard 2-D rotation of the offset by angle.
         int x2 = (int)Math.round(x*cos-y*sin);
         int y2 = (int)Math.round(x*sin+y*cos);

         // Now get the the new left and top
         x = x2-c.getWidth()/2+getX()+getWidth()/2;
         // y2 is negated, so the rotated offset is treated as y-up while the page is y-down; the
         // child's centre is placed relative to the group's on-screen centre.
         y = -y2-c.getHeight()/2+getY()+getHeight()/2;

         super.remove(c);
         c.setLocation(x,y);
         System.out.println("x0 = "+x+"; y0 = "+y);

         // Now set the rotation angle of the object
         obj.setAngle(obj.getAngle()+angle,false);
         group.remove(getGroupedObject(obj));
         int count = group.size();
         if (count > 0)
         {
            // Bounding box of the remaining members in group coordinates, seeded from the first
            // member.
            c = ((GroupedObject)group.elementAt(0)).obj.getBorderComponent();
            int x0,y0,x1,y1,i;
            x0 = c.getX();
            y0 = c.getY();
            x1 = x0+c.getWidth();
            y1 = y0+c.getHeight();
            for (i = 1; i < count; i++)
            {
               c = ((GroupedObject)group.elementAt(i)).obj.getBorderComponent();
               x0 = Math.min(x0,c.getX());
               y0 = Math.min(y0,c.getY());
               x1 = Math.max(x1,c.getX()+c.getWidth());
               y1 = Math.max(y1,c.getY()+c.getHeight());
            }
            GroupedObject   obj2;
            Dimension decorationSize = getDecorationSize();
            // Members are moved so that the box's top-left corner sits at half the decoration
            // size, leaving an equal margin on each side; with the default decoration of 0x0, that
            // corner is the origin.
            if (x0 != decorationSize.width/2 || y0 != decorationSize.height/2)
            {
               for (i = 0; i < count; i++)
               {
                  obj2 = (GroupedObject)group.elementAt(i);
                  c    = obj2.obj.getBorderComponent();
                  c.setLocation(c.getX()-x0+decorationSize.width/2,c.getY()-y0+decorationSize.height/2);
                  obj2.x = c.getX();
                  obj2.y = c.getY();
               }
            }
            double oldCenterX,oldCenterY,newW,newH,centerX2,centerY2;
            // The square is rebuilt only if the margin or the size changed.
            if (x0 != decorationSize.width/2 || y0 != decorationSize.height/2 ||
                x1+decorationSize.width-x0 != getWidth0() || y1+decorationSize.height-y0 != getHeight0())
            {
               // Centre of the remaining box relative to the group's centre, with y flipped to
               // y-up so that it can be rotated like the offset above.
               oldCenterX  = (x0+x1)/2. - getWidth0()/2. + 0.5;  // Is that +0.5 needed?
               oldCenterY  = getHeight0()/2. - (y0+y1)/2. + 0.5;
               centerX2    = oldCenterX*cos-oldCenterY*sin;
               centerY2    = oldCenterX*sin+oldCenterY*cos;
               // The old on-screen centre of the rotation square; the new square is placed so the
               // rotated centre of the remaining box stays at the same page position.
               oldCenterX  = getX() + getWidth()/2.;
               oldCenterY  = getY() + getHeight()/2.;
               width0      = x1-x0+decorationSize.width;
               height0     = y1-y0+decorationSize.height;
               int size = getRotationSize();
               // super.setSize sets the square directly without rescaling members or overwriting
               // width0 and height0.
               super.setSize(size,size);
               setLocation((int)Math.round(oldCenterX+centerX2-size/2.),
                           (int)Math.round(oldCenterY-centerY2-size/2.));
            }
         }
         else
            removeYourself(true);
      }
      else
      {
         // Page position of the child: group position plus child position. Group at (100,50) and
         // child at (10,20) give (110,70).
         int x = getX()+c.getX();
         int y = getY()+c.getY();
         super.remove(c);
         c.setLocation(x,y);
         group.remove(getGroupedObject(obj));
         int count = group.size();
         if (count > 0)
         {
            c = ((GroupedObject)group.elementAt(0)).obj.getBorderComponent();
            int x0,y0,x1,y1,i;
            x0 = c.getX();
            y0 = c.getY();
            x1 = x0+c.getWidth();
            y1 = y0+c.getHeight();
            for (i = 1; i < count; i++)
            {
               c = ((GroupedObject)group.elementAt(i)).obj.getBorderComponent();
               x0 = Math.min(x0,c.getX());
               y0 = Math.min(y0,c.getY());
               x1 = Math.max(x1,c.getX()+c.getWidth());
               y1 = Math.max(y1,c.getY()+c.getHeight());
            }
            GroupedObject   obj2;
            // If the remaining box does not start at (0,0), the members shift by (-x0,-y0) and the
            // group moves by (+x0,+y0), so nothing moves on screen. A box from (10,0) to (60,40)
            // shifts members 10 left and moves the group 10 right.
            if (x0 != 0 || y0 != 0)
            {
               for (i = 0; i < count; i++)
               {
                  obj2 = (GroupedObject)group.elementAt(i);
                  c    = obj2.obj.getBorderComponent();
                  c.setLocation(c.getX()-x0,c.getY()-y0);
                  obj2.x = c.getX();
                  obj2.y = c.getY();
               }
               setLocation(getX()+x0,getY()+y0);
            }
            if (x1-x0 != getWidth() || y1-y0 != getHeight())
            {
               // resize=false changes only the group bounds; member sizes are left as they are.
               setSize(x1-x0,y1-y0,false);
            }
         }
         else
            removeYourself(true);
      }
      // The removed object goes back into the owner pane at componentIndex and is made visible.
      obj.addYourself(ownerPane,true,componentIndex);
      obj.showYourself();
   }
   
   protected void removeDecorationSize()
   {
   }

   /**
    * Stops the actions before tearing them down. When removeFilesToo is set, each action is also
    * flushed. Afterwards the group is hidden and detached from its owner pane, if it has one.
    */
   public synchronized void removeYourself(boolean removeFilesToo) throws MyException
   {
      stopPageActions();
      Component [] components = getComponents();
      for (int i = 0; i < components.length; i++)
      {
         PageObjectInterface obj = (PageObjectInterface)components[i];
         EventListener [] actions = obj.getClickActions();
         for (int j = 0; j < actions.length; j++)
         {
            actions[j].removeActionComponents(removeFilesToo);
            if (removeFilesToo)
            {
               actions[j].flushActions();
            }
         }
      }
      setVisible(false);
      if (ownerPane != null)
         ownerPane.remove(this);
   }

   /**
    * Switching between zero and non-zero angles grows or shrinks the component while keeping its
    * centre fixed. Example: width0 30, height0 40 at (100,100) becomes a 50x50 square at (90,95);
    * the centre stays at (115,120). Going from one non-zero angle to another changes only the
    * field.
    */
   public void setAngle(double angle,boolean copyGroup)
   {
      Point offset = getRotationOffset();
      Point location = getLocation();
      if (angle != 0 && this.angle == 0)
      {
         setLocation(location.x-offset.x,location.y-offset.y);
         int size = getRotationSize();
         // super.setSize bypasses this class's setSize, which would rescale the members and
         // overwrite width0 and height0.
         super.setSize(size,size);
      }
      else if (angle == 0 && this.angle != 0)
      {
         setLocation(location.x+offset.x,location.y+offset.y);
         // Restores the stored unrotated size; the location has already been moved back by the
         // same offset.
         super.setSize(width0,height0);
      }
      this.angle = angle;
      site.setDirty(true);
      repaint();
   }

   public void setHidden(boolean hidden)
   {
   }

   /**
    * Records the old location as swap slot 0, moves the group, and lists every leaf member in the
    * undo so actionUsed and idInUse can see them. The edit is registered only when undo is not
    * blocked.
    */
   public void setLocation(Point p)
   {
      Undo undo = new Undo(this,site,this,MOVE);
      undo.addSwap(getLocation());
      super.setLocation(p);
      setLocation(getGroupedObjects(),undo);
      addUndo(undo);
      site.checkMenus(false);
   }
   /**
    * Walks the member tree and adds every button, graphic and text object to the undo, including
    * those inside nested groups. No swap values are added, since a MOVE exchange restores only the
    * group location.
    */
   private void setLocation(GroupedObject [] allObjects,Undo undo)
   {
      for (int objectIndex = 0; objectIndex < allObjects.length; objectIndex++)
      {
         PageObject obj = allObjects[objectIndex].obj;
         if (obj.getKind() == oButton ||
             obj.getKind() == oGraphic ||
             obj.getKind() == oText)
         {
            undo.add(obj);
         }
         else if (obj.getKind() == oGroup)
         {
            setLocation(((PageGroupBase)obj.getObject()).getGroupedObjects(),undo);
         }
      }
   }

   public void setObjectAngle(double angle) throws MyException
   {
      System.out.println("Implement setObjectAngle");
   }

   /**
    * Applies one fill colour to all leaf members, including those in nested groups, and collects
    * every previous colour into a single FILL_COLOR undo.
    */
   public void setObjectFillColor(Color fillColor)
   {
      Undo undo = new Undo(this,site,this,FILL_COLOR);
      setObjectFillColor(getGroupedObjects(),undo,fillColor);
      addUndo(undo);
      site.checkMenus(false);
   }
   private void setObjectFillColor(GroupedObject [] allObjects,Undo undo,Color fillColor)
   {
      Color color;
      for (int objectIndex = 0; objectIndex < allObjects.length; objectIndex++)
      {
         PageObject obj = allObjects[objectIndex].obj;
         if (obj.getKind() == oButton ||
             obj.getKind() == oGraphic ||
             obj.getKind() == oText)
         {
            // Set the fill color of the object to this color
            JComponent c = (JComponent)obj.getObject();
            color = c.getBackground();
            // The leaf's own undo is blocked so only the group's combined edit is registered.
            obj.blockUndo();
            c.setBackground(fillColor);
            obj.allowUndo();
            undo.add(obj);
            // The colour is captured before the change and stored at the same index as the object
            // added just before.
            undo.addSwap(color);
         }
         else if (obj.getKind() == oGroup)
         {
            setObjectFillColor(((PageGroupBase)obj.getObject()).getGroupedObjects(),undo,fillColor);
         }
      }
   }

   /**
    * Font edits reach every member for which canChangeFont is true. Nested groups are descended
    * into before canChangeFont is asked, so a group itself is never changed directly.
    */
   public void setObjectFontFamily(String family)
   {
      Undo undo = new Undo(this,site,this,FONT_METRICS);
      setObjectFontFamily(getGroupedObjects(),undo,family);
      addUndo(undo);
      site.checkMenus(false);
   }
   public void setObjectFontFamily(GroupedObject [] allObjects,Undo undo,String family)
   {
      for (int objectIndex = 0; objectIndex < allObjects.length; objectIndex++)
      {
         PageObject obj = allObjects[objectIndex].obj;
         if (obj.getKind() == oGroup)
         {
            setObjectFontFamily(((PageGroupBase)obj.getObject()).getGroupedObjects(),undo,family);
         }
         else if (obj.canChangeFont())
         {
           // Font metrics are captured before the change, so undo can restore them through
           // undoFontMetricChanges.
           Object fontMetrics = obj.getFontUndoMetrics();
           obj.blockUndo();
           obj.setFontFamily(family);
           obj.allowUndo();
           undo.add(obj);
           undo.addSwap(fontMetrics);
         }
      }
   }

   public void setObjectFontJustification(int justification)
   {
      Undo undo = new Undo(this,site,this,FONT_METRICS);
      setObjectFontJustification(getGroupedObjects(),undo,justification);
      addUndo(undo);
      site.checkMenus(false);
   }
   public void setObjectFontJustification(GroupedObject [] allObjects,Undo undo,int justification)
   {
      for (int objectIndex = 0; objectIndex < allObjects.length; objectIndex++)
      {
         PageObject obj = allObjects[objectIndex].obj;
         if (obj.getKind() == oGroup)
         {
            setObjectFontJustification(((PageGroupBase)obj.getObject()).getGroupedObjects(),undo,justification);
         }
         else if (obj.canChangeFont())
         {
           Object fontMetrics = obj.getFontUndoMetrics();
           obj.blockUndo();
           obj.setFontJustification(justification);
           obj.allowUndo();
           undo.add(obj);
           undo.addSwap(fontMetrics);
         }
      }
   }

   public void setObjectFontSize(int fontSize) throws MyException
   {
      Undo undo = new Undo(this,site,this,FONT_METRICS);
      setObjectFontSize(getGroupedObjects(),undo,fontSize);
      addUndo(undo);
      site.checkMenus(false);
   }
   public void setObjectFontSize(GroupedObject [] allObjects,Undo undo,int fontSize)
   {
      for (int objectIndex = 0; objectIndex < allObjects.length; objectIndex++)
      {
         PageObject obj = allObjects[objectIndex].obj;
         if (obj.getKind() == oGroup)
         {
            setObjectFontSize(((PageGroupBase)obj.getObject()).getGroupedObjects(),undo,fontSize);
         }
         else if (obj.canChangeFont())
         {
           Object fontMetrics = obj.getFontUndoMetrics();
           obj.blockUndo();
           obj.setFontSize(fontSize);
           obj.allowUndo();
           undo.add(obj);
           undo.addSwap(fontMetrics);
         }
      }
   }

   /**
    * Besides collecting the undo, each changed font becomes the site's default object font, so the
    * default ends up as the last changed member's font.
    */
   public void setObjectFontStyle(int style,boolean selected) throws MyException
   {
      Undo undo = new Undo(this,site,this,FONT_METRICS);
      setObjectFontStyle(getGroupedObjects(),undo,style,selected);
      addUndo(undo);
      site.checkMenus(false);
   }
   public void setObjectFontStyle(GroupedObject [] allObjects,Undo undo,int style,boolean selected)
   {
      for (int objectIndex = 0; objectIndex < allObjects.length; objectIndex++)
      {
         PageObject obj = allObjects[objectIndex].obj;
         if (obj.getKind() == oGroup)
         {
            setObjectFontStyle(((PageGroupBase)obj.getObject()).getGroupedObjects(),undo,style,selected);
         }
         else if (obj.canChangeFont())
         {
           Object fontMetrics = obj.getFontUndoMetrics();
           obj.blockUndo();
           obj.setFontStyle(style,selected);
           // Only set when the object actually reports a font after the style change.
           if (obj.getFont() != null) site.setObjectDefaultFont(obj.getFont());
           obj.allowUndo();
           undo.add(obj);
           undo.addSwap(fontMetrics);
         }
      }
   }

   /**
    * Same pattern as the fill colour, but reading and setting the foreground as the line colour.
    */
   public void setObjectLineColor(Color lineColor)
   {
      Undo undo = new Undo(this,site,this,LINE_COLOR);
      setObjectLineColor(getGroupedObjects(),undo,lineColor);
      addUndo(undo);
      site.checkMenus(false);
   }
   private void setObjectLineColor(GroupedObject [] allObjects,Undo undo,Color lineColor)
   {
      Color color;
      for (int objectIndex = 0; objectIndex < allObjects.length; objectIndex++)
      {
         PageObject obj = allObjects[objectIndex].obj;
         if (obj.getKind() == oButton ||
             obj.getKind() == oGraphic ||
             obj.getKind() == oText)
         {
            // Set the line color of the object to this color
            JComponent c = (JComponent)obj.getObject();
            color = c.getForeground();
            obj.blockUndo();
            c.setForeground(lineColor);
            obj.allowUndo();
            undo.add(obj);
            undo.addSwap(color);
         }
         else if (obj.getKind() == oGroup)
         {
            setObjectLineColor(((PageGroupBase)obj.getObject()).getGroupedObjects(),undo,lineColor);
         }
      }
   }


   public void setName(String name)
   {
   }

   public void setOwnerObject(PageObject ownerObject)
   {
      this.ownerObject = ownerObject;
   }

   public void setPane(Container transitionPane)
   {
      ownerPane = transitionPane;
   }

   public void setShowCaret(boolean show)
   {
   }

   /**
    * The plain overload always rescales the members to the new size.
    */
   public void setSize(int width,int height)
   {
      setSize(width,height,true);
   }
   /**
    * When unrotated with resize set, each member's stored geometry is multiplied by the width and
    * height ratios and then truncated when applied. Example: width0 100 to 150 gives ratio 1.5, so
    * a member at x=10 with width 40 becomes 15 and 60. When rotated, only width0 and height0
    * change and the square is resized; members are not scaled.
    */
   public void setSize(int width,int height,boolean resize)
   {
      if (angle == 0)
      {
         if (resize)
         {
            double widthRatio,heightRatio;
            widthRatio  = width/(double)getWidth0();
            heightRatio = height/(double)getHeight0();
            GroupedObject [] allObjects = getGroupedObjects();
            for (int i = 0; i < allObjects.length; i++)
            {
               try
               {
                  GroupedObject obj = allObjects[i];
                  obj.x      *= widthRatio;
                  obj.y      *= heightRatio;
                  obj.width  *= widthRatio;
                  obj.height *= heightRatio;
                  obj.obj.setLocation((int)obj.x,(int)obj.y);
                  obj.obj.setSize((int)obj.width,(int)obj.height);
               }
               catch(MyException me) {me.reportError(site.getSitePane());}
            }
         }
         super.setSize(width,height);
         height0 = height;
         width0  = width;
      }
      else
      {
         height0 = height;
         width0  = width;
         super.setSize(getRotationSize(),getRotationSize());
      }
   }

   public void setSize(Dimension size)
   {
      setSize(size,true);
   }

   /**
    * With resize false, the size is recorded and applied without touching members; add and remove
    * use this to fit the bounds around members they have already placed.
    */
   public void setSize(Dimension size,boolean resize)
   {
      if (resize)
      {
         setSize(size.width,size.height,true);
         return;
      }
      height0 = size.height;
      width0  = size.width;
      if (angle == 0)
         super.setSize(width0,height0);
      else
         super.setSize(getRotationSize(),getRotationSize());
   }

   public void setText(String text)
   {
   }

   public void setTextFillColor(Color fillColor)
   {
      // For a group, text colours map onto the same fill and line colour edits as the object
      // colours.
      setObjectFillColor(fillColor);
   }

   public void setTextLineColor(Color lineColor)
   {
      setObjectLineColor(lineColor);
   }

   public void setZipFile(ZipInput zipFile)
   {
      // Passes the zip source down to every child's click actions.
      Component []  components = getComponents();
      for (int i = 0; i < components.length; i++)
      {
         PageObjectInterface obj = (PageObjectInterface)components[i];
         EventListener []   actions = obj.getClickActions();
         for (int j = 0; j < actions.length; j++)
         {
            actions[j].setZipFile(zipFile);
         }
      }
   }

   public void showYourself()
   {
      // Counterpart of the setVisible(false) in addYourself.
      setVisible(true);
      repaint();
   }

   public void start() throws MyException
   {
   }
   
   public void startSave(boolean forWeb)
   {
   }

   public void stopPageActions() throws MyException
   {
      Component [] components = getComponents();
      for (int i = 0; i < components.length; i++)
      {
         PageObjectInterface obj = (PageObjectInterface)components[i];
         EventListener [] actions = obj.getClickActions();
         for (int j = 0; j < actions.length; j++)
         {
            // Both page-level and timed actions are stopped for every child action.
            actions[j].stopPageActions();
            actions[j].stopTimedActions();
         }
      }
   }

   public void stopScripts()
   {
      Component [] components = getComponents();
      for (int i = 0; i < components.length; i++)
      {
         PageObjectInterface obj = (PageObjectInterface)components[i];
         EventListener [] actions = obj.getClickActions();
         for (int j = 0; j < actions.length; j++)
         {
            actions[j].stopScripts();
         }
      }
   }
   
   public void stopScrollActions(PageObject excludeObject)
   {
      Component [] components = getComponents();
      for (int i = 0; i < components.length; i++)
      {
         PageObjectInterface obj = (PageObjectInterface)components[i];
         EventListener [] actions = obj.getClickActions();
         for (int j = 0; j < actions.length; j++)
         {
            actions[j].stopScrollActions(excludeObject);
         }
      }
   }

   public void stopSiteActions() throws MyException
   {
      Component [] components = getComponents();
      for (int i = 0; i < components.length; i++)
      {
         PageObjectInterface obj = (PageObjectInterface)components[i];
         EventListener [] actions = obj.getClickActions();
         for (int j = 0; j < actions.length; j++)
         {
            actions[j].stopSiteActions();
         }
      }
   }

   public void updateUI()
   {
   }

   public void verifyMedia(VerifyMedia verifyMedia)
   {
   }
   
   public void writeObject(RandomAccessOutputStream outFile,ZipOutput zipFile,File mediaDirectory,boolean onAction,boolean forWeb) throws IOException,MyException
   {
   }


   /**
    * One undoable edit for a whole group operation. objects and swapObjects are parallel lists:
    * the swap value at i belongs to the object at i, except for MOVE, where slot 0 holds the
    * group's location. exchangeState swaps stored and current values, so the same call serves both
    * undo and redo.
    */
   protected static class Undo extends AbstractUndoableIDEdit
   {
      private static final long serialVersionUID = 42L;
      final PageGroupBase       base;
   
      /**
       * Member snapshot taken when the edit is created; used to restore the selection when the
       * edit is replayed.
       */
      private GroupedObject   [] allObjects;
      private int                kind;
      private PageGroupBase      owner;
      private Vector<PageObject> objects;
      private Vector<Object>     swapObjects;
      private SiteBase           site;
      
      public Undo(PageGroupBase base,SiteBase site,PageGroupBase owner,int kind)
      {
         super(site);
         this.base  = base;
         objects    = new Vector<PageObject>();
         swapObjects = new Vector<Object>();
         allObjects = owner.getGroupedObjects();
         this.site  = site;
         this.owner = owner;
         this.kind  = kind;
      }
      
      public void add(PageObject obj)
      {
         objects.add(obj);
      }
      
      public void addSwap(Object obj)
      {
         swapObjects.add(obj);
      }
      
      /**
       * True if any recorded member uses the action.
       */
      public boolean actionUsed(SiteAction action)
      {
         for (int i = 0; i < objects.size(); i++)
         {
            if (objects.get(i).isActionUsed(action))
               return true;
         }
         return false;
      }
      
      /**
       * Restores the selection of the whole group first: the first member replaces the selection
       * and the others are added. This needs at least one member. Example for FILL_COLOR: after
       * changing red to blue, the swap holds red; undo sets red and stores blue, and redo sets
       * blue and stores red.
       */
      public void exchangeState() throws MyException
      {
         site.select(allObjects[0].obj,false);
         for (int i = 1; i < allObjects.length; i++)
         {
            site.select(allObjects[i].obj,true);
         }
         if (kind != PageGroupBase.MOVE)
         {
            for (int i = 0; i < objects.size(); i++)
            {
               PageObject obj = objects.get(i);
               // The leaf's own undo is blocked so replaying this edit does not register a new
               // one.
               obj.blockUndo();
               switch(kind)
               {
               case PageGroupBase.FILL_COLOR:
                  {
                     JComponent c = (JComponent)obj.getObject();
                     Color currentColor = c.getBackground();
                     c.setBackground((Color)swapObjects.get(i));
                     swapObjects.set(i,currentColor);
                  }
                  break;
                  
               case PageGroupBase.LINE_COLOR:
                  {
                     JComponent c = (JComponent)obj.getObject();
                     Color currentColor = c.getForeground();
                     c.setForeground((Color)swapObjects.get(i));
                     swapObjects.set(i,currentColor);
                  }
                  break;
                  
               case PageGroupBase.FONT_METRICS:
                  {
                     Object fontMetrics = obj.getFontUndoMetrics();
                     obj.undoFontMetricChanges(swapObjects.get(i));
                     swapObjects.set(i,fontMetrics);
                  }
                  break;
                  
               }
               obj.allowUndo();
            }
         }
         else
         {
            // Moves the group back to the stored point and stores the current one in its place;
            // the int overload is used and undo is blocked, so no new MOVE edit is built.
            owner.blockUndo();
            Object p  = owner.getLocation();
            Point  p2 = (Point)swapObjects.get(0);
            owner.setLocation(p2.x,p2.y);
            swapObjects.set(0,p);
            owner.allowUndo();
         }
         // Called after the swap so the base edit's bookkeeping runs on the exchanged state.
         super.exchangeState();
      }
      
      public String getPresentationName()
      {
         return Local.get("undoGroup");
      }
   
      /**
       * True if any recorded member uses the ID.
       */
      public boolean idInUse(long id)
      {
         for (int i = 0; i < objects.size(); i++)
         {
            if (objects.get(i).isIDInUse(id))
               return true;
         }
         return false;
      }
      
      public void redo()
      {
         try
         {
            Session.log(10,true,true,"  Redo GroupSelection.Undo.redo");
            // A failure is reported to the site pane, and super.redo still runs so the edit's
            // state advances.
            exchangeState();
         }
         catch(MyException me) {me.reportError(site.getSitePane());}
         super.redo();
      }
   
      public void undo()
      {
         try
         {
            Session.log(10,true,true,"  Undo GroupSelection.Undo.undo");
            // As in redo, an error is reported and super.undo is still called.
            exchangeState();
         }
         catch(MyException me) {me.reportError(site.getSitePane());}
         super.undo();
      }
   }

}
