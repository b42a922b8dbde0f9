/*
 * Full-screen viewer for one picture whose URL arrives in the "bigPic" intent extra. A bitmap
 * already in BitmapCache is shown at once. Otherwise CacheManager loads it, and the data callback
 * decodes the result through ImageDecoder with 1024 by 1024 arguments, caches stream results, and
 * fades the image in while hiding the progress bar. A tap on the frame, or a finish request from
 * the zoomable view, closes the activity.
 */
package com.dravenex.boringkiller.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dravenex.boringkiller.R;
import com.dravenex.boringkiller.cache.CacheManager;
import com.dravenex.boringkiller.cache.LoadListener;
import com.dravenex.boringkiller.cache.RequestInfo;
import com.dravenex.boringkiller.config.DataType;
import com.dravenex.boringkiller.config.ErrorPolicy;
import com.dravenex.boringkiller.image.BitmapCache;
import com.dravenex.boringkiller.widget.ZoomableImageView;
import com.dravenex.boringkiller.widget.imageview.ImageDecoder;

import java.io.InputStream;

public class ShowImageActivity extends Activity implements LoadListener, Finishable {
	private ZoomableImageView imageView;
    private ProgressBar progressBar;
	

	private Bitmap bitmap;

    /**
     * The error callback does nothing, so after a failed load the progress bar stays until the
     * frame is tapped.
     */
    @Override
    public void onLoaded(int id, RequestInfo request, ErrorPolicy error){

    }
	
	/**
	 * The loader may deliver an InputStream or a Uri. Only a stream result goes into BitmapCache
	 * under the request URL; a Uri result is shown but not cached. Null or other types leave the
	 * progress bar showing; a result that decodes to no picture closes the viewer.
	 */
	@Override
	public void onLoaded(int id, RequestInfo request, Object data){
		if (data != null && data instanceof InputStream){
			InputStream is = (InputStream)data;
	        try {
				// If decode throws, a toast shows the error and bitmap keeps its previous value,
				// which is null here because onCreate only requests a load when the cache had
				// nothing.
				bitmap = ImageDecoder.decode(this, is, 1024, 1024);
			} catch (Exception e) {
				Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
			}
			if (bitmap == null) {
				finish();
				return;
			}
	
	        // Stored under the request's url; onCreate checks the cache with the bigPic extra
	        // before loading.
	        BitmapCache.putCached(request.url,bitmap);
	        
	        showBitmap(bitmap);
		}else if (data != null && data instanceof Uri){
			Uri uri = (Uri)data;
	        try {
				bitmap = ImageDecoder.decode(this, uri, 1024, 1024);
			} catch (Exception e) {
				Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
			}
			if (bitmap == null) {
				finish();
				return;
			}
	
	        showBitmap(bitmap);
		}
	}

    /**
     * Fades the image from transparent to opaque over 500 ms, holds the end state through
     * setFillAfter, and swaps the progress bar for the image.
     */
    public void showBitmap(Bitmap bitmap){
       	Animation mAnim;
		mAnim = new AlphaAnimation(0, 1);
		mAnim.setDuration(500);
		mAnim.setRepeatCount(0);
		mAnim.setFillAfter(true);
		
		imageView.setBitmap(bitmap);
		imageView.setAnimation(mAnim);
		
		imageView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_image_view);
		
		FrameLayout frameLayout = (FrameLayout)this.findViewById(R.id.fl_dialog);
		frameLayout.setOnClickListener(new FinishOnClickListener(this));
		
		progressBar = (ProgressBar) this.findViewById(R.id.progress_bar);
		progressBar.setVisibility(View.VISIBLE);
		
		imageView = (ZoomableImageView)findViewById(R.id.imageView);
		imageView.setMode(ZoomableImageView.MODE_FIT);
		// The image view receives this activity as its Finishable so that it can close the viewer
		// itself.
		imageView.setFinishable(this);
		imageView.setVisibility(View.GONE);
			
		String bigPicUrl = getIntent().getStringExtra("bigPic");
		bitmap = BitmapCache.getCached(bigPicUrl);
		
		// On a cache hit CacheManager is never used; otherwise the request goes out with id 0,
		// which comes back as the id in onLoaded.
		if(bitmap == null){
			CacheManager ioManager = CacheManager.getInstance(this);
			RequestInfo picInfo = new RequestInfo(DataType.image,bigPicUrl,0,null,null);
			ioManager.load(0, picInfo, this);
		}else{
			this.showBitmap(bitmap);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();			
	}
}
