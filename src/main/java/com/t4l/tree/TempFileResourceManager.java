package com.t4l.tree;

import com.t4l.io.FileManager;
import com.t4l.io.MiscIO;
import com.t4l.io.ResourceManager;
import com.t4l.io.ResourceWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Hashtable;

/**
 * This class writes resources to temporary files, so that values
 * without a Serializable form can be stored in an object stream
 * as their XML encoding.
 **/
public class TempFileResourceManager
implements
	ResourceManager,
	Serializable
{
	/**
	 * Not synchronized. Each instance takes the next ID when it is constructed.
	 */
	static long idCtr = 0;
	long id = idCtr++;
	Hashtable table = null;
	public String addUniqueResource( String name, ResourceWriter w )
	{
		if ( table == null ) table =  new Hashtable();
		int ctr;
		String s;
		//ctr is a little heavy handed here, since we
		//could also check the files for the same id.
		s = name;
		// Duplicate names get a numeric suffix. For example, if "a.png" is taken, the name becomes
		// "a.png 2", then "a.png 3".
		ctr = 2;
		while (table.containsKey(s)) {
			s = name + " " + ctr;
			ctr++;
		}
		File newFile=null;
		try {
			// The suffix comes from the requested name, so the temp file keeps its extension.
			String suffix = MiscIO.getSuffix(name);
			newFile = FileManager.createTempFile(null,null,suffix,true);
			FileOutputStream out = new FileOutputStream( newFile );
			try {
				w.outputResource( out );
			} finally {
				out.close();
			}
		} catch(IOException e) { throw new RuntimeException(e.getMessage()); }
		table.put( s, newFile );
		return s;
	}
	public Hashtable getTable() { return table; }
	public String addUniqueResource( String name, ResourceWriter w, int howLongToCache )
	{
		// The cache duration is ignored.
		return addUniqueResource( name, w );
	}
	public long getID() { return id; }
	/**
	 * Writes the resource to a new temporary file and records
	 * that file under the given name, unless the name is already
	 * in use.  The return value is the name.
	 **/
	public String addResource( String name, ResourceWriter w )
	{
		if ( table == null ) table =  new Hashtable();
		File newFile=null;
		try {
			String suffix = MiscIO.getSuffix(name);
			newFile = FileManager.createTempFile(null,null,suffix,true);
			FileOutputStream out = new FileOutputStream( newFile );
			try {
				w.outputResource( out );
			} finally {
				out.close();
			}
		} catch(IOException e) { throw new RuntimeException(e.getMessage()); }
		// The file is written even when the name is taken. In that case the earlier file stays
		// recorded under the name and the new file is not recorded.
		if ( !table.containsKey(name) ) {
			table.put( name, newFile );
		}
		return name;
	}
}
