/*
 * Bridges plugin lifecycle calls to the legacy Google Analytics tracker. At application create it
 * reads ANALYTICS_KEY from the app's manifest meta-data and starts one shared session, and
 * application terminate stops it. Screen names are tracked as page views under the prefix "/" +
 * app version name + "/", so version 2.1 and screen "menu" give "/2.1/menu". Every tracking call
 * does nothing while no session exists, and the activity hooks are empty.
 */
package up;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import com.google.android.apps.analytics.AnalyticsReceiver;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/* package */final class Analytics_v1 {
	/**
	 * Null whenever no session is running; startSession and endSession are the only writers.
	 */
	private static GoogleAnalyticsTracker tracker = null;
	private static String screenPrefix = null;
	private static String key = null;

	private Analytics_v1() {
	}

	protected final static void Application_OnCreate(final PluginApplication p) {
		if (Config.verbose) Debug.v("Analytics_v1.Application_OnCreate");
		try {
			screenPrefix = "/" + Core.getAppVersionName() + "/";
			PackageManager m = p.getPackageManager();
			final ApplicationInfo appInfo = m.getApplicationInfo(p.getPackageName(), PackageManager.GET_META_DATA);
			BundleEx bundle = new BundleEx(appInfo);
			key = bundle.gs("ANALYTICS_KEY", null);
			if (key == null || key.length() == 0) {
				throw new PluginException("ANALYTICS_KEY not found !!");
			}
			startSession(key);
		} catch (PluginException ex) {
			// Rethrown so a missing key stops application start; any other failure, such as a
			// failed package lookup, is only printed and leaves no session.
			throw ex;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected final static void Application_OnTerminate() {
		if (Config.verbose) Debug.v("Analytics_v1.Application_OnTerminate");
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

	private static final void startSession(String key) {
		if (Config.debug) Debug.v("Analytics_v1.startSession " + key);
		try {
			// This guard keeps a repeated start from opening a second session.
			if (tracker == null) {
				tracker = GoogleAnalyticsTracker.getInstance();
				tracker.startNewSession(key, Core.application);
			}
		} catch (Exception e) {
			Core.ex(e);
		}
	}

	private static final boolean endSession() {
		if (Config.debug) Debug.v("Analytics_v1.endSession");
		boolean result = false;
		try {
			if (tracker != null) {
				tracker.stopSession();
				// Clearing the field lets a later startSession open a new session.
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
		if (Config.debug) Debug.v("Analytics_v1.track " + screenName);
		boolean result = false;
		try {
			if (tracker != null) {
				tracker.trackPageView(screenPrefix + screenName);
			}
			// Returns true also when no session exists; it is false only when the library call
			// throws.
			result = true;
		} catch (Exception e) {
			Core.ex(e);
		}
		return result;
	}

	public static final boolean trackAndDispatch(String screenName) {
		if (Config.debug) Debug.v("Analytics_v1.trackAndDispatch " + screenName);
		boolean result = false;
		try {
			if (tracker != null) {
				tracker.trackPageView(screenPrefix + screenName);
				// Pushes the queued hits out right after this page view is queued.
				tracker.dispatch();
			}
			result = true;
		} catch (Exception e) {
			Core.ex(e);
		}
		return result;
	}

	public static final void trackDim(int dimIndex, String value) {
		if (Config.debug) Debug.v("Analytics_v1.trackDim");
		// Custom dimensions are not supported here: this throws when Config.throwError is set, and
		// otherwise only logs an error when Config.debug is set.
		if (Config.throwError) throw new RuntimeException("Operation not supported");
		if (Config.debug) Debug.e("Operation not supported");
	}

	public static final void trackStat(int statIndex, String value) {
		if (Config.debug) Debug.v("Analytics_v1.trackStat");
		if (Config.throwError) throw new RuntimeException("Operation not supported");
		if (Config.debug) Debug.e("Operation not supported");
	}

	public static final void onReceive(Context context, Intent intent) {
		if (Config.debug) Debug.v("Analytics_v1.onReceive");
		try {
			// A new library receiver is made for each broadcast, and it runs even when no session
			// was started.
			new AnalyticsReceiver().onReceive(context, intent);
		} catch (Exception e) {
			Core.ex(e);
		}
	}

}
