package up;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.quest.Milestone;
import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.quest.QuestEntity;
import com.google.android.gms.games.request.GameRequest;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The other side of Play Games, played through the stand-ins: the service asking for its sign-in
 * screen, the game's console putting quests on the game server, a friend sending and withdrawing
 * requests, and another device of the same player saving a game.
 */
public final class GameConsole {
	/**
	 * Milliseconds in a day.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;
	private static final Player FRIEND = new Player("friend", "Friend");
	/** The quests put, by id. */
	private static final Map<String, QuestEntity> quests = new HashMap<String, QuestEntity>();

	private GameConsole() {
	}

	/** The next sign-in needs the player's consent at the sign-in screen. */
	public static void signInScreen() {
		Games.consentNeeded = true;
	}

	/** Puts a quest the player has accepted, running for a week; its milestone counts the event up to target. */
	public static void quest(String id, String eventId, long target, String reward) {
		// The milestone id is the quest id plus ".m1"; the reward is kept as UTF-8 bytes.
		Milestone m = new Milestone(id + ".m1", eventId, target, reward.getBytes(StandardCharsets.UTF_8));
		// The quest's id doubles as its name; it ends seven days from now.
		QuestEntity q = new QuestEntity(id, id, "", 0, Quest.STATE_ACCEPTED, System.currentTimeMillis() + 7 * DAY, m);
		// Kept here too, so picked hands back the same entity the service holds.
		quests.put(id, q);
		Games.Quests.put(q);
		System.out.println("  console: quest " + id + ", milestone " + m.getMilestoneId() + ": " + target + " x " + eventId);
	}

	/** The quest with that id, or null: what the quests screen hands back when the person picks it. */
	public static QuestEntity picked(String id) {
		return quests.get(id);
	}

	/** The friend sends the player a request that lasts two weeks. */
	public static void request(String id, int type, String data) {
		// Always sent by FRIEND; it ends fourteen days from now.
		Games.Requests.receive(new GameRequest(id, FRIEND, type, data.getBytes(StandardCharsets.UTF_8), System.currentTimeMillis() + 14 * DAY));
	}

	public static void withdraw(String id) {
		Games.Requests.remove(id);
	}

	/** Another device of the player opens the save, writes the text into it and commits it. */
	public static void save(final String name, String text) {
		final byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		// Opened with create on, so a save name not seen before is made.
		Games.Snapshots.open(null, name, true).setResultCallback(new ResultCallback<Snapshots.OpenSnapshotResult>() {
			@Override
			public void onResult(Snapshots.OpenSnapshotResult result) {
				Snapshot s = result.getSnapshot();
				s.getSnapshotContents().writeBytes(bytes);
				// Commit happens in the callback, only once the open has a result.
				Games.Snapshots.commitAndClose(null, s, SnapshotMetadataChange.EMPTY_CHANGE);
				System.out.println("  other device: committed " + name);
			}
		});
	}
}
