package Wolf.site;

import Wolf.WolfBase;
import Wolf.io.ExportHTML;
import Wolf.io.FileNames;
import Wolf.io.InputFrame;
import Wolf.io.OutputFrame;
import Wolf.io.RandomAccessByteStream;
import Wolf.io.RandomAccessOutputStream;
import Wolf.io.Writable;
import Wolf.io.ZipInput;
import Wolf.io.ZipOutput;
import Wolf.io.ftp.FTPFile;
import Wolf.io.ftp.FileFactory;
import Wolf.utils.MyException;
import Wolf.utils.Platform;
import Wolf.utils.Session;
import Wolf.widgits.WolfImage;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * ThumbnailManager manages the small images of the pages of a site.  ThumbnailManager handles both generation of thumbnail images and storage of these images
 * in the project file.

 * @see getThumbnail
 */


public class ThumbnailManager implements Writable
{
	/** 
	 * Listener that gets called when the user selects a new page, which usually causes the associated thumbnail to
	 * need to be updated.
	 */
	 
	private ChangeListener pageChangeListener;
	
	/** 
	 * Listener that gets called when pages are added/removed from the site.  This usually causes thumbnails to be deleted when their associated page no longer exists.
	 */
	 
	private ChangeListener pageAddRemoveListener;

	/** Site that contains this object */
	private SiteBase ownerSite;

	/**
	 * Entries are keyed by page id plus width and height. Deleted entries stay in the vector:
	 * lookups skip them, they are not written out, and writeObject uses them to remove stored
	 * files. Dirty means the image has not yet been written to storage.
	 */
	private class Thumbnail
	{
		long id;
		Image thumbnail;
		boolean deleted;
		boolean dirty;
		boolean marked;
		int width;
		int height;
		URL url;
	}
	
	private Vector thumbnails = new Vector();
	
	static Class ftpFileClass;

	/** 
	 * Constructor.  Add appropriate listeners to the specified site. 
	 *
	 * Caution - this method adds itself to the site as a listener.  Thus, objects that
	 * have been constructed do not get garbage collected until the site is also
	 * garbage collected, & also become active as soon as they are constructed.
	 */
	
	public ThumbnailManager(SiteBase site)
	{
		ownerSite = site;
		pageChangeListener = new ChangeListener()
			{
				public void stateChanged(ChangeEvent e)
				{
					Page page = ownerSite.getVisiblePage();
					resetThumbnail(page.getID());
				}
			};

		site.addPageChangeListener(pageChangeListener);
	
		pageAddRemoveListener = new ChangeListener()
			{
				public void stateChanged(ChangeEvent e)
				{
					purgeThumbnails();
				}
			};

		site.addPageAddRemoveListener(pageAddRemoveListener);
	}
	
	protected void finalize() throws Throwable
	{
		if(ownerSite != null)
		{
			if(pageChangeListener != null)
			{
				ownerSite.removePageChangeListener(pageChangeListener);
				pageChangeListener = null;
			}
			if(pageAddRemoveListener != null)
			{
				ownerSite.removePageAddRemoveListener(pageAddRemoveListener);
				pageAddRemoveListener = null;
			}
		}
		for(int t = 0; t < thumbnails.size(); t++)
		{
			Thumbnail thumbnail = (Thumbnail)thumbnails.elementAt(t);
			if(thumbnail.thumbnail != null)
			{
				thumbnail.thumbnail.flush();
				thumbnail.thumbnail = null;
			}
		}
		super.finalize();
	}
	
	/**
	 * Flush the image buffers of all thumbnails and discard all thumbnail entries.
	 */
	 
	public void flush()
	{
		for(int i = 0; i < thumbnails.size(); i++)
		{
			Thumbnail t = (Thumbnail)thumbnails.elementAt(i);
			if(t.thumbnail != null)
			{
				t.thumbnail.flush();
				t.thumbnail = null;
			}
		}
		thumbnails = new Vector();
	}
	
    /**
     * Get the standard frame ID used by readObject() and writeObject() for writable objects of this class.
     */
     
	public static String getFrameID()
	{
		return "tnal";
	}
	
	/**
	 * getThumbnail retrieves or generates an Image of the specified page that is scaled to widthIn by heightIn pixels.
	 * getThumbnail() will continue to return the same image object if called again with the same parameters, unless something
	 * changed in the site to cause the thumbnail to be reset (usually page selection or add/delete).
	 * The caller should <I>not</I> modify the image returned by this method as it becomes the property of ThumbnailManager.
	 *
	 * @param pageID      All thumbnails are associated with a specific page within the site.  This parameter specifies the desired page.
	 * @param widthIn     The width, in pixels, of the desired output image.
	 * @param heightIn    The height, in pixels, of the desired output image.
	 * @see Page
	 */

	public synchronized Image getThumbnail(long pageID, int widthIn, int heightIn) throws MyException
	{
		int i;
		Thumbnail t;
		for(i = 0; i < thumbnails.size(); i++)
		{
			t = (Thumbnail)thumbnails.elementAt(i);
			// This pass only returns an entry that already has an image; a live entry with the
			// same key but no image is reused below instead of being added again.
			if(t.id == pageID && t.thumbnail != null && !t.deleted && t.width == widthIn && t.height == heightIn)
				return t.thumbnail;
		}
		
		// Look for an existing thumbnail entry
		
		Thumbnail thumbnail = null;

		for(i = 0; i < thumbnails.size(); i++)
		{
			t = (Thumbnail)thumbnails.elementAt(i);
			if(t.id == pageID && !t.deleted && t.width == widthIn && t.height == heightIn)
			{
				thumbnail = t;
				break;
			}
		}

		// Create one, if not found

		if(thumbnail == null)
		{
			thumbnail = new Thumbnail();
			thumbnail.id = pageID;
			thumbnail.deleted = false;
			thumbnail.url = null;
			thumbnail.width = widthIn;
			thumbnail.height = heightIn;
			thumbnails.addElement(thumbnail);
		}

		Page page = ownerSite.getPageByID(pageID);

		if(page != null)
		{
			// Polls every 10 ms until the page is no longer busy. An interrupt is swallowed and
			// the wait carries on.
			while(page.isBusy())
			{
				try
				{
					Thread.sleep(10);
				}
				catch(InterruptedException e)
				{
				}
			}

			// Draw the page image scaled to the thumbnail size

			Image pageImage = ownerSite.getPageImage(ownerSite.getPageNumber(page) - 1);

			Image image = Platform.createImage(ownerSite.getSitePane(), widthIn, heightIn);
			Graphics g = image.getGraphics();
			g.drawImage(pageImage, 0, 0, widthIn, heightIn, ownerSite.getSitePane());
			g.dispose();
			thumbnail.thumbnail = image;
			// The page image has already been drawn into the thumbnail buffer, so its own
			// resources can be released.
			pageImage.flush();
			// Marks the new image so the next writeObject stores it.
			thumbnail.dirty = true;
		}

		// If the page no longer exists, this is null for a new entry.
		return thumbnail.thumbnail;
	}
	
	private Image loadImage(URL url) throws MyException
	{
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Image image;
		try {
			RandomAccessByteStream s = null;
			ZipInput zip = ownerSite.getZipFile();
			if(zip == null)
				s = new RandomAccessByteStream(url);
			else
			{
				// With a project zip, the image is read from the thumbnails entry that has the
				// same file name as the URL, not from the URL itself.
				String name = new StringBuffer("projectmedia/thumbnails/").append(FileNames.getName(url)).toString();
				s = zip.getStream(name);
			}
			image = toolkit.createImage(s.getByteArray());
		} catch(IOException ie){ throw new MyException(ie, MyException.cantReadFrom, url.toString());}

		// MediaTracker needs a component. The wait makes the returned image fully loaded; if
		// interrupted, it may be returned incomplete.
		MediaTracker tracker = new MediaTracker(new JLabel());
		tracker.addImage(image, 0);
		try
		{
			tracker.waitForID(0);
		}
		catch(InterruptedException e) { Session.logIgnoredException(e); }
		
	 	return image;
	
	}
	
	// Mark for deletion any thumbnails for pages that no longer exist.
	
	private void purgeThumbnails()
	{
		// Three passes: mark every entry, unmark those whose id matches a page still in the site,
		// then flag what is left as deleted. With no pages, every entry is deleted.
		for(int t = 0; t < thumbnails.size(); t++)
		{
			Thumbnail thumbnail = (Thumbnail)thumbnails.elementAt(t);
			thumbnail.marked = true;
		}
		for(int i = 0; i < ownerSite.getPageCount(); i++)
		{
			Page page = ownerSite.getPage(i);
			long id = page.getID();
			for(int t = 0; t < thumbnails.size(); t++)
			{
				Thumbnail thumbnail = (Thumbnail)thumbnails.elementAt(t);
				if(thumbnail.id == id)
					thumbnail.marked = false;
			}
		}
		for(int t = 0; t < thumbnails.size(); t++)
		{
			Thumbnail thumbnail = (Thumbnail)thumbnails.elementAt(t);
			if(thumbnail.marked)
			{
				thumbnail.deleted = true;
				// Cleared so a purged entry is never written as a changed image.
				thumbnail.dirty = false;
			}
		}
	}

	/**
	 * This method reads the thumbnails of this object from a serial input stream (usually a project file).
	 * 
	 * @see Wolf.io.Writable
	 */

	public synchronized void readObject(InputFrame in, ZipInput zip) throws IOException, MyException
	{
		int i;
		// Without a "cont" frame nothing is read and the current entries are kept. Read entries
		// are appended to any existing ones.
		InputFrame workFrame = in.findFrame("cont");
		if(workFrame == null)
			return;
		int count = workFrame.readInt();
		
		for(i = 0; i < count; i++)
		{
			// Takes the i-th "nail" frame, so the count must match the number of "nail" frames
			// writeObject emits.
			InputFrame thumbnailFrame = in.findFrame("nail", i);
			if(thumbnailFrame != null)
			{
				try{
					boolean use = true;
					Thumbnail thumbnail = new Thumbnail();
					thumbnail.deleted = false;
					thumbnail.dirty = false;
					workFrame = thumbnailFrame.findFrame("id  ");
					if(workFrame == null)	use = false;
					else
						thumbnail.id = workFrame.readLong();
					workFrame = thumbnailFrame.findFrame("widt");
					if(workFrame == null)	use = false;
					else
						thumbnail.width = workFrame.readInt();
					workFrame = thumbnailFrame.findFrame("heit");
					if(workFrame == null)	use = false;
					else
						thumbnail.height = workFrame.readInt();
					workFrame = thumbnailFrame.findFrame("url ");
					if(workFrame == null)	use = false;
					else
					{
						thumbnail.url = workFrame.readURL(ownerSite, zip);
						try 
						{ 
							thumbnail.thumbnail = loadImage(thumbnail.url); 
						} 
						catch(MyException e) { Session.logIgnoredException(e); use = false;}
					}
					// An entry is kept only if all four sub-frames are present and its image
					// loaded.
					if(use) thumbnails.addElement(thumbnail);
				} catch(MyException me) { me.reportError(); }
			}
		}
	}

	private void resetThumbnail(long pageID)
	{
		for(int i = 0; i < thumbnails.size(); i++)
		{
			Thumbnail t = (Thumbnail)thumbnails.elementAt(i);
			if(t.id == pageID && !t.deleted)
			{
				if(t.thumbnail != null)
				{
					t.thumbnail.flush();
					t.thumbnail = null;
				}
				// Flagged rather than removed, so the next getThumbnail for this page builds a
				// fresh entry and writeObject can drop the old file.
				t.deleted = true;
			}
		}
	}
	
	/**
	 * This method writes the thumbnail images to the media folder or zip file and writes a serial
	 * representation of this object to a project file.
	 * 
	 * @see Wolf.io.Writable
	 */

	public void writeObject(RandomAccessOutputStream out, ZipOutput zip, File project, boolean copyMedia, boolean export) throws IOException, MyException
	{
		OutputFrame workFrame;
		OutputFrame thumbnailFrame = new OutputFrame(out, getFrameID());
		
		// Purging first makes entries for removed pages count as deleted before files are handled
		// and the count is written.
		purgeThumbnails();
		
		{
			for(int t = 0; t < thumbnails.size(); t++)
			{
				Thumbnail thumbnail = (Thumbnail)thumbnails.elementAt(t);
				// Clearing the URL keeps the entry out of the written frames.
				if(thumbnail.deleted && thumbnail.url != null)
				{
					OutputFrame.deleteMediaFile(ownerSite, project, thumbnail.url);
					thumbnail.url = null;
				}
			}
		}
		
		String mediaName;
		mediaName = ownerSite.getMediaFolderName();
		if(zip == null)
		{
			mediaName = ownerSite.getMediaFolderName();
			File mediaPath = null;
			File thumbnailPath = null;
			try{
				mediaPath = FileFactory.newFile(mediaName);
				// FTP credentials are copied from the project only when both it and the target are
				// exactly FTPFile. The class is looked up once and cached in ftpFileClass.
				if(project != null)
				{
					Class mediaPathClass = mediaPath.getClass();
					Class ftpClass = ftpFileClass != null ? ftpFileClass
									: ( ftpFileClass = Class.forName("Wolf.io.ftp.FTPFile"));
					if(mediaPathClass == ftpClass)
					{
						Class projectClass = project.getClass();
						Class ftpClassCheck = ftpFileClass != null ? ftpFileClass
									: ( ftpFileClass = Class.forName("Wolf.io.ftp.FTPFile"));
						if(projectClass == ftpClassCheck)
						{
					    	((FTPFile)mediaPath).setUsername(((FTPFile)project).getUsername());
							((FTPFile)mediaPath).setPassword(((FTPFile)project).getPassword());
						}
					}
				}
				mediaPath.mkdir();
				thumbnailPath = FileFactory.newFile(FileNames.concatPath(mediaName, "thumbnails"));
				if(project != null)
				{
					Class thumbnailPathClass = thumbnailPath.getClass();
					Class ftpClass = ftpFileClass != null ? ftpFileClass
									: ( ftpFileClass = Class.forName("Wolf.io.ftp.FTPFile"));
					if(thumbnailPathClass == ftpClass)
					{
						Class projectClass = project.getClass();
						Class ftpClassCheck = ftpFileClass != null ? ftpFileClass
									: ( ftpFileClass = Class.forName("Wolf.io.ftp.FTPFile"));
						if(projectClass == ftpClassCheck)
						{
					    	((FTPFile)thumbnailPath).setUsername(((FTPFile)project).getUsername());
							((FTPFile)thumbnailPath).setPassword(((FTPFile)project).getPassword());
						}
					}
				}
				thumbnailPath.mkdir();

			}catch(Exception e) { MyException.reportError(e, null, MyException.cantWriteTo, mediaName); }
		
			for(int t = 0; t < thumbnails.size(); t++)
			{
				Thumbnail thumbnail = (Thumbnail)thumbnails.elementAt(t);
				// With copyMedia, every live image is written again, not only changed ones.
				if((thumbnail.dirty || copyMedia) && thumbnailPath != null && !thumbnail.deleted)
				{
					if(thumbnail.thumbnail == null)
					{
						// No image to store, so there is nothing pending.
						thumbnail.dirty = false;
					}
					else
					{
						String fileName = null;
						try {
							File file = null;
							if(thumbnail.url != null)
							{
								file = FileFactory.newFile(FileNames.stripProtocol(thumbnail.url.toString()));
								fileName = file.toString();
					       		// The old file is replaced by one of the same name in the
					       		// thumbnails folder.
					       		file.delete();
					       		file = FileFactory.newFile(thumbnailPath, file.getName());
							}
							else
							{
								String name = "thumbnail.jpeg";
								// The page id makes the generated name unique within the folder.
								fileName = FileFactory.getUniqueName(thumbnailPath.toString(), name, thumbnail.id);
								file = FileFactory.newFile(FileNames.concatPath(thumbnailPath.toString(), fileName));
								thumbnail.url = FileNames.toURL(file);
							}
							
							if(project != null)
							{
								Class fileClass = file.getClass();
								Class ftpClass = ftpFileClass != null ? ftpFileClass
											: ( ftpFileClass = Class.forName("Wolf.io.ftp.FTPFile"));
								if(fileClass == ftpClass)
								{
									Class projectClass = project.getClass();
									Class ftpClassCheck = ftpFileClass != null ? ftpFileClass
												: ( ftpFileClass = Class.forName("Wolf.io.ftp.FTPFile"));
									if(projectClass == ftpClassCheck)
									{
										((FTPFile)file).setUsername(((FTPFile)project).getUsername());
										((FTPFile)file).setPassword(((FTPFile)project).getPassword());
									}
								}
							}
							
							WolfImage.writeImageJPEG(thumbnail.thumbnail, zip, file, null, WolfImage.NORMALQUALITY);
							// The stored URL is relative to the site's media folder name, not the
							// absolute path just written.
							thumbnail.url = new URL("file", "", FileNames.concatPath(FileNames.concatPath(ownerSite.getMediaFolderName(),
											"thumbnails"),file.getName()));
							thumbnail.dirty = false;
						}catch(Throwable ex){ MyException.reportError(ex, null, MyException.cantWriteTo, fileName);};
					}
				}
			}
		}
		else
		{
			for(int t = 0; t < thumbnails.size(); t++)
			{
				Thumbnail thumbnail = (Thumbnail)thumbnails.elementAt(t);
				// In the zip case, every live entry that has an image is written, whether or not it is
				// dirty.
				if(thumbnail.thumbnail != null && !thumbnail.deleted)
				{
					String fileName = null;
					try {
						String name = null;
						if(thumbnail.url != null)
							name = new StringBuffer("projectmedia/thumbnails/").append(FileNames.getName(thumbnail.url)).toString();
						else
						{ 
							name = "thumbnail.jpeg";
							name = zip.getUniqueName("projectmedia/thumbnails", name, 1);
						}
						WolfImage.writeImageJPEG(thumbnail.thumbnail, zip, null, name, WolfImage.NORMALQUALITY);
						thumbnail.url = new URL("file", "", FileNames.concatPath(FileNames.concatPath(ownerSite.getMediaFolderName(),
										"thumbnails"),FileNames.getName(name)));
					}catch(Throwable ex){ MyException.reportError(ex, null, MyException.cantWriteTo, fileName);};
				}
				thumbnail.dirty = false;
			}
		}

		OutputFrame subFrame;
		int count = 0;
		// Uses the same test as the loop below, so the count always equals the number of "nail"
		// frames that follow.
		for(int t = 0; t < thumbnails.size(); t++)
		{
			Thumbnail thumbnail = (Thumbnail)thumbnails.elementAt(t);
			if(!thumbnail.deleted && thumbnail.url != null)
				count++;
		}
		workFrame = new OutputFrame(out, "cont");
		out.writeInt(count);
		workFrame.close();
		for(int t = 0; t < thumbnails.size(); t++)
		{
			Thumbnail thumbnail = (Thumbnail)thumbnails.elementAt(t);
			if(!thumbnail.deleted && thumbnail.url != null)
			{
				// Each sub-frame is closed before its enclosing "nail" frame, and that before the
				// outer frame.
				subFrame = new OutputFrame(out, "nail");
				workFrame = new OutputFrame(out, "id  ");
				out.writeLong(thumbnail.id);
				workFrame.close();
				workFrame = new OutputFrame(out, "widt");
				out.writeInt(thumbnail.width);
				workFrame.close();
				workFrame = new OutputFrame(out, "heit");
				out.writeInt(thumbnail.height);
				workFrame.close();
				workFrame = new OutputFrame(out, "url ");
				workFrame.writeURL(ownerSite, project, zip, thumbnail.url, false, false, null);
				workFrame.close();
				subFrame.close();
			}
		}
		thumbnailFrame.close();
	}

	/**
	 * This method not used in this object.
	 * 
	 * @see Wolf.io.Writable
	 */

	public void exportHTMLHeader(ExportHTML html) throws IOException, MyException	{}

	 /**
	 * This method not used in this object.
	 *
	 * @see Wolf.io.Writable
	 */

	public void exportHTML(ExportHTML html) throws IOException, MyException {}

}
