/*
 * Shows the localized help on building paths as read-only HTML in a fixed-size scroll pane, with a
 * single OK button. initComponents builds the contents, and both OK and the window close box end
 * in thisWindowClosing, which hides and disposes the dialog.
 */
package BriteRia;

import Wolf.WolfBase;
import Wolf.utils.Platform;
import Wolf.widgits.DialogTracker;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.MenuBar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;

import localization.Local;
import localization.LocalizationKeys;

/**
 * This displays help on path construction
 */
public class PathHelp extends DialogTracker implements LocalizationKeys {

  private static final long serialVersionUID = 42L;

  /**
   * thisWindowClosing puts this menu bar back on the owning frame only when it is non-null.
   */
  private MenuBar appMenuBar; // Used to re-install the main menu bar

  /**
   * Creates the path help dialog
   *
   * @param frame Parent frame
   */
  public PathHelp(Frame frame) {
    super(frame, true);
  }


  /**
   * Initialize the components
   *
   * @throws Exception
   */
  public void initComponents() throws Exception {
    JTextPane helpPane = new JTextPane();
    helpPane.setEditable(false);
    helpPane.setPreferredSize(new Dimension(320, 240));
    // An HTML editor kit makes the localized message render as markup rather than as literal tags.
    helpPane.setEditorKit(JEditorPane.createEditorKitForContentType(
        "text/html"));
    String text = Local.get("dlgPathHelpMsg");

    helpPane.setText(text);
    // Moves the caret to the start so the view opens at the top of the text.
    helpPane.setCaretPosition(0);
    JScrollPane scrollBars = new JScrollPane(helpPane);
    // The vertical bar is always shown and the horizontal bar never, so the HTML wraps to the pane
    // width instead of scrolling sideways.
    scrollBars.setVerticalScrollBarPolicy(ScrollPaneConstants.
                                          VERTICAL_SCROLLBAR_ALWAYS);
    scrollBars.setPreferredSize(new Dimension(320, 240));
    scrollBars.setHorizontalScrollBarPolicy(ScrollPaneConstants.
                                            HORIZONTAL_SCROLLBAR_NEVER);
    scrollBars.setViewportView(helpPane);

    JPanel textPanel = new JPanel();
    textPanel.setLayout(new BorderLayout());
    textPanel.add(scrollBars, BorderLayout.CENTER);
    textPanel.setBorder(new EmptyBorder(10, 10, 0, 10));

    JButton OK = new JButton();
    OK.setText(Local.get("dlgAllOKButton"));
    OK.setToolTipText(Local.get("dlgPathHelpOKToolTIp"));
    OK.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        OKActionPerformed(e);
      }
    });

    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
    buttonPanel.setBorder(new EmptyBorder(0, 5, 0, 5));
    buttonPanel.add(OK);

    setTitle(Local.get("dlgPathHelpTitle"));
    getContentPane().setLayout(new BorderLayout(5, 5));
    getContentPane().add(textPanel, BorderLayout.CENTER);
    getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        thisWindowClosing(e);
      }
    });
    Frame frame = JOptionPane.getFrameForComponent(this);
    if (frame != null && Platform.getOS() == Platform.osWindows)
      frame.setIconImage(WolfBase.getApplicationIcon().getImage());

    pack();
    pack();
  }


  private void OKActionPerformed(ActionEvent e) {
    // Passes null because thisWindowClosing never reads its event argument.
    thisWindowClosing(null);
  }


  final void thisWindowClosing(WindowEvent e) {
    // The menu bar is restored before hiding, and only when one was stored.
    if (appMenuBar != null)
      JOptionPane.getFrameForComponent(this).setMenuBar(appMenuBar);
    setVisible(false);
    dispose();
  }
}
