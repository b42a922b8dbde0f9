/*
 * Drives ContentActivity and ShowImageActivity under Robolectric for online reading: one WebView
 * page per fetched item with its counts in the toolbar, paging by swipes and snapToPage, more
 * batches from the 2b button and from a shake, reuse of the oldest pages once 15 exist, and the
 * big-picture viewer opened from a page link. loaded() starts an activity and waits for the first
 * batch of five pages. url() reads a page's last loaded URL, and assertShows() checks that the
 * current item matches the shown page and the toolbar labels. swipe() and readOnUntil() feed touch
 * events through the activity's own dispatchTouchEvent.
 */
package com.dravenex.boringkiller.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dravenex.boringkiller.R;
import com.dravenex.boringkiller.TestSupport;
import com.dravenex.boringkiller.audio.SoundPlayer;
import com.dravenex.boringkiller.image.BitmapCache;
import com.dravenex.boringkiller.ui.feed.FeedItem;
import com.dravenex.boringkiller.widget.ScreenIndicator;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

/** Online reading, paging, the 2B button, shake and the big picture. */
@RunWith(RobolectricTestRunner.class)
public class ContentReadingTest {
	/**
	 * Prefix of every fake-server request; a content id and an "&ac=" action follow it.
	 */
	static final String BASE = "http://api1.appserver.example/1.0/?content_id=";

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	private static ContentActivity loaded(ActivityController<ContentActivity> c) {
		ContentActivity a = c.setup().get();
		// One batch is exactly five pages, so waiting for five means the first load has finished.
		TestSupport.waitFor(() -> a.pageView.getPageCount() == 5);
		return a;
	}

	private static String url(ContentActivity a, int page) {
		return shadowOf((WebView) a.pageView.getChildAt(page)).getLastLoadedUrl();
	}

	// The page shown is the given one, and the toolbar holds its item's counts.
	private static void assertShows(ContentActivity a, int page) {
		FeedItem item = a.pageView.getCurrentItem();
		assertEquals(url(a, page), item.getContentUrl());
		assertEquals(a.getString(R.string.button_share) + item.getShareCount(), a.shareText.getText().toString());
		assertEquals(a.getString(R.string.button_fav) + item.getFavCount(), a.favText.getText().toString());
	}

	// A quick swipe through the activity's own touch handling: from x by dx px in 60 ms.
	private static void swipe(ContentActivity a, int x, int dx) {
		// Four events 20 ms apart, with x moving dx/3 at each step in integer arithmetic. swipe(a,
		// 300, -270) gives x = 300, 210, 120, 30 over 60 ms, and dx = -90 gives 300, 270, 240,
		// 210.
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 4; i++) {
			a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, actions[i], x + dx * i / 3, 100, 0));
		}
	}

	// Swipes on page by page until the condition holds.
	private static void readOnUntil(ContentActivity a, BooleanSupplier done) {
		// waitFor keeps calling this lambda: each call that finds the condition false swipes once
		// more before returning false.
		TestSupport.waitFor(() -> {
			if (done.getAsBoolean()) {
				return true;
			}
			swipe(a, 300, -270);
			return false;
		});
	}

	@Test
	public void onlineReadingShowsOnePagePerItemWithItsCounts() throws Exception {
		// Each fav and share request raises that item's counts before the activity loads them.
		for (int id : new int[] { 1, 2, 3, 10, 11, 12 }) { // the joke and 2b items get counts above 0
			TestSupport.get(BASE + id + "&ac=fav");
			TestSupport.get(BASE + id + "&ac=share");
		}
		// With ContentType "1,0,0,1" every page is expected to come from ids 1 to 3 or 10 to 12.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("ContentType", "1,0,0,1").commit();
		ContentActivity a = loaded(Robolectric.buildActivity(ContentActivity.class));
		for (int i = 0; i < 5; i++) {
			// \Q and \E quote the base, so only the id alternatives are read as a pattern. The URL
			// is the failure message.
			assertTrue(url(a, i), url(a, i).matches("\\Q" + BASE + "\\E(1[0-2]|[1-3])&ac=page"));
		}
		assertShows(a, 0);
		assertTrue(a.pageView.getCurrentItem().getFavCount() > 0 && a.pageView.getCurrentItem().getShareCount() > 0);
	}

	@Test
	public void pagingFollowsSwipesLoadsMoreAndReusesOldestPageFrom15() throws Exception {
		ContentActivity a = loaded(Robolectric.buildActivity(ContentActivity.class));
		// Blanking the labels proves that the page turn writes them again.
		a.shareText.setText("");
		a.favText.setText("");
		swipe(a, 300, -90); // a short fling turns the page too
		assertShows(a, 1);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		a.pageView.computeScroll(); // the next frame's scroll step; Robolectric draws no frames
		// After a second of idle time and one scroll step, the view rests exactly one page width
		// along, on page 1.
		assertEquals(a.pageView.getWidth(), a.pageView.getScrollX());
		// Reads the indicator's private currentPage by reflection, since the test has no other way
		// to see which dot is lit.
		Field dot = ScreenIndicator.class.getDeclaredField("currentPage");
		dot.setAccessible(true);
		assertEquals(1, dot.getInt(a.findViewById(R.id.viewflowindic)));
		// Out-of-range pages clamp: -3 goes to page 0 and 99 goes to the last index, 4.
		a.pageView.snapToPage(-3);
		assertShows(a, 0);
		a.pageView.snapToPage(99);
		assertShows(a, 4);

		readOnUntil(a, () -> a.pageView.getPageCount() == 15);
		WebView oldest = (WebView) a.pageView.getChildAt(0);
		String oldUrl = url(a, 0);
		readOnUntil(a, () -> a.pageView.getChildAt(0) != oldest);
		assertEquals(15, a.pageView.getPageCount());
		// Once 15 pages exist, the next batch moves the five oldest views to indices 10 to 14 and
		// loads new items into them.
		assertEquals(10, a.pageView.indexOfChild(oldest)); // the five oldest became the five newest
		assertNotEquals(oldUrl, url(a, 10));
		// Far from the end of 15 pages nothing more loads.
		a.findViewById(R.id.iv_button_2b).performClick();
		assertEquals(View.GONE, a.progressLayout.getVisibility());
		a.pageView.snapToPage(10);
		// Page 10 is a reused view that now shows its new item and counts.
		assertShows(a, 10);
	}

	/**
	 * While a batch loads, the progress layout shows and the button cannot be clicked. The
	 * progress hides once ten pages exist, but the button stays disabled until the last page
	 * reports progress 100.
	 */
	@Test
	public void button2bLoadsAnotherBatchAndWaitsForThePage() {
		ContentActivity a = loaded(Robolectric.buildActivity(ContentActivity.class));
		View button = a.findViewById(R.id.iv_button_2b);
		button.performClick();
		assertEquals(View.VISIBLE, a.progressLayout.getVisibility());
		assertFalse(button.isClickable());
		TestSupport.waitFor(() -> a.pageView.getPageCount() == 10);
		assertEquals(View.GONE, a.progressLayout.getVisibility());
		// Index 9 is the last page of the second batch.
		WebView page = (WebView) a.pageView.getChildAt(9);
		WebChromeClient chrome = shadowOf(page).getWebChromeClient();
		chrome.onProgressChanged(page, 50);
		assertFalse(button.isClickable());
		chrome.onProgressChanged(page, 100);
		assertTrue(button.isClickable());
	}

	/**
	 * A sound_index of 3 selects R.raw.sound4. MediaInfo(100, 0) gives the sound a 100 ms duration
	 * and no preparation delay. A reading of (0, 0, 9.8) is gravity alone and changes nothing,
	 * while (25, 5, 9.8) counts as a shake that turns the page, plays the sound and loads another
	 * batch.
	 */
	@Test
	public void shakeLoadsMorePlaysChosenSoundAndTurnsPage() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("sound_index", 3).commit();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		ActivityController<ContentActivity> c = Robolectric.buildActivity(ContentActivity.class);
		// The sensor is added before setup(), so it is already present when the activity's
		// lifecycle registers its listener.
		SensorManager sensors = (SensorManager) c.get().getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(sensor);
		ContentActivity a = loaded(c);
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] { 0, 0, 9.8f }).build());
		assertShows(a, 0); // at rest nothing happens
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] { 25, 5, 9.8f }).build());
		assertShows(a, 1);
		assertEquals(R.raw.sound4, shadowOf(SoundPlayer.player).getSourceResId());
		assertTrue(SoundPlayer.player.isPlaying());
		TestSupport.waitFor(() -> a.pageView.getPageCount() == 10);
	}

	@Test
	public void bigPictureLinkOpensZoomablePictureClosedByTap() {
		ContentActivity a = loaded(Robolectric.buildActivity(ContentActivity.class));
		int p = 0;
		// Steps forward, at most to page 4, until the current item has a big picture.
		while (p < 4 && a.pageView.getCurrentItem().getBigPic().isEmpty()) {
			a.pageView.snapToPage(++p);
		}
		FeedItem item = a.pageView.getCurrentItem();
		WebView page = (WebView) a.pageView.getChildAt(p);
		WebViewClient client = shadowOf(page).getWebViewClient();
		String link = item.getContentUrl().replace("&ac=page", "&ac=BigPicture");
		// The client consumes even a plain page link and starts nothing.
		assertTrue(client.shouldOverrideUrlLoading(page, item.getContentUrl())); // not a BigPicture link
		// readMode is a static field, so it is put back to 0 at once, before the online steps that
		// follow.
		BaseTabActivity.readMode = 1; // offline pages show no big picture
		client.shouldOverrideUrlLoading(page, link);
		BaseTabActivity.readMode = 0;
		assertNull(shadowOf(a).getNextStartedActivity());

		assertTrue(client.shouldOverrideUrlLoading(page, link));
		Intent show = shadowOf(a).getNextStartedActivity();
		assertEquals(ShowImageActivity.class.getName(), show.getComponent().getClassName());
		assertEquals(item.getBigPic(), show.getStringExtra("bigPic"));
		ShowImageActivity s = Robolectric.buildActivity(ShowImageActivity.class, show).setup().get();
		View image = s.findViewById(R.id.imageView);
		TestSupport.waitFor(() -> image.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, s.findViewById(R.id.progress_bar).getVisibility());
		assertEquals(320, BitmapCache.getCached(item.getBigPic()).getWidth()); // the big picture, not the share one
		// A tap, down and up 50 ms apart at one spot, is expected to close the viewer.
		long t = SystemClock.uptimeMillis();
		image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
		assertTrue(s.isFinishing());
		// Opened again, the cached picture shows at once.
		s = Robolectric.buildActivity(ShowImageActivity.class, show).create().get();
		assertEquals(View.VISIBLE, s.findViewById(R.id.imageView).getVisibility());
		assertEquals(View.GONE, s.findViewById(R.id.progress_bar).getVisibility());
		// A link to what is no picture closes the viewer (the decoder answers null, as a phone's does).
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		ShowImageActivity noPicture = Robolectric.buildActivity(ShowImageActivity.class,
				new Intent(show).putExtra("bigPic", item.getContentUrl())).setup().get();
		TestSupport.waitFor(noPicture::isFinishing);
	}
}
