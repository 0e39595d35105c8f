package com.t4l.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Properties that notify ChangeListeners when they are modified.
 * 
 */

public class WatchableProperties extends Properties
{

    /* **********************************************************************
     * Watch for changes in properties
     */

    /**
     * Add a change listener to the property list. The change listener will be
     * notified after the top level methods in <b>Properties</b> are called. See
     * <b>load</b>, <b>setProperty</b>, <b>clear</b>, <b>put</b>,
     * <b>putAll</b>, or <b>remove</b>.
     */
    public void addChangeListener (ChangeListener listener)
    {
        // Listeners are created lazily; a listener added twice is notified twice.
        if ( listeners == null )
            listeners = new Vector ();
        listeners.add ( listener );
    }

    /**
     * Remove a change listener from the property list.
     */
    public void removeChangeListener (ChangeListener listener)
    {
        if ( listeners == null )
            return;
        // Vector.remove drops only the first matching entry.
        listeners.remove ( listener );
    }

    /**
     * Theoretically, you shouldn't have to call this, but if, for some reason,
     * you believe there have been changes made to this class that you were
     * unaware of which could have affected the ChangeListeners, then go ahead
     * and signal them all.
     */
    protected void fireChangeListeners ()
    {
        if ( listeners == null )
            return;

        // Each listener gets its own event. Anything it throws, even an Error, is printed and the
        // loop goes on to the next one.
        Object[] snapshot = listeners.toArray ();
        for ( int index = 0; index < snapshot.length; index++ )
        {
            ChangeListener listener = (ChangeListener) snapshot[index];
            ChangeEvent event = new ChangeEvent ( this );
            try
            {
                listener.stateChanged ( event );
            }
            catch ( Throwable t )
            {
                t.printStackTrace ();
            }
        }
    }

    /**
     * The change listeners further upstream
     */
    Vector listeners = null;

    /**
     * A flag telling that we're the outermost implementation of this class
     * controlling the access
     */
    protected boolean outermostReserved = false;

    /**
     * Set the outermostReserved flag; returns true if this call reserved it
     */
    protected boolean reserveOutermost ()
    {
        // The flag marks one top-level change in progress. Nested calls made while it is held fire
        // nothing, so listeners get one notification per outer call.
        if ( !outermostReserved )
        {
            outermostReserved = true;
            return ( true );
        }
        else
            return ( false );
    }

    /* *********************************************************************** */

    /**
     * Reads a property list from the specified InputStream.
     * 
     * @param in
     *            the input stream.
     * @exception IOException
     *                if an I/O error occurs.
     */
    public synchronized void load (InputStream in) throws IOException
    {
        // Only the call that took the flag notifies, once, after the whole stream is read, however
        // many nested modifying calls the superclass makes on the way.
        boolean reserved = reserveOutermost ();
        try
        {
            super.load ( in );
            if ( reserved )
            {
                // The methods are synchronized, so listeners run while this object's lock is held.
                fireChangeListeners ();
            }
        }
        finally
        {
            if ( reserved )
                outermostReserved = false;
        }
    }

    /**
     * Adds the key/value pair to this property list.
     * 
     * @param key
     *            the property key.
     * @param value
     *            the property value.
     */
    public synchronized Object setProperty (String key, String value)
    {
        boolean reserved = reserveOutermost ();
        // Properties.setProperty calls put, which finds the flag held and stays silent; listeners
        // are told once.
        try
        {
            Object returnValue = super.setProperty ( key, value );
            if ( reserved )
                fireChangeListeners ();
            return ( returnValue );
        }
        finally
        {
            if ( reserved )
                outermostReserved = false;
        }
    }

    /**
     * Clears this property list so that it contains no properties.
     */
    public synchronized void clear ()
    {
        boolean reserved = reserveOutermost ();
        int oldSize = this.size ();
        super.clear ();
        if ( reserved )
        {
            // The size is read before clearing, so clearing an empty table notifies no one.
            if ( oldSize > 0 )
                fireChangeListeners ();
            outermostReserved = false;
        }
    }

    /**
     * Maps the specified key to the specified value in this hashtable.
     * <code>key</code> and <code>value</code> cannot be
     * <code>null</code>. The value can be retrieved by calling the
     * <code>get</code> method with a key that is
     * <code>equal</code> to the original key.
     * 
     * <p>
     * <b>This is a synchronized method.</b>
     * 
     * @param key
     *            the hashtable key.
     * @param value
     *            the value.
     * @throws NullPointerException
     *             if the key or value is <code>null</code>.
     * @see java.lang.Object#equals(java.lang.Object)
     * @see java.util.Hashtable#get(java.lang.Object)
     */
    @Override
    public synchronized Object put (Object key, Object value)
    {
        boolean reserved = reserveOutermost ();
        try
        {
            Object returnValue = super.put ( key, value );
            if ( reserved )
            {
                // Listeners are notified even when the new value equals the old one.
                fireChangeListeners ();
            }
            return ( returnValue );
        }
        finally
        {
            if ( reserved )
                outermostReserved = false;
        }
    }

    /**
     * Copies all of the mappings from the specified Map to this Hashtable These
     * mappings will replace any mappings that this Hashtable had for any of the
     * keys currently in the specified Map.
     */
    @Override
    public synchronized void putAll (Map map)
    {
        boolean reserved = reserveOutermost ();
        // All entries of map lead to a single notification, fired even when map is empty.
        super.putAll ( map );
        if ( reserved )
        {
            fireChangeListeners ();
            outermostReserved = false;
        }
    }

    /**
     * Removes the key (and its corresponding value) from this hashtable. This
     * method does nothing if the key is not in the hashtable.
     * 
     * <p>
     * <b>This is a synchronized method.</b>
     * 
     * @param key
     *            the key that needs to be removed.
     * @return the value to which the key had been mapped in this hashtable, or
     *         <code>null</code> if the key did not have a mapping.
     */
    @Override
    public synchronized Object remove (Object key)
    {
        boolean reserved = reserveOutermost ();
        Object returnValue = super.remove ( key );
        if ( reserved )
        {
            // Hashtable holds no null values, so null means the key was absent and nothing is
            // fired.
            if ( returnValue != null )
                fireChangeListeners ();
            outermostReserved = false;
        }
        return ( returnValue );
    }

}
