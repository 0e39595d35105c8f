/*
 * Shows a dialog that asks for a rotation angle in degrees. The constructor turns the radian angle
 * it is given into degrees measured the opposite way round and puts them in the field, and
 * getAngle turns the field back into radians with the same sign flip. OK and Cancel both close
 * through cancelActionPerformed, and only OK changes exitButton to b_OK. The caller constructs the
 * dialog, runs initComponents, shows it, and then checks getButton before it reads getAngle.
 */
package BriteRia;

import Wolf.WolfBase;
import Wolf.site.SiteBase;
import Wolf.utils.Platform;
import Wolf.utils.Utils;
import Wolf.widgits.DialogTracker;
import Wolf.widgits.RealNumberField;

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

/**
 * Pops up the rotate dialog, and let's the user select an angle <br>
 *
 */
public class Rotate extends DialogTracker implements LocalizationKeys
{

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
     * Stays b_Cancel unless OKActionPerformed runs.
     */
    private int exitButton = b_Cancel;

    /**
     * The field's value is in degrees, shown with at most one fraction digit.
     */
    private RealNumberField angleField = new RealNumberField();

    /**
     * Constructs the dialog
     * @param site Site we are dealing with
     * @param angle Angle to display
     */
    public Rotate(final SiteBase site, final double angle)
    {
        super(site.getFrame(), true);
        // Converts the reduced radian angle to degrees and subtracts it from 360. A reduced value
        // of π/2 gives 360 − 90 = 270, and a reduced value of 0 gives 360.
        double degrees = (360 - ((Utils.reduceAngle(angle) * 180) / Math.PI));
        // Subtracts 360 until the value is below 360, so the 360 from a zero angle is shown as 0.
        while (degrees >= 360)
        {
            degrees -= 360;
        }
        angleField.setMaximumFractionDigits(1);
        angleField.setValue(degrees);
    }

    /**
     * Closes the dialog <br>
     *
     * @param e ActionEvent
     */
    public void cancelActionPerformed(final ActionEvent e)
    {
        // Shared close path for both buttons. It does not touch exitButton, so the value OK set is
        // kept.
        hide();
        setVisible(false);
        dispose();
        Platform.restoreMenuHotkeys();
    }

    /**
     * Same helper as in the options dialog. Margins are given as left, top, right, bottom and
     * reordered into Insets(top, left, bottom, right), with no stretching.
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
     * Obtains the entered angle <br>
     *
     * @return double
     */
    public double getAngle()
    {
        // Undoes the constructor's flip. A field value of 270 becomes −270·π/180 = −3π/2, which is
        // then passed through reduceAngle.
        return Utils.reduceAngle((-angleField.getValue() * Math.PI) / 180);
    }

    /**
     * Indicates which button was pressed <br>
     *
     * @return int
     */
    public int getButton()
    {
        return exitButton;
    }

    /**
     * Creates the content pane, including starting values <br>
     * @throws Exception if anything goes wrong <br>
     */
    @SuppressWarnings("PMD.SignatureDeclareThrowsException")
    public void initComponents() throws Exception
    {
        // Lays out a label, the angle field and a second label in one grid row, with OK and Cancel
        // in a right-aligned row below. The Escape and Enter bindings are set after pack.
        final JLabel rotateLabel1 = new JLabel();
        rotateLabel1.setText(Local.get("dlgRotateLabel1"));

        angleField.setToolTipText(Local.get("dlgRotateToolTip"));
        angleField.setPreferredSize(new Dimension(80, 20));
        Platform.addEditHotkeys(angleField);

        final JLabel rotateLabel2 = new JLabel();
        rotateLabel2.setText(Local.get("dlgRotateLabel2"));

        final JPanel mainPanel = new JPanel();
        mainPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
        mainPanel.setLayout(new GridBagLayout());
        mainPanel.add(rotateLabel1, constraints(0, 0, GridBagConstraints.EAST, 0, 0, 5, 0));
        mainPanel.add(angleField, constraints(1, 0, GridBagConstraints.WEST, 0, 0, 5, 0));
        mainPanel.add(rotateLabel2, constraints(2, 0, GridBagConstraints.WEST, 0, 0, 0, 0));

        final JButton cancel = new JButton();
        cancel.setText(Local.get("dlgAllCancelButton"));
        cancel.setToolTipText(Local.get("dlgRotateCancelToolTip"));
        cancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent e)
            {
                cancelActionPerformed(e);
            }
        });

        final JButton OK = new JButton();
        OK.setText(Local.get("dlgAllOKButton"));
        OK.setToolTipText(Local.get("dlgRotateOKToolTip"));
        OK.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent e)
            {
                OKActionPerformed(e);
            }
        });
        // Gives both buttons the larger preferred width and height so they match.
        sameSize(OK, cancel);

        final JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.gray));
        buttonPanel.add(cancel);
        buttonPanel.add(OK);

        setTitle(Local.get("dlgRotateTitle"));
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
        if ((frame != null) && (Platform.getOS() == Platform.osWindows))
        {
            frame.setIconImage(WolfBase.getApplicationIcon().getImage());
        }

        pack();
        pack();

        final ActionListener cancelKeyListener = new ActionListener()
        {
            public void actionPerformed(final ActionEvent e)
            {
                cancelActionPerformed(e);
            }
        };
        Platform.setStandardBindings(this, OK, cancelKeyListener);
    }

    /**
     * Closes the dialog with <CODE>b_OK</CODE> <br>
     *
     * @param e ActionEvent
     */
    private void OKActionPerformed(final ActionEvent e)
    {
        // Set before the shared close path so that b_OK is already in place when the dialog goes
        // away.
        exitButton = b_OK;
        cancelActionPerformed(null);
    }

    private void sameSize(final JComponent c1, final JComponent c2)
    {
        final int width = Math.max(c1.getPreferredSize().width, c2.getPreferredSize().width);
        final int height = Math.max(c1.getPreferredSize().height, c2.getPreferredSize().height);
        final Dimension size = new Dimension(width, height);
        c1.setPreferredSize(size);
        c2.setPreferredSize(size);
    }

    final void thisWindowClosing(final WindowEvent e)
    {
        // Closing the window counts as Cancel.
        cancelActionPerformed(null);
    }
}
