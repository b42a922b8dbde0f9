/*
 * Process-wide bitmap cache keyed by URL, plus a blocking HTTP GET downloader. ImageLoadTask reads
 * and fills the map directly. getCached and putCached wrap the SoftReference handling. evict
 * recycles the bitmap before it removes the key.
 */
package com.dravenex.boringkiller.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BitmapCache {
	/**
	 * Values are SoftReference<Bitmap> keyed by URL; the GC may clear a bitmap and leave its key
	 * in place. Synchronized, as ImageLoadTask reads and fills it on pool threads.
	 */
	static Map cache = Collections.synchronizedMap(new HashMap(128));
	
    /**
     * Returns null both when the key is absent and when the GC has cleared the bitmap.
     */
    public static Bitmap getCached(String key)
    {
		SoftReference<Bitmap> cached = (SoftReference<Bitmap>) cache.get(key);
		return (cached != null) ? cached.get() : null;
    }
	
	/**
	 * A key that is already present blocks the put even if its bitmap was cleared, because get
	 * returns the SoftReference and not the bitmap.
	 */
	public static void putCached(String key, Bitmap value)
	{
		if ((cache != null) && 
				(cache.get(key) == null))
			cache.put(key, new SoftReference<Bitmap>(value));
	}
	
	/**
	 * recycle frees the bitmap's pixel memory, so no view may draw it after eviction.
	 */
	public static void evict(String key) {
		if (!cache.containsKey(key)) return; 
		SoftReference<Bitmap> cached = (SoftReference<Bitmap>)cache.get(key);
		if (cached.get() != null) cached.get().recycle();
		cache.remove(key);
	}

	/**
	 * Blocks the calling thread. Any exception gives null, and so does a body that BitmapFactory
	 * cannot decode.
	 */
	public static Bitmap download(String url) {
		Bitmap bm = null;

		try {
			URL aURL = new URL(url);
			HttpURLConnection conn = (HttpURLConnection)aURL.openConnection();
			// The 10000 ms limit applies only to establishing the connection.
			conn.setConnectTimeout(10000);
			conn.setDoOutput(false);  
			conn.setDoInput(true);  
			conn.setRequestMethod("GET");  
			conn.setUseCaches(false);  
			conn.setInstanceFollowRedirects(true); 
			conn.connect();
			InputStream is = conn.getInputStream();
			
			// The whole body is buffered in memory in 1 KB chunks before decoding.
			ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
			byte[] buffer = new byte[1024];  
			int len = 0; 
			while( (len=is.read(buffer)) != -1){  
			   baos.write(buffer, 0, len);  
			}  
			baos.close();  
			is.close();  
			byte[] data = baos.toByteArray();  
			bm = BitmapFactory.decodeByteArray(data, 0, data.length);  			
			
			conn.disconnect();
		} catch (Exception e) {
			return null;
		}
		
		return bm;
	}
}
