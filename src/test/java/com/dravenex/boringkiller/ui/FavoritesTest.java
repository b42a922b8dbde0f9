/*
 * Exercises FavoriteActivity's list of saved favourites, FavoriteItemActivity's view of one
 * favourite, and behaviour shared by the tab screens, under Robolectric. saveFavorite() inserts
 * rows straight into the favourites provider. The first test holds the AsyncTask thumbnail
 * downloads in a list, so the placeholder can be checked before the downloads run on their own
 * threads. The last test covers the keep-screen-on flag, the saved brightness, the ad views and
 * the bottom toolbar's navigation.
 */
package com.dravenex.boringkiller.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravenex.boringkiller.R;
import com.dravenex.boringkiller.TestSupport;
import com.dravenex.boringkiller.contentprovider.UriContract;
import com.dravenex.boringkiller.image.BitmapCache;

import java.util.ArrayList;
import java.util.List;

import net.youmi.android.appoffers.ap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The favourites list, a favourite item, and what every tab screen does. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
	static final String BASE = "http://api1.appserver.example/1.0/?content_id=";

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	// A row with the columns ContentActivity.saveFavorite writes.
	private static void saveFavorite(int id, boolean pic, long time) {
		// A row without a picture stores "" as bpic and "0" as sharepic.
		ContentValues v = new ContentValues();
		v.put("contentid", String.valueOf(id));
		v.put("contenturl", BASE + id + "&ac=page");
		v.put("bpic", pic ? BASE + id + "&ac=bpic" : "");
		v.put("favcount", 1);
		v.put("sharecount", 0);
		v.put("sharepic", pic ? BASE + id + "&ac=sharepic" : "0");
		v.put("sharetext", "text " + id);
		// create_time orders the list, newest row first.
		v.put("create_time", time);
		RuntimeEnvironment.getApplication().getContentResolver().insert(UriContract.FAVS_URI, v);
	}

	private static Bitmap thumb(View row) {
		// Assumes that the row's thumbnail drawable is a BitmapDrawable.
		return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.iv_thumb)).getDrawable()).getBitmap();
	}

	/**
	 * Row 0 is id 2, which is newer by one second. Both rows show the placeholder until the held
	 * download runs. Row 0's thumbnail is then the 320-px-wide bitmap cached for its bpic URL.
	 * Clicking row 0 opens the item, and deleting it leaves only id 1.
	 */
	@Test
	public void favouritesListShowsNewestFirstWithThumbnailOpensAndDeletes() {
		long now = System.currentTimeMillis();
		saveFavorite(1, false, now - 1000);
		saveFavorite(2, true, now);
		// Holds the thumbnail download so the row shows the placeholder first.
		List<Runnable> held = new ArrayList<>();
		// Queues each task in held instead of running it.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		FavoriteActivity a = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		ListView list = a.findViewById(R.id.listView);
		// Both rows fit on screen, so the child count equals the row count.
		assertEquals(2, list.getChildCount());
		FavoriteCursorAdapter adapter = (FavoriteCursorAdapter) list.getAdapter();
		assertNotEquals(adapter.getItemId(0), adapter.getItemId(1)); // each row has its own _id
		assertSame(adapter.placeholderBitmap, thumb(list.getChildAt(0)));
		assertEquals("text 2", ((TextView) list.getChildAt(0).findViewById(R.id.tv_sharetext)).getText().toString());
		assertEquals("text 1", ((TextView) list.getChildAt(1).findViewById(R.id.tv_sharetext)).getText().toString());
		assertSame(adapter.placeholderBitmap, thumb(list.getChildAt(1)));
		String bpic = BASE + "2&ac=bpic";
		// Each held task runs on its own thread, and waitFor then polls for the cached bitmap and
		// the 320-px thumbnail.
		held.forEach(r -> new Thread(r).start());
		TestSupport.waitFor(() -> BitmapCache.getCached(bpic) != null && thumb(list.getChildAt(0)).getWidth() == 320);

		list.performItemClick(list.getChildAt(0), 0, adapter.getItemId(0));
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(FavoriteItemActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(BASE + "2&ac=page", open.getStringExtra("contenturl"));
		assertEquals(bpic, open.getStringExtra("bpic"));

		// A long press and then the delete context item remove id 2's row; the list refreshes
		// asynchronously, hence the wait.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, adapter.getItemId(0));
		a.onContextItemSelected(new RoboMenuItem(R.id.delete));
		TestSupport.waitFor(() -> list.getChildCount() == 1);
		assertEquals("text 1", ((TextView) list.getChildAt(0).findViewById(R.id.tv_sharetext)).getText().toString());
		Cursor c = a.getContentResolver().query(UriContract.FAVS_URI, null, "contentid = ?", new String[] { "2" }, null);
		assertEquals(0, c.getCount());
		c.close();
		// The activity manages the list's new cursor in place of the closed one.
		assertEquals(List.of(adapter.getCursor()), shadowOf(a).getManagedCursors());
	}

	@Test
	public void favouriteItemShowsPageOpensPictureAndRefusesShareAndFav() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FavoriteItemActivity.class)
				.putExtra("contenturl", BASE + "2&ac=page").putExtra("bpic", BASE + "2&ac=bpic");
		FavoriteItemActivity a = Robolectric.buildActivity(FavoriteItemActivity.class, intent).setup().get();
		WebView web = a.findViewById(R.id.webView);
		assertEquals(BASE + "2&ac=page", shadowOf(web).getLastLoadedUrl());

		// Any link that is not a BigPicture link is consumed and starts nothing.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, BASE + "3&ac=page"));
		assertNull(shadowOf(a).getNextStartedActivity());
		// The viewer's bigPic comes from the bpic extra that this activity was given.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, BASE + "2&ac=BigPicture");
		Intent show = shadowOf(a).getNextStartedActivity();
		assertEquals(ShowImageActivity.class.getName(), show.getComponent().getClassName());
		assertEquals(BASE + "2&ac=bpic", show.getStringExtra("bigPic"));

		// Share is refused with the weibo_token_empty message and no progress dialog. Favourite
		// shows fav_haved, because the item is already a favourite.
		a.findViewById(R.id.toolbar_frame_bottom_layout_share).performClick();
		assertTrue(a.alertDialog.isShowing());
		assertEquals(a.getString(R.string.weibo_token_empty), shadowOf(a.alertDialog).getMessage().toString());
		assertFalse(a.progressDialog.isShowing());
		a.findViewById(R.id.toolbar_frame_bottom_layout_fav).performClick();
		assertEquals(a.getString(R.string.fav_haved), shadowOf(a.alertDialog).getMessage().toString());
	}

	@Test
	public void tabScreenKeepsScreenOnBrightnessAdsAndToolbar() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("bright_ness", 51).commit();
		FavoriteActivity a = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		WindowManager.LayoutParams lp = a.getWindow().getAttributes();
		assertTrue((lp.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// A saved bright_ness of 51 becomes 51 / 255 = 0.2.
		assertEquals(0.2f, lp.screenBrightness, 0.001f);
		assertEquals(View.GONE, a.findViewById(R.id.googleAdView).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.ad_view).getVisibility());

		// Each getNextStartedActivity call takes one started intent, so every button's target is
		// checked on its own.
		a.findViewById(R.id.toolbar_frame_bottom_layout_favs).performClick();
		assertEquals(FavoriteActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.toolbar_frame_bottom_layout_settings).performClick();
		assertEquals(SettingsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.iv_button_2b).performClick();
		assertEquals(ContentActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// Paid: from the second resume on both ad areas hide.
		ap.points = 201;
		a = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		assertEquals(View.GONE, a.findViewById(R.id.ad_view).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.ad_appoffer).getVisibility());
		// Unpaid: after five resumes the Google banner shows instead of Youmi's.
		ap.points = 0;
		// adShowCount is static, so setting it here affects the next screen built.
		BaseTabActivity.adShowCount = 5;
		a = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.googleAdView).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.adView).getVisibility());
	}
}
