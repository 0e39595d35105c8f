package Wolf.site;

import Wolf.WolfBase;
import Wolf.utils.MyException;

import java.net.URL;

/**
 * The live project that WolfBase.getSite() returns: a SiteDevelopment, so the editing side is
 * always there for the casts the page objects make.
 */
public class Site extends SiteDevelopment
{
    /**
     * Serialization version.
     */
    final private static long serialVersionUID = 42;

    /**
     * Creates a new, untitled project of the given size with one blank page.
     * 
     * @param applet The applet that shows the project
     * @param width The project width
     * @param height The project height
     */
    public Site(WolfBase applet, int width, int height) throws MyException
    {
        super(applet, width, height);
    }

    /**
     * Opens a saved project.
     * 
     * @param applet The applet that shows the project
     * @param project The project's URL: a file: URL of a project file or single file, or an
     *     ftp: URL
     * @throws MyException The project could not be read
     */
    public Site(WolfBase applet, URL project) throws MyException
    {
        super(applet, project);
    }
}
