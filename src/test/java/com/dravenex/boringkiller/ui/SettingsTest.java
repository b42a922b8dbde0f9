/*
 * Drives SettingsActivity under Robolectric and reads back what it stores in the default
 * SharedPreferences. It covers the content-type checkboxes, kept as one comma-separated flag
 * string that buildContentUrl puts into the feed URL, and the chosen sound. It also covers the
 * Weibo link state, and the offline options that show once ap.points is set to 201. Each test
 * starts from TestSupport.reset() and a freshly built activity.
 */
package com.dravenex.boringkiller.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.dravenex.boringkiller.R;
import com.dravenex.boringkiller.TestSupport;
import com.dravenex.boringkiller.audio.SoundPlayer;

import net.youmi.android.appoffers.ap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The settings screen, and its rule that the last content type stays checked. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * The application's default preferences, the store the activity writes to; looked up again
	 * after each TestSupport.reset().
	 */
	SharedPreferences prefs;

	@Before
	public void setUp() {
		TestSupport.reset();
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * Reads the text of a TextView by id; a view of another type throws ClassCastException.
	 */
	private static String text(SettingsActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void settingsSaveContentTypesUsedByFeedAndSound() {
		// Gives every data source an empty MediaInfo, so ShadowMediaPlayer accepts the raw sound
		// resources that picking a sound loads.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
		SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// With no ContentType saved, all four boxes start checked.
		for (int id : new int[] { R.id.cb_joke, R.id.cb_every, R.id.cb_en, R.id.cb_2b }) {
			assertTrue(((CheckBox) a.findViewById(id)).isChecked());
		}
		a.findViewById(R.id.cb_joke).performClick();
		a.findViewById(R.id.cb_en).performClick();
		// Flags follow the order joke, every, en, 2b, with 1 for checked. Clearing joke and en
		// from 1,1,1,1 therefore leaves 0,1,0,1.
		assertEquals("0,1,0,1", prefs.getString("ContentType", null));
		// The & on both sides makes sure the flags form the whole contenttype parameter in the
		// middle of the query, not just part of a longer value.
		assertTrue(ContentActivity.buildContentUrl(a, 480).contains("&contenttype=0,1,0,1&"));

		Spinner spinner = a.findViewById(R.id.soundSpinner);
		assertEquals(7, spinner.getAdapter().getCount());
		// Position 3 is saved as sound_index 3 but plays R.raw.sound4, one number higher, because
		// positions count from zero.
		spinner.setSelection(3);
		// The selection reaches the listener after setSelection returns, so the saved index is
		// awaited rather than read at once.
		TestSupport.waitFor(() -> prefs.getInt("sound_index", 0) == 3);
		assertEquals(R.raw.sound4, shadowOf(SoundPlayer.player).getSourceResId());
	}

	@Test
	public void lastContentTypeStaysChecked() {
		// Committed before the activity is built, so it opens with only the en box checked.
		prefs.edit().putString("ContentType", "0,0,1,0").commit();
		SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		CheckBox en = a.findViewById(R.id.cb_en);
		assertFalse(((CheckBox) a.findViewById(R.id.cb_joke)).isChecked());
		// Clicking the only checked box must not clear it: the box stays checked and the stored
		// string is unchanged.
		en.performClick();
		assertTrue(en.isChecked());
		assertEquals("0,0,1,0", prefs.getString("ContentType", null));
	}

	@Test
	public void settingsWeiboLinkOrUnlinkWithScreenName() {
		SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals(a.getString(R.string.weibo_token_setting), text(a, R.id.tv_weibo));
		a.findViewById(R.id.tv_weibo).performClick();
		// Tapping the unlinked Weibo line starts the login screen for a result, with request code
		// 1.
		ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(WebViewActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(1, login.requestCode);

		// A stored token, secret and user name make the account show as linked. The activity is
		// rebuilt so it reads them.
		prefs.edit().putString("com.weibo.android.accesstoken", "t").putString("com.weibo.android.token.secret", "s")
				.putString("com.weibo.android.username", "alice").commit();
		a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals(a.getString(R.string.weibo_token_delete_username, "alice"), text(a, R.id.tv_weibo));
		a.findViewById(R.id.tv_weibo).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.weibo_token_delete_confirm), shadowOf(confirm).getMessage().toString());
		// Confirming clears the account. Both keys end up as empty strings rather than removed,
		// which the null default in the checks tells apart.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> "".equals(prefs.getString("com.weibo.android.accesstoken", null)));
		assertEquals("", prefs.getString("com.weibo.android.username", null));
		assertEquals(a.getString(R.string.weibo_token_setting), text(a, R.id.tv_weibo));
	}

	@Test
	public void settingsPointsUnlockOfflineSwitchesAndBuyOpensOffers() {
		SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// With no points the title is the buy text followed by 0, and the offline options are
		// hidden.
		assertEquals(a.getString(R.string.buy) + 0, text(a, R.id.tv_point_title));
		assertEquals(a.getString(R.string.buy_message), text(a, R.id.tv_buyMesaage));
		assertEquals(View.GONE, a.findViewById(R.id.offline_Layout).getVisibility());
		a.findViewById(R.id.buy_Layout).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Offers wall"));

		// The activity rebuilt after this shows 201 after the buy text, along with the bought
		// message and the offline options.
		ap.points = 201;
		a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals(a.getString(R.string.buy) + 201, text(a, R.id.tv_point_title));
		assertEquals(a.getString(R.string.buy_bought), text(a, R.id.tv_buyMesaage));
		assertEquals(View.VISIBLE, a.findViewById(R.id.offline_Layout).getVisibility());
		a.findViewById(R.id.cb_offline).performClick();
		assertTrue(prefs.getBoolean("Offline_Mode", false));
		// Switching offline mode on also schedules an alarm.
		assertNotNull(shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
		assertEquals(View.VISIBLE, a.findViewById(R.id.offline_wifi_mode_layout).getVisibility());
		a.findViewById(R.id.cb_offline_wifi).performClick();
		// The default of 1 differs from the expected 0, so this check proves the click wrote the
		// value.
		assertEquals(0, prefs.getInt("Offline_Mode_Category", 1));
	}
}
