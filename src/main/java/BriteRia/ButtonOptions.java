/*
 * Edits one page button through a modal dialog: the constructor copies the button's values into
 * fields, initComponents builds the controls and shows those values, the controls change only the
 * fields and the preview button, and OK writes the fields back through setAttributes. Kind and
 * shape choices that need more input hide this dialog and open another, ButtonImage for picture
 * and icon kinds or LocationPicker for outline, lasso and flood shapes, and put the previous radio
 * selection back when nothing is chosen. Style and Actions open ButtonStyle and ActionEditor the
 * same way. The flags imagesSet, outlineSet and styleSet record which of these dialogs produced
 * values, so setAttributes writes pictures, outline and style only when they were chosen here.
 */
package BriteRia;

import Wolf.WolfBase;
import Wolf.pageObjects.EventListener;
import Wolf.pageObjects.PageButton;
import Wolf.pageObjects.PageButtonBase;
import Wolf.site.SiteBase;
import Wolf.utils.MyException;
import Wolf.utils.Platform;
import Wolf.utils.Session;
import Wolf.utils.Utils;
import Wolf.widgits.DialogTracker;
import Wolf.widgits.MyPolygon;
import Wolf.widgits.Region;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;

import localization.Local;
import localization.LocalizationKeys;

/**
 * This dialog allows users to edit a button: its name and title, its kind and shape, its
 * border, whether it is hidden or highlighted, its style and its actions. The preview shows the
 * button as it will be; the button itself changes only when OK is pressed.
 */
public class ButtonOptions extends DialogTracker implements LocalizationKeys {
    private static final long serialVersionUID = 42L;
    /**
     * Reported by getButton unless OK was pressed; Cancel and closing the window both leave it.
     */
    public static final int b_Cancel = 1;

    /**
     * Set only by OKActionPerformed, together with writing the values to the button.
     */
    public static final int b_OK = 2;

    /* The largest preview shown; a larger button is shown scaled down. */
    private static final int previewWidth = 220;

    /**
     * With previewWidth, the bound for a regular shape: a button is scaled down until it fits 220
     * by 140.
     */
    private static final int previewHeight = 140;

    /* Keep track whether or not we are processing ActionEvents. */
    private boolean allowActions = true;

    /* Which button the user closed the dialog with. */
    private int exitButton = b_Cancel;

    private SiteBase site;

    /**
     * The button being edited: read in the constructor, written only by setAttributes when OK is
     * pressed, and compared with the site's new object to choose the title.
     */
    private PageButton button;

    /* The values edited here, applied to the button on OK. */
    private String name;
    private String title;
    private int kind;
    /**
     * Set from the icon radio when pictures are chosen; setControls uses it to select icon rather
     * than image, and setAttributes passes it with each picture.
     */
    private boolean icon = false;
    private int shape;
    private boolean borders;
    private boolean hidden;
    private boolean highlight;
    private boolean crop;
    private Font font;
    private Color foreground;
    private Color background;
    /**
     * True only after ButtonStyle returns OK; until then font and colours are not written to the
     * button or the site.
     */
    private boolean styleSet = false;
    private EventListener actions;
    private URL[] images = new URL[3];
    /**
     * True only after pickImages succeeds; until then setAttributes leaves the button's pictures
     * alone, even for the image kind.
     */
    private boolean imagesSet = false;
    private MyPolygon outline;
    private Region region;
    /**
     * True only after pickShape succeeds; until then the button's outline and region are left
     * alone.
     */
    private boolean outlineSet = false;
    /**
     * The button's size from getWidth0 and getHeight0, used only to size the preview of a regular
     * shape.
     */
    private int width;
    private int height;

    private JTextField nameField = new JTextField();
    private JTextField titleField = new JTextField();
    /**
     * The four kind radios: invisibleRadio, namedRadio, imageRadio and iconRadio; imageRadio and
     * iconRadio both lead to the image kind.
     */
    private JRadioButton invisibleRadio = new JRadioButton();
    private JRadioButton namedRadio = new JRadioButton();
    private JRadioButton imageRadio = new JRadioButton();
    private JRadioButton iconRadio = new JRadioButton();
    /**
     * The six shape radios: the first three set a shape at once, and the last three open a
     * LocationPicker.
     */
    private JRadioButton roundedRadio = new JRadioButton();
    private JRadioButton squareRadio = new JRadioButton();
    private JRadioButton ovalRadio = new JRadioButton();
    private JRadioButton outlineRadio = new JRadioButton();
    private JRadioButton lassoRadio = new JRadioButton();
    private JRadioButton floodRadio = new JRadioButton();
    private JCheckBox bordersCheckBox = new JCheckBox();
    private JCheckBox hiddenCheckBox = new JCheckBox();
    private JCheckBox highlightCheckBox = new JCheckBox();
    private JPanel previewPanel = new JPanel();
    private PreviewButton previewButton;

    /**
     * Create the dialog for a button; the button's values are read here.
     */
    public ButtonOptions(SiteBase site, PageButton button) {
        // The button's values are read here, before initComponents, so the fields are filled
        // before any control shows them.
        super(site.getFrame(), true);
        this.site = site;
        this.button = button;
        // Reads the values now, so initComponents can fill its controls from the fields.
        getAttributes();
    }

    /**
     * Open the action editor on a copy of the button's actions.
     */
    private void actionsActionPerformed(ActionEvent e) {
        // actions is null when the button had no actions to clone, and then no editor opens.
        if (actions == null)
            return;
        ActionEditor dialog = new ActionEditor(site);
        // Hidden while the action editor is shown; the editor changes the cloned actions, which
        // reach the button only through OK.
        setVisible(false);
        try {
            dialog.initComponents(actions);
            dialog.setLocation(site.getSitePane());
            Utils.showDialogPause();
            dialog.setVisible(true);
        } catch (Exception ex) {
            // Failures are reported with the oom code, and the dialog is still shown again after
            // the pause below.
            MyException.reportError(ex, this, MyException.oom);
        }
        Utils.showDialogPause();
        setVisible(true);
    }

    private void cancelActionPerformed(ActionEvent e) {
        // Nothing has been written to the button, so Cancel only closes the dialog; the steps
        // match thisWindowClosing.
        setVisible(false);
        dispose();
        Platform.restoreMenuHotkeys();
    }

    /**
     * Build grid bag constraints, in left, top, right, bottom order for the insets.
     */
    private GridBagConstraints constraints(int column, int row, int gridWidth, int gridHeight, int fill, int anchor,
            int left, int top, int right, int bottom) {
        // The insets are reordered for Insets, which takes top, left, bottom, right:
        // constraints(0, 0, EAST, 0, 0, 5, 5) puts 5 pixels to the right and 5 below.
        GridBagConstraints gb = new GridBagConstraints();
        gb.gridx = column;
        gb.gridy = row;
        gb.gridwidth = gridWidth;
        gb.gridheight = gridHeight;
        gb.weightx = 0;
        gb.weighty = 0;
        gb.anchor = anchor;
        gb.fill = fill;
        gb.insets = new Insets(top, left, bottom, right);
        gb.ipadx = 0;
        gb.ipady = 0;
        return gb;
    }

    /**
     * Single cell, no fill; used for labels, fields and check boxes.
     */
    private GridBagConstraints constraints(int column, int row, int anchor, int left, int top, int right, int bottom) {
        return constraints(column, row, 1, 1, GridBagConstraints.NONE, anchor, left, top, right, bottom);
    }

    /**
     * Read the button's values. Its actions are copied, so the action editor changes the button
     * only through OK.
     */
    private void getAttributes() {
        name = button.getName();
        title = button.getText();
        kind = button.getButtonKind();
        shape = button.getButtonShape();
        borders = button.showBorders();
        hidden = button.isHidden();
        highlight = button.highlightImage();
        crop = button.cropImage();
        font = button.getFont();
        foreground = button.getForeground();
        background = button.getBackground();
        // The actions are cloned only when the button has some; otherwise actions stays null and
        // the Actions button does nothing.
        if (button.getButtonActions() != null)
            actions = (EventListener) button.getButtonActions().clone();
        images[0] = button.getNormalImage();
        images[1] = button.getPressedImage();
        images[2] = button.getRolloverImage();
        outline = button.getButtonOutline();
        region = button.getButtonRegion();
        // The size the preview scales from for regular shapes.
        width = button.getWidth0();
        height = button.getHeight0();
    }

    public int getButton() {
        return exitButton;
    }

    /**
     * The name as typed in the dialog; the button reports it as its name while the dialog is
     * open.
     */
    public String getName() {
        // The window may ask for its name before the fields exist.
        if (nameField == null)
            return name;
        // Reads the live field, so the name includes the latest typing.
        return nameField.getText();
    }

    /**
     * Build the dialog.
     *
     * @param changing Whether an existing button is edited, rather than one just made
     * @exception Exception Thrown if there is a problem initializing the components.
     */
    public void initComponents(boolean changing) throws Exception {
        /* Name and title. */

        JLabel nameLabel = new JLabel(Local.get("dlgButtonOptionsNameLabel"));
        nameField.setToolTipText(Local.get("dlgButtonOptionsNameToolTip"));
        nameField.setPreferredSize(new Dimension(180, nameField.getPreferredSize().height));
        // The field starts with the button's name read in the constructor.
        nameField.setText(name);
        Platform.addEditHotkeys(nameField);
        nameField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                name = nameField.getText();
            }
        });
        JLabel titleLabel = new JLabel(Local.get("dlgButtonOptionsTitleLabel"));
        titleField.setToolTipText(Local.get("dlgButtonOptionsTitleToolTip"));
        titleField.setPreferredSize(new Dimension(180, titleField.getPreferredSize().height));
        titleField.setText(title);
        Platform.addEditHotkeys(titleField);
        titleField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                // Only the title is shown on the preview, so title changes redraw it and name
                // changes do not.
                title = titleField.getText();
                updatePreview();
            }
        });
        JPanel namePanel = new JPanel();
        namePanel.setLayout(new GridBagLayout());
        namePanel.add(nameLabel, constraints(0, 0, GridBagConstraints.EAST, 0, 0, 5, 5));
        namePanel.add(nameField, constraints(1, 0, GridBagConstraints.WEST, 0, 0, 0, 5));
        namePanel.add(titleLabel, constraints(0, 1, GridBagConstraints.EAST, 0, 0, 5, 0));
        namePanel.add(titleField, constraints(1, 1, GridBagConstraints.WEST, 0, 0, 0, 0));

        /* Kind. */

        ActionListener kindListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                kindActionPerformed(e);
            }
        };
        // radioPanel builds the localization keys from these names: "Invisible" gives
        // dlgButtonOptionsInvisibleButton for the text and dlgButtonOptionsInvisibleToolTip for
        // the tip.
        JPanel kindPanel = radioPanel("dlgButtonOptionsButtonKindLabel", kindListener, new JRadioButton[] {
                invisibleRadio, namedRadio, imageRadio, iconRadio }, new String[] { "Invisible", "Named", "Image",
                "Icon" });

        /* Shape. */

        ActionListener shapeListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                shapeActionPerformed(e);
            }
        };
        // The order of the radios here matches the order of the names, which radioPanel pairs by
        // index.
        JPanel shapePanel = radioPanel("dlgButtonOptionsButtonShapeLabel", shapeListener, new JRadioButton[] {
                roundedRadio, squareRadio, ovalRadio, outlineRadio, lassoRadio, floodRadio }, new String[] { "Rounded",
                "Square", "Oval", "Outline", "Lasso", "Flood" });

        /* Options. */

        bordersCheckBox.setText(Local.get("dlgButtonOptionsBordersCheckBox"));
        bordersCheckBox.setToolTipText(Local.get("dlgButtonOptionsBordersToolTip"));
        bordersCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Borders show on the preview, so a change redraws it; with allowActions false the
                // click is ignored.
                if (allowActions) {
                    borders = bordersCheckBox.isSelected();
                    updatePreview();
                }
            }
        });
        hiddenCheckBox.setText(Local.get("dlgButtonOptionsHiddenCheckBox"));
        hiddenCheckBox.setToolTipText(Local.get("dlgButtonOptionsHiddenToolTip"));
        hiddenCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Hidden does not change the preview, so only the field is updated.
                if (allowActions)
                    hidden = hiddenCheckBox.isSelected();
            }
        });
        highlightCheckBox.setText(Local.get("dlgButtonOptionsHighlightCheckBox"));
        highlightCheckBox.setToolTipText(Local.get("dlgButtonOptionsHighlightToolTip"));
        highlightCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (allowActions) {
                    highlight = highlightCheckBox.isSelected();
                    updatePreview();
                }
            }
        });
        JPanel optionsPanel = new JPanel();
        // Three rows of equal height, one for each check box.
        optionsPanel.setLayout(new GridLayout(3, 1));
        optionsPanel.add(bordersCheckBox);
        optionsPanel.add(hiddenCheckBox);
        optionsPanel.add(highlightCheckBox);

        JButton style = new JButton(Local.get("dlgButtonOptionsStyleButton"));
        style.setToolTipText(Local.get("dlgButtonOptionsStyleToolTip"));
        style.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Session.log(20, false, true, "ButtonOptions:Style");
                styleActionPerformed(e);
            }
        });
        JButton actionsButton = new JButton(Local.get("dlgButtonOptionsActionsButton"));
        actionsButton.setToolTipText(Local.get("dlgButtonOptionsActionsToolTip"));
        actionsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Session.log(20, false, true, "ButtonOptions:Actions");
                actionsActionPerformed(e);
            }
        });
        // Style and Actions get the same size so they line up.
        sameSize(style, actionsButton);
        JPanel editPanel = new JPanel();
        editPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        editPanel.add(style);
        editPanel.add(actionsButton);

        /* The preview. */

        previewButton = new PreviewButton(site, previewPanel, null);
        // Starts at 100 by 30 with the title; updatePreview sets the real size and place.
        previewButton.init(title, 0, 0, 100, 30, false, false);
        previewButton.blockUndo();
        previewButton.setToolTipText(Local.get("dlgButtonOptionsPreviewButtonToolTip"));
        // No layout manager: updatePreview places the button with setSize and setLocation.
        previewPanel.setLayout(null);
        previewPanel.setBackground(Color.white);
        previewPanel.setToolTipText(Local.get("dlgButtonOptionsPreviewToolTip"));
        // A margin of 20 around the largest preview gives a panel of 240 by 160.
        previewPanel.setPreferredSize(new Dimension(previewWidth + 20, previewHeight + 20));
        previewPanel.add(previewButton);
        JPanel previewBorderPanel = new JPanel();
        previewBorderPanel.setLayout(new BorderLayout());
        previewBorderPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        previewBorderPanel.add(previewPanel, BorderLayout.CENTER);

        /* Put the widgets together. */

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new GridBagLayout());
        mainPanel.add(namePanel, constraints(0, 0, 2, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0, 0, 0, 10));
        mainPanel.add(kindPanel, constraints(0, 1, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.NORTH, 0, 0, 5, 5));
        mainPanel.add(shapePanel, constraints(1, 1, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.NORTH, 0, 0, 0, 5));
        mainPanel.add(optionsPanel, constraints(0, 2, GridBagConstraints.NORTHWEST, 0, 0, 5, 5));
        // The preview spans rows 2 and 3, beside both the options and the Style and Actions
        // buttons.
        mainPanel.add(previewBorderPanel, constraints(1, 2, 1, 2, GridBagConstraints.NONE, GridBagConstraints.NORTH, 0, 0, 0, 5));
        mainPanel.add(editPanel, constraints(0, 3, GridBagConstraints.SOUTHWEST, 0, 0, 5, 5));
        mainPanel.setBorder(new EmptyBorder(10, 10, 5, 10));

        JButton OK = new JButton();
        OK.setText(Local.get("dlgAllOKButton"));
        OK.setToolTipText(Local.get("dlgButtonOptionsOKToolTip"));
        OK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                OKActionPerformed(e);
            }
        });
        JButton cancel = new JButton();
        cancel.setText(Local.get("dlgAllCancelButton"));
        cancel.setToolTipText(Local.get("dlgButtonOptionsCancelToolTip"));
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
        Platform.setStandardBindings(this, OK, cancelKeyListener);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.gray));
        buttonPanel.add(cancel);
        buttonPanel.add(OK);

        /* Final window layout. A button just drawn is a new button. */

        boolean isNew = !changing
                || (site.getNewObject() != null && site.getNewObject().getObject() == button);
        setTitle(Local.get(isNew ? "dlgButtonOptionsTitle2" : "dlgButtonOptionsTitle"));
        getContentPane().setLayout(new BorderLayout(5, 5));
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                thisWindowClosing(e);
            }
        });

        Frame frame = JOptionPane.getFrameForComponent(this);
        if (frame != null && Platform.getOS() == Platform.osWindows) {
            frame.setIconImage(WolfBase.getApplicationIcon().getImage());
        }
        pack();
        pack();

        /* Show the button's values without acting on them. */

        allowActions = false;
        // setControls and the check boxes show the values read from the button; updatePreview then
        // draws the preview from them once allowActions is back on.
        setControls();
        bordersCheckBox.setSelected(borders);
        hiddenCheckBox.setSelected(hidden);
        highlightCheckBox.setSelected(highlight);
        allowActions = true;
        updatePreview();
    }

    /**
     * A kind radio button. A picture or icon button asks for its pictures; if none is chosen
     * the kind stays as it was.
     */
    private void kindActionPerformed(ActionEvent e) {
        // Ignores radio changes made by setControls while allowActions is false.
        if (!allowActions)
            return;
        // Invisible and named need no more input, so the kind changes at once.
        if (invisibleRadio.isSelected())
            kind = PageButtonBase.knInvisible;
        else if (namedRadio.isSelected())
            kind = PageButtonBase.knNamed;
        else {
            // This dialog is hidden while the pictures are chosen. Showing it again blocks, so
            // it comes last.
            setVisible(false);
            // Both the image and the icon radio open the picture dialog; on success the kind
            // becomes image, and the icon flag keeps which of the two was used.
            if (pickImages())
                kind = PageButtonBase.knImage;
            else {
                // No pictures were chosen, so the radios are reset to the current kind without
                // firing this handler again.
                allowActions = false;
                setControls();
                allowActions = true;
            }
            // The preview is redrawn before the dialog is shown again, so it appears up to date.
            updatePreview();
            Utils.showDialogPause();
            setVisible(true);
            return;
        }
        updatePreview();
    }

    private void OKActionPerformed(ActionEvent e) {
        // The fields are read once more before setAttributes, so text typed without a key release
        // is kept.
        exitButton = b_OK;
        name = nameField.getText();
        title = titleField.getText();
        setAttributes();
        setVisible(false);
        dispose();
        Platform.restoreMenuHotkeys();
        // The site is marked changed and listeners are told after the button has the new values.
        site.setDirty(true);
        site.notifyPageChangeListeners();
    }

    /**
     * Ask for the button's pictures. The icon kind takes the size of its picture, the picture
     * kind keeps the button's size.
     *
     * @return Whether the pictures were chosen
     */
    private boolean pickImages() {
        // ButtonImage gets the current values before initComponents so its controls show them;
        // setImages must follow initComponents because it needs the preview button built there.
        ButtonImage dialog = new ButtonImage(site);
        boolean chosen = false;
        try {
            dialog.setHighlightImage(highlight);
            dialog.setCropImage(crop);
            dialog.setHidden(hidden);
            dialog.setName(nameField.getText());
            dialog.setAngle(button.getAngle());
            // exists is true and graphic false, so the dialog takes the title for an existing
            // picture button.
            dialog.initComponents(true, false);
            Utils.setLocationRelativeTo(dialog, site.getSitePane());
            dialog.setImages(images[0], images[1], images[2]);
            // The same actions object is handed over; edits made in the picture dialog's action
            // editor change it directly.
            dialog.setActions(actions);
            Utils.showDialogPause();
            dialog.setVisible(true);
            // A choice counts only with OK and at least one picture; OK with all three cleared
            // leaves the kind as it was.
            chosen = dialog.getButton() == ButtonImage.b_OK && (dialog.getNormalImage() != null
                    || dialog.getPressedImage() != null || dialog.getRolloverImage() != null);
            if (chosen) {
                images[0] = dialog.getNormalImage();
                images[1] = dialog.getPressedImage();
                images[2] = dialog.getRolloverImage();
                imagesSet = true;
                // The icon flag comes from the radio the user just clicked, since the radios are
                // not reset when the choice succeeds.
                icon = iconRadio.isSelected();
                crop = dialog.cropImage();
                actions = dialog.getActions();
                // The check boxes and name field are updated from the picture dialog with
                // allowActions off, so their listeners do not act again.
                allowActions = false;
                highlight = dialog.highlightImage();
                highlightCheckBox.setSelected(highlight);
                hidden = dialog.isHidden();
                hiddenCheckBox.setSelected(hidden);
                nameField.setText(dialog.getName());
                name = dialog.getName();
                allowActions = true;
            }
        } catch (Exception ex) {
            // Any failure is reported with the oom code, and the method returns false, so the kind
            // stays as it was.
            MyException.reportError(ex, this, MyException.oom);
        }
        return chosen;
    }

    /**
     * Ask for an irregular shape on the page: an outline drawn freehand, a lasso or an area
     * flooded from a click.
     *
     * @return Whether a shape was chosen
     */
    private boolean pickShape(int method) {
        // The picker is given this dialog, the site and the selection method: select, lasso or
        // flood.
        LocationPicker picker = new LocationPicker(this, site, method);
        boolean picked = false;
        try {
            picker.initComponents(site.getSitePane());
            Utils.showDialogPause();
            picker.setVisible(true);
            if (picker.getButton() == LocationPicker.b_OK) {
                // A lasso gives a region, other methods give a selection; only one of outline and
                // region is kept, and the other is set to null.
                if (method == LocationPicker.lpLasso) {
                    if (picker.getRegion() != null) {
                        region = picker.getRegion();
                        outline = null;
                        picked = true;
                    }
                } else if (picker.getSelection() != null) {
                    Rectangle bounds = picker.getSelection().getBounds();
                    // Small shapes are refused, as when drawing a button.
                    if (bounds.width > 5 && bounds.height > 5) {
                        outline = picker.getSelection();
                        region = null;
                        picked = true;
                    } else
                        MyException.reportError(null, this, MyException.pageObjectTooSmall);
                }
            }
        } catch (MyException me) {
            me.reportError(this);
        } catch (Exception ex) {
            MyException.reportError(ex, this, MyException.oom);
        }
        // outlineSet stays true once any shape was picked, even if a later pick fails.
        if (picked)
            outlineSet = true;
        return picked;
    }

    /**
     * A titled panel of radio buttons in one group; the keys are dlgButtonOptions + the name +
     * Button and ToolTip.
     */
    private JPanel radioPanel(String titleKey, ActionListener listener, JRadioButton[] radios, String[] names) {
        JPanel panel = new JPanel();
        // One row for each radio, so the panel's height grows with the number of choices.
        panel.setLayout(new GridLayout(radios.length, 1));
        panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED),
                Local.get(titleKey)));
        // The group makes the radios exclusive; exactly one is selected once setControls has run.
        ButtonGroup group = new ButtonGroup();
        for (int i = 0; i < radios.length; i++) {
            radios[i].setText(Local.get("dlgButtonOptions" + names[i] + "Button"));
            radios[i].setToolTipText(Local.get("dlgButtonOptions" + names[i] + "ToolTip"));
            radios[i].addActionListener(listener);
            group.add(radios[i]);
            panel.add(radios[i]);
        }
        return panel;
    }

    /**
     * Both components get the larger width and the larger height.
     */
    private void sameSize(JComponent c1, JComponent c2) {
        int width = Math.max(c1.getPreferredSize().width, c2.getPreferredSize().width);
        int height = Math.max(c1.getPreferredSize().height, c2.getPreferredSize().height);
        Dimension size = new Dimension(width, height);
        c1.setPreferredSize(size);
        c2.setPreferredSize(size);
    }

    /**
     * Write the edited values to the button. The caller blocks the button's undo and records
     * one edit for the whole change.
     */
    private void setAttributes() {
        try {
            // The name is always written, even when it has not changed.
            button.setName(name);
            // The shape is set only when it differs from the button's.
            if (shape != button.getButtonShape())
                button.setButtonShape(shape);
            // When a shape was picked, the outline wins if both were somehow set.
            if (outlineSet) {
                if (outline != null)
                    button.setButtonOutline(outline);
                else if (region != null)
                    button.setButtonRegion(region);
            }
            // The kind is always written, but text goes only to named buttons and pictures only to
            // image buttons chosen here; an image button with no new pictures keeps its old ones.
            button.setButtonKind(kind);
            if (kind == PageButtonBase.knNamed)
                button.setText(title);
            else if (kind == PageButtonBase.knImage && imagesSet) {
                button.setCropImage(crop);
                button.setNormalImage(images[0], true, icon);
                button.setPressedImage(images[1], true, icon);
                button.setRolloverImage(images[2], true, icon);
            }
            button.setShowBorders(borders);
            button.setHidden(hidden);
            button.setHighlightImage(highlight);
            // Style is written only when chosen here, and it also becomes the site's default for
            // objects made afterwards.
            if (styleSet) {
                button.setFont(font);
                button.setForeground(foreground);
                button.setBackground(background);
                // New buttons take the style last chosen.
                site.setObjectDefaultFont(font);
                site.setObjectLineColor(foreground);
                site.setObjectFillColor(background);
            }
            // The cloned actions, possibly edited, replace the button's actions; null when the
            // button had none.
            button.setActions(actions);
            button.repaint();
        } catch (MyException me) {
            // An error while writing is reported, and the values written before it stay on the
            // button.
            me.reportError(this);
        }
    }

    /**
     * Select the radio buttons for the kind and the shape.
     */
    private void setControls() {
        // Any kind other than invisible or image selects the named radio.
        switch (kind) {
        case PageButtonBase.knInvisible:
            invisibleRadio.setSelected(true);
            break;
        case PageButtonBase.knImage:
            // The icon radio is selected only when the icon flag is true.
            if (icon)
                iconRadio.setSelected(true);
            else
                imageRadio.setSelected(true);
            break;
        default:
            namedRadio.setSelected(true);
            break;
        }
        // Outline and polygon shapes both select the outline radio; any shape not listed selects
        // square.
        switch (shape) {
        case PageButtonBase.shRounded:
            roundedRadio.setSelected(true);
            break;
        case PageButtonBase.shOval:
            ovalRadio.setSelected(true);
            break;
        case PageButtonBase.shOutline:
        case PageButtonBase.shPolygon:
            outlineRadio.setSelected(true);
            break;
        case PageButtonBase.shLasso:
            lassoRadio.setSelected(true);
            break;
        case PageButtonBase.shFlood:
            floodRadio.setSelected(true);
            break;
        default:
            squareRadio.setSelected(true);
            break;
        }
    }

    /**
     * A shape radio button. The irregular shapes are chosen on the page; if none is chosen the
     * shape stays as it was.
     */
    private void shapeActionPerformed(ActionEvent e) {
        if (!allowActions)
            return;
        // A method of 0 means a regular shape that needs no picker; the picker constants must be
        // non-zero for this to hold.
        int method = 0;
        if (roundedRadio.isSelected())
            shape = PageButtonBase.shRounded;
        else if (squareRadio.isSelected())
            shape = PageButtonBase.shSquare;
        else if (ovalRadio.isSelected())
            shape = PageButtonBase.shOval;
        else if (outlineRadio.isSelected())
            method = LocationPicker.lpSelect;
        else if (lassoRadio.isSelected())
            method = LocationPicker.lpLasso;
        else if (floodRadio.isSelected())
            method = LocationPicker.lpFlood;
        // Regular shapes change at once and only need the preview redrawn.
        if (method == 0) {
            updatePreview();
            return;
        }
        // This dialog is hidden while the shape is chosen on the page. Showing it again blocks,
        // so it comes last.
        setVisible(false);
        // The shape follows the method that succeeded: select gives outline, lasso gives lasso,
        // flood gives flood.
        if (pickShape(method)) {
            if (method == LocationPicker.lpSelect)
                shape = PageButtonBase.shOutline;
            else if (method == LocationPicker.lpLasso)
                shape = PageButtonBase.shLasso;
            else
                shape = PageButtonBase.shFlood;
        } else {
            // Nothing was picked, so the radios go back to the current shape without firing this
            // handler again.
            allowActions = false;
            setControls();
            allowActions = true;
        }
        // The preview is redrawn before the dialog shows again; showing it blocks, so it comes
        // last.
        updatePreview();
        Utils.showDialogPause();
        setVisible(true);
    }

    /**
     * Open the button style dialog on the font and colors.
     */
    private void styleActionPerformed(ActionEvent e) {
        // Same hide, show and show-again pattern as the Actions button.
        ButtonStyle dialog = new ButtonStyle(site);
        setVisible(false);
        try {
            dialog.initComponents();
            Utils.setLocationRelativeTo(dialog, site.getSitePane());
            // The current font and colours go in after initComponents, so the dialog's controls
            // exist to show them.
            dialog.setStyle(font, foreground, background);
            Utils.showDialogPause();
            dialog.setVisible(true);
            // Values are taken only on OK; styleSet then makes setAttributes write them to the
            // button.
            if (dialog.getButton() == ButtonStyle.b_OK) {
                font = dialog.getButtonFont();
                foreground = dialog.getButtonForeground();
                background = dialog.getButtonBackground();
                styleSet = true;
                updatePreview();
            }
        } catch (Exception ex) {
            // Any failure is reported with the oom code, and this dialog is still shown again.
            MyException.reportError(ex, this, MyException.oom);
        }
        Utils.showDialogPause();
        setVisible(true);
    }

    final void thisWindowClosing(WindowEvent e) {
        // Closing the window acts as Cancel: exitButton stays b_Cancel and the button is
        // unchanged.
        setVisible(false);
        dispose();
        Platform.restoreMenuHotkeys();
    }

    /**
     * Show the edited values on the preview button, centered in the preview and no larger than
     * it.
     */
    private void updatePreview() {
        // The preview button is null until initComponents builds it, so calls made before then do
        // nothing.
        if (previewButton == null)
            return;
        try {
            // Undo is blocked while the preview changes and allowed again in the finally block,
            // even after an error.
            previewButton.blockUndo();
            previewButton.setFont(font);
            previewButton.setForeground(foreground);
            previewButton.setBackground(background);
            previewButton.setShowBorders(borders);
            previewButton.setHighlightImage(highlight);
            previewButton.setButtonShape(shape);
            previewButton.setButtonKind(kind);
            // Irregular shapes with an outline or region take their shape from it; otherwise the
            // button's own size is scaled. For 440 by 100 the scale is min(0.5, 1.4) = 0.5, giving
            // 220 by 50.
            if (previewButton.isIrregularShape() && (outline != null || region != null)) {
                if (outline != null)
                    previewButton.setButtonOutline(outline);
                else
                    previewButton.setButtonRegion(region);
            } else {
                int w = width;
                int h = height;
                if (w > previewWidth || h > previewHeight) {
                    double scale = Math.min((double) previewWidth / w, (double) previewHeight / h);
                    // Math.max keeps a side from truncating to 0 when scaled.
                    w = Math.max(1, (int) (w * scale));
                    h = Math.max(1, (int) (h * scale));
                }
                previewButton.setSize(w, h);
            }
            // Named buttons show the title, and image buttons reload their pictures at the preview
            // size; invisible ones show neither.
            if (kind == PageButtonBase.knNamed)
                previewButton.setText(title);
            else if (kind == PageButtonBase.knImage) {
                previewButton.setCropImage(crop);
                previewButton.setNormalImage(images[0], true, false);
                previewButton.setPressedImage(images[1], true, false);
                previewButton.setRolloverImage(images[2], true, false);
            }
            // Centres the button in the panel: a 220 by 50 button in a 240 by 160 panel goes to
            // (10, 55).
            previewButton.setLocation((previewPanel.getWidth() - previewButton.getWidth()) / 2,
                    (previewPanel.getHeight() - previewButton.getHeight()) / 2);
            previewButton.setVisible(true);
            previewPanel.repaint();
        } catch (MyException me) {
            me.reportError(this);
        } finally {
            // Always runs, so the preview button's undo is allowed again after each redraw.
            previewButton.allowUndo();
        }
    }
}
