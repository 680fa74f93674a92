/*
 * The start, under Robolectric: Android boots the plug-in from the manifest, and this does the
 * game's part. It reads a calls file (-Dcalls=FILE) line by line, idles the main looper after
 * each line and prints what the game and the person at the screen would see.
 *
 *   Class.method arg ...    calls that public static method of package up ("quoted" for spaces;
 *                           $token is the token of the last purchase that the game got)
 *   press TEXT              clicks the button, check box or list item with that text on screen
 *   result ok|canceled|CODE answers the last startActivityForResult or startIntentSenderForResult
 *   alarm                   fires the alarm that Core.setupAlerts set
 *   product SKU TITLE DESCRIPTION PRICE MICROS CURRENCY   the store puts that product in its catalogue
 *   referrer TEXT           the store's install-referrer broadcast with that campaign
 *   open                    the person taps the last notification: the game starts from it
 *   device advertise|discover|send TEXT|ping|leave   a second device nearby (up.OtherDevice) does that
 *   rotate                  turns the device from portrait to landscape, or back
 *   crash TEXT              an uncaught exception with that text on a new thread
 *   restart                 the person closes the game and opens it again
 *   home                    the person goes to the home screen and back: the activity stops and starts again
 *   meta KEY VALUE          sets that manifest meta-data ("" is the empty key) and runs the application's onCreate again
 *   signin-screen           Play Games asks for its sign-in screen at the next sign-in; result ok agrees
 *   quest ID EVENT TARGET REWARD   the game's console puts a quest, accepted, its milestone TARGET x EVENT
 *   pick QUEST              the person picks that quest on the quests screen (up.GameConsole)
 *   othersave NAME TEXT     another device of the player opens save NAME, writes TEXT and commits it
 *   request ID TYPE DATA    a friend sends the player a request
 *   withdraw ID             the friend withdraws that request
 *   # ...                   a comment
 * A TEXT is the rest of the line, its words joined by one space; quotes are optional.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.InAppBillingService;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.quest.Quests;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import up.AdScreen;
import up.GameConsole;
import up.Launcher;
import up.OtherDevice;
import up.PluginActivity;
import up.StoreDevice;

@RunWith(RobolectricTestRunner.class)
public class UnityHost {
	private Application app;
	private Activity activity;
	private ActivityController<PluginActivity> controller;
	/**
	 * Each counter is how far observe has printed its list (game messages, shown dialogs, toasts),
	 * so every item is printed once.
	 */
	private int messages, dialogs, toasts;
	/**
	 * Notifications already printed; observe prints only those that this set did not hold yet.
	 */
	private final Set<Notification> notified = new HashSet<Notification>();
	/**
	 * The last IntentForResult or IntentSenderRequest a result line answers; answer clears it, so
	 * a second result line finds nothing waiting.
	 */
	private Object pending;

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		app = RuntimeEnvironment.getApplication();
		// Installed before the activity is built, so a bind made while it starts finds the billing
		// service.
		StoreDevice.install(app);
		// Must come before buildActivity: the consent check reads gdpr.check_url when the activity
		// starts.
		Launcher.consentServer();
		// The install grants the permissions that the manifest asks for.
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		controller = Robolectric.buildActivity(PluginActivity.class).setup().windowFocusChanged(true);
		activity = controller.get();
		// 0 dialogs shown so far: the wait also ends as soon as the first dialog appears.
		Launcher.awaitConsent(app, 0);
		System.out.println("started " + app.getPackageName());
		observe();
		// Without -Dcalls the file is example/calls.txt.
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")))) {
			line = line.trim();
			// Blank and # lines print nothing and get no look.
			if (line.isEmpty() || line.startsWith("#")) continue;
			System.out.println("> " + line);
			// A failing line prints its error and the run goes on; observe still runs, so what the
			// line did before failing is printed.
			try {
				step(line);
			} catch (Exception e) {
				System.out.println("  error: " + e);
			}
			observe();
		}
	}

	private void step(String line) throws Exception {
		List<String> words = split(line);
		String verb = words.get(0);
		// The text after the verb with its quotes kept; result, pick and withdraw take it whole.
		String rest = line.substring(verb.length()).trim();
		if (verb.equals("press")) {
			if (!press(text(words, 1))) System.out.println("  nothing to press: " + text(words, 1));
		} else if (verb.equals("result")) {
			// A code that is neither ok, canceled nor a number throws NumberFormatException,
			// printed as the line's error.
			answer(rest.equals("ok") ? Activity.RESULT_OK : rest.equals("canceled") ? Activity.RESULT_CANCELED : Integer.parseInt(rest), null);
		} else if (verb.equals("alarm")) {
			ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
			alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		} else if (verb.equals("product")) {
			InAppBillingService.putProduct(words.get(1), words.get(2), words.get(3), words.get(4), Long.parseLong(words.get(5)), words.get(6));
		} else if (verb.equals("referrer")) {
			app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName()).putExtra("referrer", text(words, 1)));
		} else if (verb.equals("open")) {
			List<Notification> n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
			if (n.isEmpty()) {
				System.out.println("  no notification to open");
				return;
			}
			// The last notification in the list is opened; its content intent starts the activity
			// that replaces the current one.
			n.get(n.size() - 1).contentIntent.send();
			launch(shadowOf(app).getNextStartedActivity());
		} else if (verb.equals("device")) {
			OtherDevice.step(words.get(1), words.get(1).equals("send") ? text(words, 2) : null);
		} else if (verb.equals("rotate")) {
			System.out.println("  " + Launcher.rotate(controller));
		} else if (verb.equals("crash")) {
			Launcher.crash(text(words, 1));
		} else if (verb.equals("restart")) {
			activity.finish();
			launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
			// Waits for a dialog beyond those already printed, not for the first dialog of the
			// run.
			Launcher.awaitConsent(app, dialogs);
		} else if (verb.equals("home")) {
			// The same activity instance stops and starts again, unlike restart, which builds a
			// new one.
			controller.pause().stop().restart().resume().windowFocusChanged(true);
		} else if (verb.equals("meta")) {
			Launcher.meta(app, words.get(1), words.get(2));
		} else if (verb.equals("signin-screen")) {
			GameConsole.signInScreen();
		} else if (verb.equals("quest")) {
			GameConsole.quest(words.get(1), words.get(2), Long.parseLong(words.get(3)), words.get(4));
		} else if (verb.equals("pick")) {
			answer(Activity.RESULT_OK, rest);
		} else if (verb.equals("othersave")) {
			GameConsole.save(words.get(1), text(words, 2));
		} else if (verb.equals("request")) {
			GameConsole.request(words.get(1), Integer.parseInt(words.get(2)), words.get(3));
		} else if (verb.equals("withdraw")) {
			GameConsole.withdraw(rest);
		} else {
			List<String> args = new ArrayList<String>(words.subList(1, words.size()));
			// Only a whole argument equal to $token is replaced; $token inside a longer word stays
			// as written.
			args.replaceAll(a -> a.equals("$token") ? token() : a);
			call(verb, args);
		}
	}

	/** A TEXT: the line's words from that one on, unquoted, joined by one space. */
	private static String text(List<String> words, int from) {
		if (words.size() <= from) throw new IllegalArgumentException(String.join(" ", words) + ": TEXT missing");
		return String.join(" ", words.subList(from, words.size()));
	}

	/** The token of the last purchase that the game got in Inapp_onPurchase. */
	private static String token() {
		// Searches newest first, so $token is the token of the latest purchase.
		for (int k = UnityPlayer.messages.size() - 1; k >= 0; k--) {
			if (UnityPlayer.messages.get(k).startsWith(PURCHASE)) return tokens(UnityPlayer.messages.get(k)).get(0);
		}
		throw new IllegalStateException("$token: the game got no purchase");
	}

	private static final String PURCHASE = "Inapp_onPurchase ", DETAILS = "Inapp_onPurchaseDetails ";

	/** The tokens of the purchases in a purchase message (each eight strings, the token last, and a flag); null for other messages. */
	private static List<String> tokens(String message) {
		boolean list = message.startsWith(DETAILS);
		if (!list && !message.startsWith(PURCHASE)) return null;
		List<String> tokens = new ArrayList<String>();
		ByteBuffer b = ByteBuffer.wrap(Base64.getDecoder().decode(message.substring(list ? DETAILS.length() : PURCHASE.length()))).order(ByteOrder.LITTLE_ENDIAN);
		for (int n = list ? b.getInt() : 1; n > 0; n--) {
			String s = null;
			for (int f = 0; f < 8; f++) {
				byte[] t = new byte[b.getInt()];
				b.get(t);
				s = new String(t, StandardCharsets.UTF_8);
			}
			tokens.add(s);
			// Skips the flag byte so the next purchase starts at its first length.
			b.get();
		}
		return tokens;
	}

	private void call(String name, List<String> args) throws Exception {
		int dot = name.lastIndexOf('.');
		// The class is looked up in package up: Core.setupAlerts calls up.Core.setupAlerts. A name
		// without a dot throws and is printed as an error.
		Class<?> c = Class.forName("up." + name.substring(0, dot));
		// The first public static method with that name and argument count whose arguments all
		// convert is called; getMethods has no fixed order, so among overloads of equal count the
		// pick is not fixed.
		for (Method m : c.getMethods()) {
			if (!m.getName().equals(name.substring(dot + 1)) || !Modifier.isStatic(m.getModifiers())
					|| m.getParameterCount() != args.size()) continue;
			Object[] values = new Object[args.size()];
			try {
				for (int i = 0; i < values.length; i++) values[i] = convert(args.get(i), m.getParameterTypes()[i]);
			} catch (IllegalArgumentException e) {
				continue;
			}
			// An exception the method throws arrives wrapped in InvocationTargetException.
			Object r = m.invoke(null, values);
			if (m.getReturnType() != void.class) System.out.println("  returns " + r);
			return;
		}
		throw new NoSuchMethodException(name + " with " + args.size() + " arguments");
	}

	private static Object convert(String s, Class<?> t) {
		// "null" is null for any reference type, a String included; a primitive parameter parses
		// it and fails.
		if (s.equals("null") && !t.isPrimitive()) return null;
		if (t == String.class) return s;
		if (t == int.class || t == Integer.class) return Integer.parseInt(s);
		if (t == long.class || t == Long.class) return Long.parseLong(s);
		if (t == float.class || t == Float.class) return Float.parseFloat(s);
		if (t == double.class || t == Double.class) return Double.parseDouble(s);
		// Never fails: anything but "true" in any case is false.
		if (t == boolean.class || t == Boolean.class) return Boolean.parseBoolean(s);
		if (t == byte[].class) return s.getBytes(StandardCharsets.UTF_8);
		// Comma-separated; "" gives one empty string, while for int[] it throws and the next
		// overload is tried.
		if (t == String[].class) return s.split(",");
		if (t == int[].class) return Arrays.stream(s.split(",")).mapToInt(Integer::parseInt).toArray();
		throw new IllegalArgumentException(t.getName());
	}

	/**
	 * Spaces outside quotes split words and several spaces count as one; quotes are dropped. a "b
	 * c" "" gives [a, b c, ""].
	 */
	private static List<String> split(String line) {
		List<String> words = new ArrayList<String>();
		StringBuilder w = new StringBuilder();
		boolean quoted = false, any = false;
		for (char ch : line.toCharArray()) {
			if (ch == '"') {
				quoted = !quoted;
				any = true;
			} else if (ch == ' ' && !quoted) {
				if (any) words.add(w.toString());
				w.setLength(0);
				any = false;
			} else {
				w.append(ch);
				any = true;
			}
		}
		if (any) words.add(w.toString());
		return words;
	}

	private boolean press(String text) {
		// Only the topmost showing dialog is searched; when it has no match the activity behind it
		// is not tried.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog d = shown.get(i);
			if (!d.isShowing()) continue;
			if (click(d.getWindow().getDecorView(), text)) return true;
			List<String> items = items(d);
			if (items.contains(text)) {
				shadowOf((AlertDialog) d).clickOnItem(items.indexOf(text));
				return true;
			}
			return false;
		}
		return click(activity.getWindow().getDecorView(), text);
	}

	private static boolean click(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) return false;
		// Any clickable TextView matches, buttons and check boxes included; the text is compared
		// ignoring case.
		if (v instanceof TextView && v.isClickable() && text.equalsIgnoreCase(String.valueOf(((TextView) v).getText()))) {
			v.performClick(); // false for a check box without a listener, which still toggles
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (click(((ViewGroup) v).getChildAt(i), text)) return true;
			}
		}
		return false;
	}

	/** The activity on screen finishes, and Android starts up.PluginActivity with the intent. */
	private void launch(Intent intent) {
		System.out.println("  started: " + describe(intent));
		// The old activity is destroyed before the new one is built, so only one is on screen.
		controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(PluginActivity.class, intent).setup().windowFocusChanged(true);
		activity = controller.get();
	}

	private void answer(int code, String picked) {
		if (pending instanceof ShadowActivity.IntentForResult) {
			Intent request = ((ShadowActivity.IntentForResult) pending).intent;
			// A screen hands back its intent (the inbox: its pending requests); the quests screen adds the quest picked.
			Intent data = new Intent(request);
			// Only a pick line passes a quest; an unknown id puts null.
			if (picked != null) data.putExtra(Quests.EXTRA_QUEST, GameConsole.picked(picked));
			shadowOf(activity).receiveResult(request, code, data);
		} else if (pending instanceof ShadowActivity.IntentSenderRequest) {
			ShadowActivity.IntentSenderRequest r = (ShadowActivity.IntentSenderRequest) pending;
			Intent screen = screen(r);
			// The store's buy screen answers for itself (nothing paid); another screen hands back its intent.
			Intent data = InAppBillingService.ACTION_BUY.equals(screen.getAction()) ? InAppBillingService.buyScreenResult(screen) : new Intent(screen);
			// Agreeing at the Play Games sign-in screen gives the consent it asked for.
			if (code == Activity.RESULT_OK && "com.google.android.gms.games.SIGN_IN".equals(screen.getAction())) Games.consentNeeded = false;
			shadowOf(activity).callOnActivityResult(r.requestCode, code, data);
		} else {
			System.out.println("  nothing waits for a result");
		}
		pending = null;
	}

	/** Prints what appeared since the last look. */
	private void observe() {
		// Idled first so work posted by the last line runs before anything is read.
		shadowOf(Looper.getMainLooper()).idle();
		// closed remembers the activity already reported, so a finishing activity prints once.
		if (activity.isFinishing() && closed != activity) System.out.println("  finished: " + (closed = activity).getClass().getName());
		List<String> m = UnityPlayer.messages;
		for (; messages < m.size(); messages++) {
			List<String> tokens = tokens(m.get(messages));
			System.out.println("  game: " + m.get(messages) + OtherDevice.decoded(m.get(messages)) + (tokens == null ? "" : " = purchases " + tokens));
		}
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (; dialogs < shown.size(); dialogs++) System.out.println((OtherDevice.shows(shown.get(dialogs)) ? "  device dialog: " : "  dialog: ") + describe(shown.get(dialogs)));
		// Repeats the look while the other device finds a dialog of its own to answer.
		if (OtherDevice.answer()) observe();
		List<Toast> t = shadowOf(app).getShownToasts();
		for (; toasts < t.size(); toasts++) System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		for (String b : AdScreen.changes()) System.out.println("  " + b);
		List<Notification> n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		for (Notification x : n) {
			// Set.add returns false for a notification already printed.
			if (!notified.add(x)) continue;
			System.out.println("  notification: " + x.extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
					+ x.extras.getCharSequence(Notification.EXTRA_TEXT) + " | opens " + shadowOf(x.contentIntent).getSavedIntent().toUri(0));
		}
		ShadowActivity.IntentSenderRequest sr = shadowOf(activity).getLastIntentSenderRequest();
		// An intent sender request counts only while it is not the one already reported.
		Intent screen = sr != null && sr != seenSender ? screen(sr) : null;
		// The screen an intent sender starts is printed once, as started for result.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) if (screen == null || !i.filterEquals(screen)) System.out.println("  started: " + describe(i));
		ShadowActivity.IntentForResult fr;
		while ((fr = shadowOf(activity).getNextStartedActivityForResult()) != null) pending = fr;
		if (screen != null) {
			seenSender = sr;
			// A new intent sender request takes the place of an activity started for result in the
			// same look.
			pending = sr;
			System.out.println("  started for result: " + describe(screen));
		}
	}

	private Object seenSender;
	private Activity closed;

	/** The screen an intent sender starts; what it answers travels back in that intent. */
	private static Intent screen(ShadowActivity.IntentSenderRequest r) {
		return shadowOf(((RoboIntentSender) r.intentSender).getPendingIntent()).getSavedIntent();
	}

	private static String describe(Intent i) {
		if (i == null) return "nothing";
		String s = i.toUri(0);
		// A wrapped EXTRA_INTENT is described too, nested as deep as the wrapping goes.
		Intent inner = i.getParcelableExtra(Intent.EXTRA_INTENT);
		return inner == null ? s : s + " with " + describe(inner);
	}

	private static String describe(Dialog d) {
		StringBuilder b = new StringBuilder();
		texts(d.getWindow().getDecorView(), b);
		if (!items(d).isEmpty()) b.append(" items ").append(items(d));
		// Newlines become spaces so a dialog prints on one line.
		return b.toString().replace('\n', ' ').trim();
	}

	private static List<String> items(Dialog d) {
		List<String> items = new ArrayList<String>();
		ListView list = d instanceof AlertDialog ? ((AlertDialog) d).getListView() : null;
		for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			items.add(String.valueOf(list.getAdapter().getItem(i)));
		}
		return items;
	}

	private static void texts(View v, StringBuilder b) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			String t = String.valueOf(((TextView) v).getText());
			// Clickable texts and check boxes print in brackets, other texts after " | ".
			b.append(v instanceof CompoundButton || v.isClickable() ? " [" + t + "]" : " | " + t);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), b);
		}
	}
}
