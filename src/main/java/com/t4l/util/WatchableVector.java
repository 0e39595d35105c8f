/*
 * A Stack that tells ListDataListeners and TableModelListeners which index range changed after
 * each modifying call. Each override first calls reserveOutermost, and only the call that won the
 * reservation fires an event and then clears the flag. Calls nested inside it, such as the clear
 * and addAll made by replaceAll, therefore fire nothing, and the outer call reports the change as
 * one event. Table events use the model given to setTableModel as their source.
 */
package com.t4l.util;

import java.util.Collection;
import java.util.Stack;
import java.util.Vector;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * This class implements a stack which can be observed by <code>
 * ListDataListener</code>
 * s and <code>TableModelListener</code>s.
 */
public class WatchableVector extends Stack
{

    // * * * * EXTERNALLY AVAILABLE METHODS

    /** A list of list data listeners for this vector. */
    private Vector listeners;

    /**
     * Add a list data listener to this vector. Later, when you change the
     * contents (ie, add or remove items), the event will be fired
     */
    public void addListDataListener (ListDataListener l)
    {
        // The list is created on the first add, so a null list means no listener was ever added
        // and fireListeners skips this group. Adding the same listener twice means it is notified
        // twice.
        if ( listeners == null )
            listeners = new Vector ();
        listeners.add ( l );
    }

    /**
     * Remove a list data listener from this vector.
     */
    public void removeListDataListener (ListDataListener l)
    {
        if ( listeners == null )
            return;
        // This removes only the first occurrence of a listener that was added more than once.
        listeners.remove ( l );
    }

    /** A list of table model listeners for this stack. */
    private Vector tableListeners;

    /**
     * Add a table model listener to this vector. Later, when you change the
     * contents (ie, add or remove items), the event will be fired
     */
    public void addTableModelListener (TableModelListener listener)
    {
        if ( tableListeners == null )
            tableListeners = new Vector ();
        // Like the list listeners, this vector is created lazily and allows duplicates.
        tableListeners.add ( listener );
    }

    /**
     * Remove a table model listener from this vector.
     */
    public void removeTableModelListener (TableModelListener l)
    {
        if ( tableListeners == null )
            return;
        tableListeners.remove ( l );
    }

    /**
     * Fire the given type of event to the ListDataListeners and the
     * TableModelListeners
     */
    protected void fireListeners (int type, int index0, int index1)
    {

        // List listeners are notified before table listeners. index0 and index1 are inclusive.
        if ( listeners != null )
        {
            for ( int i = 0; i < listeners.size (); i++ )
            {
                ListDataListener l = (ListDataListener) listeners.get ( i );
                // Each listener gets its own event object.
                ListDataEvent lde = new ListDataEvent ( this, type, index0,
                                index1 );
                try
                {
                    // A type other than the three ListDataEvent constants reaches no list
                    // listener.
                    if ( type == ListDataEvent.CONTENTS_CHANGED )
                        l.contentsChanged ( lde );
                    else if ( type == ListDataEvent.INTERVAL_ADDED )
                        l.intervalAdded ( lde );
                    else if ( type == ListDataEvent.INTERVAL_REMOVED )
                        l.intervalRemoved ( lde );
                }
                catch ( Throwable t )
                {
                    // The exception is printed so that one failing listener does not stop the ones
                    // after it.
                    t.printStackTrace ();
                }
            }
        }

        if ( tableListeners != null )
        {
            for ( int i = 0; i < tableListeners.size (); i++ )
            {
                TableModelListener l = (TableModelListener) tableListeners
                                .get ( i );
                // If setTableModel was never called, model is null, and the event constructor
                // rejects a null source. That exception is caught and printed below, so table
                // listeners need a model set first.
                TableModelEvent tme = null;
                try
                {
                    // The three-argument form marks rows index0 through index1 as updated in all
                    // columns. Any other type returns from fireListeners at once.
                    if ( type == ListDataEvent.CONTENTS_CHANGED )
                        tme = new TableModelEvent ( model, index0, index1 );
                    else if ( type == ListDataEvent.INTERVAL_ADDED )
                        tme = new TableModelEvent ( model, index0, index1,
                                        TableModelEvent.ALL_COLUMNS,
                                        TableModelEvent.INSERT );
                    else if ( type == ListDataEvent.INTERVAL_REMOVED )
                        tme = new TableModelEvent ( model, index0, index1,
                                        TableModelEvent.ALL_COLUMNS,
                                        TableModelEvent.DELETE );
                    else
                        return;
                    l.tableChanged ( tme );
                }
                catch ( Throwable t )
                {
                    t.printStackTrace ();
                }
            }
        }
    }

    /**
     * Set while an outermost modifying call is in progress, so nested calls
     * don't fire their own events.
     */
    private boolean outermostReserved = false;

    /**
     * Reserve this object; returns true if this call reserved it.
     */
    private boolean reserveOutermost ()
    {
        // Only the first caller gets true. That caller must reset outermostReserved, or later
        // calls will never fire.
        if ( !outermostReserved )
        {
            outermostReserved = true;
            return ( true );
        }
        else
            return ( false );
    }

    @Override
    public void add (int index, java.lang.Object element)
    {
        boolean outerMost = reserveOutermost ();
        super.add ( index, element );
        if ( outerMost )
        {
            // One element was inserted, so the event covers the single row at index.
            fireListeners ( ListDataEvent.INTERVAL_ADDED, index, index );
            outermostReserved = false;
        }
    }

    @Override
    public boolean add (java.lang.Object obj)
    {
        boolean outerMost = reserveOutermost ();
        boolean value = super.add ( obj );
        if ( outerMost )
        {
            // The new element is now last. For example, appending to a vector of size 3 fires the
            // range 3..3 once the size is 4.
            fireListeners ( ListDataEvent.INTERVAL_ADDED, size () - 1,
                            size () - 1 );
            outermostReserved = false;
        }
        return ( value );
    }

    @Override
    public boolean addAll (java.util.Collection collection)
    {
        boolean outerMost = reserveOutermost ();
        // The start is captured before the insert. Adding 2 items to a vector of size 5 fires the
        // range 5..6.
        int start = size ();
        boolean value = super.addAll ( collection );
        if ( outerMost )
        {
            // An empty collection changes nothing, so no event is fired.
            if ( collection.size () > 0 )
                fireListeners ( ListDataEvent.INTERVAL_ADDED, start, size () - 1 );
            outermostReserved = false;
        }
        return ( value );
    }

    @Override
    public boolean addAll (int index, java.util.Collection collection)
    {
        boolean outerMost = reserveOutermost ();
        int start = index;
        boolean value = super.addAll ( index, collection );
        if ( outerMost )
        {
            // The range starts at the insertion point. Inserting 3 items at index 2 fires the
            // range 2..4.
            if ( collection.size () > 0 )
                fireListeners ( ListDataEvent.INTERVAL_ADDED, start, start
                                + collection.size () - 1 );
            outermostReserved = false;
        }
        return ( value );
    }

    @Override
    public void addElement (java.lang.Object obj)
    {
        boolean outerMost = reserveOutermost ();
        super.addElement ( obj );
        if ( outerMost )
        {
            fireListeners ( ListDataEvent.INTERVAL_ADDED, size () - 1,
                            size () - 1 );
            outermostReserved = false;
        }
    }

    @Override
    public void clear ()
    {
        boolean outerMost = reserveOutermost ();
        // The last index is taken before clearing. On an empty vector it is -1, and the event
        // 0..-1 is still fired.
        int end = size () - 1;
        super.clear ();
        if ( outerMost )
        {
            fireListeners ( ListDataEvent.INTERVAL_REMOVED, 0, end );
            outermostReserved = false;
        }
    }

    @Override
    public void insertElementAt (java.lang.Object obj, int index)
    {
        boolean outerMost = reserveOutermost ();
        super.insertElementAt ( obj, index );
        if ( outerMost )
        {
            // Mirrors add(int, Object) with the arguments in the other order.
            fireListeners ( ListDataEvent.INTERVAL_ADDED, index, index );
            outermostReserved = false;
        }
    }

    @Override
    public java.lang.Object remove (int i)
    {
        boolean outerMost = reserveOutermost ();
        // The finally block resets the flag even when super.remove throws for a bad index, so
        // later calls still fire.
        try
        {
            Object value = super.remove ( i );
            if ( outerMost )
                fireListeners ( ListDataEvent.INTERVAL_REMOVED, i, i );
            return ( value );
        }
        finally
        {
            if ( outerMost )
                outermostReserved = false;
        }
    }

    @Override
    public boolean remove (java.lang.Object obj)
    {
        // The index is looked up before removal, because afterwards the element's old position can
        // no longer be found. It is the first occurrence, the same one that gets removed.
        int i = indexOf ( obj );
        boolean outerMost = reserveOutermost ();
        boolean value = super.remove ( obj );
        if ( outerMost )
        {
            // Nothing is fired when the object was not present.
            if ( value )
                fireListeners ( ListDataEvent.INTERVAL_REMOVED, i, i );
            outermostReserved = false;
        }
        return ( value );
    }

    /**
     * Replace the contents of this vector with the given collection, firing a
     * single contents-changed event.
     */
    public void replaceAll (java.util.Collection collection)
    {
        // The clear and addAll below run while this call holds the reservation, so they fire
        // nothing. Listeners get one CONTENTS_CHANGED event spanning the new contents, which is
        // 0..-1 when the collection is empty.
        boolean outerMost = reserveOutermost ();
        this.clear ();
        this.addAll ( collection );
        if ( outerMost )
        {
            fireListeners ( ListDataEvent.CONTENTS_CHANGED, 0, size () - 1 );
            outermostReserved = false;
        }
    }

    @Override
    public boolean removeAll (java.util.Collection collection)
    {
        boolean outerMost = reserveOutermost ();
        // The positions of the removed items are not tracked, so the whole remaining range is
        // reported as changed, even when nothing was removed.
        boolean value = super.removeAll ( collection );
        if ( outerMost )
        {
            fireListeners ( ListDataEvent.CONTENTS_CHANGED, 0, size () - 1 );
            outermostReserved = false;
        }
        return ( value );
    }

    @Override
    public void removeAllElements ()
    {
        boolean outerMost = reserveOutermost ();
        // As in clear, the end is read before the elements are dropped.
        int end = size () - 1;
        super.removeAllElements ();
        if ( outerMost )
        {
            fireListeners ( ListDataEvent.INTERVAL_REMOVED, 0, end );
            outermostReserved = false;
        }
    }

    @Override
    public boolean removeElement (java.lang.Object obj)
    {
        // Same approach as remove(Object): locate the element first, then fire only if it was
        // found.
        int i = indexOf ( obj );
        boolean outerMost = reserveOutermost ();
        boolean value = super.removeElement ( obj );
        if ( outerMost )
        {
            if ( value )
                fireListeners ( ListDataEvent.INTERVAL_REMOVED, i, i );
            outermostReserved = false;
        }
        return ( value );
    }

    @Override
    public void removeElementAt (int i)
    {
        boolean outerMost = reserveOutermost ();
        // The index passed in is reported as removed. Elements after it shift down one place, and
        // the event does not report that shift.
        super.removeElementAt ( i );
        if ( outerMost )
        {
            fireListeners ( ListDataEvent.INTERVAL_REMOVED, i, i );
            outermostReserved = false;
        }
    }

    @Override
    protected void removeRange (int fromIndex, int toIndex)
    {
        boolean outerMost = reserveOutermost ();
        super.removeRange ( fromIndex, toIndex );
        if ( outerMost )
        {
            // toIndex is exclusive, the event's end index is inclusive
            fireListeners ( ListDataEvent.INTERVAL_REMOVED, fromIndex, toIndex - 1 );
            outermostReserved = false;
        }
    }

    @Override
    public boolean retainAll (java.util.Collection collection)
    {
        boolean outerMost = reserveOutermost ();
        // As with removeAll, the event covers every remaining element, since the individual
        // removals are not recorded.
        boolean value = super.retainAll ( collection );
        if ( outerMost )
        {
            fireListeners ( ListDataEvent.CONTENTS_CHANGED, 0, size () - 1 );
            outermostReserved = false;
        }
        return ( value );
    }

    @Override
    public void setElementAt (java.lang.Object obj, int index)
    {
        boolean outerMost = reserveOutermost ();
        // Replacing one element changes its row in place, so the event is CONTENTS_CHANGED for
        // that index alone.
        super.setElementAt ( obj, index );
        if ( outerMost )
        {
            fireListeners ( ListDataEvent.CONTENTS_CHANGED, index, index );
            outermostReserved = false;
        }
    }

    @Override
    public java.lang.Object set (int index, java.lang.Object element)
    {
        // The old value is read first for the return. The write goes through setElementAt so the
        // single CONTENTS_CHANGED event is fired there.
        Object value = get ( index );
        setElementAt ( element, index );
        return ( value );
    }

    public void setTableModel (TableModel model)
    {
        // This model becomes the source of every later TableModelEvent. It can be replaced at any
        // time.
        this.model = model;
    }

    /**
     * The model used as the source of table model events
     */
    private TableModel model;

}
