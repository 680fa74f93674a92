/*
 * Acts as the static hub between an Android host app and a Unity game: the plugin application and
 * activity forward their lifecycle callbacks here, and most of them log when debugging, do their
 * own work and then hand on to Config. Application_OnCreate must run first, because it creates the
 * handler, reads the manifest meta-data and versions into static fields, sets Config's debug
 * switches, measures the display, settles the unique ID and schedules the repeating alarm to
 * PluginReceiver. Everything else reads that shared static state: public helpers show toasts,
 * share, open pages, report device facts and send Callback messages back to Unity, while protected
 * helpers wrap resources, preferences and the handler for the other plugin classes. Errors from
 * most helpers go through ex, which rethrows them when Config.throwError is on and otherwise
 * swallows them.
 */
package up;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.opengl.GLES10;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.jalreto.mmusia.GDPR;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.UUID;

public final class Core {
	/**
	 * Lower-case ANDROID_ID values that loadUniqueID will not use as they are; a device reporting
	 * one of them gets a stored random ID instead, prefixed with the matching entry.
	 */
	private static final String[] DEVICE_IDS = {
			"",
			"",
			"",
			"",
			""
	};

	/**
	 * Cached by featureWrapper on its first call and never replaced, so the SDK level it is chosen
	 * for must already be loaded.
	 */
	private static FeatureWrapper instance;

	/**
	 * Meta-data switches filled by loadAppInfo from the manifest; they stay false until
	 * Application_OnCreate has run.
	 */
	protected static boolean metaForFamilies;
	protected static boolean metaGDPR;
	protected static boolean metaGoogleTV;
	protected static boolean metaIsAmazon;
	protected static boolean metaUseNearby;
	protected static boolean metaNoFullScreen;
	protected static boolean metaNoKeepScreen;
	protected static boolean metaBugReport;
	protected static boolean metaLockScreen;
	protected static boolean metaDebugLog;
	/**
	 * Feature flags derived from metaFeatures in loadAppInfo; useA is set when either useA1 or
	 * useA4 is.
	 */
	protected static boolean useA;
	protected static boolean useA1;
	protected static boolean useA4;
	protected static boolean useF;
	protected static boolean useK;
	protected static boolean useP;
	protected static boolean useG;
	protected static boolean useM;

	protected static String metaNearbyServiceId;
	protected static String metaAmazonKey;
	protected static String metaFeatures;

	protected static boolean androidDebug;
	/**
	 * metaGoogleTVOnce guards the lazy computation in IsGoogleTV, which stores its answer in
	 * metaGoogleTVValue.
	 */
	protected static boolean metaGoogleTVOnce;
	protected static boolean metaGoogleTVValue;

	/**
	 * Device and package facts gathered at application start; the screen values are refreshed
	 * again on each configuration change.
	 */
	protected static int androidSDKVersion;
	protected static int screenWidth;
	protected static int screenHeight;
	protected static int versionCode;
	protected static float screenDensity;
	protected static String versionName;
	protected static String packageName;
	/**
	 * Decided by loadUniqueID: either the ANDROID_ID, or a stored random value when that ID is
	 * missing or listed in DEVICE_IDS.
	 */
	protected static String uniqueID;

	/**
	 * Set by Activity_OnCreate; the helpers that start activities or touch the window read it, so
	 * they need an activity to have been created first.
	 */
	protected static PluginActivity activity;
	protected static PluginApplication application;
	protected static SharedPreferences preferences;
	/**
	 * Created in Application_OnCreate on the thread that runs it, so postRunnable work runs on
	 * that thread; before then, posting returns false.
	 */
	protected static Handler handler;
	/**
	 * Built only when metaBugReport is set; Activity_OnCreate then asks it to check for an earlier
	 * error.
	 */
	protected static ErrorReporter errorReporter;

	private Core() {
	}

	/**
	 * The steps are ordered because later ones read what earlier ones set, and every other member
	 * relies on this having run.
	 */
	protected static final void Application_OnCreate(PluginApplication value) {
		// Config.debug still holds its earlier value here; loadAppInfo is what resets it.
		if (Config.debug)
			Debug.v("Core.Application_OnCreate");

		// Force le chargement de la classe AsyncTask.
		loadAsyncTask();

		// The handler must exist before anything posts work through postRunnable.
		handler = new Handler();
		application = value;
		// Sets the SDK level, the meta flags and Config.debug; the ErrorReporter choice below and
		// any later featureWrapper call depend on them.
		loadAppInfo();

		if (metaBugReport)
			errorReporter = new ErrorReporter(value);

		loadDisplayInfo();
		// Reads preferences through the application assigned above, so it must follow that
		// assignment.
		loadUniqueID();

		// Runs on every application start; because the PendingIntent is built the same way each
		// time, the alarm manager replaces the earlier alarm rather than adding another.
		setupAlerts();

		Config.Application_OnCreate(value);
	}

	protected static final void Application_OnTerminate() {
		if (Config.debug)
			Debug.v("Core.Application_OnTerminate");
		Config.Application_OnTerminate();
	}

	protected static final void Activity_OnCreate(PluginActivity value,
			Bundle savedInstanceState) {
		if (Config.debug)
			Debug.v("Core.Activity_OnCreate");
		// Stored first, since the GDPR listener and the window calls below read the static field.
		activity = value;

		if (metaGDPR) {
			// Quitting the consent closes the activity; consenting does nothing here.
			GDPR.showConsent(activity, new GDPR.OnEventListener() {
				@Override
				public void onGDPRQuit() {
					// Guards against a null activity field when the listener fires.
					if (activity != null)
						activity.finish();
				}

				@Override
				public void onGDPRConsent() {

				}
			});
		}

		// Keeps the screen on unless NOKEEPSCREEN meta-data is set.
		if (!metaNoKeepScreen)
			activity.getWindow().getDecorView().setKeepScreenOn(true);

		// Lets the activity show over the lock screen when LOCK_SCREEN meta-data is set.
		if (metaLockScreen)
			activity.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		if (errorReporter != null)
			errorReporter.CheckErrorAndSendMail(activity);

		Config.Activity_OnCreate(value);

		// Runs last, after Config has seen the new activity, and receives the saved state as it
		// was given.
		PluginReceiver.startup(savedInstanceState);
	}

	protected static final void Activity_OnDestroy() {
		if (Config.debug)
			Debug.v("Core.Activity_OnDestroy");
		Config.Activity_OnDestroy();
	}

	protected static final void Activity_OnPause() {
		if (Config.debug)
			Debug.v("Core.Activity_OnPause");
		Config.Activity_OnPause();
	}

	protected static final void Activity_OnResume() {
		if (Config.debug)
			Debug.v("Core.Activity_OnResume");
		Config.Activity_OnResume();

		// Full screen is reapplied on every resume, and on regained focus below, since the system
		// bars can come back while the app is away.
		setFullScreen();
	}

	protected static final void Activity_OnStart() {
		if (Config.debug)
			Debug.v("Core.Activity_OnStart");
		Config.Activity_OnStart();
	}

	protected static final void Activity_OnStop() {
		if (Config.debug)
			Debug.v("Core.Activity_OnStop");
		Config.Activity_OnStop();
	}

	protected static final void Activity_OnActivityResult(int requestCode,
			int resultCode, Intent data) {
		if (Config.debug)
			Debug.v("Core.Activity_OnActivityResult");
		Config.Activity_OnActivityResult(requestCode, resultCode, data);
	}

	protected static final void Activity_OnConfigurationChanged(
			Configuration newConfig) {
		if (Config.debug)
			Debug.v("Core.Activity_OnConfigurationChanged");

		// Re-measured before Config runs, so it sees the new width, height and density.
		loadDisplayInfo();
		Config.Activity_OnConfigurationChanged(newConfig);
	}

	protected static final void Activity_OnWindowFocusChanged(boolean hasFocus) {
		if (Config.debug)
			Debug.v("Core.Activity_OnWindowFocusChanged");
		// Only regaining focus reapplies full screen; losing it does nothing.
		if (hasFocus)
			setFullScreen();
	}

	/**
	 * Failures from PluginReceiver go to ex, so they are rethrown only when Config.throwError is
	 * set.
	 */
	public static final void addAlert(long time, String title, String content,
			String trackPage) {
		if (Config.debug)
			Debug.v("Core.addAlert");
		try {
			PluginReceiver.addAlert(time, title, content, trackPage);
		} catch (Exception e) {
			ex(e);
		}
	}

	public static final void clearAlerts() {
		if (Config.debug)
			Debug.v("Core.clearAlerts");
		try {
			PluginReceiver.clearAlerts();
		} catch (Exception e) {
			ex(e);
		}
	}

	public static final void loadAlerts() {
		if (Config.debug)
			Debug.v("Core.loadAlerts");
		try {
			// The result of getAlerts is discarded here.
			PluginReceiver.getAlerts();
		} catch (Exception e) {
			ex(e);
		}
	}

	private static final void setupAlerts() {
		if (Config.debug)
			Debug.v("Core.setupAlerts");
		try {
			AlarmManager a = (AlarmManager) application
					.getSystemService(Context.ALARM_SERVICE);

			if (a != null) {
				Intent intent = new Intent(application, PluginReceiver.class);
				// Request code 0 and no flags, so every call yields a PendingIntent matching the
				// same broadcast to PluginReceiver.
				PendingIntent pintent = PendingIntent.getBroadcast(
						application, 0, intent, 0);

				// Debug builds fire every 5 seconds (5 * 1000 ms) exactly; other builds use an
				// inexact fifteen-minute repeat that the system may batch. Both start now, in
				// wall-clock time, without waking the device.
				if (Config.debug)
					a.setRepeating(AlarmManager.RTC,
							System.currentTimeMillis(), 5 * 1000, pintent);
				else
					a.setInexactRepeating(AlarmManager.RTC,
							System.currentTimeMillis(), AlarmManager.INTERVAL_FIFTEEN_MINUTES, pintent);
			}
		} catch (Exception e) {
			ex(e);
		}
	}

	/**
	 * Picks the wrapper for the highest threshold the SDK level reaches: for example, level 21
	 * passes 19 but not 23 and gets FeatureWrapper19. A level of 0, as before loadAppInfo, falls
	 * through to the base FeatureWrapper, which then stays cached.
	 */
	public static FeatureWrapper featureWrapper() {
		if (instance == null) {
			if (androidSDKVersion >= 23)
				instance = new FeatureWrapper23();
			else if (androidSDKVersion >= 19)
				instance = new FeatureWrapper19();
			else if (androidSDKVersion >= 11)
				instance = new FeatureWrapper11();
			else if (androidSDKVersion >= 4)
				instance = new FeatureWrapper05();
			else
				instance = new FeatureWrapper();
		}

		return instance;
	}

	/**
	 * Affiche un toast sur votre terminal Android
	 */
	public static final void showToast(final String m) {
		if (Config.debug)
			Debug.v("Core.showToast");
		// Posted so the toast is made on the handler's thread; nothing is posted when the handler
		// does not exist yet.
		postRunnable(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, m, Toast.LENGTH_SHORT).show();
			}

		});
	}

	/**
	 * Passe en mode full screen.
	 */
	public static final void setFullScreenAsync() {
		if (Config.debug)
			Debug.v("Core.setFullScreenAsync");

		// Same work as setFullScreen, but deferred to the handler's thread.
		postRunnable(new Runnable() {
			@Override
			public void run() {
				setFullScreen();
			}
		});
	}

	/**
	 * Passe en mode full screen.
	 */
	public static final void setFullScreen() {
		if (Config.debug)
			Debug.v("Core.setFullScreen");

		// Skipped when NOFULLSCREEN meta-data is set; otherwise the wrapper for this SDK level
		// applies its UI flags to the decor view.
		if (!metaNoFullScreen)
			featureWrapper().setSystemUiVisibility(
					activity.getWindow().getDecorView());
	}

	/**
	 * Détermine si l'application d'Facebook est installée
	 */
	public static final boolean HasFacebookApp() {
		if (Config.debug)
			Debug.v("Core.HasFacebookApp");
		try {
			// getApplicationInfo throws when the package is absent, and the catch turns that into
			// false.
			return (application.getPackageManager().getApplicationInfo("com.facebook.katana", 0) != null);
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Callback
	 */
	public static final void Callback(String p) {
		if (Config.debug)
			Debug.v("Core.Callback");
		try {
			// Calls method p on the Unity object AndroidEventHandler with an empty message.
			UnityPlayer.UnitySendMessage("AndroidEventHandler", p, "");
		} catch (Exception e) {
			ex(e);
		}
	}

	/**
	 * Callback
	 */
	public static final void Callback(String p, String m) {
		if (Config.debug)
			Debug.v("Core.Callback");
		try {
			// A null message is sent as an empty string.
			UnityPlayer.UnitySendMessage("AndroidEventHandler", p, m == null ? ""
					: m);
		} catch (Exception e) {
			ex(e);
		}
	}

	/**
	 * Recupere l'instance de l'Application
	 */
	public static final Application getApplication() {
		if (Config.debug)
			Debug.v("Core.getApplication");
		return application;
	}

	/**
	 * Version of the CORE lib.
	 */
	public static final String getLibVersion() {
		if (Config.debug)
			Debug.v("Core.getLibVersion");
		return Config.lib_version;
	}

	/**
	 * Build date of the CORE lib.
	 */
	public static final int getLibBuildDate() {
		if (Config.debug)
			Debug.v("Core.getLibBuildDate");
		return Config.build_date;
	}

	/**
	 * Country of the terminal
	 */
	public static final String getCountry() {
		if (Config.debug)
			Debug.v("Core.getCountry");
		return Locale.getDefault().getCountry();
	}

	/**
	 * Language of the terminal
	 */
	public static final String getLanguage() {
		if (Config.debug)
			Debug.v("Core.getLanguage");
		return Locale.getDefault().getLanguage();
	}

	/**
	 * Locale of the terminal
	 */
	public static final String getLocale() {
		if (Config.debug)
			Debug.v("Core.getLocale");
		return Locale.getDefault().toString();
	}

	/**
	 * Screen density
	 */
	public static final float getScreenDensity() {
		if (Config.debug)
			Debug.v("Core.getScreenDensity");
		return screenDensity;
	}

	/**
	 * Application Package
	 */
	public static final String getPackageName() {
		if (Config.debug)
			Debug.v("Core.getPackageName");
		return packageName;
	}

	/**
	 * Application Version Name
	 */
	public static final String getAppVersionName() {
		if (Config.debug)
			Debug.v("Core.getAppVersionName");
		return versionName;
	}

	/**
	 * Application Version Code
	 */
	public static final int getAppVersionCode() {
		if (Config.debug)
			Debug.v("Core.getAppVersionCode");
		return versionCode;
	}

	/**
	 * Unique ID
	 */
	public static final String getUniqueID() {
		if (Config.debug)
			Debug.v("Core.getUniqueID");
		return uniqueID;
	}

	/**
	 * SDK Version
	 */
	public static final int getAndroidSDKVersion() {
		if (Config.debug)
			Debug.v("Core.getAndroidSDKVersion");
		return androidSDKVersion;
	}

	/**
	 * Debug
	 */
	public static final boolean getDebug() {
		if (Config.debug)
			Debug.v("Core.getDebug");
		return Config.debug;
	}

	/**
	 * Throw error
	 */
	public static final boolean getThrowError() {
		if (Config.debug)
			Debug.v("Core.getThrowError");
		return Config.throwError;
	}

	/**
	 * Verbose
	 */
	public static final boolean getVerbose() {
		if (Config.debug)
			Debug.v("Core.getVerbose");
		return Config.verbose;
	}

	/**
	 * Est une version Amazon
	 */
	public static final boolean IsAmazon() {
		if (Config.debug)
			Debug.v("Core.IsAmazon");
		return metaIsAmazon;
	}

	/**
	 * Est une Lexibox
	 */
	public static final boolean IsLexibox() {
		if (Config.debug)
			Debug.v("Core.IsLexibox");
		// True only for the two model names listed.
		return ("LBOX100".equals(android.os.Build.MODEL) || "LBOX500"
				.equals(android.os.Build.MODEL));
	}

	/**
	 * Est une FunTab 2
	 */
	public static final boolean IsFunTab2() {
		if (Config.debug)
			Debug.v("");
		return ("".equals(android.os.Build.MODEL));
	}

	/**
	 * Est une GoogleTV
	 */
	public static final boolean IsGoogleTV() {
		if (Config.debug)
			Debug.v("Core.IsGoogleTV");

		// Computed on the first call and cached: it is true only when metaGoogleTV is set and the
		// device lacks a touchscreen.
		if (!metaGoogleTVOnce) {
			metaGoogleTVValue = (metaGoogleTV && !featureWrapper().hasSystemFeature(
					application, android.content.pm.PackageManager.FEATURE_TOUCHSCREEN));
			metaGoogleTVOnce = true;
		}
		return metaGoogleTVValue;
	}

	/**
	 * Utilise Nearby
	 */
	public static final boolean UseNearby() {
		if (Config.debug)
			Debug.v("Core.UseNearby");
		return metaUseNearby;
	}

	/**
	 * Est-ce For Families
	 */
	public static final boolean ForFamilies() {
		if (Config.debug)
			Debug.v("Core.ForFamilies");
		return metaForFamilies;
	}

	/***
	 * Ajuste la valeur en DPI si nécessaire
	 * 
	 * @param value
	 * @return valeur en DPI
	 */
	public static final float getDPI(float value) {
		if (Config.debug)
			Debug.v("Core.getDPI");
		// Scales a density-independent value to pixels: at density 2.0, 10 becomes 20; at density
		// 1 the value is returned unchanged.
		return (screenDensity == 1 ? value : value * screenDensity);
	}

	/**
	 * Function de récupération des extension GL spécifique au GPU
	 */
	public static final String getGLExtensions() {
		if (Config.debug)
			Debug.v("Core.getGLExtensions");
		// glGetString reads the GL context that is current on the calling thread, so the call
		// needs one bound there.
		return GLES10.glGetString(GLES10.GL_EXTENSIONS);
	}

	/**
	 * Affiche la page Google Play du Jeux
	 */
	public static final void showGooglePlayGamePage() {
		if (Config.debug)
			Debug.v("Core.showGooglePlayGamePage");
		if (metaIsAmazon)
			showBrowser("" + packageName);
		else
			showBrowser("market://details?id=" + packageName);
	}

	/**
	 * Affiche une page Web
	 */
	public static final void showBrowser(String url) {
		if (Config.debug)
			Debug.v("Core.showBrowser");
		try {
			// If no app can handle the URL, startActivity throws and the exception goes to ex.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse(url)));
		} catch (Exception e) {
			ex(e);
		}
	}

	/**
	 * Ouvre une fenetre mail pour envoyer un mail à quelqu'un
	 */
	public static final void email(String mailto, String subject,
			String contentText) {
		if (Config.debug)
			Debug.v("Core.email");
		try {
			Intent email = new Intent(Intent.ACTION_SEND);
			// message/rfc822 narrows the chooser to mail apps; the recipient goes in as the
			// one-element array that EXTRA_EMAIL expects.
			email.setType("message/rfc822");
			email.putExtra(Intent.EXTRA_TEXT, contentText);
			email.putExtra(Intent.EXTRA_SUBJECT, subject);
			email.putExtra(Intent.EXTRA_EMAIL, new String[] { mailto });
			activity.startActivity(Intent.createChooser(email, subject));
		} catch (Exception e) {
			ex(e);
		}
	}

	/**
	 * Ouvre une fenetre pour partager une image
	 */
	public static final void sharePicture(String contentText, String subject,
			String caption, byte[] imgbuffer) {
		if (Config.debug)
			Debug.v("Core.sharePicture");

		// A null buffer shares nothing and reports nothing.
		if (imgbuffer != null) {
			try {
				// The file name is always the same, so each share overwrites the previous image in
				// the external cache directory.
				File f = new File(application.getExternalCacheDir(), "image.png");

				if (f.exists())
					f.delete();

				// Closed in finally, so the file is released even when the write fails.
				FileOutputStream fs = new FileOutputStream(f);
				try {
					fs.write(imgbuffer, 0, imgbuffer.length);
				} finally {
					fs.close();
				}

				Intent shareIntent = new Intent(Intent.ACTION_SEND);

				shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

				shareIntent.putExtra(Intent.EXTRA_STREAM,
						Uri.parse("file://" + f.getAbsolutePath()));
				shareIntent.putExtra(Intent.EXTRA_TEXT, contentText);
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
				shareIntent.setType("image/png");

				activity.startActivity(Intent.createChooser(shareIntent, caption));
			} catch (Exception e) {
				ex(e);
			}
		}
	}

	/**
	 * Ouvre une fenetre pour partager un message
	 */
	public static final void share(String contentText, String subject,
			String caption, String contentUrl) {
		if (Config.debug)
			Debug.v("Core.share");
		try {
			// When HasFacebookApp finds its package, only contentUrl is sent straight to that
			// package with no chooser; subject, caption and contentText are then unused.
			if (HasFacebookApp()) {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.putExtra(Intent.EXTRA_TEXT, contentUrl);
				shareIntent.setPackage("com.facebook.katana");
				shareIntent.setType("text/plain");
				activity.startActivity(shareIntent);
			} else {
				// Otherwise a chooser titled caption offers any text handler, with contentText and
				// subject attached.
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.putExtra(Intent.EXTRA_TEXT, contentText);
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
				shareIntent.setType("text/*");
				activity.startActivity(Intent.createChooser(shareIntent, caption));
			}
		} catch (Exception e) {
			ex(e);
		}
	}

	/**
	 * Class.forName runs the class's static initialisers now, on the thread calling
	 * Application_OnCreate; any failure is ignored.
	 */
	protected static final void loadAsyncTask() {
		try {
			Class.forName("android.os.AsyncTask");
		} catch (Exception e) {
		}
	}

	/**
	 * Separation de string
	 */
	protected static final String[] splitString(String s) {
		// Returns null, not an empty array, for null or empty input; "a,b" gives two items, and
		// trailing empty items are dropped by split.
		if (isStringNullOrEmpty(s))
			return null;
		return s.split(",");
	}

	protected static final boolean isStringNullOrEmpty(String p) {
		return ((p == null) || (p.length() == 0));
	}

	/**
	 * With Config.throwError set, the exception is wrapped and rethrown; with only debug set it is
	 * printed; otherwise it is dropped.
	 */
	protected static final void ex(Exception e) {
		if (Config.throwError)
			throw new RuntimeException(e);
		else if (Config.debug)
			e.printStackTrace();
	}

	/**
	 * getIdentifier returns 0 for an unknown name, and 0 is also what comes back when the lookup
	 * throws.
	 */
	protected static final int getRString(String key) {
		int resid = 0;
		if (Config.verbose)
			Debug.v("Core.getRString");

		try {
			resid = application.getResources().getIdentifier(key, "string", packageName);
		} catch (Exception e) {
			ex(e);
		}
		return resid;
	}

	protected static final int getRDrawable(String key) {
		int resid = 0;
		if (Config.verbose)
			Debug.v("Core.getRDrawable");
		try {
			resid = application.getResources().getIdentifier(key, "drawable", packageName);
		} catch (Exception e) {
			ex(e);
		}
		return resid;
	}

	protected static final int getRLayout(String key) {
		int resid = 0;
		if (Config.verbose)
			Debug.v("Core.getRLayout");
		try {
			resid = application.getResources().getIdentifier(key, "layout", packageName);
		} catch (Exception e) {
			ex(e);
		}
		return resid;
	}

	/**
	 * Same lookup as the others, but with an empty resource type.
	 */
	protected static final int getRId(String key) {
		int resid = 0;
		if (Config.verbose)
			Debug.v("Core.getRId");
		try {
			resid = application.getResources().getIdentifier(key, "", packageName);
		} catch (Exception e) {
			ex(e);
		}
		return resid;
	}

	protected static final String getResString(int r) {
		if (Config.verbose)
			Debug.v("Core.getResString");
		// Id 0, the not-found result of the getR lookups, gives an empty string instead of a
		// failed resource lookup.
		return r == 0 ? "" : application.getString(r);
	}

	protected static final boolean postRunnable(Runnable r) {
		if (Config.verbose)
			Debug.v("Core.postRunnable");
		// Returns false instead of posting when Application_OnCreate has not yet created the
		// handler.
		return handler != null ? handler.post(r) : false;
	}

	protected static final boolean postRunnableDelayed(Runnable r, long dm) {
		if (Config.verbose)
			Debug.v("Core.postRunnableDelayed");
		return handler != null ? handler.postDelayed(r, dm) : false;
	}

	protected static final SharedPreferences getPreferences() {
		if (Config.verbose)
			Debug.v("Core.getPreferences");
		// Fetched lazily and then kept, so the default preferences are looked up only once.
		if (preferences == null)
			preferences = PreferenceManager.getDefaultSharedPreferences(application);
		return preferences;
	}

	protected static final String getPrefString(String prefName,
			String defaultValue) {
		if (Config.verbose)
			Debug.v("Core.getPrefString");
		return getPreferences().getString(prefName, defaultValue);
	}

	protected static final boolean getPrefBoolean(String prefName,
			boolean defaultValue) {
		if (Config.verbose)
			Debug.v("Core.getPrefBoolean");
		return getPreferences().getBoolean(prefName, defaultValue);
	}

	protected static final int getPrefInt(String prefName, int defaultValue) {
		if (Config.verbose)
			Debug.v("Core.getPrefInt");
		return getPreferences().getInt(prefName, defaultValue);
	}

	protected static final long getPrefLong(String prefName, long defaultValue) {
		if (Config.verbose)
			Debug.v("Core.getPrefLong");
		return getPreferences().getLong(prefName, defaultValue);
	}

	protected static final float getPrefFloat(String prefName,
			float defaultValue) {
		if (Config.verbose)
			Debug.v("Core.getPrefFloat");
		return getPreferences().getFloat(prefName, defaultValue);
	}

	protected static final void setPrefString(String prefName,
			String prefValue) {
		if (Config.verbose)
			Debug.v("Core.setPrefString");
		// commit writes synchronously, and each setter writes one key at a time.
		SharedPreferences.Editor ed = getPreferences().edit();
		ed.putString(prefName, prefValue);
		ed.commit();
	}

	protected static final void setPrefBoolean(String prefName,
			boolean prefValue) {
		if (Config.verbose)
			Debug.v("Core.setPrefBoolean");
		SharedPreferences.Editor ed = getPreferences().edit();
		ed.putBoolean(prefName, prefValue);
		ed.commit();
	}

	protected static final void setPrefInt(String prefName, int prefValue) {
		if (Config.verbose)
			Debug.v("Core.setPrefInt");
		SharedPreferences.Editor ed = getPreferences().edit();
		ed.putInt(prefName, prefValue);
		ed.commit();
	}

	protected static final void setPrefFloat(String prefName, float prefValue) {
		if (Config.verbose)
			Debug.v("Core.setPrefFloat");
		SharedPreferences.Editor ed = getPreferences().edit();
		ed.putFloat(prefName, prefValue);
		ed.commit();
	}

	protected static final void setPrefLong(String prefName, long prefValue) {
		if (Config.verbose)
			Debug.v("Core.setPrefLong");
		SharedPreferences.Editor ed = getPreferences().edit();
		ed.putLong(prefName, prefValue);
		ed.commit();
	}

	private static final void loadAppInfo() {
		if (Config.verbose)
			Debug.v("Core.setPrefLong");
		try {
			// Build.VERSION.SDK holds the level as a string; a parse failure lands in the catch
			// and leaves all the fields below at their defaults.
			androidSDKVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
			packageName = application.getPackageName();
			PackageManager pm = application.getPackageManager();
			// GET_META_DATA is needed so that the manifest meta-data is loaded into ai for
			// BundleEx.
			ApplicationInfo ai = pm.getApplicationInfo(packageName,
					PackageManager.GET_META_DATA);
			PackageInfo pi = pm.getPackageInfo(packageName, 0);

			BundleEx bd = new BundleEx(ai);
			versionName = pi.versionName;
			versionCode = pi.versionCode;
			// True for debuggable builds.
			androidDebug = ((ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

			metaIsAmazon = bd.gb("IS_AMAZON", false);
			metaAmazonKey = bd.gs("AMAZON_KEY", null);
			metaGoogleTV = bd.gb("GOOGLE_TV", false);
			metaBugReport = bd.gb("BUG_REPORT", false);
			metaLockScreen = bd.gb("LOCK_SCREEN", false);
			metaNoFullScreen = bd.gb("NOFULLSCREEN", false);
			metaNoKeepScreen = bd.gb("NOKEEPSCREEN", false);
			metaDebugLog = bd.gb("DEBUG_LOG", false);
			metaForFamilies = bd.gb("FOR_FAMILIES", false);
			metaGDPR = bd.gb("", false);
			metaFeatures = bd.gs("FEATURES", "");

			metaNearbyServiceId = bd.gs("com.google.android.gms.nearby.connection.SERVICE_ID", null);
			// Nearby counts as used whenever a service ID is declared.
			metaUseNearby = (metaNearbyServiceId != null);

			useF = metaFeatures.contains("");
			useA1 = metaFeatures.contains("");
			useA4 = metaFeatures.contains("");
			useK = metaFeatures.contains("");
			useP = metaFeatures.contains("");
			useG = metaFeatures.contains("");
			useM = metaFeatures.contains("");

			useA = useA1 || useA4;

			// Debug logging is on for debuggable builds or when DEBUG_LOG is set; verbose logging
			// and rethrowing in ex follow the same switch.
			Config.debug = androidDebug || metaDebugLog;

			Config.verbose = Config.debug;
			Config.throwError = Config.debug;

		} catch (Exception e) {
			ex(e);
		}
	}

	private static final void loadDisplayInfo() {
		if (Config.verbose)
			Debug.v("Core.loadDisplayInfo");
		WindowManager m = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
		Display display = m.getDefaultDisplay();
		// Pixel size of the default display in its current orientation.
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// Density scale factor that getDPI uses, for example 2.0 on a display at twice the
		// baseline density.
		screenDensity = metrics.density;
	}

	private static final void loadUniqueID() {
		if (Config.verbose)
			Debug.v("Core.loadUniqueID");

		String s = Settings.System.getString(application.getContentResolver(),
				Settings.System.ANDROID_ID);

		// A present ID is kept unless its lower-case form equals a DEVICE_IDS entry; a null or
		// empty ID falls back to the stored ID with the prefix emulator.
		if ((s != null) && (s.length() > 0)) {
			for (int i = 0; i < DEVICE_IDS.length; i++) {
				if (s.toLowerCase().equals(DEVICE_IDS[i])) {
					s = getPrefUID(DEVICE_IDS[i]);
					break;
				}
			}
		} else
			s = getPrefUID("emulator");

		uniqueID = s;
	}

	private static final String getPrefUID(String s) {
		if (Config.verbose)
			Debug.v("Core.getPrefUID");
		String id = getPrefString("MMUID", null);

		// Created once and stored under MMUID; later calls return the stored value whatever prefix
		// they pass, so the first prefix is the one kept.
		if ((id == null) || (id.length() <= 0)) {
			// For example, the prefix emulator, then a slash, then a random UUID.
			id = s + "/" + UUID.randomUUID().toString();
			setPrefString("MMUID", id);
		}

		return id;
	}


	public static final boolean isTablet() {
		boolean tablet = false;
		// Any failure, including a missing activity, leaves the answer false.
		try {
			DisplayMetrics dm = activity.getResources().getDisplayMetrics();
			// Converts each side to inches as pixels divided by dpi: 1080 px at 420 dpi is about
			// 2.57 and 1920 px about 4.57, giving a 5.24-inch diagonal, so not a tablet; 6 inches
			// or more counts as one.
			float screenWidth = dm.widthPixels / dm.xdpi;
			float screenHeight = dm.heightPixels / dm.ydpi;
			double screenDiagonal = Math.sqrt(screenWidth * screenWidth
					+ screenHeight * screenHeight);
			tablet = screenDiagonal >= 6.0;

		} catch (Throwable t) {

		}

		return tablet;
	}

	/**
	 * XORs the text bytes with the device ID bytes, cycling through the key, then Base64-encodes
	 * the result; with a 3-byte key, text byte 4 reuses key byte 1.
	 */
	public static final String kryp(String text) {
		if (Config.verbose)
			Debug.v("");
		return Trashcan.base64Encode(Trashcan.XorEncrypt(text,
				Trashcan.getDeviceID(application)));
	}

	public static final String dkryp(String text) {
		if (Config.verbose)
			Debug.v("");
		// Reverses kryp: Base64-decodes, then XORs with the same device ID, which restores the
		// bytes because XOR with the same key twice cancels out. It only round-trips on the device
		// and preference store that produced the text.
		return Trashcan.XorDecrypt(Trashcan.base64Decode(text),
				Trashcan.getDeviceID(application));
	}


	public static final boolean HasPermission(final String permission) {
		// checkCallingOrSelfPermission grants when either the calling process or this one holds
		// the permission.
		return application.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static final boolean HasVibratePermission() {
		return HasPermission("android.permission.VIBRATE");
	}

	/**
	 * Helpers behind kryp and dkryp: Base64 in both directions, cyclic XOR, and the device key
	 * they share.
	 */
	private static class Trashcan {
		private static final char[] charTab = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
				.toCharArray();

		/**
		 * Base64 Encode
		 */
		private static final String base64Encode(byte[] b) {

			// Sized near the output length; a line break is added after every 15 groups, that is
			// every 60 characters.
			StringBuffer buf = new StringBuffer(b.length * 3 / 2);
			int len = b.length;
			int i = 0;
			int n = 0;
			int d;
			int end = len - 3;
			// Takes whole 3-byte groups; for 5 bytes one group runs, which leaves 2 bytes for the
			// tail.
			while (i <= end) {
				d = (((b[i] & 0xFF) << 16) | ((b[i + 1] & 0xFF) << 8) | (b[i + 2] & 0xFF));
				buf.append(charTab[(d >> 18) & 0x3F]);
				buf.append(charTab[(d >> 12) & 0x3F]);
				buf.append(charTab[(d >> 6) & 0x3F]);
				buf.append(charTab[d & 0x3F]);
				i += 3;

				// n counts groups since the last break, and the check fires on the fifteenth
				// group.
				if (n++ >= 14) {
					n = 0;
					buf.append("\r\n");
				}
			}
			// Two leftover bytes give three characters and one '=', one leftover byte gives two
			// characters and '=='; so 4 bytes encode to 8 characters.
			if (i == len - 2) {
				d = (((b[i] & 0xFF) << 16) | ((b[i + 1] & 0xFF) << 8));
				buf.append(charTab[(d >> 18) & 0x3F]);
				buf.append(charTab[(d >> 12) & 0x3F]);
				buf.append(charTab[(d >> 6) & 0x3F]);
				buf.append("=");
			} else if (i == len - 1) {
				d = ((b[i] & 0xFF) << 16);
				buf.append(charTab[(d >> 18) & 0x3F]);
				buf.append(charTab[(d >> 12) & 0x3F]);
				buf.append("==");
			}
			return buf.toString();
		}

		/**
		 * Base 64 Decode
		 */
		private static final byte[] base64Decode(String s) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int i = 0;
			int len = s.length();
			while (true) {
				// Skips spaces and control characters, including the line breaks that base64Encode
				// inserts.
				while (i < len && s.charAt(i) <= ' ') {
					i++;
				}
				if (i == len) {
					break;
				}
				// Packs four characters into a 24-bit value; '=' decodes as 0.
				int tri = (decode(s.charAt(i)) << 18)
						+ (decode(s.charAt(i + 1)) << 12)
						+ (decode(s.charAt(i + 2)) << 6)
						+ (decode(s.charAt(i + 3)));

				bos.write((tri >> 16) & 255);
				// Padding ends the input: '=' in the third position keeps one byte of the group,
				// '=' in the fourth keeps two.
				if (s.charAt(i + 2) == '=') {
					break;
				}
				bos.write((tri >> 8) & 255);
				if (s.charAt(i + 3) == '=') {
					break;
				}
				bos.write(tri & 255);
				i += 4;
			}
			return bos.toByteArray();
		}

		/**
		 * Maps the alphabet back to 0 to 63: 'A' is 0, 'a' is 26, '0' is 52, '+' is 62 and '/' is
		 * 63; any other character gives 0.
		 */
		private static final int decode(char c) {
			if (c >= 'A' && c <= 'Z') {
				return c - 65;
			} else if (c >= 'a' && c <= 'z') {
				return c - 97 + 26;
			} else if (c >= '0' && c <= '9') {
				return c - 48 + 26 + 26;
			} else {
				switch (c) {
				case '+':
					return 62;
				case '/':
					return 63;
				case '=':
					return 0;
				}
			}
			return 0;
		}

		/**
		 * XOR
		 */
		private static final byte[] XorEncrypt(String str, String key) {
			// Uses the platform default charset for both text and key, and XORs byte i with key
			// byte i modulo the key length.
			byte[] d = str.getBytes();
			byte[] k = key.getBytes();

			int j = 0;
			for (int i = 0; i < d.length; i++) {
				d[i] ^= k[j];
				j = (j + 1) % k.length;
			}
			return d;
		}

		/**
		 * Decrypt Xor
		 */
		private static final String XorDecrypt(byte[] str, String key) {
			// Changes the passed array in place before building the string with the default
			// charset.
			byte[] d = str;
			byte[] k = key.getBytes();

			int j = 0;
			for (int i = 0; i < d.length; i++) {
				d[i] ^= k[j];
				j = (j + 1) % k.length;
			}
			return new String(d);
		}

		/**
		 * Get Device ID
		 */
		private static final String getDeviceID(Context c) {
			// ANDROID_ID is the key unless it is null or matches one of the listed values, in
			// which case a random ID stored under DIDBIS is used, created the first time it is
			// needed.
			String did;
			try {
				did = Settings.System.getString(c.getContentResolver(),
						Settings.System.ANDROID_ID);

				// A null ID takes the stored value or, on first use, creates and stores emulator/
				// followed by a random UUID.
				if(did==null){
					did = getDIDPref(c);
					if(did.equals("")||did==null){
						did="emulator" + "/" + UUID.randomUUID().toString();
						setDIDPref(c, did);
					}
				}
				else if (did.toLowerCase().equals("")){
					did = getDIDPref(c);
					if(did.equals("")||did==null){
						did="" + "" + UUID.randomUUID().toString();
						setDIDPref(c, did);
					}
				}
				else if (did.toLowerCase().equals(""))
				{
					did = getDIDPref(c);
					if(did.equals("")||did==null){
						did=""+"" + UUID.randomUUID().toString();
						setDIDPref(c, did);
					}
				}
				else if(did.toLowerCase().equals(""))
				{
					did = getDIDPref(c);
					if(did.equals("")||did==null){
						did=""+"" + UUID.randomUUID().toString();
						setDIDPref(c, did);
					}
				}
				else if(did.toLowerCase().equals(""))
				{
					did = getDIDPref(c);
					if(did.equals("")||did==null){
						did=""+"" + UUID.randomUUID().toString();
						setDIDPref(c, did);
					}
				}
				else if(did.toLowerCase().equals("emulator"))
				{
					// The literal emulator ID is replaced the same way, but with the prefix
					// Emulator/.
					did = getDIDPref(c);
					if(did.equals("")||did==null){
						did="Emulator" + "/" + UUID.randomUUID().toString();
						setDIDPref(c, did);
					}
				}
			} catch (Exception e) {
				// Any failure while reading or storing gives an empty key.
				did = "";
				e.printStackTrace();
			}

			return did;
		}

		private static final String getDIDPref(Context c) {
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(c);
			// Kept in the same default preferences as the MMUID value, under a separate key.
			return settings.getString("DIDBIS","");
		}

		private static final void setDIDPref(Context c,String DeviceId) {
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(c);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("DIDBIS", DeviceId);
			// commit writes synchronously.
			editor.commit();

		}
	}
}
