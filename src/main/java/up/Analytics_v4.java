/*
 * Bridges plugin lifecycle calls to the Google Analytics services tracker. At application create
 * it reads ANALYTICS_KEY and the optional ANALYTICS_ADID flag from manifest meta-data and builds
 * one shared tracker. Screens are sent as screen views named "/" + app version name + "/" +
 * screen. Custom dimensions and metrics are set on the tracker as "&cd<n>" and "&cm<n>" fields, so
 * they ride along on later hits. All tracking calls do nothing while the tracker is null.
 */
package up;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/* package */final class Analytics_v4 {
	private static String key = null;
	private static String screenPrefix = null;
	private static Tracker tracker = null;
	private static GoogleAnalytics analytics = null;
	private static Boolean adIdEnabled = false;

	private Analytics_v4() {
	}

	protected final static void Application_OnCreate(final PluginApplication p) {
		if (Config.verbose) Debug.v("Analytics_v4.Application_OnCreate");
		try {
			screenPrefix = "/" + Core.getAppVersionName() + "/";
			PackageManager m = p.getPackageManager();
			final ApplicationInfo appInfo = m.getApplicationInfo(p.getPackageName(), PackageManager.GET_META_DATA);
			BundleEx bundle = new BundleEx(appInfo);
			// This must be read before startSession, which consults it once when the tracker is
			// built.
			adIdEnabled = bundle.gb("ANALYTICS_ADID", false);
			key = bundle.gs("ANALYTICS_KEY", null);
			if (key == null || key.length() == 0) {
				throw new PluginException("ANALYTICS_KEY not found !!");
			}
			startSession(key);
		} catch (PluginException ex) {
			// A missing key propagates and stops application start; other failures go to Core.ex
			// and leave the tracker null.
			throw ex;
		} catch (Exception ex) {
			Core.ex(ex);
		}
	}

	protected final static void Application_OnTerminate() {
		if (Config.verbose) Debug.v("Analytics_v4.Application_OnTerminate");
		endSession();
	}

	protected final static void Activity_OnCreate(PluginActivity a) {
	}

	protected final static void Activity_OnDestroy() {
	}

	protected final static void Activity_OnPause() {
	}

	protected final static void Activity_OnResume() {
	}

	protected final static void Activity_OnStart() {
	}

	protected final static void Activity_OnStop() {
	}

	protected final static void Activity_OnActivityResult(int requestCode, int resultCode, Intent data) {
	}

	protected final static void Activity_OnConfigurationChanged(Configuration _newConfig) {
	}

	public static final void startSession(String key) {
		if (Config.debug) Debug.v("Analytics_v4.startSession " + key);
		try {
			// Only the first call builds a tracker; later keys are ignored until endSession.
			if (tracker == null) {
				analytics = GoogleAnalytics.getInstance(Core.application);
				tracker = analytics.newTracker(key);
				if (adIdEnabled) tracker.enableAdvertisingIdCollection(true);
			}
		} catch (Exception e) {
			Core.ex(e);
		}
	}

	public static final boolean endSession() {
		if (Config.debug) Debug.v("Analytics_v4.endSession");
		boolean result = false;
		try {
			if (tracker != null) {
				// This only drops the reference, so a later startSession builds a fresh tracker.
				tracker = null;
			}
			result = true;
		} catch (Exception e) {
			Core.ex(e);
			result = false;
		}
		return result;
	}

	public static final boolean track(String screenName) {
		if (Config.debug) Debug.v("Analytics_v4.track " + screenName);
		boolean result = false;
		try {
			if (tracker != null) {
				// The screen name stays set on the tracker, so later hits sent through it carry it
				// too.
				tracker.setScreenName(screenPrefix + screenName);
				tracker.send(new HitBuilders.AppViewBuilder().build());
			}
			result = true;
		} catch (Exception e) {
			Core.ex(e);
		}
		return result;
	}

	public static final boolean trackAndDispatch(String screenName) {
		if (Config.debug) Debug.v("Analytics_v4.trackAndDispatch " + screenName);
		// Sends exactly what track sends; no extra dispatch step is taken.
		return track(screenName);
	}

	public static final void trackDim(int dimIndex, String value) {
		if (Config.debug) Debug.v("Analytics_v4.trackDim");
		try {
			if (tracker != null) {
				// For dimIndex 3 and value "paid" this sets field "&cd3"; the field is attached to
				// hits sent afterwards and is not sent by itself.
				tracker.set("&cd" + dimIndex, value);
			}
		} catch (Exception e) {
			Core.ex(e);
		}
	}

	public static final void trackStat(int statIndex, String value) {
		if (Config.debug) Debug.v("Analytics_v4.trackStat");
		try {
			if (tracker != null) {
				// Uses the same scheme as trackDim with the "&cm" prefix, so index 2 sets "&cm2".
				tracker.set("&cm" + statIndex, value);
			}
		} catch (Exception e) {
			Core.ex(e);
		}
	}

	public static final void onReceive(Context context, Intent intent) {
		if (Config.debug) Debug.v("Analytics_v4.onReceive");
		try {
			new com.google.android.gms.analytics.CampaignTrackingReceiver().onReceive(context, intent);
		} catch (Exception e) {
			Core.ex(e);
		}
	}
}
