/*
 * Lets the user choose a page by moving the site's own visible page around and confirming. The
 * constructor records the page visible at that moment as startID and can jump to a given page
 * first. The First, Last, Next and Previous buttons drive the site's navigation, and OK takes
 * whichever page is then visible. Every exit goes through close, which sends the site back to
 * startID, so browsing in the dialog does not leave the editor on a different page.
 * getSelectedPage stays -1 unless OK was pressed, and initComponents must run before the dialog is
 * shown.
 */
package BriteRia;

import Wolf.WolfBase;
import Wolf.site.SiteBase;
import Wolf.utils.MyException;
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

import localization.Local;
import localization.LocalizationKeys;

/**
 * This class handles selecting pages.
 */
public class PageChooser extends DialogTracker implements LocalizationKeys {

  private static final long serialVersionUID = 42L;

  /**
   * Stays -1 until OK copies the visible page's ID into it.
   */
  private long selectedID;
  private SiteBase site;
  /**
   * The page the site returns to when the dialog closes.
   */
  private long startID;

  /**
   * This provides a dialog to choose pages in a site.
   *
   *@param site This site is being edited
   *@param id ID of page to start with, -1 if current page
   */
  public PageChooser(SiteBase site, long id) throws MyException {
    super(site.getFrame(), true);

    this.site = site;
    // Read before any jump, so close restores the page that was showing before the dialog opened,
    // not the page given by id.
    startID = site.getVisiblePage().getID();
    // Any negative id keeps the current page. A failure from gotoPageByID propagates out of the
    // constructor.
    if (id >= 0)
      site.gotoPageByID(id, null);
    selectedID = -1;
  }


  /**
   * Closes this window without selecting a page.
   *
   *@param e Event that causes this to get called
   */
  public void cancelActionPerformed(ActionEvent e) {
    try {
      close();
    } catch (MyException me) {
      me.reportError(this);
    }
  }


  /**
   * Closes the dialog box
   *
   * @throws MyException
   */
  void close() throws MyException {
    // The page is restored before the dialog is hidden. If gotoPageByID throws, hiding and
    // disposing are skipped, and the callers report the error while the dialog stays open.
    site.gotoPageByID(startID, null);
    setVisible(false);
    dispose();
  }


  /**
   * Convenience routines for grid bag layout, don't enlarge
   */
  private GridBagConstraints constraints(int column, int row, int anchor,
                                         int left, int top, int right,
                                         int bottom) {
    return constraints(column, row, 1, 1, anchor, left, top, right, bottom);
  }


  /**
   * Convenience routines for grid bag layout, don't enlarge
   */
  private GridBagConstraints constraints(int column, int row, int gridWidth,
                                         int gridHeight, int anchor,
                                         int left, int top, int right,
                                         int bottom) {
    // Zero weights and fill NONE keep every cell at its preferred size. Insets is built top, left,
    // bottom, right from parameters given as left, top, right, bottom.
    GridBagConstraints gb = new GridBagConstraints();

    gb.gridx = column;
    gb.gridy = row;
    gb.gridwidth = gridWidth;
    gb.gridheight = gridHeight;
    gb.weightx = 0.0;
    gb.weighty = 0.0;
    gb.anchor = anchor;
    gb.fill = GridBagConstraints.NONE;
    gb.insets = new Insets(top, left, bottom, right);
    gb.ipadx = 0;
    gb.ipady = 0;

    return (gb);
  }


  /**
   * Goes to the first page
   *
   * @param e ActionEvent
   */
  public void firstActionPerformed(ActionEvent e) {
    // Navigation failures are reported with this dialog as parent, and the dialog stays open.
    try {
      site.firstPage(null, false);
    } catch (MyException me) {
      me.reportError(this);
    }
  }


  /**
   * Returns the ID of the page selected
   *
   * @return Long ID of page selected
   */
  public long getSelectedPage() {
    return selectedID;
  }


  /**
   * This method contains the code to initialize the visual components in this
   * dialog.
   *
   * @throws Exception
   */
  @SuppressWarnings("serial")
  public void initComponents() throws Exception {
    JLabel caption = new JLabel();

    caption.setText(Local.get("dlgPageChooserCaptionLabel"));
    JButton first = new JButton();

    first.setText(Local.get("dlgPageChooserFirstPageButton"));
    first.setToolTipText(Local.get("dlgPageChooserFirstPageToolTip"));
    first.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        firstActionPerformed(e);
      }
    });
    JButton last = new JButton();

    last.setText(Local.get("dlgPageChooserLastPageButton"));
    last.setToolTipText(Local.get("dlgPageChooserLastPageToolTip"));
    last.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        lastActionPerformed(e);
      }
    });
    JButton next = new JButton();

    next.setText(Local.get("dlgPageChooserNextPageButton"));
    next.setToolTipText(Local.get("dlgPageChooserNextPageToolTip"));
    next.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        nextActionPerformed(e);
      }
    });
    JButton previous = new JButton();

    previous.setText(Local.get("dlgPageChooserPreviousPageButton"));
    previous.setToolTipText(Local.get("dlgPageChooserPreviousPageToolTip"));
    previous.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        previousActionPerformed(e);
      }
    });

    // Each pair call gives both buttons the larger size, so a single pass can leave last behind.
    // With widths 60, 70, 80 and 50 for first, last, next and previous, the first pass leaves last
    // at 70 and the others at 80. The second pass brings last up to 80.
    sameSize(first, last);
    sameSize(first, next);
    sameSize(first, previous);
    sameSize(first, last);
    sameSize(first, next);
    sameSize(first, previous);

    JPanel mainPanel = new JPanel();

    mainPanel.setLayout(new GridBagLayout());
    // The caption spans both columns of row 0, and the four navigation buttons fill a 2x2 grid
    // below it.
    mainPanel.add(caption,
                  constraints(0, 0, 2, 1, GridBagConstraints.WEST, 10, 10, 10,
                              5));
    mainPanel.add(first,
                  constraints(0, 1, GridBagConstraints.CENTER, 10, 0, 5, 5));
    mainPanel.add(last,
                  constraints(1, 1, GridBagConstraints.CENTER, 0, 0, 10, 5));
    mainPanel.add(previous,
                  constraints(0, 2, GridBagConstraints.CENTER, 10, 0, 5, 5));
    mainPanel.add(next,
                  constraints(1, 2, GridBagConstraints.CENTER, 0, 0, 10, 5));

    JButton OK = new JButton();
    OK.setText(Local.get("dlgAllOKButton"));
    OK.setToolTipText(Local.get("dlgPageChooserOKToolTip"));
    OK.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        OKActionPerformed(e);
      }
    });
    JButton cancel = new JButton();

    cancel.setText(Local.get("dlgAllCancelButton"));
    cancel.setToolTipText(Local.get("dlgPageChooserCancelToolTip"));
    cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cancelActionPerformed(e);
      }
    });
    sameSize(cancel, OK);

    ActionListener cancelKeyListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cancelActionPerformed(e);
      }
    };
    // Wires the standard dialog keys, with the cancel-style key routed to cancelActionPerformed.
    Platform.setStandardBindings(this, OK, cancelKeyListener);
    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
    buttonPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0,
        Color.gray));
    buttonPanel.add(cancel);
    buttonPanel.add(OK);
    setTitle(Local.get("dlgPageChooserTitle"));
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

    pack();
    pack();
  }


  /**
   * Goes to the last page
   *
   * @param e ActionEvent
   */
  public void lastActionPerformed(ActionEvent e) {
    try {
      site.lastPage(null, false);
    } catch (MyException me) {
      me.reportError(this);
    }
  }


  /**
   * Goes to the next page
   *
   * @param e ActionEvent
   */
  public void nextActionPerformed(ActionEvent e) {
    try {
      site.nextPage(null, false);
    } catch (MyException me) {
      me.reportError(this);
    }
  }


  /**
   * Selects the visible page and closes this window.
   *
   *@param e Event that causes this to get called
   */
  public void OKActionPerformed(ActionEvent e) {
    // The ID must be captured before close, because close switches the visible page back to
    // startID.
    selectedID = site.getVisiblePage().getID();
    try {
      close();
    } catch (MyException me) {
      me.reportError(this);
    }
    // These run whether or not close succeeded, so listeners are notified even if restoring the
    // start page failed.
    site.setDirty(true);
    site.notifyPageChangeListeners();
  }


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
   * Goes to the previous page
   *
   * @param e ActionEvent
   */
  public void previousActionPerformed(ActionEvent e) {
    try {
      site.previousPage(null, false);
    } catch (MyException me) {
      me.reportError(this);
    }
  }


  /**
   * Treated like Cancel: the start page is restored and selectedID stays -1.
   */
  void thisWindowClosing(WindowEvent e) {
    try {
      close();
    } catch (MyException me) {
      me.reportError(this);
    }
  }
}
