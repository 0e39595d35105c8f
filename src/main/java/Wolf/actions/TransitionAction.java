package Wolf.actions;

import Wolf.io.ExportHTML;
import Wolf.io.InputFrame;
import Wolf.io.OutputFrame;
import Wolf.io.RandomAccessOutputStream;
import Wolf.io.ZipInput;
import Wolf.io.ZipOutput;
import Wolf.pageObjects.PageObject;
import Wolf.site.PageBase;
import Wolf.site.SiteAction;
import Wolf.site.SiteBase;
import Wolf.transitions.TransitionInterface;
import Wolf.transitions.TransitionManager;
import Wolf.utils.MyException;
import Wolf.utils.Session;

import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * ProjectAction objects define comportment for any input events on a custom
 * page or for a Web display. The complete ProjectAction is defined by a list of
 * sub actions which define the comportment more specifically. This class
 * is responsible for running the TransitionAction class.
 */
public class TransitionAction extends AbstractProjectAction {
    /** Reference to the {@link SiteAction} object */
    protected SiteAction action;
    // the transition used by this action
    protected TransitionInterface transition;
    
    /*****
     * Void constructor for objects implementing {@link TransitionActionEditor}
     ****/
    public TransitionAction() {
    }
    
    /*****
     * Constructor for {@link TransitionAction}
     * 
     * @param project The {@link SiteBase} object upon which this {@link TransitionAction}
     * is based.
     ****/
    protected TransitionAction(SiteBase project, SiteAction action) {
        // The site is stored directly. The SiteAction is kept for use by transitions.
        site = project;
        this.action = action;
    }
    
    /***
     * Export an html object for this action. Nothing is exported for a transition.
     *  
     * @param html The target {@link ExportHTML}
     * @throws IOException
     ***/
    public void exportHTML(ExportHTML html) throws IOException {   
    }
    
    /*****
     * Export the header for this HTML file.
     *
     * @param html Object providing context for the HTML clode
     * @throws IOException For any export file errors
     * @throws MyException For internal errors
     ****/
    public void exportHTMLHeader(ExportHTML html) throws IOException, MyException {
    }    
    
    /**
     * Return a new instance of the action object, which is edited by the
     * user to define the action. The {@link SiteBase} object for the project is passed
     * to implemented actions such as sayIt sound for the text source. The
     * {@link SiteAction} object is for the page action hosting this action.
     * 
     * @param project Pointer to the {@link SiteBase} object on which the action is stated
     * @param action Reference to the {@link SiteAction} for this action.
     * 
     * @return New instance of a TransitionAction object
     */
    public ProjectAction getAction(SiteBase project, SiteAction action) {
        // Both the project and the hosting SiteAction are kept in the new action.
        return new TransitionAction(project, action);
    }
    
    /*****
     * Return the current {@link TransitionInterface} 
     * 
     * @return Reference to the current {@link TransitionInterface}
     ****/
    public TransitionInterface getTransition() {
        return transition;
    }
    
    /*****
     * Return the XML key
     * 
     * @return The XML key for this action
     ****/
    public String key() {
        // This tag marks the outer frame. Each transition writes its own sub-frame inside it under
        // its kind's key.
        return "tran";
    }
    
    /*****
     * Reads the object.
     * 
     * @param in Reference to the {@link InputFrame} object linking the input object to the
     * place in the recording stream that contains the serialized bytes of this
     * objkect
     * @param zip ReferTo {@link ZipInput}, if file is being unzipped
     * @exception IOException For any File I/O errors
     ****/
    public void readObject(InputFrame in, ZipInput zip) throws IOException {
        // read our state
        InputFrame transitionFrameFrame = in.findFrame(key());
        // Every registered kind is tried against its own sub-frame. There is no early exit, so if
        // several are present, the last kind in the manager's order is the one kept.
        Vector transitionKinds = TransitionManager.getTransitions();
        for (int index = 0; index < transitionKinds.size(); index++) {
            TransitionInterface transitionKind = (TransitionInterface)transitionKinds.elementAt(index);
            // This needs the outer "tran" frame to be present.
            InputFrame workFrame = transitionFrameFrame.findFrame(transitionKind.key());
            // Each match builds a fresh transition owned by this action before restoring its
            // state.
            if (workFrame != null) {
                // have the current state for the appropriate implemented transition state
                transition = transitionKind.getTransition(site, this);
                // restore the state read from the input
                transition.readObject(workFrame);
            }
        }
        // finished
        setEnabled(true);
    }  
    
    /**
     * Execute commands for this action; nothing is done here.
     *
     * @param e The {@link MouseEvent} which triggered this action
     ****/
    public void run(MouseEvent e, int kind, PageBase page, PageObject pageObject) {
    }
    
    /*****
     * Sets the current {@link TransitionInterface} 
     * 
     * @param transition Reference to the {@link TransitionInterface}
     ****/
    public void setTransition(TransitionInterface transition) {
        this.transition = transition;
    }
    
    /***
     * Stop any actions from this transition
     *
     * @exception MyException For internal system errors
     ***/
    public void stopPageActions() throws MyException {
        // The transition is null when none has been chosen or read, and then there is nothing to
        // stop.
        if (transition != null) transition.stop();
    }
    
    /*****
     * Write this object 
     * 
     * @param out For recieving persistent data
     * @param zip Reference to {@link ZipOutput} if project is being zipped
     * @param project Parent project file
     * @param copyMedia Copy all project mdia to parent project file
     * @param export Export to HTML
     * @exception IOException  For any File I/O errors
     * @exception MyException For internal project errors
     ****/
    public void writeObject(RandomAccessOutputStream out, ZipOutput zip,File project, boolean copyMedia,
            boolean export)
            throws IOException, MyException {
        Session.log(10, true, true, "  Enter TransitionAction.writeObject");
        
        // When no transition is set the frame is left empty. Its data is written inside this action's frame so readObject
        // can find it by kind key.
        OutputFrame workFrame = new OutputFrame(out, key());
        if (transition != null) transition.writeObject(out);
        workFrame.close();
        
        Session.log(10, true, true, "  Exit TransitionAction.writeObject");    }
}
