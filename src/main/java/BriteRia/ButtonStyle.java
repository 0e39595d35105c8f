/*
 * Dialog that edits a button's font, text colour and background colour, showing each change at
 * once on a preview button. A caller constructs it with a site, calls initComponents to build the
 * widgets, then calls setStyle to load the current font and colours before showing it. The change
 * handlers then update the buttonFont, buttonForeground and buttonBackground fields together with
 * the preview. The allowActions flag makes those handlers ignore events raised while the code
 * itself fills or selects widgets. After the dialog closes, getButton tells whether OK (b_OK) or
 * the default b_Cancel ended it, and the three getters return the edited values.
 */
package BriteRia;

import Wolf.WolfBase;
import Wolf.site.SiteBase;
import Wolf.utils.Platform;
import Wolf.utils.Session;
import Wolf.utils.Utils;
import Wolf.widgits.DialogTracker;
import Wolf.widgits.WolfColorChooser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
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

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;

import localization.Local;
import localization.LocalizationKeys;

/**
 * This dialog allows users to edit button faces.
 *
 */
public class ButtonStyle extends DialogTracker implements LocalizationKeys {
    private static final long serialVersionUID = 42L;
    /**
     * Exit codes returned by getButton; b_Cancel is the default until the OK handler runs.
     */
    public static final int b_Cancel = 1;

    public static final int b_OK = 2;

    /* Keep track whether or not we are processing ActionEvents. */
    private boolean allowActions = true;

    /* The value of this to signal which button the user exited
     * this dialog from. This is usually the button clicked on. */
    private int exitButton = b_Cancel;

    /**
     * Font chosen so far; null until setStyle or a font, size or style handler runs, and each
     * handler replaces it with a new Font derived from the preview's current font.
     */
    private Font buttonFont;

    /**
     * Background colour reported by getButtonBackground, set by setStyle and by the background
     * chooser handler.
     */
    private Color buttonBackground;

    /**
     * Text colour reported by getButtonForeground, set by setStyle and by the text colour chooser
     * handler.
     */
    private Color buttonForeground;

    private WolfColorChooser backColor = new WolfColorChooser();

    /**
     * Font family list, filled at the end of initComponents from Platform.getFontList while
     * actions are turned off.
     */
    private JComboBox fontCombo = new JComboBox();

    /**
     * Preview that mirrors every edit; it is created in initComponents, so setStyle and every
     * handler need that method to have run first.
     */
    private PreviewButton previewButton;

    private WolfColorChooser textColor = new WolfColorChooser();

    /**
     * Free-typed size, parsed on each key release.
     */
    private JTextField sizeField = new JTextField();

    /**
     * Preset sizes; sizeActionPerformed maps the selected index, not the label text, to a point
     * size.
     */
    private JComboBox size = new JComboBox();

    private JCheckBox bold = new JCheckBox();

    private JCheckBox italic = new JCheckBox();

    /**
     * Static, so the large-size warning appears at most once for all ButtonStyle instances
     * together, not once per dialog.
     */
    private static boolean sizeWarningTriggered = false;

    /**
     * A reference to the site being edited.
     */
    private SiteBase site;

    /**
     * Create a new button style.
     */
    public ButtonStyle(SiteBase site) {
        // The owner frame is taken from the site, so site must be non-null here.
        super(site.getFrame(), true);
        this.site = site;
    }

    /**
     * Event for the back color.
     */
    private void backColorActionPerformed(ActionEvent e) {
        // Ignored while allowActions is false, so an action event fired by backColor.select in
        // setStyle does not feed back into the fields.
        if (allowActions) {
            buttonBackground = backColor.getSelectedColor();
            previewButton.setBackground(buttonBackground);
        }
    }

    /**
     * Event for the Bold checkbox.
     */
    private void boldActionPerformed(ActionEvent e) {
        // Both style checkboxes funnel into styleActionPerformed, which rebuilds the style from
        // the current state of both boxes rather than toggling a single flag.
        if (allowActions) {
            styleActionPerformed();
        }
    }

    /**
     * Handle the cancel button.
     */
    private void cancelActionPerformed(ActionEvent e) {
        // Closes without touching exitButton, so getButton still returns b_Cancel; the cancel key
        // listener built in initComponents shares this path, and the menu hotkeys are restored as
        // on every close path here.
        hide();
        setVisible(false);
        dispose();
        Platform.restoreMenuHotkeys();
    }

    /**
     * Build grid bag constraints. Assumes a standard gridx gridy gridwidth gridheight weightx weighty anchor fill insets ipadx
     * ipady constraint order.
     */
    private GridBagConstraints constraints(int column, int row, int anchor, int left, int top, int right, int bottom) {
        // Short form for a single cell with no fill; the inset arguments come in left, top, right,
        // bottom order.
        return constraints(column, row, 1, 1, GridBagConstraints.NONE, anchor, left, top, right, bottom);
    }

    /**
     * Build grid bag constraints. Assumes a standard gridx gridy gridwidth gridheight weightx weighty anchor fill insets ipadx
     * ipady constraint order.
     */
    private GridBagConstraints constraints(int column, int row, int gridWidth, int gridHeight, int fill, int anchor, int left,
            int top, int right, int bottom) {
        // Weights and internal padding are always zero, so components keep their preferred sizes
        // and only the insets add space.
        GridBagConstraints gb = new GridBagConstraints();

        /* Save the widget specific standard constraints */
        gb.gridx = column;
        gb.gridy = row;
        gb.gridwidth = gridWidth;
        gb.gridheight = gridHeight;
        gb.weightx = 0;
        gb.weighty = 0;
        gb.anchor = anchor;
        gb.fill = fill;
        // Insets takes top, left, bottom, right, so the arguments are reordered here; for example,
        // left 10, top 5, right 10, bottom 10 becomes Insets(5, 10, 10, 10).
        gb.insets = new Insets(top, left, bottom, right);
        gb.ipadx = 0;
        gb.ipady = 0;

        return gb;
    }

    /**
     * Manage font.
     */
    private void fontComboActionPerformed(ActionEvent e) {
        if (allowActions) {
            // Only the family changes; style and size are copied from the preview's font, so a
            // bold 14-point preview switched to another family stays bold and 14-point.
            Font f = previewButton.getFont();
            buttonFont = new Font((String) fontCombo.getSelectedItem(), f.getStyle(), f.getSize());
            previewButton.setFont(buttonFont);
            previewButton.repaint();
        }
    }

    /**
     * Get exit button.
     */
    public int getButton() {
        // Meaningful once the dialog has closed: it is b_OK only if OKActionPerformed ran.
        return exitButton;
    }

    /**
     * Get selected font.
     */
    public Font getButtonFont() {
        // Null if neither setStyle nor a font, size or style handler has run.
        return buttonFont;
    }

    /**
     * Get the background color.
     */
    public Color getButtonBackground() {
        return buttonBackground;
    }

    /**
     * Get the foreground color.
     */
    public Color getButtonForeground() {
        return buttonForeground;
    }

    /**
     * Initialize components.
     *
     * @exception Exception Thrown if there is a problem initializing the components.
     */
    public void initComponents() throws Exception {
        // Both colour choosers share this size, and 163 is also the width the font row is fitted
        // to below.
        Dimension paletteSize = new Dimension(163, 179);

        /* Set up foreground color. */

        textColor.setPalette(site.getPalette());
        textColor.setMinimumSize(paletteSize);
        textColor.setPreferredSize(paletteSize);
        textColor.setToolTipText(Local.get("dlgButtonStyleTextColorToolTip"));
        textColor.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                textColorActionPerformed(e);
            }
        });
        JPanel textColorPanel = new JPanel();
        textColorPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED),
                Local.get("dlgButtonStyleTextColorLabel")));
        textColorPanel.setLayout(new GridBagLayout());
        textColorPanel.add(textColor, constraints(0, 0, GridBagConstraints.CENTER, 10, 5, 10, 10));

        /* Set up background color. */

        backColor.setPalette(site.getPalette());
        backColor.setMinimumSize(paletteSize);
        backColor.setPreferredSize(paletteSize);
        backColor.setToolTipText(Local.get("dlgButtonStyleBackColorToolTip"));
        backColor.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                backColorActionPerformed(e);
            }
        });
        JPanel backGroundColorPanel = new JPanel();
        backGroundColorPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED),
                Local.get("dlgButtonStyleBackColorLabel")));
        backGroundColorPanel.setLayout(new GridBagLayout());
        backGroundColorPanel.add(backColor, constraints(0, 0, GridBagConstraints.CENTER, 10, 5, 10, 10));

        /* Set up font selection. */

        JLabel fontLabel = new JLabel();
        fontLabel.setText(Local.get("dlgFontStyleFontLabel"));
        fontLabel.setHorizontalAlignment(SwingConstants.RIGHT);

        fontCombo.setToolTipText(Local.get("dlgFontStyleFontToolTip"));
        // The combo's width is 163 minus the label's preferred width, so label plus combo match
        // the 163-pixel palette width; a 40-pixel label, for example, leaves 123 pixels for the
        // combo.
        fontCombo.setPreferredSize(
                new Dimension(163 - fontLabel.getPreferredSize().width, fontCombo.getPreferredSize().height));
        fontCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fontComboActionPerformed(e);
            }
        });

        /* Set up size text field. */

        JLabel sizeLabel = new JLabel();
        sizeLabel.setText(Local.get("dlgFontStyleSizeLabel"));
        sizeLabel.setHorizontalAlignment(SwingConstants.RIGHT);

        sizeField.setToolTipText(Local.get("dlgFontStyleSizeToolTip"));
        sizeField.setPreferredSize(new Dimension(54, 22));
        Platform.addEditHotkeys(sizeField);
        // The size is applied on every key release, not only on Enter, so typing "48" first
        // applies 4 and then 48.
        sizeField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                sizeFieldKeyReleased(e);
            }
        });

        /* Set up size selection. */

        size.setToolTipText(Local.get("dlgFontStyleSizeToolTip2"));
        Dimension sizeSize = new Dimension(80, 22);
        size.setPreferredSize(sizeSize);
        size.setMinimumSize(sizeSize);
        // The order of these nine entries must match the switch in sizeActionPerformed, which maps
        // positions 0 to 8 onto 9 through 72 points whatever the localized labels say.
        size.addItem(Local.get("dlgOptionsFontSize9"));
        size.addItem(Local.get("dlgOptionsFontSize10"));
        size.addItem(Local.get("dlgOptionsFontSize12"));
        size.addItem(Local.get("dlgOptionsFontSize14"));
        size.addItem(Local.get("dlgOptionsFontSize18"));
        size.addItem(Local.get("dlgOptionsFontSize24"));
        size.addItem(Local.get("dlgOptionsFontSize36"));
        size.addItem(Local.get("dlgOptionsFontSize48"));
        size.addItem(Local.get("dlgOptionsFontSize72"));
        size.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                sizeActionPerformed(e);
            }
        });

        /* Set up style selection. */

        JLabel styleLabel = new JLabel();
        styleLabel.setText(Local.get("dlgFontStyleStyleLabel"));
        styleLabel.setHorizontalAlignment(SwingConstants.RIGHT);

        bold.setText(Local.get("dlgFontStyleBoldLabel"));
        bold.setToolTipText(Local.get("dlgFontStyleBoldToolTip"));
        bold.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                boldActionPerformed(e);
            }
        });

        italic.setText(Local.get("dlgFontStyleItalicLabel"));
        italic.setToolTipText(Local.get("dlgFontStyleItalicToolTip"));
        italic.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                italicActionPerformed(e);
            }
        });

        JPanel fontCharacteristicsPanel = new JPanel();
        fontCharacteristicsPanel.setBorder(
                BorderFactory.createTitledBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED),
                        Local.get("dlgFontStyleFontCharacteristicsLabel")));

        fontCharacteristicsPanel.setLayout(new GridBagLayout());
        // Three rows: the font label with the combo spanning columns 1 and 2; the size label, text
        // field and preset combo; then the style label with bold and italic.
        fontCharacteristicsPanel.add(fontLabel, constraints(0, 0, GridBagConstraints.EAST, 0, 0, 5, 5));
        fontCharacteristicsPanel.add(fontCombo, constraints(1, 0, 2, 1, GridBagConstraints.NONE,
                GridBagConstraints.WEST, 0, 0, 0, 5));
        fontCharacteristicsPanel.add(sizeLabel, constraints(0, 1, GridBagConstraints.EAST, 0, 0, 5, 5));
        fontCharacteristicsPanel.add(sizeField, constraints(1, 1, GridBagConstraints.WEST, 0, 0, 5, 5));
        fontCharacteristicsPanel.add(size, constraints(2, 1, GridBagConstraints.WEST, 0, 0, 0, 5));
        fontCharacteristicsPanel.add(styleLabel, constraints(0, 2, GridBagConstraints.EAST, 0, 0, 5, 0));
        fontCharacteristicsPanel.add(bold, constraints(1, 2, GridBagConstraints.WEST, 0, 0, 5, 0));
        fontCharacteristicsPanel.add(italic, constraints(2, 2, GridBagConstraints.WEST, 0, 0, 0, 0));

        /* Inititalize the actual button background color and text. */

        previewButton = new PreviewButton(site, getContentPane(), null);
        previewButton.init(Local.get("dlgButtonStylePreviewTitle"), 45, 65, 100, 30, false, false);
        previewButton.blockUndo();
        Dimension buttonSize = new Dimension(110, 40);
        previewButton.setPreferredSize(buttonSize);
        previewButton.setMinimumSize(buttonSize);

        JPanel previewBackgroundPanel = new JPanel();
        previewBackgroundPanel.setBackground(Color.white);
        previewBackgroundPanel.setLayout(null);
        previewBackgroundPanel.setToolTipText(Local.get("dlgButtonStylePreviewToolTip"));
        previewBackgroundPanel.setLayout(new GridBagLayout());
        previewBackgroundPanel.add(previewButton, constraints(1, 1, GridBagConstraints.CENTER, 0, 0, 0, 0));

        JPanel previewPanel = new JPanel();
        previewPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED),
                Local.get("dlgButtonStylePreviewLabel")));
        previewPanel.setLayout(new BorderLayout(0, 0));
        previewPanel.add(previewBackgroundPanel, BorderLayout.CENTER);

        /* Put the widgets together. */

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new GridBagLayout());
        // Two-by-two grid: the colour panels on top, and the font characteristics and preview
        // below; the bottom row fills its cells in both directions.
        mainPanel.add(textColorPanel, constraints(0, 0, GridBagConstraints.CENTER, 0, 0, 5, 5));
        mainPanel.add(backGroundColorPanel, constraints(1, 0, GridBagConstraints.CENTER, 0, 0, 0, 5));
        mainPanel.add(fontCharacteristicsPanel,
                constraints(0, 1, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.CENTER, 0, 0, 5, 0));
        mainPanel.add(previewPanel,
                constraints(1, 1, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.CENTER, 0, 0, 0, 0));

        mainPanel.setBorder(new EmptyBorder(10, 10, 5, 10));

        /* Put together the button panel. */

        JButton OK = new JButton();
        OK.setText(Local.get("dlgAllOKButton"));
        OK.setToolTipText(Local.get("dlgButtonStyleOKToolTip"));
        OK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                OKActionPerformed(e);
            }
        });

        JButton cancel = new JButton();
        cancel.setText(Local.get("dlgAllCancelButton"));
        cancel.setToolTipText(Local.get("dlgButtonStyleCancelToolTip"));
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelActionPerformed(e);
            }
        });

        /* Make buttons the same size */

        sameSize(cancel, OK);

        /* Set up some standard keys. */

        ActionListener cancelKeyListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelActionPerformed(e);
            }
        };

        // Binds the dialog's standard keys to the OK button and to a listener that routes to
        // cancelActionPerformed, so a keyboard cancel behaves like the Cancel button.
        Platform.setStandardBindings(this, OK, cancelKeyListener);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.gray));
        buttonPanel.add(cancel);
        buttonPanel.add(OK);

        /* Final window layout. */

        setTitle(Local.get("dlgButtonStyleTitle"));
        getContentPane().setLayout(new BorderLayout(5, 5));
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                thisWindowClosing(e);
            }
        });

        // Set a custom icon.
        Frame frame = JOptionPane.getFrameForComponent(this);
        // The icon is set on the frame found for this dialog, and only on Windows.
        if (frame != null && Platform.getOS() == Platform.osWindows) {
            frame.setIconImage(WolfBase.getApplicationIcon().getImage());
        }
        pack();
        pack();

        /* Turn off actions while fonts are being added. */

        allowActions = false;

        /* Add fonts to font choice list. */

        String fontNames[] = Platform.getFontList();
        // Adding the first item to an empty JComboBox selects it and fires an action event; with
        // allowActions false, fontComboActionPerformed ignores it and buttonFont is left alone.
        for (int i = 0; i < fontNames.length; i++) {
            fontCombo.addItem(fontNames[i]);
        }

        // Re-enabled last, so from here on the handlers react only to later changes.
        allowActions = true;
    }

    /**
     * Handle italics.
     */
    private void italicActionPerformed(ActionEvent e) {
        // Same path as the bold checkbox: the style is rebuilt from both boxes.
        if (allowActions) {
            styleActionPerformed();
        }
    }

    /**
     * Handle the OK button.
     */
    private void OKActionPerformed(ActionEvent e) {
        // OK is the only path that sets b_OK, marks the site dirty and notifies its page change
        // listeners; the edited values are not applied here, and the caller reads them through the
        // getters.
        exitButton = b_OK;
        hide();
        setVisible(false);
        dispose();
        Platform.restoreMenuHotkeys();

        site.setDirty(true);
        site.notifyPageChangeListeners();
    }

    /** 
     * Manage setting the same size on two different components.
     */
    private void sameSize(JComponent c1, JComponent c2) {

        // Set both components to the maximum of either components preferred size.
        int width = Math.max(c1.getPreferredSize().width, c2.getPreferredSize().width);
        // For example, a 75x23 Cancel and a 50x25 OK both become 75x25, so the two buttons line up
        // in the flow panel.
        int height = Math.max(c1.getPreferredSize().height, c2.getPreferredSize().height);
        Dimension size = new Dimension(width, height);

        c1.setPreferredSize(size);
        c2.setPreferredSize(size);
    }

    /**
     * Set the currently tracked font's size.
     */
    private void setSize(int size) {
        // Guarded by allowActions, so neither the preview nor the warning reacts while setStyle
        // loads values.
        if (allowActions) {
            Font f = previewButton.getFont();
            // Keeps the family and style from the preview and replaces only the size.
            buttonFont = new Font(f.getName(), f.getStyle(), size);
            previewButton.setFont(buttonFont);
            previewButton.repaint();

            // Sizes above 40 raise a one-time warning: 48 and 72 from the list qualify and 36 does
            // not, and once the static flag is set, later large sizes in any instance stay silent.
            if (size > 40 && !sizeWarningTriggered) {
                sizeWarningTriggered = true;
                String[] options = { Local.get("dlgAllOKButton") };
                Utils.showDialogPause();
                JOptionPane.showOptionDialog(this, Local.get("dlgLargeFontMsg"), Local.get("dlgLargeFontTitle"),
                        JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);
            }
        }
    }

    /**
     * Set this style of font.
     */
    public void setStyle(Font f, Color foreground, Color background) {
        /* Turn off actions while things are setup.
         */
        allowActions = false;
        // Requires initComponents to have run, because previewButton is used, and f to be
        // non-null, because its size and name are read below.
        buttonFont = f;
        buttonBackground = background;
        buttonForeground = foreground;

        previewButton.setFont(f);
        previewButton.setForeground(foreground);
        previewButton.setBackground(background);

        // The text field always shows the size, but size.setSelectedItem only changes the
        // selection if an equal item is in the list; the entries come from Local.get, so a size
        // such as 11 with no matching entry leaves the combo's selection unchanged.
        String s = Integer.toString(f.getSize());
        sizeField.setText(s);
        size.setSelectedItem(s);

        // The same rule applies to the family: a name that is not in the combo leaves the
        // selection as it was.
        fontCombo.setSelectedItem(f.getName());
        bold.setSelected(f.isBold());
        italic.setSelected(f.isItalic());
        backColor.select(background);
        textColor.select(foreground);
        // Turned back on only after every widget is set, so events from the calls above do not
        // change buttonFont or the colours.
        allowActions = true;
        repaint();

    }

    /**
     * Did the user change the size in the combobox?
     */
    private void sizeActionPerformed(ActionEvent e) {
        // Zero marks no match: with no selection, getSelectedIndex returns -1, no case matches and
        // nothing changes.
        int fsize = 0;
        if (allowActions) {
            switch (size.getSelectedIndex()) {
            case 0:
                fsize = 9;
                break;
            case 1:
                fsize = 10;
                break;
            case 2:
                fsize = 12;
                break;
            case 3:
                fsize = 14;
                break;
            case 4:
                fsize = 18;
                break;
            case 5:
                fsize = 24;
                break;
            case 6:
                fsize = 36;
                break;
            case 7:
                fsize = 48;
                break;
            case 8:
                fsize = 72;
                break;
            }
            // For example, index 5 gives 24: setSize(24) updates the preview, and the text field
            // is then synced to "24".
            if (fsize != 0) {
                setSize(fsize);
                sizeField.setText(Integer.toString(fsize));
            }
        }
    }

    /**
     * Change the font size to the typed in size.
     */
    final void sizeFieldKeyReleased(KeyEvent e) {
        // Runs on each key release without checking allowActions itself; setSize performs that
        // check.
        String sizeString = sizeField.getText();

        if (sizeString != null) {
            // Trimmed so that " 12 " parses as 12; an empty or blank field is ignored and the last
            // size stays in place.
            sizeString = sizeString.trim();

            /* If the text field isn't empty try and change the font's size. */

            if (sizeString.length() > 0) {
                try {
                    // Any value Integer.parseInt accepts reaches setSize, so "14" gives a 14-point
                    // preview.
                    int size = Integer.parseInt(sizeString);
                    setSize(size);
                } catch (NumberFormatException nfe) {
                    // Text such as "12a" is logged and an error dialog is shown; because this runs
                    // on every key release, each further release with invalid text shows the
                    // dialog again.
                    Session.logException(nfe); // log the event
                    String[] options = { Local.get("dlgAllOKButton") };
                    Utils.showDialogPause();
                    JOptionPane.showOptionDialog(this, Local.get("errE9"), Local.get("errTitle"), JOptionPane.DEFAULT_OPTION,
                            JOptionPane.ERROR_MESSAGE, null, options, options[0]);
                }
            }
        }
    }

    /**
     * Handle a change to the style of the just selected font.
     */
    private void styleActionPerformed() {
        // The style is rebuilt from both boxes: PLAIN is 0, BOLD 1 and ITALIC 2, so both boxes
        // checked gives 3, bold italic. This method has no allowActions check of its own; both
        // callers perform it.
        int style = Font.PLAIN;

        if (italic.isSelected()) {
            style |= Font.ITALIC;
        }
        if (bold.isSelected()) {
            style |= Font.BOLD;
        }

        // Family and size come from the preview's current font, so only the style changes.
        Font f = previewButton.getFont();
        buttonFont = new Font(f.getName(), style, f.getSize());
        previewButton.setFont(buttonFont);
        previewButton.repaint();
    }

    /**
     * Handle changes to the foreground color.
     */
    private void textColorActionPerformed(ActionEvent e) {
        if (allowActions) {
            // Ignored while allowActions is false, so textColor.select in setStyle does not feed
            // back into buttonForeground.
            buttonForeground = textColor.getSelectedColor();
            previewButton.setForeground(buttonForeground);
        }
    }

    /**
     * Handle the window being closed.
     */
    final void thisWindowClosing(WindowEvent e) {
        // Closing the window acts as cancel: exitButton stays b_Cancel and the menu hotkeys are
        // restored.
        setVisible(false);
        dispose();
        Platform.restoreMenuHotkeys();
    }
}
