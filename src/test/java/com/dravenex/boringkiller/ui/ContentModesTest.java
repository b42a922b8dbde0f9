/*
 * Exercises ContentActivity under Robolectric for five features: the favourite button, the
 * read-mode menu toggle, the brightness dialog, the no-network banner and its offer to read
 * offline, and paging through stored offline pages. Most tests start an activity through online(),
 * which waits until the page view holds at least one page. Offline rows come from store(), which
 * writes a small HTML file to the cache directory, inserts it through OfflineContentDao and
 * returns the file URI that a WebView page is later expected to load. Results are read back
 * through rows() on the content provider, through savedMode() from the default preferences, and
 * through the window's screenBrightness attribute.
 */
package com.dravenex.boringkiller.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;

import com.dravenex.boringkiller.R;
import com.dravenex.boringkiller.TestSupport;
import com.dravenex.boringkiller.contentprovider.UriContract;
import com.dravenex.boringkiller.service.OfflineContentDao;
import com.dravenex.boringkiller.ui.feed.FeedItem;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Favourite, read mode, brightness, no network, offline reading. */
@RunWith(RobolectricTestRunner.class)
public class ContentModesTest {
	/**
	 * The application context, used by the helpers for the content resolver, the preferences and
	 * the cache directory.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Runs before every test, because the tests read statics such as BaseTabActivity.readMode
		// that stay set in the same JVM from one test to the next.
		TestSupport.reset();
	}

	/**
	 * Clicks favourite twice on the current item. The first click shows fav_sucess and adds one
	 * local row. The second shows fav_haved and adds no row, but the shown count still rises. The
	 * closing GET to the fav action is counted as a third increment, so a start count of 4 is
	 * expected to come back as "fav <id> 7".
	 */
	@Test
	public void favouriteSavesOnceAndRaisesServerAndShownCount() throws Exception {
		ContentActivity a = online();
		FeedItem item = a.pageView.getCurrentItem();
		// The label is the button_fav string followed directly by the number, with no separator,
		// so a count of 4 reads as that string plus "4".
		int before = item.getFavCount();
		String fav = a.getString(R.string.button_fav);
		assertEquals(fav + before, a.favText.getText().toString());
		View button = a.findViewById(R.id.toolbar_frame_bottom_layout_fav);
		// The click's outcome appears in an AlertDialog, which latestMessage() reads.
		button.performClick();
		assertEquals(a.getString(R.string.fav_sucess), latestMessage());
		// The server's answer arrives asynchronously, so this polls until the label shows the
		// count raised by one.
		TestSupport.waitFor(() -> (fav + (before + 1)).equals(a.favText.getText().toString()));
		assertEquals(1, rows(UriContract.FAVS_URI, "contentid = ?", item.getContentId()));
		button.performClick();
		assertEquals(a.getString(R.string.fav_haved), latestMessage());
		// The server is asked either way, so the shown count follows it.
		TestSupport.waitFor(() -> (fav + (before + 2)).equals(a.favText.getText().toString()));
		// Still one row: the second click did not insert a duplicate for the same contentid.
		assertEquals(1, rows(UriContract.FAVS_URI, "contentid = ?", item.getContentId()));
		String id = item.getContentId();
		assertEquals("fav " + id + " " + (before + 3),
				TestSupport.get("http://api1.appserver.example/1.0/?content_id=" + id + "&ac=fav").trim());
	}

	/**
	 * The menu title names the mode a click would switch to: readmode_offline while in mode 0
	 * (online) and readmode_online while in mode 1 (offline). Switching to offline is refused
	 * until at least one offline row exists, and every outcome is written to the read_mode
	 * preference.
	 */
	@Test
	public void readModeMenuTogglesAndRefusesOfflineWithNothingStored() throws Exception {
		ContentActivity a = online();
		Menu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		// title() runs onPrepareOptionsMenu first, so it reports the title for the current
		// readMode and not the one set at creation.
		assertEquals(a.getString(R.string.readmode_offline), title(a, menu));
		// Refused: a toast, the mode stays online (and is saved so).
		shadowOf(a).clickMenuItem(R.id.item_readmode);
		assertEquals(a.getString(R.string.readmode_offline_nodata), ShadowToast.getTextOfLatestToast());
		assertEquals(0, BaseTabActivity.readMode);
		// savedMode() returns -1 when the key is absent, so 0 proves that the refused switch still
		// wrote the preference.
		assertEquals(0, savedMode());
		assertEquals(a.getString(R.string.readmode_offline), title(a, menu));
		// A single stored row is enough for the next click to be accepted.
		store(1);
		shadowOf(a).clickMenuItem(R.id.item_readmode);
		assertEquals(1, BaseTabActivity.readMode);
		assertEquals(1, savedMode());
		assertEquals(a.getString(R.string.readmode_online), title(a, menu));
		shadowOf(a).clickMenuItem(R.id.item_readmode);
		assertEquals(0, BaseTabActivity.readMode);
		assertEquals(0, savedMode());
		assertEquals(a.getString(R.string.readmode_offline), title(a, menu));
	}

	/**
	 * The system brightness (0 to 255) becomes the window's 0-to-1 brightness at start, so 100
	 * becomes about 0.392. Only a user drag changes the window. Save keeps the dragged value for
	 * the next activity, and reset takes the system setting again.
	 */
	@Test
	public void brightnessDialogDragsSavesForNextStartAndResets() {
		ContentResolver resolver = ctx.getContentResolver();
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 100);
		ContentActivity a = Robolectric.buildActivity(ContentActivity.class).setup().get();
		assertEquals(100 / 255f, shownBrightness(a), 0.001f);
		shadowOf(a).clickMenuItem(R.id.item_brightnes);
		Dialog dialog = ShadowDialog.getLatestDialog();
		SeekBar bar = dialog.findViewById(R.id.seekBar1);
		// The bar spans the same 0 to 255 range as the system value and opens at the current value
		// of 100.
		assertEquals(255, bar.getMax());
		assertEquals(100, bar.getProgress());
		// Progress set from code is not a user change.
		bar.setProgress(30);
		// The window still shows 100/255 although the bar now reads 30.
		assertEquals(100 / 255f, shownBrightness(a), 0.001f);
		// drag() turns a fraction into an x position from the bar's laid-out width, so the bar
		// must be measured before touching it.
		TestSupport.waitFor(() -> bar.getWidth() > 0);
		drag(bar, 0.8f);
		int dragged = bar.getProgress();
		// 0.8 of the track is about 204 of 255. The loose bounds allow for the thumb offset and
		// rounding.
		assertTrue(dragged > 150 && dragged < 255);
		assertEquals(dragged / 255f, shownBrightness(a), 0.001f);
		dialog.findViewById(R.id.btn_save).performClick();
		assertFalse(dialog.isShowing());

		// A fresh activity starts from the saved value, not from the system value of 100.
		ContentActivity next = Robolectric.buildActivity(ContentActivity.class).setup().get();
		assertEquals(dragged / 255f, shownBrightness(next), 0.001f);
		shadowOf(next).clickMenuItem(R.id.item_brightnes);
		Dialog dialog2 = ShadowDialog.getLatestDialog();
		SeekBar bar2 = dialog2.findViewById(R.id.seekBar1);
		assertEquals(dragged, bar2.getProgress());
		// Moving the system value to 60 shows that reset reads the system setting rather than the
		// saved one.
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 60);
		dialog2.findViewById(R.id.btn_reset).performClick();
		assertEquals(60, bar2.getProgress());
		assertEquals(60 / 255f, shownBrightness(next), 0.001f);
	}

	/**
	 * With no active network the banner shows. Because nothing is stored yet, no dialog appears,
	 * and a click on the banner hides it. After one row is stored, a new activity asks
	 * change_to_offline. Accepting switches it to mode 1, saves that mode and loads the stored
	 * file.
	 */
	@Test
	public void noNetworkShowsBannerAndOffersStoredOfflineContent() throws Exception {
		// A null active NetworkInfo is how the test puts the device offline.
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ContentActivity a = Robolectric.buildActivity(ContentActivity.class).setup().get();
		View banner = a.findViewById(R.id.iv_newwork_error);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		banner.performClick();
		assertEquals(View.GONE, banner.getVisibility());

		String path = store(1);
		ContentActivity b = Robolectric.buildActivity(ContentActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// latestMessage() reads the newest AlertDialog, which here is the one b just showed.
		assertEquals(b.getString(R.string.change_to_offline), latestMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Offline, the page view holds one page per unread stored row, and here there is one.
		TestSupport.waitFor(() -> b.pageView.getPageCount() == 1);
		assertEquals(1, BaseTabActivity.readMode);
		assertEquals(1, savedMode());
		// The page loads the file URI returned by store(), not the item's content URL.
		assertEquals(path, shadowOf((WebView) b.pageView.getChildAt(0)).getLastLoadedUrl());
	}

	/**
	 * Stores seven rows. Offline mode then shows five unread pages and marks those as read. The 2b
	 * button adds the other two, making seven pages. A third press finds nothing unread, shows
	 * offline_readed_all and adds no page.
	 */
	@Test
	public void offlineReadingShowsUnreadFilesFiveAtATimeAndMarksThemRead() throws Exception {
		Set<String> paths = new HashSet<>();
		for (int i = 0; i < 7; i++) {
			paths.add(store(i));
		}
		// Offline mode through the app's menu, as a user switches it.
		shadowOf(online()).clickMenuItem(R.id.item_readmode);
		// This activity is expected to start in offline mode, taken from the mode that the menu
		// click just saved.
		ContentActivity a = Robolectric.buildActivity(ContentActivity.class).setup().get();
		TestSupport.waitFor(() -> a.pageView.getPageCount() == 5);
		Set<String> shown = shown(a);
		assertEquals(5, shown.size());
		assertTrue(paths.containsAll(shown));
		// 7 stored minus 5 shown leaves 2 unread, so showing a page marks its row as read.
		assertEquals(2, rows(UriContract.OFFLINE_URI, "read = 0"));
		View button2b = a.findViewById(R.id.iv_button_2b);
		button2b.performClick();
		TestSupport.waitFor(() -> a.pageView.getPageCount() == 7);
		// Set equality proves that all seven paths are shown, each exactly once.
		assertEquals(paths, shown(a));
		assertEquals(0, rows(UriContract.OFFLINE_URI, "read = 0"));
		button2b.performClick();
		TestSupport.waitFor(() -> a.getString(R.string.offline_readed_all).equals(ShadowToast.getTextOfLatestToast()));
		// The third press added no page.
		assertEquals(7, a.pageView.getPageCount());
	}

	/**
	 * Builds the activity through its whole start lifecycle and waits for the first page, so
	 * callers always have a current item.
	 */
	private static ContentActivity online() {
		ContentActivity a = Robolectric.buildActivity(ContentActivity.class).setup().get();
		TestSupport.waitFor(() -> a.pageView.getPageCount() > 0);
		return a;
	}

	/** Stores an offline row the way OfflineSerivice does, with a real page file. */
	private String store(int n) throws Exception {
		// Each n gets its own file and content id "90" + n, so n from 0 to 6 gives seven distinct
		// rows and paths; for example, n = 3 gives id "903".
		File file = new File(ctx.getCacheDir(), "offline" + n + ".html");
		Files.writeString(file.toPath(), "<p>stored " + n + "</p>");
		FeedItem item = new FeedItem();
		item.setContentId("90" + n);
		item.setContentUrl("http://api1.appserver.example/1.0/?content_id=90" + n + "&ac=page");
		item.setShareText("stored " + n);
		// The row stores the file URI string, and offline pages are expected to load exactly this
		// string.
		String path = Uri.fromFile(file).toString();
		OfflineContentDao.insertContent(ctx, item, path);
		return path;
	}

	private int rows(Uri uri, String where, String... args) {
		// An empty args array is passed as null selectionArgs. Try-with-resources closes the
		// cursor before the count is returned.
		try (Cursor c = ctx.getContentResolver().query(uri, null, where, args.length == 0 ? null : args, "_id ASC")) {
			return c.getCount();
		}
	}

	private int savedMode() {
		// The -1 default tells a preference that was never written apart from a saved mode 0.
		return PreferenceManager.getDefaultSharedPreferences(ctx).getInt("read_mode", -1);
	}

	private static String title(ContentActivity a, Menu menu) {
		// Updates the item title for the current mode before it is read.
		a.onPrepareOptionsMenu(menu);
		return menu.findItem(R.id.item_readmode).getTitle().toString();
	}

	private static String latestMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static float shownBrightness(ContentActivity a) {
		// Reads the window attribute, which is what the activity sets, rather than the system
		// setting.
		return a.getWindow().getAttributes().screenBrightness;
	}

	private static Set<String> shown(ContentActivity a) {
		Set<String> urls = new HashSet<>();
		for (int i = 0; i < a.pageView.getChildCount(); i++) {
			// Collects each WebView child's last loaded URL into a set, so repeated URLs collapse
			// into one.
			urls.add(shadowOf((WebView) a.pageView.getChildAt(i)).getLastLoadedUrl());
		}
		return urls;
	}

	/** A finger put down on the bar at the given fraction of its width and lifted. */
	private static void drag(SeekBar bar, float fraction) {
		long t = SystemClock.uptimeMillis();
		// Maps the fraction onto the track between the paddings; for example, width 300 with 16 px
		// padding on each side gives 16 + 0.8 × 268 = 230.4.
		float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
		float y = bar.getHeight() / 2f;
		// Down and up at one point, 10 ms apart, which the bar treats as a user change of
		// progress.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
	}
}
