/*
 * Puts an image object on a page and makes it react to the site's current tool: mouse events go to
 * a DragEditor for moving, resizing and rotating, to the visible page's background component for
 * the painting tools, or to a contextual menu. The image and its actions are changed through a
 * ButtonImage dialog in edit, through an ActionEditor in editActions, or read from a HyperStudio
 * stream in importHyperStudio. A press, the drags that follow it and the release share the
 * command, undo, mouseDragged and warned fields, so a release must follow the press of the same
 * gesture. addYourself registers a tool-change listener that removeYourself takes off again, and
 * that listener keeps the visibility rule of a hidden graphic in step with the tool.
 */
package Wolf.pageObjects;

import Paint.PaintImage;

import Wolf.WolfBase;
import Wolf.io.FileNames;
import Wolf.io.hyperStudio.HSActnBlob;
import Wolf.io.hyperStudio.HSInputStream;
import Wolf.io.hyperStudio.HSPalette;
import Wolf.scraps.ChecksumException;
import Wolf.scraps.ScrapInputFrame;
import Wolf.site.PageBase;
import Wolf.site.SiteAction;
import Wolf.site.SiteBase;
import Wolf.site.SiteDevelopment;
import Wolf.utils.MyException;
import Wolf.utils.Platform;
import Wolf.utils.Session;
import Wolf.utils.Utils;

import BriteRia.ActionEditor;
import BriteRia.ButtonImage;
import BriteRia.Rotate;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.undo.UndoableEdit;

import localization.Local;

public class PageGraphic extends PageGraphicBase
  {
    private static final long serialVersionUID = 42L;
    /**
     * Fixed at true and only reported through getProportional.
     */
    private final boolean proportional = true;
    /**
     * The drag command returned by editor.startMouseOperation on a press. The release reads it to
     * decide whether updateSize must run.
     */
    private int command;
    /**
     * Non-null only while edit is running, so getName reports the name being typed in the dialog.
     * The finally block in edit sets it back to null.
     */
    private ButtonImage dialog;
    /**
     * Gives the tool 2 cursor for a point and applies press, drag and release to this graphic,
     * based on its angle, width0, height0 and whether it can be rotated.
     */
    private DragEditor editor = new DragEditor(true);
    /**
     * Last pointer position in this component's coordinates, taken from motion events that no
     * listener consumed. addYourself resets it to the centre, and checkCursor uses it when it is
     * given no point.
     */
    protected Point lastPos = new Point(0, 0);
    /**
     * Cleared on each tool 2 press and set by each applied drag step. The release records the
     * prepared undo only when it is true, so a click with no movement adds no edit.
     */
    private boolean mouseDragged;
    /**
     * Built in the constructor, registered by addYourself and removed by removeYourself, so it
     * gets tool changes only while the graphic is on a pane.
     */
    private ChangeListener toolChangeListener = null;
    /**
     * Undo prepared on a tool 2 press before undo is blocked: an UndoDragCopy for an Alt-drag
     * duplicate, otherwise getUndo. It is handed to site.addEdit on release only after a real
     * drag.
     */
    private UndoableEdit undo;
    /**
     * Makes a drag on a locked graphic beep only once per press. The press clears it and the first
     * blocked drag event sets it.
     */
    private boolean warned;

    /**
     * The highlight flag starts off, and the tool listener is made here but takes effect only
     * after addYourself registers it.
     */
    public PageGraphic(SiteBase site, Container pane, PageObject ownerObject)
      {
        super(site, pane, ownerObject);

        setHighlightImage(false);

        // Only forwards to toolChanged, so the graphic's visibility follows each tool switch.
        toolChangeListener = new ChangeListener()
        {
          public void stateChanged(ChangeEvent e)
            {
              toolChanged();
            }
        };
      }

    /**
     * Registers the tool listener before the superclass adds the component. lastPos is reset to
     * the centre, so a cursor check made before any mouse motion uses the middle of the graphic.
     */
    public void addYourself(Container pane, boolean active) throws MyException
      {
        site.addToolChangeListener(toolChangeListener);

        // Integer division: a 101 by 40 graphic gives lastPos (50, 20).
        lastPos = new Point(getWidth() / 2, getHeight() / 2);

        super.addYourself(pane, active);
      }

    /**
     * Same steps as the two-argument overload, with the insertion index passed on to the
     * superclass.
     */
    public void addYourself(Container pane, boolean active, int index) throws MyException
      {
        site.addToolChangeListener(toolChangeListener);

        lastPos = new Point(getWidth() / 2, getHeight() / 2);

        super.addYourself(pane, active, index);
      }

    /**
     * Fonts do not apply to a graphic, so this returns false unconditionally.
     */
    public boolean canChangeFont()
      {
        return (false);
      }

    /**
     * Sets the cursor from the site tool and point p. Under every tool a site-wide wait cursor
     * wins over the tool's own cursor.
     */
    public void checkCursor(Point p)
      {
        int tool = site.getTool();

        // A preview acts as tool 1, which falls to the default branch below.
        if (isPreview())
          {
            tool = 1;
          }

        // A null point stands for the last known pointer position.
        if (null == p)
          {
            p = lastPos;
          }

        switch (tool)
          {
            // The DragEditor picks the cursor from where p falls on the graphic, given its angle,
            // size and whether it can be rotated.
            case 2:

              if (site.isWaitCursor())
                {
                  setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                }
              else
                {
                  editor.setCommandCursor(this, angle, width0, height0, p, isRotatable());
                }
              break;

            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 16:
            case 17:
              {
                // Maps the site tool to a paint tool. -1 means there is no paint tool for it, and
                // a crosshair is shown instead.
                int paintTool = site.siteToPaintTool(site.getTool());

                if (site.isWaitCursor())
                  {
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                  }
                else if (-1 == paintTool)
                  {
                    setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
                  }
                else
                  {
                    // The visible page's background component owns the paint tool, so that tool
                    // gives the cursor for this point.
                    setCursor(site.getVisiblePage().getBackgroundComponent().getPaintTool().getCursor(paintTool, p));
                  }
              }
              break;

            case 18:
              {
                if (site.isWaitCursor())
                  {
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                  }
                else
                  {
                    // The cast requires the site to be a SiteDevelopment whenever tool 18 is
                    // active.
                    setCursor(((SiteDevelopment) site).getDragCreateCursor());
                  }
              }
              break;

            // Tool 1, preview and any unlisted tool: a hand cursor marks a graphic whose action
            // list exists and has active actions, otherwise the default arrow.
            default:
              if (site.isWaitCursor())
                {
                  setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                }
              else if (null != actions && actions.activeActions())
                {
                  setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                }
              else
                {
                  setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
              break;
          }
      }

    /**
     * Opens the ButtonImage dialog. Returns true only when the user confirms with OK, and false
     * when the graphic is locked or the dialog is cancelled. With exists false the graphic is
     * treated as new and stays hidden while the dialog is open.
     */
    public boolean edit(boolean exists) throws MyException
      {
        if (isLocked())
          {
            Toolkit.getDefaultToolkit().beep();
            return (false);
          }

        try
          {
            // The undo snapshot is taken before the dialog is made, while getName still gives the
            // stored name.
            PageButtonBase.Undo undo = new PageButtonBase.Undo(this, site, this);
            // Assigned before the values are copied into the dialog, so from here on getName reads
            // the dialog.
            dialog = new ButtonImage(site);

            if (false == exists)
              {
                setVisible(false);
              }

            // Undo is blocked while the dialog's values are applied, so the setters below do not
            // record separate edits. The whole change is recorded through the undo snapshot taken
            // above.
            blockUndo();

            // The current tool is saved and tool 1 is set for the time the dialog is open. The
            // saved tool is put back after the try block.
            int tool = site.getTool();
            site.setTool(1, false);
            try
              {
                // Images are applied with resize true only when the graphic has no normal, pressed
                // or rollover URL yet. A graphic that already has any of the three keeps its size.
                boolean resize = normalURL == null && pressedURL == null && rolloverURL == null;

                dialog.setHighlightImage(highlightImage());
                dialog.setCropImage(cropImage());
                dialog.setHidden(isHidden());
                dialog.setName(super.getName());
                dialog.setAngle(getAngle());
                dialog.initComponents(exists, true);
                Utils.setLocationRelativeTo(dialog, site.getSitePane());
                dialog.setImages(normalURL, pressedURL, rolloverURL);

                // The dialog gets a clone of the actions. This graphic's own actions are replaced,
                // with dialog.getActions, only on OK.
                EventListener tempActions = (EventListener) actions.clone();
                dialog.setActions(tempActions);

                if (false == exists)
                  {
                    setVisible(false);
                  }

                Utils.showDialogPause();
                dialog.setVisible(true);

                if (ButtonImage.b_OK == dialog.getButton())
                  {
                    // The crop flag is first set to true and then to the dialog's choice, before
                    // the three images are applied.
                    setCropImage(true);
                    setCropImage(dialog.cropImage());
                    setNormalImage(dialog.getNormalImage(), true, resize);
                    setPressedImage(dialog.getPressedImage(), true, resize);
                    setRolloverImage(dialog.getRolloverImage(), true, resize);
                    setActions(dialog.getActions());

                    setHighlightImage(dialog.highlightImage());
                    setHidden(dialog.isHidden());
                    setName(dialog.getName());
                  }
              }
            catch (Exception ex)
              {
                // Undo is allowed again before the exception is wrapped, so a failure does not
                // leave undo blocked.
                allowUndo();
                throw new MyException(ex, MyException.oom);
              }

            // Passing only the tool here, unlike the two-argument call above, restores the tool
            // the user had before the dialog.
            site.setTool(tool);
            // Leaving tool 2 for the dialog unselected the graphic, so it is selected again, as a
            // button stays selected through its dialog.
            if (tool == 2)
              site.select(this, false);
            // This cleanup runs for both OK and Cancel: opacity, undo, standard menus and menu
            // hotkeys are restored, then the menu state is refreshed.
            setOpacity();
            allowUndo();
            site.enableStandardMenus();
            Platform.restoreMenuHotkeys();
            site.checkMenus(false);
            // Same visibility rule as toolChanged: a hidden graphic is invisible only under tool
            // 1.
            setVisible(site.getTool() != 1 || !hidden);

            // processing done
            if (ButtonImage.b_OK == dialog.getButton())
              {
                // On OK the snapshot taken before the dialog becomes a single undo step, and the
                // actions are layered onto the site pane.
                addUndo(undo);
                layerActions(site.getSitePane());
                site.refresh();

                return (true);
              }

            site.refresh();

            return (false);
          }
        finally
          {
            // Runs on every exit, thrown exceptions included, so getName goes back to the stored
            // name.
            dialog = null;
          }
      }

    /**
     * Unlike edit, this hands the actions field itself to the ActionEditor, with no clone and no
     * undo snapshot.
     */
    public void editActions() throws MyException
      {
        try
          {
            ActionEditor dialog = new ActionEditor(site);
            dialog.initComponents(actions);

            dialog.setLocation(site.getSitePane());
            Utils.showDialogPause();
            dialog.setVisible(true);
          }
        catch (MyException me)
          {
            // A MyException passes through unchanged. Any other exception is wrapped with the oom
            // code.
            throw me;
          }
        catch (Exception ex)
          {
            throw new MyException(ex, MyException.oom);
          }
      }

    /**
     * While edit has its dialog open, this returns the name typed in the dialog rather than the
     * stored one.
     */
    public String getName()
      {
        if (null != dialog)
          {
            return (dialog.getName());
          }

        return (super.getName());
      }

    public boolean getProportional()
      {
        return (proportional);
      }

    /**
     * Reads one HyperStudio graphic record: a fixed header, an optional action blob reference,
     * then image data that is either disk-based or raw. Undo is blocked throughout, so the setters
     * used here record no edits. The busy count is raised before the try block, and the finally
     * block lowers it.
     */
    public void importHyperStudio(HSInputStream stream, HSPalette palette, int depth) throws IOException, MyException
      {
        // The busy counter is raised under the object's lock and always lowered in the finally
        // block, even when reading fails.
        synchronized (this)
          {
            ++busy;
          }

        try
          {
            blockUndo();

            // The record's start offset. The header length is measured from here so the size of
            // the image data can be found.
            long hsobj_start_pos = stream.getFilePointer();

            // Fields this import does not use are still read, only to keep the stream position in
            // step with the record layout.
            stream.readMacInt();
            stream.readMacInt();
            Rectangle rect = stream.readRectangle();
            int size = stream.readMacLong();
            int borderwidth = stream.readMacInt();
            int viewx = stream.readMacInt();
            int viewy = stream.readMacInt();
            int itemstatflags = stream.readMacInt();
            int bordercolor = stream.readMacInt();
            stream.readMacInt();
            int grflags = stream.readMacInt();
            Rectangle imageRect = stream.readRectangle();
            String name = stream.readPString(16);
            int grDepth = stream.readMacInt();
            int actionID = stream.readMacInt();
            stream.readMacInt();
            int masksize = stream.readMacLong();
            stream.readMacLong();
            stream.skip(6);

            int transparency = stream.readMacInt();

            stream.skip(4);

            // Assigned to the field directly instead of through setName.
            objectName = name;
            setLocation(rect.x, rect.y);
            setSize(rect.width, rect.height);

            // A fresh action list replaces any earlier one. Only a non-zero actionID that finds an
            // Actn blob fills it; otherwise the graphic is left with an empty list.
            actions = new EventListener(SiteAction.PAGE_OBJECT, site, ownerObject.getPage(), ownerObject, null, ownerPane, true);

            if (actionID != 0)
              {
                HSActnBlob blob = (HSActnBlob) stream.findBlob(actionID, "Actn");

                if (blob != null)
                  {
                    blob.setActions(site, actions.getActions());
                  }
              }

            // Imported graphics always start with cropping and highlighting off.
            setCropImage(false);
            setHighlightImage(false);

            setHidden((itemstatflags & HSInputStream.itemstatflags_hidden) != 0);

            lock((itemstatflags & HSInputStream.itemstatflags_locked) != 0);

            // Bit 0x10 of the item flags sets the grouped field. The hidden and locked bits are
            // applied just above.
            if (0 != (itemstatflags & 0x10))
              {
                grouped = true;
              }

            long hsobj_data_start_pos = stream.getFilePointer();
            // The record size includes the header. For example, size 500 with 72 header bytes read
            // since hsobj_start_pos leaves 428 bytes of image data.
            long data_size = size - (hsobj_data_start_pos - hsobj_start_pos);

            if (0 != (itemstatflags & HSInputStream.IS_DISK_BASED))
              {
                /*
                 * Image stored as file data, cropped to the view rectangle.
                 */
                if (data_size < 0 || data_size > Integer.MAX_VALUE)
                  {
                    throw new IOException("Invalid graphic data size: " + data_size);
                  }

                byte[] data = new byte[(int) data_size];
                stream.readBytes(data);

                // The raw bytes go to stream.getFile, whose result becomes the image URL. The
                // image is then cropped to the view origin (viewx, viewy) at the image rectangle's
                // width and height.
                normalImage = new PaintImage(site.getCache(), this, FileNames.toURL(stream.getFile(data, 0)));
                normalImage.crop(viewx, viewy, imageRect.width, imageRect.height);
              }
            else if (data_size > 0)
              {
                /*
                 * Raw graphic data, read with the border width and border
                 * color from the palette.
                 */
                int color = 0xff000000;

                if (null != palette)
                  {
                    // The stored border color is used one-based: a stored value of 3 reads palette
                    // entry 2.
                    color = palette.getRGBA(bordercolor - 1);
                  }

                // The graphic flags, transparency, depth, mask size and border settings from the
                // header all go into decoding the pixels at the image rectangle's size.
                Image image = stream.readGraphicImage(imageRect.width, imageRect.height, grflags, transparency, grDepth, (int) data_size, palette, masksize, borderwidth, color);
                normalImage = new PaintImage(site.getCache(), this, image);
              }

            // The new image is marked dirty, its URL becomes normalURL, and the graphic is resized
            // to fit it.
            normalImage.setDirty(true);

            normalURL = normalImage.getURL();
            resizeImage(normalImage);
          }
        finally
          {
            // Runs even when reading throws, so neither undo nor the busy count is left changed.
            allowUndo();
            decrementBusy();
          }
      }

    /**
     * Builds and shows the right-click menu at (x, y) in this component's coordinates. A locked
     * graphic gets only Copy, a separator and Unlock. An unlocked one also gets Cut, Delete, Edit,
     * Edit Actions, the flips, Rotate and, when allowed, stacking-order items. Each item reports
     * its own MyException to the site pane.
     */
    public void processContextualMenu(int x, int y) throws MyException
      {
        JPopupMenu popup = new JPopupMenu();
        JMenuItem menuItem = null;
        JSeparator separator;

        // CUT
        if (!isLocked())
          {
            menuItem = new JMenuItem(Local.get("menuEditCut"));
            menuItem.addActionListener(new ActionListener()
            {
              public void actionPerformed(ActionEvent e)
                {
                  try
                    {
                      // Copy must come before clear, since clear takes the object off the page.
                      ownerObject.getPage().copy(ownerObject);
                      ownerObject.getPage().clear(ownerObject);
                      // The removed object can no longer be selected, so the selection is emptied.
                      site.select((PageObject) null, false);
                    }
                  catch (MyException me)
                    {
                      me.reportError(site.getSitePane());
                    }
                }
            });
            popup.add(menuItem);
          }

        // COPY
        menuItem = new JMenuItem(Local.get("menuEditCopy"));
        menuItem.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
            {
              try
                {
                  ownerObject.getPage().copy(ownerObject);
                }
              catch (MyException me)
                {
                  me.reportError(site.getSitePane());
                }
            }
        });
        popup.add(menuItem);

        // DELETE
        if (!isLocked())
          {
            menuItem = new JMenuItem(Local.get("menuEditDelete"));
            menuItem.addActionListener(new ActionListener()
            {
              public void actionPerformed(ActionEvent e)
                {
                  try
                    {
                      ownerObject.getPage().clear(ownerObject);
                      site.select((PageObject) null, false);
                    }
                  catch (MyException me)
                    {
                      me.reportError(site.getSitePane());
                    }
                }
            });
            popup.add(menuItem);
          }

        separator = new JSeparator();
        separator.setEnabled(false);
        popup.add(separator);

        if (!isLocked())
          {
            // Edit
            menuItem = new JMenuItem(Local.get("menuContextEdit"));
            menuItem.addActionListener(new ActionListener()
            {
              public void actionPerformed(ActionEvent e)
                {
                  try
                    {
                      edit(true);
                    }
                  catch (MyException me)
                    {
                      me.reportError(site.getSitePane());
                    }
                }
            });
            popup.add(menuItem);

            // Edit Actions
            menuItem = new JMenuItem(Local.get("menuContextEditActions"));
            menuItem.addActionListener(new ActionListener()
            {
              public void actionPerformed(ActionEvent e)
                {
                  try
                    {
                      editActions();
                    }
                  catch (MyException me)
                    {
                      me.reportError(site.getSitePane());
                    }
                }
            });
            popup.add(menuItem);

            // Flip Horizontal
            menuItem = new JMenuItem(Local.get("menuObjectsFlipHorizontal"));
            menuItem.addActionListener(new ActionListener()
            {
              public void actionPerformed(ActionEvent e)
                {
                  try
                    {
                      flipHorizontal();
                    }
                  catch (MyException me)
                    {
                      me.reportError(site.getSitePane());
                    }
                }
            });
            popup.add(menuItem);

            // Flip Vertical
            menuItem = new JMenuItem(Local.get("menuObjectsFlipVertical"));
            menuItem.addActionListener(new ActionListener()
            {
              public void actionPerformed(ActionEvent e)
                {
                  try
                    {
                      flipVertical();
                    }
                  catch (MyException me)
                    {
                      me.reportError(site.getSitePane());
                    }
                }
            });
            popup.add(menuItem);

            // Rotate Object
            menuItem = new JMenuItem(Local.get("menuObjectsRotate"));
            menuItem.addActionListener(new ActionListener()
            {
              public void actionPerformed(ActionEvent e)
                {
                  try
                    {
                      // The Rotate dialog starts at the current angle, and the new angle is
                      // applied only on OK.
                      Rotate dialog = new Rotate(site, getAngle());
                      dialog.initComponents();

                      Utils.setLocationRelativeTo(dialog, site.getSitePane());
                      Utils.showDialogPause();
                      dialog.setVisible(true);

                      if (Rotate.b_OK == dialog.getButton())
                        {
                          setAngle(dialog.getAngle(), false);

                          // Under tool 2 the object is reselected and the selection object is
                          // repainted. Under other tools only the graphic itself is repainted.
                          if (site.getTool() == 2)
                            {
                              site.select(ownerObject, false);
                              site.getSelectionObject().repaint();
                            }
                          else
                            {
                              repaint();
                            }
                        }
                    }
                  catch (MyException me)
                    {
                      me.reportError(site.getSitePane());
                    }
                  catch (Exception ex)
                    {
                      MyException me = new MyException(ex, MyException.oom);
                      me.reportError(site.getSitePane());
                    }
                }
            });
            popup.add(menuItem);
          }

        // LOCK
        if (isLocked())
          {
            menuItem = new JMenuItem(Local.get("menuObjectsUnlock"));
            menuItem.addActionListener(new ActionListener()
            {
              public void actionPerformed(ActionEvent e)
                {
                  try
                    {
                      lock(false);
                    }
                  catch (MyException me)
                    {
                      me.reportError(site.getSitePane());
                    }
                }
            });
          }
        else
          {
            menuItem = new JMenuItem(Local.get("menuObjectsLock"));
            menuItem.addActionListener(new ActionListener()
            {
              public void actionPerformed(ActionEvent e)
                {
                  try
                    {
                      lock(true);
                    }
                  catch (MyException me)
                    {
                      me.reportError(site.getSitePane());
                    }
                }
            });
          }
        // Exactly one of Lock or Unlock is added, depending on the current lock state.
        popup.add(menuItem);

        // Z-ORDER
        PageBase page = ownerObject.getPage();
        int objectCount = page.getObjectCount();

        if (!isLocked())
          {
            // Stacking items appear only when the page holds more than two objects, so a page with
            // two objects gets none.
            if (objectCount > 2)
              {
                separator = new JSeparator();
                separator.setEnabled(false);
                popup.add(separator);

                // Send to back and Send backward are left out when the object is already rearmost.
                if (!page.isRearmostObject(ownerObject))
                  {
                    // Send to back
                    menuItem = new JMenuItem(Local.get("menuObjectsBack"));
                    menuItem.addActionListener(new ActionListener()
                    {
                      public void actionPerformed(ActionEvent e)
                        {
                          try
                            {
                              ownerObject.getPage().sendToBack(ownerObject);
                            }
                          catch (MyException me)
                            {
                              me.reportError(site.getSitePane());
                            }
                        }
                    });
                    popup.add(menuItem);

                    // Send backward
                    menuItem = new JMenuItem(Local.get("menuObjectsBackward"));
                    menuItem.addActionListener(new ActionListener()
                    {
                      public void actionPerformed(ActionEvent e)
                        {
                          try
                            {
                              ownerObject.getPage().sendBackward(ownerObject);
                            }
                          catch (MyException me)
                            {
                              me.reportError(site.getSitePane());
                            }
                        }
                    });
                    popup.add(menuItem);
                  }

                // Bring forward and Bring to front are left out when the object is already
                // frontmost.
                if (!page.isFrontmostObject(ownerObject))
                  {
                    // Bring forward
                    menuItem = new JMenuItem(Local.get("menuObjectsForward"));
                    menuItem.addActionListener(new ActionListener()
                    {
                      public void actionPerformed(ActionEvent e)
                        {
                          try
                            {
                              ownerObject.getPage().bringForward(ownerObject);
                            }
                          catch (MyException me)
                            {
                              me.reportError(site.getSitePane());
                            }
                        }
                    });
                    popup.add(menuItem);

                    // Bring to front
                    menuItem = new JMenuItem(Local.get("menuObjectsFront"));
                    menuItem.addActionListener(new ActionListener()
                    {
                      public void actionPerformed(ActionEvent e)
                        {
                          try
                            {
                              ownerObject.getPage().bringToFront(ownerObject);
                            }
                          catch (MyException me)
                            {
                              me.reportError(site.getSitePane());
                            }
                        }
                    });
                    popup.add(menuItem);
                  }
              }
          }

        popup.show(this, x, y);

        // Under tool 2, opening the menu also selects the graphic.
        if (site.getTool() == 2)
          {
            site.select(ownerObject, false);
          }
      }

    /**
     * Dispatches mouse button events to the listeners itself, then handles what none of them
     * consumed: a popup trigger opens the contextual menu, popup modifiers without a trigger are
     * ignored, and otherwise the current tool decides. Tool 2 drives the DragEditor from press to
     * release, and the painting tools forward the event to the page background.
     */
    protected void processMouseEvent(MouseEvent e)
      {
        MouseListener[] listeners = getMouseListeners();

        // Listeners are called one by one, and only here, as super would call them again. Dispatch
        // stops at the first one that consumes the event, so later listeners and the tool handling
        // below never see it.
        for (int i = 0; i < listeners.length; i++)
          {
            switch (e.getID())
              {
                case MouseEvent.MOUSE_CLICKED:
                  listeners[i].mouseClicked(e);
                  break;

                case MouseEvent.MOUSE_PRESSED:
                  listeners[i].mousePressed(e);
                  break;

                case MouseEvent.MOUSE_RELEASED:
                  listeners[i].mouseReleased(e);
                  break;

                case MouseEvent.MOUSE_ENTERED:
                  listeners[i].mouseEntered(e);
                  break;

                case MouseEvent.MOUSE_EXITED:
                  listeners[i].mouseExited(e);
                  break;
              }

            if (e.isConsumed())
              {
                return;
              }
          }

        /*
         * If a popup menu trigger occurred, display the specified popup menu
         */
        if (e.isPopupTrigger() && WolfBase.IS_40)
          {
            try
              {
                processContextualMenu(e.getX(), e.getY());
              }
            catch (MyException me)
              {
                me.reportError(site.getSitePane());
              }

            // The event is consumed once the menu has been shown.
            e.consume();
          }
        else if (Utils.popupModifiersUsed(e))
          {
            // A button event carrying popup modifiers that is not itself a trigger stops here, so
            // it cannot start a drag or reach a paint tool.
            return;
          }
        else
          {
            int tool = site.getTool();

            if (isPreview())
              {
                tool = 1;
              }

            switch (tool)
              {
                case 1:
                  // Option click opens the action editor
                  if (e.getID() == MouseEvent.MOUSE_CLICKED && Platform.isOptionKey(e.getModifiers()))
                    {
                      e.consume();

                      try
                        {
                          editActions();
                        }
                      catch (MyException me)
                        {
                          me.reportError(site.getSitePane());
                        }
                    }
                  break;

                case 2:
                  switch (e.getID())
                    {
                      case MouseEvent.MOUSE_PRESSED:
                        // Both flags start clear on each press, so what a previous gesture left in
                        // them does not carry over.
                        mouseDragged = false;
                        warned = false;

                        command = editor.startMouseOperation(this, angle, width0, height0, e, isRotatable());

                        /*
                         * Option/Alt drag create duplicate
                         */
                        if (WolfBase.IS_40 && e.isAltDown() && DragEditor.moMove == command)
                          {
                            undo = new PageButtonBase.UndoDragCopy(this, site, this);
                          }
                        else
                          {
                            undo = getUndo();
                          }

                        // The undo is chosen before blocking, and the release allows undo again on
                        // both the locked and the unlocked path.
                        blockUndo();

                        // An Alt-drag move first makes a duplicate: the object is serialized to a
                        // scrap string and files, then pasted into a new PageObject. The duplicate
                        // takes the original's place in the stacking order and the original goes
                        // to the front, so the drag that follows moves the original and leaves the
                        // copy behind.
                        if (WolfBase.IS_40 && e.isAltDown() && DragEditor.moMove == command)
                          {
                            try
                              {
                                StringBuffer scrapString = new StringBuffer();
                                Vector files = new Vector();

                                ownerObject.copyObject(scrapString, files);
                                ScrapInputFrame in = new ScrapInputFrame(scrapString, 0);
                                PageObject newPageObject = new PageObject(site, site.getSitePane(), site.getVisiblePage(), 0);

                                if (newPageObject.pasteObject(in))
                                  {
                                    PageBase page = site.getVisiblePage();

                                    ((PageButtonBase.UndoDragCopy) undo).setIndex(page.indexOf(this.ownerObject));
                                    ((PageButtonBase.UndoDragCopy) undo).setAddedObject(newPageObject);

                                    page.addPageObject2(newPageObject, page.indexOf(ownerObject));
                                    page.bringToFront2(ownerObject);
                                  }
                              }
                            catch (ChecksumException ignore)
                              {
                                // A checksum failure is logged and ignored, and the press then
                                // continues without a duplicate.
                                Session.logIgnoredException(ignore);
                              }
                            catch (MyException me)
                              {
                                me.reportError(site.getSitePane());
                              }
                          }
                        break;

                      case MouseEvent.MOUSE_RELEASED:
                        if (!isLocked())
                          {
                            // The release applies the last step of the operation begun on the
                            // press, after which the graphic is kept on the page and refreshed.
                            editor.doMouseOperation(ownerPane, ownerObject, this, angle, width0, height0, e);

                            site.forceOnPage(this);
                            setOpacity();
                            updateUI();

                            // Only the drag commands call updateSize after the drag is applied.
                            switch (command)
                              {
                                case DragEditor.moDragTopLeft:
                                case DragEditor.moDragBottomLeft:
                                case DragEditor.moDragLeft:
                                case DragEditor.moDragTopRight:
                                case DragEditor.moDragBottomRight:
                                case DragEditor.moDragRight:
                                case DragEditor.moDragTop:
                                case DragEditor.moDragBottom:
                                  try
                                    {
                                      updateSize();
                                    }
                                  catch (MyException me)
                                    {
                                      me.reportError(site.getSitePane());
                                    }
                                  break;
                              }

                            // Undo is allowed again before addEdit, so adding the edit is not
                            // blocked.
                            allowUndo();

                            if (mouseDragged)
                              {
                                if (null != undo)
                                  {
                                    site.addEdit(undo);
                                  }
                              }

                            // Listeners are told of a page change after every unlocked release,
                            // even one without movement.
                            site.notifyPageChangeListeners();
                          }
                        else
                          {
                            allowUndo();
                          }

                        try
                          {
                            // Selection happens on every release, locked or not. Shift adds to the
                            // current selection.
                            site.select(this, e.isShiftDown());
                          }
                        catch (MyException me)
                          {
                            me.reportError(site.getSitePane());
                          }

                        // Bring up the dialog
                        if (Platform.isOptionKey(e.getModifiers()))
                          {
                            try
                              {
                                editActions();
                              }
                            catch (MyException me)
                              {
                                me.reportError(site.getSitePane());
                              }

                            e.consume();
                          }
                        break;
                    }
                  break;

              case 4:
              case 5:
              case 6:
              case 7:
              case 8:
              case 9:
              case 10:
              case 11:
              case 12:
              case 13:
              case 14:
              case 16:
              case 17:
              case 18:
                // The point is shifted by this graphic's location before the page background
                // handles it. For example, (5, 5) on a graphic at (100, 40) becomes (105, 45).
                e.translatePoint(getX(), getY());
                site.getVisiblePage().getBackgroundComponent().processMouseEvent(e);
                break;
              }
          }
      }

    /**
     * Dispatches motion events to the listeners the same way as button events. Under tool 2 a drag
     * applies the DragEditor step live, and under the painting tools the event is forwarded to the
     * page background, updating the cursor each time.
     */
    protected void processMouseMotionEvent(MouseEvent e)
      {
        MouseMotionListener[] listeners = getMouseMotionListeners();

        for (int i = 0; i < listeners.length; i++)
          {
            switch (e.getID())
              {
                case MouseEvent.MOUSE_MOVED:
                  listeners[i].mouseMoved(e);
                  break;

                case MouseEvent.MOUSE_DRAGGED:
                  listeners[i].mouseDragged(e);
                  break;
              }

            if (e.isConsumed())
              {
                return;
              }
          }

        // Saved in this component's coordinates, before any translatePoint below moves the event's
        // point.
        lastPos = e.getPoint();

        int tool = site.getTool();

        if (isPreview())
          {
            tool = 1;
          }

        switch (tool)
          {
            case 2:
              switch (e.getID())
                {
                  case MouseEvent.MOUSE_DRAGGED:
                    // A locked graphic ignores drags and beeps only on the first drag event after
                    // the press.
                    if (isLocked())
                      {
                        if (!warned)
                          {
                            warned = true;
                            Toolkit.getDefaultToolkit().beep();
                          }

                        return;
                      }

                    // Each drag step changes the graphic at once, marks the site dirty, and sets
                    // mouseDragged so the release records the undo.
                    editor.doMouseOperation(ownerPane, ownerObject, this, angle, width0, height0, e);
                    updateUI();
                    site.setDirty(true);

                    mouseDragged = true;
                    return;

                  case MouseEvent.MOUSE_MOVED:
                    checkCursor(e.getPoint());
                    return;
                }
              break;

            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 16:
            case 17:
              e.translatePoint(getX(), getY());
              site.getVisiblePage().getBackgroundComponent().processMouseMotionEvent(e);
              // The cursor check gets the already translated point.
              checkCursor(e.getPoint());
              break;
            case 18:
              e.translatePoint(getX(), getY());
              site.getVisiblePage().getBackgroundComponent().processMouseMotionEvent(e);
              checkCursor(e.getPoint());
              break;
            default:
              // Motion events under tool 1, preview or unlisted tools go to the superclass's
              // processMouseEvent, and the cursor is updated only on moves.
              super.processMouseEvent(e);

              if (e.getID() == MouseEvent.MOUSE_MOVED)
                checkCursor(e.getPoint());
              break;
          }
      }

    /**
     * Unregisters the tool listener after the superclass removal, matching the registration in
     * addYourself.
     */
    public void removeYourself(boolean flush) throws MyException
      {
        super.removeYourself(flush);

        site.removeToolChangeListener(toolChangeListener);
      }

    /**
     * A hidden graphic is invisible only under tool 1 and visible under any other tool, while a
     * graphic that is not hidden stays visible. For example, hidden true gives invisible under
     * tool 1 and visible under tool 2.
     */
    private void toolChanged()
      {
        setVisible(site.getTool() != 1 || !hidden);
      }
  }
