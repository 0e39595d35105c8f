package Wolf.utils;

import Wolf.io.InputFrame;
import Wolf.io.RandomAccessOutputStream;

import java.io.IOException;

/**
 * Methods which must be implemented to participate in user preferences

 */
public interface PreferenceInterface{
    /**
     * return the ID of the frame holding this object's preferences
     */
    public String getPreferenceID();
    /**
     * read the object's preferences from the input frame
     *
     * @param inputFrame the input frame holding the preferences
     */
    public void readPreference(InputFrame inputFrame) throws IOException, MyException;
    /**
     * write the object's preferences to the output stream
     *
     * @param stream the stream the preferences are written to
     */
    public void writePreference(RandomAccessOutputStream stream) throws IOException, MyException;
}
