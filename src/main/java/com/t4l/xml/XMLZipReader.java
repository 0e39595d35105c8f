package com.t4l.xml;

import com.t4l.UserCancelledException;
import com.t4l.io.FileManager;
import com.t4l.swing.ProgressMonitor;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import Wolf.io.XMLZipInputStream;

/**
 * Reads a document file: a zip archive that holds the document's XML and the resources
 * (images) the XML refers to by name.
 * <p>
 * The XML is the first entry whose name ends in ".xml" (documents name it "document.xml").
 * Every other entry is a resource: it is copied to a temporary file and listed in
 * <code>resourceMap</code> under its entry name, as a file URL.  A preview picture of the
 * document, if it has one, is the entry "preview.png" or "preview.jpg".  The archive may start
 * with "OK" instead of "PK", as XMLZipOutputStream writes it.
 */
public class XMLZipReader {
	/**
	 * The parsed XML: an unnamed tag holding the top-level tags of the document.
	 */
	public XMLTag mainTag;
	/**
	 * Maps the name of each resource read to the URL of its temporary copy.
	 */
	public Hashtable resourceMap = new Hashtable();

	/**
	 * Reads a document from a stream, which is left open.
	 * @param length the number of bytes in the stream, or -1 if unknown; used to show progress.
	 * @param monitor shows the progress, or null.  If the user cancels it, a
	 * UserCancelledException is thrown.
	 * @param skip resources whose names start with any of these texts (ignoring case) are not
	 * read, for example "preview".
	 */
	public XMLZipReader(InputStream in, long length, ProgressMonitor monitor, String[] skip) throws IOException {
		read(in, length, monitor, skip, true, true);
	}

	/**
	 * Reads a document from a URL.
	 */
	public XMLZipReader(URL url, long length, ProgressMonitor monitor, String[] skip) throws IOException {
		InputStream in = url.openStream();
		try {
			read(in, length, monitor, skip, true, true);
		} finally {
			in.close();
		}
	}

	/**
	 * Reads a document from a file.
	 * @param deleteOnExit whether the temporary copies of the resources are deleted when the
	 * program exits.
	 * @param readResources if false, only the XML is read and resourceMap stays empty.
	 */
	public XMLZipReader(File file, ProgressMonitor monitor, boolean deleteOnExit, String[] skip, boolean readResources) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			read(in, file.length(), monitor, skip, deleteOnExit, readResources);
		} finally {
			in.close();
		}
	}

	private void read(InputStream in, long length, ProgressMonitor monitor, String[] skip,
	boolean deleteOnExit, boolean readResources) throws IOException {
		CountingInputStream counter = new CountingInputStream(new BufferedInputStream(in));
		ZipInputStream zip = new ZipInputStream(new XMLZipInputStream(counter));
		if (monitor != null) monitor.setIndeterminate(length <= 0);
		ZipEntry entry;
		while ((entry = zip.getNextEntry()) != null) {
			if (monitor != null) {
				if (monitor.isDone()) throw new UserCancelledException();
				if (length > 0) monitor.setProgress((int) (counter.count * monitor.getMaximum() / length));
			}
			String name = entry.getName();
			if (entry.isDirectory()) continue;
			if (mainTag == null && name.toLowerCase().endsWith(".xml")) {
				mainTag = XMLTag.parse(zip);
			} else if (readResources && !isSkipped(name, skip)) {
				resourceMap.put(name, copyToTempFile(zip, name, deleteOnExit).toURI().toURL());
			}
			zip.closeEntry();
		}
		if (monitor != null) {
			monitor.setProgress(monitor.getMaximum());
			monitor.finish();
		}
		if (mainTag == null) throw new IOException("This file holds no XML document.");
	}

	private static boolean isSkipped(String name, String[] skip) {
		if (skip == null) return false;
		String lower = name.toLowerCase();
		for (int i = 0; i < skip.length; i++) {
			if (lower.startsWith(skip[i].toLowerCase())) return true;
		}
		return false;
	}

	/**
	 * Copies the rest of the current entry to a new temporary file named like the entry.
	 */
	private static File copyToTempFile(InputStream in, String name, boolean deleteOnExit) throws IOException {
		String prefix = name.substring(name.lastIndexOf('/') + 1);
		String suffix = null;
		int dot = prefix.lastIndexOf('.');
		if (dot > 0) {
			suffix = prefix.substring(dot + 1);
			prefix = prefix.substring(0, dot);
		}
		File file = FileManager.createTempFile(null, prefix, suffix, deleteOnExit);
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) out.write(b, 0, n);
		} finally {
			out.close();
		}
		return file;
	}

	/**
	 * Counts the bytes read from the archive, for the progress shown.
	 */
	private static class CountingInputStream extends FilterInputStream {
		long count = 0;

		CountingInputStream(InputStream in) {
			super(in);
		}

		public int read() throws IOException {
			int i = super.read();
			if (i != -1) count++;
			return i;
		}

		public int read(byte[] b, int off, int len) throws IOException {
			int n = super.read(b, off, len);
			if (n > 0) count += n;
			return n;
		}

		public long skip(long n) throws IOException {
			long skipped = super.skip(n);
			count += skipped;
			return skipped;
		}
	}
}
