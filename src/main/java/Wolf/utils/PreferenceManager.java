package Wolf.utils;

import Wolf.io.FileInputFrame;
import Wolf.io.FileNames;
import Wolf.io.InputFrame;
import Wolf.io.OutputFrame;
import Wolf.io.RandomAccessOutputStream;

import com.apple.mrj.MRJFileUtils;
import com.apple.mrj.MRJOSType;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

/**
 * Static registry of preference objects stored in one file, mbprefs.bin, inside the platform
 * preference folder. The layout is a "pref" frame holding a "vers" frame followed by each object's
 * own frames.
 */
public class PreferenceManager {
    /**
     * Static flag set through setDirty. shutdown writes only when it is true and never resets it.
     */
    private static boolean dirty = false;
    /**
     * startup ignores any file whose stored version is greater than this.
     */
    private static final int fileVersion = 1;
    private static Vector preferenceObjects = new Vector();


    public PreferenceManager(){
    }
    /**
     * Add an object for getting Preference settings which means that it can
     * both write and read them from the preference file
     *
     * @param object the preference object.
     */
    public static void addPreferenceListener(PreferenceInterface object){
        // Duplicates are not checked. Registration order is the write order, and objects
        // registered after startup are never read.
        preferenceObjects.addElement(object);
    }
    private File getPreferenceFile(){
        return new File(FileNames.concatPath(Platform.getPreferenceFolder(), "mbprefs.bin"));
    }

    private String getPreferenceID(){
        return "pref";
    }
    /**
     * Tell the Preference Manager that some preference value has changed and
     * that a new preference file should be written to disk.
     *
     * @param dirtyFlag the new value to set for dirty
     */
    public static void setDirty(boolean dirtyFlag){
        dirty = dirtyFlag;
    }
    /**
     * This method is called before the application exits so that it can save its custom preferences to disk
     */
    public void shutdown(){
        File f = null;
        RandomAccessFile fos = null;
        RandomAccessOutputStream stream = null;
        if (!dirty)
            return;
        try{
        /* always rewrite the whole file */
            f = getPreferenceFile();
            // The old file is deleted first because opening a RandomAccessFile in "rw" mode does
            // not truncate it. Without the delete, stale bytes from a longer previous file would
            // remain after the new end.
            f.delete();
            fos = new RandomAccessFile(f, "rw");
            stream = new RandomAccessOutputStream(fos);
            // Opened first and closed last, so the version frame and every object's frames nest
            // inside "pref".
            OutputFrame prefFrame = new OutputFrame(stream,getPreferenceID());
            OutputFrame workFrame;

            /* Write the version of the file */
            workFrame = new OutputFrame(stream, "vers");
            stream.writeInt(fileVersion);
            workFrame.close();
            for (int i = 0; i < preferenceObjects.size(); i++){
                PreferenceInterface pref = (PreferenceInterface) preferenceObjects.elementAt(i);
                // Each object writes straight to the shared stream. startup looks it up by
                // getPreferenceID, so the object must write a frame with that ID.
                pref.writePreference(stream);
            }

            prefFrame.close();
        }catch (Exception ex){
            // On failure a partly written file may be left on disk. It is not removed.
            Session.logIgnoredException(ex);
            try{
                if (fos != null) fos.close();
            }catch (Exception ignore){}
        }

        try{
            if (fos != null) fos.close();
        }catch (Exception ignore){}

        /* setFiletype */
        switch (Platform.getOS()){
            // The Mac file type and creator are set only when getOS returns osOSX.
            case Platform.osOSX:
                try{
                    MRJFileUtils.setFileTypeAndCreator(f, new MRJOSType(getPreferenceID()),new MRJOSType("BWmb"));
                } catch (IOException ignore) {
                    Session.logIgnoredException(ignore);
                }
                break;
            default:
        }
    }
    /**
     * This method is called when the application starts so that it can read its custom preferences from disk
     */
    public void startup(){
        File f = null;
        RandomAccessFile fis = null;
        InputFrame workFrame, prefFrame = null;
        try{
            f = getPreferenceFile();
            fis = new RandomAccessFile(f, "r");
            prefFrame = new FileInputFrame(fis);
            Integer version = prefFrame.getInt("vers");
            // A file from a newer format is skipped entirely, and all objects keep their current
            // values.
            if (version.intValue() > fileVersion){
              fis.close();
              return;
            }

            int i, count;
            count = preferenceObjects.size();
            for (i = 0; i < count; i++){
                PreferenceInterface pref = (PreferenceInterface) preferenceObjects.elementAt(i);
                workFrame = prefFrame.findFrame(pref.getPreferenceID());
                // An object with no frame in the file is left untouched.
                if (workFrame != null){
                    pref.readPreference(workFrame);
                }
            }
            /* close the file on exit */
            if (fis != null) fis.close();
        } catch (Exception e) {
            /* DO NOTHING till there is a way to handle the failure
               when the file is corrupted */
            Session.logIgnoredException(e);
            try{
                if (fis != null) fis.close();
            }catch (Exception ignore){}
        }
    }
}
