/*
 * Edits the duration that RandomTransition.run hands to whichever transition it picks. The
 * duration appears in seconds in rateField and is stored in transitionTime in milliseconds.
 * getPanel builds the panel and calls setValues, and closePanel converts the entry back.
 * readObject and pasteObject reload the time and refresh the field. copyObject writes a "rand"
 * scrap frame holding one int. Key releases in the field re-enable the owner, cast to
 * TransitionActionEditor.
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
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import localization.Local;
import localization.LocalizationKeys;

/** A RandomTransitionEditor is a RandomTransition that can be configured. */

public class RandomTransitionEditor extends RandomTransition implements
  TransitionEditorInterface, LocalizationKeys
{
  /**
   * The single duration widget, reused by each getPanel call on this instance.
   */
  private RealNumberField rateField = new RealNumberField();
  /**
   * Guards against adding the key listener more than once. Clones reset it because their field is
   * new.
   */
  private boolean listenersAdded;

/** Constructs a RandomTransitionEditor.  This default constructor should only be called by
  * getTransition().
  *
  **/

public RandomTransitionEditor()
{
}

// see TransitionEditorInterface for documentation

public RandomTransitionEditor(SiteBase site, TransitionAction owner)
{
  super(site, owner);
}

// see TransitionEditorInterface for documentation

public Object clone() {
  // RandomTransition.clone already clears current and gives the copy a fresh Random. This clone
  // also replaces the field, so the copy's panel has its own widget, seeded with the displayed
  // value.
  RandomTransitionEditor that = (RandomTransitionEditor)(super.clone());
  that.rateField = new RealNumberField();
  that.listenersAdded = false;
  that.rateField.setValue(this.rateField.getValue());
  return that;
}

// see TransitionEditorInterface for documentation

public boolean closePanel()
{
  // Truncating conversion: 0.75 seconds gives 750 ms, and 1.9999 gives 1999.
  transitionTime = (int)(rateField.getValue() * 1000);
  return true;
}

/**
 * Convenience form that spans a single cell.
 */
private GridBagConstraints constraints(int column, int row, int anchor, int left, int top, int right, int bottom)
{
  return constraints(column, row, 1, 1, anchor, left, top, right, bottom);
}

private GridBagConstraints constraints(int column, int row, int gridWidth, int gridHeight,
    int anchor, int left, int top, int right, int bottom)
{
  // Insets is built as top, left, bottom, right, so the left/top/right/bottom parameters are
  // reordered here. Zero weights and NONE fill leave components at their preferred size.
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
  return gb;
}

// see TransitionEditorInterface for documentation

public void copyObject(StringBuffer out)
{
  // key() is "rand"; the one int written here is the one pasteObject reads.
  ScrapOutputFrame workFrame = new ScrapOutputFrame(out, key());
  workFrame.writeInt(transitionTime);
  workFrame.close();
}

// see TransitionEditorInterface for documentation

public TransitionInterface getTransition(SiteBase site, TransitionAction owner)
{
  // The protected RandomTransition constructor stores site and owner on the new editor.
  return new RandomTransitionEditor(site, owner);
}

// see TransitionEditorInterface for documentation

public JPanel getPanel(SiteBase site)
{
  this.site = site;
  JLabel rateLabel1 = new JLabel();
  rateLabel1.setText(Local.get("tranAllRateLabel"));
  rateLabel1.setForeground(Color.black);
  rateLabel1.setToolTipText(Local.get("tranAllRateToolTip"));
  // Lower bound zero keeps transitionTime from going negative through closePanel.
  rateField.setRange(0.0, Double.MAX_VALUE);
  rateField.setHorizontalAlignment(SwingConstants.RIGHT);
  rateField.setToolTipText(Local.get("tranAllRateToolTip"));
  rateField.setPreferredSize(new Dimension(40, 20));
  Platform.addEditHotkeys(rateField);
  // The flag affects only this statement; the assignment after it always runs. Because owner is
  // read at event time, a later setOwner redirects the listener.
  if (!listenersAdded)
  rateField.addKeyListener(new KeyAdapter() {
    public void keyReleased(KeyEvent e)
    {
      ((TransitionActionEditor)owner).setEnabled(true);
    }});
  listenersAdded = true;
  JLabel rateLabel2 = new JLabel();
  rateLabel2.setText(Local.get("tranAllRateLabel2"));
  rateLabel2.setForeground(Color.black);
  rateLabel2.setToolTipText(Local.get("tranAllRateToolTip"));
  JPanel ratePanel = new JPanel();
  ratePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
  ratePanel.add(rateLabel1);
  ratePanel.add(rateField);
  ratePanel.add(rateLabel2);
  // Shows the current transitionTime in the newly configured field.
  setValues();
  JPanel panel = new JPanel();
  panel.setLayout(new GridBagLayout());
  panel.add(ratePanel, constraints(0, 0, GridBagConstraints.WEST, 0, 0, 0, 0));
  return panel;
}

// see TransitionEditorInterface for documentation

public void pasteObject(ScrapInputFrame in)
{
  // Reads the int that copyObject wrote.
  transitionTime = in.readInt();
  setValues();
}

// see TransitionEditorInterface for documentation

public void readObject(InputFrame in) throws IOException
{
  // RandomTransition.readObject throws IOException when the "time" int is missing, so setValues is
  // skipped and the field keeps its old value.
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
  // 3000 ms shows as 3.0.
  rateField.setValue(transitionTime / 1000.0);
}

// see TransitionEditorInterface for documentation

public String toString()
{
  return Local.get("tranRandomTitle");
}

}
