package com.t4l;

import java.awt.image.BufferedImage;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A static cache with two tiers: a timed table keyed by ClosetKey, swept every 500 ms, and a table
 * of SoftReferences keyed by the raw key, swept every 2000 ms.
 */
public class Closet {

	public static long DEFAULT_LIFESPAN = 3000;

	//-- the main usage
    private static Hashtable data = new Hashtable();

	static {
		initialize();
		// initialize() only schedules tasks with a 500 ms delay, so assigning references here
		// still comes before their first run.
		references = new Hashtable();
	}

	//todo: make it so that soft keys all have a timeout that keeps them around for awhile

	private static void initialize() {
		synchronized (data){
			TimerTask dataTask = new TimerTask(){
				public void run(){
					//todo: can be optimized by only caring about the first key, since that's the one that's the timeout
					synchronized(data){
						long t = System.currentTimeMillis();
						for (Enumeration e = data.keys(); e.hasMoreElements();) {
							ClosetKey key = (ClosetKey) e.nextElement();
							// An entry expires once keyCreated + lifespan is in the past; created
							// at 1000 with lifespan 3000, it goes on the first sweep after 4000.
							if (key.keyCreated + key.lifespan < t) {
								data.remove(key);
							}
						}
					}

				}
			};
			TimerTask referenceTask = new TimerTask(){
				public void run(){
					synchronized (references){
						for (Enumeration e = references.keys(); e.hasMoreElements(); ) {
							Object key = e.nextElement();
							Reference ref = (Reference) references.get(key);
							// Drops entries whose value the garbage collector has already cleared.
							if (ref.get() == null) {
								references.remove(key);
							}
						}
					}
				}
			};
			// new Timer(true) starts a daemon thread that runs both sweeps for as long as the
			// process lives.
			Timer timer = new Timer(true);
			timer.schedule(dataTask, 500, 500);
			timer.schedule(referenceTask, 500, 2000);
		}
	}

	public static void put(Object key, Object value) {
		synchronized (Closet.data) {
			put(key, value, DEFAULT_LIFESPAN, true);
		}
	}

    public static void put(Object key, Object value, long lifespan, boolean makeSoft){
		// A lifespan of zero or less skips the timed table, so with makeSoft false nothing is
		// stored at all.
		if (lifespan > 0){
			ClosetKey k = new ClosetKey(key, lifespan);
			synchronized(Closet.data){
				//given a key, got to figure out which hashcode it maps to.
				//TODO: optimize this if possible!
				if (Closet.data.get(k) != null){
					Closet.data.remove(k);
					Closet.data.put(k, value);
				}
				else{
					Closet.data.put(k, value);
				}
			}
		}
		if (makeSoft){
			synchronized (references){
				// The soft entry is keyed by the raw key, not the ClosetKey, and replaces any
				// earlier one for that key.
				references.put(key, new SoftReference(value));
			}
		}
    }

    public static int[] getIntArray(int size){
        return getIntArray(size, false);
    }

    public static int[] getIntArray(int size, boolean makeZero){
        IntArrayKey key = new IntArrayKey(size);
        // Reuses a cached array of exactly this length, otherwise allocates one; without makeZero
        // a reused array keeps its old contents.
        int[] res = (int[]) get(key);
        if (res == null){
            res = new int[size];
        }
        if (makeZero){
            Arrays.fill(res, 0);
        }
        return res;
    }

    public static byte[] getByteArray(int size){
        return getByteArray(size, false);
    }

    public static byte[] getByteArray(int size, boolean makeZero){
        ByteArrayKey key = new ByteArrayKey(size);
        byte[] res = (byte[]) get(key);
        if (res == null){
            res = new byte[size];
        }
        if (makeZero){
            Arrays.fill(res, (byte) 0);
        }
        return res;
    }

    public static void putIntArray(int[] data){
       IntArrayKey key = new IntArrayKey(data.length);
	   // Stored with DEFAULT_LIFESPAN and a soft reference, keyed only by length.
	   put(key, data);
    }

    public static void putByteArray(byte[] data){
	    ByteArrayKey key = new ByteArrayKey(data.length);
	    put(key, data);
    }

	//-- extended functionality

	private static Hashtable references;

	public static BufferedImage getBufferedImage(int w, int h, int type, String key) {
		synchronized(data) {
		synchronized(references) {
			// e.g. 640, 480, type 2 and key "thumb" give "640 480 2 thumb", so equal dimensions,
			// type and key share one image.
			String descriptorText = w + " " + h + " " + type;
			if (key != null) {
				descriptorText += " " + key;
			}
			ImageDescriptor descriptor = new ImageDescriptor(descriptorText);
			// The references lock is held through get and put, so two callers cannot each create
			// an image for one descriptor.
			BufferedImage img = (BufferedImage) get(descriptor);

			if (img == null) {
				img = new BufferedImage(w, h, type){ 
					public void finalize() throws Throwable{ 
						Thread.dumpStack();
						super.finalize();
					}
				};
				// Lifespan 0 puts the image only in the soft tier, where it stays until the
				// garbage collector clears it.
				put(descriptor, img, 0, true);
			}

			return img;
		}
		}
	}

    public static BufferedImage getBufferedImage(int w, int h, int type){
		return getBufferedImage(w, h, type, null);
    }

	/**
	 * Scans every key; a hit in the timed table is removed together with the soft copy for that
	 * key, so that value is handed out once; otherwise a soft copy can be returned again.
	 */
	public static Object get(Object key) {
		//todo: optimize so when we look up if something exists we do it in 1 pass.
		Object res = null;
		//given a key, got to figure out which hashcode it maps to.
		//TODO: optimize this, this is O(N), which is no good!
		synchronized(Closet.data){
			ClosetKey k = new ClosetKey(key, 0);
			ClosetKey setKey = null;
			for (Enumeration e = Closet.data.keys(); e.hasMoreElements() && setKey == null; ) {
				Object dataKey = e.nextElement();
				if (k.equals(dataKey)) {
					res = Closet.data.remove(dataKey);
					setKey = (ClosetKey) dataKey;
				}
			}
			//much optimization to do:
			//it's not enough to just cache a key that is about the same timeframe.
			if (res != null){
				if (setKey.lifespan < k.lifespan){
					setKey.lifespan = k.lifespan;
				}
				if (setKey.keyCreated < k.keyCreated){
					setKey.keyCreated = k.keyCreated;
				}
			}
			if (res != null){
				synchronized(references) {
					references.remove(key);
				}
				return res;
			}
		}
		synchronized(references) {
			Reference ref = (Reference) references.get(key);
			if (ref == null) {
				res = null;
			}
			else{
				res = ref.get();
				if (res == null) {
					references.remove(key);
				}
			}
		}
		return res;
	}
}
