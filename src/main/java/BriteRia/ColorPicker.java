/*
 * Dialog that lets the user pick a single colour from a palette chooser. A caller constructs it,
 * calls initComponents with an optional title and the colour to show selected, and then displays
 * it. OK records b_OK and closes the dialog, while Cancel, the cancel key binding and closing the
 * window all leave b_Cancel. The caller should check getButton before using getColor, which reads
 * the chooser's current selection whichever button ended the dialog.
 */
package BriteRia;

import Wolf.WolfBase;
import Wolf.site.SiteBase;
import Wolf.utils.Platform;
import Wolf.widgits.DialogTracker;
import Wolf.widgits.WolfColorChooser;
import Wolf.widgits.WolfColorPalette;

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
import javax.swing.border.EmptyBorder;

import localization.Local;
import localization.LocalizationKeys;

public class ColorPicker extends DialogTracker implements LocalizationKeys {
    private static final long serialVersionUID = 42L;
    public static final int b_Cancel = 1;

    public static final int b_OK = 2;

    /**
     * Stays b_Cancel unless OKActionPerformed runs.
     */
    private int exitButton = b_Cancel;

    private WolfColorChooser colorChooser = new WolfColorChooser();

    private SiteBase site;

    /**
     * Create a new color picker.
     *
     * @param site The site being edited.
     */
    public ColorPicker(SiteBase site) {
        // The owner frame comes from the applet rather than the site, so site may be null here;
        // initComponents then falls back to a fresh palette.
        super(WolfBase.getApplet().getFrame(), true);
        this.site = site;

    }

    /**
     * Closes without setting exitButton, so getButton keeps returning b_Cancel.
     */
    public void cancelActionPerformed(ActionEvent e) {
        hide();
        setVisible(false);
        dispose();
    }

    /**
     * Short form for a single cell; in this class the fill is always NONE.
     */
    private GridBagConstraints constraints(int column, int row, int anchor, int left, int top, int right, int bottom) {
        return constraints(column, row, 1, 1, anchor, left, top, right, bottom);
    }

    /**
     * Build grid bag constraints. Assumes a standard gridx gridy gridwidth gridheight weightx weighty anchor fill insets ipadx
     * ipady constraint order.
     */
    private GridBagConstraints constraints(int column, int row, int gridWidth, int gridHeight, int anchor, int left, int top,
            int right, int bottom) {
        GridBagConstraints gb = new GridBagConstraints();

        // Save the widget specific standard constraints
        gb.gridx = column;
        gb.gridy = row;
        gb.gridwidth = gridWidth;
        gb.gridheight = gridHeight;
        gb.weightx = 0;
        gb.weighty = 0;
        gb.anchor = anchor;
        gb.fill = GridBagConstraints.NONE;
        // The arguments are reordered into top, left, bottom, right; for example, left 0, top 0,
        // right 0, bottom 5 gives Insets(0, 0, 5, 0), a 5-pixel gap below the label.
        gb.insets = new Insets(top, left, bottom, right);
        gb.ipadx = 0;
        gb.ipady = 0;

        return gb;
    }

    /**
     * Meaningful once the dialog has closed: it is b_OK only if OK was pressed.
     */
    public int getButton() {
        return exitButton;
    }

    /**
     * Get the current colour.
     */
    public Color getColor() {
        // Returns the chooser's live selection, not a value saved on OK, so after Cancel it may
        // differ from the initial colour; check getButton first.
        return colorChooser.getSelectedColor();
    }

    /**
     * Initialize components.
     *
     * @param title Preferred title to get the dialog to have.
     * @param color The initially selected color.
     * @exception Exception Thrown if there is a problem creating the dialog.
     */
    public void initComponents(String title, Color color) throws Exception {
        JLabel colorLabel = new JLabel();
        colorLabel.setText(Local.get("dlgColorPickerColorLabel"));

        // A null site gets a new WolfColorPalette(5) instead of the site's palette.
        if (site != null) {
            colorChooser.setPalette(site.getPalette());
        } else {
            colorChooser.setPalette(new WolfColorPalette(5));
        }

        colorChooser.setPreferredSize(new Dimension(163, 179));
        // The initial colour is selected before the dialog is laid out and shown.
        colorChooser.select(color);

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new GridBagLayout());

        mainPanel.add(colorLabel, constraints(0, 0, GridBagConstraints.WEST, 0, 0, 0, 5));
        // The chooser is centered under the label with no insets.
        mainPanel.add(colorChooser, constraints(0, 1, GridBagConstraints.CENTER, 0, 0, 0, 0));

        mainPanel.setBorder(new EmptyBorder(20, 30, 15, 30));

        JButton cancel = new JButton();
        cancel.setText(Local.get("dlgAllCancelButton"));
        cancel.setToolTipText(Local.get("dlgColorPickerCancelToolTip"));
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelActionPerformed(e);
            }
        });

        JButton OK = new JButton();
        OK.setText(Local.get("dlgAllOKButton"));
        OK.setToolTipText(Local.get("dlgColorPickerOKToolTip"));
        OK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                OKActionPerformed(e);
            }
        });

        sameSize(cancel, OK);

        // Set up some standard keys.
        ActionListener cancelKeyListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelActionPerformed(e);
            }
        };

        // Binds the dialog's standard keys to the OK button and to a listener that routes to
        // cancelActionPerformed.
        Platform.setStandardBindings(this, OK, cancelKeyListener);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.gray));
        buttonPanel.add(cancel);
        buttonPanel.add(OK);

        // Final window layout.
        setTitle(Local.get("dlgColorPickerTitle"));
        getContentPane().setLayout(new BorderLayout(5, 5));
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                thisWindowClosing(e);
            }
        });

        // A non-null title replaces the localized default set above; null keeps the default.
        if (title != null) {
            setTitle(title);
        }

        // Set a custom icon.
        Frame frame = JOptionPane.getFrameForComponent(this);
        // The icon is set on the frame found for this dialog, and only on Windows.
        if (frame != null && Platform.getOS() == Platform.osWindows) {
            frame.setIconImage(WolfBase.getApplicationIcon().getImage());
        }

        pack();
        pack();
    }

    public void OKActionPerformed(ActionEvent e) {
        // Only OK sets b_OK; unlike ButtonStyle, it neither marks the site dirty nor restores the
        // menu hotkeys.
        exitButton = b_OK;
        hide();
        setVisible(false);
        dispose();
    }

    /*  Manage setting the same size on two different components.
     */
    private void sameSize(JComponent c1, JComponent c2) {

        // Set both components to the maximum of either components preferred size.
        int width = Math.max(c1.getPreferredSize().width, c2.getPreferredSize().width);
        int height = Math.max(c1.getPreferredSize().height, c2.getPreferredSize().height);
        Dimension size = new Dimension(width, height);

        c1.setPreferredSize(size);
        c2.setPreferredSize(size);
    }

    /**
     * Handle the window being closed.
     */
    void thisWindowClosing(WindowEvent e) {
        // Closing the window acts as Cancel: exitButton stays b_Cancel.
        setVisible(false);
        dispose();
    }
}
