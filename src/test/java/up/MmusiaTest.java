/*
 * Exercises the MMUSIA promotion and rating features through the plugin's Mmusia bridge inside a
 * Robolectric PluginActivity. Results are read from UnityPlayer.messages, the latest AlertDialog,
 * started intents and shared preferences. Manifest meta-data is edited in the shadow package info
 * before the activity or Core.Application_OnCreate reads it. tearDown restores the meta-data and
 * the default locale because both outlive a test, and setUp nulls Core.preferences and MMUSIA.api
 * so each test loads them afresh.
 */
package up;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.jalreto.mmusia.MMUSIA;
import com.jalreto.mmusia.activities.MMUSIAMoreGamesActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;

/** Jobs 18 and 19: cross-promotion, about box, ask for a rating. */
@RunWith(RobolectricTestRunner.class)
public class MmusiaTest {
	private static final String CLICK = "MMUSIAAppOfTheDayClick_";
	private Application app;
	private Bundle meta;
	private Locale locale;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// This is the live meta-data Bundle, so edits here are what the plugin reads when it next
		// starts.
		meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("up.game").applicationInfo.metaData;
		UnityPlayer.messages.clear();
		Core.preferences = null;
		MMUSIA.api = null;
		locale = Locale.getDefault();
	}

	@After
	public void tearDown() {
		// job18 removes this key, so the value the other tests expect is put back.
		meta.putString("MMUSIA_REF_COM", "plugin");
		meta.remove("IS_AMAZON");
		Locale.setDefault(locale);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private PluginActivity start() {
		PluginActivity a = Robolectric.buildActivity(PluginActivity.class).setup().get();
		idle();
		return a;
	}

	private static String last(String method) {
		// Only the most recent message is checked; it must begin with the method name, and the
		// rest is returned trimmed.
		String m = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
		assertTrue(m, m.startsWith(method));
		return m.substring(method.length()).trim();
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String opened(Activity a) {
		return shadowOf(a).getNextStartedActivity().getDataString();
	}

	private static MMUSIA.Game game(String id) {
		// Matches on the id as text, and throws if no loaded game has it.
		for (MMUSIA.Game g : MMUSIA.api.games)
			if (String.valueOf(g.id).equals(id))
				return g;
		throw new AssertionError(id);
	}

	private static <T extends View> T find(View v, Class<T> c) {
		// Depth-first search that returns the first view of the class, or null.
		if (c.isInstance(v))
			return c.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), c);
				if (t != null)
					return t;
			}
		return null;
	}

	@Test
	public void job18_crossPromotion() throws Exception {
		meta.remove("MMUSIA_REF_COM");
		try {
			start();
			fail();
		} catch (RuntimeException e) {
			Throwable t = e;
			// Robolectric wraps the failure from the activity's creation, so the cause chain is
			// walked down to the PluginException.
			while (!(t instanceof PluginException))
				t = t.getCause();
			assertEquals("MMUSIA_REF_COM not found !!", t.getMessage());
		}
		meta.putString("MMUSIA_REF_COM", "plugin");
		PluginActivity a = start();

		Mmusia.sendAppOfTheDay();
		idle();
		// Four fields are separated by the section sign: name, asset path, game id and store URL.
		String[] f = last("Mmusia_AppOfTheDayReady").split("\u00A7");
		assertEquals(4, f.length);
		MMUSIA.Game g = game(f[2]);
		assertEquals(g.name, f[0]);
		// The asset path must open and yield at least one byte.
		assertTrue(app.getAssets().open(f[1]).read() >= 0);
		assertEquals("market://details?id=" + g.packageName, f[3]);

		// Only the known id is stored, as a count of 1 under CLICK plus the id; "abc" adds no key.
		Mmusia.logAppOfDayClick(f[2]);
		Mmusia.logAppOfDayClick("abc");
		idle();
		int clicks = 0;
		for (String k : a.getSharedPreferences("up.game", 0).getAll().keySet())
			if (k.startsWith(CLICK))
				clicks++;
		assertEquals(1, clicks);
		assertEquals(1, a.getSharedPreferences("up.game", 0).getInt(CLICK + f[2], 0));

		Mmusia.showNews();
		AlertDialog news = dialog();
		assertTrue(news.isShowing());
		assertTrue(shadowOf(news).getMessage().toString().startsWith(g.name));
		news.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(f[3], opened(a));

		Mmusia.showOtherGames();
		AlertDialog others = dialog();
		assertNotSame(news, others);
		// One item per loaded game; clicking item 1 opens games.get(1) in the store.
		assertEquals(3, shadowOf(others).getItems().length);
		shadowOf(others).clickOnItem(1);
		idle();
		assertEquals("market://details?id=" + MMUSIA.api.games.get(1).packageName, opened(a));

		Mmusia.showMoreGames();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(MMUSIAMoreGamesActivity.class.getName(), i.getComponent().getClassName());
		Activity more = Robolectric.buildActivity(MMUSIAMoreGamesActivity.class, i).setup().get();
		ListView list = find(more.getWindow().getDecorView(), ListView.class);
		assertEquals(3, list.getAdapter().getCount());
		// Position 2 in the list opens the third game's store page from the more-games activity.
		list.performItemClick(null, 2, 0);
		assertEquals("market://details?id=" + MMUSIA.api.games.get(2).packageName, opened(more));

		Mmusia.showAbout("About", "<a href=\"close://\">OK</a>");
		idle();
		AlertDialog about = dialog();
		WebView web = find(about.getWindow().getDecorView(), WebView.class);
		assertEquals("<a href=\"close://\">OK</a>", shadowOf(web).getLastLoadDataWithBaseURL().data);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "close://");
		assertFalse(about.isShowing());
	}

	@Test
	public void promotionFollowsStoreLanguageAndLoadState() {
		// Nothing loaded yet: the sentinel, no dialog, and the more-games screen closes.
		idle();
		MMUSIA.api = null;
		Mmusia.sendAppOfTheDay();
		idle();
		assertEquals("NOAPPOFDAY", last("Mmusia_AppOfTheDayReady"));
		Mmusia.showNews();
		Mmusia.showOtherGames();
		assertNull(dialog());
		// Built without extras and with nothing loaded, the more-games activity finishes at once.
		assertTrue(Robolectric.buildActivity(MMUSIAMoreGamesActivity.class).setup().get().isFinishing());

		meta.putBoolean("IS_AMAZON", true);
		Locale.setDefault(Locale.FRANCE);
		Core.Application_OnCreate((PluginApplication) app);
		PluginActivity a = start();
		assertEquals("Le jeu du jour", MMUSIA.api.titleNews);
		assertTrue(MMUSIA.api.appodayUrl.startsWith("amzn://apps/android?p="));
		Mmusia.showOtherGames();
		shadowOf(dialog()).clickOnItem(0);
		idle();
		assertEquals("amzn://apps/android?p=" + MMUSIA.api.games.get(0).packageName, opened(a));
	}

	@Test
	public void job19_askForRating() {
		PluginActivity a = start();
		// The first ten calls show no dialog; the eleventh does.
		for (int i = 0; i < 10; i++) {
			Mmusia.startAsk4Rate();
			idle();
		}
		assertNull(dialog());
		Mmusia.startAsk4Rate();
		idle();
		AlertDialog d = dialog();
		assertTrue(d.isShowing());
		assertEquals("Rate Plugin Game", shadowOf(d).getTitle().toString());
		assertTrue(((TextView) d.findViewById(4112)).getText().toString().contains("enjoy Plugin Game,"));
		// The plugin's dialog views are found by fixed ids. Clicking 4128 sends the yes message
		// and opens this app's store page.
		d.findViewById(4128).performClick();
		assertFalse(d.isShowing());
		assertEquals("Mmusia_onAsk4RateClickYes", UnityPlayer.messages.get(UnityPlayer.messages.size() - 1));
		assertEquals("market://details?id=up.game", opened(a));
		// After yes, the never-ask flag is stored, so showAsk4Rate adds no dialog and the latest
		// is still d.
		assertTrue(Core.getPrefBoolean("prefAsk4RateNeverAskAgain", false));
		Mmusia.showAsk4Rate();
		idle();
		assertSame(d, dialog());
	}

	@Test
	public void ratingLaterNeverAgainAndEveryTen() {
		start();
		// 20 games and one ten asked: due again; 25 games and two asked: not due.
		Core.setPrefInt("prefGameCount", 20);
		Core.setPrefInt("prefAskedMarketCount", 1);
		Mmusia.startAsk4Rate();
		idle();
		AlertDialog d = dialog();
		// Showing the dialog raised both counts by one.
		assertEquals(2, Core.getPrefInt("prefAskedMarketCount", 0));
		assertEquals(21, Core.getPrefInt("prefGameCount", 0));
		// 4144 without the checkbox means later. Reading the flag with a true default proves false
		// was written.
		d.findViewById(4144).performClick();
		assertEquals("Mmusia_onAsk4RateClickLater", UnityPlayer.messages.get(UnityPlayer.messages.size() - 1));
		assertFalse(Core.getPrefBoolean("prefAsk4RateNeverAskAgain", true));

		Core.setPrefInt("prefGameCount", 25);
		Mmusia.startAsk4Rate();
		idle();
		// Not due, so no new dialog appears.
		assertSame(d, dialog());

		// showAsk4Rate shows the dialog whatever the counts.
		Mmusia.showAsk4Rate();
		idle();
		AlertDialog d2 = dialog();
		assertNotSame(d, d2);
		((CheckBox) d2.findViewById(4160)).setChecked(true);
		d2.findViewById(4144).performClick();
		assertEquals("Mmusia_onAsk4RateClickNeverAgain", UnityPlayer.messages.get(UnityPlayer.messages.size() - 1));
		Mmusia.showAsk4Rate();
		idle();
		assertSame(d2, dialog());
	}
}
