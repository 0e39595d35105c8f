/*
 * Runs a registration dialog that asks for a license code, checks it while the user types, and
 * then accepts the code, switches to a trial notice, opens a purchase page, or ends the process.
 * initComponents builds the form into the dialog held in the dialog field and may pre-fill the
 * code from the clipboard; a caret listener then calls checkRegistrationCode on each caret change
 * to switch between the OK button and the Buy/Skip buttons. Every handler reads the component
 * fields, so initComponents must run before any button or window event arrives. Skip clears the
 * same dialog and rebuilds it with initTrialComponents, and closing the window goes through
 * quitActionPerformed, which exits the JVM.
 */
package BriteRia;

import Wolf.WolfBase;
import Wolf.io.FileNames;
import Wolf.utils.MyException;
import Wolf.utils.Platform;
import Wolf.utils.Registration;
import Wolf.utils.Utils;
import Wolf.widgits.DialogTracker;
import Wolf.widgits.StandardIcon;

import edu.stanford.ejalbert.BrowserLauncher;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.MenuBar;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import localization.Local;
import localization.LocalizationKeys;

/**
 * Enter Registration  dialog 
 */
public class EnterRegistration extends DialogTracker implements LocalizationKeys {

    private static final long serialVersionUID = 42L;

    /**
     * Menu bar put back on the owning frame when the dialog closes by OK, Quit or trial OK; each
     * of those paths skips the step while it is null.
     */
    private MenuBar		appMenuBar;

    /**
     * Dialog that holds the components; it starts as this, and initComponents(JDialog) replaces it
     * so skip and trial handlers work on the dialog that was actually built.
     */
    private JDialog	dialog;

    /**
     * Registration built from the trimmed field text on OK; null until OK is pressed, and it may
     * hold an invalid code after a failed attempt.
     */
    private Registration	regCode;

    private JButton		buy;         
    private JTextPane	enterLabel;
    private JTextPane	invalidLabel;
    private JButton		okButton; 
    private JTextField	registrationField; 
    private JButton		skip; 

    public EnterRegistration(Frame frame) {
        // The frame argument is not used; the owner is taken from the WolfBase applet frame
        // instead.
        super(WolfBase.getApplet().getFrame(), true);

        setResizable(false);
        dialog = this;
    }

    /**
     * Handle the Buy button
     */
    public void buyActionPerformed(ActionEvent e) {
        // Target of the Buy button and of any hyperlink activated in the info pane.
        String url = "http://www.vendor.example/product";

        try {

            // In an applet the page opens through the applet context, with the localized string as
            // the target window name; otherwise it goes to the desktop browser.
            if (WolfBase.isApplet()) {
                WolfBase.getApplet().
                getAppletContext().showDocument(new URL(url), 
                        Local.get(
                                "dlgEnterRegistrationBuyTitle"));
            }
            else {
                // File URLs have their protocol stripped before BrowserLauncher receives them;
                // other URLs pass through unchanged.
                if (FileNames.getProtocol(url).equals("file")) {
                    url = FileNames.stripProtocol(url);
                }
                BrowserLauncher.openURL(url);
            }
        }
        catch (Exception ex) {
            // Any failure, including a malformed URL, is reported against this dialog rather than
            // thrown, so the dialog stays open.
            MyException.reportError(ex, this, 9, url);
        }
    }

    /**
     * Validate the registration code, enabling or disabling the buttons to give the user feedback
     */
    private void checkRegistrationCode() {
        String	code;
        Registration	reg;
        boolean	regCode;

        // The text is validated as typed, without trimming, while OKActionPerformed trims it
        // first.
        code = registrationField.getText();
        reg = new Registration(code);

        regCode = reg.isValid();
        // A valid code enables only OK; an invalid or empty one disables OK and enables Buy and
        // Skip, so the user always has a way forward.
        okButton.setEnabled(regCode);

        buy.setEnabled(!regCode);

        skip.setEnabled(!regCode);
    }

    /**
     * Utility for creating GridBagLayout constraints
     * @param column
     * @param row
     * @param anchor
     * @param left
     * @param top
     * @param right
     * @param bottom
     * @return GridBagConstraints
     */
    private GridBagConstraints constraints(
            int			column, 
            int			row, 
            int			anchor, 
            int			left, 
            int			top, 
            int			right, 
            int			bottom) 
    {
        // Shortcut for a single cell: spans one column and one row, then delegates with fill
        // defaulted to zero.
        return constraints(column, row, 1, 1, anchor, left, top, right, bottom);
    }

    /**
     * Utility for creating GridBagLayout constraints
     * @param column
     * @param row
     * @param gridWidth
     * @param gridHeight
     * @param anchor
     * @param left
     * @param top
     * @param right
     * @param bottom
     * @return GridBagConstraints
     */
    private GridBagConstraints constraints(
            int			column, 
            int			row, 
            int			gridWidth, 
            int			gridHeight, 
            int			anchor, 
            int			left, 
            int			top, 
            int			right, 
            int			bottom) 
    {
        // Passes fill as zero, which is GridBagConstraints.NONE, so the component keeps its
        // preferred size inside its cell.
        return constraints(
                column, 
                row, 
                gridWidth, 
                gridHeight, 
                anchor, 
                0, 
                left, 
                top, 
                right, 
                bottom);
    }


    /**
     * Utility for creating GridBagLayout constraints
     * @param column
     * @param row
     * @param gridWidth
     * @param gridHeight
     * @param anchor
     * @param fill
     * @param left
     * @param top
     * @param right
     * @param bottom
     * @return GridBagConstraints
     */
    private GridBagConstraints constraints(
            int			column, 
            int			row, 
            int			gridWidth, 
            int			gridHeight, 
            int			anchor, 
            int			fill, 
            int			left, 
            int			top, 
            int			right, 
            int			bottom) 
    {
        GridBagConstraints gb;

        gb = new GridBagConstraints();
        gb.gridx = column;
        gb.gridy = row;
        gb.gridwidth = gridWidth;
        gb.gridheight = gridHeight;
        // Zero weights mean no cell grows when the panel is larger than needed; the grid keeps its
        // preferred size and GridBagLayout centres it.
        gb.weightx = 0.0;
        gb.weighty = 0.0;
        gb.anchor = anchor;
        gb.fill = fill;
        // Insets takes top, left, bottom, right, so the left/top/right/bottom parameters are
        // reordered here; for example the image call (0,0,1,3,NORTHEAST,0,0,30,0) gives
        // Insets(0,0,0,30), a 30-pixel gap to its right.
        gb.insets = new Insets(top, left, bottom, right);
        gb.ipadx = 0;
        gb.ipady = 0;
        return gb;
    }

    /**
     * Return the entered registration code
     * @return registration
     */
    public Registration getCode() {
        // Callers read this after the dialog closes to get the accepted code; it is null if the
        // user quit or chose the trial.
        return regCode;
    }

    /**
     * Retrieve a registration code from the system clipboard
     * @return the registration code
     */
    private String getRegistrationFromScrap() {
        String regCode = null;
        Clipboard	systemClipboard;
        Transferable	scrap;
        String		str;
        Registration	reg;	

        systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

        if (systemClipboard != null) {
            try {
                // getContents may return null or content without a string flavor; either case
                // throws, the catch below swallows it, and the method returns null.
                scrap = systemClipboard.getContents(null);
                str = scrap.getTransferData(DataFlavor.stringFlavor).toString();
                reg = new Registration(str);
                // Only text that parses as a valid Registration is returned, so arbitrary
                // clipboard text never reaches the field.
                if (reg.isValid()) {
                    regCode = str.toString();
                }
            }
            catch (Throwable t) {
            }
        }

        return regCode;
    }

    /**
     * Initialize the dialog
     */
    public void initComponents() 
    throws Exception 
    { 
        // Builds the form into this dialog itself.
        initComponents(this);
    }

    /**
     * Initialize the specified dialog
     */
    public void initComponents(JDialog dialog) 
    throws Exception 
    { 
        this.dialog = dialog;

        SimpleAttributeSet	attributes = new SimpleAttributeSet();
        // Shared style for the HTML panes: Dialog family at 13 points, to match the plain font
        // given to the code label.
        attributes.addAttribute(StyleConstants.FontFamily, "Dialog");
        attributes.addAttribute(StyleConstants.FontSize, new Integer(13));

        Font font = new Font("Dialog", Font.PLAIN, 13);

        JLabel	imageLabel = new JLabel();
        imageLabel.setIcon(Utils.readResourceIcon("/images/mb_box.png"));

        JLabel	codeLabel = new JLabel(); 

        codeLabel.setText(Local.get(
                "dlgEnterRegistrationCodeLabel"));
        codeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        codeLabel.setFont(font);

        registrationField = new JTextField();
        registrationField.setPreferredSize(new Dimension(200, 20));
        registrationField.setToolTipText(Local.get(
                "dlgEnterRegistrationCodeToolTip"));
        Platform.addEditHotkeys(registrationField);
        registrationField.addCaretListener(
                new CaretListener() {
                    @Override
                    public void caretUpdate(CaretEvent e) {
                        checkRegistrationCode();
                    }
                });

        enterLabel = new JTextPane();
        enterLabel.setOpaque(false);
        enterLabel.setEditorKit(JEditorPane.createEditorKitForContentType(
        "text/html"));
        enterLabel.setText(Local.get(
                "dlgEnterRegistrationEnterLabel"));
        // Selects all text so setCharacterAttributes restyles the whole pane; false merges the
        // attributes instead of replacing them, and the selection is then collapsed so nothing
        // appears highlighted.
        enterLabel.setSelectionStart(0);
        enterLabel.setSelectionEnd(Integer.MAX_VALUE);
        enterLabel.setCharacterAttributes(attributes, false);
        enterLabel.setSelectionEnd(0);
        enterLabel.setEditable(false);


        JTextPane infoEditorPane = new JTextPane();
        infoEditorPane.setOpaque(false);
        infoEditorPane.setPreferredSize(new Dimension(340, 110));
        infoEditorPane.setEditorKit(JEditorPane.createEditorKitForContentType(
        "text/html"));
        infoEditorPane.setText(Local.get(
                "dlgEnterRegistrationNoCodeMsg"));
        infoEditorPane.setSelectionStart(0);
        infoEditorPane.setSelectionEnd(Integer.MAX_VALUE);
        infoEditorPane.setCharacterAttributes(attributes, false);
        infoEditorPane.setSelectionEnd(0);
        infoEditorPane.setEditable(false);

        // The same attribute set is reused, so red is added only after the enter and info panes
        // are styled; moving this line earlier would turn their text red too.
        attributes.addAttribute(StyleConstants.Foreground, Color.red);
        invalidLabel = new JTextPane();
        invalidLabel.setOpaque(false);
        invalidLabel.setEditorKit(JEditorPane.createEditorKitForContentType(
        "text/html"));
        invalidLabel.setText(Local.get(
                "dlgEnterRegistrationInvalidLabel"));
        invalidLabel.setSelectionStart(0);
        invalidLabel.setSelectionEnd(Integer.MAX_VALUE);
        invalidLabel.setCharacterAttributes(attributes, false);
        invalidLabel.setSelectionEnd(0);
        invalidLabel.setEditable(false);

        JPanel mainPanel = new JPanel();
        mainPanel.setBorder(new EmptyBorder(10, 10, 0, 10));
        mainPanel.setLayout(new GridBagLayout());
        mainPanel.add(imageLabel, constraints(0, 0, 1, 3, GridBagConstraints.NORTHEAST, 0, 0, 30, 0));
        // enterLabel and invalidLabel occupy the same cell (1,0); only one is visible at a time,
        // and OKActionPerformed swaps them when a code is rejected.
        mainPanel.add(enterLabel, constraints(1, 0, 2, 1, GridBagConstraints.WEST, 0, 0, 0, 0));
        mainPanel.add(invalidLabel, constraints(1, 0, 2, 1, GridBagConstraints.WEST, 0, 0, 0, 0));
        // Only the info pane fills its two-column cell, with 5-pixel top, right and bottom insets;
        // the other cells keep their preferred sizes.
        mainPanel.add(infoEditorPane, constraints(1, 1, 2, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, 0, 5, 5, 5));
        mainPanel.add(codeLabel, constraints(1, 2, GridBagConstraints.WEST, 0, 0, 5, 0));
        mainPanel.add(registrationField, constraints(2, 2, GridBagConstraints.WEST, 0, 0, 0, 0));

        skip = new JButton();
        skip.setText(Local.get(
                "dlgEnterRegistrationTryItButton"));
        skip.setToolTipText(Local.get(
                "dlgEnterRegistrationTryItToolTip"));
        skip.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        skipActionPerformed(e);
                    }
                });

        buy = new JButton();
        buy.setText(Local.get(
                "dlgEnterRegistrationBuyItButton"));
        buy.setToolTipText(Local.get(
                "dlgEnterRegistrationBuyItToolTip"));
        buy.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        buyActionPerformed(e);
                    }
                });

        JPanel buttonPanel1 = new JPanel();
        buttonPanel1.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel1.add(skip);
        buttonPanel1.add(buy);

        JButton quit = new JButton();
        quit.setText(Local.get(
                "dlgEnterRegistrationQuitButton"));
        quit.setToolTipText(Local.get(
                "dlgEnterRegistrationQuitToolTip"));
        quit.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        quitActionPerformed(e);
                    }
                });

        okButton = new JButton();
        okButton.setText(Local.get("dlgAllOKButton"));
        okButton.setEnabled(false);
        okButton.setToolTipText(Local.get(
                "dlgEnterRegistrationOKToolTip"));
        okButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        OKActionPerformed(e);
                    }
                });

        JPanel buttonPanel2 = new JPanel();
        buttonPanel2.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel2.add(quit);
        buttonPanel2.add(okButton);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BorderLayout(0, 0));
        buttonPanel.setBorder(
                BorderFactory.createMatteBorder(1, 0, 0, 0, Color.gray));
        buttonPanel.add(buttonPanel1, BorderLayout.NORTH);
        buttonPanel.add(buttonPanel2, BorderLayout.SOUTH);

        // Each call raises both buttons to the larger preferred width and height; linking skip to
        // okButton carries the size across both rows so all four buttons end up equal.
        sameSize(skip, buy);
        sameSize(okButton, quit);

        sameSize(skip, okButton);
        sameSize(skip, buy);
        sameSize(okButton, quit);

        dialog.setTitle(Local.get("dlgEnterRegistrationTitle"));
        dialog.getContentPane().setLayout(new BorderLayout(5, 5));
        dialog.getContentPane().add(mainPanel, BorderLayout.CENTER);
        dialog.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        dialog.addWindowListener(
                new WindowAdapter() {
                    public void windowClosing(WindowEvent e) {
                        // Closing the window is treated exactly like Quit, so it ends the process.
                        quitActionPerformed(null);
                    }	
                });

        Frame		frame = JOptionPane.getFrameForComponent(this);
        if (frame != null) {
            // The frame icon is set only when Platform reports OS value 1.
            if (Platform.getOS() == 1) {
                frame.setIconImage(
                        WolfBase.getApplicationIcon().getImage());
            }
        }

        dialog.pack();
        dialog.pack();

        // Skip is hidden after packing, so the packed size was computed while it was still
        // visible.
        if (!Registration.trialAllowed()) {
            skip.setVisible(false);
        }
        // Hidden after pack, so the shared cell is sized for whichever of the two labels is larger
        // and the layout does not jump when they swap.
        invalidLabel.setVisible(false);

        infoEditorPane.addHyperlinkListener(
                new HyperlinkListener() {
                    public void hyperlinkUpdate(HyperlinkEvent e) {
                        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                            // The event argument is not read by buyActionPerformed, so null is
                            // passed.
                            buyActionPerformed(null);
                        }
                    }
                });
        // Pre-fill runs last because checkRegistrationCode reads okButton, buy and skip, which
        // would still be null earlier in this method.
        String regCode = getRegistrationFromScrap();
        if (regCode != null) {
            registrationField.setText(regCode);
            checkRegistrationCode();
        }
    }

    /**
     * Initialize the components for a trial
     * @param dialog
     */
    public void initTrialComponents(JDialog dialog) {

        int		time;

        // Remaining trial time from Registration; a value of 1 picks the singular message, and any
        // other value, for example 5, fills the plural message with the string "5".
        time = Registration.expires();
        JTextArea	infoTextArea = new JTextArea();
        infoTextArea.setFont(dialog.getContentPane().getFont());
        if (time == 1) {
            infoTextArea.setText(Local.get(
                    "dlgTrialDayMsg"));
        } 
        else {
            infoTextArea.setText(Local.get(
                    "dlgTrialDaysMsg", Integer.toString(time)));
        }
        infoTextArea.setBorder(new EmptyBorder(10, 20, 0, 10));
        // The panel background makes the text area read as a label rather than an input box.
        infoTextArea.setBackground(UIManager.getColor("Panel.background"));

        JLabel	iconLabel = new JLabel();
        StandardIcon standardIcon = new StandardIcon();
        Icon	icon;

        icon = standardIcon.getIcon(1);
        iconLabel.setBorder(new EmptyBorder(0, 10, 0, 0));
        iconLabel.setIcon(icon);

        // This local button shadows the okButton field, so the registration OK button stored in
        // the field is left untouched.
        JButton	okButton = new JButton();
        okButton.setText(Local.get("dlgAllOKButton"));
        okButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        trialOKActionPerformed();
                    }
                });

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(okButton);

        dialog.setTitle(Local.get("dlgTrialTitle"));
        dialog.getContentPane().setLayout(new BorderLayout(5, 5));
        dialog.getContentPane().add(infoTextArea, BorderLayout.CENTER);
        dialog.getContentPane().add(iconLabel, BorderLayout.WEST);
        dialog.getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        dialog.pack();
        dialog.pack();
    } 

    /**
     * Handle the OK button
     */
    private void OKActionPerformed(ActionEvent e) {
        // The code is stored even when invalid, so getCode reflects the last attempt.
        regCode = new Registration(registrationField.getText().trim());
        if (regCode.isValid()) {
            // On success the dialog is hidden and disposed, and the menu bar is restored first
            // when one is set.
            setVisible(false);
            if (appMenuBar != null) {
                JOptionPane.getFrameForComponent(this).setMenuBar(appMenuBar);
            }
            dispose();
        }
        else {
            // On rejection the dialog stays open: it beeps and shows the red invalid message in
            // place of the enter prompt.
            Toolkit.getDefaultToolkit().beep();
            invalidLabel.setVisible(true);
            enterLabel.setVisible(false);
        }
    }

    /**
     * handle the Quit button
     */
    public void quitActionPerformed(ActionEvent e) {

        setVisible(false);
        if (appMenuBar != null) {
            JOptionPane.getFrameForComponent(this).setMenuBar(appMenuBar);
        }
        dispose();
        // Exits the whole JVM with status 0 after cleanup, so a caller never gets control back
        // after Quit or a window close.
        Runtime.getRuntime().exit(0);
    }

    /**
     * Force the two buttons to be the same size
     * @param c1
     * @param c2 
     */
    private void sameSize(JComponent c1, JComponent c2) {

        int		width;
        int		height;
        Dimension	size;

        // Uses the larger width and the larger height independently; for example 80x25 and 95x22
        // both become 95x25.
        width = Math.max(c1.getPreferredSize().width, c2.getPreferredSize().width);
        height = Math.max(c1.getPreferredSize().height, c2.getPreferredSize().height);
        size = new Dimension(width, height);

        c1.setPreferredSize(size);
        c2.setPreferredSize(size);
    }

    /**
     * Handle the skip button
     * @param e
     */
    public void skipActionPerformed(ActionEvent e) {

        Point		location;
        Dimension	size;
        int			x;
        int			y;

        // Records the dialog's centre before rebuilding; for example location (100,200) with size
        // 400x300 gives centre (300,350).
        location = dialog.getLocation();
        size = dialog.getSize();
        x = location.x + size.width / 2;
        y = location.y + size.height / 2;

        dialog.getContentPane().removeAll();
        // Clears the registration form and builds the trial notice inside the same dialog, which
        // packs to a new size.
        initTrialComponents(dialog);

        size = dialog.getSize();
        // Re-centres on the old centre point: with that centre, a new size of 300x150 places the
        // dialog at (150,275).
        dialog.setLocation(x - size.width / 2, y - size.height / 2);
    }

    /**
     * Handle the Trial OK button
     */
    private void trialOKActionPerformed() {
        // Works on the dialog field, which may be the dialog passed to initComponents(JDialog),
        // and unlike Quit it lets the application continue.
        dialog.setVisible(false);
        dialog.dispose();
        if (appMenuBar != null) {
            JOptionPane.getFrameForComponent(this).setMenuBar(appMenuBar);
        }
    }
}
