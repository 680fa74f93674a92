/*
 * Tests Core's static helpers once PluginActivity has started. The helpers covered are the screen
 * flags read from the manifest, device and app facts, the intents behind toast, browser, store
 * page, mail and share, the kryp/dkryp round trip, and the local alert store. Most calls work on
 * the current activity or application, so tests start the activity and idle the main looper first.
 * meta() instead edits package meta-data and reruns Core.Application_OnCreate, so the change
 * applies to the next start. Results come from Robolectric shadows and from the Base64 record that
 * Core.loadAlerts sends through UnityPlayer.messages.
 */
package up;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Jobs 1 to 5: the start, device facts, screen helpers, obfuscation, local alerts. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		UnityPlayer.messages.clear();
	}

	private PluginActivity start() {
		PluginActivity a = Robolectric.buildActivity(PluginActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** Sets meta-data as the manifest would hold it, then boots the application again. */
	private void meta(String key, boolean value) {
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("up.game").applicationInfo.metaData.putBoolean(key, value);
		Core.Application_OnCreate((PluginApplication) app);
	}

	private Intent started() {
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void startReadsManifestAndSetsTheScreen() {
		assertTrue(app instanceof PluginApplication);
		PluginActivity a = start();
		assertEquals("1.28", Core.versionName);
		View decor = a.getWindow().getDecorView();
		assertTrue(decor.getKeepScreenOn());
		// By default show-when-locked is off, while keep-screen-on and all three immersive bits
		// are on.
		assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		int immersive = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		assertEquals(immersive, decor.getSystemUiVisibility() & immersive);
	}

	@Test
	public void metaDataSwitchesScreenFlags() {
		// Each call reruns start-up, but the meta-data persists, so all three flags are set when
		// the activity starts.
		meta("LOCK_SCREEN", true);
		meta("NOKEEPSCREEN", true);
		meta("NOFULLSCREEN", true);
		PluginActivity a = start();
		assertFalse(a.getWindow().getDecorView().getKeepScreenOn());
		assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
		assertEquals(0, a.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
	}

	@Test
	public void deviceAndAppFacts() {
		start();
		assertEquals("up.game", Core.getPackageName());
		assertEquals("1.28", Core.getAppVersionName());
		assertEquals(128, Core.getAppVersionCode());
		assertEquals(35, Core.getAndroidSDKVersion());
		assertEquals(app, Core.getApplication());
		float density = app.getResources().getDisplayMetrics().density;
		assertEquals(density, Core.getScreenDensity(), 0.001f);
		// getDPI scales by the screen density: 10 at density 2.0 gives 20.
		assertEquals(10 * density, Core.getDPI(10), 0.001f);
		String id = Core.getUniqueID();
		assertTrue(id, id.startsWith("emulator/"));
		assertTrue(Core.UseNearby());
		assertFalse(Core.IsAmazon());
		assertFalse(Core.IsGoogleTV());
		// No permission has been granted here, so this is false, while the vibrate check becomes
		// true once it is granted.
		assertFalse(Core.HasPermission("android.permission.CAMERA"));
		shadowOf(app).grantPermissions("android.permission.VIBRATE");
		assertTrue(Core.HasVibratePermission());
		assertFalse(Core.HasFacebookApp());
		// Installing a package with the name HasFacebookApp looks for turns its answer from false
		// to true.
		PackageInfo fb = new PackageInfo();
		fb.packageName = "com.facebook.katana";
		shadowOf(app.getPackageManager()).installPackage(fb);
		assertTrue(Core.HasFacebookApp());
	}

	@Test
	public void uniqueIdIsKeptAcrossStarts() {
		start();
		String id = Core.getUniqueID();
		// Running start-up again keeps the same id instead of making a new one.
		Core.Application_OnCreate((PluginApplication) app);
		assertEquals(id, Core.getUniqueID());
	}

	@Test
	public void screenHelpersStartTheirIntents() {
		PluginActivity a = start();
		Core.showToast("hello");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("hello", ShadowToast.getTextOfLatestToast());

		Core.showBrowser("http://localhost/page");
		Intent i = started();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(Uri.parse("http://localhost/page"), i.getData());

		Core.showGooglePlayGamePage();
		assertEquals("market://details?id=up.game", started().getDataString());

		Core.email("a@b.c", "subject", "body");
		// Mail goes through a chooser, and the wrapped intent carries the address array and the
		// body.
		Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertEquals("a@b.c", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("body", mail.getStringExtra(Intent.EXTRA_TEXT));

		Core.share("text", "subject", "caption", "http://localhost/game");
		Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text", share.getStringExtra(Intent.EXTRA_TEXT));

		Core.sharePicture("text", "subject", "caption", new byte[] { 1, 2, 3 });
		Intent pic = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/png", pic.getType());
		File f = new File(((Uri) pic.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(3, f.length());
		// A null picture starts no activity.
		Core.sharePicture("text", "subject", "caption", null);
		assertNull(started());

		a.getWindow().getDecorView().setSystemUiVisibility(0);
		// The fullscreen call is posted to the main thread, so the bit returns only after idling.
		Core.setFullScreenAsync();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotEquals(0, a.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
	}

	@Test
	public void shareGoesToFacebookWhenInstalled() {
		start();
		PackageInfo fb = new PackageInfo();
		fb.packageName = "com.facebook.katana";
		shadowOf(app.getPackageManager()).installPackage(fb);
		// With that package installed, share starts it directly rather than through a chooser,
		// with the link as the text.
		Core.share("text", "subject", "caption", "http://localhost/game");
		Intent i = started();
		assertEquals("com.facebook.katana", i.getPackage());
		assertEquals("http://localhost/game", i.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void krypThenDkrypGivesBackTheText() {
		start();
		// The text is long and includes non-ASCII characters, while "ab" covers a very short
		// input. Both must survive the round trip unchanged.
		String text = "A longer secret, long enough to wrap the encoded lines: élan 0123456789";
		String k = Core.kryp(text);
		assertNotEquals(text, k);
		assertEquals(text, Core.dkryp(k));
		assertEquals("ab", Core.dkryp(Core.kryp("ab")));
	}

	/**
	 * Holds one decoded alert as laid out in the loadAlerts record.
	 */
	private static final class Alert {
		long time;
		String title, content, trackPage;
	}

	private List<Alert> loaded() {
		UnityPlayer.messages.clear();
		Core.loadAlerts();
		String m = UnityPlayer.messages.get(0);
		assertTrue(m, m.startsWith("Core_onAlertsLoaded "));
		// Index 20 skips "Core_onAlertsLoaded" (19 characters) and its space.
		ByteBuffer b = ByteBuffer.wrap(android.util.Base64.decode(m.substring(20), 0)).order(ByteOrder.LITTLE_ENDIAN);
		List<Alert> list = new ArrayList<Alert>();
		// The record is a short count, then for each alert a long time and three length-prefixed
		// UTF-8 strings, all little-endian.
		for (int n = b.getShort(); n > 0; n--) {
			Alert a = new Alert();
			a.time = b.getLong();
			a.title = string(b);
			a.content = string(b);
			a.trackPage = string(b);
			list.add(a);
		}
		return list;
	}

	private static String string(ByteBuffer b) {
		byte[] s = new byte[b.getInt()];
		b.get(s);
		return new String(s, StandardCharsets.UTF_8);
	}

	@Test
	public void alertsAreKeptAndRaisedWhenDue() throws Exception {
		start();
		Core.clearAlerts();
		long now = System.currentTimeMillis();
		Core.addAlert(now - 1000, "Due", "Come back", "alert/due");
		Core.addAlert(now + 3600000, "Later", "Not yet", "alert/later");
		List<Alert> list = loaded();
		assertEquals(2, list.size());
		// Alerts come back in the order they were added, each with its time unchanged.
		assertEquals(now - 1000, list.get(0).time);
		assertEquals("Come back", list.get(0).content);
		assertEquals("alert/later", list.get(1).trackPage);

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Firing the next alarm raises only the due alert. It opens PluginActivity with its
		// trackPage and is then removed, leaving one alert.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("Due", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		assertEquals(PluginActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("alert/due", open.getStringExtra("trackPage"));
		assertEquals(1, loaded().size());

		// A new process reads alerts.dat back.
		Method load = PluginReceiver.class.getDeclaredMethod("loadAlerts");
		load.setAccessible(true);
		load.invoke(null);
		assertEquals("Later", loaded().get(0).title);

		// clearAlerts empties both the memory list and the file, so a reload still gives 0.
		Core.clearAlerts();
		assertEquals(0, loaded().size());
		load.invoke(null);
		assertEquals(0, loaded().size());
	}
}
