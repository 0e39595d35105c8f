package Wolf.actions;

import Wolf.io.ExportHTML;
import Wolf.pageObjects.PageObject;
import Wolf.site.PageBase;
import Wolf.site.SiteAction;
import Wolf.site.SiteBase;
import Wolf.utils.MyException;

import java.awt.event.MouseEvent;
import java.io.IOException;

/**
 * Holds no fields of its own; its behaviour is fixed by run and the export warnings.
 */
public class StopAction extends AbstractProjectAction {

    public StopAction() {
        // Do nothing.
    }

     /**
     * Constructor used when initialized by a <code>WolfPlayer</code>.
     *
     * @param project The project that <code>StopAction</code> is used for.
     */
    protected StopAction(SiteBase project) {
        site = project;
    }

    /**
     * Reports an HTML export warning for this action.
     *
     * @param html HTML file that is being written.
     * @throws java.io.IOException
     */
    public void exportHTML(ExportHTML html) throws IOException {
        // stopUnsupported is given unconditionally, here and in exportHTMLHeader.
        html.warning(ExportHTML.stopUnsupported);
    }

    /**
     * Reports an HTML export warning for this action.
     *
     * @param html   HTML file that is being exported to.
     */
    public void exportHTMLHeader(ExportHTML html) throws IOException, MyException {
        html.warning(ExportHTML.stopUnsupported);
    }

    /**
     * Gets a new project action during playback.
     *
     * @param project Current project.
     * @param action  This editing version of the action.
     */
    public ProjectAction getAction(SiteBase project, SiteAction action) {
        return new StopAction(project);
    }

    /**
     * Get the key to the object in the project file.
     *
     * @return String used to key items in a project file.
     */
    public String key() {
        return "stop";
    }

    /**
     * Stop action--stops all running site actions.
     */
    public void run(MouseEvent e, int kind, PageBase page, PageObject pageObject) throws MyException {
        // Needs site to be set, as the project constructor does; the whole effect is delegated to
        // the site.
        site.stopSiteActions();
    }

}
