/*
 * Shows a feed of web pages in a swipeable pager and lets the user favorite items, share them to
 * Weibo, switch between online and offline reading, and set brightness. onCreate picks the first
 * source from the inherited readMode. Online batches are requested through CacheManager and come
 * back in onLoaded, which stores them in pendingItems and calls loadContent to turn them into
 * pages; offline batches are loaded by OfflineLoadTask. pendingItems is the hand-off between
 * loader callbacks and page building, and it is cleared once consumed. Sharing without a stored
 * token opens WebViewActivity for login, and a successful login returns through onActivityResult
 * into shareCurrentItem.
 */
package com.dravenex.boringkiller.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.taldador.signing.AccessToken;
import com.taldador.signing.OAuthException;
import com.taldador.signing.WeiboClient;
import com.dravenex.boringkiller.R;
import com.dravenex.boringkiller.cache.CacheManager;
import com.dravenex.boringkiller.cache.RequestInfo;
import com.dravenex.boringkiller.callback.ConnectionMonitor;
import com.dravenex.boringkiller.config.ContentType;
import com.dravenex.boringkiller.config.DataType;
import com.dravenex.boringkiller.config.ErrorPolicy;
import com.dravenex.boringkiller.contentprovider.UriContract;
import com.dravenex.boringkiller.image.NetworkHelpers;
import com.dravenex.boringkiller.service.OfflineContentDao;
import com.dravenex.boringkiller.ui.feed.FeedItem;
import com.dravenex.boringkiller.ui.feed.ItemList;
import com.dravenex.boringkiller.widget.PageScrollListener;
import com.dravenex.boringkiller.widget.ScreenIndicator;
import com.dravenex.boringkiller.widget.TouchPageView;

import java.util.ArrayList;

import net.youmi.android.af;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentActivity extends BaseTabActivity implements View.OnClickListener, UriContract, PageScrollListener {
	/**
	 * Pager of WebView pages; its page count decides in loadContent whether an item adds a page or
	 * replaces one.
	 */
	TouchPageView			pageView;

	/**
	 * Started in onResume and stopped in onPause, so it listens only while the activity is in the
	 * foreground.
	 */
	private ConnectionMonitor	connectionMonitor;

	/**
	 * Display width in pixels, sent to the server as the screenwidth parameter.
	 */
	private int					screenWidth;
	/**
	 * Built once in onCreate and reused by every online fetch, so a changed ContentType preference
	 * only applies to a new instance of this activity.
	 */
	private String				contentUrl;

	/**
	 * Made visible whenever an online action finds no network, and hidden again when one succeeds.
	 */
	ImageView					networkErrorView;

	/**
	 * Raw list of FeedItem objects set by onLoaded; loadContent consumes it and sets it back to
	 * null.
	 */
	ArrayList					pendingItems;

    /**
     * Built on the first onCreateDialog(1) call and returned for every id.
     */
    Dialog                      brightnessDialog = null;

	/**
	 * 没数据则返回：1,1,1,1
	 */
	public static String getContentType(Context context) {
		// Reads the "ContentType" preference, with the default used when it is unset; if the read
		// throws, the exception is swallowed and null is returned.
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		String contentType = null;
		try {
			contentType = sharedPreferences.getString("ContentType", "1,1,1,1");
		} catch (Exception e) {

		}
		return contentType;
	}

	/**
	 * Joins the fixed endpoint with the device ID, width, content-type preference and action; for
	 * example, width 480 with no saved preference yields
	 * ...&screenwidth=480&contenttype=1,1,1,1&deviceType=android&ac=content_get.
	 */
	public static String buildContentUrl(Context context, int width) {
		TelephonyManager mgr = (TelephonyManager) context.getSystemService(TELEPHONY_SERVICE);

		StringBuffer sb = new StringBuffer();
		sb.append("http://api1.appserver.example/1.0/?").append("mode=0").append("&deviceID=").append(mgr.getDeviceId())
				.append("&screenwidth=").append(width)
				.append("&contenttype=").append(getContentType(context))
				.append("&deviceType=android")
				.append("&ac=content_get");

		return sb.toString();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		af.a(ContentActivity.this, "YOUR_YOUMI_APP_ID", "YOUR_YOUMI_APP_SECRET", 60, false);
		net.youmi.android.appoffers.v.a(getApplicationContext(), "YOUR_YOUMI_APP_ID", "YOUR_YOUMI_APP_SECRET");

		// Counts user-triggered online loads; loadContent increments it.
		adShowCount = 0;

		// 显示进度条功能
		requestWindowFeature(Window.FEATURE_PROGRESS);
		// The progress window feature above must be requested before this call, because Android
		// rejects window features requested after the content is set.
		setContentView(R.layout.content_layout);

		pageView = (TouchPageView) findViewById(R.id.touchPageView);
		// The activity receives loadMore and onPageChanged callbacks from the pager.
		pageView.setListener(this);

		ScreenIndicator screenIndicator = (ScreenIndicator) findViewById(R.id.viewflowindic);
		pageView.setIndicator(screenIndicator);

		// 初始化阅读模式
		loadReadMode();

		// Measured before the URL is built, because the width is part of the query.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		contentUrl = buildContentUrl(this, screenWidth);

		networkErrorView = (ImageView) findViewById(R.id.iv_newwork_error);
		// 使自己可点击
		networkErrorView.setOnClickListener(new CloseBannerListener(this));

		// Offline mode with stored content for readState loads from storage. Online mode with a
		// network fetches from the server. Online mode without a network offers to switch if
		// stored content exists, and otherwise shows the error image. Offline mode with nothing
		// stored matches no branch, so nothing loads.
		if (readMode == 1 && OfflineContentDao.hasContent(this, readState)) {
			new OfflineLoadTask(this).execute(this);
		} else {
			if (NetworkHelpers.isNetworkAvailable(ContentActivity.this) && readMode == 0) {
				networkErrorView.setVisibility(View.GONE);
				CacheManager cacheManager = CacheManager.getInstance(this);
				RequestInfo requestInfo = new RequestInfo(DataType.xml, contentUrl, 0, null, null);
				// The MAIN_ITEMS tag marks this as the batch request whose ItemList result
				// onLoaded turns into pages.
				requestInfo.tag = ContentType.MAIN_ITEMS;
				cacheManager.load(0, requestInfo, this);
			} else if (!NetworkHelpers.isNetworkAvailable(ContentActivity.this) && readMode == 0) {
				if (OfflineContentDao.hasContent(this, readState)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
	                builder.setTitle(R.string.hit);
	                builder.setMessage(R.string.change_to_offline);
	                builder.setPositiveButton(android.R.string.ok, new ClearCacheClickListener(this));
	                builder.setNegativeButton(android.R.string.cancel, new NoOpDialogListener(this));
	                builder.create().show();
				} else {
					networkErrorView.setVisibility(View.VISIBLE);
				}
			}
		}

		initViews();

		// Created here and first started in onResume, which runs after onCreate, so start never
		// sees a null monitor.
		connectionMonitor = new ConnectionMonitor(this);
		connectionMonitor.setListener(new ShakeListener(this));
	}

	// 加载更多的图片
	void loadContent(boolean byUser, boolean showProgress) {
		// With byUser set, the method first requests the next batch if the pager allows it. Online
		// requests are asynchronous and pendingItems is nulled right after the request is issued,
		// so that call adds no pages; the pages arrive when onLoaded calls back with byUser false.
		// The offline branch leaves pendingItems as it is, so any leftover items are still
		// consumed below.
		if (byUser) {
			if (pageView.canLoadMore()) {
				if (readMode == 1) {
					new OfflineLoadTask(this).execute(this);
				} else {
					if (NetworkHelpers.isNetworkAvailable(ContentActivity.this)) {
						networkErrorView.setVisibility(View.GONE);
						CacheManager cacheManager = CacheManager.getInstance(this);
						RequestInfo requestInfo = new RequestInfo(DataType.xml, contentUrl, 0, null, null);
						requestInfo.tag = ContentType.MAIN_ITEMS;
						cacheManager.load(0, requestInfo, this);

						// 显示进度条
						if (showProgress) {
							progressLayout.setVisibility(View.VISIBLE);
						}

						//禁用2B按钮
						button2bImage.setClickable(false);
					} else {
						networkErrorView.setVisibility(View.VISIBLE);
						// Returns before the consume step, so items already waiting in
						// pendingItems are kept for a later call.
						return;
					}

					// 清空
					pendingItems = null;
					
					// 广告显示
					adShowCount++;
				}
			}
		}

		// 无数据
		if (pendingItems == null || pendingItems.size() == 0) {
			return;
		}

		// 更新数据
		int size = pendingItems.size();
		// Read once before the loop, so the limit of 15 is checked against the count at entry. For
		// example, with 14 pages and 3 new items, all 3 are added and the pager ends with 17
		// pages; with 15 or more, every item goes to replacePage instead.
		int pageCount = pageView.getPageCount();
		for (int i = 0; i < size; i++) {
			// 处理page view
			if (pageCount >= 15) {
				// 处理url不存在情况
				String url = ((FeedItem) pendingItems.get(i)).getContentUrl();
				// In offline mode the page loads the stored copy instead of the server URL.
				if (readMode == 1) {
					url = ((FeedItem) pendingItems.get(i)).offlineUrl;
				}
				// Items without a usable URL are skipped when replacing.
				if (!TextUtils.isEmpty(url)) {
					pageView.replacePage(((FeedItem) pendingItems.get(i)), url);
				}
			} else {
				// Each new page gets its own WebView, with JavaScript enabled and cache-first
				// loading, so a cached copy is shown even if it is stale.
				WebView webView = new WebView(this);
				webView.getSettings().setJavaScriptEnabled(true);

				// 优先使用缓存
				webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

				webView.getSettings().setDefaultTextEncodingName("utf-8");
				webView.setHorizontalScrollBarEnabled(false);
				webView.setWebChromeClient(new ContentChromeClient(this));
				webView.setWebViewClient(new ContentWebViewClient(this));
				// Transparent, so the activity background shows through.
				webView.setBackgroundColor(Color.TRANSPARENT);

				String url = ((FeedItem) pendingItems.get(i)).getContentUrl();
				if (readMode == 1) {
					url = ((FeedItem) pendingItems.get(i)).offlineUrl;
				}
				webView.loadUrl(url);

				pageView.addPage(webView, ((FeedItem) pendingItems.get(i)));
			}
		}

		// Cleared so the same batch is not added again by the next call.
		pendingItems = null;

		// 更新收藏和分享次数
		updateCounters();
	}

	/**
	 * Any row with this contentid in the favorites provider counts as a favorite. The cursor is
	 * closed on both paths, and a null cursor is treated as not a favorite.
	 */
	private boolean isFavorite(FeedItem feedItem) {
		String where = "contentid = ?";

		Cursor result = getContentResolver().query(FAVS_URI, null, where,
				new String[] { String.valueOf(feedItem.getContentId()) }, null);
		if (result != null) {
			if (result.moveToFirst()) {
				result.close();
				return true;
			} else {
				result.close();
				return false;
			}
		} else {
			return false;
		}
	}

	// 保存收藏,保存的都大图
	private void saveFavorite(FeedItem feedItem) {
		// Stores the columns that the favorites screens read back: contenturl and bpic to open the
		// item, sharetext and sharepic to share it, and contentid to look it up or delete it.
		long create_time = System.currentTimeMillis();
		ContentValues values = new ContentValues();
		values.put("contentid", feedItem.getContentId());
		values.put("contenturl", feedItem.getContentUrl());
		values.put("bpic", feedItem.getBigPic());
		values.put("favcount", feedItem.getFavCount());
		values.put("sharecount", feedItem.getShareCount());
		values.put("sharepic", feedItem.getSharePic());
		values.put("sharetext", feedItem.getShareText());
		values.put("create_time", create_time);

		getContentResolver().insert(FAVS_URI, values);
	}

	// 切换阅读模式 1:离线 0:在线
	final void toggleReadMode() {
		// Adding 1 modulo 2 flips 0 to 1 and 1 to 0. Switching to offline only takes effect when
		// stored content exists; otherwise a toast is shown and readMode is unchanged. The mode is
		// saved either way, and no content is reloaded here.
		int mode = (readMode + 1) % 2;

		// 检测阅读状态
		if (mode == 1) {
			if (OfflineContentDao.hasContent(ContentActivity.this, readState)) {
				readMode = mode;
			} else {
				Toast.makeText(ContentActivity.this, R.string.readmode_offline_nodata, Toast.LENGTH_LONG).show();
			}
		} else {
			readMode = mode;
		}

		saveReadMode();
	}

	private void updateCounters() {
		FeedItem item = pageView.getCurrentItem();
		// Labels become the button text followed by the count, for example the share label plus 3.
		// They are left unchanged when there is no current item or it has no content URL.
		if (item != null && item.getContentUrl() != null) {
			shareText.setText(getString(R.string.button_share) + item.getShareCount());
			favText.setText(getString(R.string.button_fav) + item.getFavCount());
		}
	}

	// 重新读取当前图片
	final void showCurrentBigImage() {
		if (NetworkHelpers.isNetworkAvailable(ContentActivity.this)) {
			networkErrorView.setVisibility(View.GONE);
			String bp = pageView.getCurrentItem().getBigPic();
			super.showBigImage(bp);
		} else {
			networkErrorView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The item whose counters the next fav or share response updates in onLoaded and
	 * onRawResponse.
	 */
	private FeedItem currentItem;

	/**
	 * Offline mode returns silently. The progress dialog is shown before the token is checked and
	 * stays up during login; it is dismissed on failure or cancel in onActivityResult, or after
	 * the reply in onRawResponse or onError. Items with a share picture are posted with
	 * uploadStatus, and the rest as text only with updateStatus.
	 */
	private void shareCurrentItem() {

		// 离线不分享图片
		if (readMode == 1) {
			return;
		}

		// 尝试获取当前Item
		currentItem = pageView.getCurrentItem();

		// 无shareItem,不分享
		if (currentItem == null) {
			return;
		}

		progressDialog.setMessage(getString(R.string.share_loading));
		progressDialog.show();
		loadWeiboToken();

		if (accessToken == null || accessToken.length() == 0) {
			// 登录
			startActivityForResult(new Intent(this, WebViewActivity.class), 1);
		} else {
			try {
				AccessToken token = new AccessToken(accessToken, tokenSecret);
				WeiboClient client = WeiboClient.getInstance();
				client.setAccessToken(token);

				String text = getString(R.string.app_name);
				String pic = "";
				if (currentItem != null) {
					text = currentItem.getShareText();
					pic = currentItem.getSharePic();
				}

				if (!TextUtils.isEmpty(pic)) {
					uploadStatus(client, WeiboClient.appKey, pic, text, "", "");
				} else {
					updateStatus(client, WeiboClient.appKey, text, "", "");
				}
			} catch (Exception e) {
				progressDialog.dismiss();
				e.printStackTrace();
				alertDialog.setMessage(e.toString());
				alertDialog.show();
			}
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
	}

	@Override
	public void onLoaded(int loaderId, RequestInfo requestInfo, ErrorPolicy errorPolicy) {
		// 调用基类
		super.onLoaded(loaderId, requestInfo, errorPolicy);
	}

	// 图片内容
	@Override
	public void onLoaded(int loaderId, RequestInfo requestInfo, Object result) {
		// 调用基类
		super.onLoaded(loaderId, requestInfo, result);

		// Two kinds of result arrive here: an ItemList from the content request, and a String from
		// the fav or share counter requests. The String is matched by substring, so a result
		// containing "fav" raises the fav count, for example from 5 to 6, along with its label.
		if (result != null && result instanceof ItemList) {
			// 取得引擎数据
			pendingItems = ((ItemList) result).getItems();

			// 如果广告显示则刷新广告
			if (googleAdView.isShown()) {
				// The ad is refreshed only while it is on screen.
				googleAdView.loadAd(new com.google.ads.AdRequest());
			}

			// 加载图片
			loadContent(false, true);
		} else if (result != null && result instanceof String) {
			String resultUrl = (String) result;
			if (resultUrl.contains("fav") && currentItem != null) { // 收藏
				int count = currentItem.getFavCount() + 1;
				currentItem.setFavCount(count);
				favText.setText(getString(R.string.button_fav) + count);
			} else if (resultUrl.contains("share") && currentItem != null) { // 分享
				int count = currentItem.getShareCount() + 1;
				currentItem.setShareCount(count);
				shareText.setText(getString(R.string.button_share) + count);
			}
		}

		// 隐藏进度条
		progressLayout.setVisibility(View.GONE);
	}

	// Weibo登录异常
	@Override
	public void onError(OAuthException e) {
		// Messages that contain either code are replaced with the weibo_error_40025 text; all
		// others are shown as they are.
		progressDialog.dismiss();

		String errorMsg = e.getMessage();
		if (errorMsg != null && (errorMsg.contains("40025") || errorMsg.contains("40093"))) {
			errorMsg = getString(R.string.weibo_error_40025);
		}

		alertDialog.setMessage(errorMsg);
		alertDialog.show();
	}

	@Override
	public void onRawResponse(String response) {
		// A reply with a non-null screen_name is taken to be the user-info response: the name is
		// saved and the dialogs are left alone. Any other JSON is taken to be the share result. It
		// triggers a share-count request, whose String reply later raises the share count in
		// onLoaded, and then success is reported. A reply that is not JSON shows the exception
		// text.
		Log.v("Boringkiller", "response=" + response);
		if (response == null) {
			return;
		}

		try {
			JSONObject json = new JSONObject(response);
			if (!json.isNull("screen_name")) {
				String screenName = json.getString("screen_name");
				if (!TextUtils.isEmpty(screenName)) {
					userName = screenName;
					saveWeiboUserName();
				}
			} else {
				// 分享统计
				String url = String.format("http://api1.appserver.example/1.0/?content_id=%s&ac=share", currentItem.getContentId());
				Log.v("Boringkiller", "url = " + url);
				if (url != null && url.length() > 0) {
					CacheManager cacheManager = CacheManager.getInstance(this);
					RequestInfo requestInfo = new RequestInfo(DataType.request, url, 0, null, null);
					cacheManager.load(0, requestInfo, this);
				}

				// 分享
				alertDialog.setMessage(getString(R.string.share_sucess));
				alertDialog.show();
				progressDialog.dismiss();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			progressDialog.dismiss();
			alertDialog.setMessage(e.toString());
			alertDialog.show();
		}

	}

	@Override
	public void loadMore() {
		// 离线
		if (readMode == 1) {
			// Offline mode starts the task directly; online mode loads without the progress bar.
			new OfflineLoadTask(this).execute(this);
		} else {
			// 在线
			loadContent(true, false);
		}
	}

	@Override
	public void onPageChanged() {
		updateCounters();
	}

	// 页面滑动
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Each event goes through normal dispatch first, so child views still get touches; the
		// pager then sees the same event, and its result is returned.
		super.dispatchTouchEvent(ev);
		return pageView.onTouchEvent(ev);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 1 is handled: RESULT_OK shares, any other result drops the share's progress
		// dialog. If fetching the user info throws, it is logged and the share is still tried.
		switch (requestCode) {
			case 1:
				switch (resultCode) {
					case Activity.RESULT_OK:
						try {
							fetchUserInfo();
						} catch (Exception e) {
							e.printStackTrace();
						}
						shareCurrentItem();
						break;
					default:
						progressDialog.dismiss();
				}
				break;
		}
	}

	@Override
	public void onClick(View v) {
		// For fav, the item is saved locally only if it is not already there, but the server fav
		// request is sent in both cases; its String reply reaches onLoaded and raises the fav
		// count.
		switch (v.getId()) {
			// 分享
			case R.id.toolbar_frame_bottom_layout_share:
				shareCurrentItem();

				break;

			// 收藏
			case R.id.toolbar_frame_bottom_layout_fav:
				// 保存收藏
				currentItem = pageView.getCurrentItem();
				if (currentItem != null) {
					String url = String.format("http://api1.appserver.example/1.0/?content_id=%s&ac=fav", pageView.getCurrentItem().getContentId());
					if (url != null && url.length() > 0) {
						if (isFavorite(currentItem)) {
							alertDialog.setMessage(getString(R.string.fav_haved));
						} else {
							saveFavorite(currentItem);
							alertDialog.setMessage(getString(R.string.fav_sucess));
						}

						alertDialog.show();

						CacheManager cacheManager = CacheManager.getInstance(this);
						RequestInfo requestInfo = new RequestInfo(DataType.request, url, 0, null, null);
						cacheManager.load(0, requestInfo, this);
					}
				}
				break;

			case R.id.iv_button_2b:
				// The 2B button loads the next batch with the progress bar shown, and loadContent
				// disables the button while the request runs.
				loadContent(true, true);
				break;

			default:
				// Any other view id is handled by the base class.
				super.onClick(v);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_content, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// showDialog(1) calls onCreateDialog only the first time and reuses that dialog
		// afterwards, so loadBrightness runs only when the dialog is first built.
		switch (item.getItemId()) {
			case R.id.item_readmode:
				toggleReadMode();
				break;
			
			case R.id.item_brightnes:
			    showDialog(1);
			    break;     
				
			default:
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The title names the mode the item switches to, so offline mode shows the online label.
		MenuItem item = menu.findItem(R.id.item_readmode);
		if (readMode == 1) {
			item.setTitle(R.string.readmode_online);
		} else {
			item.setTitle(R.string.readmode_offline);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 注册监听器
		connectionMonitor.start();

		// The shake sound chosen in settings
		loadSoundIndex();

		setTitle(R.string.app_name);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// 解除监听器
		connectionMonitor.stop();
	}
	
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 1:
                // The stored brightness is loaded first, because the seek bar below starts at that
                // value on a 0–255 scale.
                loadBrightness();
                brightnessDialog = new Dialog(this);
                brightnessDialog.setTitle(R.string.readmode_brightnes);
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.brightness_dialog, (ViewGroup) findViewById(R.id.brightness_layout));
                brightnessDialog.setContentView(layout);
                SeekBar seekBar = (SeekBar) layout.findViewById(R.id.seekBar1);
                seekBar.setMax(255);
                seekBar.setProgress(brightness);
                seekBar.setOnSeekBarChangeListener(new ContentSeekBarListener(this));
                
                Button btnSave = (Button) layout.findViewById(R.id.btn_save);
                btnSave.setOnClickListener(new DismissClickListener(this));
                Button btnReset = (Button) layout.findViewById(R.id.btn_reset);
                // The reset button gets the seek bar so it can move the bar itself.
                btnReset.setOnClickListener(new SeekBarClickListener(this, seekBar));
                
                break;
            default:
        }

        // For ids other than 1 this returns whatever the field already holds, which is null until
        // dialog 1 has been created.
        return brightnessDialog;
    }
	
}
