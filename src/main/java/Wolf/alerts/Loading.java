/*
 * Builds an undecorated, fixed-size splash window that shows a splash image with a localized
 * loading label drawn over it, or the label alone when no image could be loaded. On Windows the
 * window's frame also takes the application icon. Nothing is created or laid out until
 * initComponents runs, and closing the window hides and disposes it.
 */
package Wolf.alerts;

import Wolf.utils.Platform;
import Wolf.utils.Session;
import Wolf.utils.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

import localization.Local;
import localization.LocalizationKeys;

public class Loading extends JFrame implements LocalizationKeys {
  private static final long serialVersionUID = 42L;

  /**
   * Stays null unless a splash icon was read; initComponents checks it to choose between the
   * overlay layout and the label-only layout.
   */
  JButton background = null;
  JLabel  loading    = new JLabel();

  public void initComponents(URL codeBase) throws Exception {
    String          name     = "/images/splash.jpg";
    String          iconName = "/images/appicon.jpg";
    ImageIcon       icon     = null;

    Platform.setUndecorated(this, true);

    setResizable(false);

    Frame frame = JOptionPane.getFrameForComponent(this);

    try {
      icon = Utils.readResourceIcon(iconName);
      frame = JOptionPane.getFrameForComponent(this);
      if ((frame != null) && (Platform.getOS() == Platform.osWindows))
        frame.setIconImage(icon.getImage());
    }
    catch (Exception ignore) {Session.logIgnoredException(ignore);}

    try { icon = Utils.readResourceIcon(name); }
    catch (Exception ignore) {Session.logIgnoredException(ignore);}

    if (icon != null) {
      background = new JButton(icon);

      background.setSelectedIcon(icon);
      background.setLocation(new Point(0, 0));
      // The fixed 320x240 size is the area the label's absolute position is measured against.
      background.setSize(new Dimension(320, 240));
      background.setPreferredSize(new Dimension(320, 240));
      background.setBorderPainted(false);
    }

    //
    // set up the loading label
    //
    loading.setRequestFocusEnabled(false);
    loading.setText(Local.get("dlgLoadingLoadingLabel"));
    // Together with the 300x40 size set below, the label spans x 10 to 310 and y 190 to 230, which
    // keeps it inside the 320x240 button with 10 pixels to spare on each side.
    loading.setLocation(new Point(10, 190));
    loading.setHorizontalAlignment(SwingConstants.CENTER);
    loading.setVerticalAlignment(SwingConstants.CENTER);
    loading.setFont(new Font("Dialog", Font.BOLD, 12));
    loading.setSize(new Dimension(300, 40));
    loading.setForeground(new Color(0, 84, 56));

    setLocation(new Point(5, 40));
    setTitle(Local.get("dlgLoadingTitle"));

    getContentPane().setLayout(new BorderLayout());

    if (background != null) {
      getContentPane().add(background, BorderLayout.CENTER);
      // A null layout is what lets the label keep its absolute location and size inside the
      // button; a layout manager would reposition it.
      background.setLayout(null);
      background.add(loading);
    }
    else {
      getContentPane().add(loading, BorderLayout.CENTER);
    }

    // Routes the close box to thisWindowClosing so the window's resources are released, not only
    // hidden.
    addWindowListener(new WindowAdapter() { public void windowClosing (WindowEvent e) {thisWindowClosing(e);} });

    pack();
    pack();
  }

  final void thisWindowClosing(WindowEvent e) {
    setVisible(false);
    dispose();
  }
}
