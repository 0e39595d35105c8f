/*
 * Gives project actions no-op defaults for the ProjectAction interface, so subclasses override
 * only what they use; each subclass must supply key() and getAction(). Saving writes an empty
 * frame tagged with key(), for both the project file and the clipboard scrap, and reading back
 * only re-enables the action. Most query methods report an idle, unbusy, enabled action that uses
 * no media.
 */
package Wolf.actions;

import Wolf.io.ExportHTML;
import Wolf.io.InputFrame;
import Wolf.io.OutputFrame;
import Wolf.io.RandomAccessOutputStream;
import Wolf.io.ZipInput;
import Wolf.io.ZipOutput;
import Wolf.pageObjects.PageObject;
import Wolf.pageObjects.PageObjectInterface;
import Wolf.scraps.ScrapInputFrame;
import Wolf.scraps.ScrapOutputFrame;
import Wolf.site.PageBase;
import Wolf.site.SiteAction;
import Wolf.site.SiteBase;
import Wolf.utils.MyException;
import Wolf.utils.Session;

import BriteRia.VerifyMedia;

import java.awt.Container;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JComponent;

public abstract class AbstractProjectAction implements ProjectAction {

	/**
	 * The project this action belongs to; it is left null here and set by subclass constructors
	 * such as the one taking a SiteBase.
	 */
	protected SiteBase site;
	
	public int actionsPlaying() {
		return 0;
	}
	
	public void checkActionReferences() {
	}
	
	/**
	 * Shallow copy through Object.clone; when cloning is unsupported the exception is logged and
	 * null is returned, so callers must handle null.
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException c) {
			Session.logIgnoredException(c);
			return null;
		}
	}
	
	public void closeHTMLTags(ExportHTML html) throws IOException {
	}

	public void copyObject(StringBuffer out, Vector files) {
		// Writes an empty scrap frame tagged with key(), and closing the frame flushes it into
		// out; files is left untouched.
		ScrapOutputFrame workFrame = new ScrapOutputFrame(out, key());
		workFrame.close(); //flush it
	}

	public void exportHTML(ExportHTML html) throws IOException {
	}
	
	public void exportHTMLActionObjects(ExportHTML html, int layer) throws IOException, MyException {
	}
	
	/**
	 * Header export with no action is an error by default (MyException.internalError), while the
	 * two-argument overload does nothing.
	 */
	public void exportHTMLHeader(ExportHTML html) throws IOException, MyException {
		throw new MyException(null, MyException.internalError);
	}
	
	public void exportHTMLHeader(ExportHTML html, SiteAction action) throws IOException, MyException {
	}

	public PageObjectInterface findActionPageObject(JComponent comp) {
		return null;
	}

	public void flush() {
	}
	
	/**
	 * Factory that returns a new action of the concrete type bound to project; AnimationAction
	 * ignores the SiteAction argument.
	 */
	public abstract ProjectAction getAction(SiteBase project, SiteAction action);
	
	public void init(PageObject owner, Container pane) throws MyException {
	}
	
	public synchronized boolean isBusy() {
		return false;
	}

	/** This method is defined by the ProjectAction interface and is used to disable (mostly graphical)
		features when an action cannot be used.
	*/	
	public boolean isEnabled() {
		return true;
	}
	
	public boolean isMediaFileInUse(String mediaFileName) {
		return false;
	}
	
	public void layer(Container pane) throws MyException {
	}

	public void loadMedia(boolean fillBuffer) throws MyException {
	}

	/**
	 * Returning true reports the paste as accepted even though nothing is read from inputFrame.
	 */
	public boolean pasteObject(ScrapInputFrame inputFrame) {
		return true;
	}
	
	public void preloadMedia() throws MyException {
	}

	/**
	 * Tag naming this action's frame in saved files and scraps; subclass readObject looks the
	 * frame up by it, e.g. "anim".
	 */
	public abstract String key();

	public void readObject(InputFrame inputFrame, ZipInput zipInput) throws IOException, MyException {
		// Re-enables the action after loading; the default setEnabled does nothing, so this
		// matters only where a subclass overrides it.
		setEnabled(true);
	}
	
	public void removeActionComponents(boolean parentSaysInit) throws MyException {
	}
	
	public void remap(long oldID, long newID) {
	}
	
	public void removeYourself() throws MyException {
	}
	
	public void run(MouseEvent triggerEvent, int layer, PageBase page, PageObject pageObject) throws MyException {
	}
	
	public boolean saveChanges() {
		return false;
	}
	
	public void saved() {
	}
	
	/** This method is defined by the ProjectAction interface and is used to disable (mostly graphical)
		features when an action cannot be used.
	*/	
	public void setEnabled(boolean enabled) {
	}
	
	public void setZipFile(ZipInput zipInput) {
	}
	
	public void stopScripts() {
	}
	
	public void startSave(boolean saving) {
	}
	
	public void stopPageActions() throws MyException {
	}
	
	public void stopScrollActions(PageObject exception) {
	}
	
	public void stopSiteActions() {
	}
	
	public void verifyMedia(VerifyMedia verify) {
	}

	public void writeObject(RandomAccessOutputStream out, ZipOutput zipOutput, File destination,
									boolean canImportSound, boolean exporting) throws IOException, MyException {
		// Logs entry and exit at level 10 around writing an empty frame tagged with key();
		// zipOutput, destination and both flags go unused here.
		Session.log(10, true, true, "  Enter AbstractProjectAction.writeObject");
		OutputFrame workFrame = new OutputFrame(out, key());
		workFrame.close(); //flush it
		Session.log(10, true, true, "  Exit AbstractProjectAction.writeObject");
	}
}
