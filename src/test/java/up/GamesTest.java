/*
 * Checks the GameServices bridge end to end. Each test calls its static entry points, idles the
 * main looper so queued callbacks finish, and reads what reached the game from
 * UnityPlayer.messages. Payloads arrive as Base64 text whose bytes are read little-endian, with
 * every string and byte array preceded by an int length. The helpers payload, str, bytes, quest
 * and request walk that layout in order, so skipping or reordering one read misaligns every later
 * field. Games screens are answered by feeding a result back through onActivityResult. setUp
 * clears the shared static state so no test sees another's leftovers.
 */
package up;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.quest.Milestone;
import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.quest.QuestEntity;
import com.google.android.gms.games.quest.Quests;
import com.google.android.gms.games.request.GameRequest;
import com.google.android.gms.games.request.Requests;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GamesTest {
	/**
	 * Common prefix of every Play Games message the plugin sends to the game; the helpers append a
	 * method name to it.
	 */
	private static final String G = "GameServices_on";

	/**
	 * The controller drives the lifecycle (pause, stop, restart), while activity is the instance
	 * that receives onActivityResult.
	 */
	private ActivityController<PluginActivity> plugin;
	private PluginActivity activity;

	@Before
	public void setUp() throws Exception {
		// messages is static and outlives a test, so it is cleared first; otherwise arg() could
		// return the previous test's last match.
		UnityPlayer.messages.clear();
		// With consent off, signIn succeeds without showing a screen;
		// signInScreenCanceledThenAgreed turns it on for itself.
		Games.consentNeeded = false;
		// The cached snapshot is a static field, so it is nulled by reflection (the first null is
		// the ignored receiver) to drop a save a previous test left open.
		Field f = GameServices.class.getDeclaredField("snapshot");
		f.setAccessible(true);
		f.set(null, null);
		// Clears the remembered sign-in; without this, start() would sign in by itself, as
		// signInAndOut shows.
		Core.setPrefBoolean("GameHelper.ConnectMe", false);
		start();
	}

	@After
	public void tearDown() {
		// Stopping lets the plugin disconnect before the next test, and idle runs whatever that
		// stop posted.
		if (plugin != null) plugin.pause().stop();
		idle();
	}

	private void start() {
		// setup() takes the activity through create, start and resume; idle then runs the work
		// those steps posted.
		plugin = Robolectric.buildActivity(PluginActivity.class).setup();
		activity = plugin.get();
		idle();
	}

	/** What the game heard from Play Games (Nearby, also on here, is another area). */
	private static List<String> heard() {
		List<String> l = new ArrayList<>();
		// Nearby status is also sent with this prefix when the activity starts, so it is filtered
		// out to keep heard() indices about Play Games alone.
		for (String m : UnityPlayer.messages) if (!m.startsWith(G + "Nearby")) l.add(m);
		return l;
	}

	private static void idle() {
		// The main looper is paused under Robolectric, so posted work runs only here; every
		// asynchronous call is followed by idle before asserting.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void signIn() {
		GameServices.signIn();
		idle();
	}

	/** The argument of the last message named G + name, or null. */
	private static String arg(String name) {
		String found = null;
		// Keeps the last match across all messages. The trailing space in the second test stops
		// "RequestSent" from also matching a longer name. For example, "GameServices_onRequestSent
		// 1" with name "RequestSent" yields "1", and a bare name yields "".
		for (String m : UnityPlayer.messages) {
			if (m.equals(G + name)) found = "";
			else if (m.startsWith(G + name + " ")) found = m.substring(G.length() + name.length() + 1);
		}
		return found;
	}

	private static ByteBuffer payload(String name) {
		String a = arg(name);
		assertNotNull(name, a);
		// The byte order must match how the plugin writes ints and longs; big-endian reads would
		// turn a length of 2 into 33554432.
		return ByteBuffer.wrap(Base64.decode(a)).order(ByteOrder.LITTLE_ENDIAN);
	}

	private static byte[] bytes(ByteBuffer b) {
		// Reads an int count and then exactly that many bytes, so a wrong earlier read shows up
		// here as a bad length.
		byte[] r = new byte[b.getInt()];
		b.get(r);
		return r;
	}

	private static String str(ByteBuffer b) {
		return new String(bytes(b));
	}

	/** The quest record: id, state, milestone id, its state and progress. */
	private static String quest(ByteBuffer b) {
		String id = str(b);
		// Skips two strings and an int, reads the state, then skips a byte and three longs that
		// this helper does not check.
		str(b);
		str(b);
		b.getInt();
		int state = b.getInt();
		b.get();
		b.getLong();
		b.getLong();
		b.getLong();
		// The milestone fields print as id, event id, state, then two longs joined by "/". In
		// eventsAndQuests these read 5/4 after four ev1 increments and 5/5 after five.
		String m = str(b) + " " + str(b) + " " + b.getInt() + " " + b.getLong() + "/";
		return id + " " + state + " " + m + b.getLong() + " " + Arrays.toString(bytes(b));
	}

	/** Answers the last Games screen started for a result; returns the intent that started it. */
	private Intent answer(int resultCode, Intent data) {
		// Takes the next unconsumed screen request, so each screen can be answered only once.
		// Passing its own request code back makes the plugin route the result to the handler that
		// started it.
		ShadowActivity.IntentForResult r = shadowOf(activity).getNextStartedActivityForResult();
		assertNotNull(r);
		activity.onActivityResult(r.requestCode, resultCode, data);
		idle();
		return r.intent;
	}

	@Test
	public void signInAndOut() {
		// Before sign-in, these calls are dropped: they send no message, and no screen is started.
		GameServices.achievements_unlock("before");
		GameServices.leaderboards_submitScore("before", 1);
		GameServices.achievements_load();
		GameServices.leaderboards_showAll();
		GameServices.signOut();
		idle();
		assertFalse(GameServices.isSignedIn());
		assertTrue(heard().isEmpty());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		signIn();
		// Only the success message is heard. Later heard().get(n) indices count on this being the
		// first entry.
		assertEquals(Arrays.asList(G + "SignInSucceeded"), heard());
		assertTrue(GameServices.isSignedIn());
		// Stopped and started again, the activity signs in again by itself.
		plugin.pause().stop().restart().resume();
		idle();
		assertTrue(GameServices.isSignedIn());
		// The sign-in is remembered: the next start signs in by itself.
		plugin.pause().stop();
		start();
		// Index 2 is the third message: the explicit sign-in gave index 0 and the restart gave
		// index 1, so the fresh start adds the next one.
		assertEquals(G + "SignInSucceeded", heard().get(2));
		GameServices.signOut();
		idle();
		assertEquals(G + "SignInFailed", heard().get(3));
		assertFalse(GameServices.isSignedIn());
		plugin.pause().stop();
		start();
		// The size stays at 4 because sign-out also cleared the remembered sign-in, so this start
		// adds nothing.
		assertEquals(4, heard().size());

		// A Games screen that asks for a reconnect signs the player out.
		signIn();
		GameServices.achievements_show();
		answer(10001, null);
		assertEquals(G + "SignInFailed", heard().get(5));
		assertFalse(GameServices.isSignedIn());
	}

	@Test
	public void signInScreenCanceledThenAgreed() {
		Games.consentNeeded = true;
		signIn();
		ShadowActivity.IntentSenderRequest screen = shadowOf(activity).getLastIntentSenderRequest();
		// The consent screen is started through an IntentSender with request code 1000, and the
		// test answers with that same code.
		assertEquals(1000, screen.requestCode);
		activity.onActivityResult(1000, Activity.RESULT_CANCELED, null);
		idle();
		assertEquals(Arrays.asList(G + "SignInCanceled"), heard());
		assertFalse(GameServices.isSignedIn());
		// Cancelled: the next start does not try again on its own.
		plugin.pause().stop();
		start();
		assertEquals(1, heard().size());

		// consentNeeded is still true here, so this shows the screen again. It is switched off
		// before the OK answer so the retried connection succeeds.
		signIn();
		Games.consentNeeded = false;
		activity.onActivityResult(1000, Activity.RESULT_OK, null);
		idle();
		assertEquals(G + "SignInSucceeded", heard().get(1));
		assertTrue(GameServices.isSignedIn());
	}

	@Test
	public void leaderboards() {
		signIn();
		// The lower second score does not replace the first: the single entry below reads rank 1
		// and score 250.
		GameServices.leaderboards_submitScore("lb", 250);
		GameServices.leaderboards_submitScore("lb", 100);
		GameServices.leaderboards_loadPlayerCenteredScores("lb", 2, 0, 25);
		idle();
		ByteBuffer b = payload("LeaderboardsScoresLoaded");
		// Layout: an int status, a short count, then per entry three strings, three empty strings,
		// a positive long and one byte.
		assertEquals(0, b.getInt());
		assertEquals(1, b.getShort());
		assertEquals("1 250 Local player", str(b) + " " + str(b) + " " + str(b));
		assertEquals("", str(b) + str(b) + str(b));
		assertTrue(b.getLong() > 0);
		assertEquals(1, b.get());
		assertFalse(b.hasRemaining());

		// An unknown leaderboard still gets an answer, with status 0 and count 0, rather than
		// silence.
		GameServices.leaderboards_loadPlayerCenteredScores("none", 2, 0, 25);
		idle();
		b = payload("LeaderboardsScoresLoaded");
		assertEquals(0, b.getInt());
		assertEquals(0, b.getShort());

		GameServices.leaderboards_showAll();
		assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", answer(Activity.RESULT_OK, null).getAction());
		GameServices.leaderboards_show("lb");
		// A cancelled leaderboard screen leaves the player signed in, unlike the reconnect answer
		// in signInAndOut.
		assertEquals("lb", answer(Activity.RESULT_CANCELED, null).getStringExtra("leaderboardId"));
		assertTrue(GameServices.isSignedIn());
	}

	@Test
	public void achievements() {
		signIn();
		GameServices.achievements_unlock("ach_u");
		GameServices.achievements_increment("ach_i", 3);
		GameServices.achievements_increment("ach_i", 3);
		GameServices.achievements_load();
		idle();
		ByteBuffer b = payload("AchievementsLoaded");
		// Layout: an int status, an int count, then per achievement three strings joined into the
		// id and four ints. The incremental one ends with 6, the sum of the two increments of 3.
		assertEquals(0, b.getInt());
		assertEquals(2, b.getInt());
		assertEquals("ach_u", str(b) + str(b) + str(b));
		assertEquals(0, b.getInt());
		assertEquals(0, b.getInt());
		assertEquals("ach_i", str(b) + str(b) + str(b));
		assertEquals(1, b.getInt());
		assertEquals(1, b.getInt());
		assertEquals(0, b.getInt());
		assertEquals(6, b.getInt());
		assertFalse(b.hasRemaining());

		GameServices.achievements_show();
		assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", answer(Activity.RESULT_OK, null).getAction());
	}

	@Test
	public void eventsAndQuests() {
		// Quests are stored before sign-in. q1 is accepted and expires a second from now, while q2
		// is upcoming and is excluded by the state filter used below.
		QuestEntity q1 = new QuestEntity("q1", "Quest", "Five", 1, Quest.STATE_ACCEPTED, System.currentTimeMillis() + 1000,
				new Milestone("m1", "ev1", 5, new byte[] { 9 }));
		Games.Quests.put(q1);
		Games.Quests.put(new QuestEntity("q2", "Later", "Soon", 1, Quest.STATE_UPCOMING, 0, new Milestone("m2", "ev1", 1, null)));
		signIn();
		// Two increments of 2 give the count of 4 read from the payload below.
		GameServices.events_increment("ev1", 2);
		GameServices.events_increment("ev1", 2);
		GameServices.events_load(true);
		idle();
		ByteBuffer b = payload("QuestEventResult");
		assertEquals(1, b.getInt());
		assertEquals("ev1", str(b) + str(b) + str(b));
		assertEquals(4, b.getLong());
		UnityPlayer.messages.clear();
		// The unknown id adds nothing, so the payload is byte-for-byte the earlier one; b.array()
		// is the whole backing array whatever b's position.
		GameServices.events_loadByIds(true, new String[] { "ev1", "unknown" });
		idle();
		assertEquals(Base64.encode(b.array()), arg("QuestEventResult"));

		GameServices.quests_load(new int[] { Quest.STATE_ACCEPTED, Quest.STATE_COMPLETED });
		idle();
		b = payload("QuestsLoaded");
		assertEquals(0, b.getInt());
		assertEquals(1, b.getInt());
		// Only q1 passes the accepted or completed filter. Its state prints 3, and the milestone
		// is still short of its target, so no completion message has been sent yet.
		assertEquals("q1 3 m1 ev1 2 5/4 [9]", quest(b));
		assertFalse(b.hasRemaining());
		assertNull(arg("QuestCompleted"));

		// The fifth increment reaches 5/5, and the plugin reports QuestCompleted unprompted, with
		// the quest state now 4.
		GameServices.events_increment("ev1", 1);
		idle();
		assertEquals("q1 4 m1 ev1 3 5/5 [9]", quest(payload("QuestCompleted")));

		GameServices.quests_claim("q1", "m1");
		GameServices.quests_show(new int[] { Quest.STATE_COMPLETED });
		idle();
		answer(Activity.RESULT_OK, new Intent().putExtra(Quests.EXTRA_QUEST, q1));
		// After the claim, the clicked quest's milestone state reads 4 where it was 3 just before.
		assertEquals("q1 4 m1 ev1 4 5/5 [9]", quest(payload("QuestsClicked")));
		UnityPlayer.messages.clear();
		// A null state filter is accepted, and cancelling the screen sends nothing to the game.
		GameServices.quests_show(null);
		answer(Activity.RESULT_CANCELED, new Intent());
		assertTrue(heard().isEmpty());
	}

	/** Another device opens a save with the Games client of its own. */
	private static Snapshot open(String name) {
		final Snapshot[] s = new Snapshot[1];
		// A one-element array lets the lambda hand back its result. idle runs the callback before
		// s[0] is read.
		Games.Snapshots.open(null, name, true).setResultCallback(r -> s[0] = r.getSnapshot());
		idle();
		return s[0];
	}

	@Test
	public void savedGames() {
		signIn();
		GameServices.snapshots_open("slot1");
		idle();
		// A new slot opens empty: its length prefix is 0.
		assertArrayEquals(new byte[0], bytes(payload("SnapshotLoaded")));
		GameServices.snapshots_commitAndClose(60000, "First", null, new byte[] { 1, 2, 3 });
		// The first call already closed the save, so this second commit is dropped; reopening
		// still gives {1, 2, 3}.
		GameServices.snapshots_commitAndClose(0, null, null, new byte[] { 4 });
		UnityPlayer.messages.clear();
		GameServices.snapshots_open("slot1");
		idle();
		assertArrayEquals(new byte[] { 1, 2, 3 }, bytes(payload("SnapshotLoaded")));
		GameServices.snapshots_select("Saves", true, false);
		assertEquals("Saves", answer(Activity.RESULT_CANCELED, null).getStringExtra("title"));

		// The load opens the save that updateImmediate writes to; the second load then reads {7,
		// 7} back with two leading int zeros.
		GameServices.appState_migration_load(0);
		idle();
		GameServices.appState_migration_updateImmediate(0, new byte[] { 7, 7 });
		idle();
		GameServices.appState_migration_load(0);
		idle();
		ByteBuffer b = payload("StateLoaded");
		assertEquals(0, b.getInt());
		assertEquals(0, b.getInt());
		assertArrayEquals(new byte[] { 7, 7 }, bytes(b));
		// The reopened save takes the next update.
		GameServices.appState_migration_updateImmediate(0, new byte[] { 8 });
		idle();
		// Reading through a separate open of "saved_game" shows that slot 0 of this path is stored
		// under that name.
		assertArrayEquals(new byte[] { 8 }, open("saved_game").getSnapshotContents().readFully());
	}

	@Test
	public void savedGameConflicts() {
		signIn();
		// The app state path keeps the later save: the game's, written after the other device's.
		GameServices.appState_migration_load(0);
		idle();
		Snapshot other = open("saved_game");
		other.getSnapshotContents().writeBytes(new byte[] { 2 });
		GameServices.appState_migration_updateImmediate(0, new byte[] { 1 });
		idle();
		Games.Snapshots.commitAndClose(null, other, SnapshotMetadataChange.EMPTY_CHANGE);
		UnityPlayer.messages.clear();
		GameServices.appState_migration_load(0);
		idle();
		ByteBuffer b = payload("StateLoaded");
		// One long skips both leading ints that savedGames reads separately.
		b.getLong();
		assertArrayEquals(new byte[] { 1 }, bytes(b));

		// The snapshots path keeps the conflicting save, though it was written first.
		GameServices.snapshots_open("slot2");
		idle();
		other = open("slot2");
		other.getSnapshotContents().writeBytes(new byte[] { 2 });
		GameServices.snapshots_commitAndClose(0, null, null, new byte[] { 1 });
		idle();
		Games.Snapshots.commitAndClose(null, other, SnapshotMetadataChange.EMPTY_CHANGE);
		UnityPlayer.messages.clear();
		GameServices.snapshots_open("slot2");
		idle();
		assertArrayEquals(new byte[] { 2 }, bytes(payload("SnapshotLoaded")));
		// The store itself also ends with 2, not just the payload sent to the game.
		assertArrayEquals(new byte[] { 2 }, open("slot2").getSnapshotContents().readFully());
	}

	private static String request(ByteBuffer b) {
		// The second int matches the type argument given to GameRequest. The first reads 1 in
		// RequestUpdated records and 0 in RequestReceived.
		String r = b.getInt() + " " + b.getInt() + " " + str(b);
		assertTrue(b.getLong() > 0);
		b.getLong();
		return r + " " + Arrays.toString(bytes(b)) + " " + b.get();
	}

	@Test
	public void requests() {
		Player friend = new Player("friend", "Friend");
		// A request that arrives before sign-in is reported as RequestUpdated right after
		// SignInSucceeded, with a short count of 1.
		Games.Requests.receive(new GameRequest("r0", friend, 1, new byte[] { 5 }, 0));
		signIn();
		assertEquals(G + "SignInSucceeded", heard().get(0));
		ByteBuffer b = payload("RequestUpdated");
		assertEquals(1, b.getShort());
		assertEquals("1 1 r0 [5] 0", request(b));

		GameServices.requets_showSend(2, new byte[] { 6 }, 7, null, "Help");
		Intent send = answer(Activity.RESULT_OK, null);
		assertEquals("Help", send.getStringExtra("description"));
		assertNotNull(send.getParcelableExtra("icon"));
		// Each send screen's result is reported as a bare number. OK, cancelled and 10007 give
		// "1", "2" and "0" in turn.
		assertEquals("1", arg("RequestSent"));
		GameServices.requets_showSend(2, new byte[] { 6 }, 7, null, "Help");
		answer(Activity.RESULT_CANCELED, null);
		assertEquals("2", arg("RequestSent"));
		GameServices.requets_showSend(2, new byte[] { 6 }, 7, null, "Help");
		answer(10007, null);
		assertEquals("0", arg("RequestSent"));

		Games.Requests.receive(new GameRequest("r1", friend, 2, new byte[] { 6 }, 0));
		Games.Requests.receive(new GameRequest("r2", friend, 2, null, 0));
		idle();
		// r2's null data is sent as an empty array, with length prefix 0.
		assertEquals("0 2 r2 [] 0", request(payload("RequestReceived")));
		Games.Requests.remove("r2");
		idle();
		assertEquals("r2", arg("RequestRemoved"));

		UnityPlayer.messages.clear();
		GameServices.requests_showInbox();
		// Only r1 is still listed, and cancelling the inbox sends the game nothing.
		ArrayList<String> listed = answer(Activity.RESULT_CANCELED, null).getStringArrayListExtra(Requests.EXTRA_REQUESTS);
		assertEquals(Arrays.asList("r1"), listed);
		assertTrue(heard().isEmpty());
		GameServices.requests_showInbox();
		// Returning the listed ids with OK accepts r1, which is reported as RequestUpdated.
		answer(Activity.RESULT_OK, new Intent().putStringArrayListExtra(Requests.EXTRA_REQUESTS, listed));
		b = payload("RequestUpdated");
		assertEquals(1, b.getShort());
		assertEquals("1 2 r1 [6] 0", request(b));
		// Accepted, it has left the inbox: picking it again accepts nothing.
		GameServices.requests_showInbox();
		answer(Activity.RESULT_OK, new Intent().putStringArrayListExtra(Requests.EXTRA_REQUESTS, listed));
		// The one message is the RequestUpdated from the first pick, since the list was cleared
		// before the inbox opened.
		assertTrue(heard().size() == 1);
	}
}
