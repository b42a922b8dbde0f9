/*
 * Drives offline download end to end: ticking the settings checkbox arms a repeating alarm, and a
 * boot broadcast re-arms it. Firing the alarm on Wi-Fi starts the download service, which fills
 * the offline table with files in the cache folder. The other tests pin the rules beneath this:
 * when canAutoDownload allows a download, and which files CacheCleaner deletes. Each test begins
 * with TestSupport.reset. file, prefs, connectWifi, rows and count set up or read state through
 * the app's own DAO, preferences and content provider.
 */
package com.dravenex.boringkiller.service;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.dravenex.boringkiller.R;
import com.dravenex.boringkiller.TestSupport;
import com.dravenex.boringkiller.cache.FileNamer;
import com.dravenex.boringkiller.contentprovider.UriContract;
import com.dravenex.boringkiller.ui.SettingsActivity;
import com.dravenex.boringkiller.ui.feed.FeedItem;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.youmi.android.appoffers.ap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Offline download, and the rules it rests on (canAutoDownload, CacheCleaner). */
@RunWith(RobolectricTestRunner.class)
public class OfflineDownloadTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	@Test
	public void offlineDownload() throws Exception {
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// 300 points clears the 200 that canAutoDownload requires.
		ap.points = 300;
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.cb_offline).performClick();
		assertTrue(OfflineContentDao.isOfflineModeEnabled(app));
		ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		// Repeats every 600000 ms, that is, every 10 minutes.
		assertEquals(600000L, alarm.interval);
		assertEquals(OfflineAlarmReceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		// A reboot re-arms it.
		am.cancel(alarm.operation);
		assertNull(shadowOf(am).getNextScheduledAlarm());
		// The boot broadcast alone must bring back an alarm; the later steps use this new one.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(getMainLooper()).idle();
		alarm = shadowOf(am).getNextScheduledAlarm();

		// The alarm starts the service: "Only over Wi-Fi" is ticked by default, so on Wi-Fi.
		connectWifi();
		alarm.operation.send();
		shadowOf(getMainLooper()).idle();
		assertEquals(OfflineSerivice.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		// Robolectric only records the start, so the service is built and run here.
		Robolectric.buildService(OfflineSerivice.class).create().startCommand(0, 1);
		// Polls until at least 12 rows exist, the number this download produces.
		TestSupport.waitFor(() -> rows().size() >= 12);
		// The last lists queue nothing new and nothing is stored twice.
		Thread.sleep(1000);
		shadowOf(getMainLooper()).idle();
		Map<String, String[]> rows = rows();
		// rows is keyed by contentid while count counts every row, so both being 12 shows no item
		// was stored twice.
		assertEquals(12, rows.size());
		assertEquals(12, count());
		for (String[] r : rows.values()) {
			File f = new File(Uri.parse(r[0]).getPath());
			assertTrue(r[0].startsWith("file://"));
			assertEquals(FileNamer.getCacheDir(app), f.getParentFile());
			assertTrue(r[1].endsWith("&base64"));
			assertEquals("0", r[2]);
			// A file embeds a base64 PNG data URI exactly when its row has a bpic.
			assertEquals(!r[3].isEmpty(), Files.readString(f.toPath()).contains("data:image/png;base64,"));
		}
	}

	@Test
	public void canAutoDownloadNeedsPointsModeNetworkAndWifiIfWifiOnly() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		ap.points = 200;
		// Category 0 passes on the default network, with no Wi-Fi needed.
		prefs(true, 0);
		assertTrue(OfflineContentDao.canAutoDownload(app));
		// 199 is one short of the minimum.
		ap.points = 199;
		assertFalse(OfflineContentDao.canAutoDownload(app));
		ap.points = 200;
		prefs(false, 0);
		assertFalse(OfflineContentDao.canAutoDownload(app));
		prefs(true, 1);
		// Category 1 needs Wi-Fi, which is not connected yet.
		assertFalse(OfflineContentDao.canAutoDownload(app));
		// Never saved: Wi-Fi only, as the settings screen shows it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().remove("Offline_Mode_Category").commit();
		assertFalse(OfflineContentDao.canAutoDownload(app));
		connectWifi();
		assertTrue(OfflineContentDao.canAutoDownload(app));
		// With no active network it fails, even with Wi-Fi registered.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(OfflineContentDao.canAutoDownload(app));
	}

	@Test
	public void cacheCleanerDeletesOldestReadFilesToUnder25Mb() throws Exception {
		// 32 MB, oldest first: unread 10, read 6, read 6, read 10; reads go until under 25 MB.
		File unread = file("u", 10, 1, 0), r1 = file("r1", 6, 2, 1), r2 = file("r2", 6, 3, 1), r3 = file("r3", 10, 4, 1);
		CacheCleaner cleaner = CacheCleaner.getInstance(app);
		// The oldest read files go first. Removing r1 leaves 26 MB, not yet under 25, so r2 goes
		// too, leaving 20 MB. u is older but unread, so it stays.
		assertTrue(unread.exists() && !r1.exists() && !r2.exists() && r3.exists());
		// Deleted files lose their rows as well.
		assertEquals(Set.of("u", "r3"), rows().keySet());

		// 30 MB is not over the limit; 31 MB is: the next read file goes, unread ones stay.
		cleaner.addFile(file("n1", 10, 5, 0));
		assertTrue(r3.exists());
		cleaner.addFile(file("n2", 1, 6, 0));
		// 31 MB minus r3's 10 leaves 21 MB.
		assertTrue(unread.exists() && !r3.exists());
		assertEquals(Set.of("u", "n1", "n2"), rows().keySet());
	}

	private File file(String id, int mb, int age, int read) throws Exception {
		File f = new File(FileNamer.getCacheDir(app), id);
		try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
			// setLength gives the file its size without writing the data.
			raf.setLength(mb * 1024L * 1024L);
		}
		// Minutes after a fixed base, so a larger age means a newer file.
		f.setLastModified(1000000000000L + age * 60000L);
		FeedItem item = new FeedItem();
		item.setContentId(id);
		OfflineContentDao.insertContent(app, item, Uri.fromFile(f).toString());
		OfflineContentDao.updateReadStatus(app, id, read);
		return f;
	}

	private void connectWifi() {
		// Registers a connected Wi-Fi network with the shadow ConnectivityManager.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	private void prefs(boolean mode, int category) {
		// commit writes at once, so the next canAutoDownload sees the values.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("Offline_Mode", mode)
				.putInt("Offline_Mode_Category", category).commit();
	}

	private int count() {
		try (Cursor c = app.getContentResolver().query(UriContract.OFFLINE_URI, null, null, null, "_id ASC")) {
			return c.getCount();
		}
	}

	// contentid -> path, contenturl, read, bpic
	private Map<String, String[]> rows() {
		Map<String, String[]> m = new HashMap<>();
		try (Cursor c = app.getContentResolver().query(UriContract.OFFLINE_URI, null, null, null, "_id ASC")) {
			while (c.moveToNext()) {
				// A later row with the same contentid replaces the earlier one, so the map can be
				// smaller than count.
				m.put(c.getString(c.getColumnIndex("contentid")), new String[] { c.getString(c.getColumnIndex("path")),
						c.getString(c.getColumnIndex("contenturl")), c.getString(c.getColumnIndex("read")),
						c.getString(c.getColumnIndex("bpic")) });
			}
		}
		return m;
	}
}
