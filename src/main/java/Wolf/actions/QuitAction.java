/*
 * Defines the "quit" project action: a click asks the site to quit, and HTML export wraps the
 * target in an anchor whose onclick closes the browser window. exportHTML opens that anchor and
 * keeps it in aTag until closeHTMLTags ends it, so the two calls must come in that order; the
 * header export only raises a warning through the exporter.
 */
package Wolf.actions;

import Wolf.io.ExportHTML;
import Wolf.pageObjects.PageObject;
import Wolf.site.PageBase;
import Wolf.site.SiteAction;
import Wolf.site.SiteBase;
import Wolf.utils.MyException;

import java.awt.event.MouseEvent;
import java.io.IOException;

public class QuitAction extends AbstractProjectAction {
    private ExportHTML.Tag aTag;


    public QuitAction() {
    }

    protected QuitAction(SiteBase project) {
        site = project;
    }

    /**
     * Ends the anchor left open by exportHTML and forgets it, so a repeated call, or one with no
     * export before it, writes nothing.
     */
    public void closeHTMLTags(ExportHTML html) throws IOException {
        if (aTag != null) {
            aTag.end();
            aTag = null;
        }
    }

    public void exportHTML(ExportHTML html) throws IOException {
        aTag = html.multiLineTag("A", false);
        aTag.attribute("onclick", "window.close()");
        html.out.writeln(">");
    }

    public void exportHTMLHeader(ExportHTML html) throws IOException, MyException {
        html.warning(ExportHTML.arriveQuitUnsupported);
    }

    public ProjectAction getAction(SiteBase project, SiteAction action) {
        return new QuitAction(project);
    }

    public String key() {
        return "quit";
    }

    public void run(MouseEvent e, int kind, PageBase page, PageObject pageObject) {
        try {
            site.quit();
        } catch (MyException me) {
            me.reportError();
        }
    }

}
