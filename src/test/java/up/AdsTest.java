/*
 * Robolectric tests that drive the ad bridge through Adskit's static calls on a PluginActivity
 * built by an ActivityController. Each test starts the activity, adds banners, interstitials or
 * videos, and then runs the main looper with idle so the posted work is applied. It then checks
 * the views through AdManager and the Adskit_ messages recorded in UnityPlayer.messages. setUp
 * clears those messages and tearDown pauses, stops and destroys the activity.
 */
package up;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.mopub.mobileads.MoPubView;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 6 to 8: banners, interstitials, reward videos. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	/**
	 * Each position combines a vertical and a horizontal part, which AdManager.hook reads with
	 * separate masks.
	 */
	private static final int TOP_CENTER = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
	private static final int BOTTOM_RIGHT = Gravity.BOTTOM | Gravity.RIGHT;
	private Application app;
	private ActivityController<PluginActivity> controller;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		UnityPlayer.messages.clear();
	}

	@After
	public void tearDown() {
		// JUnit makes a new instance per test, so controller is null when a test failed before
		// calling start.
		if (controller != null)
			controller.pause().stop().destroy();
	}

	private PluginActivity start() {
		controller = Robolectric.buildActivity(PluginActivity.class).setup();
		// setup runs the activity through create, start and resume; idle then runs the work those
		// steps posted to the main looper.
		idle();
		return controller.get();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private AdLayout_Hub hub(int index) {
		// AdManager holds an AdLayout_Hub per index, and its getAdLayout gives the provider's own
		// layout.
		return (AdLayout_Hub) AdManager.get(index);
	}

	/** The ad messages heard since the last call. */
	private List<String> heard() {
		List<String> m = new ArrayList<String>();
		for (String s : UnityPlayer.messages)
			if (s.startsWith("Adskit_"))
				m.add(s);
		// Clearing after reading makes each call report only what came after the previous one;
		// calling it and ignoring the result discards earlier messages.
		UnityPlayer.messages.clear();
		return m;
	}

	@Test
	public void bannersArePlacedShownMovedAndMeasured() {
		start();
		// Provider 1 gives the debug placeholder and provider 3 gives MoPub. Indexes follow the
		// order of adding, so these banners are 0 and 1.
		Adskit.addAdView("debug-top", 1, 1, TOP_CENTER);
		Adskit.addAdView("mopub-unit", 3, 2, BOTTOM_RIGHT);
		// Keywords set before the looper runs still reach the MoPub view, as checked further down.
		Adskit.setKeywords(1, "sport,cars");
		idle();
		RelativeLayout layout = Adskit.layout;
		AdLayout_Hub top = hub(0), bottom = hub(1);
		assertSame(layout, top.getParent());
		assertSame(layout, bottom.getParent());
		// Newly added banners stay GONE until showAds is called.
		assertEquals(View.GONE, top.getVisibility());
		assertEquals(View.GONE, bottom.getVisibility());
		assertTrue(top.getAdLayout() instanceof AdLayout_Debug);
		assertTrue(bottom.getAdLayout() instanceof AdLayout_MoPub);
		assertEquals("debug-top", ((TextView) ((AdLayout_Debug) top.getAdLayout()).getChildAt(0)).getText().toString());

		Adskit.showAds(0);
		Adskit.showAds(1);
		idle();
		assertEquals(View.VISIBLE, top.getVisibility());
		assertEquals(View.VISIBLE, bottom.getVisibility());
		// Type 1 is 320 by 50 dp, truncated to pixels; at density 1.5 that is 480 by 75.
		int px = (int) (320 * Core.screenDensity), ph = (int) (50 * Core.screenDensity);
		assertEquals(px, Adskit.getAdWidth(0));
		assertEquals(ph, Adskit.getAdHeight(0));
		assertEquals(0, top.getTop());
		// A horizontally centred banner sits at half the leftover width; a 1080 px layout and a
		// 480 px banner give a left of 300.
		assertEquals((layout.getWidth() - px) / 2, top.getLeft());
		assertEquals(layout.getHeight(), bottom.getBottom());
		assertEquals(layout.getWidth(), bottom.getRight());
		MoPubView mopub = (MoPubView) ((AdLayout_MoPub) bottom.getAdLayout()).getChildAt(0);
		assertEquals("sport,cars", mopub.getKeywords());

		Adskit.hideAds(0);
		// moveAds removes the banner and adds it again. It keeps index 1 because that emptied slot
		// is the first free one, and a banner moved while shown stays shown.
		Adskit.moveAds(1, Gravity.TOP | Gravity.LEFT);
		idle();
		assertEquals(View.GONE, top.getVisibility());
		assertSame(top, AdManager.get(0));
		assertSame(bottom, AdManager.get(1));
		assertEquals(View.VISIBLE, bottom.getVisibility());
		assertEquals(0, bottom.getTop());
		assertEquals(0, bottom.getLeft());

		// An unknown index does nothing.
		Adskit.showAds(5);
		Adskit.hideAds(-1);
		Adskit.requeryAds(9);
		Adskit.moveAds(9, BOTTOM_RIGHT);
		Adskit.setKeywords(9, "x");
		idle();
		// Index 2 was never given, and the calls above added nothing to the layout.
		assertNull(AdManager.get(2));
		assertEquals(0, Adskit.getAdWidth(9));
		assertEquals(0, Adskit.getAdHeight(-1));
		assertEquals(2, layout.getChildCount());
	}

	@Test
	public void floatingBannerFollowsTheLifecycleIntoANewActivity() {
		start();
		// The x,y overload leaves adPos at NO_GRAVITY, so hook adds no rule and only the margins
		// place the ad.
		Adskit.addAdView("admob-unit", 2, 2, 10, 20);
		Adskit.addAdView("debug-float", 1, 1, 30, 40);
		Adskit.addAdView("amazon-unit", 4, 2, 10, 20);
		Adskit.addAdView("fb-unit", 5, 2, 10, 20);
		idle();
		AdLayout_Hub ad = hub(0);
		AdLayout_AdMobMediation admob = (AdLayout_AdMobMediation) ad.getAdLayout();
		assertEquals(Gravity.NO_GRAVITY, ad.adPos);
		for (int i = 0; i < 4; i++)
			Adskit.showAds(i);
		idle();
		AdView view = (AdView) admob.getChildAt(0);
		// The network views of AdMob, Amazon and Facebook land at x,y in the banners' layout.
		int[] base = new int[2], at = new int[2];
		// Positions are measured from the layout's own origin, so the window and status-bar
		// offsets cancel out.
		Adskit.layout.getLocationInWindow(base);
		for (int i : new int[] { 0, 2, 3 }) {
			hub(i).getAdLayout().getChildAt(0).getLocationInWindow(at);
			assertEquals("banner " + i, Arrays.asList(10, 20), Arrays.asList(at[0] - base[0], at[1] - base[1]));
		}
		View placeholder = ((AdLayout_Debug) hub(1).getAdLayout()).getChildAt(0);
		// The placeholder takes x and y as raw pixel margins, with no centring.
		assertEquals(30, placeholder.getLeft());
		assertEquals(40, placeholder.getTop());
		// The height reported includes the top margin: 40 plus 50 dp, which is 115 at density 1.5.
		assertEquals(40 + (int) (50 * Core.screenDensity), Adskit.getAdHeight(1));

		// A rotation reaches the same activity (the manifest's configChanges), Core reads the new
		// screen, and every banner hears it: the smart banner is built again at the new width, and
		// the smart banners at x,y (indexes 5 to 8, providers 2 to 5) land at x,y again.
		Adskit.addAdView("smart", 3, 5, Gravity.BOTTOM);
		Adskit.showAds(4);
		for (int p = 2; p <= 5; p++) {
			Adskit.addAdView("smart-xy", p, 5, 10, 20);
			// Indexes 0 to 4 are taken, so provider p's banner lands at p + 3, from 5 for provider
			// 2 to 8 for provider 5.
			Adskit.showAds(p + 3);
		}
		idle();
		View smart = hub(4).getAdLayout().getChildAt(0);
		PluginActivity before = controller.get();
		int width = Core.screenWidth;
		// The +land qualifier switches the device to landscape, so the screen becomes wider.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		// The same activity object shows that the rotation did not recreate the activity.
		assertSame(before, controller.get());
		assertTrue(Core.screenWidth > width);
		idle();
		assertTrue(hub(4).getAdLayout().getChildAt(0) != smart);
		assertEquals(Core.screenWidth, hub(4).getAdLayout().getChildAt(0).getWidth());
		assertEquals(Core.screenWidth, Adskit.getAdWidth(4));
		// Only smart banners are rebuilt; the fixed-size AdMob view keeps its object.
		assertSame(view, admob.getChildAt(0));
		Adskit.layout.getLocationInWindow(base);
		for (int i = 5; i <= 8; i++) {
			hub(i).getAdLayout().getChildAt(0).getLocationInWindow(at);
			assertEquals("banner " + i, Arrays.asList(10, 20), Arrays.asList(at[0] - base[0], at[1] - base[1]));
		}

		// Pause takes the ad out, resume requests it again since it is shown.
		controller.pause();
		// No children means the AdView was detached from its layout during the pause.
		assertEquals(0, admob.getChildCount());
		controller.resume();
		assertSame(view, admob.getChildAt(0));

		// A hidden banner is not requested again on resume.
		Adskit.hideAds(0);
		idle();
		controller.pause().resume();
		assertEquals(0, admob.getChildCount());

		// A destroyed banner is not reused: the activity made again starts with none, and the
		// banner the game adds again takes index 0.
		controller.pause().stop().destroy();
		// Destroy detaches the banner from the layout as well as dropping it from the list.
		assertNull(ad.getParent());
		start();
		assertNull(AdManager.get(0));
		Adskit.addAdView("admob-unit", 2, 2, 10, 20);
		idle();
		// The new banner is a new object, not the destroyed one.
		assertTrue(hub(0) != ad);
		assertSame(Adskit.layout, hub(0).getParent());
	}

	@Test
	public void interstitialLoadsShowsAndCloses() {
		start();
		Adskit.addInterstitialAd("inter-unit");
		Adskit.showInterstitialAd(0);
		idle();
		// Showing before any preload emits nothing.
		assertEquals(Arrays.asList(), heard());

		Adskit.preloadInterstitialAd(0);
		idle();
		assertEquals(Arrays.asList("Adskit_onInterstitialAdLoaded 0"), heard());
		Adskit.showInterstitialAd(0);
		Adskit.showInterstitialAd(0);
		idle();
		// Only one close is reported: the second show finds the interstitial already consumed.
		assertEquals(Arrays.asList("Adskit_onInterstitialAdClosed 0"), heard());

		// Closed, it is loaded again before it shows again; other indexes do nothing.
		Adskit.setInterstitialKeywords(0, "a,b");
		Adskit.preloadInterstitialAd(3);
		Adskit.showInterstitialAd(-1);
		idle();
		assertEquals(Arrays.asList(), heard());
		Adskit.preloadInterstitialAd(0);
		idle();
		Adskit.showInterstitialAd(0);
		idle();
		assertEquals(Arrays.asList("Adskit_onInterstitialAdLoaded 0", "Adskit_onInterstitialAdClosed 0"), heard());
	}

	@Test
	public void amazonDeviceUsesAmazonSlotsAndBanners() {
		// IS_AMAZON is set in the manifest metadata after the application was created, so
		// Core.Application_OnCreate is run again to read it.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("up.game").applicationInfo.metaData.putBoolean("IS_AMAZON", true);
		Core.Application_OnCreate((PluginApplication) app);
		start();
		Adskit.addInterstitialAd("amazon-inter");
		Adskit.addInterstitialAd("amazon-inter-2");
		Adskit.setInterstitialKeywords(1, "a");
		Adskit.addAdView("any", 2, 1, TOP_CENTER);
		idle();
		// The same provider 2 that gives AdMob in the floating test gives an Amazon banner here.
		assertTrue(hub(0).getAdLayout() instanceof AdLayout_Amazon);

		Adskit.preloadInterstitialAd(1);
		idle();
		Adskit.showInterstitialAd(1);
		idle();
		assertEquals(Arrays.asList("Adskit_onInterstitialAdLoaded 1", "Adskit_onInterstitialAdClosed 1"), heard());
	}

	@Test
	public void rewardVideosOfEachNetwork() {
		start();
		// Neither this call before setupVideo nor network 7 takes an index. As the indexes below
		// show, 0 is AdMob, 1 Unity Ads, 2 Facebook, and unity-game-2 later becomes 3.
		Adskit.addVideo(2, "before-setup");
		Adskit.setupVideo("colony-app", "colony-zone");
		Adskit.addVideo(2, "admob-unit");
		Adskit.addVideo(3, "unity-game");
		Adskit.addVideo(4, "fb-placement");
		Adskit.addVideo(7, "unknown-network");
		for (int i = 0; i < 3; i++)
			Adskit.preloadVideo(i);
		// Loading finishes only once the looper runs, so no video is loaded straight after
		// preloadVideo.
		assertFalse(Adskit.isVideoLoaded(0));
		idle();
		List<String> m = heard();
		for (int i = 0; i < 3; i++) {
			assertTrue(m.contains("Adskit_onVideoLoaded " + i));
			assertTrue(Adskit.isVideoLoaded(i));
		}
		assertFalse(Adskit.isVideoLoaded(3));

		for (int i = 0; i < 3; i++) {
			Adskit.showVideo(i);
			idle();
			m = heard();
			int started = m.indexOf("Adskit_onVideoStarted " + i);
			int reward = m.indexOf("Adskit_onVideoReward " + i);
			int closed = m.indexOf("Adskit_onVideoClosed " + i);
			// The callbacks must come in the order started, reward, closed.
			assertTrue(m.toString(), started >= 0 && started < reward && reward < closed);
		}
		// A shown video is no longer loaded and needs preloadVideo again.
		assertFalse(Adskit.isVideoLoaded(0));
		assertFalse(Adskit.isVideoLoaded(2));

		// Not loaded: showing does nothing.
		Adskit.showVideo(0);
		Adskit.showVideo(9);
		idle();
		assertEquals(Arrays.asList(), heard());

		// A second Unity Ads slot starts the SDK again: the first slot, shown before the SDK is
		// ready, shows nothing and shows once it is (the SDK reports to the listener given last).
		Adskit.addVideo(3, "unity-game-2");
		Adskit.showVideo(1);
		idle();
		heard();
		Adskit.showVideo(1);
		idle();
		m = heard();
		// The reward is reported under index 3 even though slot 1 was shown.
		assertTrue(m.toString(), m.contains("Adskit_onVideoReward 3"));
	}

	@Test
	public void videoWithoutIdFailsAndCanBeLoadedAgain() {
		start();
		Adskit.setupVideo("colony-app", "colony-zone");
		Adskit.addVideo(2, "");
		Adskit.addVideo(4, "");
		Adskit.addVideo(3, "");
		Adskit.preloadVideo(0);
		Adskit.preloadVideo(1);
		idle();
		List<String> m = heard();
		for (int i = 0; i < 3; i++) {
			// Only slots 0 and 1 were preloaded, yet slot 2, the Unity Ads slot, also reports a
			// failure.
			assertTrue(m.toString(), m.contains("Adskit_onVideoAdFailedToLoad " + i));
			assertFalse(Adskit.isVideoLoaded(i));
		}
		// A failed load leaves the slot free to load again.
		Adskit.preloadVideo(0);
		idle();
		assertEquals(Arrays.asList("Adskit_onVideoAdFailedToLoad 0"), heard());
	}
}
