/*
 * Settings screen on BaseTabActivity that edits preferences and the Weibo link. The content-type
 * check boxes read and write single characters of the inherited contentType string, and the
 * offline options go to default SharedPreferences. The Weibo row either starts WebViewActivity for
 * authorization or asks whether to remove the saved token. onResume refreshes the buy text,
 * offline visibility, Weibo label and sound selection every time the screen returns. A token can
 * also arrive through onNewIntent carrying an oauth_verifier, and onRawResponse stores the
 * screen_name from a JSON reply.
 */
package com.dravenex.boringkiller.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.taldador.signing.OAuthException;
import com.taldador.signing.WeiboClient;
import com.taldador.signing.WeiboListener;
import com.dravenex.boringkiller.R;
import com.dravenex.boringkiller.service.OfflineSerivice;

import net.youmi.android.appoffers.ap;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends BaseTabActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, WeiboListener{
	private Spinner soundSpinner;
	private CheckBox jokeCheckBox;
	private CheckBox everyCheckBox;
	private CheckBox enCheckBox;
	private CheckBox twoBCheckBox;
	
	private CheckBox offlineCheckBox;
	private CheckBox offlineWifiCheckBox;
	
	private TextView weiboTextView;
	private TextView pointTitleView;
	private TextView buyMessageView;
	
	private LinearLayout offlineLayout;
	private LinearLayout offlineWifiModeLayout;
	
	/**
	 * Mirrors the Offline_Mode preference; it is loaded in initSettingsViews and written by
	 * saveOfflineMode.
	 */
	private boolean offlineMode = false;
	/**
	 * 1 when the wifi box is checked, 0 when not; stored as Offline_Mode_Category.
	 */
	private int offlineCategory;
	// Color.WHITE (-1) marks the color as not yet loaded
	private static int textColor = Color.WHITE;
	
	boolean shouldRefresh;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, because initViews looks up every view by id.
		setContentView(R.layout.settings_layout);
		initViews();
	}
	
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		loadWeiboToken();
        // Unlike updateWeiboState, which treats the account as unlinked only when both values are
        // empty, this proceeds when either one is empty. A failure is only printed and leaves the
        // screen as it was.
        if ( TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(tokenSecret) ){
	        Uri uri = intent.getData();
	        if (uri != null){
	        	String oauthVerifier = uri.getQueryParameter("oauth_verifier");
	        	WeiboClient weiboClient = WeiboClient.getInstance();
	        	weiboClient.setOauthVerifier(oauthVerifier);
	        	try {
					weiboClient.generateAccessToken(this,null);
					accessToken = weiboClient.getAccessToken().getToken();
					tokenSecret = weiboClient.getAccessToken().getSecret(); 
					saveWeiboToken();
					updateWeiboState();
					Toast.makeText(this, R.string.weibo_token_sucess, 3000).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
	        }
		}
	}



	/**
	 * Runs every time the screen returns, so values changed elsewhere, such as after
	 * WebViewActivity finishes, are shown again.
	 */
	@Override
	protected void onResume() {		
		super.onResume();
		this.setTitle(R.string.button_settings);
		pointTitleView.setText(this.getString(R.string.buy) + ap.a(getApplicationContext()));
		// ap.a is read again here; a value above 200 shows the bought text and the offline
		// section, while 200 or less hides that section.
		if (ap.a(getApplicationContext()) > 200){
			buyMessageView.setText(R.string.buy_bought);
			offlineLayout.setVisibility(View.VISIBLE);
		}else{
			buyMessageView.setText(R.string.buy_message);
			offlineLayout.setVisibility(View.GONE);
		}
		
		// The wifi sub-option shows only while the offline box is checked, matching what
		// onCheckedChanged does on each toggle.
		if (offlineCheckBox.isChecked()){
			offlineWifiModeLayout.setVisibility(View.VISIBLE);
		}else{
			offlineWifiModeLayout.setVisibility(View.GONE);
		}
		
		this.loadWeiboToken();
		this.updateWeiboState();
		
		this.loadSoundIndex();
		soundSpinner.setSelection(soundIndex);				
	}
	
	/**
	 * Shows the link prompt only when both token and secret are empty. Otherwise it shows the
	 * remove label, with the saved user name colored when one is known.
	 */
	final void updateWeiboState(){		
		if ( TextUtils.isEmpty(accessToken) && TextUtils.isEmpty(tokenSecret) ){
			weiboTextView.setText(R.string.weibo_token_setting);
		}else{
			
			loadWeiboUserName();
			if ( TextUtils.isEmpty(userName) ){
    			weiboTextView.setText(R.string.weibo_token_delete);				
			}else{
    			String originText = getResources().getString(R.string.weibo_token_delete_username);
    			
    			// For userName "abc" the span covers offsets 12 up to 16 (end exclusive) of the
    			// formatted text, that is, name length plus one characters starting at 12.
    			int startPoint = 12;
    			String formatedText = String.format(originText, userName);
    			SpannableString ss = new SpannableString(formatedText);
    			// Loaded from resources on the first call only; because the field is static, later
    			// calls and instances reuse it.
    			if (textColor == Color.WHITE)
    				textColor = getResources().getColor(R.color.content_light_text);
    			ss.setSpan(new ForegroundColorSpan(textColor), startPoint, startPoint + userName.length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    			weiboTextView.setText(ss);
			}
		}	
	}
	
	/**
	 * Must run after loadContentType, because the boxes read contentType; loadOfflineMode and
	 * loadOfflineCategory run first so the offline boxes start from stored values.
	 */
	private void initSettingsViews(){	
		loadOfflineMode();
		loadOfflineCategory();			
		
		offlineLayout = (LinearLayout)this.findViewById(R.id.offline_Layout);
		offlineWifiModeLayout = (LinearLayout)this.findViewById(R.id.offline_wifi_mode_layout);
		
		offlineCheckBox = (CheckBox) this.findViewById(R.id.cb_offline);
		offlineCheckBox.setChecked(offlineMode);
		// The checked state is set before the listener is attached, so restoring it neither
		// schedules the alarm nor saves again.
		offlineCheckBox.setOnCheckedChangeListener(this);
		
		offlineWifiCheckBox = (CheckBox)this.findViewById(R.id.cb_offline_wifi);
		offlineWifiCheckBox.setChecked(offlineCategory == 1);
		offlineWifiCheckBox.setOnCheckedChangeListener(this);
		
		jokeCheckBox = (CheckBox) this.findViewById(R.id.cb_joke);
		everyCheckBox = (CheckBox) this.findViewById(R.id.cb_every);
		enCheckBox = (CheckBox) this.findViewById(R.id.cb_en);
		twoBCheckBox = (CheckBox) this.findViewById(R.id.cb_2b);
		
		
		// Flags sit at offsets 0, 2, 4 and 6, so contentType must have at least 7 characters or
		// charAt throws. Any character other than '0' counts as checked: '1' at 0 and 4 with '0'
		// at 2 and 6 checks only joke and en.
		char jokeState = contentType.charAt(0);
		char everyState = contentType.charAt(2);
		char enState = contentType.charAt(4);
		char twoBState = contentType.charAt(6);
		
		jokeCheckBox.setChecked(jokeState != '0');
		everyCheckBox.setChecked(everyState != '0');
		enCheckBox.setChecked(enState != '0');
		twoBCheckBox.setChecked(twoBState !='0');
		
		// As with the offline boxes, listeners come after setChecked so that loading does not fire
		// onCheckedChanged.
		jokeCheckBox.setOnCheckedChangeListener(this);
		everyCheckBox.setOnCheckedChangeListener(this);
		enCheckBox.setOnCheckedChangeListener(this);
		twoBCheckBox.setOnCheckedChangeListener(this);	
	}
	
	@Override
	protected void initViews() {			
		// The base views come first, then contentType is loaded before initSettingsViews reads it.
		super.initViews();
		loadContentType();
		this.initSettingsViews();
		
		weiboTextView = (TextView)this.findViewById(R.id.tv_weibo);
		weiboTextView.setOnClickListener(this);
		
		pointTitleView = (TextView)this.findViewById(R.id.tv_point_title);
		buyMessageView = (TextView)this.findViewById(R.id.tv_buyMesaage);
				
		String sounds[] = getResources().getStringArray(R.array.sounds);
		soundSpinner = (Spinner) this.findViewById(R.id.soundSpinner);
		ArrayAdapter<String> soundAdapter = new ArrayAdapter<String>(
				this, R.layout.spinner_item, sounds);
		soundAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		soundSpinner.setAdapter(soundAdapter);
		// Sound choices go to SettingsItemSelectedListener; onResume later moves the selection to
		// the stored soundIndex.
		soundSpinner.setOnItemSelectedListener(new SettingsItemSelectedListener(this));
	}
		
	@Override
	public void onError(OAuthException e) {
	}

	@Override
	public void onRawResponse(String responseString) {
		if (responseString != null){
			try {
				JSONObject json  = new JSONObject(responseString);
				String userName = json.getString("screen_name");
				if ( ! TextUtils.isEmpty(userName) ){
					this.userName = userName;
					saveWeiboUserName();
					updateWeiboState();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * When both values are empty, starts WebViewActivity with request code 1, which
	 * onActivityResult answers. Otherwise it asks for confirmation, where OK goes to
	 * ResetSettingsListener and Cancel to DismissDialogListener2.
	 */
	private void onWeiboTokenAction(){	
        if ( TextUtils.isEmpty(accessToken) && TextUtils.isEmpty(tokenSecret) ){
        	Intent intent = new Intent(this, WebViewActivity.class);
        	this.startActivityForResult(intent, 1);
        }else{
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setTitle(R.string.hit);
        	builder.setMessage(R.string.weibo_token_delete_confirm);
        	builder.setNegativeButton(android.R.string.cancel, new DismissDialogListener2(this));
        	builder.setPositiveButton(android.R.string.ok, new ResetSettingsListener(this));
         	builder.create().show();
        }
	}

	@Override
	public void onClick(View v) {
		// Only the Weibo row is handled here; every other id goes to BaseTabActivity's onClick.
		switch (v.getId()) {
		case R.id.tv_weibo:
			{
				this.onWeiboTokenAction();
			}
			break;
		default:
			super.onClick(v);
			break;
		}
	}
	
	
	public  void saveOfflineMode(){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);		
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("Offline_Mode", offlineMode);
		// commit writes synchronously on the calling thread.
		editor.commit();
	}
	
	public void loadOfflineMode(){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Any exception while reading, such as a value stored with another type, leaves
		// offlineMode at its current value.
		try {
		    offlineMode = settings.getBoolean("Offline_Mode", false);		
		} catch (Exception e) {

		}	
	}
	
	public  void saveOfflineCategory(){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);		
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("Offline_Mode_Category", offlineCategory);
		editor.commit();
	}
	
	public void loadOfflineCategory(){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		
		try {
		    // Defaults to 1, so the wifi box starts checked when nothing is stored; an exception
		    // keeps the field unchanged.
		    offlineCategory = settings.getInt("Offline_Mode_Category", 1);		
		} catch (Exception e) {

		}		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the authorization started by onWeiboTokenAction; only RESULT_OK is
		// acted on, so a cancelled authorization does nothing.
		switch (requestCode) {
		case 1:
		{
	        switch (resultCode) {
			case RESULT_OK:
				try {
					// A failure here is only printed, and the success message is still shown
					// afterwards.
					fetchUserInfo();
				} catch (Exception e) {
					e.printStackTrace();				
				}	
				alertDialog.setMessage(getString(R.string.weibo_token_sucess));
				alertDialog.show();
				break;
	        }
		}
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Dispatches by id to one of three branches: the offline box, the wifi box, or one of the
		// four content-type boxes.
		if (buttonView.getId() == R.id.cb_offline){
			if (isChecked){
				offlineWifiModeLayout.setVisibility(View.VISIBLE);
				// Checking schedules the OfflineSerivice alarm; unchecking only hides the wifi
				// row, and both cases save the mode.
				OfflineSerivice.scheduleAlarm(this);
			}else{
				offlineWifiModeLayout.setVisibility(View.GONE);
			}
			
			offlineMode = isChecked;
			this.saveOfflineMode();
			
		}else if(buttonView.getId() == R.id.cb_offline_wifi){
			if (isChecked){
				offlineCategory = 1;
			}else{
				offlineCategory = 0;
			}
			
			this.saveOfflineCategory();			
		}
		else {
			// at least one content type must stay selected
			if (!isChecked) {			
				// contentType still holds the old state, so equal first and last positions of "1"
				// mean this box holds the only '1'. For example, with '1' only at offset 0 both
				// calls return 0 and the uncheck is refused. setChecked(true) then re-enters this
				// method with isChecked true, which rewrites that '1' and saves.
				if (contentType.indexOf("1") == contentType.lastIndexOf("1")) {
					Toast.makeText(
							this,
							"one more check box need checked", 2000)
							.show();
					buttonView.setChecked(true);
					return;
				}
			}
	
			
			// Uses the same offsets that initSettingsViews reads; for example, unchecking cb_en
			// turns the character at 4 into '0' and saves the string.
			int index = -1;
			switch (buttonView.getId()) {
			case R.id.cb_joke:
				index = 0;
				break;
			case R.id.cb_every:
				index = 2;
				break;
			case R.id.cb_en:
				index = 4;
				break;
			case R.id.cb_2b:
				index = 6;
				break;
			}
	
			if (index != -1) {
				char state[] = contentType.toCharArray();
				state[index] = isChecked ? '1' : '0';
				contentType = new String(state, 0, state.length);
				this.saveContentType();
			}
		}		
	}
}
