package Wolf.utils;

import Wolf.scraps.ScrapInputFrame;

import java.util.Vector;

/**
 * Methods necessary for objects that implement cut, copy and paste.
 */
public interface Copyable {

    /**
     * Copy the contents of an object into the buffer. Object
     * should be encoded with the key() method if the caller
     * wishes to have it nested within other objects.
     */
    void copyObject (StringBuffer out, Vector selection) throws MyException;

    /**
     * Read in the contents of a frame. No need to writeKey afterwords.
     * 
     * @return	True if the paste happen inside of a FrameData object,
     *		otherwise false.
     */
    boolean pasteObject (ScrapInputFrame in) throws MyException;
}
