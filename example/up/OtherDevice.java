package up;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A second device near the game's: the plug-in's own NearbyApi on an activity of its own, on the
 * same in-process medium, joined as the program joins it. Its person presses Connect on each
 * connection dialog it shows. It prints its state changes and the messages it gets.
 */
public final class OtherDevice {
	private static final String MESSAGE = "GameServices_onNearbyMessage ";
	/**
	 * At most one other device: null before its first line and after leave.
	 */
	private static OtherDevice device;

	private final Activity activity;
	private final NearbyApi nearby;

	private OtherDevice() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		nearby = new NearbyApi(activity);
		nearby.setOnEventListener(new NearbyApi.OnEventListener() {
			@Override
			public void OnStateChanged(int state) {
				System.out.println("  device: state " + state);
			}

			@Override
			public void OnReceiveMessage(byte[] msg) {
				System.out.println("  device: message \"" + new String(msg, StandardCharsets.UTF_8) + "\"");
			}
		});
		nearby.onStart();
		// Idled so what onStart posts runs before the first verb.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** One line: advertise, discover, send TEXT, ping or leave (the device goes; a later line brings a new one). */
	public static void step(String verb, String text) {
		// Any verb brings a new device first, leave included.
		if (device == null) device = new OtherDevice();
		if (verb.equals("advertise")) {
			device.nearby.startAdvertising();
		} else if (verb.equals("discover")) {
			device.nearby.startDiscovery();
		} else if (verb.equals("send")) {
			device.nearby.sendMessage(text.getBytes(StandardCharsets.UTF_8));
		} else if (verb.equals("ping")) {
			device.nearby.ping();
		} else if (verb.equals("leave")) {
			device.nearby.onStop();
			device = null;
		} else {
			throw new IllegalArgumentException("device " + verb);
		}
	}

	/** Whether the dialog is on the other device's screen. */
	public static boolean shows(Dialog d) {
		if (device == null) return false;
		// Follows the context wrappers down to the other device's activity.
		for (Context c = d.getContext(); c instanceof ContextWrapper; c = ((ContextWrapper) c).getBaseContext()) {
			if (c == device.activity) return true;
		}
		return false;
	}

	/** The other device's person presses Connect on its dialog; true when there was one. */
	public static boolean answer() {
		// Answers only the first showing dialog of the other device per call; observe calls again
		// for the rest.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && shows(d)) {
				System.out.println("  device: presses Connect");
				((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				return true;
			}
		}
		return false;
	}

	/** The bytes a Nearby message to the game carries (after their length), as text; "" for other messages. */
	public static String decoded(String message) {
		if (!message.startsWith(MESSAGE)) return "";
		byte[] b = Base64.decode(message.substring(MESSAGE.length()));
		// The first four bytes are the length and are skipped.
		return " = \"" + new String(Arrays.copyOfRange(b, 4, b.length), StandardCharsets.UTF_8) + "\"";
	}
}
