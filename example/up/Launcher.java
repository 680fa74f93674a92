package up;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;

import consent.ConsentServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

/**
 * The device's part of the start around the game: the consent check's loopback stand-in (in the
 * region unless -Dconsent.region=out), the wait for its answer, turning the device, a crash, and
 * the manifest's meta-data.
 */
public final class Launcher {
	private Launcher() {
	}

	/** Points the consent check at the stand-in; before the activity starts. */
	public static void consentServer() throws IOException {
		ConsentServer server = new ConsentServer(!"out".equals(System.getProperty("consent.region", "in")));
		System.setProperty("gdpr.check_url", server.url());
	}

	/**
	 * With the consent flag on and nothing stored, the check answers on its own thread: waits
	 * (3 s at most, its own time limit) until it has stored its answer or shown the dialog.
	 */
	public static void awaitConsent(Application app, int dialogs) throws InterruptedException {
		// 3500 ms: the check's own 3 s limit plus a margin.
		long end = System.currentTimeMillis() + 3500;
		// Stops at the first of: flag off, an answer stored (GDPRConsent not 0), a dialog beyond
		// the count given, or the time limit. Idling lets what the check posts to the main thread
		// run.
		while (meta(app).getBoolean("") && app.getSharedPreferences(app.getPackageName(), 0).getInt("GDPRConsent", 0) == 0
				&& ShadowDialog.getShownDialogs().size() == dialogs && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Turns the device from portrait to landscape or back; tells the screen and whether the activity stayed. */
	public static String rotate(ActivityController<PluginActivity> controller) {
		PluginActivity before = controller.get();
		// Any orientation but landscape counts as portrait, so the first turn goes to landscape.
		boolean land = before.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
		RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
		controller.configurationChange();
		// The screen size is read after configurationChange, so it is the size after the turn.
		return (land ? "landscape, " : "portrait, ") + Core.screenWidth + "x" + Core.screenHeight + " px, "
				+ (controller.get() == before ? "the same activity" : "a new activity");
	}

	/** An exception with this text that nothing catches, on a new thread. */
	public static void crash(final String text) throws InterruptedException {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				throw new RuntimeException(text);
			}
		});
		t.start();
		// Joined so the crash and anything its handler prints finish before the next line.
		t.join();
	}

	/**
	 * Sets a meta-data value (true and false as booleans) and runs the application's onCreate again
	 * in the same process: what an earlier run installed (a crash handler) stays.
	 */
	public static void meta(Application app, String key, String value) {
		// Only lowercase true and false become booleans; True stays a string.
		if (value.equals("true") || value.equals("false"))
			meta(app).putBoolean(key, Boolean.parseBoolean(value));
		else
			meta(app).putString(key, value);
		app.onCreate();
	}

	private static Bundle meta(Application app) {
		// The package manager's own record, so changes show to later reads of the meta-data.
		return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
	}
}
