/*
 * Editable form of the blinds transition that mirrors its settings into Swing widgets: setValues
 * pushes transitionTime (shown in seconds), size and direction into the fields and radio buttons,
 * and closePanel pulls them back. getPanel builds a fresh layout around the same widgets on each
 * call, attaching listeners and the button group only the first time; any edit or button click
 * re-enables the owning TransitionActionEditor. Settings round-trip through scrap text in the
 * order time, size, direction, and through files via the inherited readObject followed by
 * setValues.
 */
package Wolf.transitions;

import Wolf.actions.TransitionAction;
import Wolf.actions.TransitionActionEditor;
import Wolf.io.InputFrame;
import Wolf.scraps.ScrapInputFrame;
import Wolf.scraps.ScrapOutputFrame;
import Wolf.site.SiteBase;
import Wolf.utils.Platform;
import Wolf.widgits.RealNumberField;
import Wolf.widgits.WholeNumberField;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import localization.Local;
import localization.LocalizationKeys;

public class BlindsTransitionEditor
   extends BlindsTransition
   implements TransitionEditorInterface, LocalizationKeys
{

   private RealNumberField rateField;
   private WholeNumberField sizeField;
   private JRadioButton topToBottomRadioButton;
   private JRadioButton leftToRightRadioButton;
   /**
    * Set by the first getPanel call so later calls do not stack duplicate listeners or button
    * groups on the reused widgets.
    */
   private boolean listenersAdded;


/**
 * Blinds transition editor
 */
   public BlindsTransitionEditor ()
   {
      rateField = new RealNumberField();
      sizeField = new WholeNumberField();
      topToBottomRadioButton = new JRadioButton();
      leftToRightRadioButton = new JRadioButton();
   }


   /**
    * The base stores site and owner; getTransition builds new editors through this constructor.
    */
   public BlindsTransitionEditor (
      SiteBase site,
      TransitionAction owner)
   {
      super (site, owner);
      rateField = new RealNumberField();
      sizeField = new WholeNumberField();
      topToBottomRadioButton = new JRadioButton();
      leftToRightRadioButton = new JRadioButton();
   }


/**
 * Copy blinds transition
 */
   public Object clone ()
   {
      // The copy gets its own widgets holding the same values, so the two editors never share
      // Swing components; listenersAdded is reset so the copy's first getPanel wires up the new
      // widgets.
      BlindsTransitionEditor that = (BlindsTransitionEditor) super.clone();
      that.listenersAdded = false;
      that.rateField = new RealNumberField();
      that.sizeField = new WholeNumberField();
      that.topToBottomRadioButton = new JRadioButton();
      that.leftToRightRadioButton = new JRadioButton();
      that.rateField.setValue (this.rateField.getValue());
      that.sizeField.setValue (this.sizeField.getValue());
      that.topToBottomRadioButton.setSelected (this.topToBottomRadioButton.isSelected());
      that.leftToRightRadioButton.setSelected (this.leftToRightRadioButton.isSelected());
      return that;
   }


/**
 * Close panel
 */
   public boolean closePanel()
   {
      // The field holds seconds and the model milliseconds, e.g. 1.5 becomes 1500. If neither
      // radio button is selected, direction keeps its previous value.
      transitionTime = (int) (rateField.getValue() * 1000);
      size = sizeField.getValue();
      if (topToBottomRadioButton.isSelected())
         direction = TOP;
      else if (leftToRightRadioButton.isSelected())
         direction = LEFT;
      return true;
   }


   /**
    * Single-cell form of the helper below.
    */
   private GridBagConstraints constraints (int column, int row, int anchor, int left, int top, int right, int bottom) {
      return constraints (column, row, 1, 1, anchor, left, top, right, bottom);
   }


   /**
    * Cells get no weight and no fill; the insets arguments arrive as left, top, right, bottom and
    * are reordered here to the Insets constructor's top, left, bottom, right.
    */
   private GridBagConstraints constraints (int column, int row, int width, int height, int anchor, int left, int top, int right, int bottom) {
      GridBagConstraints gb = new GridBagConstraints();
      gb.gridx = column;
      gb.gridy = row;
      gb.gridwidth = width;
      gb.gridheight = height;
      gb.weightx = 0.0;
      gb.weighty  = 0.0;
      gb.anchor = anchor;
      gb.fill = GridBagConstraints.NONE;
      gb.insets = new Insets (top, left, bottom, right);
      gb.ipadx = 0;
      gb.ipady = 0;
      return gb;
   }

   public void copyObject (
      StringBuffer out)
   {
      ScrapOutputFrame workFrame;
      // Values follow the key in the fixed order time, size, direction; pasteObject reads them
      // back in that same order.
      workFrame = new ScrapOutputFrame (out, key());

      // transition time
      workFrame.writeInt (transitionTime);

      // size
      workFrame.writeInt (size);

      // direction
      workFrame.writeInt (direction);

      workFrame.close();
   }


/**
 * getTransition
 */
   public TransitionInterface getTransition (
      SiteBase site,
      TransitionAction owner)
   {
      // Returns an editor rather than a plain BlindsTransition, so the new instance can also build
      // its panel.
      return new BlindsTransitionEditor (site, owner);
   }


/**
 * getPanel
 */
   public JPanel getPanel (
      SiteBase site)
   {
      // The widgets are created once in the constructor and reused; only the labels and holder
      // panels are rebuilt on each call.
      this.site = site;

      JLabel rateLabel1 = new JLabel();
      rateLabel1.setText (Local.get ("tranAllRateLabel"));
      rateLabel1.setForeground (Color.black);
      rateLabel1.setToolTipText (Local.get ("tranAllRateToolTip"));

      rateField.setRange (0.0, Double.MAX_VALUE);
      rateField.setHorizontalAlignment (JTextField.RIGHT);
      rateField.setToolTipText (Local.get ("tranAllRateToolTip"));
      rateField.setPreferredSize (new Dimension (40, 20));
      Platform.addEditHotkeys (rateField);
      if (!listenersAdded)
         rateField.addKeyListener (new RateFieldKeyListener (this));

      JLabel rateLabel2 = new JLabel();
      rateLabel2.setText (Local.get ("tranAllRateLabel2"));
      rateLabel2.setForeground (Color.black);
      rateLabel2.setToolTipText (Local.get ("tranAllRateToolTip"));

      JPanel ratePanel = new JPanel();
      ratePanel.setLayout (new FlowLayout (FlowLayout.LEFT));
      ratePanel.add (rateLabel1);
      ratePanel.add (rateField);
      ratePanel.add (rateLabel2);

      JLabel sizeLabel1 = new JLabel();
      sizeLabel1.setText (Local.get ("tranBlindSizeLabel"));
      sizeLabel1.setForeground (Color.black);
      sizeLabel1.setToolTipText (Local.get ("tranBlindSizeToolTip"));

      // A blind must be at least one pixel because updatePage steps its strip loop by size.
      sizeField.setRange (1, Integer.MAX_VALUE);
      sizeField.setHorizontalAlignment (JTextField.RIGHT);
      sizeField.setToolTipText (Local.get ("tranBlindSizeToolTip"));
      sizeField.setPreferredSize (new Dimension (40, 20));
      Platform.addEditHotkeys (sizeField);
      if (!listenersAdded)
         sizeField.addKeyListener (new SizeFieldKeyListener (this));

      JLabel sizeLabel2 = new JLabel();
      sizeLabel2.setText (Local.get ("tranBlindSizeLabel2"));
      sizeLabel2.setForeground (Color.black);
      sizeLabel2.setToolTipText (Local.get ("tranBlindSizeToolTip"));

      JPanel sizePanel = new JPanel();
      sizePanel.setLayout (new FlowLayout (FlowLayout.LEFT));
      sizePanel.add (sizeLabel1);
      sizePanel.add (sizeField);
      sizePanel.add (sizeLabel2);

      topToBottomRadioButton.setText (Local.get ("tranAllHorizontalRadioButton"));
      if (!listenersAdded)
      topToBottomRadioButton.addActionListener (
         new ActionListener()
         {
            // Like the key listeners, both radio listeners require owner to be a
            // TransitionActionEditor.
            public void actionPerformed (ActionEvent e)
            {
               ((TransitionActionEditor) owner).setEnabled (true);
            }
         });
      leftToRightRadioButton.setText (Local.get ("tranAllVerticalRadioButton"));
      if (!listenersAdded)
      leftToRightRadioButton.addActionListener (
         new ActionListener()
         {
            public void actionPerformed (ActionEvent e)
            {
               ((TransitionActionEditor) owner).setEnabled (true);
            }
         });
      JPanel buttonPanel = new JPanel();
      buttonPanel.setLayout (new GridBagLayout());
      buttonPanel.add (topToBottomRadioButton, constraints (0, 0, GridBagConstraints.WEST, 0, 0, 0, 0));
      buttonPanel.add (leftToRightRadioButton, constraints (0, 1, GridBagConstraints.WEST, 0, 0, 0, 0));
      if (!listenersAdded)
      {
         // Grouping makes the two buttons mutually exclusive; it is done once, together with the
         // listeners.
         ButtonGroup directionGroup = new ButtonGroup();
         directionGroup.add (topToBottomRadioButton);
         directionGroup.add (leftToRightRadioButton);
         listenersAdded = true;
      }

      // Load the model values into the widgets before the panel is shown.
      setValues();
      JPanel panel = new JPanel();
      panel.setLayout (new GridBagLayout());
      panel.add (ratePanel, constraints (0, 0, GridBagConstraints.WEST, 0, 0, 0, 0));
      panel.add (sizePanel, constraints (0, 1, GridBagConstraints.WEST, 0, 0, 0, 0));
      panel.add (buttonPanel, constraints (0, 2, GridBagConstraints.WEST, 0, 0, 0, 0));
      return panel;
   }


/**
 * Paste from a scrap how to do the blinds transition
 */
   public void pasteObject (
      ScrapInputFrame in)
   {
      // Reads in the order copyObject wrote: time, size, direction.
      transitionTime = in.readInt();
      size = in.readInt();
      direction = in.readInt();
      setValues();
   }


/**
 * After reading basic blinds transition setup fields
 */
   public void readObject (
      InputFrame in)
   throws IOException
   {
      super.readObject (in);
      // Refresh the widgets with the values just read.
      setValues();
   }


   public void setOwner (
      TransitionAction owner)
   {
      this.owner = owner;
   }


/**
 * Set values
 */
   public void setValues()
   {
      // Milliseconds to seconds, e.g. 2500 becomes 2.5.
      rateField.setValue ((double) transitionTime / 1000.0);
      sizeField.setValue (size);
      // A direction other than TOP or LEFT leaves both buttons as they were.
      switch (direction)
      {
            case TOP:
               topToBottomRadioButton.setSelected (true);
               break;

            case LEFT:
               leftToRightRadioButton.setSelected (true);
               break;
         }
   }


/**
 * Displayable name for list
 */
   public String toString()
   {
      // Shown in the transition list, so it returns the localized title rather than any setting.
      return Local.get ("tranBlindTitle");
   }

}
