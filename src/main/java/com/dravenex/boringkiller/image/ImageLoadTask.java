/*
 * AsyncTask that shows a placeholder in an ImageView, then loads the bitmap for a URL from
 * BitmapCache or over HTTP. It sets the bitmap only if the view still exists. A static counter
 * cancels any task started while 32 are already active.
 */
package com.dravenex.boringkiller.image;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
	/**
	 * Held weakly so that a pending task does not keep a discarded view alive.
	 */
	private final WeakReference viewRef;
	private Rect bounds;
	private HashMap options;
	private Bitmap placeholder;
    private String url;
    /**
     * Changed only in onPreExecute and onPostExecute, which run on the UI thread.
     */
    private static int activeTasks=0;
    private final BitmapCallback listener;

	public ImageLoadTask(ImageView view, 
			BitmapCallback listener, Bitmap placeholder, Rect bounds) {
        viewRef = new WeakReference<ImageView>(view);
        this.placeholder = placeholder;
        this.bounds = bounds;
        this.listener = listener;
	}
    
	@Override
	protected Bitmap doInBackground(String... params) {
		this.url = params[0]; 
		Bitmap bitmap = null;
		SoftReference<Bitmap> cached = (SoftReference<Bitmap>)BitmapCache.cache.get(this.url);
       
		if (cached != null) bitmap = cached.get();
		// When options is null, a live cached bitmap is returned without a download.
		if (bitmap != null && this.options == null)
			return bitmap;
		
		// A failed download falls back to the placeholder, which is never cached.
		if((bitmap = BitmapCache.download(this.url)) == null)
			bitmap = placeholder;
		else if(this.bounds != null && bitmap != null) {
			BitmapCache.cache.put(this.url, new SoftReference<Bitmap>(bitmap));
		}
			
		return bitmap;
	}
	
	@Override
	protected void onPostExecute(Bitmap bitmap) 
	{
		//是否任务已被中断
    	if (isCancelled()) 
    		bitmap = null;
    	
    	//显示加载出来的图片或默认图片
        if (viewRef != null && bitmap != null) 
        {
        	// The view may have been collected while the task ran; then the result is dropped and
        	// the listener is not called. A placeholder result also reaches the listener.
        	ImageView imageView = (ImageView)viewRef.get();
        	if(imageView != null) {
        		imageView.setImageBitmap(bitmap);
        		if(this.listener != null) this.listener.onLoaded(bitmap);
        	}
        }
        
        activeTasks--;
	}
	
	@Override
	protected void onPreExecute(){
        activeTasks++;
        	
        //最大只允许32个同时进行的Image Async Task，超过就强制中断
        if(activeTasks > 32) {
        	// Undoes this task's own increment because it is cancelled: with 32 active, the next
        	// task makes 33, drops back to 32 and cancels.
        	activeTasks--;
        	cancel(true);
        }

        // The placeholder is set even on a task that was just cancelled.
        if (viewRef != null) 
        {
        	//显示占位图片
        	ImageView imageView = (ImageView)viewRef.get();
        	if(imageView != null) imageView.setImageBitmap(placeholder);
        }		
	}
}
