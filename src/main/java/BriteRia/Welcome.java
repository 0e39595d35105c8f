/*
 * Shows the start-up dialog from which the user picks Open, Open FTP, or New with a page size. The
 * caller constructs it with the application, calls initComponents, shows it, and then reads
 * getButton and, for New, getWidth and getHeight. The size list and the two number fields are kept
 * in step through the shared hSize and vSize. Choosing a standard size writes both fields, and
 * typing in a field reselects the matching list entry or the custom one. New, and closing the
 * window, close the dialog only when the size is between 80 and 1280 wide and 40 and 1024 high;
 * otherwise the error is reported and the fields are clamped.
 */
package BriteRia;

import Wolf.WolfBase;
import Wolf.site.SiteBase;
import Wolf.utils.MyException;
import Wolf.utils.Platform;
import Wolf.utils.Session;
import Wolf.utils.Utils;
import Wolf.widgits.DialogTracker;
import Wolf.widgits.WholeNumberField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;

import localization.Local;
import localization.LocalizationKeys;

/**
 * This class will present to the user a modal welcome dialog which allows the
 * user to open a project or to start a new one, selecting a page size from a
 * JComboBox or entering a custom page size.
 * <p>
 */
public class Welcome extends DialogTracker implements LocalizationKeys {
  /**
   * A public static constant representing the selection of the New button.
   */
  public static final int    b_New        = 1;

  /**
   * A public static constant representing the selection of the Open button.
   */
  public static final int    b_Open       = 2;

  /**
   * A public static constant representing the selection of the Open ftp button.
   */
  public static final int    b_OpenFTP    = 3;

  private static final long  serialVersionUID = 42L;
  /**
   * Kept false while initComponents adds the list items and makes the first selection, so
   * selection events fired then are ignored by sizesActionPerformed and can't overwrite hSize and
   * vSize.
   */
  private boolean            allowActions = true;
  /**
   * This starts as b_New and closing the window does not change it. Closing goes through the size
   * check in newButtonActionPerformed, as New does.
   */
  private int                exitButton   = b_New;
  /**
   * The application that owns the dialog; the start-up checkbox writes its setting here.
   */
  private WolfBase             wolf;
  /**
   * Current page width and height. They come from the project defaults, a chosen standard size or
   * typed text, and the New check can clamp them.
   */
  private int                hSize;
  private int                vSize;
  private WholeNumberField   horizontalTextField = new WholeNumberField();
  /**
   * Filled with seven standard sizes at indexes 0 to 6 and the custom entry at index 7;
   * setSelectedSize and sizesActionPerformed rely on that order.
   */
  private JComboBox          sizes        = new JComboBox();
  private WholeNumberField   verticalTextField = new WholeNumberField();

  // ============================================================
  /**
   * Constructs a new Welcome dialog.
   */
  public Welcome(WolfBase applet) {
    // The owner frame is taken from the application here, so applet must not be null.
    super(applet.getFrame(), true);
    // Fixed size, so the dialog keeps the size that pack gives it.
    setResizable(false);
    wolf = applet;
  }
  
  // ============================================================
  private GridBagConstraints constraints(int column, int row, int anchor,
                                         int left, int top, int right,
                                         int bottom) {
    // One-cell constraint with no fill; as in the longer overload, the inset arguments run left,
    // top, right, bottom.
    return constraints(column, row, GridBagConstraints.NONE, anchor, left,
                       top, right, bottom);
  }
  
  // ============================================================
  private GridBagConstraints constraints(int column, int row, int fill,
                                         int anchor, int left, int top,
                                         int right, int bottom) {
    GridBagConstraints gb = new GridBagConstraints();
    gb.gridx = column;
    gb.gridy = row;
    gb.gridwidth = 1;
    gb.gridheight = 1;
    gb.weightx = 0;
    gb.weighty = 0;
    gb.anchor = anchor;
    gb.fill = fill;
    // Reorders the arguments into the top, left, bottom, right order that the Insets constructor
    // takes.
    gb.insets = new Insets(top, left, bottom, right);
    gb.ipadx = 0;
    gb.ipady = 0;
    return gb;
  }
  
  // ============================================================
  private void getAttributes() {
    // Starts from the project defaults held in SiteBase, before any choice by the user.
    hSize = SiteBase.getDefaultProjectWidth();
    vSize = SiteBase.getDefaultProjectHeight();
  }
  
  // ============================================================
  /**
   * This method returns the button pressed, either b_New, b_Open, or b_OpenFTP.
   */
  public int getButton() {
    // Stays b_New unless Open or Open FTP was pressed.
    return exitButton;
  }
  
  // ============================================================
  /**
   * This method returns the page height as entered by the user.
   */
  public int getHeight() {
    // Returns the page height from vSize, which after a refused New is the clamped value.
    return vSize;
  }
  
  // ============================================================
  /**
   * This method returns the page width as entered by the user.
   */
  public int getWidth() {
    // Returns the page width from hSize, which after a refused New is the clamped value.
    return hSize;
  }

  // ============================================================
  /**
   * Handles key released events on the horizontal size edit box.
   */
  public void horizontalTextFieldKeyReleased(KeyEvent e) {
    // Runs after every key release, so hSize follows the text as it is typed, and the list
    // reselects the matching standard size or the custom entry each time.
    String sizeString = horizontalTextField.getText();
    if (sizeString != null) {
      sizeString = sizeString.trim();
      // An empty field leaves hSize as it was, so clearing the text does not reset the width.
      if (sizeString.length() > 0) {
        try {
          // Text that is not a whole number, or is too large for int, goes to the error dialog
          // below and leaves hSize unchanged.
          int size = Integer.parseInt(sizeString);
          hSize = size;
          setSelectedSize();
        } catch (NumberFormatException nfe) {
          String[] options = {Local.get("dlgAllOKButton")};
          Utils.showDialogPause();
          JOptionPane.showOptionDialog(this, Local.get("errE17"),
                                       Local.get("errTitle"),
                                       JOptionPane.DEFAULT_OPTION,
                                       JOptionPane.ERROR_MESSAGE,
                                       null,
                                       options,
                                       options[0]);
        }
      }
    }
  }
  
  // ============================================================
  /**
   * Initialize the form components.
   */
  public void initComponents() throws Exception {
    String name = "/images/start.jpg";
    String iconName = "/images/appicon.jpg";
    allowActions = false;
    
    // ----------------------------------------------------------------------
    // Create the splash image and set the main icon
    // ----------------------------------------------------------------------
    ImageIcon icon = null;
    // Each image load catches and logs its own failure, so a missing resource does not stop the
    // form from being built; a failure while setting the frame icon is logged and ignored the same
    // way.
    try {
      icon = Utils.readResourceIcon(iconName);
      Frame frame = JOptionPane.getFrameForComponent(this);
      if (frame != null) {
        // The frame icon is set only on Windows and only when a frame is found.
        if (Platform.getOS() == Platform.osWindows) {
          frame.setIconImage(icon.getImage());
        }
      }
    } catch (Exception e) { Session.logIgnoredException(e); }
    
    try {
      icon = Utils.readResourceIcon(name);
    } catch (Exception e) { Session.logIgnoredException(e); }
    JLabel splash = new JLabel(icon);
    JPanel splashPanel = new JPanel();
    splashPanel = new JPanel();
    splashPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
    splashPanel.setLayout(new BorderLayout());
    splashPanel.add(splash, BorderLayout.CENTER);
    
    // ----------------------------------------------------------------------
    // Create the open controls
    // ----------------------------------------------------------------------
    JButton openButton = new JButton();
    openButton.setToolTipText(Local.get("dlgWelcomeOpenToolTIp"));
    openButton.setText(Local.get("dlgWelcomeOpenButton"));
    openButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        openButtonActionPerformed(e);
      }
    });
    JButton openFTPButton = new JButton();
    openFTPButton.setToolTipText(Local.get("dlgWelcomeOpenFTPToolTIp"));
    openFTPButton.setText(Local.get("dlgWelcomeOpenFTPButton"));
    openFTPButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        openFTPButtonActionPerformed(e);
      }
    });
    JPanel openPanel = new JPanel();
    openPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    openPanel.add(openButton);
    openPanel.add(openFTPButton);
    openPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED),
                                                         Local.get("dlgWelcomeOpenLabel")));
    
    // ----------------------------------------------------------------------
    // Create the pre-defined sizes selection panel
    // ----------------------------------------------------------------------
    JLabel sizeCaption = new JLabel();
    sizeCaption.setText(Local.get("dlgProjectOptionsSizeLabel"));
    sizes.setToolTipText(Local.get("dlgProjectOptionsSizeToolTip"));
    // Items must line up by index with SiteBase.getStandardProjectSizes for indexes 0 to 6, and
    // the custom entry must stay last at index 7.
    sizes.addItem(Local.get("dlgProjectOptionsSize1Label"));
    sizes.addItem(Local.get("dlgProjectOptionsSize2Label"));
    sizes.addItem(Local.get("dlgProjectOptionsSize3Label"));
    sizes.addItem(Local.get("dlgProjectOptionsSize4Label"));
    sizes.addItem(Local.get("dlgProjectOptionsSize5Label"));
    sizes.addItem(Local.get("dlgProjectOptionsSize6Label"));
    sizes.addItem(Local.get("dlgProjectOptionsSize7Label"));
    sizes.addItem(Local.get("dlgProjectOptionsCustomSizeLabel"));
    sizes.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        sizesActionPerformed(e);
      }
    });
    
    JPanel sizePanel = new JPanel();
    sizePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    sizePanel.add(sizeCaption);
    sizePanel.add(sizes);
    
    // ----------------------------------------------------------------------
    // Create the custom horizontal and vertical page sizes controls
    // ----------------------------------------------------------------------
    JLabel hCaption = new JLabel();
    hCaption.setText(Local.get("dlgProjectOptionsHLabel"));
    hCaption.setHorizontalAlignment(SwingConstants.RIGHT);
    horizontalTextField.setToolTipText(Local.get("dlgProjectOptionsHToolTip"));
    horizontalTextField.setPreferredSize(new Dimension(50, 20));
    horizontalTextField.setHorizontalAlignment(SwingConstants.RIGHT);
    Platform.addEditHotkeys(horizontalTextField);
    // Passes each key release to horizontalTextFieldKeyReleased, which keeps hSize and the list
    // selection in step with the typed width.
    horizontalTextField.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent e) {
        horizontalTextFieldKeyReleased(e);
      }
    });
    JLabel hUnits = new JLabel();
    hUnits.setText(Local.get("dlgWelcomePixleslabel"));
    
    JLabel vCaption = new JLabel();
    vCaption.setText(Local.get("dlgProjectOptionsVLabel"));
    vCaption.setHorizontalAlignment(SwingConstants.RIGHT);
    verticalTextField.setToolTipText(Local.get("dlgProjectOptionsVToolTip"));
    verticalTextField.setPreferredSize(new Dimension(50, 20));
    verticalTextField.setHorizontalAlignment(SwingConstants.RIGHT);
    Platform.addEditHotkeys(verticalTextField);
    // Passes each key release to verticalTextFieldKeyReleased, which keeps vSize and the list
    // selection in step with the typed height.
    verticalTextField.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent e) {
        verticalTextFieldKeyReleased(e);
      }
    });
    JLabel vUnits = new JLabel();
    vUnits.setText(Local.get("dlgWelcomePixleslabel"));
    
    JPanel hvPanel = new JPanel();
    hvPanel.setLayout(new GridBagLayout());
    // Lays out three columns, caption then number field then units. The first row gets 5 pixels
    // above and below, and the second row gets 10 pixels below.
    hvPanel.add(hCaption, constraints(0, 0, GridBagConstraints.EAST, 0, 5, 0, 5));
    hvPanel.add(horizontalTextField, constraints(1, 0, GridBagConstraints.WEST, 0, 5, 0, 5));
    hvPanel.add(hUnits, constraints(2, 0, GridBagConstraints.WEST, 0, 5, 0, 5));
    hvPanel.add(vCaption, constraints(0, 1, GridBagConstraints.EAST, 0, 0, 0, 10));
    hvPanel.add(verticalTextField, constraints(1, 1, GridBagConstraints.WEST, 0, 0, 0, 10));
    hvPanel.add(vUnits, constraints(2, 1, GridBagConstraints.WEST, 0, 0, 0, 10));
    
    // ----------------------------------------------------------------------
    // Put the size controls and the New button together
    // ----------------------------------------------------------------------
    JButton newButton = new JButton();
    newButton.setToolTipText(Local.get("dlgWelcomeNewToolTip"));
    newButton.setText(Local.get("dlgWelcomeNewButton"));
    newButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        newButtonActionPerformed(e);
      }
    });
    // Passes New and no cancel listener to the platform helper that sets the dialog's standard key
    // bindings.
    Platform.setStandardBindings(this, newButton, null);
    JPanel newPanel = new JPanel();
    newPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED),
                                                        Local.get("dlgWelcomeNewLabel")));
    newPanel.setLayout(new GridBagLayout());
    // Stacks the size list, the width and height fields and the New button in one column, each
    // with 5 pixels on the left and right.
    newPanel.add(sizePanel, constraints(0, 0, GridBagConstraints.WEST, 5, 0, 5, 0));
    newPanel.add(hvPanel, constraints(0, 1, GridBagConstraints.WEST, 5, 0, 5, 0));
    newPanel.add(newButton, constraints(0, 2, GridBagConstraints.WEST, 5, 0, 5, 5));
    
    // ----------------------------------------------------------------------
    // Create the startup checkbox
    // ----------------------------------------------------------------------
    final JCheckBox startupCheckBox = new JCheckBox();
    startupCheckBox.setToolTipText(Local.get("dlgWelcomeStartupToolTip"));
    startupCheckBox.setText(Local.get("dlgWelcomeStartupCheckbox"));
    // Starts checked; the application's setting is written only when the user toggles the box.
    startupCheckBox.setSelected(true);
    startupCheckBox.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Writes the new state to the application at once, whichever button later closes the
        // dialog.
        wolf.setShowWelcome(startupCheckBox.isSelected());
      }
    });
    
    // ----------------------------------------------------------------------
    // Join up all the controls but the splash screen.
    // ----------------------------------------------------------------------
    JPanel controlPanel = new JPanel();
    controlPanel.setLayout(new GridBagLayout());
    // Here the 2 falls into the fill parameter of the longer overload. That value is
    // GridBagConstraints.HORIZONTAL, so this panel and the new panel below stretch to the width of
    // their column.
    controlPanel.add(openPanel, constraints(0, 0, 2,GridBagConstraints.WEST, 0, 5, 5, 5));
    controlPanel.add(newPanel, constraints(0, 1, 2,GridBagConstraints.WEST, 0, 0, 5, 5));
    // Uses the no-fill overload, and since row 2 holds nothing, the checkbox sits right below the
    // new panel.
    controlPanel.add(startupCheckBox, constraints(0, 3, GridBagConstraints.WEST, 0, 0, 5, 5));
    
    JPanel mainPanel = new JPanel();
    mainPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    mainPanel.add(splashPanel);
    mainPanel.add(controlPanel);
    
    setTitle(Local.get("dlgWelcomeTitle"));
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(mainPanel, BorderLayout.CENTER);
    
    // Stops Swing from closing the dialog by itself, so windowClosing decides through the New size
    // check whether it goes away.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        thisWindowClosing(e);
      }
    });
    
    pack();
    pack();
    
    // ----------------------------------------------------------------------
    // Get the attributes and set the options panel
    // ----------------------------------------------------------------------
    getAttributes();
    // Runs after the controls exist and while allowActions is still false. The list selection is
    // worked out from the defaults and both fields are filled, and the selection change can't
    // write back into hSize and vSize.
    setSelectedSize();
    setTextEditSizes();
    // From here on, picking a standard size in the list updates the page size.
    allowActions = true;
  }
  
  // ============================================================
  /**
   * Handles the New button.
   */
  public void newButtonActionPerformed(ActionEvent e) {
    // Out-of-range sizes are reported and clamped; for example 1300 by 30 becomes 1280 by 40 in
    // both fields and the dialog stays open. The user must press New again to accept the clamped
    // size.
    if (hSize < 80 || hSize > 1280 || vSize < 40 || vSize > 1024) {
      MyException.reportError(null, this, MyException.badSize);
      hSize = Math.min(Math.max(hSize, 80), 1280);
      vSize = Math.min(Math.max(vSize, 40), 1024);
      setTextEditSizes();
    } else {
      hide();
      setVisible(false);
      dispose();
      Platform.restoreMenuHotkeys();
      exitButton = b_New;
    }
  }
  
  // ============================================================
  /**
   * Handles the Open button.
   */
  public void openButtonActionPerformed(ActionEvent e) {
    // Open closes without the size check, so the width and height keep whatever was last set.
    exitButton = b_Open;
    hide();
    setVisible(false);
    dispose();
    Platform.restoreMenuHotkeys();
  }
	
  // ============================================================
  /**
   * Handles the Open FTP button.
   */
  public void openFTPButtonActionPerformed(ActionEvent e) {
    // Open FTP closes without the size check, the same as Open.
    exitButton = b_OpenFTP;
    hide();
    setVisible(false);
    dispose();
    Platform.restoreMenuHotkeys();
  }
	
  // ============================================================
  private void setSelectedSize() {
    // Falls back to 7, the custom entry, when no standard size matches both the width and the
    // height; the first standard size that matches wins.
    int index = 7;
    Dimension[] standardSizes = SiteBase.getStandardProjectSizes();
    for (int i = 0; i < standardSizes.length; i++) {
      if (hSize == standardSizes[i].width &&
          vSize == standardSizes[i].height) {
        index = i;
        break;
      }
    }
    // If this fires sizesActionPerformed, a standard index writes the same size back, and index 7
    // changes nothing, so typed values are kept.
    sizes.setSelectedIndex(index);
  }
  
  // ============================================================
  private void setTextEditSizes() {
    // Writes both numbers into the fields at start-up, after a standard size is picked, and after
    // a refused size is clamped.
    horizontalTextField.setText(Integer.toString(hSize));
    verticalTextField.setText(Integer.toString(vSize));
  }
  
  // ============================================================
  /**
   * Handles the pre-defined sizes combo box.
   */
  public void sizesActionPerformed(ActionEvent e) {
    if (allowActions) {
      // Index 7 is the custom entry and leaves the size and fields as they are; indexes 0 to 6
      // copy that standard size into hSize and vSize and into both fields.
      if (sizes.getSelectedIndex() < 7) {
        Dimension[] standardSizes = SiteBase.getStandardProjectSizes();
        int index = sizes.getSelectedIndex();
        hSize = standardSizes[index].width;
        vSize = standardSizes[index].height;
        setTextEditSizes();
      }
    }
  }
  
  // ============================================================
  void thisWindowClosing(WindowEvent e) {
    // Closing counts as New, so a size out of range is refused and the dialog stays open.
    newButtonActionPerformed(null);
  }
  
  // ============================================================
  /**
   * Handles key released events on the vertical size edit box.
   */
  public void verticalTextFieldKeyReleased(KeyEvent e) {
    // Does the same as the width handler but for vSize, with its own error message key; an empty
    // field leaves vSize as it was, and text that doesn't parse shows the error and keeps the old
    // value.
    String sizeString = verticalTextField.getText();
    if (sizeString != null) {
      sizeString = sizeString.trim();
      if (sizeString.length() > 0) {
        try {
          int size = Integer.parseInt(sizeString);
          vSize = size;
          setSelectedSize();
        } catch (NumberFormatException nfe) {
          String[] options = {Local.get("dlgAllOKButton")};
          Utils.showDialogPause();
          JOptionPane.showOptionDialog(this, Local.get("errE14"),
                                       Local.get("errTitle"),
                                       JOptionPane.DEFAULT_OPTION,
                                       JOptionPane.ERROR_MESSAGE,
                                       null,
                                       options,
                                       options[0]);
        }
      }
    }
  }
}
