package com.t4l.io;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Reads and downloads through MiscIO.
 */
public class MiscIOTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A connection that breaks after a few bytes fails the read instead of giving those bytes. */
	@Test(expected = IOException.class)
	public void aBrokenReadIsThrown() throws Exception {
		MiscIO.readInputStream(new InputStream() {
			int n;
			public int read() throws IOException {
				if (n++ < 3) return 'a';
				throw new IOException("Connection reset");
			}
		}, null, -1);
	}

	/** A URL without a dot in it downloads to a temporary file. */
	@Test
	public void aURLWithoutADotDownloads() throws Exception {
		File source = new File(folder.getRoot(), "data");
		assertEquals(-1, source.toURI().toString().indexOf('.'));
		FileOutputStream out = new FileOutputStream(source);
		out.write("hello".getBytes());
		out.close();
		File got = MiscIO.downloadURL(source.toURI().toURL(), null, null, -1);
		assertEquals(5, got.length());
	}
}
