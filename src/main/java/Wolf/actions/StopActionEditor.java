package Wolf.actions;

import Wolf.io.OutputFrame;
import Wolf.io.RandomAccessOutputStream;
import Wolf.io.ZipOutput;
import Wolf.scraps.ScrapInputFrame;
import Wolf.scraps.ScrapOutputFrame;
import Wolf.site.SiteAction;
import Wolf.site.SiteBase;
import Wolf.utils.MyException;
import Wolf.utils.Session;

import BriteRia.ActionEditor;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import localization.Local;
import localization.LocalizationKeys;

/**
 * ProjectAction objects define comportment for any input events on a custom
 * page or for a Web display. The complete ProjectAction is defined by a list of
 * sub actions which define the comportment more specifically. This class is
 * the editor for the StopAction, whose only setting is whether it is enabled.
 */
public class StopActionEditor extends StopAction implements ProjectActionEditor, LocalizationKeys {
    /** Reference to the {@link ActionEditor} dialog */
    private ActionEditor dialog;
    /** enable prject action with associated checkbox */
    private JCheckBox enableCheckBox = new JCheckBox();
    
    /*****
     * void constructor
     ****/
    public StopActionEditor() {
    }
    
    /*****
     * Constructor for StopActionEditor
     * 
     * @param project Project built for this action
     ****/
    protected StopActionEditor(SiteBase project) {
        // The project is handed to StopAction, which keeps it for the running action.
        super(project);
    }
    
    //================================================================
    // clone(), used to copy objects when the user specifies folder
    // management of actions.
    //================================================================  
    /*****
     * Clone object
     * 
     * @return New StopActionEditor copied from this object
     ****/
    public Object clone() {
        // The checkbox is replaced so that the copy and this editor do not share one checkbox.
        StopActionEditor that = (StopActionEditor) super.clone();
        that.enableCheckBox = new JCheckBox();
        // The new checkbox starts unselected, so this only changes the copy when this action is
        // enabled.
        that.setEnabled(enableCheckBox.isSelected());
        return that;
    }
    
    /*****
     * StopAction has no input panel and closing the panel is ignored
     * 
     * @return true 
     ****/
    public boolean closePanel() {
        // The stop action has no settings to validate, so the dialog may always close.
        return true;
    }
    
    /*****
     * Write this object to scrap
     * 
     * @param out For receiving persistent data
     * @param files Used for files
     ****/
    public void copyObject(StringBuffer out, Vector files) {
        // The frame holds only the key. Its presence in the scrap is the whole content, which is
        // why pasteObject reads nothing from it.
        ScrapOutputFrame workFrame = new ScrapOutputFrame(out, key());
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
     * @return New instance of a StopActionEditor object
     */
    public ProjectAction getAction(SiteBase project, SiteAction action) {
        // The SiteAction argument is not needed by a stop action and is ignored.
        return new StopActionEditor(project);
    }
    
    /*****
     * Return show panel for editing actions
     * 
     * @param site Reference to the {@link SiteBase} object for the project
     * @param editor Reference to the {@link ActionEditor} dialog
     * @return Panel to be displayed in the {@link ActionEditor} dialog
     ****/
    public JPanel getPanel(SiteBase site, ActionEditor editor) {
        // save reference to site from which action is invoked
        this.site = site;
        // save reference to parent dialog
        dialog = editor;
        enableCheckBox.setText(Local.get("actnAllEnableCheckBox"));
        enableCheckBox.setToolTipText(Local.get("actnAllEnableToolTip"));
        // User clicks reach the dialog here. Changes made in code go through setEnabled, which
        // notifies the dialog itself.
        enableCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // notify the dialog that the action checkbox has changed
                dialog.enabledStatusChanged();
            }
        });
        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.LEFT));
        // add the enable actoon checkbox
        panel.add(enableCheckBox);
        return panel;
    }
    
    /*****
     * Return the enable action status
     *
     * @return True if enabled
     ****/
    public boolean isEnabled() {
        // The checkbox holds the enabled state even before any panel is shown, so it is the only
        // source for this flag.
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
        // A pasted stop action carries no data. Pasting it always enables it and always succeeds.
        setEnabled(true);
        return true;
    }
    
    /*****
     * Set the enabled status of this action
     * 
     * @param enabled Boolean value from enable checkbox
     ****/
    public void setEnabled(boolean enabled) {
        // The dialog is notified only on a real change. The dialog stays null until getPanel has
        // run, so early calls only set the checkbox.
        if (enabled != enableCheckBox.isSelected()) {
            enableCheckBox.setSelected(enabled);
            if (dialog != null) dialog.enabledStatusChanged();
        }
    }
    
    /*****
     * Returns the title for this action object which is displayed
     * in the list of available actions on the Web page editor popup menu.
     * 
     * @return Title of this project object
     ****/
    public String toString() {
        return Local.get("actnStopTitle");
    }
    
    /*****
     * Write this object to the session file
     *
     * @param out For recieving persistent data
     * @param zip Reference to {@link ZipOutput}, if file is being zipped
     * @param project Project file
     * @param copyMedia True if this project includes all media files for portability
     * @param export Force export of data
     * @exception IOException For any File I/O errors
     * @exception MyException For internal logic errors
     ****/
    public void writeObject(RandomAccessOutputStream out, ZipOutput zip, File project,
            boolean copyMedia, boolean export) throws IOException, MyException {
        Session.log(10, true, true, "  Enter StopActionEditor.writeObject");
        // A disabled stop action writes no frame at all. Its absence from the file is what records
        // it as disabled.
        if (enableCheckBox.isSelected()) {
            OutputFrame workFrame = new OutputFrame(out, key());
            workFrame.close();
        }
        Session.log(10, true, true, "  Exit StopActionEditor.writeObject");
    }
}
