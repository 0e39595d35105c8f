/*
 * Shows a dialog owned by the site's frame that holds one text field for a URL, with Cancel and OK
 * buttons. The caller constructs it with the site and an optional starting URL, then calls
 * initComponents to build and fill the form, then shows it. After it closes, getButton reports how
 * it ended and getURL reads the cleaned field text. Cancel, the cancel key listener and the window
 * close button all hide, dispose and restore menu hotkeys without touching exitButton. Only OK
 * sets b_OK and marks the site dirty.
 */
package BriteRia;

import Wolf.WolfBase;
import Wolf.site.SiteBase;
import Wolf.utils.Platform;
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

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import localization.Local;
import localization.LocalizationKeys;

/**
 * This class presents a modal dialog that lets the user enter a URL.
 * <p>
 */
public class URLPicker extends DialogTracker implements LocalizationKeys {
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
    * Starts as b_Cancel and only OKActionPerformed changes it, so any other way of closing the
    * dialog leaves getButton returning b_Cancel.
    */
   private int                exitButton     = b_Cancel;
   private SiteBase           site;
   /**
    * Holds the starting URL until initComponents copies it into the field; each getURL call then
    * overwrites it with the cleaned field text, or null when that text is blank.
    */
   private String             urlString;
   /**
    * Created with the object rather than in initComponents, so getURL can read it even if the form
    * was never built; in that case the field is empty and getURL returns null.
    */
   private JTextField         urlField       = new JTextField();
   // ============================================================
   /**
    * Constructs a new URLPicker.
    */
   public URLPicker (SiteBase site, String urlString) {
      // The frame is taken from the site here, so site must not be null or construction fails
      // before any field is set.
      super (site.getFrame(), true);
      this.site = site;
      this.urlString = urlString;
   }
   // ============================================================
   private void cancelActionPerformed (ActionEvent e) {
      // Closes without setting exitButton, so getButton keeps b_Cancel; menu hotkeys are restored
      // here as on the OK and window-close paths.
      setVisible(false);
      dispose();
      Platform.restoreMenuHotkeys();
   }
   // ============================================================
   private GridBagConstraints constraints (int column, int row, int anchor,
                                           int left, int top, int right,
                                           int bottom)
   {
      // Shortcut for a one-cell constraint; the inset arguments run left, top, right, bottom, not
      // in the order the Insets constructor takes.
      return constraints(column, row, 1, 1, anchor, left, top, right, bottom);
   }
   // ============================================================
   private GridBagConstraints constraints (int column, int row, int gridWidth,
                                           int gridHeight, int anchor,
                                           int left, int top, int right,
                                           int bottom)
   {
      GridBagConstraints gb = new GridBagConstraints();
      gb.gridx = column;
      gb.gridy = row;
      gb.gridwidth = gridWidth;
      gb.gridheight = gridHeight;
      // Zero weights and no fill keep each component at its preferred size, so the field stays 290
      // by 20 pixels however large the dialog is.
      gb.weightx = 0;
      gb.weighty = 0;
      gb.anchor = anchor;
      gb.fill = GridBagConstraints.NONE;
      // Reorders the arguments for Insets, which takes top, left, bottom, right; for example the
      // label's call passes right = 5, which leaves a 5-pixel gap between label and field.
      gb.insets = new Insets(top, left, bottom, right);
      gb.ipadx = 0;
      gb.ipady = 0;
      return gb;
   }
   // ============================================================
   /**
    * Initialize the form components.
    */
   public void initComponents () throws Exception {
      // ----------------------------------------------------------------------
      // Create the top part of the form
      // ----------------------------------------------------------------------
      JLabel urlLabel = new JLabel();
      urlLabel.setText(Local.get("dlgURLPickerURLLabel"));
      urlField.setToolTipText(Local.get("dlgURLPickerURLToolTip"));
      urlField.setPreferredSize(new Dimension(290, 20));
      Platform.addEditHotkeys(urlField);
      
      JPanel mainPanel = new JPanel();
      mainPanel.setLayout(new GridBagLayout());
      mainPanel.add(urlLabel, constraints(0, 0,
                                          GridBagConstraints.WEST, 0, 0, 5, 0));
      mainPanel.add(urlField, constraints(1, 0,
                                          GridBagConstraints.CENTER, 0, 0, 0, 0));
      // Leaves 10 pixels above, left and right of the label and field, and 5 below them.
      mainPanel.setBorder(new EmptyBorder(10, 10, 5, 10));

      // -----------------------------------------------------------------
      // Create the buttons
      // -----------------------------------------------------------------
      JButton cancel = new JButton();
      cancel.setToolTipText(Local.get("dlgURLPickerCancelToolTip"));
      cancel.setText(Local.get("dlgAllCancelButton"));
      cancel.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(ActionEvent e) {
            cancelActionPerformed(e);
         }
      });
      JButton OK = new JButton();
      OK.setToolTipText(Local.get("dlgURLPickerOKToolTip"));
      OK.setText(Local.get("dlgAllOKButton"));
      OK.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(ActionEvent e) {
            OKActionPerformed(e);
         }
      });
      // Gives both buttons the larger preferred width and the larger preferred height of the two,
      // so localized labels of different lengths don't leave them unequal.
      sameSize(cancel, OK);      
      // A separate listener sends the key binding through the same cancel handling as the Cancel
      // button, so exitButton stays b_Cancel there too.
      ActionListener cancelKeyListener = new java.awt.event.ActionListener() {
         public void actionPerformed(ActionEvent e) {
            cancelActionPerformed(e);
         }
      };
      // Hands OK and the cancel listener to the platform helper that sets the dialog's standard
      // key bindings.
      Platform.setStandardBindings(this, OK, cancelKeyListener);

      JPanel buttonPanel = new JPanel();
      buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
      // Draws a 1-pixel gray line only along the top of the button row, setting it apart from the
      // field.
      buttonPanel.setBorder(BorderFactory.createMatteBorder(1,0,0,0,Color.gray));
      buttonPanel.add(cancel);
      buttonPanel.add(OK);
      
      // ----------------------------------------------------------------------
      // Add all the panels to the main panel
      // ----------------------------------------------------------------------
      setTitle(Local.get("dlgURLPickerTitle"));
      getContentPane().setLayout(new BorderLayout(5, 5));
      getContentPane().add(mainPanel, BorderLayout.CENTER);
      getContentPane().add(buttonPanel, BorderLayout.SOUTH);
      
      addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent e) {
            thisWindowClosing(e);
         }
      });
      // ----------------------------------------------------------------------
      // Set the icon and pack it
      // ----------------------------------------------------------------------
      Frame frame = JOptionPane.getFrameForComponent(this);
      // The frame icon is set only when a frame is found and only on Windows; on other systems the
      // frame keeps its icon.
      if (frame != null) {
         if (Platform.getOS() == Platform.osWindows) {
            frame.setIconImage(WolfBase.getApplicationIcon().getImage());
         }
      }
      pack();
      pack();
      // ------------------------------------------------------------------
      // Now update the editor with the provided URL (if there was one)
      // ------------------------------------------------------------------
      if (urlString != null) {
         // A null starting URL leaves the field empty.
         urlField.setText(urlString);
      }
   }
   // ============================================================
   /**
    * This method returns the button pressed, either b_Cancel or b_OK
    */
   public int getButton () {
      // Returns b_OK only if OK was pressed; Cancel, the cancel key and closing the window all
      // leave b_Cancel.
      return exitButton;
   }
   // ============================================================
   /**
    * This method returns the URL picked by the user
    */
   public String getURL () {
      // Reads the field on every call, so the result matches the field at call time; for example "
      // abc  " comes back as "abc" and "   " comes back as null.
      urlString = urlField.getText();
      if (urlString != null) {
         urlString = urlString.trim();
         if (urlString.length() == 0) {
            urlString = null;
         }
      }
      return urlString;
   }
   // ============================================================
   private void OKActionPerformed (ActionEvent e) {
      exitButton = b_OK;
      setVisible(false);
      dispose();
      Platform.restoreMenuHotkeys();
      // Marks the site dirty on every OK, without comparing the field with the starting URL.
      site.setDirty(true);
   }
   // ============================================================
   private void sameSize (JComponent c1, JComponent c2) {
      // Takes each dimension separately; for example preferred sizes 80x25 and 65x27 both become
      // 80x27.
      int width = Math.max(c1.getPreferredSize().width, c2.getPreferredSize().width);
      int height = Math.max(c1.getPreferredSize().height, c2.getPreferredSize().height);
      Dimension size = new Dimension(width, height);
      c1.setPreferredSize(size);
      c2.setPreferredSize(size);
   }
   // ======================================================
   final void thisWindowClosing (WindowEvent e) {
      // The window close button takes the same path as Cancel, leaving exitButton at b_Cancel.
      setVisible(false);
      dispose();
      Platform.restoreMenuHotkeys();
   }
   // ============================================================
}
