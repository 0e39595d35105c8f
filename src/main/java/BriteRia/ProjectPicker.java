/*
 * Lets the user name another project by typing it into one text field, or by filling that field
 * from a local file browser or an FTP browser. The caller constructs the dialog, calls
 * initComponents, makes it visible, and after it closes reads getButton and getURL. The text field
 * is the state the methods share: both browse buttons write into it, getStartDirectory reads it to
 * pick a folder, and getURL reads it back trimmed. OK, Cancel, the cancel key listener and the
 * window's close box all hide and dispose the dialog and then restore the menu hotkeys; only OK
 * records b_OK and marks the site changed.
 */
package BriteRia;

import FileFilters.FilterFactory;
import Wolf.WolfBase;
import Wolf.io.FileNames;
import Wolf.io.ftp.FTPFileChooser;
import Wolf.site.SiteBase;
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
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;

import localization.Local;
import localization.LocalizationKeys;

/**
 * This class presents a modal dialog that lets the user choose another project, typed as a URL
 * or picked with the file or the FTP browser. The action editor uses it for its "another
 * project" move.
 * <p>
 */
public class ProjectPicker extends DialogTracker implements LocalizationKeys {
   /**
    * A public static constant representing the selection of the Cancel button.
    */
   public static final int    b_Cancel       = 1;
   /**
    * A public static constant representing the selection of the OK button.
    */
   public static final int    b_OK           = 2;
   private static final long  serialVersionUID = 42L;
   /**
    * Only OK changes this, so Cancel and closing the window both report b_Cancel.
    */
   private int                exitButton     = b_Cancel;
   /**
    * Supplies the frames that own the file browsers, the project file whose folder browsing falls
    * back on, and the changed flag that OK sets.
    */
   private SiteBase           site;
   /**
    * Holds the starting project until initComponents copies it into the field; getURL then
    * overwrites it with the field's trimmed text, or with null.
    */
   private String             urlString;
   /**
    * Created along with the dialog, so getURL can still read its text after the dialog has been
    * disposed.
    */
   private JTextField         urlField       = new JTextField();
   // ============================================================
   /**
    * Constructs a new ProjectPicker owned by the action editor.
    *
    * @param owner The action editor that opens this dialog
    * @param site The site being edited; its frame owns the file browsers
    * @param urlString The project chosen so far, or null
    */
   public ProjectPicker (ActionEditor owner, SiteBase site, String urlString) {
      super (owner, true);
      this.site = site;
      this.urlString = urlString;
   }
   // ============================================================
   private void cancelActionPerformed (ActionEvent e) {
      // Cancel leaves exitButton at b_Cancel, so the caller sees Cancel even if the field was
      // edited.
      setVisible(false);
      dispose();
      Platform.restoreMenuHotkeys();
   }
   // ============================================================
   private GridBagConstraints constraints (int column, int row, int gridWidth,
                                           int gridHeight, int anchor,
                                           int left, int top, int right,
                                           int bottom)
   {
      // Weights of 0 and fill NONE keep each component at its preferred size. For example,
      // constraints(0, 0, 1, 1, EAST, 0, 0, 5, 0) yields Insets(0, 0, 0, 5), which leaves a
      // 5-pixel gap to the right of the label.
      GridBagConstraints gb = new GridBagConstraints();
      gb.gridx = column;
      gb.gridy = row;
      gb.gridwidth = gridWidth;
      gb.gridheight = gridHeight;
      gb.weightx = 0;
      gb.weighty = 0;
      gb.anchor = anchor;
      gb.fill = GridBagConstraints.NONE;
      // The parameters arrive as left, top, right, bottom; Insets takes top, left, bottom, right.
      gb.insets = new Insets(top, left, bottom, right);
      gb.ipadx = 0;
      gb.ipady = 0;
      return gb;
   }
   // ============================================================
   /**
    * The folder to start browsing in: the folder of the project typed so far, else the folder
    * of the site's own project, else null (the chooser's default).
    */
   private File getStartDirectory () {
      File dir = null;
      String current = urlField.getText().trim();
      // Only text with the file protocol can give a local folder; for such text, the parent folder
      // of its path is tried first.
      if (current.length() > 0 && "file".equals(FileNames.getProtocol(current)))
         dir = new File(FileNames.stripProtocol(current)).getParentFile();
      // Falls back to the folder holding the site's own project file when the typed text gave no
      // folder, or a folder that does not exist; a site with no file leaves dir as it was.
      if ((dir == null || !dir.exists()) && site.getFile() != null)
         dir = site.getFile().getParentFile();
      // A fallback folder that is also missing is dropped, so the chooser is never handed a folder
      // that does not exist.
      if (dir != null && !dir.exists())
         dir = null;
      return dir;
   }
   // ============================================================
   private void fileBrowserActionPerformed (ActionEvent e) {
      File dir = getStartDirectory();
      File f = null;
      FileFilter filter = FilterFactory.getProjectFileFilter();
      Frame frame = site.getFileDialogFrame();
      String title = Local.get("dlgProjectPickerBrowseTitle");

      // One of two browsers opens: a Swing JFileChooser filtered to project files, or the platform
      // FileDialog, which is given no filter object.
      if (Platform.useSwingFileDialogs()) {
         JFileChooser chooser = new JFileChooser(dir);
         chooser.setFileFilter(filter);
         chooser.setDialogTitle(title);
         Utils.showDialogPause();
         if (chooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION)
            f = chooser.getSelectedFile();
      }
      else {
         FileDialog chooser = new FileDialog(frame, title);
         if (dir != null)
            chooser.setDirectory(dir.toString());
         // On Windows, the FileDialog's file name box is pre-filled with the project filter string
         // instead.
         if (Platform.getOS() == Platform.osWindows)
            chooser.setFile(FilterFactory.getProjectFilterString(false));
         Utils.showDialogPause();
         chooser.setVisible(true);
         // FileDialog returns a null file on cancel, and the chosen name must be joined to its
         // directory to form the full path.
         if (chooser.getFile() != null)
            f = new File(FileNames.concatPath(chooser.getDirectory(), chooser.getFile()));
      }
      // When either browser is cancelled, f stays null and the field is unchanged; a chosen file
      // is stored as "file:" followed by its path.
      if (f != null)
         urlField.setText(new StringBuffer("file:").append(f.toString()).toString());
   }
   // ============================================================
   private void ftpBrowserActionPerformed (ActionEvent e) {
      // The FTP browser is owned by the site's frame but opened relative to this dialog, and it is
      // filtered to project files.
      FTPFileChooser chooser = new FTPFileChooser(site.getFrame());
      chooser.addChoosableFileFilter(FilterFactory.getFTPProjectFileFilter());
      // Only APPROVE_OPTION (2) takes the chosen file; its string is already an ftp URL.
      if (chooser.showOpenDialog(this) == FTPFileChooser.APPROVE_OPTION
          && chooser.getSelectedFile() != null)
         urlField.setText(chooser.getSelectedFile().toString());
   }
   // ============================================================
   /**
    * Initialize the form components.
    */
   public void initComponents () throws Exception {
      // ----------------------------------------------------------------------
      // The project field and the two browse buttons
      // ----------------------------------------------------------------------
      JLabel urlLabel = new JLabel();
      urlLabel.setText(Local.get("dlgProjectPickerURLabel"));
      urlField.setToolTipText(Local.get("dlgProjectPickerURLToolTip"));
      // A fixed preferred width of 350 pixels sizes the field, and so the dialog, whatever text
      // the field holds.
      urlField.setPreferredSize(new Dimension(350, 20));
      Platform.addEditHotkeys(urlField);

      JButton fileBrowser = new JButton();
      fileBrowser.setText(Local.get("dlgProjectPickerBrowseButton"));
      fileBrowser.setToolTipText(Local.get("dlgProjectPickerBrowseToolTip"));
      fileBrowser.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            fileBrowserActionPerformed(e);
         }
      });
      JButton ftpBrowser = new JButton();
      ftpBrowser.setText(Local.get("dlgProjectPickerBrowseFTPButton"));
      ftpBrowser.setToolTipText(Local.get("dlgProjectPickerBrowseFTPToolTip"));
      ftpBrowser.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            ftpBrowserActionPerformed(e);
         }
      });
      // The two browse buttons take the larger of their two preferred sizes, then sit side by side
      // in a centered flow panel.
      sameSize(fileBrowser, ftpBrowser);
      JPanel browseButtonPanel = new JPanel();
      browseButtonPanel.setLayout(new FlowLayout());
      browseButtonPanel.add(fileBrowser);
      browseButtonPanel.add(ftpBrowser);

      JPanel mainPanel = new JPanel();
      mainPanel.setLayout(new GridBagLayout());
      // In this grid, the label sits right-aligned in column 0 and the field in column 1 of row 0;
      // the browse panel spans both columns in row 1, 5 pixels lower.
      mainPanel.add(urlLabel, constraints(0, 0, 1, 1,
                                          GridBagConstraints.EAST, 0, 0, 5, 0));
      mainPanel.add(urlField, constraints(1, 0, 1, 1,
                                          GridBagConstraints.WEST, 0, 0, 0, 0));
      mainPanel.add(browseButtonPanel, constraints(0, 1, 2, 1,
                                          GridBagConstraints.CENTER, 0, 5, 0, 0));
      mainPanel.setBorder(new EmptyBorder(10, 10, 0, 10));

      // -----------------------------------------------------------------
      // Create the buttons
      // -----------------------------------------------------------------
      JButton cancel = new JButton();
      cancel.setToolTipText(Local.get("dlgProjectPickerCancelToolTip"));
      cancel.setText(Local.get("dlgAllCancelButton"));
      cancel.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            cancelActionPerformed(e);
         }
      });
      JButton OK = new JButton();
      OK.setToolTipText(Local.get("dlgProjectPickerOKToolTip"));
      OK.setText(Local.get("dlgAllOKButton"));
      OK.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            OKActionPerformed(e);
         }
      });
      sameSize(cancel, OK);
      // This separate listener runs the same steps as the Cancel button, for the standard cancel
      // binding set up next.
      ActionListener cancelKeyListener = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            cancelActionPerformed(e);
         }
      };
      Platform.setStandardBindings(this, OK, cancelKeyListener);

      JPanel buttonPanel = new JPanel();
      buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
      // A one-pixel gray line along the top divides the OK and Cancel buttons from the form.
      buttonPanel.setBorder(BorderFactory.createMatteBorder(1,0,0,0,Color.gray));
      buttonPanel.add(cancel);
      buttonPanel.add(OK);

      // ----------------------------------------------------------------------
      // Add all the panels to the main panel
      // ----------------------------------------------------------------------
      setTitle(Local.get("dlgProjectPickerTitle"));
      getContentPane().setLayout(new BorderLayout(5, 5));
      getContentPane().add(mainPanel, BorderLayout.CENTER);
      getContentPane().add(buttonPanel, BorderLayout.SOUTH);

      // The close box takes the same path as Cancel, so exitButton stays b_Cancel.
      addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent e) {
            thisWindowClosing(e);
         }
      });
      // ----------------------------------------------------------------------
      // Set the icon and pack it
      // ----------------------------------------------------------------------
      Frame frame = JOptionPane.getFrameForComponent(this);
      // On Windows, the application icon is set on the frame found for this dialog.
      if (frame != null && Platform.getOS() == Platform.osWindows)
         frame.setIconImage(WolfBase.getApplicationIcon().getImage());
      pack();
      pack();
      // The starting project, if there is one, goes into the field only after layout; a null start
      // leaves the field empty.
      if (urlString != null)
         urlField.setText(urlString);
   }
   // ============================================================
   /**
    * This method returns the button pressed, either b_Cancel or b_OK
    */
   public int getButton () {
      return exitButton;
   }
   // ============================================================
   /**
    * This method returns the project picked by the user, trimmed, or null when the field is
    * blank.
    */
   public String getURL () {
      // Reads the field at call time, so the result reflects the last text even after Cancel;
      // callers check getButton first. For example, "  a.prj  " becomes "a.prj", and text made
      // only of spaces gives null.
      urlString = urlField.getText();
      if (urlString != null) {
         urlString = urlString.trim();
         if (urlString.length() == 0)
            urlString = null;
      }
      return urlString;
   }
   // ============================================================
   private void OKActionPerformed (ActionEvent e) {
      exitButton = b_OK;
      setVisible(false);
      dispose();
      Platform.restoreMenuHotkeys();
      // The site is marked changed on every OK, even when the text equals the starting project.
      site.setDirty(true);
   }
   // ============================================================
   private void sameSize (JComponent c1, JComponent c2) {
      // For example, preferred sizes of 70x25 and 82x23 both become 82x25.
      int width = Math.max(c1.getPreferredSize().width, c2.getPreferredSize().width);
      int height = Math.max(c1.getPreferredSize().height, c2.getPreferredSize().height);
      Dimension size = new Dimension(width, height);
      c1.setPreferredSize(size);
      c2.setPreferredSize(size);
   }
   // ======================================================
   final void thisWindowClosing (WindowEvent e) {
      setVisible(false);
      dispose();
      Platform.restoreMenuHotkeys();
   }
   // ============================================================
}
