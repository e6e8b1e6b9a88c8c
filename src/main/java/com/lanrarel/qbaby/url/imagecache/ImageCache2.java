/*
 * Process-wide cache mapping an image URL to a soft reference of its Image, so the garbage
 * collector may reclaim images under memory pressure. References it clears are placed in the
 * queue, and cleanCache purges their map entries before each insert.
 */
package com.lanrarel.qbaby.url.imagecache;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Hashtable;

public class ImageCache2 {

	private static ImageCache2 cache;
	private Hashtable imageRefs;
	private ReferenceQueue q;

	private ImageCache2() {
		imageRefs = new Hashtable();
		q = new ReferenceQueue();
	}

	public static synchronized ImageCache2 getInstance() {
		if (cache == null) {
			cache = new ImageCache2();
		}
		return cache;
	}

	public void cacheImage(Image image) {
		cleanCache();

		ImageRef ref = new ImageRef(image, q);
		imageRefs.put(image.getImageurl(), ref);
	}

	public Image getImage(String imageUrl) {
		Image image = null;
		// Returns null both for an unknown URL and for one whose Image was already collected.
		ImageRef ref = (ImageRef) imageRefs.get(imageUrl);
		if (ref != null) {
			image = (Image) ref.get();
		}
		return image;
	}

	private void cleanCache() {
		ImageRef ref = null;
		while ((ref = (ImageRef) q.poll()) != null) {
			// Uses the URL copied into the reference when it was created, because the referent is
			// gone by the time the reference is queued.
			imageRefs.remove(ref.imageurl);
		}
	}

	public void clearCache() {
		cleanCache();
		imageRefs.clear();
		System.gc();
		System.runFinalization();
	}

	private class ImageRef extends SoftReference {
		private String imageurl = "";

		public ImageRef(Image image, ReferenceQueue q) {
			super(image, q);
			imageurl = image.getImageurl();
		}
	}
}
