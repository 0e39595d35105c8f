/*
 * Holds global debug switches in static state: a flag enabled through a password dialog and a bit
 * set of feature masks, each a separate power of two. Changing either through setMask or
 * setDebugging notifies every registered ChangeListener in registration order. A listener that
 * throws has its stack trace printed, and the remaining listeners still run.
 */
package com.t4l.debug;

import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class Debugger {
	private static boolean isDebugging = false;
	
	/**
	 * Each mask doubles the one before, so DEBUG_MASK is 2, REPAINT_MASK 4, WINDOW_MANAGER_MASK 8,
	 * up to ROBOT_SWIRL_MASK at 512; the bits never overlap and can be OR-ed together.
	 */
	public static final int DEBUG_MASK = 2;
	public static final int REPAINT_MASK = 2 * DEBUG_MASK;
	public static final int WINDOW_MANAGER_MASK = 2 * REPAINT_MASK;
	public static final int REPAINT_SLOWLY_MASK = 2 * WINDOW_MANAGER_MASK;
	public static final int CLIPBOARD_MASK = 2 * REPAINT_SLOWLY_MASK;
	public static final int UNREGISTER_MASK = 2 * CLIPBOARD_MASK;
	public static final int MEMORY_MASK = 2 * UNREGISTER_MASK;
	public static final int ZIP_MASK = 2 * MEMORY_MASK;
	public static final int ROBOT_SWIRL_MASK = 2 * ZIP_MASK;
	
	private static int mask = 0;
	private static Vector listeners = null;
	
	public static void setMask (int newMask) {
		// Writing the current value again fires no listeners.
		if (newMask == mask)
			return;
		
		mask = newMask;
		
		fireChangeListeners ();
	}
	
	/**
	 * Expects a single-bit modifier and turns it on or off by adding or subtracting it; with mask
	 * 6 and modifier 4, state false gives 2, while state true leaves 6 and fires nothing.
	 */
	public static void setMask (int modifier, boolean state) {
		if ((mask & modifier) > 0) {
			if (state)
				return;

			setMask (mask - modifier);
		} else {
			if (!state)
				return;
				
			setMask (mask + modifier);
		}
	}
	
	public static void println (Map map) {
		Iterator keys = map.keySet ().iterator ();
		
		while (keys.hasNext ()) {
			Object key = keys.next ();
			
			// Prints each entry with the runtime class of both the key and its value.
			System.out.println (key + " (" + key.getClass ().getName () + 
				") -> " + map.get (key) + " (" + 
				map.get (key).getClass ().getName () + ")");			
		}
	}
	
	public static boolean getMask (int modifier) {
		if ((mask & modifier) > 0)
			return true;
	
		return false;
	}

	public static int getMask () {
		return mask;
	}

	public static boolean isDebugging () {
		return isDebugging;
	}
	
	public static void askPassword (JFrame host) {
		PasswordDialog dlg = new PasswordDialog (host);
		dlg.show ();
		
		String password = dlg.getPassword ();
		
		// Debugging is enabled only when the entered text equals a fixed string, ignoring case;
		// any other text leaves the state and listeners untouched.
		if (password.equalsIgnoreCase ("xanadu"))
			setDebugging (true);
	}
	
	public static void setDebugging (boolean enabled) {
		// Unlike setMask, this notifies listeners even when the value is unchanged.
		isDebugging = enabled;
		
		fireChangeListeners ();
	}
	
	public static void addChangeListener (ChangeListener l) {
		// The list is created on the first registration, so removal and firing must handle null.
		if (listeners == null)
			listeners = new Vector ();
			
		listeners.add (l);
	}

	public static void removeChangeListener (ChangeListener l) {
		if (listeners == null)
			return;
			
		listeners.remove (l);
	}
	
	private static void fireChangeListeners () {
		if (listeners == null)
			return;
			
		for (int i = 0; i < listeners.size (); i++) {
			ChangeListener l = (ChangeListener) listeners.get (i);
			
			try {
				// Each listener gets its own event, and its source is a fresh Object rather than
				// this class.
				l.stateChanged (new ChangeEvent (new Object ()));
			} catch (Exception e) {
				e.printStackTrace ();
			}
		}
	}
}
