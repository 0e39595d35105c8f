/*
 * Shows a dialog where the user edits a project's size, its presentation color and its actions,
 * and keeps the edits as working values until the caller reads them. The caller constructs it and
 * then calls initComponents. That method builds the widgets and loads the starting values from the
 * site while allowActions is false. The size can be changed either by choosing from the size combo
 * or by typing into the two number fields, and each path updates the other so both stay in step.
 * OK checks a changed size against fixed limits before it closes the dialog. Afterwards the caller
 * reads getButton, getSiteSize, sizeChanged, getPresentationColor, getActions and actionsEdited.
 */
package BriteRia;

import Wolf.WolfBase;
import Wolf.pageObjects.EventListener;
import Wolf.site.SiteBase;
import Wolf.utils.MyException;
import Wolf.utils.Platform;
import Wolf.utils.Session;
import Wolf.utils.Utils;
import Wolf.widgits.DialogTracker;
import Wolf.widgits.WholeNumberField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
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
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import localization.Local;
import localization.LocalizationKeys;

/**
 * Pops up the project options dialog, and let's the user select them <br>
 *
 */
public class ProjectOptions extends DialogTracker implements LocalizationKeys
{

    /**
     * Color button is a button with a custom drawn border, as it really is a holder for a
     * color indicator.
     */
    private static class ColorButton extends JButton
    {

        private static final long serialVersionUID = 42L;

        /**
         * Stored by the constructor; paint does not read it.
         */
        final ProjectOptions owner;

        /**
         * Constructs the button
         * @param owner Dialog the button belongs on
         */
        private ColorButton(final ProjectOptions owner)
        {
            this.owner = owner;
        }

        /**
         * Paints it (with the border) <br>
         *
         * @param g Graphics context in which the painting should occur
         */
        @Override
        @SuppressWarnings("checkstyle:magicnumber")
        public void paint(final Graphics g)
        {
            // super.paint is never called, so the usual border, focus mark and label are not
            // drawn. Only the filled face and the two-pixel bevel below are drawn, all in shades
            // of the background color, so the face shows the chosen color.
            final int height = getHeight();
            final int width = getWidth();
            final Color background = getBackground();
            final Color shaddow = getBackground().darker();
            final Color highlight = getBackground().brighter();

            // The button model's pressed state picks a sunken bevel (dark face, darker top and
            // left edges) or a raised one (normal face, brighter top and left, darker bottom and
            // right).
            if (getModel().isPressed())
            {
                // pushed
                g.setColor(shaddow);
                g.fillRect(0, 0, width, height);

                g.setColor(background);
                // Each bevel edge is two lines, one pixel apart, with the inner line pulled in by
                // one pixel at its start. For a 40x20 button the bottom edge is drawn at y=19 from
                // x=0 and at y=18 from x=1.
                g.drawLine(0, height - 1, width, height - 1);
                g.drawLine(1, height - 2, width, height - 2);
                g.drawLine(width - 1, 0, width - 1, height);
                g.drawLine(width - 2, 1, width - 2, height);

                g.setColor(shaddow.darker());
                g.drawLine(0, 0, width - 1, 0);
                g.drawLine(0, 1, width - 2, 1);
                g.drawLine(0, 0, 0, height - 1);
                g.drawLine(1, 0, 1, height - 2);
            } else
            {
                // not pushed
                g.setColor(background);
                g.fillRect(0, 0, width, height);

                g.setColor(shaddow);
                g.drawLine(0, height - 1, width, height - 1);
                g.drawLine(1, height - 2, width, height - 2);
                g.drawLine(width - 1, 0, width - 1, height);
                g.drawLine(width - 2, 1, width - 2, height);

                g.setColor(highlight);
                g.drawLine(0, 0, width - 1, 0);
                g.drawLine(0, 1, width - 2, 1);
                g.drawLine(0, 0, 0, height - 1);
                g.drawLine(1, 0, 1, height - 2);
            }
        }

    }

    private static final long serialVersionUID = 42L;

    /**
     * Cancel button ID
     */
    public static final int b_Cancel = 1;

    /**
     * OK button ID
     */
    public static final int b_OK = 2;

    /**
     * Stays false while initComponents fills the combo and selects the starting entry. This stops
     * sizesActionPerformed from treating that selection as a user edit.
     */
    private boolean allowActions = true;

    /**
     * Set once the action editor has been shown without an exception, whatever the user did inside
     * it.
     */
    private boolean actionsEdited = false;

    /**
     * Only OKActionPerformed changes this. Cancel, the cancel key listener and closing the window
     * all leave it at b_Cancel.
     */
    private int exitButton = b_Cancel;

    private SiteBase site;

    /**
     * True after either size path has run. It gates the range check in OKActionPerformed and is
     * reset when getAttributes loads the starting values.
     */
    private boolean sizeChanged;

    /**
     * Decides whether the color row is laid out. Without it the actions row moves up from grid row
     * 3 to row 2.
     */
    private boolean showPresentationMode;

    /**
     * Holds the result of clone() on the site's actions rather than the site's own reference, and
     * this object is what ActionEditor edits.
     */
    private EventListener actions;

    private Color presentationColor = Color.black;

    /**
     * Working width and height. They are not range-checked until OK, and Cancel does not reset
     * them.
     */
    private int hSize;

    private int vSize;

    /**
     * Its background always shows presentationColor.
     */
    private ColorButton colorButton = new ColorButton(this);

    private WholeNumberField horizontalTextField = new WholeNumberField();

    /**
     * Indices 0 to 6 are looked up in SiteBase.getStandardProjectSizes(). Index 7 is the custom
     * entry, which leaves the size to the text fields.
     */
    private JComboBox sizes = new JComboBox();

    private WholeNumberField verticalTextField = new WholeNumberField();

    /**
     * Constructs the dialog with the desired parameters <br>
     *
     * @param site Site
     * @param pane Component the window pops up over
     * @param showPresentationMode boolean Presentation mode is selected
     */
    public ProjectOptions(final SiteBase site, final Container pane, final boolean showPresentationMode)
    {
        // Only stores the inputs. The widgets and starting values come from initComponents, which
        // has to run before the dialog is shown.
        super(site.getFrame(), true);
        this.site = site;
        this.showPresentationMode = showPresentationMode; // NOPMD
    }

    /**
     * Pops up the actions dialog <br>
     *
     * @param e ActionEvent
     */
    public void actionsButtonActionPerformed(final ActionEvent e)
    {
        final ActionEditor dialog = new ActionEditor(site);
        try
        {
            // The editor is given the cloned list, so its changes reach the site only if the
            // caller applies getActions.
            dialog.initComponents(actions);
            dialog.setLocation(site.getSitePane());
            Utils.showDialogPause();
            dialog.setVisible(true);
            // Runs after setVisible returns, so it records that the editor was opened, not whether
            // anything in it was changed.
            actionsEdited = true;
        } catch (final Exception ex)
        {
            // On any exception the error is reported and actionsEdited keeps its previous value.
            MyException.reportError(ex, this, MyException.oom);
        }
    }

    /**
     * Indicates whether actions were edited in this dialog <br>
     *
     * @return boolean - actions were edited
     */
    public boolean actionsEdited()
    {
        return actionsEdited;
    }

    /**
     * Closes the dialog, leaving the exit button at <CODE>b_Cancel</CODE> <br>
     *
     * @param e ActionEvent
     */
    public void CancelActionPerformed(final ActionEvent e)
    {
        // exitButton is not touched here, so a cancelled dialog reports b_Cancel. The window
        // listener and the cancel key listener both end up here.
        setVisible(false);
        dispose();
        Platform.restoreMenuHotkeys();
    }

    /**
     * Sets up custom color for presentations <br>
     *
     * @param e ActionEvent
     */
    public void colorButtonActionPerformed(final ActionEvent e)
    {
        final ColorPicker picker = new ColorPicker(site);

        try
        {
            // The picker starts from the current working color, not from the site's color.
            picker.initComponents(Local.get("dlgProjectOptionsColorTitle"), presentationColor);
            Utils.setLocationRelativeTo(picker, this);
            Utils.showDialogPause();
            picker.setVisible(true);
            // Only b_OK from the picker commits the color. Any other result keeps the previous
            // color and button background.
            if (picker.getButton() == ColorPicker.b_OK)
            {
                presentationColor = picker.getColor();
                colorButton.setBackground(presentationColor);
            }
        } catch (final Exception ex)
        {
            // A failure leaves presentationColor and the button background as they were.
            MyException.reportError(ex, this, MyException.oom);
        }
    }

    /**
     * Builds a one-cell GridBagConstraints that never stretches. The margins come in as left, top,
     * right, bottom but Insets takes top, left, bottom, right. For example, constraints(0, 0,
     * WEST, 5, 5, 5, 0) gives 5 pixels on the left, top and right and none at the bottom.
     */
    private GridBagConstraints constraints(
            final int column,
            final int row,
            final int anchor,
            final int left,
            final int top,
            final int right,
            final int bottom)
    {
        final GridBagConstraints gb = new GridBagConstraints();
        gb.gridx = column;
        gb.gridy = row;
        gb.gridwidth = 1;
        gb.gridheight = 1;
        gb.weightx = 0.0;
        gb.weighty = 0.0;
        gb.anchor = anchor;
        gb.fill = GridBagConstraints.NONE;
        gb.insets = new Insets(top, left, bottom, right);
        gb.ipadx = 0;
        gb.ipady = 0;

        return gb;
    }

    /**
     * Obtains the action list <br>
     *
     * @return EventListener
     */
    public EventListener getActions()
    {
        // Null until initComponents has run getAttributes.
        return actions;
    }

    private void getAttributes()
    {
        // Loads the working values from the site. sizeChanged is cleared so that loading is not
        // counted as an edit.
        actions = (EventListener) site.getSiteActions().clone();
        hSize = site.getProjectWidth();
        vSize = site.getProjectHeight();
        sizeChanged = false;
    }

    /**
     * Returns <CODE>b_Cancel</CODE> or <CODE>b_OK</CODE> indicating which button was used to
     * leave the window <br>
     *
     * @return int - button pushed by the user
     */
    public int getButton()
    {
        return exitButton;
    }

    /**
     * Obtains the custom color for presentations <br>
     *
     * @return Color
     */
    public Color getPresentationColor()
    {
        return presentationColor;
    }

    /**
     * Obtains the site dimensions <br>
     *
     * @return Dimension
     */
    public Dimension getSiteSize()
    {
        // Builds a new Dimension from the working values on each call. After Cancel it can hold
        // unchecked or out-of-range numbers.
        return new Dimension(hSize, vSize);
    }

    /**
     * Updates the size attribute as the user types <br>
     *
     * @param e KeyEvent
     */
    public void horizontalTextFieldKeyReleased(final KeyEvent e)
    {
        // Runs on every key release, so typing "640" sets hSize to 6, then 64, then 640, and each
        // step marks the size as changed. An empty or blank field is skipped, and hSize keeps its
        // last parsed value.
        String sizeString = horizontalTextField.getText();
        if (sizeString != null)
        {
            sizeString = sizeString.trim();
            if (sizeString.length() > 0)
            {
                try
                {
                    // parseInt accepts a leading minus sign, so zero or negative widths get
                    // through here and are checked only in OKActionPerformed. Text too large for
                    // an int throws and takes the error path.
                    final int size = Integer.parseInt(sizeString);
                    hSize = size;
                    sizeChanged = true;
                    // Moves the combo to the matching standard entry or to custom. Selecting an
                    // entry can fire sizesActionPerformed, which rewrites both fields with the
                    // same numbers.
                    setSelectedSize();
                } catch (final NumberFormatException nfe)
                {
                    // For text that will not parse, an error dialog with a single OK option is
                    // shown and hSize is left unchanged.
                    Session.logIgnoredException(nfe);
                    final String[] options =
                    {Local.get("dlgAllOKButton")};
                    Utils.showDialogPause();
                    JOptionPane.showOptionDialog(
                            this,
                            Local.get("errE17"),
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

    /**
     * Builds and lays out every widget first and only then loads the starting values. allowActions
     * is false the whole time, so selections made while loading are not taken as user edits.
     */
    public void initComponents() throws Exception
    {
        allowActions = false;
        final JLabel sizeCaption = new JLabel();
        sizeCaption.setText(Local.get("dlgProjectOptionsSizeLabel"));

        sizes.setToolTipText(Local.get("dlgProjectOptionsSizeToolTip"));
        // These eight entries must line up with the standard size array: entries 0 to 6 are the
        // standard sizes, and the last one is index 7, the literal that setSelectedSize and
        // sizesActionPerformed treat as custom.
        sizes.addItem(Local.get("dlgProjectOptionsSize1Label"));
        sizes.addItem(Local.get("dlgProjectOptionsSize2Label"));
        sizes.addItem(Local.get("dlgProjectOptionsSize3Label"));
        sizes.addItem(Local.get("dlgProjectOptionsSize4Label"));
        sizes.addItem(Local.get("dlgProjectOptionsSize5Label"));
        sizes.addItem(Local.get("dlgProjectOptionsSize6Label"));
        sizes.addItem(Local.get("dlgProjectOptionsSize7Label"));
        sizes.addItem(Local.get("dlgProjectOptionsCustomSizeLabel"));
        // The listener is attached after the items are added, so adding them cannot call
        // sizesActionPerformed.
        sizes.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent e)
            {
                sizesActionPerformed(e);
            }
        });

        final JPanel sizePanel = new JPanel();
        sizePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        sizePanel.add(sizeCaption);
        sizePanel.add(sizes);

        final JLabel hCaption = new JLabel();
        hCaption.setText(Local.get("dlgProjectOptionsHLabel"));
        hCaption.setHorizontalAlignment(SwingConstants.RIGHT);

        horizontalTextField.setToolTipText(Local.get("dlgProjectOptionsHToolTip"));
        horizontalTextField.setPreferredSize(new Dimension(50, 20));
        horizontalTextField.setHorizontalAlignment(SwingConstants.RIGHT);
        Platform.addEditHotkeys(horizontalTextField);
        horizontalTextField.addKeyListener(new KeyAdapter()
        {
            public void keyReleased(final KeyEvent e)
            {
                horizontalTextFieldKeyReleased(e);
            }
        });

        final JLabel vCaption = new JLabel();
        vCaption.setText(Local.get("dlgProjectOptionsVLabel"));
        vCaption.setHorizontalAlignment(SwingConstants.RIGHT);
        verticalTextField.setToolTipText(Local.get("dlgProjectOptionsVToolTip"));
        verticalTextField.setPreferredSize(new Dimension(50, 20));
        verticalTextField.setHorizontalAlignment(SwingConstants.RIGHT);
        Platform.addEditHotkeys(verticalTextField);
        verticalTextField.addKeyListener(new KeyAdapter()
        {
            public void keyReleased(final KeyEvent e)
            {
                verticalTextFieldKeyReleased(e);
            }
        });

        final JPanel hvPanel = new JPanel();
        hvPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        hvPanel.add(hCaption);
        hvPanel.add(horizontalTextField);
        hvPanel.add(vCaption);
        hvPanel.add(verticalTextField);

        final JLabel colorCaption = new JLabel();
        colorCaption.setText(Local.get("dlgProjectOptionsColorLabel"));
        colorCaption.setHorizontalAlignment(SwingConstants.RIGHT);

        colorButton.setPreferredSize(new Dimension(40, 20));
        colorButton.setText("");
        colorButton.setToolTipText(Local.get("dlgProjectOptionsColorToolTip"));
        colorButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent e)
            {
                colorButtonActionPerformed(e);
            }
        });

        final JPanel presentationPanel = new JPanel();
        presentationPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        presentationPanel.add(colorCaption);
        presentationPanel.add(colorButton);

        final JButton actionsButton = new JButton();
        actionsButton.setToolTipText(Local.get("dlgProjectOptionsActionsToolTip"));
        actionsButton.setText(Local.get("dlgProjectOptionsActionsButton"));
        actionsButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent e)
            {
                actionsButtonActionPerformed(e);
            }
        });

        final JPanel actionsPanel = new JPanel();
        actionsPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        actionsPanel.add(actionsButton);

        final JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new GridBagLayout());
        mainPanel.add(sizePanel, constraints(0, 0, GridBagConstraints.WEST, 5, 5, 5, 0));
        mainPanel.add(hvPanel, constraints(0, 1, GridBagConstraints.WEST, 5, 0, 5, 0));
        // The color row exists only in presentation mode, and the actions row takes the next free
        // grid row.
        if (showPresentationMode)
        {
            mainPanel.add(
                    presentationPanel,
                    constraints(0, 2, GridBagConstraints.WEST, 5, 0, 5, 0));
            mainPanel.add(actionsPanel, constraints(0, 3, GridBagConstraints.WEST, 5, 0, 5, 0));
        } else
        {
            mainPanel.add(actionsPanel, constraints(0, 2, GridBagConstraints.WEST, 5, 0, 5, 0));
        }

        final JButton Cancel = new JButton();
        Cancel.setToolTipText(Local.get("dlgProjectOptionsCancelToolTip"));
        Cancel.setText(Local.get("dlgAllCancelButton"));
        Cancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent e)
            {
                CancelActionPerformed(e);
            }
        });

        final JButton OK = new JButton();
        OK.setToolTipText(Local.get("dlgProjectOptionsOKToolTip"));
        OK.setText(Local.get("dlgAllOKButton"));
        OK.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent e)
            {
                OKActionPerformed(e);
            }
        });
        // Called after both labels are set, so the shared size fits the wider localized text.
        sameSize(Cancel, OK);

        final ActionListener cancelKeyListener = new ActionListener()
        {
            public void actionPerformed(final ActionEvent e)
            {
                CancelActionPerformed(e);
            }
        };
        // Gives Platform the OK button and a listener that cancels.
        Platform.setStandardBindings(this, OK, cancelKeyListener);

        final JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        // Draws a one-pixel gray line along the top of the button row only.
        buttonPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.gray));
        buttonPanel.add(Cancel);
        buttonPanel.add(OK);

        setTitle(Local.get("dlgProjectOptionsTitle"));
        getContentPane().setLayout(new BorderLayout(5, 5));
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(final WindowEvent e)
            {
                thisWindowClosing(e);
            }
        });

        // Sets the application icon at the top of the window
        final Frame frame = JOptionPane.getFrameForComponent(this);
        // The owning frame's icon is replaced only on Windows and only when a frame is found.
        if ((frame != null) && (Platform.getOS() == Platform.osWindows))
        {
            frame.setIconImage(WolfBase.getApplicationIcon().getImage());
        }

        pack();
        pack();

        // Starting values are loaded after layout and while allowActions is still false. This
        // keeps the combo selection in setSelectedSize from setting sizeChanged to true.
        getAttributes();
        setSelectedSize();
        presentationColor = site.getPresentationColor();
        colorButton.setBackground(presentationColor);
        setTextEditSizes();
        // From here on, combo choices and key releases update the working size.
        allowActions = true;
    }

    /**
     * Checks the size and, if it is legal, closes the dialog with <CODE>b_OK</CODE> <br>
     *
     * @param e ActionEvent
     */
    public void OKActionPerformed(final ActionEvent e)
    {
        // The limits apply only to an edited size, so an unchanged out-of-range site size is
        // accepted. For example, with hSize 50 and vSize 600 an error is reported, hSize is
        // clamped to 80, vSize stays 600, both fields are refreshed and the dialog stays open. A
        // second OK then passes.
        if (sizeChanged)
        {
            if ((hSize < 80) || (hSize > 1280) || (vSize < 40) || (vSize > 1024))
            {
                MyException.reportError(null, this, MyException.badSize);
                hSize = Math.min(Math.max(hSize, 80), 1280);
                vSize = Math.min(Math.max(vSize, 40), 1024);
                setTextEditSizes();
                return;
            }
        }
        // This is the only place that sets b_OK, and it is reached only when the size is unchanged
        // or within 80 to 1280 by 40 to 1024.
        exitButton = b_OK;
        setVisible(false);
        dispose();
        Platform.restoreMenuHotkeys();
    }

    /**
     * Gives both components the larger preferred width and the larger preferred height. For
     * example, 70x25 and 60x26 both become 70x26.
     */
    private void sameSize(final JComponent c1, final JComponent c2)
    {
        final int width = Math.max(c1.getPreferredSize().width, c2.getPreferredSize().width);
        final int height = Math.max(c1.getPreferredSize().height, c2.getPreferredSize().height);
        final Dimension size = new Dimension(width, height);
        c1.setPreferredSize(size);
        c2.setPreferredSize(size);
    }

    private void setSelectedSize()
    {
        // Defaults to the custom entry. The loop picks the first standard size that matches both
        // width and height.
        int index = 7;
        final Dimension[] standardSizes = SiteBase.getStandardProjectSizes();
        for (int i = 0; i < standardSizes.length; i++)
        {
            if ((hSize == standardSizes[i].width) && (vSize == standardSizes[i].height))
            {
                index = i;
                break;
            }
        }
        // This can fire sizesActionPerformed. While allowActions is true it rewrites the fields
        // with the same numbers, or does nothing when the index is 7.
        sizes.setSelectedIndex(index);
    }

    private void setTextEditSizes()
    {
        // Setting text programmatically does not produce key events, so this does not call the
        // key-release handlers again.
        horizontalTextField.setText(Integer.toString(hSize));
        verticalTextField.setText(Integer.toString(vSize));
    }

    /**
     * Updates size if a standard size was selected <br>
     *
     * @param e ActionEvent
     */
    public void sizesActionPerformed(final ActionEvent e)
    {
        // Events that arrive while the dialog is loading are ignored, and so is the custom entry.
        // Choosing custom keeps the current numbers for the user to overwrite.
        if (allowActions && (sizes.getSelectedIndex() < 7))
        {
            sizeChanged = true;
            final Dimension[] standardSizes = SiteBase.getStandardProjectSizes();
            final int index = sizes.getSelectedIndex();
            // Relies on the first seven combo entries being in the same order as the array.
            hSize = standardSizes[index].width;
            vSize = standardSizes[index].height;
            setTextEditSizes();
        }
    }

    /**
     * Indicates whether the size was edited <br>
     *
     * @return boolean - size was edited
     */
    public boolean sizeChanged()
    {
        return sizeChanged;
    }

    void thisWindowClosing(final WindowEvent e)
    {
        // Closing the window counts as Cancel.
        CancelActionPerformed(null);
    }

    /**
     * Updates the size attribute as the user types <br>
     *
     * @param e KeyEvent
     */
    public void verticalTextFieldKeyReleased(final KeyEvent e)
    {
        // Works like horizontalTextFieldKeyReleased but for vSize, with its own error message key.
        // A blank field is skipped, and text that will not parse leaves vSize unchanged.
        String sizeString = verticalTextField.getText();
        if (sizeString != null)
        {
            sizeString = sizeString.trim();
            if (sizeString.length() > 0)
            {
                try
                {
                    final int size = Integer.parseInt(sizeString);
                    vSize = size;
                    sizeChanged = true;
                    setSelectedSize();
                } catch (final NumberFormatException nfe)
                {
                    Session.logIgnoredException(nfe);
                    final String[] options =
                    {Local.get("dlgAllOKButton")};
                    Utils.showDialogPause();
                    JOptionPane.showOptionDialog(
                            this,
                            Local.get("errE14"),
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
