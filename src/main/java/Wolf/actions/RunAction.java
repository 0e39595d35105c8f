/*
 * Project action that opens a URL through the site's openWebPage when clicked. readObject looks
 * for the "runn" frame and prefers a relative "frel" subframe, resolved against the site and zip,
 * over the absolute "furl" string. It enables the action whenever that frame is present.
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

import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URL;

import localization.LocalizationKeys;

public class RunAction extends AbstractProjectAction implements LocalizationKeys {
    protected URL fileURL;


    public RunAction() {
    }

    protected RunAction(SiteBase project) {
        site = project;
    }

    public ProjectAction getAction(SiteBase project, SiteAction action) {
        return new RunAction(project);
    }

    public boolean isMediaFileInUse(String name) {
        // The URL counts as using a media file only when its site-relative path equals name
        // exactly; with no URL set, no file is in use.
        if (fileURL != null && name.equals(FileNames.getRelativePath(site, fileURL)))
            return true;
        else
            return false;
    }

    public String key() {
        return "runn";
    }

    public void readObject(InputFrame in, ZipInput zip) throws IOException, MyException {
        InputFrame frame = in.findFrame(key());

        if (frame != null) {
            InputFrame rel = frame.findFrame("frel");

            if (rel == null) {
                String url = frame.getString("furl");
                fileURL = new URL(url);
            } else {
                fileURL = rel.readURL(site, zip);
            }
            // Reached only when the "runn" frame exists; without it the enabled state and URL are
            // left as they were.
            setEnabled(true);
        }
    }

    public void run(MouseEvent e, int kind, PageBase page, PageObject pageObject) throws MyException {
        site.openWebPage(fileURL);
    }
}
