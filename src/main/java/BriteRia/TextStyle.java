/*
 * Edits a text style in a dialog: font family, size, bold and italic, text color and background
 * color, with a live preview of the site's sample text. Each user change builds a new textFont or
 * color, raises the matching changed flag and redraws the preview through showPreview. The
 * allowActions flag shuts out the handlers while the code itself fills or sets controls, so only
 * user changes raise flags. Calls must come in order: initComponents builds the controls and the
 * preview, setStyle loads the starting style, the caller shows the dialog, and afterwards it reads
 * getButton, the selected flags and the three getters.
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
 * This dialog allows users to choose the font and the colors of a text. It remembers which of them
 * the user changed, so that only those are applied.
 *
 */
public class TextStyle extends DialogTracker implements LocalizationKeys {
    private static final long serialVersionUID = 42L;
    public static final int b_Cancel = 1;

    /**
     * Only OKActionPerformed sets exitButton to b_OK.
     */
    public static final int b_OK = 2;

    /* Keep track whether or not we are processing ActionEvents. */
    private boolean allowActions = true;

    /* The value of this to signal which button the user exited
     * this dialog from. This is usually the button clicked on. */
    private int exitButton = b_Cancel;

    /**
     * Null until setStyle runs; every font handler derives its new Font from this one, so each
     * handler relies on setStyle having been called.
     */
    private Font textFont;

    private Color textBackground;

    private Color textForeground;

    /* Which parts of the style the user changed. */
    private boolean familySet = false;

    /**
     * These flags only ever go from false to true: setStyle does not clear them, and changing a
     * value back by hand still leaves its flag set.
     */
    private boolean sizeSet = false;

    private boolean styleSet = false;

    private boolean backgroundSet = false;

    private boolean foregroundSet = false;

    private WolfColorChooser backColor = new WolfColorChooser();

    /**
     * Holds the platform font names, which are added at the end of initComponents.
     */
    private JComboBox fontCombo = new JComboBox();

    /**
     * Created in initComponents; showPreview, and so setStyle, need it to exist first.
     */
    private PreviewText previewText;

    private WolfColorChooser textColor = new WolfColorChooser();

    /**
     * Holds the typed size, which is parsed on each key release and rewritten when a size is
     * picked from the size combo box.
     */
    private JTextField sizeField = new JTextField();

    /**
     * Holds nine preset sizes; the selected index, not the item text, decides the point size.
     */
    private JComboBox size = new JComboBox();

    private JCheckBox bold = new JCheckBox();

    private JCheckBox italic = new JCheckBox();

    /**
     * A reference to the site being edited.
     */
    private SiteBase site;

    /**
     * Create a new text style.
     */
    public TextStyle(SiteBase site) {
        super(site.getFrame(), true);
        this.site = site;
    }

    /**
     * Event for the background color.
     */
    private void backColorActionPerformed(ActionEvent e) {
        if (allowActions) {
            textBackground = backColor.getSelectedColor();
            backgroundSet = true;
            showPreview();
        }
    }

    /**
     * Event for the Bold checkbox.
     */
    private void boldActionPerformed(ActionEvent e) {
        if (allowActions) {
            // Bold and italic share one handler, which reads both checkboxes.
            styleActionPerformed();
        }
    }

    /**
     * Handle the cancel button.
     */
    private void cancelActionPerformed(ActionEvent e) {
        // Cancel keeps exitButton at b_Cancel; values changed before it stay in the fields, so
        // callers check getButton before using the results.
        setVisible(false);
        dispose();
        Platform.restoreMenuHotkeys();
    }

    /**
     * Build grid bag constraints. The insets are given in left, top, right, bottom order.
     */
    private GridBagConstraints constraints(int column, int row, int anchor, int left, int top, int right, int bottom) {
        // Builds a single cell with width and height 1 and fill NONE. For example, constraints(0,
        // 0, EAST, 0, 0, 5, 5) gives Insets(0, 0, 5, 5), a 5-pixel gap to the right and below.
        return constraints(column, row, 1, 1, GridBagConstraints.NONE, anchor, left, top, right, bottom);
    }

    /**
     * Build grid bag constraints. The insets are given in left, top, right, bottom order.
     */
    private GridBagConstraints constraints(int column, int row, int gridWidth, int gridHeight, int fill, int anchor, int left,
            int top, int right, int bottom) {
        GridBagConstraints gb = new GridBagConstraints();

        gb.gridx = column;
        gb.gridy = row;
        gb.gridwidth = gridWidth;
        gb.gridheight = gridHeight;
        gb.weightx = 0;
        gb.weighty = 0;
        gb.anchor = anchor;
        gb.fill = fill;
        // Insets takes top, left, bottom, right, so the arguments are reordered here.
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
            // Only the family changes; style and size are kept.
            textFont = new Font((String) fontCombo.getSelectedItem(), textFont.getStyle(), textFont.getSize());
            familySet = true;
            showPreview();
        }
    }

    /**
     * Get exit button.
     */
    public int getButton() {
        return exitButton;
    }

    /**
     * Get the chosen font.
     */
    public Font getTextFont() {
        // Returns the starting font from setStyle when the user changed nothing, and null if
        // setStyle was never called.
        return textFont;
    }

    /**
     * Get the chosen background color.
     */
    public Color getTextBackground() {
        return textBackground;
    }

    /**
     * Get the chosen text color.
     */
    public Color getTextForeground() {
        return textForeground;
    }

    /**
     * Initialize components.
     *
     * @exception Exception Thrown if there is a problem initializing the components.
     */
    public void initComponents() throws Exception {
        // Both color choosers use this as their minimum and preferred size; 163 is also the width
        // that the font row and the preview are fitted to.
        Dimension paletteSize = new Dimension(163, 179);

        /* Set up text color. */

        textColor.setPalette(site.getPalette());
        textColor.setMinimumSize(paletteSize);
        textColor.setPreferredSize(paletteSize);
        textColor.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                textColorActionPerformed(e);
            }
        });
        JPanel textColorPanel = new JPanel();
        textColorPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED),
                Local.get("dlgTextStyleTextColorLabel")));
        textColorPanel.setLayout(new GridBagLayout());
        textColorPanel.add(textColor, constraints(0, 0, GridBagConstraints.CENTER, 10, 5, 10, 10));

        /* Set up background color. */

        backColor.setPalette(site.getPalette());
        backColor.setMinimumSize(paletteSize);
        backColor.setPreferredSize(paletteSize);
        backColor.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                backColorActionPerformed(e);
            }
        });
        JPanel backGroundColorPanel = new JPanel();
        backGroundColorPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED),
                Local.get("dlgTextStyleTextBackgroundLabel")));
        backGroundColorPanel.setLayout(new GridBagLayout());
        backGroundColorPanel.add(backColor, constraints(0, 0, GridBagConstraints.CENTER, 10, 5, 10, 10));

        /* Set up font selection. */

        JLabel fontLabel = new JLabel();
        fontLabel.setText(Local.get("dlgFontStyleFontLabel"));
        fontLabel.setHorizontalAlignment(SwingConstants.RIGHT);

        fontCombo.setToolTipText(Local.get("dlgFontStyleFontToolTip"));
        // Narrowed so that the label and the combo box together come to the palette width of 163;
        // a 40-pixel label leaves 123 pixels for the combo box.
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
        // Listens for key releases, not actions, so the font size follows the field while the user
        // types.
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
        // The nine sizes are added in a fixed order; adding, removing or reordering one shifts the
        // index mapping in sizeActionPerformed.
        size.addItem(Local.get("dlgOptionsFontSize9"));
        size.addItem(Local.get("dlgOptionsFontSize10"));
        size.addItem(Local.get("dlgOptionsFontSize12"));
        size.addItem(Local.get("dlgOptionsFontSize14"));
        size.addItem(Local.get("dlgOptionsFontSize18"));
        size.addItem(Local.get("dlgOptionsFontSize24"));
        size.addItem(Local.get("dlgOptionsFontSize36"));
        size.addItem(Local.get("dlgOptionsFontSize48"));
        size.addItem(Local.get("dlgOptionsFontSize72"));
        // Attached after the items are added: adding the first item to an empty combo box selects
        // it and fires an action, and at that point no handler is listening.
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
                        Local.get("dlgTextStyleFontLabel")));

        fontCharacteristicsPanel.setLayout(new GridBagLayout());
        fontCharacteristicsPanel.add(fontLabel, constraints(0, 0, GridBagConstraints.EAST, 0, 0, 5, 5));
        // The font combo box spans columns 1 and 2, above the size field and the size combo box.
        fontCharacteristicsPanel.add(fontCombo, constraints(1, 0, 2, 1, GridBagConstraints.NONE,
                GridBagConstraints.WEST, 0, 0, 0, 5));
        fontCharacteristicsPanel.add(sizeLabel, constraints(0, 1, GridBagConstraints.EAST, 0, 0, 5, 5));
        fontCharacteristicsPanel.add(sizeField, constraints(1, 1, GridBagConstraints.WEST, 0, 0, 5, 5));
        fontCharacteristicsPanel.add(size, constraints(2, 1, GridBagConstraints.WEST, 0, 0, 0, 5));
        fontCharacteristicsPanel.add(styleLabel, constraints(0, 2, GridBagConstraints.EAST, 0, 0, 5, 0));
        fontCharacteristicsPanel.add(bold, constraints(1, 2, GridBagConstraints.WEST, 0, 0, 5, 0));
        fontCharacteristicsPanel.add(italic, constraints(2, 2, GridBagConstraints.WEST, 0, 0, 0, 0));

        /* The preview shows the sample text in the chosen style. */

        JPanel previewBackgroundPanel = new JPanel();
        previewBackgroundPanel.setLayout(new BorderLayout());
        previewBackgroundPanel.setToolTipText(Local.get("dlgTextStylePreviewToolTip"));
        // The preview is a page text with no owner object, drawn inside this panel; its 163 by 100
        // size matches the palette width.
        previewText = new PreviewText(site, previewBackgroundPanel, null);
        previewText.init(Local.get("dlgTextOptionsPreviewTitle"), 0, 0, 163, 100, false, false);
        previewText.blockUndo();
        // Shows the site's sample text, with the preview's own border turned off.
        previewText.setText(site.getSampleText());
        previewText.setDrawBorder(false);
        previewBackgroundPanel.add(previewText.getBorderComponent(), BorderLayout.CENTER);

        JPanel previewPanel = new JPanel();
        previewPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED),
                Local.get("dlgTextStylePreviewLabel")));
        previewPanel.setLayout(new BorderLayout(0, 0));
        previewPanel.add(previewBackgroundPanel, BorderLayout.CENTER);

        /* Put the widgets together. */

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new GridBagLayout());
        // The color panels fill row 0; the font panel and the preview share row 1 with fill BOTH,
        // so each stretches to its cell in the grid.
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
        OK.setToolTipText(Local.get("dlgTextStyleOKToolTip"));
        OK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                OKActionPerformed(e);
            }
        });

        JButton cancel = new JButton();
        cancel.setText(Local.get("dlgAllCancelButton"));
        cancel.setToolTipText(Local.get("dlgTextStyleCancelToolTip"));
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelActionPerformed(e);
            }
        });

        sameSize(cancel, OK);

        /* Set up some standard keys. */

        ActionListener cancelKeyListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelActionPerformed(e);
            }
        };

        Platform.setStandardBindings(this, OK, cancelKeyListener);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.gray));
        buttonPanel.add(cancel);
        buttonPanel.add(OK);

        /* Final window layout. */

        setTitle(Local.get("dlgTextStyleTitle"));
        getContentPane().setLayout(new BorderLayout(5, 5));
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        // Closing the window follows the Cancel path and keeps b_Cancel.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                thisWindowClosing(e);
            }
        });

        // Set a custom icon.
        Frame frame = JOptionPane.getFrameForComponent(this);
        // On Windows, the application icon goes on the frame found for this dialog.
        if (frame != null && Platform.getOS() == Platform.osWindows) {
            frame.setIconImage(WolfBase.getApplicationIcon().getImage());
        }
        pack();
        pack();

        /* Turn off actions while fonts are being added. */

        allowActions = false;

        // The font list is filled with actions off: the first name added becomes selected and
        // fires an action. Otherwise that action would reach fontComboActionPerformed while
        // textFont is still null, and would mark the family as changed.
        String fontNames[] = Platform.getFontList();
        for (int i = 0; i < fontNames.length; i++) {
            fontCombo.addItem(fontNames[i]);
        }

        // From here on, user selections reach the handlers again.
        allowActions = true;
    }

    /**
     * Handle italics.
     */
    private void italicActionPerformed(ActionEvent e) {
        if (allowActions) {
            styleActionPerformed();
        }
    }

    /**
     * Handle the OK button.
     */
    private void OKActionPerformed(ActionEvent e) {
        // OK applies nothing itself; the caller reads the results after the dialog closes.
        exitButton = b_OK;
        setVisible(false);
        dispose();
        Platform.restoreMenuHotkeys();
    }

    /**
     * Manage setting the same size on two different components.
     */
    private void sameSize(JComponent c1, JComponent c2) {
        // For example, preferred sizes of 75x25 and 60x27 both become 75x27.
        int width = Math.max(c1.getPreferredSize().width, c2.getPreferredSize().width);
        int height = Math.max(c1.getPreferredSize().height, c2.getPreferredSize().height);
        Dimension size = new Dimension(width, height);

        c1.setPreferredSize(size);
        c2.setPreferredSize(size);
    }

    /**
     * Was the background color changed?
     */
    public boolean selectedBackground() {
        return backgroundSet;
    }

    /**
     * Was the font family changed?
     */
    public boolean selectedFamily() {
        return familySet;
    }

    /**
     * Was the text color changed?
     */
    public boolean selectedForeground() {
        return foregroundSet;
    }

    /**
     * Was the font size changed?
     */
    public boolean selectedSize() {
        return sizeSet;
    }

    /**
     * Was bold or italic changed?
     */
    public boolean selectedStyle() {
        return styleSet;
    }

    /**
     * Set the size of the chosen font.
     */
    private void setSize(int size) {
        // Runs only for user changes and positive sizes; a typed 0 or a negative value leaves the
        // font and sizeSet unchanged. For example, setSize(14) on a 12-point bold font gives a
        // 14-point bold font of the same name.
        if (allowActions && size > 0) {
            textFont = new Font(textFont.getName(), textFont.getStyle(), size);
            sizeSet = true;
            showPreview();
        }
    }

    /**
     * Set the style the dialog starts from. Nothing counts as changed until the user changes it.
     */
    public void setStyle(Font f, Color foreground, Color background) {
        // Actions are off while the controls are set to match f, so the combo selections made here
        // raise no changed flag.
        allowActions = false;
        textFont = f;
        textBackground = background;
        textForeground = foreground;

        // For example, a 12-point font puts "12" in the field; the uneditable combo box changes
        // its selection only if one of its items equals that text, and otherwise keeps its current
        // selection.
        String s = Integer.toString(f.getSize());
        sizeField.setText(s);
        size.setSelectedItem(s);

        // A font name missing from the platform list leaves the combo selection unchanged, while
        // textFont still holds f.
        fontCombo.setSelectedItem(f.getName());
        bold.setSelected(f.isBold());
        italic.setSelected(f.isItalic());
        backColor.select(background);
        textColor.select(foreground);
        // The preview is drawn once here from the starting style, because the handlers that would
        // normally draw it are shut out.
        showPreview();
        // Actions come back on only after every control has been set.
        allowActions = true;
        repaint();
    }

    /**
     * Show the sample text in the chosen style.
     */
    private void showPreview() {
        // The font and colors are applied while the whole sample is selected; the selection is
        // then reduced to an empty one at position 0 before repainting.
        previewText.selectAll();
        previewText.setFont(textFont);
        previewText.setBackground(textBackground);
        previewText.setForeground(textForeground);
        previewText.select(0, 0);
        previewText.repaint();
    }

    /**
     * Did the user change the size in the combobox?
     */
    private void sizeActionPerformed(ActionEvent e) {
        // Stays 0 when actions are off or no entry is selected (index -1), and in that case
        // nothing changes.
        int fsize = 0;
        if (allowActions) {
            // These indices follow the order in which initComponents adds the sizes.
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
            // For example, picking the fifth entry (index 4) gives 18, which setSize applies and
            // the field then shows as "18"; setting the field's text fires no key event.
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
        // Runs on every key release, so typing 7 and then 2 first sets size 7 and then 72; empty
        // or blank text is ignored.
        String sizeString = sizeField.getText();

        if (sizeString != null) {
            sizeString = sizeString.trim();

            /* If the text field isn't empty try and change the font's size. */

            if (sizeString.length() > 0) {
                try {
                    // A typed size does not move the combo selection; only the field and the font
                    // follow it.
                    setSize(Integer.parseInt(sizeString));
                } catch (NumberFormatException nfe) {
                    // Text that is not a whole number, such as 7x, is logged and reported in an
                    // error dialog on each key release while it stays in the field, and the font
                    // keeps its last size.
                    Session.logException(nfe);
                    String[] options = { Local.get("dlgAllOKButton") };
                    Utils.showDialogPause();
                    JOptionPane.showOptionDialog(this, Local.get("errE9"), Local.get("errTitle"), JOptionPane.DEFAULT_OPTION,
                            JOptionPane.ERROR_MESSAGE, null, options, options[0]);
                }
            }
        }
    }

    /**
     * Handle a change to bold or italic.
     */
    private void styleActionPerformed() {
        // Built from both checkboxes each time, so the style matches them after every call: bold
        // alone gives BOLD, both give BOLD | ITALIC, and neither gives PLAIN. This method does not
        // check allowActions; its callers do.
        int style = Font.PLAIN;

        if (italic.isSelected()) {
            style |= Font.ITALIC;
        }
        if (bold.isSelected()) {
            style |= Font.BOLD;
        }

        // The family and size are kept from the current font.
        textFont = new Font(textFont.getName(), style, textFont.getSize());
        styleSet = true;
        showPreview();
    }

    /**
     * Handle changes to the text color.
     */
    private void textColorActionPerformed(ActionEvent e) {
        if (allowActions) {
            textForeground = textColor.getSelectedColor();
            foregroundSet = true;
            showPreview();
        }
    }

    /**
     * Handle the window being closed.
     */
    final void thisWindowClosing(WindowEvent e) {
        setVisible(false);
        dispose();
        Platform.restoreMenuHotkeys();
    }
}
