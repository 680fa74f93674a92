/*
 * Pairs the plugin's Nearby side with a second NearbyApi built on a plain Activity in the same
 * process, so advertising, discovery, the confirm dialogs and messaging all run on one main
 * looper. The plugin side is seen through status and message strings in UnityPlayer.messages, and
 * the peer side through the states and received lists its listener fills. setUp resets
 * GameServices' static nearby field so each activity makes its own instance. tearDown stops the
 * plugin and every peer so nothing stays connected between tests.
 */
package up;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NearbyTest {
	/**
	 * The trailing space is part of the prefix, so heard() returns only the argument.
	 */
	private static final String STATUS = "GameServices_onNearbyStatusChanged ";
	private static final String MESSAGE = "GameServices_onNearbyMessage ";

	private ActivityController<PluginActivity> plugin;
	private final List<NearbyApi> peers = new ArrayList<>();
	private final List<Integer> states = new ArrayList<>();
	private final List<byte[]> received = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		UnityPlayer.messages.clear();
		Field f = GameServices.class.getDeclaredField("nearby");
		f.setAccessible(true);
		f.set(null, null);
	}

	@After
	public void tearDown() {
		if (plugin != null) plugin.pause().stop();
		// Peers are stopped too; a peer left running could still be found by a later test's
		// plugin.
		for (NearbyApi p : peers) p.onStop();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void start() {
		plugin = Robolectric.buildActivity(PluginActivity.class).setup();
		idle();
	}

	private void stopPlugin() {
		plugin.pause().stop();
		plugin = null;
		idle();
	}

	/** A second device: its own NearbyApi on its own activity, in this process. */
	private NearbyApi peer() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		NearbyApi p = new NearbyApi(activity);
		// The listener is set before onStart so the state onStart reports is already recorded in
		// states.
		p.setOnEventListener(new NearbyApi.OnEventListener() {
			@Override
			public void OnStateChanged(int state) {
				states.add(state);
			}

			@Override
			public void OnReceiveMessage(byte[] msg) {
				received.add(msg);
			}
		});
		peers.add(p);
		p.onStart();
		idle();
		return p;
	}

	private static List<String> heard(String prefix) {
		List<String> out = new ArrayList<>();
		for (String m : UnityPlayer.messages) {
			if (m.startsWith(prefix)) out.add(m.substring(prefix.length()));
		}
		return out;
	}

	private static AlertDialog click(int button) {
		// Clicks a button on the newest dialog after checking it is shown, and returns the dialog
		// so tests can compare instances.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(button).performClick();
		idle();
		return dialog;
	}

	@Test
	public void playsWithASecondDevice() {
		start();
		// onStart alone reports 1024; advertising adds 1025.
		assertEquals(Arrays.asList("1024"), heard(STATUS));
		GameServices.Nearby_startAdvertising();
		idle();
		assertEquals(Arrays.asList("1024", "1025"), heard(STATUS));

		NearbyApi other = peer();
		other.startDiscovery();
		idle();
		assertEquals(Arrays.asList(1024, 1026), states);
		// Two dialogs appear in turn, first the found advertiser and then the connection request;
		// accepting both brings each side to 1027.
		AlertDialog found = click(AlertDialog.BUTTON_POSITIVE);
		AlertDialog request = click(AlertDialog.BUTTON_POSITIVE);
		assertNotSame(found, request);
		assertEquals(Arrays.asList("1024", "1025", "1027"), heard(STATUS));
		assertEquals(Arrays.asList(1024, 1026, 1027), states);
		assertEquals(1027, GameServices.Nearby_getState());

		GameServices.Nearby_sendMessage(new byte[] { 1, 2, 3 });
		idle();
		assertEquals(1, received.size());
		assertArrayEquals(new byte[] { 1, 2, 3 }, received.get(0));
		other.sendMessage(new byte[] { 4, 5 });
		idle();
		assertEquals(1, heard(MESSAGE).size());
		// Received bytes reach the game as Base64 of a little-endian int length, 2 here, followed
		// by the bytes.
		assertArrayEquals(new byte[] { 2, 0, 0, 0, 4, 5 }, Base64.decode(heard(MESSAGE).get(0)));

		// Pings reach nothing on either side; advertising again keeps the state.
		GameServices.Nearby_ping();
		other.ping();
		GameServices.Nearby_startAdvertising();
		idle();
		assertEquals(1, received.size());
		assertEquals(1, heard(MESSAGE).size());
		assertEquals(3, heard(STATUS).size());
		assertEquals(1027, GameServices.Nearby_getState());

		// The activity's stop disconnects: the other side is back to ready and hears nothing more.
		stopPlugin();
		// The peer falls back to 1024, and its later message is not delivered.
		assertEquals(Arrays.asList(1024, 1026, 1027, 1024), states);
		other.sendMessage(new byte[] { 6 });
		idle();
		assertEquals(1, heard(MESSAGE).size());
	}

	@Test
	public void discoveryLostRefusedAndRejected() {
		start();
		GameServices.Nearby_startDiscovery();
		idle();
		GameServices.Nearby_startDiscovery();
		idle();
		// The second startDiscovery adds no status.
		assertEquals(Arrays.asList("1024", "1026"), heard(STATUS));

		// An advertiser that goes away closes its found dialog.
		NearbyApi other = peer();
		other.startAdvertising();
		idle();
		AlertDialog found = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(found.isShowing());
		other.onStop();
		idle();
		// When the advertiser stops, the discoverer's found dialog closes.
		assertFalse(found.isShowing());

		// "No" on the found dialog sends nothing.
		other.onStart();
		idle();
		other.startAdvertising();
		idle();
		AlertDialog no = click(AlertDialog.BUTTON_NEGATIVE);
		// After "No" on the found dialog, no request dialog follows, so the latest dialog is
		// unchanged.
		assertSame(no, ShadowAlertDialog.getLatestAlertDialog());

		// The advertiser's "No" rejects: both keep their state, and no message passes.
		other.onStop();
		other.onStart();
		idle();
		other.startAdvertising();
		idle();
		click(AlertDialog.BUTTON_POSITIVE);
		click(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(1026, GameServices.Nearby_getState());
		assertEquals(1025, other.getState());
		// Each onStart and startAdvertising on the peer gives a 1024 and 1025 pair, three times
		// over.
		assertEquals(Arrays.asList(1024, 1025, 1024, 1025, 1024, 1025), states);
		GameServices.Nearby_sendMessage(new byte[] { 9 });
		other.sendMessage(new byte[] { 9 });
		idle();
		assertTrue(received.isEmpty());
		assertTrue(heard(MESSAGE).isEmpty());
		assertEquals(Arrays.asList("1024", "1026"), heard(STATUS));
	}

	@Test
	public void offWithoutServiceId() {
		Application app = RuntimeEnvironment.getApplication();
		// Removing the service id and rerunning Application_OnCreate turns Nearby off: the state
		// reads 0 and no status is sent.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("up.game").applicationInfo.metaData
				.remove("com.google.android.gms.nearby.connection.SERVICE_ID");
		Core.Application_OnCreate((PluginApplication) app);
		assertFalse(Core.UseNearby());
		start();
		GameServices.Nearby_startAdvertising();
		idle();
		assertEquals(0, GameServices.Nearby_getState());
		assertTrue(heard(STATUS).isEmpty());

		// Without a service id an advertiser cannot start and falls back to ready.
		NearbyApi other = peer();
		other.startAdvertising();
		idle();
		// The peer reports 1024 from onStart, then 1024 again when advertising cannot start.
		assertEquals(Arrays.asList(1024, 1024), states);
	}
}
