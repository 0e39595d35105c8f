/*
 * Runs a BASIC script as a click action at project, page or page-object level. For the requested
 * kind, prepareScript builds a MediaBlender class wrapper and a BASIC program that writes to a
 * shared StdOut and works in a sandbox folder; it compiles the script and executes it once. run
 * then passes each mouse click to that wrapper's mouseClick along with the program for its kind.
 * The program for each kind is kept, so stopScripts can set its abort flag and run can clear it.
 * The static getEmpty helpers wrap a page, page object or site in shared, lazily created classes
 * without compiling anything.
 */
package Wolf.actions;

import Wolf.io.FileNames;
import Wolf.io.InputFrame;
import Wolf.io.ZipInput;
import Wolf.pageObjects.PageObject;
import Wolf.site.PageBase;
import Wolf.site.SiteAction;
import Wolf.site.SiteBase;
import Wolf.utils.MyException;

import basic.environment.StdOut;
import basic.language.BASIC;
import basic.language.BASICException;
import basic.language.CompilerException;
import basic.mbinterface.MBMediaBlenderClass;
import basic.mbinterface.MBPageClass;
import basic.mbinterface.MBPageObject;
import basic.mbinterface.MBPageObjectClass;
import basic.mbinterface.MBPageObjectObject;
import basic.mbinterface.MBPageTextClass;
import basic.mbinterface.MBSiteClass;
import basic.mbinterface.MBSiteObject;

import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * Compiles its script lazily, once per kind (SiteAction.PROJECT, PAGE or PAGE_OBJECT), and keeps the
 * compiled object for later clicks.
 */
public class ScriptAction extends AbstractProjectAction {
    protected boolean dirty = false;
    private File sandbox;
    private boolean sandboxSet;
    protected String script;
    protected MBPageObject basicPageObject;
    protected MBPageObjectObject basicPageObjectObject;
    protected MBSiteObject basicSiteObject;
    /**
     * The program compiled most recently, whatever its kind; it is set to null when a compile
     * fails.
     */
    protected BASIC program;
    private BASIC siteProgram;
    private BASIC pageProgram;
    private BASIC pageObjectProgram;

    /**
     * These four are shared by all instances and created on first need. prepareScript builds its
     * own page, page-object and site classes each time and shares only mediaBlenderClass with the
     * helpers.
     */
    private static MBMediaBlenderClass mediaBlenderClass;
    private static MBPageClass pageClass;
    private static MBPageObjectClass pageObjectClass;
    private static MBSiteClass projectClass;

    /**
     * One output shared by all instances, created with the site of whichever instance first asks
     * for it.
     */
    private static StdOut stdOut;

    public ScriptAction() {
    }

    protected ScriptAction(SiteBase project) {
        site = project;
    }

    public ProjectAction getAction(SiteBase project, SiteAction action) {
        return new ScriptAction(project);
    }

    /**
     * Creates the shared classes if needed and wraps the given page, with no script attached.
     */
    public static MBPageObject getEmptyPageObject(PageBase page) {
        if (mediaBlenderClass == null)
            mediaBlenderClass = new MBMediaBlenderClass(null);
        if (pageClass == null)
            pageClass = new MBPageClass(mediaBlenderClass);
        return(pageClass.instantiate(page));
    }

    public static MBPageObjectObject getEmptyPageObjectObject(PageObject pageObject) throws CompilerException {
        if (mediaBlenderClass == null)
            mediaBlenderClass = new MBMediaBlenderClass(null);
        if (pageObjectClass == null)
            pageObjectClass = new MBPageObjectClass(mediaBlenderClass);
        return(pageObjectClass.instantiate(pageObject));
    }

    public static MBSiteObject getEmptyProjectObject(SiteBase site) {
        if (mediaBlenderClass == null)
            mediaBlenderClass = new MBMediaBlenderClass(null);
        if (projectClass == null)
            projectClass = new MBSiteClass(mediaBlenderClass);
        return(projectClass.instantiate(site));
    }

    /** Return a vector containing instances of each MediaBlender class in the package. */
    private Vector getMBPackage() {
        // Fresh instances with no parent are built on each call and given to compile as the
        // classes the script may use.
        Vector mbPackage = new Vector();

        mbPackage.add(new MBMediaBlenderClass(null));
        mbPackage.add(new MBSiteClass(null));
        mbPackage.add(new MBPageClass(null));
        mbPackage.add(new MBPageObjectClass(null));
        mbPackage.add(new MBPageTextClass(null));
        return mbPackage;
    }

    /**
     * These getters compile for their kind first if needed. The wrapper they return stays null
     * while there is no script or after a compile error.
     */
    public MBPageObject getPageClass(PageBase page) throws CompilerException {
        prepareScript(SiteAction.PAGE, page, null);
        return basicPageObject;
    }

    public MBPageObjectObject getPageObjectClass(PageBase page, PageObject pageObject) throws CompilerException {
        prepareScript(SiteAction.PAGE_OBJECT, null, pageObject);
        return basicPageObjectObject;
    }

    public MBSiteObject getProjectClass() throws CompilerException {
        prepareScript(SiteAction.PROJECT, null, null);
        return basicSiteObject;
    }

    private StdOut getStdOut() {
        if (stdOut == null)
            stdOut = new StdOut(site);
        return stdOut;
    }

    public String key() {
        return staticKey();
    }

    /**
     * The sandbox folder is resolved once per instance. If it cannot be found or made, noSandbox is
     * reported once and scripts compile with a null sandbox.
     */
    private void prepareScript(int kind, PageBase page, PageObject pageObject) throws CompilerException {
        if (!sandboxSet) {
            sandboxSet = true;
            try {
                // The sandbox is the "MediaBlender Data" folder under the document path, created
                // if missing; a null document path or a failed mkdir leaves no sandbox.
                sandbox = FileNames.getDocumentPath();
                if (sandbox != null) {
                    sandbox = new File(sandbox, "MediaBlender Data");
                    if (!sandbox.exists() && !sandbox.mkdir())
                        sandbox = null;
                }
            } catch (Throwable t) {  // Any failure leaves scripts without a sandbox.
                sandbox = null;
            }
            if (sandbox == null) {
                // Reported at most once per instance, because sandboxSet is already true by this
                // point.
                MyException.reportError(null, site.getSitePane(), MyException.noSandbox);
            }
        }
        try {
            switch (kind) {
                case SiteAction.PAGE_OBJECT:
                    // Work is done only if this kind has not yet been prepared and a script
                    // exists; otherwise the call is a no-op. After compiling, execute runs the
                    // program once here, before any click is passed on.
                    if (basicPageObjectObject == null && script != null) {
                        if (mediaBlenderClass == null)
                            mediaBlenderClass = new MBMediaBlenderClass(null);
                        // This local class hides the static pageObjectClass, so each compile gets
                        // a new class that shares only mediaBlenderClass.
                        MBPageObjectClass pageObjectClass = new MBPageObjectClass(mediaBlenderClass);
                        basicPageObjectObject = pageObjectClass.instantiate(pageObject);
                        basicPageObjectObject.setPageObject(pageObject);
                        program = new BASIC(getStdOut());
                        pageObjectProgram = program;
                        program.addClass(pageObjectClass);
                        program.setParentClass(pageObjectClass);
                        program.setSandbox(sandbox);
                        // Uses the page object's first click action, so the page object must have
                        // at least one.
                        program.setReferenceObject(pageObject.getClickActions()[0]);
                        program.compile(script, pageObjectClass, getMBPackage());
                        program.execute();
                    }
                    break;
                case SiteAction.PAGE:
                    if (basicPageObject == null && script != null) {
                        if (mediaBlenderClass == null)
                            mediaBlenderClass = new MBMediaBlenderClass(null);
                        MBPageClass pageClass = new MBPageClass(mediaBlenderClass);
                        basicPageObject = pageClass.instantiate(page);
                        basicPageObject.setPage(page);
                        program = new BASIC(getStdOut());
                        pageProgram = program;
                        program.addClass(pageClass);
                        program.setParentClass(pageClass);
                        program.setSandbox(sandbox);
                        // The page's reference is the first click action of its background object.
                        program.setReferenceObject(page.getBackgroundObject().getClickActions()[0]);
                        program.compile(script, pageClass, getMBPackage());
                        program.execute();
                    }
                    break;
                case SiteAction.PROJECT:
                    if (basicSiteObject == null && script != null) {
                        if (mediaBlenderClass == null)
                            mediaBlenderClass = new MBMediaBlenderClass(null);
                        MBSiteClass projectClass = new MBSiteClass(mediaBlenderClass);
                        basicSiteObject = projectClass.instantiate(site);
                        basicSiteObject.setSite(site);
                        program = new BASIC(getStdOut());
                        siteProgram = program;
                        program.addClass(projectClass);
                        program.setParentClass(projectClass);
                        program.setSandbox(sandbox);
                        // At project level, the reference object is the site's action list.
                        program.setReferenceObject(site.getSiteActions());
                        program.compile(script, projectClass, getMBPackage());
                        program.execute();
                    }
                    break;
            }
        } catch (CompilerException ce) {
            // A compile failure clears the wrappers of all three kinds, not only this one, so
            // every kind compiles again on its next use. The per-kind programs are kept.
            basicSiteObject = null;
            basicPageObject = null;
            basicPageObjectObject = null;
            program = null;
            throw ce;
        }
    }

    public void readObject(InputFrame in, ZipInput zip) throws IOException {
        // Reads the script stored under "scrp" and clears dirty. With no entry, script becomes
        // null and the enabled state is left unchanged.
        script = in.getString(key());
        dirty = false;
        if (script != null)
            setEnabled(true);
    }

    /**
     * Reported under compileError with the exception's text and no parent component.
     */
    protected void reportBASICException(BASICException e) {
        MyException.reportError(e, null, MyException.compileError,
                e.toString());
    }

    public void run(MouseEvent e, int kind, PageBase page, PageObject pageObject) {
        try {
            prepareScript(kind, page, pageObject);
            // Each kind clears an abort left by stopScripts on its own program, which would
            // otherwise stop this click's run at once. An unknown kind, or a kind whose compile
            // gave no object, does nothing.
            switch (kind) {
                case SiteAction.PAGE_OBJECT:
                    if (basicPageObjectObject != null) {
                        pageObjectProgram.setAbort(false);
                        basicPageObjectObject.mouseClick(pageObjectProgram, e);
                    }
                    break;
                case SiteAction.PAGE:
                    if (basicPageObject != null) {
                        pageProgram.setAbort(false);
                        basicPageObject.mouseClick(pageProgram, e);
                    }
                    break;
                case SiteAction.PROJECT:
                    if (basicSiteObject != null) {
                        siteProgram.setAbort(false);
                        basicSiteObject.mouseClick(siteProgram, e);
                    }
                    break;
            }
        } catch (BASICException be) {
            reportBASICException(be);
        }
    }

    /**
     * Lets callers get the frame key without an instance; key() returns the same value.
     */
    public static String staticKey() {
        return "scrp";
    }

    /**
     * Affects the program of each kind; the next run of a kind clears its flag again.
     */
    public void stopScripts() {
        // A kind that was never prepared has no program, and is skipped.
        if (siteProgram != null)
            siteProgram.setAbort(true);
        if (pageProgram != null)
            pageProgram.setAbort(true);
        if (pageObjectProgram != null)
            pageObjectProgram.setAbort(true);
    }

}
