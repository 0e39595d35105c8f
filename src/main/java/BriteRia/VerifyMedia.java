package BriteRia;

import Wolf.WolfBase;
import Wolf.io.FileNames;
import Wolf.pageObjects.EventListener;
import Wolf.pageObjects.PageObject;
import Wolf.site.Page;
import Wolf.site.SiteBase;
import Wolf.utils.MyException;
import Wolf.utils.Platform;
import Wolf.utils.Session;
import Wolf.utils.Utils;
import Wolf.widgits.DialogTracker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;

import localization.Local;
import localization.LocalizationKeys;

/**
 * This class walks a project looking for media files that can no longer be found. Every page
 * object and action checks its own media through findMedia; for each missing file this modal
 * dialog tells the page, object and action it belongs to, and lets the user delete the
 * reference, ignore it or fix the link through the link fixer.
 * <p>
 * Typical use:
 * <pre>
 * VerifyMedia dialog = new VerifyMedia(site);
 * dialog.initComponents();
 * dialog.verify(true);
 * </pre>
 */
public class VerifyMedia extends DialogTracker implements LocalizationKeys {

  private static final long serialVersionUID = 42L;

  /**
   * The media was found or the user chose Ignore: the caller keeps its reference.
   */
  public static final int b_Ignore = 1;

  /**
   * The link was fixed: the caller takes the returned URL and reloads its media.
   */
  public static final int b_FixLink = 2;

  /**
   * The user chose Delete: the caller drops its reference.
   */
  public static final int b_Delete = 3;

  /**
   * The result of the last findMedia call.
   */
  private int exitButton = b_Ignore;

  /**
   * The number of missing files reported by this walk.
   */
  private int missing = 0;

  private SiteBase site;
  private String actionName = "";
  private String objectName = "";
  private String pageName = "";

  private JLabel pageField = new JLabel();
  private JLabel objectField = new JLabel();
  private JLabel actionField = new JLabel();
  private JLabel mediaField = new JLabel();
  private JLabel pathField = new JLabel();

  /**
   * Creates the dialog for a site; initComponents must run before verify.
   *
   * @param site The project to check
   */
  public VerifyMedia(SiteBase site) {
    super(site.getFrame(), true);
    this.site = site;
  }

  /* Convenience routine for grid bag layout */
  private GridBagConstraints constraints(int column, int row, int anchor,
                                         int left, int top, int right,
                                         int bottom) {
    GridBagConstraints gb = new GridBagConstraints();

    gb.gridx = column;
    gb.gridy = row;
    gb.gridwidth = 1;
    gb.gridheight = 1;
    gb.weightx = 0.0;
    gb.weighty = 0.0;
    gb.anchor = anchor;
    gb.fill = GridBagConstraints.NONE;
    // The parameters come in left, top, right, bottom order; Insets takes top, left, bottom,
    // right.
    gb.insets = new Insets(top, left, bottom, right);
    gb.ipadx = 0;
    gb.ipady = 0;

    return (gb);
  }

  private void deleteActionPerformed(ActionEvent e) {
    exitButton = b_Delete;
    setVisible(false);
  }

  /**
   * Checks that a media file can be found, following a relative file against the project and
   * looking into the project's zip. ftp and mailto links always count as found.
   */
  private boolean exists(URL url) {
    URL full = url;
    try {
      full = FileNames.getFullPath(site, url);
    } catch (MalformedURLException ignore) {
      Session.logIgnoredException(ignore);
    }
    return FileNames.exists(site, site.getZipFile(), null, full);
  }

  /**
   * Checks one media file. When it is missing, the dialog asks what to do with it.
   *
   * @param url The media file; null is left alone
   * @param type The link fixer's browsers: FILE (1), URL (2) and FTP (4) combined
   * @param filter The files the file browser shows, or null for all
   * @return The URL to keep: the same one, a fixed one (getButton() is b_FixLink) or null after
   *         Delete (getButton() is b_Delete)
   */
  public URL findMedia(URL url, int type, FileFilter filter) {
    exitButton = b_Ignore;
    if (url == null || exists(url))
      return url;

    Session.log(40, true, true, "VerifyMedia:missing " + url);
    missing++;
    String name = FileNames.getName(url);
    String path = url.toString();
    if (path.endsWith(name))
      path = path.substring(0, path.length() - name.length());
    pageField.setText(pageName);
    objectField.setText(objectName);
    actionField.setText(actionName);
    mediaField.setText(name);
    pathField.setText(path);
    pack();

    // The dialog comes back after a link fixer that changed nothing.
    while (true) {
      exitButton = b_Ignore;
      Utils.setLocationRelativeTo(this, site.getSitePane());
      Utils.showDialogPause();
      setVisible(true);

      if (exitButton == b_Delete) {
        site.setDirty(true);
        return null;
      }
      if (exitButton != b_FixLink)
        return url;

      LinkFixer fixer = new LinkFixer(site, url.toString(), type, filter);
      try {
        fixer.initComponents();
        Utils.setLocationRelativeTo(fixer, site.getSitePane());
        Utils.showDialogPause();
        fixer.setVisible(true);
      } catch (Exception ex) {
        MyException.reportError(ex, this, MyException.oom);
      }
      // Browsing closes the link fixer without OK, so a changed URL is what tells of a fix.
      String fixed = fixer.getURL();
      if (fixed != null && !fixed.equals(url.toString())) {
        try {
          URL newURL = FileNames.toURL(fixed);
          exitButton = b_FixLink;
          site.setDirty(true);
          return newURL;
        } catch (MalformedURLException bad) {
          MyException.reportError(bad, this, MyException.fileNotFound, fixed);
        }
      }
    }
  }

  /**
   * Checks one media file given as a string, such as the address of a "go to URL" action.
   *
   * @return The string to keep, as findMedia(URL, int, FileFilter) does
   */
  public String findMedia(String url, int type, FileFilter filter) {
    exitButton = b_Ignore;
    if (url == null || url.length() == 0)
      return url;
    URL u;
    try {
      u = FileNames.toURL(url);
    } catch (MalformedURLException bad) {
      Session.logIgnoredException(bad);
      return url;
    }
    URL result = findMedia(u, type, filter);
    if (exitButton == b_FixLink)
      return result.toString();
    if (exitButton == b_Delete)
      return null;
    return url;
  }

  private void fixLinkActionPerformed(ActionEvent e) {
    exitButton = b_FixLink;
    setVisible(false);
  }

  /**
   * The result of the last findMedia call: b_FixLink when the link was fixed, b_Delete when the
   * user chose Delete, b_Ignore otherwise.
   */
  public int getButton() {
    return exitButton;
  }

  private void ignoreActionPerformed(ActionEvent e) {
    exitButton = b_Ignore;
    setVisible(false);
  }

  /**
   * Builds the dialog shown for each missing file.
   *
   * @throws Exception
   */
  public void initComponents() throws Exception {
    JPanel mainPanel = new JPanel();
    mainPanel.setLayout(new GridBagLayout());
    mainPanel.setBorder(new EmptyBorder(10, 10, 5, 10));
    String[] labels = { "dlgVerifyMediaPageLabel", "dlgVerifyMediaObjectLabel",
                        "dlgVerifyMediaActionLabel", "dlgVerifyMediaMediaLabel",
                        "dlgVerifyMediaPathLabel" };
    JLabel[] fields = { pageField, objectField, actionField, mediaField, pathField };
    for (int i = 0; i < labels.length; i++) {
      JLabel label = new JLabel(Local.get(labels[i]));
      mainPanel.add(label, constraints(0, i, GridBagConstraints.EAST, 0, 0, 5, 3));
      fields[i].setMinimumSize(new Dimension(250, label.getPreferredSize().height));
      mainPanel.add(fields[i], constraints(1, i, GridBagConstraints.WEST, 0, 0, 0, 3));
    }
    // Reserve room for a long path.
    JLabel spacer = new JLabel();
    spacer.setPreferredSize(new Dimension(300, 1));
    mainPanel.add(spacer, constraints(1, labels.length, GridBagConstraints.WEST, 0, 0, 0, 0));

    JButton delete = new JButton();
    delete.setText(Local.get("dlgVerifyMediaDeleteButton"));
    delete.setToolTipText(Local.get("dlgVerifyMediaDeleteToolTip"));
    delete.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        deleteActionPerformed(e);
      }
    });

    JButton fixLink = new JButton();
    fixLink.setText(Local.get("dlgVerifyMediaFixLinkButton"));
    fixLink.setToolTipText(Local.get("dlgVerifyMediaFixLinkToolTip"));
    fixLink.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        fixLinkActionPerformed(e);
      }
    });

    JButton ignore = new JButton();
    ignore.setText(Local.get("dlgVerifyMediaIgnoreButton"));
    ignore.setToolTipText(Local.get("dlgVerifyMediaIgnoreToolTip"));
    ignore.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ignoreActionPerformed(e);
      }
    });
    sameSize(delete, fixLink);
    sameSize(delete, ignore);
    sameSize(delete, fixLink);

    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
    buttonPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0,
        Color.gray));
    buttonPanel.add(delete);
    buttonPanel.add(ignore);
    buttonPanel.add(fixLink);

    setTitle(Local.get("dlgVerifyMediaTitle"));
    getContentPane().setLayout(new BorderLayout(5, 5));
    getContentPane().add(mainPanel, BorderLayout.CENTER);
    getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    // Closing the window ignores the file, as the cancel key does.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        ignoreActionPerformed(null);
      }
    });
    Frame frame = JOptionPane.getFrameForComponent(this);
    if (frame != null && Platform.getOS() == Platform.osWindows)
      frame.setIconImage(WolfBase.getApplicationIcon().getImage());

    ActionListener ignoreKeyListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ignoreActionPerformed(e);
      }
    };
    Platform.setStandardBindings(this, fixLink, ignoreKeyListener);

    pack();
    pack();
  }

  /**
   * Both components get the larger width and the larger height.
   */
  private void sameSize(JComponent c1, JComponent c2) {
    int width = Math.max(c1.getPreferredSize().width,
                         c2.getPreferredSize().width);
    int height = Math.max(c1.getPreferredSize().height,
                          c2.getPreferredSize().height);
    Dimension size = new Dimension(width, height);

    c1.setPreferredSize(size);
    c2.setPreferredSize(size);
  }

  /**
   * The action whose media is checked next; "" when the media belongs to the object itself.
   */
  public void setActionName(String name) {
    actionName = name == null ? "" : name;
  }

  /**
   * The object whose media is checked next; "" for the page itself.
   */
  public void setObjectName(String name) {
    objectName = name == null ? "" : name;
  }

  /**
   * Walks the whole project: the project's actions, then every page's background and objects,
   * each with its actions. When something was deleted or fixed the project is marked changed
   * and redrawn. Disposes the dialog at the end.
   *
   * @param reportNoneMissing Tell the user when every file was found (the menu command does;
   *        the check on opening and saving doesn't)
   * @return The number of missing files reported
   */
  public int verify(boolean reportNoneMissing) {
    Session.log(40, true, true, "VerifyMedia:verify:enter");
    missing = 0;
    try {
      site.waitCursor();
      pageName = "";
      setObjectName("");
      setActionName("");
      EventListener siteActions = site.getSiteActions();
      if (siteActions != null)
        siteActions.verifyMedia(this);

      for (int p = 0; p < site.getPageCount(); p++) {
        Page page = site.getPage(p);
        pageName = page.getName();
        // The objects are copied first, since Delete may take an object off the page.
        PageObject[] objects = new PageObject[page.getObjectCount()];
        for (int i = 0; i < objects.length; i++)
          objects[i] = page.findPageObjectByIndex(i);
        for (int i = 0; i < objects.length; i++) {
          setObjectName(objects[i].getName());
          setActionName("");
          objects[i].verifyMedia(this);
        }
      }
    } finally {
      site.normalCursor();
      dispose();
    }

    if (missing > 0) {
      site.refresh();
      site.notifyPageChangeListeners();
    } else if (reportNoneMissing) {
      String[] options = { Local.get("dlgAllOKButton") };
      Utils.showDialogPause();
      JOptionPane.showOptionDialog(site.getSitePane(), Local.get("dlgNoMissingMediaMsg"),
          Local.get("dlgNoMissingMediaTitle"), JOptionPane.DEFAULT_OPTION,
          JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
    }
    Session.log(40, true, true, "VerifyMedia:verify:exit");
    return missing;
  }
}
