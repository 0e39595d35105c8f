/*
 * Binds a Swing mouse listener to a page object or site container and runs a SiteAction, the click
 * actions, when the mouse is released over it. Most other methods hand off to that SiteAction when
 * one is present, so start, stop, export, media and save calls from the owner pass straight
 * through. Saving stores only the action's ID, in an "lsnr" frame holding an "mcid" frame.
 * readObject resolves that ID through the site's action table, and pasteObject builds a new action
 * from a scrap frame. On a release, this listener's actions run first, then the site-wide
 * listener's actions if they are a different object.
 */
package Wolf.pageObjects;

import Wolf.WolfBase;
import Wolf.actions.TransitionAction;
import Wolf.io.ExportHTML;
import Wolf.io.InputFrame;
import Wolf.io.OutputFrame;
import Wolf.io.RandomAccessOutputStream;
import Wolf.io.Writable;
import Wolf.io.ZipInput;
import Wolf.io.ZipOutput;
import Wolf.scraps.ScrapInputFrame;
import Wolf.scraps.ScrapOutputFrame;
import Wolf.site.Page;
import Wolf.site.PageBase;
import Wolf.site.SiteAction;
import Wolf.site.SiteBase;
import Wolf.utils.Copyable;
import Wolf.utils.MyException;
import Wolf.utils.Platform;
import Wolf.utils.Session;

import BriteRia.VerifyMedia;

import basic.language.CompilerException;
import basic.mbinterface.MBPageObject;
import basic.mbinterface.MBPageObjectObject;
import basic.mbinterface.MBSiteObject;

import java.awt.Container;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JComponent;

public class EventListener implements  Cloneable,Writable,Copyable{
	

	/**
	 * Null when built with setup false and not yet filled by pasteObject or readObject; most
	 * methods do nothing in that case.
	 */
	protected SiteAction mouseClickedAction;
	private MouseActions mouseListener;
	/**
	 * Passed on to SiteAction.run and start with the page and page object so the action knows what
	 * kind of source fired it.
	 */
	protected int kind;
	
	/**
	 * Replaced by initActions and setActions and returned by getPanel.
	 */
	protected Container ownerPane;

	protected SiteBase site;
	protected PageBase page;
	protected PageObject pageObject;

	public EventListener(int kind,SiteBase site,PageBase page,PageObject pageObject,Container siteObject,Container pane,
	boolean setup){
		this.kind=kind;
		this.site=site;
		this.page=page;
		this.pageObject=pageObject;
		this.ownerPane=pane;
		
		// Attaching the listener before the action is assigned is harmless, because MouseActions
		// only reads mouseClickedAction when an event arrives.
		addMouseListener(kind,pageObject,page,siteObject);
		// With setup false the action stays null so that readObject or pasteObject can supply it.
		if (setup)
			mouseClickedAction=new SiteAction(site,true);
		else
			mouseClickedAction=null;
	}
	public int actionsPlaying(){
		if (mouseClickedAction==null)
			return 0;
		return mouseClickedAction.actionsPlaying();
	}
	public boolean activeActions(){
		if (mouseClickedAction==null)
			return false;
		return mouseClickedAction.activeActions();
	}
	public void addMouseListener(int kind,PageObject pageObject,PageBase page,Container siteObject){
		this.kind=kind;
		this.pageObject=pageObject;
		this.page=page;
		
		// Each call makes a new MouseActions and drops the reference to the old one, so
		// removeMouseListener can only detach the listener from the latest call.
		mouseListener=new MouseActions();

		// A non-null siteObject takes precedence, and pageObject is then ignored for attaching.
		if (siteObject != null){
			siteObject.addMouseListener(mouseListener);
			return;
		}
		if (pageObject==null)
			return;
			
		// Only these four kinds get the listener; page objects of any other kind stay unlistened.
		switch(pageObject.getKind()){
			case PageObjectInterface.oButton:
			case PageObjectInterface.oText:
			case PageObjectInterface.oBackground:
            case PageObjectInterface.oGraphic:
				pageObject.getObject().addMouseListener(mouseListener);
				break;
		}
	}
	public void checkActionReferences(){
		if (mouseClickedAction != null)
			mouseClickedAction.checkActionReferences();
	}
	public Object clone(){
		try{
			// Shallow copy: site, page, pageObject, ownerPane and the MouseActions instance are
			// shared with the original; only the action is cloned.
			EventListener that=(EventListener)super.clone();
			if (mouseClickedAction != null)
				that.mouseClickedAction=(SiteAction)mouseClickedAction.clone();
			
			return that;
		}catch(CloneNotSupportedException e){
			return null;
		}
	}
	public void closeHTMLTags(ExportHTML html) throws IOException{
		if (mouseClickedAction != null)
			mouseClickedAction.closeHTMLTags(html);
	}
	/*
	 * copy the listener actions
	 */
	public void copyObject(StringBuffer out,Vector files) throws MyException{
		// Opening the "lsnr" frame before writing the action nests the action's data inside it;
		// closing after is what ends the frame.
		ScrapOutputFrame actionFrame=new ScrapOutputFrame(out,getFrameID());
		
		if (mouseClickedAction!= null)
			mouseClickedAction.copyObject(out,files);
			
		actionFrame.close();
	}
	public void doClickedAction(MouseEvent e){
		// Unlike runMouseClickedAction, this also checks that an action exists and that the site
		// tool is 1.
		if (mouseClickedAction != null && site.getClickActionsEnabled() && site.getTool()==1)
			mouseClickedAction.run(e,kind,page,pageObject);
	}
	public void exportHTML(ExportHTML html) throws IOException,MyException{
		if (mouseClickedAction != null)
			mouseClickedAction.exportHTML(html);
	}
	public void exportHTML(ExportHTML html,String imageName,File normalFile,File pressedFile,File rolloverFile) throws IOException,MyException{
		if (mouseClickedAction != null)
			mouseClickedAction.exportHTML(html,imageName,normalFile,pressedFile,rolloverFile);
	}
	public void exportHTMLActionObjects(ExportHTML html,int layer) throws IOException,MyException{
		if (mouseClickedAction != null)
			mouseClickedAction.exportHTMLActionObjects(html,layer);
	}
	public void exportHTMLHeader(ExportHTML html) throws IOException,MyException{
		if (mouseClickedAction != null)
			mouseClickedAction.exportHTMLHeader(html);
	}
	public PageObjectInterface findActionPageObject(JComponent comp){
		return mouseClickedAction.findActionPageObject(comp);
	}
	public void flushActions(){
		if (mouseClickedAction != null)
			mouseClickedAction.flushActions();
	}
	public SiteAction getActions(){
		return mouseClickedAction;
	}
	public static String getFrameID(){
		return "lsnr";
	}
	public String getHTMLMoveName(ExportHTML html) throws MyException{
		if (mouseClickedAction==null)
			return null;
		else
			return mouseClickedAction.getHTMLMoveName(html);
	}
	public MBPageObject getPageObject(PageBase owner) throws CompilerException{
		if (mouseClickedAction==null)
			return null;
		else
			return mouseClickedAction.getPageObject(owner);
	}
	public MBPageObjectObject getPageObjectObject(PageObject owner) throws MyException,basic.language.RuntimeException,CompilerException{
		if (mouseClickedAction==null)
			return null;
		else
			return mouseClickedAction.getPageObjectObject(owner);
	}
	public Container getPanel(){
		return ownerPane;
	}
	public MBSiteObject getSiteObject(SiteBase owner) throws CompilerException{
		if (mouseClickedAction==null)
			return null;
		else
			return mouseClickedAction.getSiteObject(owner);
	}
	public TransitionAction getTransitionTo(Page destPage,int exitIndex,int enterIndex){
		return mouseClickedAction.getTransitionTo(destPage,exitIndex,enterIndex);
	}
	public void initActions(Container pane) throws MyException{
		if (mouseClickedAction != null)
			mouseClickedAction.initActions(pageObject,pane);
		// The pane is recorded even when there is no action.
		ownerPane=pane;
	}
	public boolean isActionUsed(SiteAction actions){
		// Compares by identity, so an equal but separate SiteAction counts as unused.
		if (mouseClickedAction == actions)
			return true;
		else
			return false;
	}
	public synchronized boolean isBusy(){
		if (mouseClickedAction != null)
			return mouseClickedAction.isBusy();
		else
			return false;
	}
	public boolean isIDInUse(long id){
		if (mouseClickedAction != null)
			return mouseClickedAction.isIDInUse(id);
		else
			return false;
	}
	public boolean isMediaFileInUse(String fileName){
		if (mouseClickedAction != null)
			return mouseClickedAction.isMediaFileInUse(fileName);
		else
			return false;
	}
	/*
	 * synchronize the actions with the layers of their objects
	 */
	public void layerActions(Container pane) throws MyException{
		// Site-level listeners, where pageObject is null, are not layered.
		if (mouseClickedAction != null && pageObject != null)
			mouseClickedAction.layerActions(pane);
	}
	public void loadMedia(boolean exportHTML) throws MyException{
		if (mouseClickedAction != null)
			mouseClickedAction.loadMedia(exportHTML);
	}
	public boolean pasteObject(ScrapInputFrame in)  throws MyException{
		ScrapInputFrame workFrame;
		
		// If the scrap holds no SiteAction frame, the current action is kept; true is returned in
		// both cases.
		workFrame=in.findFrame(SiteAction.getFrameID());
		if (workFrame != null){
			mouseClickedAction=new SiteAction(site,false);
			mouseClickedAction.pasteObject(workFrame);
		}

		return true;
		
	}
	public void preloadMedia() throws MyException{
		if (mouseClickedAction != null)
			mouseClickedAction.preloadMedia();
	}
	public void readObject(InputFrame in,ZipInput zip) throws IOException{
		Long l;
		
		// Reads the ID that writeObject stores under "mcid"; a missing entry is reported as a bare
		// IOException.
		l=in.getLong("mcid");
		if (l==null)
			throw new IOException();
		// Actions are shared through the site table by ID; if the ID is not found, a new action is
		// made, so the field is never null after a successful read.
		mouseClickedAction=site.findAction(l);
		if (mouseClickedAction==null){
			if (WolfBase.getDebug()){
				System.out.println("EventListener.readObject could not find the action whose ID is "+l.longValue());
				Thread.dumpStack();
			}
			mouseClickedAction=new SiteAction(site,true);
		}
	}
//	reset the ID of the referenced object
	public void remap(long oldID,long newID){
		if (mouseClickedAction != null)
			mouseClickedAction.remap(oldID,newID);
	}
	public void removeActionComponents(boolean complete) throws MyException{
		if (mouseClickedAction != null)
			mouseClickedAction.removeActionComponents(complete);
	}
	/*
	 * remove the listeners from the objects on the page view
	 */
	public void removeMouseListener(PageObject pageObject,Container siteObject){
		if (siteObject != null){
			siteObject.removeMouseListener(mouseListener);
			return;
		}
		if (pageObject==null)
			return;
			
		switch(pageObject.getKind()){
			case PageObjectInterface.oButton:
			case PageObjectInterface.oText:
			case PageObjectInterface.oBackground:
            case PageObjectInterface.oGraphic:
					pageObject.getObject().removeMouseListener(mouseListener);
				break;
				
		}
	}
	public void runMouseClickedAction(MouseEvent e){
		if (site.getClickActionsEnabled())
			mouseClickedAction.run(e,kind,page,pageObject);
	}
	public void setActions(SiteAction actions,Container pane) throws MyException{
	
			ownerPane=pane;
			// Order matters: the old action is flushed and its components removed, its ID is taken
			// out of the site table, then the new one is registered and initialized with this
			// listener's page object. The current action must be non-null here.
			mouseClickedAction.flushActions();
			mouseClickedAction.removeActionComponents(true);
			site.removeAction(mouseClickedAction.getID());
			mouseClickedAction=actions;
			site.addAction(mouseClickedAction);
			mouseClickedAction.initActions(pageObject,pane);
		
	}
	public void setZipFile(ZipInput zipInput){
		if (mouseClickedAction != null)
			mouseClickedAction.setZipFile(zipInput); 
	}
	/*
	 * start the actions
	 */
	public void start() throws MyException{
		if (mouseClickedAction != null)
			mouseClickedAction.start(null,kind,page,pageObject);
	}
	/*
	 * prepare to save the site file
	 */
	public void startSave(boolean copy){
		if (mouseClickedAction != null)
			mouseClickedAction.startSave(copy);
	}
	public void stopPageActions() throws MyException{
		if (mouseClickedAction != null)
			mouseClickedAction.stopPageActions();
	}
	public void stopScripts(){
		if (mouseClickedAction != null)
			mouseClickedAction.stopScripts();
	}
	public void stopScrollActions(PageObject pageObject){
		if (mouseClickedAction != null)
			mouseClickedAction.stopScrollActions(pageObject);
	}
	public void stopSiteActions() throws MyException{
		if (mouseClickedAction != null)
			mouseClickedAction.stopSiteActions();
	}
	public void stopTimedActions() throws MyException{
		if (mouseClickedAction != null)
			mouseClickedAction.stopTimedActions();
	}
	/*
	 * check media files
	 */
	public void verifyMedia(VerifyMedia dialog){
		if (mouseClickedAction != null)
			mouseClickedAction.verifyMedia(dialog);
	}
//	write the ID of the click actions
	public void writeObject(RandomAccessOutputStream out,ZipOutput zip,File path,boolean copyMedia,boolean exportMedia) throws IOException{
		OutputFrame pageObjectFrame;
		OutputFrame workFrame;

		Session.log(10,true,true,"  Enter EventListener.writeObject");
		// With no action, nothing is written, not even the "lsnr" frame.
		if (mouseClickedAction != null){
			pageObjectFrame=new OutputFrame(out,getFrameID());
			workFrame=new OutputFrame(out,"mcid");
	
			// The long is written between opening and closing "mcid", so that frame holds only the
			// action ID.
			out.writeLong(mouseClickedAction.getID());
			
			workFrame.close();
	
			pageObjectFrame.close();
		}
		Session.log(10,true,true,"  Exit EventListener.writeObject");
	}
	/*
	 * this class listens for mouse events on the page objects
	 */
	private class MouseActions implements MouseListener{

        /**
         * Entering or pressing sets this and leaving clears it, so a press that is dragged off the
         * component and released outside does not run the actions.
         */
        private boolean inComponent=false;


		public void mouseClicked(MouseEvent e){
		}
		public void mouseEntered(MouseEvent e){
			inComponent=true;
		}
		public void mouseExited(MouseEvent e){
			inComponent=false;
		}
		public void mousePressed(MouseEvent e){
            inComponent=true;
		}
		/*
		 * complete the mouse press: run the click actions, then the site actions if they differ
		 */
		public void mouseReleased(MouseEvent e){
			EventListener siteAction;
        
			// Runs only if the pointer is still inside, an action exists, the option key is not
			// held, the site tool is 1 and click actions are enabled.
			if (inComponent && mouseClickedAction != null && !Platform.isOptionKey(e.getModifiers()) && site.getTool()==1 && site.getClickActionsEnabled()){
				mouseClickedAction.run(e,kind,page,pageObject);
				
				// The site-wide listener is itself an EventListener; its actions are compared by
				// identity.
				siteAction=site.getSiteActions();
				
				// When this listener already holds the site actions, as on the site listener
				// itself, they are not run a second time. runMouseClickedAction only checks
				// whether click actions are enabled.
				if (getActions() != siteAction.getActions())
					siteAction.runMouseClickedAction(e);

			}
		}
	}

}
