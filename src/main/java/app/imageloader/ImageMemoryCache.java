/*
 * Process-wide cache from url to bitmap held by soft references, so the garbage collector may
 * clear entries under memory pressure; both methods lock the class monitor.
 */
package app.imageloader;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public abstract class ImageMemoryCache {

	private static final Map<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();

	public static synchronized Bitmap get(String url) {
		Bitmap bitmap = null;
		SoftReference<Bitmap> sr = cache.get(url);
		if (sr != null) {
			bitmap = sr.get();
			// Cleared or recycled entries are removed, so a caller gets either a usable bitmap or
			// null.
			if (bitmap == null || bitmap.isRecycled()) {
				cache.remove(url);
				bitmap = null;
			}
		}
		return bitmap;
	}

	public static void put(String url, Bitmap bitmap) {
		synchronized (ImageMemoryCache.class) {
			SoftReference<Bitmap> softReference = new SoftReference<Bitmap>(
					bitmap);
			cache.put(url, softReference);
		}
	}
}
