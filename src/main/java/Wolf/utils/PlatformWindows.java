/*
 * Supplies the program's LocalPlatform services: it rebuilds the main JFrame when presentation
 * mode or menu-bar visibility changes, paints and caches small custom cursors for paint tools and
 * resize handles, encodes and converts images, reads images or text from the clipboard, finds the
 * document and preference folders, and drives printing. changeDisplayState stores the two panels
 * that setPresentationColor later recolours, then queues the frame rebuild on the Swing event
 * thread, where it may call showMenuTip. The two getCustomCursor methods keep per-shape Cursor
 * fields that are reused until the colour or the angle changes. Printing takes two steps:
 * pageSetup keeps a PageFormat, and print(Component, Printable, String) stores the Printable that
 * this object's own page callback forwards to while the job runs.
 */
package Wolf.utils;

import FileFilters.ImageFileFilter;

import Paint.Brush;
import Paint.SimpleObserver;

import Wolf.WolfBase;
import Wolf.WolfMenuBar;
import Wolf.io.FileNames;
import Wolf.site.SiteBase;

import apple.dts.tests.JavaHideMenuBar;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Insets;
import java.awt.JobAttributes;
import java.awt.PageAttributes;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.awt.image.DirectColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import localization.Local;
import localization.LocalizationKeys;

/**
 * Besides the LocalPlatform methods, the class is its own Printable: print(Component, Printable,
 * String) registers this object with the PrinterJob, and the job's page requests arrive at
 * print(Graphics, PageFormat, int), which forwards them to the Printable stored for that job. All
 * instances share the static menu-tip text and the once-only tip flag, while cursor caches, panels
 * and print state belong to each instance.
 */
@SuppressWarnings("restriction")
public class PlatformWindows implements LocalPlatform, Printable, LocalizationKeys {
    // =========================================================================================
    protected Properties printJobProperties = new Properties();

    /** The printer configuration. */
    protected JobAttributes jobAttributes;

    /** The page configuration. */
    protected PageAttributes pageAttributes;

    /** The printer and page configuration. */
    protected PrintJobParameters printJobParameters;

    /** The page configuration. */
    protected PageFormat printPageFormat;

    // =========================================================================================
    private static String menuTip = Local.get("mscMenuTip3");

    /**
     * Becomes true once the menu tip has been scheduled, or once a transition ran with showTip
     * false; nothing in this class sets it back, so the tip appears at most once per run of the
     * program, across all instances.
     */
    private static boolean menuAlertShown = false;

    // =========================================================================================
    public PlatformWindows() {
        // Each new instance adds its own listener, so the shared menuTip is reloaded once per
        // registered instance on every language change; the listener only reloads the string and
        // touches no Swing state.
        Local.addLanguageChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                menuTip = Local.get("mscMenuTip3");
            }
        });
    }

    @SuppressWarnings("restriction")
    public boolean canHideMenus() {
        // Always true here: changeDisplayState hides the menu bar by undecorating the frame and
        // pushing it above the top of the screen, not by removing it.
        return true;
    }

    /**
     * Chooses a rebuild from the old and new presentation and menu-bar flags: normal to
     * presentation with or without menu bar, presentation back to normal, or a menu-bar change
     * inside presentation mode. When old and new are both normal mode, or both presentation with
     * the menu bar showing, no branch matches and the frame is left as it is. Everything except
     * measuring menuHeight and storing the panels is queued with invokeLater, so nothing on screen
     * has changed yet when this method returns.
     */
    @SuppressWarnings("restriction")
    public void changeDisplayState(final SiteBase site, final JFrame frame,
            final JPanel mainPanel, final JPanel presentationPanel,
            final WolfMenuBar menuBar, final Color presentationColor,
            final Color defaultBackgroundColor, final boolean oldIsPresentationMode,
            final boolean oldIsMenuBarShowing, final boolean newIsPresentationMode,
            final boolean newIsMenuBarShowing, final boolean showTip) {
        // This is the height of the menu bar that the undecorated frame pushes above the screen.
        // It is 40 when no menu bar is built yet, 0 when Platform.getOS() returns osOSX, and
        // otherwise the current menu bar height. It is measured before the frame is rebuilt.
        int h = 40;
        if (Platform.getOS() == Platform.osOSX) {
            h = 0;
        } else if (menuBar.getJMenuBar() != null) {
            h = menuBar.getJMenuBar().getHeight();
        }
        final int menuHeight = h;
        // Stored at once, before the queued rebuild runs, so setPresentationColor can recolour
        // these panels even if it is called before the rebuild reaches the event thread.
        this.mainPanel = mainPanel;
        this.presentationPanel = presentationPanel;
        // --------------------------------------------------------------------------------------
        final SiteBase finalSite = site;
        final JFrame finalFrame = frame;
        final JPanel finalMainPanel = mainPanel;
        final boolean finalShowTip = showTip;
        final JPanel finalPresentationPanel = presentationPanel;
        final WolfMenuBar finalMenuBar = menuBar;
        final Color finalPresentationColor = presentationColor;
        final Color finalDefaultBackgroundColor = defaultBackgroundColor;
        final boolean finalOldIsPresentationMode = oldIsPresentationMode;
        final boolean finalOldIsMenuBarShowing = oldIsMenuBarShowing;
        final boolean finalNewIsPresentationMode = newIsPresentationMode;
        final boolean finalNewIsMenuBarShowing = newIsMenuBarShowing;
        // Runs on the Swing event thread; the screen size and window bounds are read there, at the
        // moment of the rebuild, not when changeDisplayState was called.
        final Runnable doit = new Runnable() {
            @Override
            public void run() {
                final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                // Decorated layouts centre in bounds, undecorated ones fill screenSize. bounds
                // starts as the whole screen and is replaced by getMaximumWindowBounds only when
                // Platform.getJavaVersion() is at least 10400; those bounds leave out areas such
                // as task bars, so with a bar docked on the left bounds.x is not 0.
                Rectangle bounds = new Rectangle(0, 0, screenSize.width, screenSize.height);
                if (Platform.getJavaVersion() >= 10400) {
                    final GraphicsEnvironment env = GraphicsEnvironment
                            .getLocalGraphicsEnvironment();
                    bounds = env.getMaximumWindowBounds();
                }

                int mainWidth;
                int mainHeight;
                int frameWidth;
                int frameHeight;
                int mainX;
                int mainY;
                Insets insets;

                // Switch from normal to fullscreen mode.
                if (!finalOldIsPresentationMode && finalNewIsPresentationMode) {
                    // Switch from normal to fullscreen w/ menubar.
                    if (finalNewIsMenuBarShowing) {
                        // The frame is hidden, emptied and disposed before setUndecorated because
                        // AWT refuses to change the decoration of a displayable frame; dispose
                        // releases the native window, and the later setVisible(true) creates a new
                        // one.
                        finalFrame.setVisible(false);
                        finalFrame.getContentPane().removeAll();
                        finalFrame.dispose();
                        try {
                            // A failure to change the decoration is passed to
                            // Session.logIgnoredException and the rebuild carries on with whatever
                            // decoration the frame still has.
                            finalFrame.setUndecorated(false);
                        } catch (final Throwable ignore) {
                            Session.logIgnoredException(ignore);
                        }
                        // Centres the main panel in the window bounds but never at a negative
                        // offset: with bounds 1920 wide and a panel 800 wide x is (1920 - 800) / 2
                        // = 560, while a 2000-wide panel gives max(0, -40) = 0.
                        finalMainPanel.setLocation(
                                Math.max(0, (bounds.width - finalMainPanel.getWidth()) / 2),
                                Math.max(0, (bounds.height - finalMainPanel.getHeight()) / 2));
                        finalMainPanel.setBackground(finalDefaultBackgroundColor);

                        // This first pack makes the frame displayable so getInsets returns the
                        // real border and title-bar sizes, which the next step subtracts; before
                        // that the insets can be zero.
                        finalFrame.pack();
                        insets = finalFrame.getInsets();
                        // The presentation panel is sized so the decorated frame with its menu bar
                        // fills the bounds. Example: bounds 1920 by 1040, insets left 8, right 8,
                        // top 31, bottom 8 and menuHeight 20 give 1920 - 16 = 1904 by 1040 - 39 -
                        // 20 = 981.
                        finalPresentationPanel.setPreferredSize(new Dimension(bounds.width
                                - insets.left - insets.right, bounds.height - insets.top
                                - insets.bottom - menuHeight));
                        finalPresentationPanel.setBackground(finalPresentationColor);
                        finalFrame.setJMenuBar(finalMenuBar.getJMenuBar());
                        finalFrame.getContentPane().setLayout(new BorderLayout());
                        finalFrame.getContentPane().add(finalPresentationPanel, BorderLayout.CENTER);
                        finalFrame.pack();
                        // Centres the packed frame inside bounds, adding bounds.x and bounds.y so
                        // an offset desktop area is honoured: bounds x 40 and width 1880 with a
                        // frame 1920 wide give 40 + (1880 - 1920) / 2 = 20.
                        finalFrame.setLocation(bounds.x + (bounds.width - finalFrame.getSize().width)
                                / 2, bounds.y + (bounds.height - finalFrame.getSize().height) / 2);
                        finalFrame.setVisible(true);
                    }
                    // Switch from normal to fullscreen w/o menubar.
                    else {
                        finalFrame.setVisible(false);
                        // Leaves any maximized or iconified state before the frame is sized by
                        // hand below.
                        finalFrame.setExtendedState(JFrame.NORMAL);
                        finalFrame.getContentPane().removeAll();
                        finalFrame.dispose();
                        try {
                            finalFrame.setUndecorated(true);
                        } catch (final Throwable ignore) {
                            Session.logIgnoredException(ignore);
                        }
                        // The main panel is the project size clipped to the screen, and the frame
                        // is at least the screen size plus menuHeight tall. Example: screen 1920
                        // by 1080, project 800 by 600 and menuHeight 20 give a panel 800 by 600 at
                        // (560, 240) and a frame 1920 by 1100; a 2000 by 1200 project gives a
                        // panel 1920 by 1080 at (0, 0).
                        mainWidth = Math.min(screenSize.width, finalSite.getProjectWidth());
                        mainHeight = Math.min(screenSize.height, finalSite.getProjectHeight());
                        frameWidth = Math.max(screenSize.width, mainWidth);
                        frameHeight = Math.max(screenSize.height, mainHeight) + menuHeight;
                        finalFrame.setSize(frameWidth, frameHeight);
                        finalMainPanel.setSize(mainWidth, mainHeight);
                        mainX = (screenSize.width - finalMainPanel.getWidth()) / 2;
                        mainY = (screenSize.height - finalMainPanel.getHeight()) / 2;
                        finalMainPanel.setLocation(mainX, mainY);
                        finalMainPanel.setBackground(finalPresentationColor);
                        finalPresentationPanel.setBackground(finalPresentationColor);
                        // Placing the frame menuHeight pixels above the screen moves the menu bar
                        // off the top edge so the content starts at screen row 0; with menuHeight
                        // 20 the frame's top is at y = -20. The menu bar stays attached to the
                        // frame, only out of view.
                        finalFrame.setLocation(0, -menuHeight);
                        finalFrame.setJMenuBar(finalMenuBar.getJMenuBar());
                        finalFrame.getContentPane().setLayout(new BorderLayout());
                        finalFrame.getContentPane().add(finalPresentationPanel, BorderLayout.CENTER);
                        // validate lays out the children without changing the frame size; pack
                        // would size the frame from preferred sizes and undo the screen-filling
                        // size set above.
                        finalFrame.validate();
                        finalFrame.setVisible(true);
                        finalMainPanel.setLocation(mainX, mainY); // Workaround:
                        // make sure the
                        // location is
                        // right.
                        try {
                            // JavaHideMenuBar is asked to hide the menu bar only when
                            // Platform.getOS() returns osOSX; any Throwable from that call, errors
                            // included, goes to Session.logIgnoredException and the rebuild is
                            // still complete.
                            if (Platform.getOS() == Platform.osOSX) {
                                JavaHideMenuBar.javaSetMenuBarVisible(false);
                            }
                        } catch (final Throwable ignore) {
                            Session.logIgnoredException(ignore);
                        }

                        // With showTip false the flag is set without showing anything, which also
                        // suppresses the tip for every later transition.
                        if (finalShowTip) {
                            showMenuTip(finalFrame);
                        } else {
                            menuAlertShown = true;
                        }
                    }
                }

                // Switch from fullscreen to normal mode.
                else if (finalOldIsPresentationMode && !finalNewIsPresentationMode) {
                    // The menu bar hidden on entry to fullscreen when Platform.getOS() returns osOSX
                    // is shown again before the frame is rebuilt. A failure here is only logged.
                    try {
                        if (Platform.getOS() == Platform.osOSX) {
                            JavaHideMenuBar.javaSetMenuBarVisible(true);
                        }
                    } catch (final Throwable ignore) {
                        Session.logIgnoredException(ignore);
                    }

                    // Switch from fullscreen w/ menubar to normal.
                    if (finalOldIsMenuBarShowing) {
                        // Leaving presentation mode from the decorated layout keeps the frame's
                        // content and decoration: only colours, the presentation panel size and
                        // the main panel's position are reset before the frame is packed and
                        // centred in bounds again, so no dispose is needed.
                        finalFrame.setVisible(false);
                        finalMainPanel.setBackground(finalDefaultBackgroundColor);
                        finalPresentationPanel.setBackground(finalDefaultBackgroundColor);
                        finalPresentationPanel.setSize(finalMainPanel.getSize());
                        finalMainPanel.setLocation(0, 0);
                        finalFrame.pack();
                        finalFrame.pack();
                        finalFrame.setLocation(bounds.x + (bounds.width - finalFrame.getSize().width)
                                / 2, bounds.y + (bounds.height - finalFrame.getSize().height) / 2);
                        finalFrame.setVisible(true);
                    }
                    // Switch from fullscreen w/o menubar to normal.
                    else {
                        // Leaving the undecorated layout must dispose the frame so decoration can
                        // be restored, and then rebuilds the menu bar and content pane from
                        // scratch as the other branches do.
                        finalFrame.setVisible(false);
                        finalFrame.getContentPane().removeAll();
                        finalFrame.dispose();
                        try {
                            finalFrame.setUndecorated(false);
                        } catch (final Throwable ignore) {
                            Session.logIgnoredException(ignore);
                        }
                        finalMainPanel.setLocation(0, 0);
                        finalMainPanel.setBackground(finalDefaultBackgroundColor);
                        finalPresentationPanel.setBackground(finalDefaultBackgroundColor);
                        finalPresentationPanel.setSize(finalMainPanel.getSize());
                        finalFrame.setJMenuBar(finalMenuBar.getJMenuBar());
                        finalFrame.getContentPane().setLayout(new BorderLayout());
                        finalFrame.getContentPane().add(finalPresentationPanel, BorderLayout.CENTER);
                        finalFrame.pack();
                        finalFrame.pack();
                        finalFrame.setLocation(bounds.x + (bounds.width - finalFrame.getSize().width)
                                / 2, bounds.y + (bounds.height - finalFrame.getSize().height) / 2);
                        finalFrame.setVisible(true);
                    }
                }

                // Switch within fullscreen mode.
                else if (finalOldIsPresentationMode && finalNewIsPresentationMode) {
                    // Switch from fullscreen w/o menubar to fullscreen w/
                    // menubar.
                    if (!finalOldIsMenuBarShowing && finalNewIsMenuBarShowing) {
                        // Bringing the menu bar back inside presentation mode first asks
                        // JavaHideMenuBar to show it again when Platform.getOS() returns osOSX,
                        // then runs the decorated rebuild used when entering presentation mode
                        // with a menu bar.
                        try {
                            if (Platform.getOS() == Platform.osOSX) {
                                JavaHideMenuBar.javaSetMenuBarVisible(true);
                            }
                        } catch (final Throwable ignore) {
                            Session.logIgnoredException(ignore);
                        }
                        finalFrame.setVisible(false);
                        finalFrame.getContentPane().removeAll();
                        finalFrame.dispose();
                        try {
                            finalFrame.setUndecorated(false);
                        } catch (final Throwable ignore) {
                            Session.logIgnoredException(ignore);
                        }
                        finalMainPanel.setLocation(
                                Math.max(0, (bounds.width - finalMainPanel.getWidth()) / 2),
                                Math.max(0, (bounds.height - finalMainPanel.getHeight()) / 2));
                        finalMainPanel.setBackground(finalDefaultBackgroundColor);
                        finalFrame.pack();
                        insets = finalFrame.getInsets();
                        finalPresentationPanel.setPreferredSize(new Dimension(bounds.width
                                - insets.left - insets.right, bounds.height - insets.top
                                - insets.bottom - menuHeight));
                        finalFrame.setJMenuBar(finalMenuBar.getJMenuBar());
                        finalFrame.getContentPane().setLayout(new BorderLayout());
                        finalFrame.getContentPane().add(finalPresentationPanel, BorderLayout.CENTER);
                        finalFrame.pack();
                        finalFrame.setLocation(bounds.x + (bounds.width - finalFrame.getSize().width)
                                / 2, bounds.y + (bounds.height - finalFrame.getSize().height) / 2);
                        finalFrame.setVisible(true);
                    }
                    // Switch from fullscreen w/ menubar to fullscreen w/o
                    // menubar.
                    else if (finalOldIsMenuBarShowing && !finalNewIsMenuBarShowing) {
                        // Hiding the menu bar inside presentation mode repeats the undecorated
                        // layout of the normal-to-fullscreen-without-menu-bar path, but does not
                        // reset the extended state and never shows the menu tip.
                        finalFrame.setVisible(false);
                        finalFrame.getContentPane().removeAll();
                        finalFrame.dispose();
                        try {
                            finalFrame.setUndecorated(true);
                        } catch (final Throwable ignore) {
                            Session.logIgnoredException(ignore);
                        }
                        mainWidth = Math.min(screenSize.width, finalSite.getProjectWidth());
                        mainHeight = Math.min(screenSize.height, finalSite.getProjectHeight());
                        frameWidth = Math.max(screenSize.width, mainWidth);
                        frameHeight = Math.max(screenSize.height, mainHeight) + menuHeight;
                        finalFrame.setSize(frameWidth, frameHeight);
                        finalMainPanel.setSize(mainWidth, mainHeight);
                        mainX = (screenSize.width - finalMainPanel.getWidth()) / 2;
                        mainY = (screenSize.height - finalMainPanel.getHeight()) / 2;
                        finalMainPanel.setLocation(mainX, mainY);
                        finalMainPanel.setBackground(finalPresentationColor);
                        finalPresentationPanel.setBackground(finalPresentationColor);
                        finalFrame.setLocation(0, -menuHeight);
                        finalFrame.setJMenuBar(finalMenuBar.getJMenuBar());
                        finalFrame.getContentPane().setLayout(new BorderLayout());
                        finalFrame.getContentPane().add(finalPresentationPanel, BorderLayout.CENTER);
                        finalFrame.validate();
                        finalFrame.setVisible(true);
                        finalMainPanel.setLocation(mainX, mainY); // Workaround:
                        // make sure the
                        // location is
                        // right.
                        try {
                            if (Platform.getOS() == Platform.osOSX) {
                                JavaHideMenuBar.javaSetMenuBarVisible(false);
                            }
                        } catch (final Throwable ignore) {
                            Session.logIgnoredException(ignore);
                        }
                    }
                    // To switch within the same mode, for example, if the
                    // presentation color changes.
                    else if (!finalOldIsMenuBarShowing && !finalNewIsMenuBarShowing) {
                        // Old and new states are both presentation without menu bar: the whole
                        // undecorated layout is rebuilt, which picks up a changed presentation
                        // colour or project size, and the menu tip may still appear if it has not
                        // been shown yet.
                        finalFrame.setVisible(false);
                        finalFrame.setExtendedState(JFrame.NORMAL);
                        finalFrame.getContentPane().removeAll();
                        finalFrame.dispose();
                        try {
                            finalFrame.setUndecorated(true);
                        } catch (final Throwable ignore) {
                            Session.logIgnoredException(ignore);
                        }
                        mainWidth = Math.min(screenSize.width, finalSite.getProjectWidth());
                        mainHeight = Math.min(screenSize.height, finalSite.getProjectHeight());
                        frameWidth = Math.max(screenSize.width, mainWidth);
                        frameHeight = Math.max(screenSize.height, mainHeight) + menuHeight;
                        finalFrame.setSize(frameWidth, frameHeight);
                        finalMainPanel.setSize(mainWidth, mainHeight);
                        mainX = (screenSize.width - finalMainPanel.getWidth()) / 2;
                        mainY = (screenSize.height - finalMainPanel.getHeight()) / 2;
                        finalMainPanel.setLocation(mainX, mainY);
                        finalMainPanel.setBackground(finalPresentationColor);
                        finalPresentationPanel.setBackground(finalPresentationColor);
                        finalFrame.setLocation(0, -menuHeight);
                        finalFrame.setJMenuBar(finalMenuBar.getJMenuBar());
                        finalFrame.getContentPane().setLayout(new BorderLayout());
                        finalFrame.getContentPane().add(finalPresentationPanel, BorderLayout.CENTER);
                        finalFrame.validate();
                        finalFrame.setVisible(true);
                        finalMainPanel.setLocation(mainX, mainY); // Workaround:
                        // make sure the
                        // location is
                        // right.
                        try {
                            if (Platform.getOS() == Platform.osOSX) {
                                JavaHideMenuBar.javaSetMenuBarVisible(false);
                            }
                        } catch (final Throwable ignore) {
                            Session.logIgnoredException(ignore);
                        }
                        if (finalShowTip) {
                            showMenuTip(finalFrame);
                        } else {
                            menuAlertShown = true;
                        }
                    }
                }
            }
        };
        // invokeLater makes the rebuild run on the event thread after events already queued,
        // whatever thread called changeDisplayState.
        SwingUtilities.invokeLater(doit);
    }

    /**
     * Create a new Image object that can be drawn on and then (for example) passed to
     * Image.getGraphics() to get a Graphics object.
     */
    @Override
    public Image createImage(final Component pane, final int width, final int height) {
        // Every pixel of a new TYPE_INT_ARGB image is zero, so the image starts fully transparent;
        // the cursor painters below draw onto such images through getGraphics.
        final BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        return image;
    }

    /**
     * Create a new Image object from pixels[] that can be drawn on and then possibly passed to
     * Image.getGraphics() to get a Graphics object.
     */
    @Override
    public Image createImage(final int width, final int height, final int[] pixels) {
        // pixels is read as packed ARGB ints, alpha in the top byte followed by red, green and
        // blue, row by row with a scanline length of width starting at index 0, so it must hold at
        // least width * height entries; for example 0xffff0000 is opaque red.
        return Toolkit
                .getDefaultToolkit()
                .createImage(
                        new MemoryImageSource(width, height, new DirectColorModel(32,
                                0xff0000, 0xff00, 0xff, 0xff000000), pixels, 0, width));
    }

    // =========================================================================================
    @Override
    public void encodeJPEG(final Image image, final float quality, final OutputStream out)
            throws IOException {
        // image must really be a BufferedImage, otherwise the cast throws ClassCastException
        // before anything is written. The default parameters come from the image itself, and
        // quality is then applied with forceBaseline false.
        final JPEGEncodeParam param = JPEGCodec.getDefaultJPEGEncodeParam((BufferedImage) image);
        param.setQuality(quality, false);
        final JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out, param);
        encoder.encode((BufferedImage) image);
    }

    /**
     * Paints the bucket art at fixed coordinates inside a 16 by 16 area at the top left, whatever
     * size is, so a larger cursor size only leaves more transparent space. Only the three short
     * columns at x 1 to 3 use color, which is why the bucket cursor is rebuilt when the colour
     * changes; getCustomCursor puts its hotspot at (3, 14).
     */
    private Image getBucket(final Component pane, final Dimension size, final Color color) {
        final Image i = createImage(pane, size.width, size.height);
        final Graphics g = i.getGraphics();
        g.setColor(new Color(0, 0, 0, 0));
        g.fillRect(0, 0, size.width, size.height);
        g.setColor(Color.white);
        g.drawLine(4, 6, 4, 9);
        g.drawLine(5, 5, 5, 10);
        g.drawLine(6, 4, 6, 11);
        g.drawLine(7, 7, 7, 12);
        g.drawLine(8, 3, 8, 13);
        g.drawLine(9, 4, 9, 13);
        g.drawLine(10, 5, 10, 12);
        g.drawLine(11, 6, 11, 11);
        g.drawLine(12, 7, 12, 10);
        g.drawLine(13, 8, 13, 9);
        g.setColor(color);
        g.drawLine(1, 6, 1, 12);
        g.drawLine(2, 5, 2, 13);
        g.drawLine(3, 5, 3, 14);
        g.setColor(Color.black);
        g.drawLine(8, 0, 10, 0);
        g.drawLine(7, 1, 7, 6);
        g.drawLine(6, 7, 6, 7);
        g.drawLine(8, 7, 8, 7);
        g.drawLine(7, 8, 7, 8);
        g.drawLine(11, 1, 11, 4);
        g.drawLine(8, 2, 14, 8);
        g.drawLine(14, 9, 9, 14);
        g.drawLine(4, 10, 8, 14);
        g.drawLine(6, 3, 6, 3);
        g.drawLine(4, 4, 5, 4);
        g.drawLine(4, 5, 5, 5);
        return i;
    }

    /**
     * The shape comes from a new Brush painting one point in color at ((width + 1) / 2, (height +
     * 1) / 2), which is (8, 8) for a 16 by 16 cursor and (16, 16) for 32 by 32.
     */
    private Image getCircle(final Component pane, final Dimension prefSize, final int size,
            final Color color) {
        final Image i = createImage(pane, prefSize.width, prefSize.height);
        final Graphics g = i.getGraphics();
        g.setColor(new Color(0, 0, 0, 0));
        g.fillRect(0, 0, prefSize.width, prefSize.height);
        g.setColor(color);
        final Brush brush = new Brush();
        brush.paintPoint(g, (prefSize.width + 1) / 2, (prefSize.height + 1) / 2);
        return i;
    }

    /**
     * Colour of the previous colour-based getCustomCursor call; a different Color object, compared
     * with != and so by reference, empties the colour-dependent cursor fields before the next
     * lookup.
     */
    private Color lastColor = Color.black;

    /**
     * Each Cursor field caches one built cursor and stays null until first requested or until a
     * colour or angle change clears it; the circle, square and slash fields come in four size
     * steps, 3, 5, 7 and 9.
     */
    private Cursor bucket;

    private Cursor circle3;

    private Cursor circle5;

    private Cursor circle7;

    private Cursor circle9;

    private Cursor dropper;

    private Cursor eraser;

    private Cursor lasso;

    private Cursor leftSlash3;

    private Cursor leftSlash5;

    private Cursor leftSlash7;

    private Cursor leftSlash9;

    private Cursor pencil;

    private Cursor rightSlash3;

    private Cursor rightSlash5;

    private Cursor rightSlash7;

    private Cursor rightSlash9;

    private Cursor rotate;

    private Cursor spray;

    private Cursor square3;

    private Cursor square5;

    private Cursor square7;

    private Cursor square9;

    /**
     * The six resize cursors depend only on the angle and are cleared by the angle-based
     * getCustomCursor whenever the angle changes.
     */
    private Cursor resize_N;

    private Cursor resize_E;

    private Cursor resize_NE;

    private Cursor resize_NW;

    private Cursor resize_SE;

    private Cursor resize_SW;

    /**
     * Returns a cursor for a painting tool, building it on first use with the toolkit and caching
     * it in the matching field. The result is only as fresh as the cache: a cursor built for one
     * colour is reused until a call with a different Color object clears it.
     */
    @Override
    public Cursor getCustomCursor(final Component pane, final int id, final int size,
            final Color color) {
        // Returned unchanged when id matches no case.
        Cursor c = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
        final Toolkit toolkit = Toolkit.getDefaultToolkit();
        // The toolkit may choose another size than 16 by 16; with 32 by 32 the shared hotspot
        // becomes (16, 16), while the art is still painted in the top-left 16 by 16 corner and
        // tools with their own hotspot keep fixed points such as (1, 14).
        final Dimension bestSize = toolkit.getBestCursorSize(16, 16);
        final Point center = new Point(bestSize.width / 2, bestSize.height / 2);
        // dropper, lasso and rotate are left out because their images ignore the colour.
        if (color != lastColor) {
            bucket = null;
            circle3 = null;
            circle5 = null;
            circle7 = null;
            circle9 = null;
            leftSlash3 = null;
            leftSlash5 = null;
            leftSlash7 = null;
            leftSlash9 = null;
            pencil = null;
            rightSlash3 = null;
            rightSlash5 = null;
            rightSlash7 = null;
            rightSlash9 = null;
            spray = null;
            square3 = null;
            square5 = null;
            square7 = null;
            square9 = null;
            eraser = null;
        }
        switch (id) {
        case Platform.CIRCLE: {
            // size falls into one of four steps: 3 or less uses the 3 cursor, zero and negatives
            // included, 4 and 5 the 5 cursor, 6 and 7 the 7 cursor, and 8 or more the 9 cursor.
            // The square and both slashes use the same steps.
            if (size <= 3) {
                if (circle3 == null) {
                    circle3 = toolkit.createCustomCursor(getCircle(pane, bestSize, 3, color),
                            center, "Circle 3");
                }
                c = circle3;
            } else if (size <= 5) {
                if (circle5 == null) {
                    circle5 = toolkit.createCustomCursor(getCircle(pane, bestSize, 5, color),
                            center, "Circle 5");
                }
                c = circle5;
            } else if (size <= 7) {
                if (circle7 == null) {
                    circle7 = toolkit.createCustomCursor(getCircle(pane, bestSize, 7, color),
                            center, "Circle 7");
                }
                c = circle7;
            } else {
                if (circle9 == null) {
                    circle9 = toolkit.createCustomCursor(getCircle(pane, bestSize, 9, color),
                            center, "Circle 9");
                }
                c = circle9;
            }
        }
            break;
        case Platform.SQUARE: {
            if (size <= 3) {
                if (square3 == null) {
                    square3 = toolkit
                            .createCustomCursor(getSquare(pane, bestSize, 3, color), center,
                                    "Square 3");
                }
                c = square3;
            } else if (size <= 5) {
                if (square5 == null) {
                    square5 = toolkit
                            .createCustomCursor(getSquare(pane, bestSize, 5, color), center,
                                    "Square 5");
                }
                c = square5;
            } else if (size <= 7) {
                if (square7 == null) {
                    square7 = toolkit
                            .createCustomCursor(getSquare(pane, bestSize, 7, color), center,
                                    "Square 7");
                }
                c = square7;
            } else {
                if (square9 == null) {
                    square9 = toolkit
                            .createCustomCursor(getSquare(pane, bestSize, 9, color), center,
                                    "Square 9");
                }
                c = square9;
            }
        }
            break;
        case Platform.LEFT_SLASH: {
            if (size <= 3) {
                if (leftSlash3 == null) {
                    leftSlash3 = toolkit.createCustomCursor(
                            getLeftSlash(pane, bestSize, 3, color), center, "Left Slash 3");
                }
                c = leftSlash3;
            } else if (size <= 5) {
                if (leftSlash5 == null) {
                    leftSlash5 = toolkit.createCustomCursor(
                            getLeftSlash(pane, bestSize, 5, color), center, "Left Slash 5");
                }
                c = leftSlash5;
            } else if (size <= 7) {
                if (leftSlash7 == null) {
                    leftSlash7 = toolkit.createCustomCursor(
                            getLeftSlash(pane, bestSize, 7, color), center, "Left Slash 7");
                }
                c = leftSlash7;
            } else {
                if (leftSlash9 == null) {
                    leftSlash9 = toolkit.createCustomCursor(
                            getLeftSlash(pane, bestSize, 9, color), center, "Left Slash 9");
                }
                c = leftSlash9;
            }
        }
            break;
        case Platform.RIGHT_SLASH: {
            if (size <= 3) {
                if (rightSlash3 == null) {
                    rightSlash3 = toolkit.createCustomCursor(getRightSlash(pane, bestSize, 3,
                            color), center, "Right Slash 3");
                }
                c = rightSlash3;
            } else if (size <= 5) {
                if (rightSlash5 == null) {
                    rightSlash5 = toolkit.createCustomCursor(getRightSlash(pane, bestSize, 5,
                            color), center, "Right Slash 5");
                }
                c = rightSlash5;
            } else if (size <= 7) {
                if (rightSlash7 == null) {
                    rightSlash7 = toolkit.createCustomCursor(getRightSlash(pane, bestSize, 7,
                            color), center, "Right Slash 7");
                }
                c = rightSlash7;
            } else {
                if (rightSlash9 == null) {
                    rightSlash9 = toolkit.createCustomCursor(getRightSlash(pane, bestSize, 9,
                            color), center, "Right Slash 9");
                }
                c = rightSlash9;
            }
        }
            break;
        // Hotspot (1, 14) lies near the lower-left corner of the drawn art and is not scaled with
        // bestSize.
        case Platform.DROPPER: {
            if (dropper == null) {
                dropper = toolkit.createCustomCursor(getDropper(pane, bestSize),
                        new Point(1, 14), "Dropper");
            }
            c = dropper;
        }
            break;
        // Cached per colour like the brush shapes because getBucket paints part of the art in
        // color.
        case Platform.BUCKET: {
            if (bucket == null) {
                bucket = toolkit.createCustomCursor(getBucket(pane, bestSize, color), new Point(
                        3, 14), "Bucket");
            }
            c = bucket;
        }
            break;
        // Built once from a colour-free image with hotspot (4, 13); no code in this class clears
        // it.
        case Platform.LASSO: {
            if (lasso == null) {
                lasso = toolkit.createCustomCursor(getLasso(pane, bestSize), new Point(4, 13),
                        "Lasso");
            }
            c = lasso;
        }
            break;
        // The pencil image uses color, so it is cleared with the other colour fields; its hotspot
        // (0, 14) sits at the bottom of the coloured tip.
        case Platform.PENCIL: {
            if (pencil == null) {
                pencil = toolkit.createCustomCursor(getPencil(pane, bestSize, color), new Point(0,
                        14), "Pencil");
            }
            c = pencil;
        }
            break;
        // Spray hotspot (8, 8) is near the middle of the pattern area.
        case Platform.SPRAY: {
            if (spray == null) {
                spray = toolkit.createCustomCursor(getSpray(pane, bestSize, color), new Point(8,
                        8), "Spray");
            }
            c = spray;
        }
            break;
        // The eraser always uses an 11-pixel square whatever size is, with the hotspot at (5, 5):
        // the border runs from 0 to 10, so 5 is the centre pixel.
        case Platform.ERASER: {
            if (eraser == null) {
                eraser = toolkit.createCustomCursor(getEraser(pane, bestSize, 11, color),
                        new Point(5, 5), "Eraser");
            }
            c = eraser;
        }
            break;
        // Rotate art is black and white only, so it is built once and kept.
        case Platform.ROTATE: {
            if (rotate == null) {
                rotate = toolkit.createCustomCursor(getRotate(pane, bestSize), new Point(8, 8),
                        "Rotate");
            }
            c = rotate;
        }
            break;
        }
        // Remembered only after the lookup, so the next call compares against the colour this call
        // used.
        lastColor = color;
        return c;
    }

    /**
     * Angle of the previous angle-based getCustomCursor call; any change in the double value,
     * however small, clears all six resize cursors.
     */
    private double lastAngle = 0;

    /**
     * Returns a resize-handle cursor whose art is turned by angle in radians, as Graphics2D.rotate
     * takes it; ids not listed fall back to the crosshair. Since one angle is remembered for all
     * handles, asking for two handles at different angles in turn rebuilds a cursor on every call.
     */
    @Override
    public Cursor getCustomCursor(final Component pane, final int id, final double angle) {
        Cursor c = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
        final Toolkit toolkit = Toolkit.getDefaultToolkit();
        final Dimension bestSize = toolkit.getBestCursorSize(16, 16);
        // The hotspot is one pixel up and left of the image centre: (7, 7) for a 16 by 16 cursor
        // and (15, 15) for 32 by 32.
        final Point center = new Point(bestSize.width / 2 - 1, bestSize.height / 2 - 1);
        if (angle != lastAngle) {
            resize_N = null;
            resize_E = null;
            resize_NE = null;
            resize_NW = null;
            resize_SE = null;
            resize_SW = null;
        }
        switch (id) {
        // RESIZE_N and RESIZE_S share the vertical arrow, and RESIZE_E and RESIZE_W share the
        // horizontal one.
        case Platform.RESIZE_N:
        case Platform.RESIZE_S: {
            if (resize_N == null) {
                resize_N = toolkit.createCustomCursor(getResize_N(pane, bestSize, angle), center,
                        "resize_N");
            }
            c = resize_N;
        }
            break;
        case Platform.RESIZE_E:
        case Platform.RESIZE_W: {
            if (resize_E == null) {
                resize_E = toolkit.createCustomCursor(getResize_E(pane, bestSize, angle), center,
                        "resize_E");
            }
            c = resize_E;
        }
            break;
        // Each corner id has its own cached cursor and painter; only the edge ids pair up.
        case Platform.RESIZE_NW: {
            if (resize_NW == null) {
                resize_NW = toolkit.createCustomCursor(getResize_NW(pane, bestSize, angle), center,
                        "resize_NW");
            }
            c = resize_NW;
        }
            break;
        case Platform.RESIZE_NE: {
            if (resize_NE == null) {
                resize_NE = toolkit.createCustomCursor(getResize_NE(pane, bestSize, angle), center,
                        "resize_NE");
            }
            c = resize_NE;
        }
            break;
        case Platform.RESIZE_SW: {
            if (resize_SW == null) {
                resize_SW = toolkit.createCustomCursor(getResize_SW(pane, bestSize, angle), center,
                        "resize_SW");
            }
            c = resize_SW;
        }
            break;
        case Platform.RESIZE_SE: {
            if (resize_SE == null) {
                resize_SE = toolkit.createCustomCursor(getResize_SE(pane, bestSize, angle), center,
                        "resize_SE");
            }
            c = resize_SE;
        }
            break;
        }
        // Saved after the lookup so the next call's comparison uses this call's angle.
        lastAngle = angle;
        return c;
    }

    /**
     * Asks the Windows registry for the current user's Personal shell folder with the REG command
     * and returns it if it names an existing directory. Otherwise it falls back to My Documents
     * under user.home, then user.home itself, and only when user.home is unset to the applet code
     * base without its protocol.
     */
    @Override
    public String getDocumentFolder() {
        try {
            final String command[] = { "REG", "QUERY",
                    "\"HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders\"",
                    "/V", "Personal" };
            final Process process = Runtime.getRuntime().exec(command);
            // waitFor blocks until REG exits and the output is read only afterwards; the exit
            // value is not checked, so a failed query simply yields no matching line.
            process.waitFor();
            process.exitValue();
            String line;
            final BufferedReader in = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            try {
                // Each output line is trimmed, and a line of the form "Personal REG_SZ <path>" is
                // cut step by step: substring(8) drops the eight letters of Personal, trim removes
                // the gap, substring(6) drops REG_SZ, and the trimmed rest is the path. A value of
                // another type, such as REG_EXPAND_SZ, does not start with REG_SZ and is skipped.
                line = in.readLine();
                File dir;
                while (line != null) {
                    line = line.trim();
                    if (line.startsWith("Personal")) {
                        line = line.substring(8).trim();
                        if (line.startsWith("REG_SZ")) {
                            line = line.substring(6).trim();
                            dir = new File(line);
                            // The path is returned only if it names an existing directory;
                            // otherwise reading goes on with the next line.
                            if (dir.isDirectory()) {
                                return line;
                            }
                        }
                    }
                    line = in.readLine();
                }
            } finally {
                // The reader and the other two process streams are closed whether or not a path
                // was found; an exception anywhere in the query lands in the outer catch and the
                // fallbacks below run.
                in.close();
                process.getOutputStream().close();
                process.getErrorStream().close();
            }
        } catch (final Exception ignore) {
            Session.logIgnoredException(ignore);
        }
        final String userHome = System.getProperty("user.home");
        if (userHome != null) {
            // My Documents is used only if it exists; otherwise user.home is returned as it is.
            File myDocuments = new File(new File(userHome), "My Documents");
            if (myDocuments.exists()) {
                return myDocuments.toString();
            }
            return userHome;
        }
        // Reached only when user.home is null; the result then comes from WolfBase.getApplet() and
        // its code base.
        return FileNames.stripProtocol(WolfBase.getApplet().getCodeBase().toString());
    }

    /**
     * Draws the dropper at fixed coordinates in the top-left 16 by 16 area, in white, a small blue
     * patch at x 2 to 3 and y 12 to 13, and black; color is not used, so this cursor is never
     * rebuilt for a colour change.
     */
    private Image getDropper(final Component pane, final Dimension size) {
        final Image i = createImage(pane, size.width, size.height);
        final Graphics g = i.getGraphics();
        g.setColor(new Color(0, 0, 0, 0));
        g.fillRect(0, 0, size.width, size.height);
        g.setColor(Color.white);
        g.drawLine(8, 6, 8, 6);
        g.drawLine(7, 7, 9, 7);
        g.drawLine(6, 8, 8, 8);
        g.drawLine(5, 9, 7, 9);
        g.drawLine(4, 10, 6, 10);
        g.drawLine(4, 11, 5, 11);
        g.setColor(Color.blue);
        g.drawLine(2, 12, 3, 12);
        g.drawLine(2, 13, 3, 13);
        g.setColor(Color.black);
        g.drawLine(11, 1, 13, 1);
        g.drawLine(10, 2, 14, 2);
        g.drawLine(10, 3, 14, 3);
        g.drawLine(7, 4, 14, 4);
        g.drawLine(8, 5, 13, 5);
        g.drawLine(7, 6, 7, 6);
        g.drawLine(9, 6, 11, 6);
        g.drawLine(6, 7, 6, 7);
        g.drawLine(10, 7, 11, 7);
        g.drawLine(5, 8, 5, 8);
        g.drawLine(9, 8, 9, 8);
        g.drawLine(11, 8, 11, 8);
        g.drawLine(4, 9, 4, 9);
        g.drawLine(8, 9, 8, 9);
        g.drawLine(3, 10, 3, 10);
        g.drawLine(7, 10, 7, 10);
        g.drawLine(2, 11, 3, 11);
        g.drawLine(6, 11, 6, 11);
        g.drawLine(1, 12, 1, 12);
        g.drawLine(4, 12, 5, 12);
        g.drawLine(1, 13, 1, 13);
        g.drawLine(4, 13, 4, 13);
        g.drawLine(2, 14, 3, 14);
        return i;
    }

    /**
     * Draws a size by size square at the top left: a one-pixel border in white or black chosen for
     * contrast, filled with color inside.
     */
    private Image getEraser(final Component pane, final Dimension prefSize, final int size,
            final Color color) {
        final Image i = createImage(pane, prefSize.width, prefSize.height);
        final Graphics g = i.getGraphics();
        g.setColor(new Color(0, 0, 0, 0));
        g.fillRect(0, 0, prefSize.width, prefSize.height);
        // Contrast test on the sum of red, green and blue, which ranges from 0 to 765: below 384
        // counts as dark and gets a white border. Pure red sums to 255 and gets white; light grey
        // (200, 200, 200) sums to 600 and gets black.
        if (color.getRed() + color.getGreen() + color.getBlue() < 384) {
            g.setColor(Color.white);
        } else {
            g.setColor(Color.black);
        }
        // With size 11 the border covers 0 to 10 and the fill covers 1 to 9, a 9 by 9 area.
        g.drawRect(0, 0, size - 1, size - 1);
        g.setColor(color);
        g.fillRect(1, 1, size - 2, size - 2);
        return i;
    }

    /**
     * Any Throwable while asking the graphics environment is reported through
     * MyException.reportError with the noFonts code and answered with the five Java logical font
     * names.
     */
    @Override
    public String[] getFontList() {
        try {
            final GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
            return ge.getAvailableFontFamilyNames();
        } catch (final Throwable error) {
            MyException.reportError(error, null, MyException.noFonts);
            final String[] defaultFonts = { "Dialog", "DialogInput", "Monospaced", "Serif",
                    "SansSerif" };
            return defaultFonts;
        }
    }

    /**
     * Scans the flavors for one whose MIME type string equals the Java image type exactly, copies
     * that image into a new ARGB image of the same size and returns the copy. Returns null when no
     * flavor matches or anything fails, including a source image whose size is not known yet: a
     * width of -1 makes the BufferedImage constructor throw, and the catch absorbs it.
     */
    @Override
    public Image getImageFromScrap(final Transferable scrap) {
        // Look for Java image data on the clipboard.
        final String windowsMimeType = "image/x-java-image; class=java.awt.Image";
        final DataFlavor[] flavors = scrap.getTransferDataFlavors();
        try {
            for (int i = 0; i < flavors.length; ++i) {
                if (windowsMimeType.equals(flavors[i].getMimeType())) {
                    final Image scrapImage = (Image) scrap.getTransferData(flavors[i]);
                    final JLabel label = new JLabel();
                    // A throwaway JLabel serves as the ImageObserver for both size queries and the
                    // draw.
                    final Image image = createImage(label, scrapImage.getWidth(label), scrapImage
                            .getHeight(label));
                    final Graphics g = image.getGraphics();
                    g.drawImage(scrapImage, 0, 0, label);
                    return image;
                }
            }
        } catch (final Exception ignore) {
            Session.logIgnoredException(ignore);
        }
        return null;
    }

    /**
     * Lasso art in black and white at fixed coordinates; colour is ignored, so its cursor stays
     * cached once built.
     */
    private Image getLasso(final Component pane, final Dimension size) {
        final Image i = createImage(pane, size.width, size.height);
        final Graphics g = i.getGraphics();
        g.setColor(new Color(0, 0, 0, 0));
        g.fillRect(0, 0, size.width, size.height);
        g.setColor(Color.black);
        g.drawLine(4, 13, 4, 11);
        g.drawLine(3, 11, 3, 10);
        g.drawLine(2, 11, 2, 11);
        g.drawLine(1, 9, 1, 10);
        g.drawLine(2, 8, 4, 8);
        g.drawLine(5, 9, 5, 10);
        g.drawLine(6, 9, 7, 9);
        g.drawLine(8, 8, 10, 8);
        g.drawLine(11, 7, 12, 7);
        g.drawLine(13, 4, 13, 6);
        g.drawLine(11, 3, 12, 3);
        g.drawLine(4, 2, 10, 2);
        g.drawLine(3, 3, 3, 3);
        g.drawLine(2, 4, 2, 4);
        g.drawLine(1, 5, 1, 7);
        g.setColor(Color.white);
        g.drawLine(3, 14, 5, 14);
        g.drawLine(5, 13, 5, 11);
        g.drawLine(6, 10, 7, 10);
        g.drawLine(8, 9, 10, 9);
        g.drawLine(11, 8, 12, 8);
        g.drawLine(13, 7, 13, 7);
        g.drawLine(14, 6, 14, 4);
        g.drawLine(13, 3, 13, 3);
        g.drawLine(11, 2, 12, 2);
        g.drawLine(4, 1, 10, 1);
        g.drawLine(3, 2, 3, 2);
        g.drawLine(2, 3, 2, 3);
        g.drawLine(1, 4, 1, 4);
        g.drawLine(0, 5, 0, 7);
        g.drawLine(1, 8, 1, 8);
        g.drawLine(0, 9, 0, 10);
        g.drawLine(1, 11, 1, 11);
        g.drawLine(2, 12, 2, 12);
        g.drawLine(3, 13, 3, 13);
        g.drawLine(2, 10, 2, 9);
        g.drawLine(3, 9, 3, 8);
        g.drawLine(4, 10, 4, 8);
        g.drawLine(5, 7, 5, 7);
        g.drawLine(6, 8, 7, 8);
        g.drawLine(8, 7, 10, 7);
        g.drawLine(11, 6, 12, 6);
        g.drawLine(12, 5, 12, 5);
        g.drawLine(11, 4, 12, 4);
        g.drawLine(4, 3, 10, 3);
        g.drawLine(3, 4, 3, 4);
        g.drawLine(2, 5, 2, 7);
        return i;
    }

    /**
     * Draws a one-pixel diagonal from top left to bottom right, centred in the image. With a 16 by
     * 16 image and size 5 the start is (16 - 5 + 1) / 2 = 6 on both axes and the end is 6 + 5 =
     * 11, so the line spans six pixels.
     */
    private Image getLeftSlash(final Component pane, final Dimension prefSize, final int size,
            final Color color) {
        final Image i = createImage(pane, prefSize.width, prefSize.height);
        final Graphics g = i.getGraphics();
        g.setColor(new Color(0, 0, 0, 0));
        g.fillRect(0, 0, prefSize.width, prefSize.height);
        g.setColor(color);
        g.drawLine((prefSize.width - size + 1) / 2, (prefSize.height - size + 1) / 2, (prefSize.width
                - size + 1)
                / 2 + size, (prefSize.height - size + 1) / 2 + size);
        return i;
    }

    /**
     * Same folder as getPreferenceFolder, so asking for the log folder can also create the
     * preference folders.
     */
    @Override
    public String getLogFolder() {
        return getPreferenceFolder();
    }

    /**
     * Reads the shared text at the moment the tip dialog runs, after any language change.
     */
    protected String getMenuTip() {
        return menuTip;
    }

    /**
     * Pencil art at fixed coordinates; only the tip at x 0 to 2 and y 10 to 14 is painted in
     * color, which is why the pencil cursor belongs to the colour-cleared cache.
     */
    private Image getPencil(final Component pane, final Dimension size, final Color color) {
        final Image i = createImage(pane, size.width, size.height);
        final Graphics g = i.getGraphics();
        g.setColor(new Color(0, 0, 0, 0));
        g.fillRect(0, 0, size.width, size.height);
        g.setColor(Color.pink);
        g.drawLine(5, 1, 7, 1);
        g.drawLine(4, 2, 7, 2);
        g.drawLine(5, 3, 6, 3);
        g.setColor(Color.yellow);
        g.drawLine(1, 8, 1, 9);
        g.drawLine(2, 6, 2, 10);
        g.drawLine(3, 4, 3, 10);
        g.drawLine(4, 4, 4, 8);
        g.drawLine(5, 5, 5, 6);
        g.setColor(color);
        g.drawLine(0, 10, 0, 14);
        g.drawLine(1, 10, 1, 13);
        g.drawLine(2, 11, 2, 12);
        g.setColor(Color.black);
        g.drawLine(0, 8, 0, 9);
        g.drawLine(3, 11, 3, 11);
        g.drawLine(4, 9, 4, 10);
        g.drawLine(5, 7, 5, 8);
        g.drawLine(6, 5, 6, 6);
        g.drawLine(5, 4, 7, 4);
        g.drawLine(7, 3, 7, 3);
        g.drawLine(8, 1, 8, 2);
        g.drawLine(4, 0, 7, 0);
        g.drawLine(4, 1, 4, 1);
        g.drawLine(3, 2, 3, 2);
        g.drawLine(3, 3, 4, 3);
        g.drawLine(2, 4, 2, 5);
        g.drawLine(1, 6, 1, 7);
        return i;
    }

    /**
     * Builds user.home/Application Data/ plus a fixed vendor subfolder, creating each missing
     * level with mkdir, and returns the path string. If user.home is unset, new File(null) throws
     * NullPointerException, the catch passes it on for logging, and the applet code base is
     * returned instead.
     */
    @SuppressWarnings("unused")
    @Override
    public String getPreferenceFolder() {
        try {
            File dir = new File(System.getProperty("user.home"));
            if (dir.exists()) {
                dir = new File(dir, "Application Data");
                if (!dir.exists()) {
                    dir.mkdir();
                }
                dir = new File(dir, "SampleVendor");
                if (!dir.exists()) {
                    dir.mkdir();
                }
                return dir.toString();
            }
        } catch (final Throwable ignore) {
            // The logging call sits in its own try so that a failure while logging still leads to
            // the fallback below.
            try {
                Session.logIgnoredException(ignore);
            } catch (final Throwable e) {
            }
        }
        // Also reached when user.home names no existing folder.
        return FileNames.stripProtocol(WolfBase.getApplet().getCodeBase().toString());
    }

    /**
     * Always the applet code base with its protocol removed.
     */
    @Override
    public String getRegistrationFolder() {
        return FileNames.stripProtocol(WolfBase.getApplet().getCodeBase().toString());
    }

    /**
     * Paints 16 by 16 art centred in the image: ox and oy shift it so its middle lands on the
     * image middle, for example 32 by 32 gives ox = oy = 32 / 2 - 8 = 8 and 16 by 16 gives 0. The
     * white shape is drawn first and the black strokes on top, which leaves a white rim around the
     * black shape.
     */
    private Image getResize_E(final Component pane, final Dimension size, final double angle) {
        final Image i = createImage(pane, size.width, size.height);
        final int ox = size.width / 2 - 8;
        final int oy = size.height / 2 - 8;
        final Graphics g = i.getGraphics();
        // The rotation is set on the Graphics before anything is drawn, so every stroke below
        // turns by -angle about the image centre. Anti-aliasing is switched on for this only when
        // Platform.getOS() returns osOSX.
        if (angle != 0.0) {
            if (Platform.getOS() == Platform.osOSX) {
                setAntialiased(g, true);
            }
            ((Graphics2D) g).rotate(-angle, size.width / 2, size.height / 2);
        }
        g.setColor(new Color(0, 0, 0, 0));
        g.fillRect(0, 0, size.width, size.height);
        g.setColor(Color.white);
        g.drawLine(ox + 0, oy + 7, ox + 0, oy + 8);
        g.drawLine(ox + 1, oy + 6, ox + 1, oy + 9);
        g.drawLine(ox + 2, oy + 5, ox + 2, oy + 10);
        g.drawLine(ox + 3, oy + 4, ox + 3, oy + 11);
        g.drawLine(ox + 4, oy + 4, ox + 4, oy + 11);
        g.drawLine(ox + 5, oy + 6, ox + 5, oy + 9);
        g.drawLine(ox + 6, oy + 0, ox + 6, oy + 15);
        g.drawLine(ox + 7, oy + 0, ox + 7, oy + 15);
        g.drawLine(ox + 8, oy + 0, ox + 8, oy + 15);
        g.drawLine(ox + 9, oy + 0, ox + 9, oy + 15);
        g.drawLine(ox + 10, oy + 6, ox + 10, oy + 9);
        g.drawLine(ox + 11, oy + 4, ox + 11, oy + 11);
        g.drawLine(ox + 12, oy + 4, ox + 12, oy + 11);
        g.drawLine(ox + 13, oy + 5, ox + 13, oy + 10);
        g.drawLine(ox + 14, oy + 6, ox + 14, oy + 9);
        g.drawLine(ox + 15, oy + 7, ox + 15, oy + 8);
        g.setColor(Color.black);
        g.drawLine(ox + 1, oy + 7, ox + 14, oy + 7);
        g.drawLine(ox + 1, oy + 8, ox + 14, oy + 8);
        g.drawLine(ox + 7, oy + 1, ox + 7, oy + 14);
        g.drawLine(ox + 8, oy + 1, ox + 8, oy + 14);
        g.drawLine(ox + 2, oy + 6, ox + 2, oy + 9);
        g.drawLine(ox + 3, oy + 5, ox + 3, oy + 10);
        g.drawLine(ox + 12, oy + 5, ox + 12, oy + 10);
        g.drawLine(ox + 13, oy + 6, ox + 13, oy + 9);
        return i;
    }

    /**
     * Same rotation and centring as getResize_E; this art is the E art with x and y swapped.
     */
    private Image getResize_N(final Component pane, final Dimension size, final double angle) {
        final Image i = createImage(pane, size.width, size.height);
        final int ox = size.width / 2 - 8;
        final int oy = size.height / 2 - 8;
        final Graphics g = i.getGraphics();
        if (angle != 0.0) {
            if (Platform.getOS() == Platform.osOSX) {
                setAntialiased(g, true);
            }
            ((Graphics2D) g).rotate(-angle, size.width / 2, size.height / 2);
        }
        g.setColor(new Color(0, 0, 0, 0));
        g.fillRect(0, 0, size.width, size.height);
        g.setColor(Color.white);
        g.drawLine(ox + 7, oy, ox + 8, oy);
        g.drawLine(ox + 6, oy + 1, ox + 9, oy + 1);
        g.drawLine(ox + 5, oy + 2, ox + 10, oy + 2);
        g.drawLine(ox + 4, oy + 3, ox + 11, oy + 3);
        g.drawLine(ox + 4, oy + 4, ox + 11, oy + 4);
        g.drawLine(ox + 6, oy + 5, ox + 9, oy + 5);
        g.drawLine(ox + 0, oy + 6, ox + 15, oy + 6);
        g.drawLine(ox + 0, oy + 7, ox + 15, oy + 7);
        g.drawLine(ox + 0, oy + 8, ox + 15, oy + 8);
        g.drawLine(ox + 0, oy + 9, ox + 15, oy + 9);
        g.drawLine(ox + 6, oy + 10, ox + 9, oy + 10);
        g.drawLine(ox + 4, oy + 11, ox + 11, oy + 11);
        g.drawLine(ox + 4, oy + 12, ox + 11, oy + 12);
        g.drawLine(ox + 5, oy + 13, ox + 10, oy + 13);
        g.drawLine(ox + 6, oy + 14, ox + 9, oy + 14);
        g.drawLine(ox + 7, oy + 15, ox + 8, oy + 15);
        g.setColor(Color.black);
        g.drawLine(ox + 7, oy + 1, ox + 7, oy + 14);
        g.drawLine(ox + 8, oy + 1, ox + 8, oy + 14);
        g.drawLine(ox + 1, oy + 7, ox + 14, oy + 7);
        g.drawLine(ox + 1, oy + 8, ox + 14, oy + 8);
        g.drawLine(ox + 6, oy + 2, ox + 9, oy + 2);
        g.drawLine(ox + 5, oy + 3, ox + 10, oy + 3);
        g.drawLine(ox + 5, oy + 12, ox + 10, oy + 12);
        g.drawLine(ox + 6, oy + 13, ox + 9, oy + 13);
        return i;
    }

    /**
     * The corner offset is half the size minus 12: a 32 by 32 cursor gives 4, while 16 by 16 gives
     * -4, so parts of the shape fall outside the image and are clipped.
     */
    private Image getResize_NE(final Component pane, final Dimension size, final double angle) {
        final Image i = createImage(pane, size.width, size.height);
        final int ox = size.width / 2 - 12;
        final int oy = size.height / 2 - 12;
        final Graphics g = i.getGraphics();
        if (angle != 0.0) {
            if (Platform.getOS() == Platform.osOSX) {
                setAntialiased(g, true);
            }
            ((Graphics2D) g).rotate(-angle, size.width / 2, size.height / 2);
        }
        g.setColor(new Color(0, 0, 0, 0));
        g.fillRect(0, 0, size.width, size.height);
        g.setColor(Color.white);
        // Two white rectangles form an L, and black rectangles one pixel inside them leave a white
        // rim: the white bar 13 by 5 at (2, 10) holds the black bar 11 by 3 at (3, 11).
        g.fillRect(ox + 2, oy + 10, 13, 5);
        g.fillRect(ox + 10, oy + 14, 5, 9);
        g.setColor(Color.black);
        g.fillRect(ox + 3, oy + 11, 11, 3);
        g.fillRect(ox + 11, oy + 14, 3, 8);
        return i;
    }

    /**
     * NW uses the same rotation, offset and white-rim scheme as NE, with the arms of the L moved
     * to other positions.
     */
    private Image getResize_NW(final Component pane, final Dimension size, final double angle) {
        final Image i = createImage(pane, size.width, size.height);
        final int ox = size.width / 2 - 12;
        final int oy = size.height / 2 - 12;
        final Graphics g = i.getGraphics();
        if (angle != 0.0) {
            if (Platform.getOS() == Platform.osOSX) {
                setAntialiased(g, true);
            }
            ((Graphics2D) g).rotate(-angle, size.width / 2, size.height / 2);
        }
        g.setColor(new Color(0, 0, 0, 0));
        g.fillRect(0, 0, size.width, size.height);
        g.setColor(Color.white);
        g.fillRect(ox + 9, oy + 10, 13, 5);
        g.fillRect(ox + 9, oy + 14, 5, 9);
        g.setColor(Color.black);
        g.fillRect(ox + 10, oy + 11, 11, 3);
        g.fillRect(ox + 10, oy + 14, 3, 8);
        return i;
    }

    /**
     * SE differs from NE only in the vertical arm, which runs from oy + 2 instead of from oy + 14.
     */
    private Image getResize_SE(final Component pane, final Dimension size, final double angle) {
        final Image i = createImage(pane, size.width, size.height);
        final int ox = size.width / 2 - 12;
        final int oy = size.height / 2 - 12;
        final Graphics g = i.getGraphics();
        if (angle != 0.0) {
            if (Platform.getOS() == Platform.osOSX) {
                setAntialiased(g, true);
            }
            ((Graphics2D) g).rotate(-angle, size.width / 2, size.height / 2);
        }
        g.setColor(new Color(0, 0, 0, 0));
        g.fillRect(0, 0, size.width, size.height);
        g.setColor(Color.white);
        g.fillRect(ox + 2, oy + 10, 13, 5);
        g.fillRect(ox + 10, oy + 2, 5, 9);
        g.setColor(Color.black);
        g.fillRect(ox + 3, oy + 11, 11, 3);
        g.fillRect(ox + 11, oy + 3, 3, 8);
        return i;
    }

    /**
     * SW matches SE except that the horizontal bar starts at ox + 10 instead of ox + 2.
     */
    private Image getResize_SW(final Component pane, final Dimension size, final double angle) {
        final Image i = createImage(pane, size.width, size.height);
        final int ox = size.width / 2 - 12;
        final int oy = size.height / 2 - 12;
        final Graphics g = i.getGraphics();
        if (angle != 0.0) {
            if (Platform.getOS() == Platform.osOSX) {
                setAntialiased(g, true);
            }
            ((Graphics2D) g).rotate(-angle, size.width / 2, size.height / 2);
        }
        g.setColor(new Color(0, 0, 0, 0));
        g.fillRect(0, 0, size.width, size.height);
        g.setColor(Color.white);
        g.fillRect(ox + 10, oy + 10, 13, 5);
        g.fillRect(ox + 10, oy + 2, 5, 9);
        g.setColor(Color.black);
        g.fillRect(ox + 11, oy + 11, 11, 3);
        g.fillRect(ox + 11, oy + 3, 3, 8);
        return i;
    }

    /**
     * Mirror of getLeftSlash: the line runs from bottom left to top right; with 16 by 16 and size
     * 5 it goes from (6, 11) to (11, 6).
     */
    private Image getRightSlash(final Component pane, final Dimension prefSize, final int size,
            final Color color) {
        final Image i = createImage(pane, prefSize.width, prefSize.height);
        final Graphics g = i.getGraphics();
        g.setColor(new Color(0, 0, 0, 0));
        g.fillRect(0, 0, prefSize.width, prefSize.height);
        g.setColor(color);
        g.drawLine((prefSize.width - size + 1) / 2, (prefSize.height - size + 1) / 2 + size, (prefSize.width
                - size + 1)
                / 2 + size, (prefSize.height - size + 1) / 2);
        return i;
    }

    /**
     * Each int is one row of a 16-pixel-wide mask, with the row index equal to the array index;
     * bit 0 is column 0, bit 1 column 1 and so on, so a row value of 0x0005 would set columns 0
     * and 2. The white mask is drawn first and the black mask over it; the black table has one row
     * fewer, so its last row carries white pixels only.
     */
    private Image getRotate(final Component pane, final Dimension size) {
        // @formatter:off
        final int patternWhite[] = { 0x7ffe, 0x8181, 0x4182, 0x4182, 0x4182, 0x8db1,
                                     0x8a51, 0x8811, 0x8811, 0x8811, 0x4422, 0x43c2,
                                     0x2004, 0x1008, 0x0c30, 0x03c0 };
        final int patternBlack[] = { 0x0000, 0x7e7e, 0x3e7c, 0x3e7c, 0x3e7c,
                                     0x724e, 0x700e, 0x700e, 0x700e, 0x700e,
                                     0x381c, 0x3c3c, 0x1ff8, 0x0ff0, 0x03c0 };
        // @formatter:on
        final Image i = createImage(pane, size.width, size.height);
        final Graphics g = i.getGraphics();
        g.setColor(new Color(0, 0, 0, 0));
        g.fillRect(0, 0, size.width, size.height);
        g.setColor(Color.white);
        for (int v = 0; v < patternWhite.length; ++v) {
            int p = patternWhite[v];
            // Shifting p right after each test walks the bits from lowest to highest across
            // columns 0 to 15.
            for (int h = 0; h < 16; ++h) {
                if ((p & 1) != 0) {
                    g.drawLine(h, v, h, v);
                }
                p >>= 1;
            }
        }
        g.setColor(Color.black);
        for (int v = 0; v < patternBlack.length; ++v) {
            int p = patternBlack[v];
            for (int h = 0; h < 16; ++h) {
                if ((p & 1) != 0) {
                    g.drawLine(h, v, h, v);
                }
                p >>= 1;
            }
        }
        return i;
    }

    /**
     * Same row-mask format as getRotate, with 15 rows drawn in color, but each pixel is moved one
     * right and one down: bit h of row v lands at (h + 1, v + 1), so bit 15 lands in column 16,
     * outside a 16-pixel-wide image.
     */
    private Image getSpray(final Component pane, final Dimension size, final Color color) {
        // @formatter:off
        final int pattern[] = {0x0080, 0x0400, 0x0040, 0x0004, 
                               0x0410, 0x0100, 0x0020, 0x4882, 
                               0x0204, 0x0040, 0x0510, 0x1000, 
                               0x0000, 0x0084, 0x0100};
        // @formatter:on
        final Image i = createImage(pane, size.width, size.height);
        final Graphics g = i.getGraphics();
        g.setColor(new Color(0, 0, 0, 0));
        g.fillRect(0, 0, size.width, size.height);
        g.setColor(color);
        for (int v = 0; v < 15; ++v) {
            int p = pattern[v];
            for (int h = 0; h < 16; ++h) {
                if ((p & 1) != 0) {
                    g.drawLine(h + 1, v + 1, h + 1, v + 1);
                }
                p >>= 1;
            }
        }
        return i;
    }

    /**
     * Fills a size by size square centred in the image: 16 by 16 with size 5 starts at (16 - 5 +
     * 1) / 2 = 6 and covers 6 to 10 on both axes.
     */
    private Image getSquare(final Component pane, final Dimension prefSize, final int size,
            final Color color) {
        final Image i = createImage(pane, prefSize.width, prefSize.height);
        final Graphics g = i.getGraphics();
        g.setColor(new Color(0, 0, 0, 0));
        g.fillRect(0, 0, prefSize.width, prefSize.height);
        g.setColor(color);
        g
                .fillRect((prefSize.width - size + 1) / 2, (prefSize.height - size + 1) / 2, size,
                        size);
        return i;
    }

    /**
     * Get an RGB version the image.
     */
    @Override
    public Image imageToRGB(final Image image) {
        // Draws image onto a new TYPE_INT_RGB image of the same size, so the alpha channel is lost
        // and fully transparent pixels come out black, because the new image's pixels start at
        // zero. The size must already be known through the SimpleObserver; a width or height of -1
        // makes the constructor throw.
        ImageObserver observer = new SimpleObserver();
        int width = image.getWidth(observer);
        int height = image.getHeight(observer);
        Image newImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        newImage.getGraphics().drawImage(image, 0, 0, observer);
        return newImage;
    }

    /**
     * Ctrl acts as the option key here: CTRL_MASK alone or together with Shift or Alt gives true,
     * while Alt or Meta alone gives false.
     */
    @Override
    public boolean isOptionKey(final int modifiers) {
        // Only the Ctrl mask of the modifiers counts; all other bits are ignored.
        if ((modifiers & InputEvent.CTRL_MASK) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Falls back to a fixed 256 * 1024 * 1024 = 268,435,456 bytes if asking the runtime throws.
     */
    @SuppressWarnings("unused")
    @Override
    public long maxMemory() {
        try {
            return Runtime.getRuntime().maxMemory();
        } catch (final Throwable t) {
            return 256 * 1024 * 1024;
        }
    }

    /**
     * Show the page setup dialog. This is a local platform specific method.
     */
    @Override
    public void pageSetup() {
        // Prompt user for page format settings and return when done.
        final PrinterJob job = PrinterJob.getPrinterJob();
        // The previous choice is offered again on later calls. PrinterJob.pageDialog returns the
        // format it was given when the user cancels, so a cancel keeps the old settings, or the
        // default page on the first call.
        if (printPageFormat == null) {
            printPageFormat = job.pageDialog(job.defaultPage());
        } else {
            printPageFormat = job.pageDialog(printPageFormat);
        }
    }

    /**
     * The Printable for the job started most recently by print(Component, Printable, String); the
     * page callback forwards to it, so it must be set before a job runs.
     */
    private Printable myPrintableObject;

    /**
     * PrinterJob calls this for each page; any result other than PAGE_EXISTS is reported as
     * NO_SUCH_PAGE, which ends the job.
     */
    @Override
    public int print(final Graphics g, final PageFormat pageFormat, final int pageIndex)
            throws PrinterException {
        final int result = myPrintableObject.print(g, pageFormat, pageIndex);
        if (result == PAGE_EXISTS) {
            return PAGE_EXISTS;
        }
        return NO_SUCH_PAGE;
    }

    /**
     * Sets up a print job that calls back into this object, using the PageFormat from pageSetup if
     * one was chosen, then shows the system print dialog. A cancelled dialog returns quietly
     * without printing; a PrinterException while printing is rethrown as MyException with the
     * printError code and the exception text.
     */
    @Override
    public void print(final Component pane, final Printable obj, final String jobTitle)
            throws MyException {
        myPrintableObject = obj;

        final PrinterJob printJob = PrinterJob.getPrinterJob();
        if (printPageFormat == null) {
            // No page settings made yet; use the default page format.
            printJob.setPrintable(this);
        } else {
            printJob.setPrintable(this, printPageFormat);
        }
        printJob.setJobName(jobTitle);
        Utils.showDialogPause();
        if (printJob.printDialog()) {
            try {
                printJob.print();
            } catch (final PrinterException pe) {
                throw new MyException(pe, MyException.printError, pe.toString());
            }
        }
        return;
    }

    @Override
    public void quitPresentationMode(final boolean presentationMode, final boolean menuBarShowing) {
    }

    @SuppressWarnings("restriction")
    @Override
    public boolean scrapIsImage() throws MyException {
        // Answers whether the clipboard offers the Java image flavor. When it does and the
        // contents also carry a string, the string decides through ImageFileFilter.isImageName; if
        // there is no string, or reading it fails, the image flavor alone counts as true. Without
        // the image flavor the answer is false.
        final Clipboard clipboard = WolfBase.getClipboard();
        final Transferable scrap = clipboard.getContents(null);
        // Look for Java image data on the clipboard.
        final String windowsMimeType = "image/x-java-image; class=java.awt.Image";
        final DataFlavor[] flavors = scrap.getTransferDataFlavors();
        for (int i = 0; i < flavors.length; ++i) {
            if (windowsMimeType.equals(flavors[i].getMimeType())) {
                try {
                    String scrapString = (String) scrap.getTransferData(DataFlavor.stringFlavor);
                    if (scrapString == null) {
                        return true;
                    }
                    // Check for defective image file references on scrap.
                    return ImageFileFilter.isImageName(scrapString);
                } catch (IOException | UnsupportedFlavorException ignore) {
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Text counts only if the clipboard yields a non-null string; a string that
     * ImageFileFilter.isImageName accepts is reported as not text when scrapIsImage also answers
     * true. Any Throwable, including contents without a string flavor, gives false.
     */
    @Override
    public boolean scrapIsText() {
        try {
            final Clipboard clipboard = WolfBase.getClipboard();
            final Transferable selection = clipboard.getContents(null);
            final String scrapString = (String) selection.getTransferData(DataFlavor.stringFlavor);
            if (scrapString == null)
                return false;
            /*
             * Check for defective image file references on scrap.
             */
            if (ImageFileFilter.isImageName(scrapString)) {
                // Example: contents with the image flavor and a string that isImageName accepts
                // make scrapIsImage true, so this returns false; the same string without the image
                // flavor stays text.
                if (scrapIsImage()) {
                    return false;
                }
            }
            return true;
        } catch (final Throwable e) {
            return false;
        }
    }

    /**
     * g must be a Graphics2D or the cast throws ClassCastException; the hint affects only shapes
     * drawn afterwards with this Graphics.
     */
    @Override
    public void setAntialiased(final Graphics g, final boolean set) {
        final Object value;
        if (set) {
            value = RenderingHints.VALUE_ANTIALIAS_ON;
        } else {
            value = RenderingHints.VALUE_ANTIALIAS_OFF;
        }
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, value);
    }

    /**
     * Same as setAntialiased but for the text anti-aliasing hint, which affects only text drawn
     * later.
     */
    @Override
    public void setAntialiasedText(final Graphics g, final boolean set) {
        final Object value;
        if (set) {
            value = RenderingHints.VALUE_TEXT_ANTIALIAS_ON;
        } else {
            value = RenderingHints.VALUE_TEXT_ANTIALIAS_OFF;
        }
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, value);
    }

    /**
     * Set by changeDisplayState and recoloured by setPresentationColor; null until the first
     * changeDisplayState call.
     */
    private JPanel mainPanel;

    private JPanel presentationPanel;

    /**
     * Recolours whichever panels changeDisplayState last stored; before the first such call both
     * fields are null and nothing changes.
     */
    @Override
    public void setPresentationColor(final Color color) {
        if (mainPanel != null) {
            mainPanel.setBackground(color);
        }
        if (presentationPanel != null) {
            presentationPanel.setBackground(color);
        }
    }

    @Override
    public void setPresentationVisible(final boolean visible) {
    }

    /**
     * Changes the decoration only when Platform.getJavaVersion() is at least 10400, otherwise the
     * call does nothing; as in changeDisplayState, AWT accepts the change only while the frame is
     * not displayable.
     */
    @Override
    public void setUndecorated(final Frame frame, final boolean undecorated) {
        if (Platform.getJavaVersion() >= 10400) {
            frame.setUndecorated(undecorated);
        }
    }

    /**
     * Show the tip on how to reach the hidden menu bar, once.
     */
    private void showMenuTip(final JFrame frame) {
        // The flag is checked and set on the caller's thread before the dialog is queued, so a
        // second call made before the first dialog appears queues nothing.
        if (!menuAlertShown) {
            final JFrame finalFrame = frame;
            final Runnable doTask = new Runnable() {
                @Override
                public void run() {
                    final String[] options = { Local.get("dlgAllOKButton") };
                    Utils.showDialogPause();
                    // The dialog is modal with a single localized OK option, and getMenuTip is
                    // read here, when the queued task runs.
                    JOptionPane.showOptionDialog(finalFrame, getMenuTip(), Local
                            .get("mscMenuTipTitle"), JOptionPane.DEFAULT_OPTION,
                            JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
                }
            };
            menuAlertShown = true;
            SwingUtilities.invokeLater(doTask);
        }
    }

    /**
     * Indicate whether to use Swing or AWT file dialogs.
     */
    @Override
    public boolean useSwingFileDialogs() {
        return true;
    }
}
