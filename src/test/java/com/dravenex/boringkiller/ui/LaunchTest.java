/*
 * Starts LaunchActivity under Robolectric and checks two things: its background matches the hour
 * of day, and nothing is started until the main looper has run one second. It then builds
 * ContentActivity from the intent it sent and checks that the feed loads.
 */
package com.dravenex.boringkiller.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.format.Time;

import com.dravenex.boringkiller.R;
import com.dravenex.boringkiller.TestSupport;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's start: the launch picture, then ContentActivity with the feed. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Before
	public void setUp() {
		TestSupport.reset();
	}

	@Test
	public void launchShowsHourPictureThenOpensContentWithFeed() {
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		Time time = new Time();
		time.setToNow();
		// Hours 6 to 11 give launch_0 and 12 to 19 give launch_1. Every other hour, 20 through 5,
		// gives launch_2. At 14:30, for example, launch_1 is expected.
		int expected = time.hour >= 6 && time.hour < 12 ? R.drawable.launch_0
				: time.hour >= 12 && time.hour < 20 ? R.drawable.launch_1 : R.drawable.launch_2;
		assertEquals(expected, shadowOf(launch.findViewById(R.id.imageView).getBackground()).getCreatedFromResId());
		assertNull(shadowOf(launch).getNextStartedActivity());

		// Runs what the main looper has due within the next second, and only after that has the
		// switch to ContentActivity been started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent next = shadowOf(launch).getNextStartedActivity();
		assertEquals(ContentActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(launch.isFinishing());

		// Built from the intent LaunchActivity started, so ContentActivity gets whatever that
		// intent carries.
		ContentActivity content = Robolectric.buildActivity(ContentActivity.class, next).setup().get();
		TestSupport.waitFor(() -> content.pageView.getPageCount() > 0);
		assertTrue(content.shareText.getText().toString().startsWith(content.getString(R.string.button_share)));
	}
}
