/*
 * Holds build constants and logging switches, and fans every application and activity lifecycle
 * callback out to the enabled plugin modules. Each hook calls Adskit, Inapp, GameServices, Mmusia
 * and Analytics in that order, skipping any whose Core use flag is false. The order is the same
 * for start and shutdown hooks, so Analytics is created last and also terminated last.
 */
package up;

import android.content.Intent;
import android.content.res.Configuration;

/* package */final class Config {

	public static final int build_date = 1557141993;
	public static final String lib_version = "0.128";
	/**
	 * Debug uses this both as the Log tag and as the start of each message.
	 */
	public static final String log_tag = "--== Plugin Unity ==--";

	/**
	 * Gates lifecycle trace logging in the analytics classes.
	 */
	public static boolean verbose = false;
	/**
	 * Gates per-call trace logging and the unsupported-operation error log.
	 */
	public static boolean debug = false;
	/**
	 * When set, unsupported operations such as Analytics_v1.trackDim throw RuntimeException
	 * instead of only logging.
	 */
	public static boolean throwError = false;

	/**
	 * Static-only holder that is never instantiated.
	 */
	private Config() {
	}

	/**
	 * An exception thrown by one module's hook skips the modules after it.
	 */
	protected final static void Application_OnCreate(final PluginApplication p) {
		if (Core.useK) Adskit.Application_OnCreate(p);
		if (Core.useP) Inapp.Application_OnCreate(p);
		if (Core.useG) GameServices.Application_OnCreate(p);
		if (Core.useM) Mmusia.Application_OnCreate(p);
		if (Core.useA) Analytics.Application_OnCreate(p);
	}

	/**
	 * The order is not reversed from creation: Adskit is terminated first and Analytics last.
	 */
	protected final static void Application_OnTerminate() {
		if (Core.useK) Adskit.Application_OnTerminate();
		if (Core.useP) Inapp.Application_OnTerminate();
		if (Core.useG) GameServices.Application_OnTerminate();
		if (Core.useM) Mmusia.Application_OnTerminate();
		if (Core.useA) Analytics.Application_OnTerminate();
	}

	/**
	 * Each module receives the same activity instance.
	 */
	protected final static void Activity_OnCreate(PluginActivity a) {
		if (Core.useK) Adskit.Activity_OnCreate(a);
		if (Core.useP) Inapp.Activity_OnCreate(a);
		if (Core.useG) GameServices.Activity_OnCreate(a);
		if (Core.useM) Mmusia.Activity_OnCreate(a);
		if (Core.useA) Analytics.Activity_OnCreate(a);
	}

	protected final static void Activity_OnDestroy() {
		if (Core.useK) Adskit.Activity_OnDestroy();
		if (Core.useP) Inapp.Activity_OnDestroy();
		if (Core.useG) GameServices.Activity_OnDestroy();
		if (Core.useM) Mmusia.Activity_OnDestroy();
		if (Core.useA) Analytics.Activity_OnDestroy();
	}

	protected final static void Activity_OnPause() {
		if (Core.useK) Adskit.Activity_OnPause();
		if (Core.useP) Inapp.Activity_OnPause();
		if (Core.useG) GameServices.Activity_OnPause();
		if (Core.useM) Mmusia.Activity_OnPause();
		if (Core.useA) Analytics.Activity_OnPause();
	}

	protected final static void Activity_OnResume() {
		if (Core.useK) Adskit.Activity_OnResume();
		if (Core.useP) Inapp.Activity_OnResume();
		if (Core.useG) GameServices.Activity_OnResume();
		if (Core.useM) Mmusia.Activity_OnResume();
		if (Core.useA) Analytics.Activity_OnResume();
	}

	protected final static void Activity_OnStart() {
		if (Core.useK) Adskit.Activity_OnStart();
		if (Core.useP) Inapp.Activity_OnStart();
		if (Core.useG) GameServices.Activity_OnStart();
		if (Core.useM) Mmusia.Activity_OnStart();
		if (Core.useA) Analytics.Activity_OnStart();
	}

	protected final static void Activity_OnStop() {
		if (Core.useK) Adskit.Activity_OnStop();
		if (Core.useP) Inapp.Activity_OnStop();
		if (Core.useG) GameServices.Activity_OnStop();
		if (Core.useM) Mmusia.Activity_OnStop();
		if (Core.useA) Analytics.Activity_OnStop();
	}

	/**
	 * Every enabled module sees each activity result; none is consumed or filtered here.
	 */
	protected final static void Activity_OnActivityResult(int requestCode, int resultCode, Intent data) {
		if (Core.useK) Adskit.Activity_OnActivityResult(requestCode, resultCode, data);
		if (Core.useP) Inapp.Activity_OnActivityResult(requestCode, resultCode, data);
		if (Core.useG) GameServices.Activity_OnActivityResult(requestCode, resultCode, data);
		if (Core.useM) Mmusia.Activity_OnActivityResult(requestCode, resultCode, data);
		if (Core.useA) Analytics.Activity_OnActivityResult(requestCode, resultCode, data);
	}

	protected final static void Activity_OnConfigurationChanged(Configuration _newConfig) {
		if (Core.useK) Adskit.Activity_OnConfigurationChanged(_newConfig);
		if (Core.useP) Inapp.Activity_OnConfigurationChanged(_newConfig);
		if (Core.useG) GameServices.Activity_OnConfigurationChanged(_newConfig);
		if (Core.useM) Mmusia.Activity_OnConfigurationChanged(_newConfig);
		if (Core.useA) Analytics.Activity_OnConfigurationChanged(_newConfig);
	}
}
