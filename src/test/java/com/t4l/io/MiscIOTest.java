package com.t4l.io;

import java.io.IOException;
import java.io.InputStream;
import org.junit.Test;

/**
 * Reads and downloads through MiscIO.
 */
public class MiscIOTest {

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
}
