/*
 * Tests two features that Core.Application_OnCreate sets up from manifest meta-data: the crash
 * reporter and the consent dialog. Crash tests throw on a separate thread so the default
 * uncaught-exception handler receives the error, then start an activity and look for a mail
 * chooser offering the report. Consent tests run a ConsentServer, put its URL in the
 * gdpr.check_url system property, turn the check on through meta-data and poll with awaitCheck.
 * The check's answer comes in off the main thread, while the dialog and the stored preference
 * appear through the main looper. setUp and tearDown save and restore the process-wide handler,
 * the Core statics, the meta-data, the property and the server, because all of them outlive a
 * single test.
 */
package up;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import com.jalreto.mmusia.GDPR;
import com.unity3d.player.UnityPlayer;

import consent.ConsentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
	private PluginApplication app;
	private Bundle meta;
	private ConsentServer server;
	private Thread.UncaughtExceptionHandler savedHandler;

	@Before
	public void setUp() {
		UnityPlayer.messages.clear();
		savedHandler = Thread.getDefaultUncaughtExceptionHandler();
		// Core.errorReporter is static, so a reporter left by an earlier test would otherwise be
		// found here.
		Core.errorReporter = null;
		app = (PluginApplication) RuntimeEnvironment.getApplication();
		meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("up.game").applicationInfo.metaData;
	}

	@After
	public void tearDown() throws Exception {
		// The default handler is process-wide, and the reporter replaces it, so the saved handler
		// must be put back.
		Thread.setDefaultUncaughtExceptionHandler(savedHandler);
		meta.remove("BUG_REPORT");
		meta.remove("");
		Core.errorReporter = null;
		Core.metaBugReport = false;
		Core.metaGDPR = false;
		System.clearProperty("gdpr.check_url");
		if (server != null)
			server.stop();
	}

	private PluginActivity start() {
		PluginActivity a = Robolectric.buildActivity(PluginActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private void crash(String msg) throws InterruptedException {
		// The thread has no handler of its own, so the exception reaches the default handler. join
		// waits until that handler has finished, so the report exists before the next start.
		Thread t = new Thread(() -> {
			throw new IllegalStateException(msg);
		});
		t.start();
		t.join();
	}

	/** The SEND intent inside the chooser among the started activities, or null. */
	private Intent mail(PluginActivity a) {
		Intent send = null;
		Intent i;
		// This drains every started activity and keeps the last SEND intent wrapped in a chooser.
		// A second call therefore sees only activities started after the first.
		while ((i = shadowOf(a).getNextStartedActivity()) != null) {
			if (Intent.ACTION_CHOOSER.equals(i.getAction())) {
				Intent in = i.getParcelableExtra(Intent.EXTRA_INTENT);
				if (in != null && Intent.ACTION_SEND.equals(in.getAction()))
					send = in;
			}
		}
		return send;
	}

	private void consentOn(boolean inRegion) throws Exception {
		server = new ConsentServer(inRegion);
		System.setProperty("gdpr.check_url", server.url());
		meta.putBoolean("", true);
		Core.Application_OnCreate(app);
	}

	private int stored() {
		// Preferences named "up.game" hold GDPRConsent. It reads 0 when never answered and 1 once
		// consent is stored.
		return app.getSharedPreferences("up.game", 0).getInt("GDPRConsent", 0);
	}

	private AlertDialog consentDialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The consent dialog is recognised by its negative button text. A hidden dialog, or any
		// other dialog, yields null.
		if (d == null || !d.isShowing() || d.getButton(DialogInterface.BUTTON_NEGATIVE) == null)
			return null;
		return "Yes, I consent".equals(d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString()) ? d : null;
	}

	/** Waits for the stand-in's answer (or the given time), then runs what was posted. */
	private AlertDialog awaitCheck(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		// Each pass runs posted work and returns as soon as the dialog shows. It stops early once
		// consent is stored, which is what the outside-region case does, and waits 20 ms between
		// tries.
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (consentDialog() != null)
				return consentDialog();
			if (stored() == 1)
				break;
			Thread.sleep(20);
		}
		// A last wait and idle catch an answer posted just after the deadline. This matters for
		// the short 800 ms wait in the unreachable case.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		return consentDialog();
	}

	// Job 21
	@Test
	public void crashIsOfferedByMailAtNextStart() throws Exception {
		meta.putBoolean("BUG_REPORT", true);
		Core.Application_OnCreate(app);
		crash("boom-21");

		Intent send = mail(start());
		assertNotNull(send);
		assertEquals("message/rfc822", send.getType());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("IllegalStateException: boom-21"));
		// The report body carries the app version name as well as the exception text.
		assertTrue(text, text.contains("1.28"));

		// The report is offered once, so a second start finds no mail.
		assertNull(mail(start()));
	}

	// Job 22
	@Test
	public void consentDialogInRegionStoresConsent() throws Exception {
		consentOn(true);
		PluginActivity a = start();
		AlertDialog d = awaitCheck(5000);
		assertNotNull(d);
		// The buttons are swapped from the usual layout: positive means quit and negative means
		// consent.
		assertEquals("No, let me quit", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(d.isShowing());
		assertEquals(1, stored());
		// Consenting closes the dialog and stores 1 without finishing the activity.
		assertFalse(a.isFinishing());

		start();
		// The sleep gives the check time to answer. With consent already stored, no dialog
		// appears.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(consentDialog());
	}

	@Test
	public void reporterHandsOnAndOffersNothingWithoutReportOrFlag() throws Exception {
		List<Throwable> before = new ArrayList<>();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> before.add(e));
		meta.putBoolean("BUG_REPORT", true);
		Core.Application_OnCreate(app);
		// The reporter is installed as the default handler. With no crash yet, starting offers no
		// mail.
		assertSame(Core.errorReporter, Thread.getDefaultUncaughtExceptionHandler());
		assertNull(mail(start()));

		crash("boom-chain");
		// The earlier handler still receives the crash, so the reporter passes errors on to it.
		assertEquals(1, before.size());
		assertEquals("boom-chain", before.get(0).getMessage());

		// BUG_REPORT off: no reporter is made and a crash leaves nothing to offer.
		meta.remove("BUG_REPORT");
		Core.errorReporter = null;
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> before.add(e));
		Core.Application_OnCreate(app);
		// With BUG_REPORT removed no reporter is made, so the crash goes only to the test's
		// handler and nothing is offered.
		assertNull(Core.errorReporter);
		crash("boom-off");
		assertNull(mail(start()));
	}

	@Test
	public void quitFinishesStoresNothingAndAsksAgain() throws Exception {
		consentOn(true);
		PluginActivity a = start();
		AlertDialog d = awaitCheck(5000);
		assertNotNull(d);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Quitting finishes the activity and stores nothing, so the question stays open.
		assertTrue(a.isFinishing());
		assertEquals(0, stored());

		// Not answered yet, so it asks again; consent now tells the listener.
		List<String> heard = new ArrayList<>();
		// Because nothing was stored, showConsent asks again. Only onGDPRConsent should fire,
		// once.
		GDPR.showConsent(a, new GDPR.OnEventListener() {
			public void onGDPRConsent() { heard.add("consent"); }
			public void onGDPRQuit() { heard.add("quit"); }
		});
		AlertDialog d2 = awaitCheck(5000);
		assertNotNull(d2);
		d2.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("consent"), heard);
		assertEquals(1, stored());
	}

	@Test
	public void outsideRegionOrUnreachableShowsNothing() throws Exception {
		consentOn(false);
		start();
		assertNull(awaitCheck(5000));
		// Outside the region no dialog appears, yet consent is stored as 1, which is also what
		// ends awaitCheck early.
		assertEquals(1, stored());

		// Unreachable address: nothing shown, nothing stored.
		SharedPreferences.Editor ed = app.getSharedPreferences("up.game", 0).edit();
		// The stored answer is removed so the check runs again. Stopping the server leaves that
		// check unanswered, so nothing is shown and 0 stays.
		ed.remove("GDPRConsent").commit();
		server.stop();
		start();
		assertNull(awaitCheck(800));
		assertEquals(0, stored());
	}
}
