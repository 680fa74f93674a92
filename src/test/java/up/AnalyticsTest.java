/*
 * Tests the analytics layer through a started PluginActivity by checking what the tracker classes
 * record in their queued and sent lists. The version 1 tracker, the version 4 instance, both
 * receivers' static referrer fields and the shadow log are all shared across tests, so setUp
 * clears them before every test. tearDown puts back the Config flags that some tests raise. Each
 * test first starts the activity with start. Tracked page names are expected with the app version
 * name in front, so "menu" becomes "/1.28/menu".
 */
package up;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.google.android.apps.analytics.AnalyticsReceiver;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
	private PluginApplication app;
	private GoogleAnalyticsTracker v1;
	private GoogleAnalytics v4;

	@Before
	public void setUp() {
		// The cast holds because the test application is a PluginApplication, which CoreTest also
		// asserts.
		app = (PluginApplication) RuntimeEnvironment.getApplication();
		v1 = GoogleAnalyticsTracker.getInstance();
		v4 = GoogleAnalytics.getInstance(app);
		// Both tracker instances are process-wide singletons, so hits from an earlier test would
		// stay in these lists unless they are cleared here.
		v1.queued.clear();
		v1.sent.clear();
		v4.sent.clear();
		AnalyticsReceiver.referrer = null;
		com.google.android.gms.analytics.CampaignTrackingReceiver.referrer = null;
		ShadowLog.clear();
	}

	@After
	public void tearDown() {
		// Config.debug and Config.throwError are static, so a test that sets them would change how
		// unsupported calls behave in every later test.
		Config.debug = false;
		Config.throwError = false;
	}

	private void start(Intent intent) {
		Robolectric.buildActivity(PluginActivity.class, intent).setup();
		// Idling the main looper runs whatever start-up posted, so the tracker is ready before a
		// test calls Analytics.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void trackFromStartRecordsVersionedPageOnVersion1() {
		start(null);
		// Without Analytics_v4 start-up the facade uses version 1. The page is only queued, with
		// the version name in front, and the version 4 instance receives nothing.
		assertTrue(Analytics.track("menu"));
		assertEquals(Arrays.asList("/1.28/menu"), v1.queued);
		assertEquals("UA-00000000-1", v1.accountId);
		assertTrue(v4.sent.isEmpty());
	}

	@Test
	public void trackAndDispatchSendsTheQueueAndLogsEachHit() {
		start(null);
		Analytics.track("a");
		assertTrue(v1.sent.isEmpty());
		// trackAndDispatch queues its own page and then sends the whole queue in order. Here "a"
		// goes out before "b", and the queue is left empty.
		assertTrue(Analytics.trackAndDispatch("b"));
		assertEquals(Arrays.asList("/1.28/a", "/1.28/b"), v1.sent);
		assertTrue(v1.queued.isEmpty());
		boolean logged = false;
		// Each dispatched hit is also logged under the tracker's tag, so the last page must show
		// up in at least one log message.
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("GoogleAnalyticsTracker")) {
			logged |= l.msg.contains("/1.28/b");
		}
		assertTrue(logged);
	}

	@Test
	public void dimAndStatAreUnsupportedOnVersion1AndSetFieldsOnVersion4() {
		start(null);
		// With debug on, each unsupported version 1 call logs one error containing "Operation not
		// supported", so two calls give a count of 2.
		Config.debug = true;
		Analytics.trackDim(1, "x");
		Analytics.trackStat(1, "2");
		int said = 0;
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag(Config.log_tag)) {
			if (l.type == Log.ERROR && l.msg.contains("Operation not supported")) said++;
		}
		assertEquals(2, said);
		// With throwError on, the same unsupported calls throw a RuntimeException instead of only
		// logging.
		Config.throwError = true;
		assertThrows(RuntimeException.class, () -> Analytics.trackDim(1, "x"));
		assertThrows(RuntimeException.class, () -> Analytics.trackStat(1, "2"));
		Config.throwError = false;

		// After version 4 start-up, the next dispatched hit carries dimension 3 as "&cd3", metric
		// 2 as "&cm2" and the versioned page as "&cd".
		Analytics_v4.Application_OnCreate(app);
		Analytics.trackDim(3, "gold");
		Analytics.trackStat(2, "5");
		assertTrue(Analytics_v4.trackAndDispatch("shop"));
		// Only the most recent hit is checked, because that is the one the preceding
		// trackAndDispatch produced.
		Map<String, String> hit = v4.sent.get(v4.sent.size() - 1);
		assertEquals("/1.28/shop", hit.get("&cd"));
		assertEquals("gold", hit.get("&cd3"));
		assertEquals("5", hit.get("&cm2"));
		assertEquals("UA-00000000-1", hit.get("&tid"));
	}

	@Test
	public void campaignBroadcastReachesTheTrackersReceivers() {
		start(null);
		// Both campaign receivers must get the same INSTALL_REFERRER broadcast. The idle below is
		// what delivers it.
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", "utm_source=shop"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("utm_source=shop", AnalyticsReceiver.referrer);
		assertEquals("utm_source=shop", com.google.android.gms.analytics.CampaignTrackingReceiver.referrer);
	}

	@Test
	public void activityOpenedFromAlertTracksItsPage() {
		// An activity started with a trackPage extra tracks that page during start-up. This is the
		// same extra that CoreTest finds on alert notifications.
		start(new Intent(app, PluginActivity.class).putExtra("trackPage", "bonus"));
		assertEquals(Arrays.asList("/1.28/bonus"), v1.queued);
	}

	@Test
	public void startWithoutAnalyticsKeyFails() {
		// The package meta-data is edited in place, so removing the key takes effect on the next
		// start-up call. Both the version 1 and version 4 start-up paths then throw
		// PluginException.
		Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("up.game")
				.applicationInfo.metaData;
		meta.remove("ANALYTICS_KEY");
		PluginException e = assertThrows(PluginException.class, () -> Analytics.Application_OnCreate(app));
		assertEquals("ANALYTICS_KEY not found !!", e.getMessage());
		assertThrows(PluginException.class, () -> Analytics_v4.Application_OnCreate(app));
	}
}
