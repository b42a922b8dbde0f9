package com.dravenex.boringkiller;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dravenex.boringkiller.cache.CacheManager;
import com.dravenex.boringkiller.image.BitmapCache;
import com.dravenex.boringkiller.service.CacheCleaner;
import com.dravenex.boringkiller.ui.BaseTabActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import net.youmi.android.appoffers.ap;

import org.robolectric.RuntimeEnvironment;

/**
 * Shared by the tests: starts the stand-in server, clears the app's process-wide state that
 * Robolectric keeps between tests, and waits for the app's background work.
 */
public final class TestSupport {
	public static void reset() {
		standin.StandInServer.start();
		// The app's singletons keep the Context of the test that made them: start afresh, and
		// let the application register its parser again as it does at start.
		setStatic(CacheManager.class, "instance", null);
		RuntimeEnvironment.getApplication().onCreate();
		setStatic(CacheCleaner.class, "instance", null);
		setStatic(BitmapCache.class, "cache", new java.util.HashMap(128));
		BaseTabActivity.readMode = 0;
		BaseTabActivity.readState = 1;
		BaseTabActivity.adShowCount = 0;
		ap.points = 0;
	}

	/** Runs the main looper until the condition holds; fails after 15 s. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** A GET to the stand-in server, as a client outside the app would make it. */
	public static String get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toString("UTF-8");
	}

	public static void setStatic(Class<?> type, String name, Object value) {
		try {
			Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, value);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
