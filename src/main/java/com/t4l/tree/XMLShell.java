package com.t4l.tree;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Hashtable;

/**
 * Wraps a piece of XML text together with the TempFileResourceManager holding
 * the resources it refers to, so both can be serialized together.
 */
class XMLShell implements Serializable {

    // * * * * CONSTRUCTORS

    /**
     * Given this class's string and its companion TempFileResourceManager;
     * construct this object which wraps these items.
     */
    public XMLShell(String txt, TempFileResourceManager resources) {
        // Both values are stored as given, with no copy made and no null check.
        this.text = txt;
        this.resourceManager = resources;
    }

    // * * * * EXTERNALLY AVAILABLE METHODS

    /**
     * Returns the wrapped XML text.
     */
    public String getText() {
        return text;
    }

    /**
     * Writes the text first, then the resource manager.
     */
    private void writeObject(ObjectOutputStream s) throws IOException
    {

        // Only these two objects are written, without defaultWriteObject, so readObject must read
        // the same two in this order or existing streams stop loading.
        s.writeObject(text);

        s.writeObject(resourceManager);
    }

    /**
     * Reads the text and the resource manager in the order they were written.
     */
    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException
    {

        text = (String) s.readObject();

        resourceManager = (TempFileResourceManager) s.readObject();
    }

    /** The wrapped XML text */
    String text;

    // Manager of the resources the text refers to
    TempFileResourceManager resourceManager;

    /**
     * @return the table of the resource manager
     */
    public Hashtable getTable()
    {
        return resourceManager.getTable();
    }
}
