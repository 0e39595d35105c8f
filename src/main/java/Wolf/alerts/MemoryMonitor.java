/*
 * Shows a dialog with the OS name and version, the Java version, a QuickTime version and the JVM
 * heap figures: free, used and total. initComponents creates the value labels, fills the heap
 * figures once through checkMemory, lays out six label and value rows, and then starts a Swing
 * timer that calls checkMemory again every second. Closing the window stops the timer before the
 * dialog is disposed. checkMemory writes to labels that initComponents creates, so it cannot run
 * before initComponents.
 */
package Wolf.alerts;

import Wolf.utils.Platform;
import Wolf.utils.QuickTimeUtil;
import Wolf.utils.Session;
import Wolf.utils.Utils;
import Wolf.widgits.DialogTracker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

import localization.Local;
import localization.LocalizationKeys;

public class MemoryMonitor extends DialogTracker implements LocalizationKeys {
  private static final long serialVersionUID = 42L;

  /**
   * Created in initComponents and rewritten by each checkMemory call; they are null until then.
   */
  private JLabel      freeText, totalText, usedText;

  /**
   * Holds a value only between startMonitor and stopMonitor; stopMonitor sets it back to null.
   */
  private Timer       memoryTimer;

  /**
   * Asks for a garbage collection before sampling, then shows each figure rounded up to whole
   * kilobytes: 1024 bytes shows as 1K and 1025 bytes as 2K. Used is rounded separately from total
   * minus free, so free plus used can differ from total by 1K.
   */
  public void checkMemory() {
    final Runtime rt = Runtime.getRuntime();
    rt.gc();
    long free  = rt.freeMemory();
    long total = rt.totalMemory();

    freeText.setText(Long.toString((free  + 1023L) / 1024L) + "K");
    totalText.setText(Long.toString((total + 1023L) / 1024L) + "K");

    usedText.setText(Long.toString(((total - free) + 1023L) / 1024L) + "K");
  }

  /**
   * Places one component in a single cell with no weight and no fill, so extra space never
   * stretches it; the parameters come as left, top, right, bottom.
   */
  private GridBagConstraints constraints(final int column, final int row, final int anchor, final int left,
                                         final int top, final int right, final int bottom) {
    GridBagConstraints gb = new GridBagConstraints();

    gb.gridx       = column;
    gb.gridy       = row;
    gb.gridwidth   = 1;
    gb.gridheight  = 1;
    gb.weightx     = 0.0;
    gb.weighty     = 0.0;
    gb.anchor      = anchor;
    gb.fill        = GridBagConstraints.NONE;
    // Insets takes top, left, bottom, right, so the parameters are reordered here.
    gb.insets      = new Insets(top, left, bottom, right);
    gb.ipadx       = 0;
    gb.ipady       = 0;

    return(gb);
  }

  public void initComponents() throws Exception {
    String    iconName = "/images/appicon.jpg";
    ImageIcon icon     = null;

    try {
      icon = Utils.readResourceIcon(iconName);
      Frame frame = JOptionPane.getFrameForComponent(this);
      // Only Windows gets the frame icon; any failure, such as an unreadable icon, is logged and
      // the dialog carries on without one.
      if ((frame != null) && (Platform.getOS() == Platform.osWindows))
        frame.setIconImage(icon.getImage());
    }
    catch (Exception ignore) {Session.logIgnoredException(ignore);}

    Dimension dataSize;
    dataSize = new Dimension(150, 20);

    JLabel osLabel  = new JLabel();
    osLabel.setText(Local.get("dlgMemOSLabel"));

    JLabel osText   = new JLabel();
    osText.setPreferredSize(dataSize);
    osText.setForeground(Color.black);
    osText.setText(System.getProperty("os.name") + " " + System.getProperty("os.version"));

    JLabel javaLabel  = new JLabel();
    javaLabel.setText(Local.get("dlgMemJavaLabel"));

    JLabel javaText   = new JLabel();
    javaText.setPreferredSize(dataSize);
    javaText.setForeground(Color.black);
    javaText.setText(System.getProperty("java.version"));

    JLabel qtLabel = new JLabel();
    qtLabel.setText(Local.get("dlgMemQTLabel"));

    JLabel qtText  = new JLabel();
    qtText.setPreferredSize(dataSize);
    qtText.setForeground(Color.black);

    // Catching Throwable rather than Exception means errors as well as exceptions from the version
    // lookup fall back to the localized placeholder text.
    try {
      qtText.setText(QuickTimeUtil.getQTVersionString());
    } catch (Throwable t) {
      qtText.setText(Local.get("dlgMemQTTextLabel"));
    }

    JLabel freeLabel  = new JLabel();
    freeLabel.setText(Local.get("dlgMemFreeLabel"));

    freeText   = new JLabel();
    freeText.setPreferredSize(dataSize);
    freeText.setForeground(Color.black);
    freeText.setHorizontalAlignment(SwingConstants.RIGHT);
    // A right-aligned monospaced font keeps the digits of the three heap figures lined up across
    // rows.
    Font textFont = new Font("Monospaced", Font.PLAIN, 12);
    freeText.setFont(textFont);

    JLabel usedLabel  = new JLabel();
    usedLabel.setText(Local.get("dlgMemUsedLabel"));

    usedText   = new JLabel();
    usedText.setPreferredSize(dataSize);
    usedText.setForeground(Color.black);
    usedText.setHorizontalAlignment(SwingConstants.RIGHT);
    usedText.setFont(textFont);

    JLabel totalLabel  = new JLabel();
    totalLabel.setText(Local.get("dlgMemTotalLabel"));

    totalText = new JLabel();
    totalText.setPreferredSize(dataSize);
    totalText.setForeground(Color.black);
    totalText.setHorizontalAlignment(SwingConstants.RIGHT);
    totalText.setFont(textFont);

    // Fills the heap figures now, so they are not blank until the timer's first tick one second
    // later.
    checkMemory();

    JPanel textPanel = new JPanel();
    textPanel.setLayout(new GridBagLayout());

    int topSpace    = 10;
    int bottomSpace = 10;

    textPanel.add(osLabel,    constraints(0, 0, GridBagConstraints.WEST, 20, topSpace, 5, 0));
    textPanel.add(osText,     constraints(1, 0, GridBagConstraints.EAST, 0, topSpace, 20, 0));

    textPanel.add(javaLabel,  constraints(0, 1, GridBagConstraints.WEST, 20, 0, 5, 0));
    textPanel.add(javaText,   constraints(1, 1, GridBagConstraints.EAST, 0, 0, 20, 0));

    // The 15-pixel bottom inset under the QuickTime row, plus topSpace on the free row, separates
    // the system information group from the memory group.
    textPanel.add(qtLabel,    constraints(0, 2, GridBagConstraints.WEST, 20, 0, 5, 15));
    textPanel.add(qtText,     constraints(1, 2, GridBagConstraints.EAST, 0, 0, 20, 15));

    textPanel.add(freeLabel,  constraints(0, 3, GridBagConstraints.WEST, 20, topSpace, 5, 0));
    textPanel.add(freeText,   constraints(1, 3, GridBagConstraints.EAST, 0, topSpace, 20, 0));

    textPanel.add(usedLabel,  constraints(0, 4, GridBagConstraints.WEST, 20, 0, 5, 0));
    textPanel.add(usedText,   constraints(1, 4, GridBagConstraints.EAST, 0, 0, 20, 0));

    textPanel.add(totalLabel, constraints(0, 5, GridBagConstraints.WEST, 20, 0, 5, bottomSpace));
    textPanel.add(totalText,  constraints(1, 5, GridBagConstraints.EAST, 0, 0, 20, bottomSpace));

    setLocation(new Point(5, 40));
    setTitle(Local.get("dlgMemTitle"));

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(textPanel, BorderLayout.CENTER);

    pack();
    pack();

    addWindowListener(new WindowAdapter() { public void windowClosing (WindowEvent e)  { thisWindowClosing(); } });

    // Started last, after layout, so no tick can reach checkMemory before the value labels exist.
    startMonitor();
  }

  private void startMonitor() {
    ActionListener listener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        checkMemory();
      }
    };

    // A Swing timer fires on the event dispatch thread, so checkMemory updates the labels there,
    // repeating every 1000 ms.
    memoryTimer = new Timer(1000, listener);
    memoryTimer.start();
  }

  private void stopMonitor() {
    // The null check makes a second stop harmless.
    if (memoryTimer != null) {
      memoryTimer.stop();
      memoryTimer = null;
    }
  }

  final void thisWindowClosing() {
    // The timer is stopped first so that no tick touches the labels after the dialog is disposed.
    stopMonitor();
    setVisible(false);
    dispose();
  }
}
