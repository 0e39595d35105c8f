package Wolf.utils;

import Wolf.io.FileNames;
import Wolf.site.SiteBase;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import localization.Local;
import localization.LocalizationKeys;

/**
 * Class manages a session log file.
 * Data may be logged to this file to aid with debugging or reporting system events.
 */
public class Session implements LocalizationKeys {

    private static PrintWriter out = null;
    private static int sessionLevel = 0;

    /** 
     * Ends the logging of system information to the session log.
     */
    public static void endSession() {
        try {
            if (out != null) {
                out.close();
            }
        } catch (Throwable ignore) {
        }
        out = null;
    }

    /**
     * gets the session log level.
     * @return the session log level
     */
    public static int getSessionLevel() {
        return sessionLevel;
    }

    /**
     * Writes an event to the session log.
     * Uses the event's log level and the session log level to determine if the event will be written to the log.
     * @param level the log level of the event
     * @param comment prefix the line with "! "
     * @param flush force file buffer to flush (take affect)
     * @param str a description of the event
     */
    public static void log(int level, boolean comment, boolean flush, String str) {
        if (level <= sessionLevel) {
            try {
                if (comment) {
                    str = "! " + str;
                }
                if (out != null) {
                    out.println(str);
                    if (flush) {
                        out.flush();
                    }
                }
            } catch (Throwable ignore) {
                ignore.printStackTrace();
            }
        }
    }

    /**
     * Records in the session log file that an exception has occurred.
     * @param ex
     */
    public static void logException(Throwable ex) {
        if (out != null && sessionLevel >= 10) {
            try {
                out.println("/* Exception:");
                ex.printStackTrace(out);
                out.println("   End Exception */");
            } catch (Throwable ignore) {
                ignore.printStackTrace();
            }
        }
    }

    /**
     * Records in the session log file that an exception has occurred that is non-fatal and has been ignored.
     * @param ex
     */
    public static void logIgnoredException(Throwable ex) {
        if (sessionLevel >= 10) {
            log(10, true, false, "");
            log(10, true, false, "Ignored Exception:");
            logException(ex);
        }
    }

    /** 
     * Logs the application version, the QuickTime version and the system properties.
     */
    private static void logSystemInfo() {
        if (sessionLevel >= 10) {

            //log application information
            log(10, true, false, "MediaBlender " + Local.get("mainAppVersion") + " " + Local.get("dlgAboutBuild"));
            log(10, true, false, "");
            log(10, true, false, "");

            //log QT information
            String qtText = null;
            try {
                qtText = QuickTimeUtil.getQTVersionString();
            } catch (Throwable t) {
                //ensure text is not null
                qtText = Local.get("dlgMemQTTextLabel");
            }
            log(10, true, false, Local.get("dlgMemQTLabel") + " " + qtText);
            log(10, true, false, "");

            //log system information
            Properties props = System.getProperties();
            Enumeration keys = props.propertyNames();

            Vector<String> keyVector = new Vector<String>();
            while (keys.hasMoreElements()) {
                keyVector.add((String) keys.nextElement());
            }
            String[] keyArray = keyVector.toArray(new String[keyVector.size()]);
            Arrays.sort(keyArray);

            for (int i = 0; i < keyArray.length; i++) {
                String prop = props.getProperty(keyArray[i]);
                log(10, true, false, keyArray[i] + " = " + prop);
            }
            log(10, true, true, "");

        }
    }

    /**
     * Sets the session level of the application. Only events with a level up to this value are written to the log file.
     * @param level the session level
     */
    public static void setSessionLevel(int level) {
        sessionLevel = level;
    }

    /**
     * Starts writing application information, warnings, errors, exceptions, ect to the session log file.
     * @param site The site object of the MediaBlender application
     * @param level The session level of the logging.
     */
    public static void startSession(SiteBase site, int level) {
        final int maxSessions = 5;
        final String sessionName = "session.shn";
        setSessionLevel(level);

        try {

            // Close previous logging
            if (out != null) {
                endSession();
            }

            File sessionPath = new File(Platform.getLogFolder());

            // Rotate the log so we have backups of previous runs
            int index;
            String name = FileNames.getIndexName(sessionName, maxSessions);
            File file = new File(sessionPath, name);
            if (file.exists()) {
                file.delete();
            }
            for (index = maxSessions - 1; index > 0; index--) {
                String name2 = FileNames.getIndexName(sessionName, index);
                File file2 = new File(sessionPath, name2);
                if (file2.exists()) {
                    file2.renameTo(file);
                }
                name = name2;
                file = file2;
            }


            name = FileNames.getIndexName(sessionName, 1);
            file = new File(sessionPath, name);

            out = new PrintWriter(
                    new BufferedOutputStream(
                    new FileOutputStream(file)));

            logSystemInfo();

        } catch (Throwable ignore) {
            out = null;
        }
    }
}
