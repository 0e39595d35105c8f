package Wolf.utils;

import Wolf.WolfBase;
import Wolf.io.Cache;
import Wolf.io.FileNames;
import Wolf.pageObjects.PageMovieBase;
import Wolf.pageObjects.PageObject;
import Wolf.site.SiteBase;
import Wolf.widgits.QT6_1Component;

import java.awt.Container;
import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import quicktime.QTException;
import quicktime.QTSession;
import quicktime.util.QTBuild;

/**
 *  QuickTime session, version and naming helpers.
 *
 *
 */
public class QuickTimeUtil{
    //
    //  Set once the QuickTime session has been opened.
    //
    private static boolean active= false;
    
    /**
     *
     *  Returns whether the file name already holds a full path and so
     *  need not be expanded relative to the applet's code base.
     *
     *  @param name file name in the form adhering to FileNames.
     *  @return true iff the string contains any leading unix path specifier.
     *
     */
    private static boolean fullPath(String name){
        //
        //  A prefix of C:\ (on Windows) or /.
        //
        if (Platform.getOS() == Platform.osWindows){
            // On osWindows, a ':' as the second character counts as a full path, as in
            // "C:\movies\a.mov".
            if (name.length() >= 2 && name.charAt(1) == ':')
                return true;
        }
        String unixed= FileNames.toUnixPath(name);
        // A name that is empty after conversion throws here rather than returning false.
        if (unixed.charAt(0) == '/')
            return true;
        return false;
    }
    /**
     *
     *  Returns the name as expected by a QuickTime method.  This
     *  must specify any required protocol.  If the name does not
     *  have a full path then it is expanded relative to the
     *  applet's code base.
     *
     *  @param cache Wolf cache controlling the source for this movie.
     *  @param url object that identifies the cached movie.
     *  @return string that names the URL as expected within a QuickTimeImport.
     *
     * @exception java.io.IOException
     */
    public static String getName(Cache cache, URL url)throws IOException{
        // zip and ftp URLs resolve to the local cached file and are then handled as file names.
        String name= url.toString(),
            protocol= FileNames.getProtocol(name);
        if ("zip".equals(protocol) || "ftp".equals(protocol)){
            File f= cache.toFile(name);
            name= f.toString();
            protocol= null;
        }
        name= (FileNames.stripProtocol(name));
        if (protocol == null)
            protocol= "file";
        if (! fullPath(name))
            name= FileNames.concatPath(
                WolfBase.getApplet().getCodeBase().getFile(), name);
        //
        //  Strip any leading slashes.
        //
        int i;
        for (i= 0; i < name.length() && name.charAt(i) == '/'; i++)
            ;
        if (i > 0)
            name= name.substring(i);
        if (protocol.equals("file"))
            name= "file:///"+name;
        else
            name= protocol+"://"+name;
        return name;
    }
    /**
     *
     *  Returns the current QuickTime version as an integer.
     *
     *  @return QuickTime version in an integer in the form 
     *  major*10000 + minor*100.
     *
     */
    public static int getQTVersion(){
        // Version 6 with subversion 1 gives 60100. Nothing below the subversion is included.
        return 10000*QTBuild.getVersion()
            +100*QTBuild.getSubVersion();
    }
    /**
     *
     *  Returns a string identifier of the active QuickTime as a verbose string.
     *
     *  @return Verbose string describing the current version.
     *
     */
    public static String getQTVersionString(){
        return QTBuild.info();
    }
    /**
     *
     *  Returns the size of the stream as a free standing movie without
     *  a page context.
     *
     *  @param cache the cache used to resolve the connection.
     *  @param url object that identifies the cached movie.
     *  @return size the dimension of the desired movie.
     *
     * @exception quicktime.QTException
     * @exception java.io.IOException
     */
    public static Dimension movieSize(Cache cache, URL url)
            throws QTException, IOException{
        return (QT6_1Component.movieSize(cache, url));
    }
    /**
     *
     *  Creates a QuickTime movie component.
     *
     */
    public PageMovieBase qtFactory(SiteBase b, Container container, PageObject o){
        // Each call builds a new component.
        return new QT6_1Component(b, container, o);
    }
    /**
     *
     *  This function uses a QuickTime library function to initialize the
     *  execution environment.  Once this function has been called all other
     *  QuickTime methods are valid including the ones in the components.
     *  A MyException is thrown if the QuickTime library cannot be loaded.
     *
     *  This function may be entered multiple times, but the first entry
     *  must be well formed.
     *
     * @exception quicktime.QTException
     */
    public static void startQT()throws QTException, MyException{
        // active is set only after open succeeds. A QTException closes the session and is
        // rethrown, so a later call retries. A missing native library or QuickTime classes become
        // a MyException.
        if (! active){
            try{
                QTSession.open();
                active= true;
            }catch (UnsatisfiedLinkError ue){
                throw new MyException(ue, MyException.noQT, true);
            }catch (NoClassDefFoundError ne){
                throw new MyException(ne, MyException.noQT, true);
            }catch (QTException e){
                QTSession.close();
                throw e;
            }
        }
    }
    /**
     *
     *  End the Quick Time session.  Thereafter Quick Time functions
     *  are no longer available.
     *
     * @exception quicktime.QTException
     */
    public static void stopQT()throws QTException{
        // This does nothing unless a session is open. A later startQT opens a new one.
        if (active){
            QTSession.close();
            active= false;
        }
    }
}
