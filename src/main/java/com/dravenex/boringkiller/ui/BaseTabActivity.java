/*
 * Serves as a base activity for the app's tab screens: it looks up shared views, applies a stored
 * screen brightness, chooses which ad views to show, routes toolbar clicks to other activities,
 * and sends Weibo requests whose responses come back to this same object as listener. Settings
 * live in the default SharedPreferences under fixed keys, each with a load method that fills a
 * field and a save method that commits it back. initViews is the only place here that assigns the
 * views used by onResume and onWindowFocusChanged, so it has to run first. Images loaded
 * asynchronously arrive through onLoaded and are decoded into pictureView.
 */
package com.dravenex.boringkiller.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldador.signing.AccessToken;
import com.taldador.signing.OAuthException;
import com.taldador.signing.RequestParameters;
import com.taldador.signing.TaskRequest;
import com.taldador.signing.WeiboClient;
import com.taldador.signing.WeiboListener;
import com.dravenex.boringkiller.R;
import com.dravenex.boringkiller.cache.LoadListener;
import com.dravenex.boringkiller.cache.RequestInfo;
import com.dravenex.boringkiller.config.ErrorPolicy;
import com.dravenex.boringkiller.image.BitmapCache;
import com.dravenex.boringkiller.widget.ZoomableImageView;
import com.dravenex.boringkiller.widget.imageview.ImageDecoder;

import java.io.InputStream;

import net.youmi.android.AdView;
import net.youmi.android.appoffers.ap;

public class BaseTabActivity extends Activity implements View.OnClickListener,WeiboListener,LoadListener{	
	
	 protected AdView youmiAdView;
     protected com.google.ads.AdView googleAdView;
     protected LinearLayout adViewLayout;   
	 protected RelativeLayout appOfferLayout;
	 
	 protected ImageView button2bImage;
	 protected AnimationDrawable buttonAnimation;
	 protected TextView shareText,favText;
	 
	 protected RelativeLayout progressLayout;	 
	 protected ZoomableImageView pictureView;
	 
	 
	 /*loaded content config */
     protected String contentType;
     /** weibo informations */
 	 protected String accessToken,tokenSecret,userName;
 	 
 	 /** progress dialog */
 	 protected ProgressDialog progressDialog;
 	 
 	 /** alert dialog */
 	 protected AlertDialog alertDialog;
 	 
 	 /**
 	  * Screen brightness on the 0 to 255 scale that setBrightness divides by 255.
 	  */
 	 public int brightness = 0;
 	 
 	 protected int soundIndex = 0;
     /**
      * Seven raw sound resource ids at positions 0 to 6; soundIndex is stored and restored beside
      * them under "sound_index".
      */
     protected int[] soundResIds = new int[]{
	   			R.raw.sound1,
	   			R.raw.sound2,
	   			R.raw.sound3,
	   			R.raw.sound4,
	   			R.raw.sound5,
	   			R.raw.sound6,
	   			R.raw.sound7
	   	};
 	 
 	 /**
 	  * Static, so every instance of this class and its subclasses shares one read mode and state
 	  * for the life of the process.
 	  */
 	 public static int readMode,readState;
 	 
 	 /**
 	  * Static counter of resumes that onResume uses to decide which ad views to show; it stays
 	  * shared across screens.
 	  */
 	 public static int adShowCount = 0;
 	
 	
 	  
 	/**
 	 * Posts a status update; the response goes to this listener.
 	 * @return an empty string
 	 */
 	public String updateStatus(WeiboClient client, String source, String status, String lon,String lat){
 		// lon and lat are sent only when non-empty, so a status without a location just omits both
 		// keys.
 		RequestParameters params = new RequestParameters();
 		params.add("source", source);
 		params.add("status", status);
 		if (!TextUtils.isEmpty(lon))
 			params.add("lon", lon);
 		if (!TextUtils.isEmpty(lat))
 			params.add("lat", lat);
 		
 		String url = WeiboClient.baseUrl+"statuses/update.json";	
 		// The request runs asynchronously with this activity as both context and listener; the
 		// empty string returns at once, and the result reaches onError or onRawResponse, which are
 		// empty here.
 		new TaskRequest(client).execute(this,url,params,"POST",this);
 	return "";
 	}

   
 	/**
 	 * Posts a status with a picture; the response goes to this listener.
 	 * @return an empty string
 	 */
 	public String uploadStatus(WeiboClient client, String source, String pic,String status, String lon,String lat){
 		RequestParameters params = new RequestParameters();
 		params.add("source", source);
 		params.add("pic", pic);
 		params.add("status", status);
 		if (!TextUtils.isEmpty(lon))
 			params.add("lon", lon);
 		if (!TextUtils.isEmpty(lat))
 			params.add("lat", lat);
 		
 		// Same as updateStatus apart from the extra "pic" parameter and the upload endpoint.
 		String url = WeiboClient.baseUrl + "statuses/upload.json";
 		new TaskRequest(client).execute(this,url,params,"POST",this);
 		
 		return "";
 		}


 	 /**
 	  * Must run after the subclass sets a layout that has these ids, otherwise findViewById yields
 	  * null and later uses in onResume and onWindowFocusChanged fail.
 	  */
 	 protected void initViews(){
 		button2bImage = (ImageView) findViewById(R.id.iv_button_2b); 
 		button2bImage.setBackgroundResource(R.drawable.button_2b_animation);
 		//Get the background, it's an animation-list , so it's an animationdrawable
 		buttonAnimation = (AnimationDrawable)button2bImage.getBackground();
 		
   	    shareText = (TextView) findViewById(R.id.tv_share); 
   	    favText = (TextView) findViewById(R.id.tv_fav); 
   	    
   	    progressLayout = (RelativeLayout)findViewById(R.id.progressBar_layout);
   	    
   	    youmiAdView = (AdView)findViewById(R.id.adView);
 	    
 	    appOfferLayout = (RelativeLayout) findViewById(R.id.ad_appoffer);
 	   
 		googleAdView = (com.google.ads.AdView)findViewById(R.id.googleAdView);
 	    
 	    adViewLayout = (LinearLayout)findViewById(R.id.ad_view);
 	
 	 }
 	 
 	 protected void setBrightness(int brightness) {  
         WindowManager.LayoutParams lp = getWindow().getAttributes();  
         // Maps the 0 to 255 value to the window's 0.0 to 1.0 range, for example 128 becomes about
         // 0.502.
         lp.screenBrightness =  (float)(brightness/255.0);  
         getWindow().setAttributes(lp);  
     }
 	 
 	 /**
 	  * 异步加载图片
 	  */
 	@Override
 	public void onLoaded(int requestId, RequestInfo request, ErrorPolicy policy) {
 		
 	}

 	
 	@Override
 	public void onLoaded(int requestId, RequestInfo request, Object data) {
 		Bitmap bitmap = null;
 		
        // Stream data is decoded, cached under the request url and shown; Uri data is decoded and
        // shown but not cached. Any other or null data is ignored.
        if(data != null && data instanceof InputStream)
        {
        	try {
				bitmap = ImageDecoder.decode(this, (InputStream) data, 1024, 1024);
			} catch (Exception e) {
				// On a decode failure the exception text is shown and bitmap is reset to null, and
				// that null is still passed to the cache and the view below.
				Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
				bitmap = null;
			}
            
       //save the image
        	BitmapCache.putCached(request.url, bitmap);
        	
       pictureView.setBitmap(bitmap);
        
        }
        else if(data != null && data instanceof Uri)
        {
        	Uri imageUri = (Uri)data;
        	try {
				bitmap = ImageDecoder.decode(this, imageUri, 1024, 1024);
			} catch (Exception e) {
				Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
				bitmap = null;
			}
        	pictureView.setBitmap(bitmap);
        }
        
 	}

 	@Override
 	public void onError(OAuthException e) {
 		
 	}

 	@Override
 	public void onRawResponse(String rawResponse) {
 		
 	}

 	/**
 	 * show the big image
 	 * @param url
 	 */
 	protected void showBigImage(String url){
 		
 		// Opens the full-size viewer only when readMode is not 1 and the url is a non-empty plain
 		// http address; an https url is skipped by this check.
 		if(readMode != 1 && !TextUtils.isEmpty(url) && url.startsWith("http://")){
 			Intent intent = new Intent(this, ShowImageActivity.class);
 			intent.putExtra("bigPic", url);
 			startActivity(intent);
 		}	
 	}
 	 
 	/**
 	 * load the content type
 	 */
 	protected void loadContentType(){
  	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	try {
    			
    		// Falls back to "1,1,1,1", four comma-separated values, when nothing has been saved
    		// yet.
    		contentType = prefs.getString("ContentType", "1,1,1,1");
    			
		} catch (Exception e) {
    				
		} 		 
 	}
 	 
 	/**
 	 * save the content type
 	 */
 	protected void saveContentType(){
 		SharedPreferences.Editor sp =PreferenceManager.getDefaultSharedPreferences(this).edit();
 		sp.putString("ContentType", contentType);
 		// commit writes synchronously on the calling thread, so the value is stored before this
 		// method returns.
 		sp.commit();
 	}
 	 
 	/**
 	 * get the system brightness
 	 */
 	protected int getSystemBrightness(){
 		int defVal = 0;
		
		{
			ContentResolver resolver = getContentResolver();
			
			try {
				// Reads the system setting; if it cannot be read the exception is printed and 0 is
				// returned.
				defVal = android.provider.Settings.System.getInt(resolver, android.provider.Settings.System.SCREEN_BRIGHTNESS);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
			
		return defVal;
 	}
 	 
 	 
 	/**
 	 * save the bright ness value for the next usage
 	 */
 	protected void saveBrightness(){
 		
 		SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(this).edit();
 		sp.putInt("bright_ness", brightness);
 		sp.commit();
 	} 	
 	
 	protected void loadBrightness(){
		
		SharedPreferences prefs =PreferenceManager.getDefaultSharedPreferences(this);
    	try {
    			
    			/***** use system setting as the default *******/
    			brightness = prefs.getInt("bright_ness", getSystemBrightness()); 
    			
		} catch (Exception e) {
    				
		} 
	 }
 	
 	protected void saveSoundIndex(){
 		
 		SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(this).edit();
 		sp.putInt("sound_index", soundIndex);
 		sp.commit();
 	} 	
 	
 	protected void loadSoundIndex(){
 		SharedPreferences prefs =PreferenceManager.getDefaultSharedPreferences(this);
    	try {    			
	    			
	    			
	    			soundIndex = prefs.getInt("sound_index", 0);
	    			
		} catch (Exception e) {
	    				
		}
 	}
 	
 	protected void saveReadMode(){
 		SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(this).edit();
 		sp.putInt("read_mode", readMode);
 		// Mode and state are written in one commit so they are stored together.
 		sp.putInt("read_state", readState);
 		sp.commit();
 	} 	
 	
 	protected void loadReadMode(){
 		SharedPreferences prefs =PreferenceManager.getDefaultSharedPreferences(this);
    	try {	    			
        		
			readMode = prefs.getInt("read_mode",0);
			// Defaults are mode 0 and state 1 when nothing has been saved.
			readState = prefs.getInt("read_state", 1);
			
		} catch (Exception e) {
	    				
		}
 	}
 	
 	/**
 	 * load the weibo-login settings
 	 */
 	protected void loadWeiboToken(){		
		
		SharedPreferences prefs =PreferenceManager.getDefaultSharedPreferences(this);
    	try {   			
			
    			// Missing values become empty strings, which fetchUserInfo still passes on to
    			// AccessToken.
    			accessToken = prefs.getString("com.weibo.android.accesstoken", "");
    			tokenSecret = prefs.getString("com.weibo.android.token.secret", "");
    			
		} catch (Exception e) {
	    				
		} 		
	 }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.iv_button_2b:
				// The animated button opens ContentActivity; the other cases handle the toolbar
				// and ad layout ids.
				Intent contentIntent = new Intent(BaseTabActivity.this,ContentActivity.class);
				startActivity(contentIntent);
				break;
				
				
			case R.id.buy_Layout:
			case R.id.ad_appoffer:
					// Both the buy layout and the app-offer layout fall through to this single
					// call with this activity and 0.
					net.youmi.android.appoffers.v.a(this, 0);
				break;				
			
			case R.id.toolbar_frame_bottom_layout_settings:
				
				Intent settingsIntent = new Intent(BaseTabActivity.this, SettingsActivity.class);
				startActivity(settingsIntent);
				
				break;
				
			case R.id.toolbar_frame_bottom_layout_favs:
				
				Intent favIntent = new Intent(BaseTabActivity.this,FavoriteActivity.class);
				startActivity(favIntent);
				 
				
				break;			
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on for as long as this window is visible.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  

		progressDialog = new ProgressDialog(this);
	    
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle( R.string.hit);
	    builder.setPositiveButton(android.R.string.ok, new DismissDialogListener(this));
	    // Created once here and reused, so subclasses only change its message before showing it.
	    alertDialog = builder.create();
	    
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		loadBrightness();
		// Restores the saved brightness, or the system value when none is saved, each time the
		// screen comes back.
		setBrightness(brightness);
		
		// Traced from a fresh process: the first resume has a count of 0, so it increments to 1
		// and hides the Google view; later resumes hide both ad layouts once the count is positive
		// and ap.a returns more than 200, otherwise the count climbs to 5, after which the Google
		// view shows and the Youmi view hides.
		if (adShowCount > 0 && ap.a(getApplicationContext()) > 200) {

			adViewLayout.setVisibility(View.GONE);

			appOfferLayout.setVisibility(View.GONE);

		} else if (adShowCount < 5) {

			adShowCount++;

			googleAdView.setVisibility(View.GONE);

		}

		else {
			googleAdView.setVisibility(View.VISIBLE);
			youmiAdView.setVisibility(View.GONE);
		}
		
		
	
	}	

	@Override
 	public void onWindowFocusChanged(boolean hasFocus) {
         super.onWindowFocusChanged(hasFocus);
         
         //stop first so that start() plays the animation again from the beginning
         buttonAnimation.stop();
         // Runs on both focus gain and focus loss, so the animation restarts each time the
         // window's focus changes.
         buttonAnimation.start();
     }
	
	protected void saveWeiboToken() {
		SharedPreferences.Editor sp =PreferenceManager.getDefaultSharedPreferences(this).edit();
		sp.putString("com.weibo.android.accesstoken", accessToken);
		sp.putString("com.weibo.android.token.secret", tokenSecret);
		// Saved under the same keys that loadWeiboToken reads.
		sp.commit();		
	}

	/**
	 * load the username infomations from the preferences
	 */
	protected void loadWeiboUserName(){
		SharedPreferences prefs =PreferenceManager.getDefaultSharedPreferences(this);
    	try {
    			
    			userName = prefs.getString("com.weibo.android.username", "");		
		} catch (Exception e) {
    				
		} 
	 }

	protected void saveWeiboUserName(){
		SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(this).edit();
		sp.putString("com.weibo.android.username", userName);
		sp.commit();
	 }
	
	/**
	 * request the weibo user info; the response goes to this listener
	 * @return an empty string
	 */
	public String fetchUserInfo(){
	    // Reloads the stored token first, so any unsaved changes to the token fields are replaced
	    // by the saved values before the request is built.
	    loadWeiboToken();
		AccessToken accessToken = new AccessToken(this.accessToken, this.tokenSecret);
		WeiboClient client = WeiboClient.getInstance();		
		// The token is set on the shared client instance, so it also applies to later requests
		// made through that client.
		client.setAccessToken(accessToken);
		
		RequestParameters params = new RequestParameters();
		params.add("source", WeiboClient.appKey);
		params.add("user_id", WeiboClient.getInstance().userId);
		
		String url = WeiboClient.baseUrl+ "users/show.json";
		// A GET with this activity as listener; as with the status methods, the returned empty
		// string is no result.
		new TaskRequest(client).execute(this, url, params,"GET", this);
		
	return "";		
	}
	
}
