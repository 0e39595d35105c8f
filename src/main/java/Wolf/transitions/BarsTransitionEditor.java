/*
 * Adds a Swing editor for the bar wipe's time and direction, plus clipboard copy and paste of
 * those two values. getPanel builds a fresh panel around widgets kept in fields and calls
 * setValues to load them from transitionTime and direction. closePanel writes the widgets back,
 * turning seconds into milliseconds. Edits in the widgets enable the owner, which must be a
 * TransitionActionEditor. readObject and pasteObject refresh the widgets after loading, so the
 * panel shows what was read.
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

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

import localization.Local;
import localization.LocalizationKeys;

/** A BarsTransitionEditor is an BarsTransition that can be configured. */

public class BarsTransitionEditor extends BarsTransition implements 
  TransitionEditorInterface, LocalizationKeys
{
  /**
   * These widgets outlive each panel that getPanel builds, so their values and listeners carry
   * over between calls.
   */
  private RealNumberField rateField = new RealNumberField();
  private JRadioButton verticalRadioButton = new JRadioButton();
  private JRadioButton horizontalRadioButton = new JRadioButton();
  /**
   * Set once getPanel has attached listeners, so later calls do not attach them again.
   */
  private boolean listenersAdded = false;

/** Constructs a BarsTransitionEditor.  This default constructor should only be called by 
  * getTransition().
  * 
  **/

public BarsTransitionEditor()
{
}

// see TransitionEditorInterface for documentation

protected BarsTransitionEditor(SiteBase site, TransitionAction owner)
{
  super(site, owner);
}

// see TransitionEditorInterface for documentation

public Object clone() {
  BarsTransitionEditor that = (BarsTransitionEditor)(super.clone());
  // The copy gets its own widgets, since a Swing component can sit in only one container.
  // listenersAdded is false so that its first getPanel adds listeners to them.
  that.rateField = new RealNumberField();
  that.verticalRadioButton = new JRadioButton();
  that.horizontalRadioButton = new JRadioButton();
  that.listenersAdded = false;
  that.rateField.setValue(this.rateField.getValue());
  that.verticalRadioButton.setSelected(this.verticalRadioButton.isSelected());
  that.horizontalRadioButton.setSelected(this.horizontalRadioButton.isSelected());
  return that;
}

// see TransitionEditorInterface for documentation

public boolean closePanel()
{
  // Seconds become whole milliseconds by truncation: 2.5 gives 2500 and 0.0015 gives 1.
  transitionTime = (int)(rateField.getValue() * 1000);
  // If neither button is selected, the direction stays as it was.
  if (verticalRadioButton.isSelected())
    direction = BarsTransition.VERTICAL;
  else if (horizontalRadioButton.isSelected())
    direction = BarsTransition.HORIZONTAL;
  return true;
}

/**
 * Single-cell form of the full constraints helper.
 */
private GridBagConstraints constraints(int column, int row, int anchor, int left, int top, int right, int bottom)
{
  return constraints(column, row, 1, 1, anchor, left, top, right, bottom);
}

/**
 * Weights of 0 and fill NONE keep each component at its preferred size.
 */
private GridBagConstraints constraints(int column, int row, int gridWidth, int gridHeight,
    int anchor, int left, int top, int right, int bottom)
{
  GridBagConstraints gb = new GridBagConstraints();
  gb.gridx = column;
  gb.gridy = row;
  gb.gridwidth = gridWidth;
  gb.gridheight = gridHeight;
  gb.weightx = 0.0;
  gb.weighty = 0.0;
  gb.anchor = anchor;
  gb.fill = GridBagConstraints.NONE;
  // Insets takes top, left, bottom, right, so the parameters are reordered here.
  gb.insets = new Insets(top, left, bottom, right);
  gb.ipadx = 0;
  gb.ipady = 0;
  return gb;
}

// see TransitionEditorInterface for documentation

public void copyObject(StringBuffer out)
{
  ScrapOutputFrame workFrame = new ScrapOutputFrame(out, key());
  // Time is written before direction, the order in which pasteObject reads them.
  workFrame.writeInt(transitionTime);
  workFrame.writeInt(direction);
  workFrame.close();
}

// see TransitionEditorInterface for documentation

public TransitionInterface getTransition(SiteBase site, TransitionAction owner)
{
  return new BarsTransitionEditor(site, owner);
}

// see TransitionEditorInterface for documentation

public JPanel getPanel(SiteBase site)
{
  this.site = site;
  JLabel rateLabel1 = new JLabel();
  rateLabel1.setText(Local.get("tranAllRateLabel"));
  rateLabel1.setForeground(Color.black);
  rateLabel1.setToolTipText(Local.get("tranAllRateToolTip"));
  rateField.setRange(0.0, Double.MAX_VALUE);
  rateField.setHorizontalAlignment(SwingConstants.RIGHT);
  rateField.setToolTipText(Local.get("tranAllRateToolTip"));
  rateField.setPreferredSize(new Dimension(40, 20));
  Platform.addEditHotkeys(rateField);
  // The owner is cast only when an event arrives, so it must be a TransitionActionEditor by then,
  // and setOwner changes which owner these listeners enable.
  if (!listenersAdded)
  rateField.addKeyListener(new KeyAdapter() {
    public void keyReleased(KeyEvent e)
    {
      ((TransitionActionEditor)owner).setEnabled(true);
    }});
  JLabel rateLabel2 = new JLabel();
  rateLabel2.setText(Local.get("tranAllRateLabel2"));
  rateLabel2.setForeground(Color.black);
  rateLabel2.setToolTipText(Local.get("tranAllRateToolTip"));
  JPanel ratePanel = new JPanel();
  ratePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
  ratePanel.add(rateLabel1);
  ratePanel.add(rateField);
  ratePanel.add(rateLabel2);
  verticalRadioButton.setText(Local.get("tranAllVerticalRadioButton"));
  if (!listenersAdded)
  verticalRadioButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        ((TransitionActionEditor)owner).setEnabled(true);
      }
    }
  );
  horizontalRadioButton.setText(Local.get("tranAllHorizontalRadioButton"));
  if (!listenersAdded)
  horizontalRadioButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        ((TransitionActionEditor)owner).setEnabled(true);
      }
    }
  );
  listenersAdded = true;
  JPanel buttonPanel = new JPanel();
  buttonPanel.setLayout(new GridBagLayout());
  // Horizontal is placed in row 0, above vertical in row 1.
  buttonPanel.add(verticalRadioButton, constraints(0, 1,
      GridBagConstraints.WEST, 0, 0, 0, 0));
  buttonPanel.add(horizontalRadioButton, constraints(0, 0,
      GridBagConstraints.WEST, 0, 0, 0, 0));
  // A new group is made for each panel; it keeps at most one of the two buttons selected.
  ButtonGroup directionGroup = new ButtonGroup();
  directionGroup.add(verticalRadioButton);
  directionGroup.add(horizontalRadioButton);
  // Values are loaded after the buttons join the group, so selecting one clears the other.
  setValues();
  JPanel panel = new JPanel();
  panel.setLayout(new GridBagLayout());
  panel.add(ratePanel, constraints(0, 0, GridBagConstraints.WEST, 0, 0, 0, 0));
  panel.add(buttonPanel, constraints(0, 1, GridBagConstraints.WEST, 0, 0, 0, 0));
  return panel;
}

// see TransitionEditorInterface for documentation

public void pasteObject(ScrapInputFrame in)
{
  // Reads in the order copyObject writes: time, then direction.
  transitionTime = in.readInt();
  direction = in.readInt();
  setValues();
}

// see TransitionEditorInterface for documentation

public void readObject(InputFrame in) throws IOException
{
  super.readObject(in);
  setValues();
}

// see TransitionEditorInterface for documentation

public void setOwner(TransitionAction owner)
{
  this.owner = owner;
}

// see TransitionEditorInterface for documentation

public void setValues()
{
  // Milliseconds to seconds: 4000 shows as 4.0.
  rateField.setValue(transitionTime / 1000.0);
  // A direction that matches neither constant leaves both buttons as they were.
  switch (direction)
  {
  case BarsTransition.VERTICAL:
    verticalRadioButton.setSelected(true);
    break;
  case BarsTransition.HORIZONTAL:
    horizontalRadioButton.setSelected(true);
    break;
  }
}

// see TransitionEditorInterface for documentation

public String toString()
{
  return Local.get("tranBarsTitle");
}

}
