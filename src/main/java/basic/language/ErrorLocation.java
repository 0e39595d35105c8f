package basic.language;

/**
 * An <code>ErrorLocation</code> holds the source code
 * offsets of an error and of the object in which it occurred.
 */
public class ErrorLocation {

    /**
     * The starting character location of the error.
     */
    public int startErrorOffset;

    /**
     * The ending character location of the error.
     */
    public int endErrorOffset;

    /**
     * The starting character location of the problem object.
     */
    public int startCodeOffset;

    /**
     * The ending character location of the problem object.
     */
    public int endCodeOffset;

}
