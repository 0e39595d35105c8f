package com.t4l.tree;

import com.t4l.awt.SerializableShape;
import com.t4l.doc.Selectable;
import com.t4l.error.ErrorManager;
import com.t4l.io.ResourceManager;
import com.t4l.util.Nameable;
import com.t4l.xml.XMLSerializable;
import com.t4l.xml.XMLTag;
import com.t4l.xml.XMLUtils;

import java.awt.Component;
import java.awt.Shape;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * This class contains the basics for TreeNodes.  Since these
 * objects are in the business of selecting themselves,
 * they need highlight and selection states.  They also contain
 * a multi-valued key-value pair table for organizing their own
 * data.
 **/
public abstract class SelectableObject
implements
	Selectable,
	XMLSerializable,
	Nameable
{
	/**
	 * Shared by every instance: getValue returns this for the name key when no name is stored, so
	 * changing it renames every unnamed object at once.
	 */
	public static String defaultName = "Untitled";
	public static final String NAME_KEY = "name";

	//This vector is a list of all of the properties that are
	//not saved when this object is saved.
	private transient Vector transientProperties;
	/**
	 * The keys member of a group corresponds to a table
	 * in this object that is used for storing all of the data
	 * needed by the object.  <code>getValue</code> and 
	 * <code>setValue</code> are used to access the objects
	 * stored in the table.
	 **/
	public static void loadKeys( XMLTag tag, Hashtable resources, Hashtable t )
	{
		// Children of tag are read as pairs: a <key> tag whose value is the key name, then the tag
		// holding the encoded value. Tags outside a pair are skipped. Keys are stored exactly as
		// written.
		XMLTag key = null;
		String keyName;
		int a;
		Object obj;
		for (a=0;a<tag.getTagCount();a++) {
			key = tag.getTag(a);
			if ( !key.getName().equalsIgnoreCase("key") ) {
				continue;
			}
			keyName = key.getValue();
			// Step past the value tag so the next pass starts at the following key.
			a++;
			if ( a >= tag.getTagCount() ) {
				System.err.println("There was a dangling key \""+keyName+"\" with no value following it.");
				continue;
			}
			key = tag.getTag(a);
			if (key.getName().equalsIgnoreCase("key")) {
				System.err.println("There were two keys in a row in the XML data structure.  The first key \""+keyName+"\" will be ignored.");
				// Step back so the second key starts a new pair on the next pass.
				a--;
				continue;
			}
			// A child tag cannot be a value; the pending key is dropped and the child is not
			// decoded here.
			if (key.getName().equalsIgnoreCase("child") ) {
				continue;
			}
			try {
				obj = XMLUtils.decode(key,resources);
				if ( obj != null ) {
					// A value that decodes to null is never stored, which matches setValue never
					// storing null.
					t.put(keyName,obj);
				} else {
					System.err.println("Was unable to decode <"+keyName+"> "+key.getValue()+" </"+keyName+">.  This property was not loaded.");
				}
			} catch(Exception e) {
				System.err.println("An error occurred while parsing the following:");
				XMLUtils.println(System.err,key, "\t");
				ErrorManager.println(e);
			}
		}
	}
	public boolean isRenameable() { return true; }
	public void loadKeys(XMLTag tag, Hashtable resources )
	{
		// The table is created on first use, so loading into an empty object works.
		if ( table == null )
			table = new Hashtable();
		loadKeys( tag, resources, table );
	}
	/**
	 * Output the XML type and the non-transient keys.
	 **/
	public void outputXML( PrintStream out, String indent, ResourceManager rm )
	{
		out.println(indent+"<type>"+getXMLObjectType()+"</type>");
		// With no table, only the type line is written.
		if ( table == null ) return;
		outputTable(out, indent, rm, table.keys());
	}

	/**
	 * If this value has been previously set as transient, then calling this
	 * version of getValue will still return the correct value.
	 **/
	public Object getTransientValue( String key )
	{
		// Transient keys still keep their values in the same table, so the plain lookup finds
		// them.
		return getValue(key);
	}
	/**
	 * Set the values for the transient key,values.
	 **/
	public void setTransientValues( Map values )
	{
		Iterator i = values.keySet().iterator();
		String obj;
		while(i.hasNext()) {
			obj = i.next().toString();
			setTransientValue( obj, values.get(obj) );
		}
	}
	/**
	 * Get the transient key values as a map <String key, Object value>.
	 **/
	public Map getTransientValues()
	{
		// Keys whose value is null are left out of the result.
		Hashtable t = new Hashtable();
		if ( transientProperties == null) return t;
		Object v;
		String key;
		for(int a=0;a<transientProperties.size();a++) {
			key = transientProperties.get(a).toString();
			if ( key == null ) continue;
			v = getValue(key);
			if ( v != null ) t.put( key, v );
		}
		return t;
	}
	/**
	 * Get this object's key/values as a map <String key, Object value>.
	 * This method does not return any transient
	 * values, but does return any non-transient values.
	 **/
	public Map getValues()
	{
		Hashtable t = new Hashtable();
		if ( table == null ) return t;
		Enumeration e = table.keys();
		String key;
		while( e.hasMoreElements() ) {
			key = e.nextElement().toString();
			// Table keys and transient keys are both lowercased by the setters, so contains
			// matches without converting case here.
			if ( transientProperties != null && transientProperties.contains(key) ) {
				continue;
			}
			t.put( key, getValue(key) );
		}
		return t;
	}
	public boolean isTransientKey( String key )
	{
		if ( transientProperties == null ) return false;
		return transientProperties.contains(key.toLowerCase());
	}
	/**
	 * Set whether this value for this key is transient.
	 * A transient value for a given key
	 * will not persist when this object is written to disk.
	 * A non-transient value of the key will be persisted.
	 **/
	public boolean setTransient( String key, boolean newState )
	{
		// Transient keys are kept lowercase so that they match the lowercased table keys. Returns
		// true only if the transient list changed.
		key = key.toLowerCase();
		if ( newState == true ) {
			if ( transientProperties == null ) transientProperties = new Vector();
			if ( transientProperties.contains(key) ) return false;
			transientProperties.add(key);
			return true;
		} else {
			if ( transientProperties == null ) return false;
			if ( transientProperties.contains(key) ) {
				transientProperties.remove(key);
				return true;
			} else return false;
		}
	}
	/**
	 * A transient value for a given key
	 * will not persist when this object is written to disk.
	 **/
	public boolean setTransientValue( String key, Object value )
	{
		if ( transientProperties == null ) transientProperties = new Vector();
		key = key.toLowerCase();
		// The key is marked transient before the value is stored. Listeners fired by setValue then
		// already see it as transient. The return value reports whether the value changed, not the
		// transient state.
		if ( !transientProperties.contains(key) ) transientProperties.add( key );
		return setValue( key, value );
	}
	protected void outputTable( PrintStream out, String indent, ResourceManager rm, Enumeration keys ) {
		Object value;
		String key;
		String text;
		while(keys.hasMoreElements()) {
			key = (String)keys.nextElement();
			value = table.get(key);
			if ( transientProperties != null && transientProperties.contains(key.toLowerCase()) ) {
				continue;
			}
			// A VectorSelectableNode value is written as a <number> reference to its ID instead of
			// being encoded in full.
			if ( value instanceof VectorSelectableNode ) {
				text =indent+"<key>"+key+"</key>\n"+indent+"<number>"+((VectorSelectableNode) value).getID()+"</number>";
			} else text = indent+"<key>"+key+"</key>\n"+indent+XMLUtils.encode(value,rm);
			out.println( text );
		}
	}
	//=================Start Selectable Object Stuff===========
	
	/**
	 * The listeners notified when a value in the table changes.
	 **/
	private transient Vector listeners = null;

	/**
	 * The uniqueCtr is used to ensure that every object
	 * you create gets a different ID by starting at 1 and
	 * incrementing by 1 for each object that needs
	 * a different ID.
	 **/
	private static long uniqueCtr = 1;
	/**
	 * An object is characterized by a hashtable.
	 **/
	protected Hashtable table = null;
	/**
	 * The object is indicated if is under the cursor, but its
	 * parent is not.  We do this so that you quickly look
	 * at an object in a nested group collection and select that
	 * independent of selecting all parent objects.
	 **/
	protected boolean indicated = false;
	/**
	 * The object is selected if it is under the cursor and
	 * its parent is indicated.  
	 **/
	protected boolean selected = false;
	/**
	 * This is the object's internal unique ID.
	 **/
	protected long uniqueID = uniqueCtr++;

	/**
	 * Written first by writeObjectData; readObjectData reads it and discards it.
	 */
	private static final float version = 1.0f;

	/**
	 * Writes the state of this object to the stream.  Non-transient
	 * values that are not Serializable are wrapped: shapes as
	 * SerializableShapes, anything else as its XML encoding.
	 * Transient values are only written if they are Serializable
	 * and not Components.
	 **/
	protected void writeObjectData(ObjectOutputStream out) throws IOException
	{
		Enumeration e;
		String key;
		Object value;
		TempFileResourceManager srm;
		Hashtable v = new Hashtable();
		Hashtable t = new Hashtable();
		e = ( table == null ) ? new Hashtable().keys() : table.keys();
		while( e.hasMoreElements() ) {
			key = (String)e.nextElement();
			value = table.get( key );
			// Transient values that are not Serializable, or that are AWT Components, are dropped
			// from the stream.
			if ( transientProperties != null && transientProperties.contains( key ) ) {
				if ( value instanceof Serializable && !(value instanceof Component) ) {
					t.put( key, value );
				}
			} else {
				if ( value instanceof Serializable ) {
					v.put( key, value );
				} else {
					if ( value instanceof Shape ) {
						v.put( key, new SerializableShape((Shape)value) );
					} else {
						// Each value gets its own resource manager, so any resources its encoding
						// writes travel inside the XMLShell with it.
						srm = new TempFileResourceManager();
						v.put( key, new XMLShell( XMLUtils.encode(value,srm), srm ) );
					}
				}
			}
		}
		// readObjectData reads these fields back in this exact order. Changing one side means
		// changing the other.
		out.writeFloat( version );
		out.writeLong( uniqueID );
		out.writeBoolean( selected );
		out.writeBoolean( indicated );
		out.writeObject( v );
		out.writeObject( t );
	}

	protected void readObjectData(java.io.ObjectInputStream in)
	throws IOException, ClassNotFoundException
	{
		Hashtable t;
		String key;
		in.readFloat();
		uniqueID = in.readLong();
		selected = in.readBoolean();
		indicated = in.readBoolean();
		// The stored table replaces the current one. XMLShells are resolved before the transient
		// values are merged back, so only non-transient values can be shells.
		table = (Hashtable)in.readObject();
		resolveReferences();
		t = (Hashtable) in.readObject();
		Enumeration e = t.keys();
		while( e.hasMoreElements() ) {
			key = (String) e.nextElement();
			// Marks each key transient again and fires change events for any listeners already
			// registered.
			setTransientValue( key, t.get(key) );
		}
	}

	//Decodes any XMLShell values in the table back into their objects.
	private void resolveReferences() {
		Enumeration e = table.keys();
		Object key;
		Object value;
		XMLShell xml;
		String text;
		String type;
		while( e.hasMoreElements() ) {
			key = e.nextElement();
			value = table.get(key);
			if ( value instanceof XMLShell ) {
				xml = (XMLShell) value;
				// Takes the first tag name and its body. For example "  <point>3,4</point>" gives
				// type "point" and text "3,4".
				text = xml.getText().trim();
				text = text.substring(text.indexOf("<")+1);
				type = text.substring(0,text.indexOf(">"));
				text = text.substring(text.indexOf(">")+1);
				text = text.substring(0,text.indexOf("</"+type+">"));
				// This only replaces the value of a key that is already present, so the table's
				// key set does not change during the enumeration.
				table.put(key, XMLUtils.decode(type,text,xml.getTable()));
			}
		}
	}

	//This method relies on valuesEqual in order to take advantage of the
	//automagical concatenation of the SelectableTreeNode's children nodes.
	public abstract boolean equals( Object obj );

	public boolean valuesEqual( SelectableObject obj, boolean squareTransients )
	{
		// Side effect: both objects get an empty transient list if they had none.
		if ( transientProperties == null ) transientProperties = new Vector();
		if ( obj.transientProperties == null )
			obj.transientProperties = new Vector();
		int myCount = 0;
		int theirCount = 0;
		if ( table != null ) {
			// The count is the number of stored keys that are compared. For example, 5
			// entries with 2 stored transient keys gives 3 when transients are not compared.
			myCount = countKeys( this, squareTransients );
		}
		if ( obj.table != null ) {
			theirCount = countKeys( obj, squareTransients );
		}
		if ( myCount != theirCount ) return false;
		// Two objects with no non-transient entries are equal without comparing any keys.
		if ( myCount == 0 ) return true;
		Enumeration e = table.keys();
		Object key;
		while( e.hasMoreElements() ) {
			key = e.nextElement();
			// When squareTransients is true, transient keys are compared as well.
			if ( !squareTransients ) {
				if ( isTransientKey(key.toString()) ) continue;
				if ( obj.isTransientKey(key.toString()) ) return false;
			}
			if ( !obj.table.containsKey(key) ) return false;
			// The values here are never null, because setValue removes a key instead of storing
			// null.
			if ( !table.get(key).equals(obj.table.get(key)) ) return false;
		}
		return true;
	}

	//Counts the stored keys of o that valuesEqual compares.
	private static int countKeys( SelectableObject o, boolean squareTransients )
	{
		int n = 0;
		Enumeration e = o.table.keys();
		while( e.hasMoreElements() ) {
			if ( !o.isTransientKey(e.nextElement().toString()) || squareTransients ) n++;
		}
		return n;
	}
	/**
	 * This clone object must put information that is specific to the
	 * instance of this SelectableObject into the cloneObj being
	 * cloned's fields.  You don't need to do a deep copy here,
	 * Selectable will call the method assignValues
	 * in order to assign each clonable-value.  It will also
	 *  not clone parents.  
	 **/
	public abstract Object clone();

	/**
	 * Selectable objects contain a name object (usually
	 * a string), and the toString method must return that object.
	 **/
	public String toString()
	{
		// getValue returns defaultName when the table exists but holds no name. It returns null
		// only when there is no table, and then the unique ID is shown.
		Object obj = getValue(NAME_KEY);
		if (obj == null) return ""+getUniqueID();
		return obj.toString();
	}
	/**
	 * Assign all of the key-values from s to this object.
	 **/
	public void assignValues( SelectableObject s )
	{
		// This is a shallow copy: new containers, but the values themselves are shared with s.
		table = new Hashtable();
		if ( s.table != null ) table.putAll( s.table );
		transientProperties = new Vector();
		if ( s.transientProperties != null ) transientProperties.addAll( s.transientProperties );
	}

	public long getUniqueID()
	{
		return uniqueID;
	}
	public boolean isSelected()
	{
		return selected;
	}
	public void setSelected( boolean selected )
	{
		this.selected = selected;
	}
	public abstract String getXMLObjectType();
	/**
	 * Set a key, value
	 **/
	public boolean setValue( String key, Object obj )
	{
		if ( table == null ) {
			table = new Hashtable();
		}
		// Keys are case-insensitive because every key is stored in lowercase.
		key = key.toLowerCase();
		boolean changed=false;
		Object oldValue = null;
		//Setting a value to null removes the key from the table;
		//the state has only changed if the key was present before.
		//We don't store a null here.
		if ( obj == null ) {
			if ( table.containsKey(key) ) {
				oldValue = getValue(key);
				changed = true;
			}
			table.remove(key);
		} else {
			oldValue = table.get(key);
			// A value equal to the stored one causes no event and returns false.
			if ( oldValue == null ) changed = true;
			else changed = !oldValue.equals(obj);
			table.put( key, obj );
		}
		if (changed) firePropertyChanged( key, oldValue, obj );
		return changed;
	}

	public void removePropertyChangeListener( PropertyChangeListener l)
	{
		if ( listeners == null ) return;
		listeners.remove(l);
	}
	public void addPropertyChangeListener( PropertyChangeListener l)
	{
		if ( listeners == null ) listeners = new Vector();
		// A listener is registered at most once.
		if ( !listeners.contains(l) ) listeners.add(l);
	}
	protected void firePropertyChanged(String key, Object oldValue, Object newValue)
	{
		if ( listeners == null ) return;
		PropertyChangeListener l;
		for( int a=0;a<listeners.size();a++) {
			l = (PropertyChangeListener) listeners.get(a);
			// Each listener gets its own event. An exception in one listener is printed and does
			// not stop the others.
			try { l.propertyChange( new PropertyChangeEvent(this,key,oldValue, newValue ) ); } catch(Exception e) { e.printStackTrace(); }
		}
	}
	/**
	 * Get a value for a key
	 **/
	public Object getValue( String key )
	{
		if ( table == null ) return null;
		key = key.toLowerCase();
		Object obj = table.get(key);
		if ( NAME_KEY.equals(key) && obj == null )
			return SelectableObject.defaultName;
		else return obj;
	}
	public String getName()
	{
		// Throws ClassCastException if the name was set to a non-String value.
		return (String)getValue(NAME_KEY);
	}
	public boolean setName( String name )
	{
		// Always returns true, even when the name did not change. A null name removes the key, so
		// getName then returns defaultName.
		setValue( NAME_KEY, name );
		return true;
	}

}
