package basic.language;

/**
 * Base class for BASIC errors. The constructor is package-private, and each subclass passes in a
 * reference object used for reporting and error location.
 */
public abstract class BASICException extends Exception {
    /** additional object reference for report & traversal */
    private Object referenceObject;

    /**
     * construct a BASICException
     * 
     * @param referenceObject the reference object
     */
    BASICException(Object referenceObject) {
        this.referenceObject = referenceObject;
    }

    /**
     * get the error location object for this BASIC exception
     * 
     * @param length length of text in the object
     * @return the error location
     */
    public abstract ErrorLocation getErrorLocation(int length);

    public Object getReferenceObject() {
        return referenceObject;
    }
}
