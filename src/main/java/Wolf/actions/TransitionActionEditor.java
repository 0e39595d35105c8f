package Wolf.actions;

import Wolf.scraps.ScrapInputFrame;
import Wolf.scraps.ScrapOutputFrame;
import Wolf.site.SiteAction;
import Wolf.site.SiteBase;
import Wolf.transitions.TransitionEditorInterface;
import Wolf.transitions.TransitionManager;

import BriteRia.ActionEditor;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import localization.Local;
import localization.LocalizationKeys;

/**
 * ProjectAction objects define comportment for any input events on a custom
 * page or for a Web display. The complete ProjectAction is defined by a list of
 * sub actions which define the comportment more specifically. This class
 * is responsible for implementing the TransitionActionEditor class.
 */
public class TransitionActionEditor extends TransitionAction implements ProjectActionEditor, LocalizationKeys {
    /**
     * This stays null until getPanel runs, which is why setEnabled tests it.
     */
    private ActionEditor dialog;
    // Keep track of the current transition panel number.  If the current index is >= 0
    // then the number is defined as a index intot he transition combo box.  If the index
    // is -1, then the current transition is set to some other value.
    private int transitionIndex = -1;
    // Tthe main subpanel of the dialog box
    private JPanel componentPanel;
    /** Enable project action with associated checkbox */
    private JCheckBox enableCheckBox = new JCheckBox();
    // The combo box for selecting the transition type
    private JComboBox transitionComboBox;
    // The current transition subpanel panel
    private JPanel transitionPanel;
    
    /*****
     * Void constructor 
     ****/
    public TransitionActionEditor() {
    }
    
    /*****
     * Constructor for TransitionActionEditor
     * 
     * @param project The {@link SiteBase} upon which this {@link TransitionActionEditor}
     * is based.
     ****/
    public TransitionActionEditor(SiteBase project, SiteAction action) {
        super(project, action);
    }    
  
    //================================================================
    // clone(), used to copy objects when the user specifies folder
    // management of actions.
    //================================================================  
    /*****
     * Clone object
     * 
     * @return New TransitionActionEditor copied from this object
     ****/
    public Object clone() {
        TransitionActionEditor that = (TransitionActionEditor) super.clone();
        // This gets its own checkbox, which starts unselected, so the next line selects it only
        // when this editor is enabled.
        that.enableCheckBox = new JCheckBox();
        that.setEnabled(enableCheckBox.isSelected());
        // clone the transition
        if (transition != null) {
            // The transition is cloned and re-owned so edits to the copy do not change this
            // action's transition.
            that.transition = (TransitionEditorInterface)transition.clone();
            ((TransitionEditorInterface)that.transition).setOwner(that);
        }
        return that;
    }
    
    /*****
     * Close the panel and save the data
     *
     * @return True if input panel is to be closed
     ****/
    public boolean closePanel() {
        // The transition's own panel may refuse to close, for example on bad input. With no
        // transition, closing is always allowed.
        if (transition != null) {
            return ((TransitionEditorInterface)transition).closePanel();
        }
        return true;
    }
    
    /*****
     * Return a GridBagConstraints record
     * 
     * @param column The X position within column
     * @param row The Y position within row
     * @param anchor The anchor position
     * @params left Space in pixels on the left
     * @params top Space in pixels on the top
     * @params right Space in pixels on the right
     * @params bottom Space in pixels on the bottom
     * @return a GridBagConstraints record
     ****/
    private GridBagConstraints constraints(int column, int row, int anchor, int left, int top, int right, int bottom) {
        // Insets takes (top, left, bottom, right). For example, constraints(0, 2, WEST, 5, 10, 0,
        // 0) gives left 5 and top 10.
        GridBagConstraints gb = new GridBagConstraints();
        gb.gridx = column;
        gb.gridy = row;
        gb.gridwidth = 1;
        gb.gridheight = 1;
        gb.weightx = 0;
        gb.weighty = 0;
        gb.anchor = anchor;
        gb.fill = GridBagConstraints.NONE;
        gb.insets = new Insets(top, left, bottom, right);
        gb.ipadx = 0;
        gb.ipady = 0;
        return gb;
    }
    
    /*****
     * Write this object to scrap
     * 
     * @param out For receiving persistent data
     * @param files Used for files
     ****/
    public void copyObject(StringBuffer out, Vector files) {
        // A transition must be set. It writes its own sub-frame inside this frame, and pasteObject
        // looks that sub-frame up by kind key.
        ScrapOutputFrame workFrame = new ScrapOutputFrame(out, key());
        ((TransitionEditorInterface)transition).copyObject(out);
        workFrame.close();
    }    
    
    /**
     * Return a new instance of the action object, which is edited by the
     * user to define the action. The {@link SiteBase} object is used to
     * as part of the internally implemented action.
     * 
     * @param project Reference to the {@link SiteBase} object for the project
     * @param action Reference to {@link SiteAction}
     *
     * @return New instance of a TransitionActionEditor object
     */
    public ProjectAction getAction(SiteBase project, SiteAction action) {
        // Both the project and the hosting SiteAction are kept in the new editor.
        return new TransitionActionEditor(project, action);
    }
    
    /*****
     * Return show panel for editing actions
     * 
     * @param site Reference to the {@link SiteBase} object for the project
     * @param editor Reference to the {@link ActionEditor} dialog
     * @return Panel to be displayed in the {@link ActionEditor} dialog
     ****/
    public JPanel getPanel(SiteBase site, ActionEditor editor) {
        // save reference to site
        this.site = site;
        dialog = editor;
        enableCheckBox.setText(Local.get("actnAllEnableCheckBox"));
        enableCheckBox.setToolTipText(Local.get("actnAllEnableToolTip"));
        // User clicks reach the dialog here. Changes made in code go through setEnabled.
        ActionListener[] oldListeners = enableCheckBox.getActionListeners();
        for (int i = 0; i < oldListeners.length; i++) {
            enableCheckBox.removeActionListener(oldListeners[i]);
        }
        enableCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // notify the dialog that the action checkbox has changed
                dialog.enabledStatusChanged();
            }
        });
        JLabel transitionLabel = new JLabel();
        transitionLabel.setText(Local.get("actnTransitionTransitionLabel"));
        // the combo box
        transitionComboBox = new JComboBox();
        // add an entry for each transition type
        Vector transitions = TransitionManager.getTransitions();
        // The combo box entries follow the manager's order, so a combo index is also an index into
        // the transition list. transitionIndex relies on this.
        for (int i = 0; i < transitions.size(); i++) {
            TransitionEditorInterface transition = (TransitionEditorInterface)transitions.elementAt(i);
            transitionComboBox.addItem(transition);
        }
        JPanel transitionComboBoxPanel = new JPanel();
        transitionComboBoxPanel.setLayout(new FlowLayout());
        transitionComboBoxPanel.add(transitionLabel); 
        transitionComboBoxPanel.add(transitionComboBox);
        // the main subpanel
        componentPanel = new JPanel();
        componentPanel.setLayout(new GridBagLayout());
        componentPanel.add(enableCheckBox, constraints(0, 0, GridBagConstraints.WEST, 0, 0, 0, 0));
        // add transition caption and combo box for definition of the transition
        componentPanel.add(transitionComboBoxPanel, constraints(0, 1, GridBagConstraints.WEST,0,10,0, 0));  
        // if the action already has a transition, find its index
        if (transitionIndex < 0 && transition != null) {
            // identify the transition
            for (int i = 0; i < transitions.size(); i++) {
                // Kinds are matched by key because the action's transition is a separate instance
                // from the list entry.
                TransitionEditorInterface transitionStub = (TransitionEditorInterface)transitions.elementAt(i);
                if (transitionStub.key().equals(transition.key())) {
                    // select the proper entry
                    transitionIndex = i;
                    // The first kind with a matching key is taken.
                    break;
                }
            }
        }
        // if the action has a transition associated with it
        if (transitionIndex >= 0 && transition != null) {
            // fill in the transition back correctly
            transitionComboBox.setSelectedIndex(transitionIndex);
            // establish the subpanel for taking input parameters for this transition
            transitionPanel = ((TransitionEditorInterface) transition).getPanel(site);
            // Row 2 holds the transition's own settings. When no kind matched, the first
            // registered kind replaces the transition, so at least one kind must exist.
            componentPanel.add(transitionPanel, constraints(0, 2, GridBagConstraints.WEST, 5, 10, 0, 0));
        }
        else setTransitionPanel(0);
        // establish a listener so that we get selection change events
        transitionComboBox.addActionListener(new ActionListener() {
            // The listener is added only after the initial selection, so setSelectedIndex above
            // does not fire it.
            public void actionPerformed(ActionEvent e) {
                // switch to the selected transition
                transitionComboBoxActionPerformed(e);
            }
        });        
        // create the main panel
        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.LEFT));
        panel.add(componentPanel);
        // finished
        return panel;
    }
    
    /*****
     * Return the enable action status
     *
     * @return True if enabled
     ****/
    public boolean isEnabled() {
        return enableCheckBox.isSelected();
    }

    //================================================================
    // pasteObject(), used to paste objects ito folder management.
    //================================================================  
    /*****
     * Return true for successful completion
     * 
     * @param in For receiving persistent data
     ****/
    public boolean pasteObject(ScrapInputFrame in) {
        // Unlike readObject, the first kind with a sub-frame wins here and the search stops.
        ScrapInputFrame thisFrame = in.findFrame(key());
        Vector transitionKinds = TransitionManager.getTransitions();
        for (int index = 0; index < transitionKinds.size(); index++) {
            TransitionEditorInterface transitionKind = (TransitionEditorInterface)transitionKinds.elementAt(index);
            ScrapInputFrame workFrame = thisFrame.findFrame(transitionKind.key());
            if (workFrame != null) {
                // have the current state for the appropriate implemented transition state
                transition = transitionKind.getTransition(site, this);
                // restore the state read from the input
                ((TransitionEditorInterface)transition).pasteObject(workFrame);
                // finished
                setEnabled(true);
                return true;
            }
        }
        // With no matching sub-frame, the transition and enabled state are left unchanged.
        return false;
    }
    
    /*****
     * Set the enabled status of this action
     * 
     * @param enabled Boolean value from enable checkbox
     ****/
    public void setEnabled(boolean enabled) {
        // The dialog is notified only on a real change, and only once getPanel has supplied a
        // dialog.
        if (enabled != enableCheckBox.isSelected()) {
            enableCheckBox.setSelected(enabled);
            if (dialog != null) dialog.enabledStatusChanged();
        }
    }
    
    /*****
     * Set a transition panel for the action
     * 
     * @param index Index for the current position in the menu
     *****/
  public void setTransitionPanel(int index) {
           // Reselecting the current index does nothing, so the transition and its entered
           // settings survive.
           if (index != transitionIndex) {
                // remove the current selected panel from the component panel
                if (transitionPanel != null) {
                    // The old panel is removed first so only one transition panel occupies row 2.
                    componentPanel.remove(transitionPanel);
                    transitionPanel = null;
                }
                // set the current transition stub editor page
                Vector transitions = TransitionManager.getTransitions();
                // The index must lie within the manager's list. Choosing a kind always builds a
                // new transition with default state.
                TransitionEditorInterface transitionStub = (TransitionEditorInterface)transitions.elementAt(index);
                // construct the transition interface for this action
                transition = (TransitionEditorInterface)transitionStub.getTransition(site, this);
                // establish the subpanel for taking input parameters for this transition
                transitionPanel = ((TransitionEditorInterface)transition).getPanel(site);
                // add the new panel to the component panel
                componentPanel.add(transitionPanel, constraints(0, 2, GridBagConstraints.WEST, 5, 10, 0, 0));
                // The layout must be redone to show the newly added panel.
                transitionPanel.revalidate();
                // save the current index information
                transitionIndex = index;
            }
  }
    
    /*****
     * Returns the title for this action object which is displayed
     * in the list of available actions on the Web page editor popup menu.
     * 
     * @return Title of this project object
     ****/
    public String toString() {
        return Local.get("actnTransitionTitle");
    }

    /**
     * Action handeler for transition changes
     * 
     * @param e Action event
     **/
    private void transitionComboBoxActionPerformed(ActionEvent e) {    
        // get the selected index 
        int index = transitionComboBox.getSelectedIndex();
        // The index is -1 when nothing is selected, and that is ignored.
        if (index >= 0) {
            // select the panel
            setTransitionPanel(index);
            // save the parameter pane number
            transitionIndex = index;
            // enable the action
            setEnabled(true);
        }
    }
}
