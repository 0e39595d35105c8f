/*
 * Shows a dialog that lets the user repair a broken file reference by typing a URL, picking a
 * local file, or picking a file over FTP. The constructor only stores the site, starting URL, type
 * bits and filter, and initComponents must run before the dialog is shown, because it builds only
 * the controls the type bits allow. Each key release copies the trimmed field text into urlString,
 * while the two browse handlers set urlString and the field themselves and then close the dialog.
 * Afterwards the caller reads getButton and getURL. A successful browse closes with getButton
 * still b_Cancel, but getURL holds the chosen file.
 */
package BriteRia;

import Wolf.WolfBase;
import Wolf.io.FileNames;
import Wolf.io.ZipInput;
import Wolf.io.ftp.FTPFileChooser;
import Wolf.site.SiteBase;
import Wolf.utils.MyException;
import Wolf.utils.Platform;
import Wolf.utils.Utils;
import Wolf.widgits.DialogTracker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;

import localization.Local;
import localization.LocalizationKeys;

/**
 * This class displays a dialog box which lets the editor fix some sort of
 * error in a reference to a file.
 */
public class LinkFixer extends DialogTracker implements LocalizationKeys {

  private static final long serialVersionUID = 42L;

  /**
   * Cancel button
   */
  public static final int b_Cancel = 1;


  /**
   * OK button
   */
  public static final int b_OK = 2;

  /**
   * Starts as b_Cancel, so every way of closing except the OK button reports cancel: Ignore, the
   * window close box, the key binding routed to ignore, and either browse handler.
   */
  private int exitButton = b_Cancel;

  /**
   * May be null, in which case neither chooser gets a filter.
   */
  private FileFilter filter;
  private SiteBase site;
  /**
   * Holds the current URL. It is null when the constructor got null or when the field has been
   * cleared to blanks.
   */
  private String urlString;
  /**
   * Bit 1 shows the file browse button, bit 2 the URL row and the OK button, and bit 4 the FTP
   * button. For example, type 5 shows both browse buttons but no text field and no OK.
   */
  private int type;
  /**
   * Created along with the object, so the browse handlers can write into it even though
   * initComponents is what places it.
   */
  private JTextField urlField = new JTextField();

  /**
   * Used to fix links if there are errors in them.
   *
   * @param site Site for which this dialog is created
   * @param url The current URL
   * @param type Combination of the FILE (1), URL (2) and FTP (4) flags
   * @param filter Only allow this type of file
   */
  public LinkFixer(SiteBase site, String url, int type, FileFilter filter) {
    super(site.getFrame(), true);

    this.site = site;
    urlString = url;
    this.type = type;
    this.filter = filter;
  }

  /* Convenience routines for grid bag layout, don't enlarge */
  private GridBagConstraints constraints(int column, int row, int anchor,
                                         int left, int top, int right,
                                         int bottom) {
    // Single-cell variant: fixes the span at 1 by 1 and keeps fill NONE through the next overload.
    return constraints(column, row, 1, 1, anchor, left, top, right, bottom);
  }


  /* Convenience routines for grid bag layout, don't enlarge */
  private GridBagConstraints constraints(int column, int row, int gridWidth,
                                         int gridHeight, int anchor,
                                         int left, int top, int right,
                                         int bottom) {
    return constraints(column, row, gridWidth, gridHeight, anchor,
                       GridBagConstraints.NONE, left, top, right,
                       bottom);
  }


  /* Convenience routines for grid bag layout, don't enlarge */
  private GridBagConstraints constraints(int column, int row, int gridWidth,
                                         int gridHeight, int anchor,
                                         int fill, int left, int top, int right,
                                         int bottom) {
    // Zero weights give the cells no extra space when the dialog grows, so the layout stays at
    // preferred sizes.
    GridBagConstraints gb = new GridBagConstraints();

    gb.gridx = column;
    gb.gridy = row;
    gb.gridwidth = gridWidth;
    gb.gridheight = gridHeight;
    gb.weightx = 0.0;
    gb.weighty = 0.0;
    gb.anchor = anchor;
    gb.fill = fill;
    // Insets takes top, left, bottom, right, while the parameters arrive as left, top, right,
    // bottom, so they are reordered here.
    gb.insets = new Insets(top, left, bottom, right);
    gb.ipadx = 0;
    gb.ipady = 0;

    return (gb);
  }


  /**
   * Opens a local file chooser, starting in the folder of the current URL when that can be found.
   * If an existing file is picked, its path becomes a file: URL and the dialog closes. A missing
   * file is reported and the dialog stays open.
   */
  private void fileBrowserActionPerformed(ActionEvent e) {
    File dir = null;
    File f = null;
    Frame frame;

    /*
     * Look for the directory if possible
     */
    String protocol = FileNames.getProtocol(urlString);
    // The literal comes first, so a null protocol simply fails both tests and dir stays null.
    if ("file".equals(protocol)) {
      // Uses the parent of the path with the protocol removed, and drops it if that folder does
      // not exist, so the chooser falls back to its own default folder.
      dir = new File(FileNames.stripProtocol(urlString)).getParentFile();
      if (dir != null && !dir.exists())
        dir = null;
    } else if ("zip".equals(protocol)) {
      // Any failure here, including a malformed URL or a null file or parent, is caught and leaves
      // dir null.
      try {
        dir = ZipInput.getFile(new URL(urlString)).getParentFile();
        if (!dir.exists())
          dir = null;
      } catch (Exception ex) {
        dir = null;
      }
    }
    frame = site.getFileDialogFrame();
    String title = Local.get("dlgLinkFixerBrowseTitle");

    // Platform decides between a Swing JFileChooser and a native AWT FileDialog. Both branches
    // leave f null when the user cancels.
    if (Platform.useSwingFileDialogs()) {
      JFileChooser chooser = new JFileChooser(dir);
      if (filter != null) chooser.setFileFilter(filter);
      chooser.setDialogTitle(title);
      Utils.addNewFolderListener(chooser);

      Utils.showDialogPause();
      if (chooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION)
        f = chooser.getSelectedFile();
    }
    else {
      FileDialog chooser = new FileDialog(frame, title);
      if (dir != null) chooser.setDirectory(dir.toString());
      Utils.showDialogPause();
      chooser.setVisible(true);
      // FileDialog reports cancel as a null file name, and on success returns the directory and
      // name separately, so they are joined here.
      if (chooser.getFile() != null)
        f = new File(FileNames.concatPath(chooser.getDirectory(), chooser.getFile()));
    }
    if (f != null) {
      String fileName = f.toString();

      try {
        // A name typed into the chooser may not exist. Throwing here sends it to the same
        // file-not-found report as other failures.
        if (!f.exists())
          throw new IOException();
        else {
          // Prefixes the plain path with "file:". For example, a path /docs/a.html becomes
          // file:/docs/a.html.
          urlString = new StringBuffer("file:").append(fileName).toString();
          urlField.setText(urlString);
          setVisible(false);
          // Every close path in this class calls restoreMenuHotkeys after dispose.
          dispose(); Platform.restoreMenuHotkeys();
        }
      } catch (Exception ex) {
        MyException.reportError(ex, this, MyException.fileNotFound, fileName);
      }
    }
  }


  private void ftpBrowserActionPerformed(ActionEvent e) {
    FTPFileChooser chooser = new FTPFileChooser(site.getFrame());
    if (filter != null) chooser.addChoosableFileFilter(filter);

    // The chooser is owned by the site frame but positioned over the site pane.
    int returnVal = chooser.showOpenDialog(site.getSitePane());
    // Any value but APPROVE_OPTION leaves the URL unchanged and the dialog open.
    if (returnVal == FTPFileChooser.APPROVE_OPTION) {
      // Whatever the selected FTP file's toString yields is used directly as the new URL.
      urlString = chooser.getSelectedFile().toString();
      urlField.setText(urlString);
      Utils.showDialogPause();
      setVisible(false);
      dispose(); Platform.restoreMenuHotkeys();
    }
  }


  /**
   * Closes without touching exitButton or urlString. Any edits already typed into the field stay
   * visible through getURL.
   */
  private void ignoreActionPerformed(ActionEvent e) {
    setVisible(false);
    dispose(); Platform.restoreMenuHotkeys();
  }


  /**
   * This method contains the code to initialize the visual components in this
   * dialog.
   *
   * @throws Exception
   */
  public void initComponents() throws Exception {
    JLabel urlLabel = new JLabel();
    urlLabel.setText(Local.get("dlgLinkFixerURLabel"));
    urlLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    urlField.setToolTipText(Local.get("dlgLinkFixerURLToolTip"));
    urlField.setPreferredSize(new Dimension(350, 20));
    Platform.addEditHotkeys(urlField);
    // Updating on key release keeps urlString in step with the field, so OK needs no separate read
    // of the text.
    urlField.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent e) {
        urlFieldKeyReleased(e);
      }
    });

    JButton fileBrowser = new JButton();
    fileBrowser.setText(Local.get("dlgLinkFixerBrowseButton"));
    fileBrowser.setToolTipText(Local.get("dlgLinkFixerBrowseToolTip"));
    fileBrowser.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        fileBrowserActionPerformed(e);
      }
    });

    JButton ftpBrowser = new JButton();
    ftpBrowser.setText(Local.get("dlgLinkFixerBrowseFTPButton"));
    ftpBrowser.setToolTipText(Local.get("dlgLinkFixerBrowseFTPToolTip"));
    ftpBrowser.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ftpBrowserActionPerformed(e);
      }
    });

    // The two buttons are sized together before either is added, so they match even when only one
    // of them is shown.
    sameSize(ftpBrowser, fileBrowser);
    JPanel browseButtonPanel = new JPanel();
    browseButtonPanel.setLayout(new FlowLayout());
    if ((type & 1) != 0)
      browseButtonPanel.add(fileBrowser);
    if ((type & 4) != 0)
      browseButtonPanel.add(ftpBrowser);

    JPanel mainPanel = new JPanel();
    mainPanel.setBorder(new EmptyBorder(10, 10, 0, 10));
    mainPanel.setLayout(new GridBagLayout());

    // The label and text field go in row 0 only when bit 2 is set. The browse panel below always
    // sits in row 1, spanning both columns with a 5-pixel top inset.
    if ((type & 2) != 0) {
      mainPanel.add(urlLabel,
                    constraints(0, 0, GridBagConstraints.EAST, 0, 0, 5, 0));
      mainPanel.add(urlField,
                    constraints(1, 0, 1, 1, GridBagConstraints.WEST,
                                GridBagConstraints.HORIZONTAL, 0, 0, 0, 0));
    }
    mainPanel.add(browseButtonPanel,
                  constraints(0, 1, 2, 1, GridBagConstraints.CENTER, 0, 5, 0, 0));

    JButton ignore = new JButton();
    ignore.setText(Local.get("dlgLinkFixerIgnoreButton"));
    ignore.setToolTipText(Local.get("dlgLinkFixerIgnoreToolTip"));
    ignore.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ignoreActionPerformed(e);
      }
    });

    JButton OK = new JButton();
    OK.setText(Local.get("dlgAllOKButton"));
    OK.setToolTipText(Local.get("dlgLinkFixerOKToolTip"));
    OK.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        OKActionPerformed(e);
      }
    });
    sameSize(ignore, OK);
    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
    buttonPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0,
        Color.gray));
    buttonPanel.add(ignore);
    // Without bit 2 the only button is Ignore, so closing can never yield b_OK.
    if ((type & 2) != 0)
      buttonPanel.add(OK);

    setTitle(Local.get("dlgLinkFixerTitle"));
    getContentPane().setLayout(new BorderLayout(5, 5));
    getContentPane().add(mainPanel, BorderLayout.CENTER);
    getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        thisWindowClosing(e);
      }
    });
    Frame frame = JOptionPane.getFrameForComponent(this);
    if (frame != null && Platform.getOS() == Platform.osWindows)
      frame.setIconImage(WolfBase.getApplicationIcon().getImage());

    // Fills the field with the starting URL. When urlString is null the field is left empty.
    if (urlString != null)
      urlField.setText(urlString);

    ActionListener ignoreKeyListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ignoreActionPerformed(e);
      }
    };
    // Wires the standard dialog keys, with the cancel-style key routed to the same handler as
    // Ignore.
    Platform.setStandardBindings(this, OK, ignoreKeyListener);

    pack();
    pack();
  }


  /**
   * This simple method lets the caller see what button was pressed (OK or
   * Cancel)
   *
   * @return Either b_Cancel or b_OK
   */
  public int getButton() {
    return exitButton;
  }


  /**
   * May be null if the user cleared the field.
   */
  public String getURL() {
    return urlString;
  }


  /**
   * Marks the site changed and records b_OK. The URL returned is whatever the last key release or
   * browse left in urlString.
   */
  private void OKActionPerformed(ActionEvent e) {
    setVisible(false);
    dispose(); Platform.restoreMenuHotkeys();
    site.setDirty(true);
    exitButton = b_OK;
  }


  /**
   * Gives both components the larger width and the larger height of the two. For example, 80x25
   * and 95x23 both become 95x25.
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
   * Behaves like Ignore: exitButton stays b_Cancel.
   */
  final void thisWindowClosing(WindowEvent e) {
    setVisible(false);
    dispose();
    Platform.restoreMenuHotkeys();
  }


  /**
   * Trims the text and turns an all-blank entry into null. For example, "  x " becomes "x" and "
   * " becomes null. The field's own text is not changed.
   */
  final void urlFieldKeyReleased(KeyEvent e) {
    urlString = urlField.getText();
    if (urlString != null) {
      urlString = urlString.trim();
      if (urlString.length() == 0)
        urlString = null;
    }
  }
}
