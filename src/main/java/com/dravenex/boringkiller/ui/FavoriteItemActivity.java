/*
 * Shows one saved favorite in a WebView, using the contenturl and bpic extras sent by
 * FavoriteActivity, and lets the user share it to Weibo. Sharing looks up the favorite row by its
 * content URL to get the id, share text and share picture. If no token is stored, an error message
 * is shown instead of a login screen. The share reply arrives in onRawResponse, which reports the
 * share count to the server using currentItem's id and reports success.
 */
package com.dravenex.boringkiller.ui;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.taldador.signing.AccessToken;
import com.taldador.signing.OAuthException;
import com.taldador.signing.WeiboClient;
import com.dravenex.boringkiller.R;
import com.dravenex.boringkiller.cache.CacheManager;
import com.dravenex.boringkiller.cache.RequestInfo;
import com.dravenex.boringkiller.config.DataType;
import com.dravenex.boringkiller.contentprovider.UriContract;
import com.dravenex.boringkiller.ui.feed.FeedItem;

public class FavoriteItemActivity extends BaseTabActivity implements View.OnClickListener, UriContract {
	private WebView		webView;
	private String		contentUrl;
	private String		picUrl;
	private FeedItem	currentItem;

	/**
	 * Always returns a non-null item; when no row matches, its fields stay unset. Only the first
	 * matching row is read.
	 */
	private FeedItem loadItemFromCursor() {
		FeedItem feedItem = new FeedItem();
		String where = "contenturl = ?";
		Cursor cursor = getContentResolver().query(FAVS_URI, null, where, new String[] { String.valueOf(contentUrl) }, null);
		if (cursor != null && cursor.moveToFirst()) {
			feedItem.setContentId(cursor.getString(cursor.getColumnIndex("contentid")));
			feedItem.setShareText(cursor.getString(cursor.getColumnIndex("sharetext")));
			feedItem.setSharePic(cursor.getString(cursor.getColumnIndex("sharepic")));
		}
		if (cursor != null) {
			cursor.close();
		}

		return feedItem;
	}

	private void shareItem() {
		// 离线不分享图片
		if (readMode == 1) {
			return;
		}
		
		progressDialog.setMessage(getString(R.string.share_loading));
		progressDialog.show();
		
		// The token is loaded only when part of it is missing, so later shares reuse the loaded
		// values.
		if (accessToken == null || tokenSecret == null) {
		    loadWeiboToken();
		}

		// Unlike the feed screen, a missing token does not start a login; the user is only told
		// that it is empty.
		if (accessToken == null || accessToken.length() == 0) {
			progressDialog.dismiss();
			alertDialog.setMessage(getString(R.string.weibo_token_empty));
			alertDialog.show();
		} else {
			try {
				// 尝试获取当前Item
				currentItem = loadItemFromCursor();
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

		// The extras are read here, so initViews must run after setContentView, as onCreate does.
		contentUrl = getIntent().getStringExtra("contenturl");
		picUrl = getIntent().getStringExtra("bpic");

		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setWebChromeClient(new ProgressWebChromeClient(FavoriteItemActivity.this));
		webView.setWebViewClient(new BigPictureWebViewClient(FavoriteItemActivity.this, picUrl));
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.loadUrl(contentUrl);
	}

	// 请求统计和图片内容
	@Override
	public void onLoaded(int loaderId, RequestInfo requestInfo, Object result) {
		// 调用基类
		super.onLoaded(loaderId, requestInfo, result);
	}

	// Weibo登录异常
	@Override
	public void onError(OAuthException e) {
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
		// Every reply is treated as a successful share; the response is not parsed.
		progressDialog.dismiss();
		
		// 分享统计
		String url = String.format("http://api1.appserver.example/1.0/?content_id=%s&ac=share", currentItem.getContentId());
		if (url != null && url.length() > 0) {
			CacheManager cacheManager = CacheManager.getInstance(this);
			RequestInfo requestInfo = new RequestInfo(DataType.request, url, 0, null, null);
			cacheManager.load(0, requestInfo, this);
		}

		// 分享
		alertDialog.setMessage(getString(R.string.share_sucess));
		alertDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// 分享
			case R.id.toolbar_frame_bottom_layout_share:
				shareItem();
				break;
	
			case R.id.toolbar_frame_bottom_layout_fav:
				// Items on this screen are already favorites, so the fav button only says so.
				alertDialog.setMessage(getString(R.string.fav_haved));
				alertDialog.show();
				break;
				
			default:
				super.onClick(v);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favitem_layout);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();

		setTitle(R.string.button_favs);
	}

}
