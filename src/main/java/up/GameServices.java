/*
 * Connects Google Play Games services, and optionally a nearby-connection helper, to a host that
 * receives results as named string callbacks through Core.Callback. Activity_OnCreate builds the
 * GameHelper, the listeners and the reusable result callbacks once. Later lifecycle hooks and
 * activity results are forwarded to them, and the nearby part is wired only when
 * Core.metaUseNearby is set. Public methods check sign-in, then either post API work through
 * Core.postRunnable or launch a Games screen with a request code that Activity_OnActivityResult
 * dispatches on. Loaded data is serialized with RawOutputStream, Base64-encoded and sent on. The
 * open snapshot lives in one static field shared by the load, commit and migration paths, so a
 * commit needs an earlier successful open.
 */
package up;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.event.Event;
import com.google.android.gms.games.event.EventBuffer;
import com.google.android.gms.games.event.Events;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.quest.Milestone;
import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.quest.QuestBuffer;
import com.google.android.gms.games.quest.QuestEntity;
import com.google.android.gms.games.quest.QuestUpdateListener;
import com.google.android.gms.games.quest.Quests;
import com.google.android.gms.games.request.GameRequest;
import com.google.android.gms.games.request.OnRequestReceivedListener;
import com.google.android.gms.games.request.Requests;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Holds only static state and static methods, so every caller shares one GameHelper, one nearby
 * helper and one open snapshot.
 */
public final class GameServices 
{
	/**
	 * Private so the class is used only through its static members.
	 */
	private GameServices() 
	{
	}
	
	/**
	 * Names passed as the first argument of Core.Callback; they identify which event a payload
	 * belongs to, so they must stay in step with whatever receives those callbacks.
	 */
	private static final String CALLBACK_SIGN_IN_SUCCEEDED = "GameServices_onSignInSucceeded";
	private static final String CALLBACK_SIGN_IN_FAIL = "GameServices_onSignInFailed";
	private static final String CALLBACK_SIGN_IN_CANCELED = "GameServices_onSignInCanceled";
		
	/**
	 * Request codes for startActivityForResult. Activity_OnActivityResult matches on them, and
	 * only the quest, send-request and inbox codes get parsed here. The leaderboard, achievement
	 * and snapshot codes reach only gameHelper.onActivityResult.
	 */
	private static final int RESULT_SHOW_QUEST = 0x11110001;
	private static final int RESULT_SEND_REQUEST = 0x11110002;
	private static final int RESULT_INBOX_RESULT = 0x11110003;
	private static final int RESULT_SHOW_LEADERBOARD = 0x11110004;
	private static final int RESULT_SHOW_LEADERBOARDS = 0x11110005;
	private static final int RESULT_SHOW_ACHIEVEMENTS = 0x11110006;
	private static final int RESULT_SHOW_SNAPSHOTS = 0x11110007;
	
	/**
	 * Carries the quest picked on the quests screen, encoded by WriteQuestAndMilestone.
	 */
	private static final String CALLBACK_SHOW_QUESTS_RESULT = "GameServices_onQuestsClicked";
	private static final String CALLBACK_QUEST_COMPLETED = "GameServices_onQuestCompleted";
	
	/**
	 * Carries the Base64 payload built in OnLoadScoresResult.
	 */
	private static final String CALLBACK_LEADERBOARDS_SCORES_LOADED = "GameServices_onLeaderboardsScoresLoaded";
	
	private static final String CALLBACK_ACHIEVEMENTS_LOADED = "GameServices_onAchievementsLoaded";
	
	/**
	 * Used by OnLoadQuestsResult; CALLBACK_QUEST_EVENT_RESULT is used by OnEventResult for both
	 * event load methods.
	 */
	private static final String CALLBACK_LOAD_QUESTS_RESULT = "GameServices_onQuestsLoaded";
	private static final String CALLBACK_QUEST_EVENT_RESULT = "GameServices_onQuestEventResult";
	
	/**
	 * CALLBACK_STATE_LOADED is sent only from the appState_migration load path, and
	 * CALLBACK_SNAPSHOT_LOADED only from the snapshots_open path.
	 */
	private static final String CALLBACK_STATE_LOADED = "GameServices_onStateLoaded";
	private static final String CALLBACK_SNAPSHOT_LOADED = "GameServices_onSnapshotLoaded";
	
	/**
	 * Request results: sent carries a decimal outcome, removed carries the raw id, updated and
	 * received carry Base64 payloads built with WriteGameRequest.
	 */
	private static final String CALLBACK_REQUEST_SENT = "GameServices_onRequestSent";
	private static final String CALLBACK_REQUEST_REMOVED = "GameServices_onRequestRemoved";
	private static final String CALLBACK_REQUEST_UPDATE = "GameServices_onRequestUpdated";
	private static final String CALLBACK_REQUEST_RECEIVED = "GameServices_onRequestReceived";
	
	/**
	 * The state change is sent as a decimal string, and a message as Base64 of a RawOutputStream
	 * byte-array frame.
	 */
	private static final String CALLBACK_NEARBY_STATUSCHANGED = "GameServices_onNearbyStatusChanged"; 
	private static final String CALLBACK_NEARBY_MESSAGE = "GameServices_onNearbyMessage";	
		
	/**
	 * Created in GameServices_OnCreate and handed to gameHelper.setup; it routes sign-in outcomes
	 * to the On* methods below.
	 */
	private static GameHelper.GameHelperListener signInListener;
	/**
	 * Set only in GameServices_OnCreate. Most public methods call it without a null check, so a
	 * call made before Activity_OnCreate ends in their catch block and Core.ex.
	 */
	private static GameHelper gameHelper;
	/**
	 * Copy of the last non-empty batch passed to HandleGameRequests, which OnUpdateRequestsResult
	 * searches by id. A newer batch replaces it, so ids from an earlier batch are no longer found.
	 */
	private static ArrayList<GameRequest> gameRequests;
	
	/**
	 * Stays null unless Core.metaUseNearby was set at create time; every Nearby_ method checks for
	 * null first.
	 */
	private static NearbyApi nearby;
	private static NearbyApi.OnEventListener nearbyListener;
	/**
	 * Currently open snapshot. Successful open callbacks set it and both commit paths reset it to
	 * null, so each commit needs a fresh open before the next.
	 */
	private static Snapshot snapshot;
	
	/**
	 * Registered on the API client only after sign-in succeeds, in OnSignInSucceededPrivate.
	 */
	private static QuestUpdateListener questUpdateListener;
	private static OnRequestReceivedListener requestListener;	
	
	/**
	 * Built once and reused for every request of the same kind, so all loads of one type report
	 * through a single handler and callback name.
	 */
	private static ResultCallback<Achievements.LoadAchievementsResult> achievementsCallback;
	private static ResultCallback<Requests.UpdateRequestsResult> updateRequestsCallback;
	private static ResultCallback<Snapshots.OpenSnapshotResult> snapshotCallback;
	private static ResultCallback<Events.LoadEventsResult> eventsCallback;
	private static ResultCallback<Quests.LoadQuestsResult> questsCallback;
	private static ResultCallback<Leaderboards.LoadScoresResult> leaderboardsCallback;
	
	/**
	 * Game services are set up before the nearby helper; each step catches its own exceptions, so
	 * a failure in one does not stop the other.
	 */
	protected static final void Activity_OnCreate(final PluginActivity activity)
	{
		if (Config.verbose) Debug.v("GameServices.Activity_OnCreate");
		
		GameServices_OnCreate(activity);		
		if (Core.metaUseNearby) Nearby_OnCreate(activity);
	}
	
	protected static final void Application_OnCreate(final PluginApplication app)
	{
	}
	
	protected static final void Application_OnTerminate()
	{
	}
	
	protected static final void Activity_OnStart()
	{
		if (Config.verbose) Debug.v("GameServices.Activity_OnStart");
		
		GameServices_OnStart();
		if (Core.metaUseNearby) Nearby_OnStart();
	}
	
	protected static final void Activity_OnPause() 
	{
	}
	
	protected static final void Activity_OnStop()
	{
		if (Config.verbose) Debug.v("GameServices.Activity_OnStop");
		
		GameServices_OnStop();
		if (Core.metaUseNearby) Nearby_OnStop();
	}

	protected static final void Activity_OnResume() 
	{
	}
	
	protected static final void Activity_OnDestroy() 
	{		
	}
	
	/**
	 * Every result goes to gameHelper first, whatever its request code, so the helper can handle
	 * its own sign-in results. Results arriving while gameHelper is null are ignored.
	 */
	protected static final void Activity_OnActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		if (Config.verbose) Debug.v("GameServices.Activity_onActivityResult");
		
		try
		{
			if (gameHelper != null)
			{
				gameHelper.onActivityResult(requestCode, resultCode, data);
				
				// The quest parser reads only the intent, the send parser only the result code,
				// and the inbox parser reads both.
				if (requestCode == RESULT_SHOW_QUEST) ParseQuestActivityResult(data);
				else if (requestCode == RESULT_SEND_REQUEST) ParseSendRequestActivityResult(resultCode);
				else if (requestCode == RESULT_INBOX_RESULT) ParseInboxActivityResult(resultCode, data);				
			}
		}
		catch (Exception ex)
		{
			Core.ex(ex);
		}
	}
	
	protected static final void Activity_OnConfigurationChanged(final Configuration newConfig)
	{
	}
	
	/**
	 * The activity argument is not used; the helper and Core.activity both refer to the Core-held
	 * activity.
	 */
	private static final void GameServices_OnCreate(final Activity activity)
	{
		if (Config.verbose) Debug.v("GameServices.GameServices_OnCreate");
		
		try
		{
			gameHelper = new GameHelper(Core.activity);			
			gameHelper.enableDebugLog(Config.debug);
			// With connection on start turned off, a connection begins only when signIn calls
			// beginUserInitiatedSignIn.
			gameHelper.setConnectOnStart(false);
			
			// Each anonymous listener or callback only forwards to a static handler, so the
			// handling logic stays in one place and is shared by all requests.
			questUpdateListener = new QuestUpdateListener()
			{
				@Override
				public void onQuestCompleted(Quest quest)
				{
					OnQuestCompleted(quest);
				}
			};
			
			requestListener = new OnRequestReceivedListener()
			{
				@Override
				public void onRequestRemoved(String requestId)
				{
					OnRequestRemoved(requestId);
				}
				
				@Override
				public void onRequestReceived(GameRequest request)
				{
					OnRequestReceived(request);
				}
			};
			
			signInListener = new GameHelper.GameHelperListener()
			{
				@Override
				public void onSignInSucceeded()
				{
					OnSignInSucceededPrivate();
				}
				
				@Override
				public void onSignInFailed()
				{
					OnSignInFailed();
				}
				
				@Override
				public void onSignInCanceled()
				{
					OnSignInCanceled();					
				}
			};
			
			achievementsCallback = new ResultCallback<Achievements.LoadAchievementsResult>()
			{
				@Override
				public void onResult(final Achievements.LoadAchievementsResult result)
				{
					OnAchievResult(result);
				}
			};
			
			eventsCallback = new ResultCallback<Events.LoadEventsResult>()
			{
				@Override
				public void onResult(final Events.LoadEventsResult result)
				{
					OnEventResult(result);
				}
			};
			
			questsCallback = new ResultCallback<Quests.LoadQuestsResult>()
			{
				@Override
				public void onResult(Quests.LoadQuestsResult result)
				{
					OnLoadQuestsResult(result);
				}
			};
			
			snapshotCallback = new ResultCallback<Snapshots.OpenSnapshotResult>()
			{
				@Override
				public void onResult(final Snapshots.OpenSnapshotResult result)
				{
					OnOpenSnapshotResult(result);
				}
			};
			
			updateRequestsCallback = new ResultCallback<Requests.UpdateRequestsResult>()
			{
				@Override
				public void onResult(Requests.UpdateRequestsResult result)
				{
					OnUpdateRequestsResult(result);
				}
			};
			
			leaderboardsCallback = new ResultCallback<Leaderboards.LoadScoresResult>()
			{
				@Override
				public void onResult(Leaderboards.LoadScoresResult result)
				{
					OnLoadScoresResult(result);
				}
			};
			
			// Called last, after every listener and callback exists, because the sign-in handler
			// registers questUpdateListener and requestListener as soon as it fires.
			gameHelper.setup(signInListener);
		}
		catch (Exception ex)
		{
			Core.ex(ex);
		}
	}
	
	private static final void GameServices_OnStart()
	{
		if (Config.verbose) Debug.v("GameServices.GameServices_OnStart");
		
		try
		{
			if (gameHelper != null)
			{
				// Passes the Core-held activity, matching the one the helper was constructed with.
				gameHelper.onStart(Core.activity);
			}
		}
		catch (Exception ex)
		{
			Core.ex(ex);
		}
	}
	
	private static final void GameServices_OnStop()
	{
		if (Config.verbose) Debug.v("GameServices.GameServices_OnStop");
		
		try
		{
			if (gameHelper != null)
			{
				gameHelper.onStop();
			}
		}
		catch (Exception ex)
		{
			Core.ex(ex);
		}
	}
	
	private static final void Nearby_OnCreate(final Activity activity)
	{
		if (Config.verbose) Debug.v("GameServices.Nearby_OnCreate");
		
		try
		{
			// The listener is created before NearbyApi so it can be attached right after
			// construction, before onStart can produce events.
			nearbyListener = new NearbyApi.OnEventListener()
			{
				@Override
				public void OnStateChanged(int state)
				{
					Nearby_OnStateChanged(state);
				}
				
				@Override
				public void OnReceiveMessage(byte[] data)
				{
					Nearby_OnReceiveMessage(data);
				}
			};
			
			nearby = new NearbyApi(activity);
			nearby.setOnEventListener(nearbyListener);
		}
		catch (Exception ex)
		{
			Core.ex(ex);
		}
	}
	
	private static final void Nearby_OnStart()
	{
		if (Config.verbose) Debug.v("GameServices.Nearby_OnStart");
		
		try
		{
			if (nearby != null)
			{
				nearby.onStart();
			}
		}
		catch (Exception ex)
		{
			Core.ex(ex);
		}
	}
	
	private static final void Nearby_OnStop()
	{
		if (Config.verbose) Debug.v("GameServices.Nearby_OnStop");
		
		try
		{
			if (nearby != null)
			{
				nearby.onStop();
			}
		}
		catch (Exception ex)
		{
			Core.ex(ex);
		}
	}
	
	private static final void Nearby_OnStateChanged(final int state)
	{
		if (Config.verbose) Debug.v("GameServices.Nearby_OnStateChanged");
		
		try
		{
			Core.Callback(CALLBACK_NEARBY_STATUSCHANGED, "" + state);
		}
		catch (Exception ex)
		{
			Core.ex(ex);
		}
	}
	
	private static final void Nearby_OnReceiveMessage(final byte[] msg)
	{
		if (Config.verbose) Debug.v("GameServices.Nearby_OnReceiveMessage");
		
		try
		{
			// Wraps the received bytes in the same writeByteArray framing used for snapshot
			// contents, then Base64-encodes the whole frame for the string callback.
			final RawOutputStream write = new RawOutputStream();
			write.writeByteArray(msg);			
			final byte[] result = write.toByteArray();
			write.close();
			
			Core.Callback(CALLBACK_NEARBY_MESSAGE, Base64.encode(result));
		}
		catch (Exception ex)
		{
			Core.ex(ex);
		}
	}
	
	/**
	 * Deferred through Core.postRunnable, unlike Nearby_sendMessage and Nearby_ping, which call
	 * nearby directly on the caller's thread.
	 */
	public static final void Nearby_startAdvertising()
	{
		if (Config.verbose) Debug.v("GameServices.Nearby_startAdvertising");
		
		Core.postRunnable
		(
			new Runnable()
			{
				@Override
				public void run() 
				{
					try
					{
						if (nearby != null)
						{
							nearby.startAdvertising();
						}
					}
					catch (Exception ex)
					{
						Core.ex(ex);
					}
				}
			}
		);
	}
	
	public static final void Nearby_startDiscovery()
	{
		if (Config.verbose) Debug.v("GameServices.Nearby_startDiscovery");
		
		Core.postRunnable
		(
			new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						if (nearby != null)
						{							
							nearby.startDiscovery();
						}
					}
					catch (Exception ex)
					{
						Core.ex(ex);
					}
				}
			}
		);
	}
	
	/**
	 * The data array is passed as is; nothing is sent when nearby was never created.
	 */
	public static final void Nearby_sendMessage(final byte[] data)
	{
		if (Config.verbose) Debug.v("GameServices.Nearby_sendMessage");
		
		try
		{
			if (nearby != null)
			{
				nearby.sendMessage(data);
			}
		}
		catch (Exception ex)
		{
			Core.ex(ex);
		}
	}
	
	public static final void Nearby_ping()
	{
		if (Config.verbose) Debug.v("GameServices.Nearby_Ping");
		
		try
		{
			if (nearby != null)
			{
				nearby.ping();
			}
		}
		catch (Exception ex)
		{
			Core.ex(ex);
		}
	}
	
	/**
	 * Returns 0 when nearby does not exist or getState throws, so 0 also stands for no nearby
	 * connection.
	 */
	public static final int Nearby_getState()
	{
		if (Config.verbose) Debug.v("GameServices.Nearby_getState");
		
		int state = 0;
		
		try
		{
			if (nearby != null)
			{
				state = nearby.getState();
			}
		}
		catch (Exception ex)
		{
			Core.ex(ex);
		}
		
		return state;
	}
	
	/**
	 * Returns false when not signed in, and also when gameHelper is missing, because the exception
	 * is caught.
	 */
	public static final boolean isSignedIn()
	{
		if (Config.debug) Debug.v("GameServices.isSignedIn");
		
		boolean signedIn = false;
		
		try
		{
			signedIn = gameHelper.isSignedIn();
		}
		catch (Exception ex)
		{
			Core.ex(ex);
		}
		
		return signedIn;
	}
	
	/**
	 * Skips the call while already signed in or while a connection is in progress, so repeated
	 * taps do not start overlapping sign-in flows.
	 */
	public static final void signIn()
	{
		if (Config.debug) Debug.v("GameServices.signIn");
		
		Core.postRunnable
		(
			new Runnable()
			{
				@Override
				public void run()
				{	
					try
					{
						if (!gameHelper.isSignedIn() && !gameHelper.isConnecting())
						{
							gameHelper.beginUserInitiatedSignIn();
						}
					}
					catch (Exception ex)
					{
						Core.ex(ex);
					}
				}
			}
		);		
	}
	
	/**
	 * Signs out only if currently signed in; otherwise the posted task does nothing.
	 */
	public static final void signOut()
	{
		if (Config.debug) Debug.v("GameServices.signOut");
		
		Core.postRunnable
		(
			new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						if (gameHelper.isSignedIn())
						{
							gameHelper.signOut();
						}
					}
					catch (Exception ex)
					{
						Core.ex(ex);
					}
				}
			}
		);
	}
	
	/**
	 * Listeners are registered before the host hears of success, so quest and request events that
	 * arrive next are not missed. If registration throws, the catch skips both the success
	 * callback and CheckRequests.
	 */
	private static final void OnSignInSucceededPrivate()
	{
		try
		{
			Games.Quests.registerQuestUpdateListener(gameHelper.getApiClient(), questUpdateListener);
			Games.Requests.registerRequestListener(gameHelper.getApiClient(), requestListener);
			
			OnSignInSucceeded();
			
			// Handles requests delivered with the sign-in itself; later ones arrive through
			// requestListener.
			CheckRequests();
		}
		catch (Exception ex)
		{
			Core.ex(ex);
		}
	}
	
	private static final void OnSignInFailed()
	{
		if (Config.debug) Debug.v("GameServices.onSignInFailed");
		
		Core.Callback(CALLBACK_SIGN_IN_FAIL);
	}
	
	private static final void OnSignInSucceeded()
	{
		if (Config.debug) Debug.v("GameServices.onSignInSucceeded");
		
		Core.Callback(CALLBACK_SIGN_IN_SUCCEEDED);
	}
	
	private static final void OnSignInCanceled()
	{
		if (Config.debug) Debug.v("GameServices.OnSignInCanceled");
		
		Core.Callback(CALLBACK_SIGN_IN_CANCELED);
	}
	
	/**
	 * Sends the score without a result callback, so the host gets no confirmation. The call is
	 * dropped when not signed in.
	 */
	public static final void leaderboards_submitScore(final String leaderboardId, final long score)
	{
		if (Config.debug) Debug.v("GameServices.leaderboards_submitScore");
		
		Core.postRunnable
		(
			new Runnable()
			{
				@Override
				public void run()
				{						
					try
					{	
						if (gameHelper.isSignedIn())
						{
							Games.Leaderboards.submitScore(gameHelper.getApiClient(), leaderboardId, score);
						}
					}
					catch (Exception ex)
					{
						Core.ex(ex);
					}
				}
			}
		);
	}
	
	/**
	 * Runs on the caller's thread instead of being posted. WaitForResult is called on the helper
	 * before the screen launches, and the result comes back under RESULT_SHOW_LEADERBOARD.
	 */
	public static final void leaderboards_show(final String leaderboardId)
	{
		if (Config.debug) Debug.v("GameServices.leaderboards_show");
		
		try
		{
			if (gameHelper.isSignedIn())
			{
				gameHelper.WaitForResult();				
				Core.activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(gameHelper.getApiClient(), leaderboardId), RESULT_SHOW_LEADERBOARD);
			}
		}
		catch (Exception ex)
		{
			Core.ex(ex);
		}
	}
	
	public static final void leaderboards_showAll()
	{
		if (Config.debug) Debug.v("GameServices.leaderboards_showAll");
		
		try
		{
			if (gameHelper.isSignedIn())
			{
				gameHelper.WaitForResult();
				Core.activity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(gameHelper.getApiClient()), RESULT_SHOW_LEADERBOARDS);
			}
		}
		catch (Exception ex)
		{
			Core.ex(ex);
		}
	}
	
	/**
	 * span and leaderboardCollection go straight to the Games API without checks. The final false
	 * is the forceReload argument, so cached scores may be returned.
	 */
	public static final void leaderboards_loadPlayerCenteredScores(final String leaderboardId, final int span, final int leaderboardCollection, final int maxResults)
	{
		if (Config.debug) Debug.v("GameServices.leaderboards_loadPlayerCenteredScores");
		
		Core.postRunnable
		(
			new Runnable()
			{
				@Override
				public void run()
				{
					try
					{	
						if (gameHelper.isSignedIn())
						{
							PendingResult<Leaderboards.LoadScoresResult> pending = Games.Leaderboards.loadPlayerCenteredScores(gameHelper.getApiClient(), leaderboardId, span, leaderboardCollection, maxResults, false);
							pending.setResultCallback(leaderboardsCallback);
						}
					}
					catch (Exception ex)
					{
						Core.ex(ex);
					}
				}
			}
		);	
	}
	
	/**
	 * Payload: int status, then on success a short count and per score the rank, score, holder
	 * name, hi-res URL, icon URL and tag strings, a long timestamp, and a byte 1 if the holder is
	 * the signed-in player. A failed status or null buffer writes an int 0 instead of the short
	 * count, so a reader must branch on status first.
	 */
	private static final void OnLoadScoresResult(final Leaderboards.LoadScoresResult result)
	{
		if (Config.debug) Debug.v("GameServices.OnLoadScoresResult");
		
		try
		{	
			final int status = result.getStatus().getStatusCode();
			final RawOutputStream write = new RawOutputStream();
			write.writeInt(status);
			
			final LeaderboardScoreBuffer buffer = result.getScores();
			
			if (buffer != null)
			{
				if (status == GamesStatusCodes.STATUS_OK)
				{
					// For example, STATUS_OK with 2 scores gives int status, short 2, then two
					// records of six strings, one long and one byte each.
					final int count = buffer.getCount();
					write.writeShort(count);
					
					for (final LeaderboardScore score : buffer)
					{
						write.writeString(score.getDisplayRank());
						write.writeString(score.getDisplayScore());
						write.writeString(score.getScoreHolderDisplayName());
						write.writeString(score.getScoreHolderHiResImageUrl());
						write.writeString(score.getScoreHolderIconImageUrl());
						write.writeString(score.getScoreTag());
						write.writeLong(score.getTimestampMillis());	
						// isItMe asks the API for the current player id once per score.
						write.writeByte(isItMe(score.getScoreHolder()) ? 1 : 0);
					}
				}
				else
				{
					write.writeInt(0);
				}
				
				// The buffer is closed and the result released before encoding, so nothing from
				// them may be used after this point.
				buffer.close();
			}
			else
			{
				write.writeInt(0);
			}
			
			result.release();
			
			final byte[] data = write.toByteArray();
			write.close();
			
			Core.Callback(CALLBACK_LEADERBOARDS_SCORES_LOADED, Base64.encode(data));
		}
		catch (Exception ex)
		{
			Core.ex(ex);
		}
	}
	
	public static final void achievements_unlock(final String id)
	{
		if (Config.debug) Debug.v("GameServices.achievement_unlock");
		
		Core.postRunnable
		(
			new Runnable()
			{
				@Override
				public void run() 
				{						
					try
					{	
						if (gameHelper.isSignedIn())
						{
							// Fire-and-forget unlock with no result callback, dropped when not
							// signed in.
							Games.Achievements.unlock(gameHelper.getApiClient(), id);
						}
					}
					catch (Exception ex)
					{
						Core.ex(ex);
					}
				}
			}
		);
	}
	
	public static final void achievements_increment(final String id, final int numSteps)
	{
		if (Config.debug) Debug.v("GameServices.achievements_increment");
		
		Core.postRunnable
		(
			new Runnable()
			{
				@Override
				public void run()
				{
					try
					{	
						if (gameHelper.isSignedIn())
						{
							// numSteps is passed unchecked; the Games API decides how it applies
							// to the achievement's step total.
							Games.Achievements.increment(gameHelper.getApiClient(), id, numSteps);
						}
					}
					catch (Exception ex)
					{
						Core.ex(ex);
					}
				}
			}
		);
	}
	
	public static final void achievements_load()
	{
		if (Config.debug) Debug.v("GameServices.achievements_load");
		
		Core.postRunnable
		(
			new Runnable()
			{
				@Override
				public void run() 
				{						
					try
					{										
						if (gameHelper.isSignedIn())
						{
							// The true is the forceReload argument, so the list is fetched fresh
							// rather than from cache.
							PendingResult<Achievements.LoadAchievementsResult> pending = Games.Achievements.load(gameHelper.getApiClient(), true);
							pending.setResultCallback(achievementsCallback);
						}
					}
					catch (Exception ex)
					{
						Core.ex(ex);
					}
				}
			}
		);
	}
	
	public static final void achievements_show()
	{
		if (Config.debug) Debug.v("GameServices.achievements_show");
		
		try
		{
			if (gameHelper.isSignedIn())
			{
				gameHelper.WaitForResult();
				Core.activity.startActivityForResult(Games.Achievements.getAchievementsIntent(gameHelper.getApiClient()), RESULT_SHOW_ACHIEVEMENTS);
			}
		}
		catch (Exception ex)
		{
			Core.ex(ex);
		}
	}
	
	/**
	 * Payload: int status, int count, then per achievement id, name and description strings, type
	 * int and state int. Only TYPE_INCREMENTAL entries add two more ints, total steps and then
	 * current steps, so record length varies and a reader must check the type. A failed status or
	 * null buffer writes int 0 after the status.
	 */
	private static final void OnAchievResult(final Achievements.LoadAchievementsResult result)
	{
		if (Config.debug) Debug.v("GameServices.onAchievResult");
		
		try
		{
			final int status = result.getStatus().getStatusCode();
			final RawOutputStream write = new RawOutputStream();			
			write.writeInt(status);
			
			final AchievementBuffer buffer = result.getAchievements();
			
			if (buffer != null)
			{
				if (status == GamesStatusCodes.STATUS_OK)
				{
					final int count = buffer.getCount();
					write.writeInt(count);
					
					for (final Achievement achievement : buffer)
					{
						write.writeString(achievement.getAchievementId());
						write.writeString(achievement.getName());
						write.writeString(achievement.getDescription());						
						write.writeInt(achievement.getType());
						write.writeInt(achievement.getState());
						
						if (achievement.getType() == Achievement.TYPE_INCREMENTAL)
						{
							write.writeInt(achievement.getTotalSteps());
							write.writeInt(achievement.getCurrentSteps());
						}
					}
				}
				else
				{
					write.writeInt(0);
				}
				
				buffer.close();
			}
			else
			{
				write.writeInt(0);
			}
			
			result.release();
			
			final byte[] data = write.toByteArray();
			write.close();		
						
			Core.Callback(CALLBACK_ACHIEVEMENTS_LOADED, Base64.encode(data));
		}
		catch (Exception ex)
		{
			Core.ex(ex);
		}
	}
	
	/**
	 * Shared by the quest-screen, quest-completed and quest-load payloads, so any change here
	 * changes all three formats. Order: id, name and description strings, type and state ints, an
	 * ending-soon boolean, start, end and accepted timestamps as longs, then the current
	 * milestone's id, event id, state, target and current progress, and reward bytes.
	 */
	private static final void WriteQuestAndMilestone(final RawOutputStream write, final Quest quest) throws IOException
	{
		write.writeString(quest.getQuestId());
		write.writeString(quest.getName());
		write.writeString(quest.getDescription());		
		write.writeInt(quest.getType());
		write.writeInt(quest.getState());
		write.writeBoolean(quest.isEndingSoon());
		write.writeLong(quest.getStartTimestamp());
		write.writeLong(quest.getEndTimestamp());		
		write.writeLong(quest.getAcceptedTimestamp());
		
		// Used without a null check; a quest with no current milestone makes this throw, and the
		// caller's catch drops the whole payload.
		final Milestone milestone = quest.getCurrentMilestone();
		
		write.writeString(milestone.getMilestoneId());
		write.writeString(milestone.getEventId());
		write.writeInt(milestone.getState());
		write.writeLong(milestone.getTargetProgress());
		write.writeLong(milestone.getCurrentProgress());
		write.writeByteArray(milestone.getCompletionRewardData());		
	}
	
	/**
	 * The int array is the quest selector list, passed through as given. A picked quest returns
	 * through RESULT_SHOW_QUEST to ParseQuestActivityResult.
	 */
	public static final void quests_show(final int[] request)
	{
		if (Config.debug) Debug.v("GameServices.quests_show");
		
		try
		{
			if (gameHelper.isSignedIn())
			{
				gameHelper.WaitForResult();
				Core.activity.startActivityForResult(Games.Quests.getQuestsIntent(gameHelper.getApiClient(), request), RESULT_SHOW_QUEST);
			}
		}
		catch (Exception ex)
		{
			Core.ex(ex);
		}
	}
	
	public static final void quests_load(final int[] request)
	{
		if (Config.debug) Debug.v("GameServices.quests_load");
		
		Core.postRunnable
		(
			new Runnable()
			{
				@Override
				public void run()
				{						
					try
					{
						if (gameHelper.isSignedIn())
						{
							// Passes sort argument 1 and forceReload true; results go to
							// OnLoadQuestsResult through questsCallback.
							PendingResult<Quests.LoadQuestsResult> pending = Games.Quests.load(gameHelper.getApiClient(), request, 1, true);
							pending.setResultCallback(questsCallback);
						}
					}
					catch (Exception ex)
					{
						Core.ex(ex);
					}
				}
			}
		);
	}
	
	public static final void quests_claim(final String questId, final String milestoneId)
	{
		if (Config.debug) Debug.v("GameServices.quests_claim");
		
		Core.postRunnable
		(
			new Runnable()
			{
				@Override
				public void run()
				{						
					try
					{
						if (gameHelper.isSignedIn())
						{
							// Claims the milestone without a result callback; the outcome is not
							// reported to the host.
							Games.Quests.claim(gameHelper.getApiClient(), questId, milestoneId);
						}
					}
					catch (Exception ex)
					{
						Core.ex(ex);
					}
				}
			}
		);
	}
	
	/**
	 * Runs for any result code, and sends a callback only when the intent, its extras and a
	 * parcelled quest are all present; otherwise it does nothing.
	 */
	private static final void ParseQuestActivityResult(final Intent data)
	{
		if (Config.debug) Debug.v("GameServices.ParseQuestActivityResult");
		
		if (data != null)
		{
			try
			{	
				final Bundle bundle = data.getExtras();
						
				if (bundle != null)
				{
					final QuestEntity quest = bundle.getParcelable(Quests.EXTRA_QUEST);
					
					if (quest != null)
					{	
						final RawOutputStream write = new RawOutputStream();
						WriteQuestAndMilestone(write, quest);
						
						final byte[] result = write.toByteArray();
						write.close();
						
						Core.Callback(CALLBACK_SHOW_QUESTS_RESULT, Base64.encode(result));
					}
				}
			}
			catch (Exception ex)
			{
				Core.ex(ex);
			}
		}
	}
	
	/**
	 * Fired through questUpdateListener, which exists only after sign-in succeeds.
	 */
	private static final void OnQuestCompleted(final Quest quest)
	{
		if (Config.debug) Debug.v("GameServices.OnQuestCompleted");
		
		try
		{			
			final RawOutputStream write = new RawOutputStream();
			WriteQuestAndMilestone(write, quest);
			
			final byte[] data = write.toByteArray();
			write.close();
			
			Core.Callback(CALLBACK_QUEST_COMPLETED, Base64.encode(data));
		}
		catch (Exception ex)
		{
			Core.ex(ex);
		}
	}
	
	/**
	 * Payload: int status, int count, then one WriteQuestAndMilestone record per quest. A failed
	 * status or null buffer writes int 0 after the status.
	 */
	private static final void OnLoadQuestsResult(final Quests.LoadQuestsResult result)
	{
		if (Config.debug) Debug.v("GameServices.OnLoadQuestsResult");
		
		try
		{				
			final int status = result.getStatus().getStatusCode();
			final RawOutputStream write = new RawOutputStream();
			write.writeInt(status);				
			
			final QuestBuffer buffer = result.getQuests();
							
			if (buffer != null)
			{
				if (status == GamesStatusCodes.STATUS_OK)
				{
					final int count = buffer.getCount();		
					write.writeInt(count);
					
					for (final Quest quest : buffer)
					{	
						WriteQuestAndMilestone(write, quest);
					}
				}
				else
				{
					write.writeInt(0);
				}
				
				buffer.close();
			}
			else
			{
				write.writeInt(0);
			}
			
			result.release();
			
			final byte[] data = write.toByteArray();
			write.close();
			
			Core.Callback(CALLBACK_LOAD_QUESTS_RESULT, Base64.encode(data));
		}
		catch (Exception ex)
		{
			Core.ex(ex);
		}
	}
	
	/**
	 * Unlike the other load handlers, no status is written: the payload starts with the int count,
	 * followed per event by id, name and description strings and a long value. A failed status or
	 * null buffer gives a lone int 0.
	 */
	private static final void OnEventResult(final Events.LoadEventsResult result)
	{
		if (Config.debug) Debug.v("GameServices.OnEventResult");
		
		try
		{
			final int status = result.getStatus().getStatusCode();
			final RawOutputStream write = new RawOutputStream();
						
			final EventBuffer buffer = result.getEvents();
			
			if (buffer != null)
			{
				if (status == GamesStatusCodes.STATUS_OK)
				{
					final int count = buffer.getCount();
					write.writeInt(count);
					
					for (int i = 0; i < buffer.getCount(); i++)
					{
						final Event event = buffer.get(i);
						
						write.writeString(event.getEventId());
						write.writeString(event.getName());
						write.writeString(event.getDescription());
						write.writeLong(event.getValue());
					}
				}
				else
				{
					write.writeInt(0);
				}
				
				buffer.close();
			}
			else
			{
				write.writeInt(0);
			}
			
			result.release();
				
			final byte[] data = write.toByteArray();
			write.close();
						
			Core.Callback(CALLBACK_QUEST_EVENT_RESULT, Base64.encode(data));
		}
		catch (Exception ex)
		{
			Core.ex(ex);
		}
	}
	
	public static final void events_increment(final String eventId, final int incrementAmount)
	{
		if (Config.debug) Debug.v("GameServices.events_increment");
		
		Core.postRunnable
		(
			new Runnable()
			{
				@Override
				public void run()
				{						
					try
					{	
						if (gameHelper.isSignedIn())
						{
							// Fire-and-forget increment, dropped when not signed in.
							Games.Events.increment(gameHelper.getApiClient(), eventId, incrementAmount);
						}
					}
					catch (Exception ex)
					{
						Core.ex(ex);
					}
				}
			}
		);
	}
	
	public static final void events_load(final boolean forceReload)
	{
		if (Config.debug) Debug.v("GameServices.events_load");
		
		Core.postRunnable
		(
			new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						if (gameHelper.isSignedIn())
						{
							PendingResult<Events.LoadEventsResult> pending = Games.Events.load(gameHelper.getApiClient(), forceReload);
							pending.setResultCallback(eventsCallback);
						}
					}
					catch (Exception ex)
					{
						Core.ex(ex);
					}
				}
			}
		);
	}
	
	/**
	 * Shares eventsCallback with events_load, so both report under CALLBACK_QUEST_EVENT_RESULT
	 * with the same layout.
	 */
	public static final void events_loadByIds(final boolean forceReload, final String[] eventIds)
	{
		if (Config.debug) Debug.v("GameServices.events_loadByIds");
		
		Core.postRunnable
		(
			new Runnable()
			{
				@Override
				public void run() 
				{						
					try
					{
						if (gameHelper.isSignedIn())
						{
							PendingResult<Events.LoadEventsResult> pending = Games.Events.loadByIds(gameHelper.getApiClient(), forceReload, eventIds);
							pending.setResultCallback(eventsCallback);
						}
					}
					catch (Exception ex)
					{
						Core.ex(ex);
					}
				}
			}
		);
	}
	
	/**
	 * Opens the fixed snapshot name saved_game and creates it if missing. Its result goes to
	 * appState_migration_onLoadResult, not snapshotCallback, so the host gets
	 * CALLBACK_STATE_LOADED.
	 */
	public static final void appState_migration_load(final int keyState)
	{
		if (Config.debug) Debug.v("GameServices.appState_migration_load");
		
		Core.postRunnable
		(
			new Runnable()
			{
				@Override
				public void run()
				{
					try
					{	
						if (gameHelper.isSignedIn())
						{						
							PendingResult<Snapshots.OpenSnapshotResult> pending = Games.Snapshots.open(gameHelper.getApiClient(), "saved_game", true);	
							pending.setResultCallback
							(
									new ResultCallback<Snapshots.OpenSnapshotResult>()
									{
										@Override
										public void onResult(Snapshots.OpenSnapshotResult result)
										{
											appState_migration_onLoadResult(result);
										}
									}
							);
						}
					}
					catch (Exception ex)
					{
						Core.ex(ex);
					}
				}
			}
		);
	}
	
	/**
	 * Writes into the snapshot left open by an earlier load, commits it without metadata changes,
	 * then reopens saved_game so that a later update has an open snapshot again. Nothing happens
	 * when no snapshot is open or data is null.
	 */
	public static final void appState_migration_updateImmediate(final int keyState, final byte[] data)
	{
		if (Config.debug) Debug.v("GameServices.appState_migration_updateImmediate");
		
		Core.postRunnable
		(
			new Runnable()
			{
				@Override
				public void run()
				{
					try
					{	
						if (gameHelper.isSignedIn())
						{
							if (snapshot != null && data != null)
							{
								snapshot.getSnapshotContents().writeBytes(data);
								
								Games.Snapshots.commitAndClose(gameHelper.getApiClient(), snapshot, SnapshotMetadataChange.EMPTY_CHANGE);
								
								if (Config.debug) Debug.v(">> SAVED");

								snapshot = null;
								
								// The reopen result goes to the Sync handler, which only stores
								// the snapshot and sends nothing to the host.
								PendingResult<Snapshots.OpenSnapshotResult> pending = Games.Snapshots.open(gameHelper.getApiClient(), "saved_game", true);
								pending.setResultCallback(
										new ResultCallback<Snapshots.OpenSnapshotResult>()
										{
											@Override
											public void onResult(Snapshots.OpenSnapshotResult result)
											{
												appState_migration_onLoadResultSync(result);
											}
										}
								);
							}
						}
					}
					catch (Exception ex)
					{
						Core.ex(ex);
					}
				}
			}
		);		
	}
	
	/**
	 * Stores the snapshot only on STATUS_OK; a conflict or any other status leaves snapshot null,
	 * so the next update is skipped until a new load.
	 */
	private static final void appState_migration_onLoadResultSync(final Snapshots.OpenSnapshotResult result)
	{
		if (Config.debug) Debug.v("GameServices.appState_migration_onLoadResultSync");
		
		try
		{
			int status = result.getStatus().getStatusCode();
			
			if (status == GamesStatusCodes.STATUS_OK)
			{
				if (Config.debug) Debug.v(">> STATUS OK");
				
				snapshot = result.getSnapshot();
			}
		}
		catch (Exception ex)
		{
			Core.ex(ex);
		}
	}
	
	/**
	 * On STATUS_OK it stores the snapshot and reports its contents. On a conflict it resolves and
	 * re-enters itself with the resolution result, repeating until OK or another status. Other
	 * statuses only log.
	 */
	private static final void appState_migration_onLoadResult(final Snapshots.OpenSnapshotResult result)
	{
		if (Config.debug) Debug.v("GameServices.appState_migration_onLoadResult");
		
		try
		{
			int status = result.getStatus().getStatusCode();
			
			if (status == GamesStatusCodes.STATUS_OK)
			{
				if (Config.debug) Debug.v(">> STATUS OK");
				
				snapshot = result.getSnapshot();
				
				byte[] data = snapshot.getSnapshotContents().readFully();				
				// Null or empty contents send no callback, so a brand new save reports nothing.
				if (data != null)
				{
					if (data.length != 0)
					{
						final RawOutputStream write = new RawOutputStream();
						// Payload is two leading int 0 values followed by the contents as a byte
						// array.
						write.writeInt(0);
						write.writeInt(0);
						write.writeByteArray(data);
						
						final byte[] payload = write.toByteArray();
						write.close();
												
						Core.Callback(CALLBACK_STATE_LOADED, Base64.encode(payload));
					}
				}
			}
			else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT)
			{				
				if (Config.debug) Debug.v(">> STATUS CONFLICT");
				
				// keep whichever snapshot was modified last
				Snapshot snapshot1 = result.getSnapshot();
				Snapshot snapshot2 = result.getConflictingSnapshot();
				Snapshot chosen = snapshot1;
				
				// For example, timestamps 1000 and 2000 choose snapshot2. On a tie the first
				// snapshot is kept.
				if (snapshot1.getMetadata().getLastModifiedTimestamp() < snapshot2.getMetadata().getLastModifiedTimestamp())
				{
					chosen = snapshot2;
				}
				
				PendingResult<Snapshots.OpenSnapshotResult> pending = Games.Snapshots.resolveConflict(gameHelper.getApiClient(), result.getConflictId(), chosen);
				pending.setResultCallback
				(
						new ResultCallback<Snapshots.OpenSnapshotResult>()
						{
							@Override
							public void onResult(Snapshots.OpenSnapshotResult result)
							{
								appState_migration_onLoadResult(result);
							}
						}
				);
			}
			else
			{
				if (Config.debug) Debug.v(">> STATUS LOAD APPSTATE");				
			}
		}
		catch (Exception ex)
		{
			Core.ex(ex);
		}
	}
	
	/**
	 * Dispatches only OK and conflict statuses; any other status is dropped with no callback.
	 */
	private static final void OnOpenSnapshotResult(final Snapshots.OpenSnapshotResult result)
	{
		if (Config.debug) Debug.v("GameServices.OnOpenSnapshotResult");
		
		try
		{
			final int status = result.getStatus().getStatusCode();
			
			if (status == GamesStatusCodes.STATUS_OK)
			{
				OnSnapshotLoadedResult(result);
			}
			else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT)
			{
				OnSnapshotConflictResult(result);
			}
		}
		catch (Exception ex)
		{
			Core.ex(ex);
		}
	}
	
	/**
	 * Always resolves with the conflicting snapshot, unlike the migration path, which compares
	 * timestamps. The result comes back through snapshotCallback, which may hit another conflict
	 * and loop again.
	 */
	private static final void OnSnapshotConflictResult(final Snapshots.OpenSnapshotResult result)
	{
		if (Config.debug) Debug.v("GameServices.OnSnapshotConflictResult");
		
		try
		{
			Snapshot snapshotSelected = result.getConflictingSnapshot();
			PendingResult<Snapshots.OpenSnapshotResult> pending = Games.Snapshots.resolveConflict(gameHelper.getApiClient(), result.getConflictId(), snapshotSelected);
			pending.setResultCallback(snapshotCallback);
		}
		catch (Exception ex)
		{
			Core.ex(ex);
		}
	}
	
	/**
	 * Keeps the snapshot open in the shared field for snapshots_commitAndClose, and sends the
	 * contents wrapped as one byte array.
	 */
	private static final void OnSnapshotLoadedResult(final Snapshots.OpenSnapshotResult result)
	{
		if (Config.debug) Debug.v("GameServices.OnSnapshotLoadedResult");
		
		try
		{
			snapshot = result.getSnapshot();			
			byte[] bytes = snapshot.getSnapshotContents().readFully();			
			
			final RawOutputStream write = new RawOutputStream();
			write.writeByteArray(bytes);
			
			final byte[] data = write.toByteArray();
			write.close();
			
			Core.Callback(CALLBACK_SNAPSHOT_LOADED, Base64.encode(data));
		}
		catch (Exception ex)
		{
			Core.ex(ex);
		}
	}
	
	/**
	 * Shows every saved game without limit. The selection returns under RESULT_SHOW_SNAPSHOTS,
	 * which only gameHelper handles, so no selection reaches the host from here.
	 */
	public static final void snapshots_select(final String title, final boolean canCreateNew, final boolean canDelete)
	{
		if (Config.debug) Debug.v("GameServices.snapshots_select");
		
		try
		{
			if (gameHelper.isSignedIn())
			{
				gameHelper.WaitForResult();
				Core.activity.startActivityForResult(Games.Snapshots.getSelectSnapshotIntent(gameHelper.getApiClient(), title, canCreateNew, canDelete, Snapshots.DISPLAY_LIMIT_NONE), RESULT_SHOW_SNAPSHOTS);
			}
		}
		catch (Exception ex)
		{
			Core.ex(ex);
		}
	}
	
	public static final void snapshots_open(final String fileName)
	{
		if (Config.debug) Debug.v("GameServices.snapshots_open");
		
		Core.postRunnable
		(
			new Runnable()
			{
				@Override
				public void run() 
				{
					try
					{	
						if (gameHelper.isSignedIn())
						{						
							// The true creates the snapshot when fileName does not exist yet.
							PendingResult<Snapshots.OpenSnapshotResult> pending = Games.Snapshots.open(gameHelper.getApiClient(), fileName, true);	
							pending.setResultCallback(snapshotCallback);
						}
					}
					catch (Exception ex)
					{
						Core.ex(ex);
					}
				}
			}
		);
	}
	
	/**
	 * Commits only when a snapshot is open and data is non-null. Metadata is set only for values
	 * given: a non-null description, a non-zero newLength as played time in milliseconds, and a
	 * non-null image.
	 */
	public static final void snapshots_commitAndClose(final long newLength, final String newDescription, final byte[] newImage, final byte[] data)
	{
		if (Config.debug) Debug.v("GameServices.snapshots_commitAndClose");
		
		Core.postRunnable
		(
			new Runnable()
			{
				@Override
				public void run()
				{
					try
					{	
						if (gameHelper.isSignedIn())
						{
							if (snapshot != null && data != null)
							{
								snapshot.getSnapshotContents().writeBytes(data);
								
								SnapshotMetadataChange.Builder builder = new SnapshotMetadataChange.Builder();
								
								int hits = 0;
								
								if (newDescription != null) { builder.setDescription(newDescription); hits++; }
								if (newLength != 0) { builder.setPlayedTimeMillis(newLength); hits++; }
								// An empty or undecodable image still counts here and passes the
								// null bitmap that BitmapFromBytes returns.
								if (newImage != null) { builder.setCoverImage(BitmapFromBytes(newImage)); hits++; }
								
								// without any metadata the snapshot is committed unchanged
								if (hits == 0)
								{									
									// For example, a null description, length 0 and null image
									// leave hits at 0 and take this branch. A description alone
									// gives hits 1 and a builder with only the description set.
									Games.Snapshots.commitAndClose(gameHelper.getApiClient(), snapshot, SnapshotMetadataChange.EMPTY_CHANGE);
								}
								else
								{
									Games.Snapshots.commitAndClose(gameHelper.getApiClient(), snapshot, builder.build());
								}
								
								if (Config.debug) Debug.v(">> SAVED");					
								
								// Cleared so that a second commit does nothing until
								// snapshots_open stores a new snapshot.
								snapshot = null;
							}
						}
					}
					catch (Exception ex)
					{
						Core.ex(ex);
					}
				}
			}
		);
	}
	
	/**
	 * Returns null for null or empty input, and when BitmapFactory cannot decode the bytes, which
	 * it reports by returning null; any exception is also caught and reported through Core.ex.
	 */
	private static final Bitmap BitmapFromBytes(byte[] b)
	{
		Bitmap d = null;
		
		if (b != null)
		{
			if (b.length > 0)
			{
				try
				{
					d = BitmapFactory.decodeByteArray(b, 0, b.length);
				}
				catch (Exception ex)
				{
					Core.ex(ex);
				}
			}
		}
		
		return d;
	}
	
	/**
	 * Asks the API for the current player id on each call, and compares ids rather than Player
	 * objects; player must be non-null.
	 */
	private static final boolean isItMe(final Player player)
	{
		String myId = Games.Players.getCurrentPlayerId(gameHelper.getApiClient());
	
		return myId.equals(player.getPlayerId());
	}
	
	/**
	 * Record: int status, int type, string request id, long creation and expiration timestamps,
	 * the data as a byte array, then a boolean that is true when the signed-in player sent it.
	 */
	private static final void WriteGameRequest(final RawOutputStream write, final GameRequest creq) throws IOException
	{
		write.writeInt(creq.getStatus());
		write.writeInt(creq.getType());
		write.writeString(creq.getRequestId());
		write.writeLong(creq.getCreationTimestamp());
		write.writeLong(creq.getExpirationTimestamp());
		write.writeByteArray(creq.getData());	
		write.writeBoolean(isItMe(creq.getSender()));
	}
	
	/**
	 * Passes whatever requests gameHelper holds after sign-in into the same accept flow used by
	 * the inbox screen.
	 */
	private static final void CheckRequests()
	{
		if (Config.debug) Debug.v("GameServices.CheckRequests");
		
		HandleGameRequests(gameHelper.getRequests());
	}
	
	/**
	 * Linear search of gameRequests returning the first match; returns null when the list or id is
	 * null, or when no request has that id.
	 */
	private static final GameRequest GetRequestById(final String id)
	{
		GameRequest result = null;
		
		if (gameRequests != null && id != null)
		{
			for (int i = 0; i < gameRequests.size(); i++)
			{
				GameRequest inside = gameRequests.get(i);
				
				if (id.equals(inside.getRequestId()))
				{
					result = inside;
					break;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * For a non-empty list it replaces gameRequests with a copy and accepts every id in a single
	 * call; the result arrives in OnUpdateRequestsResult. Returns true only in that case; null or
	 * empty input does nothing.
	 */
	private static final boolean HandleGameRequests(final ArrayList<GameRequest> array)
	{
		if (Config.debug) Debug.v("GameServices.HandleGameRequests");
		
		boolean navigate = false;
		
		if (array != null && array.size() > 0)
		{
			navigate = true;				
			
			gameRequests = new ArrayList<GameRequest>();
			
			ArrayList<String> requestIds = new ArrayList<String>();
			
			for (int i = 0; i < array.size(); i++)
			{
				GameRequest creq = array.get(i);
				
				requestIds.add(creq.getRequestId());
				gameRequests.add(creq);
				
				if (Config.debug) Debug.v(creq.getRequestId());
			}
			
			PendingResult<Requests.UpdateRequestsResult> pending = Games.Requests.acceptRequests(gameHelper.getApiClient(), requestIds);
			pending.setResultCallback(updateRequestsCallback);
		}
		
		return navigate;
	}
	
	/**
	 * For example, three ids where two have outcome 0 give a short 2 followed by two
	 * WriteGameRequest records. Ids missing from gameRequests are skipped.
	 */
	private static final void OnUpdateRequestsResult(final Requests.UpdateRequestsResult result)
	{
		if (Config.debug) Debug.v("GameServices.UpdateRequestsResult");
		
		try
		{
			if (gameRequests != null && result != null)
			{
				ArrayList<GameRequest> array = new ArrayList<GameRequest>();
				
				for (final String id : result.getRequestIds())
				{
					if (Config.debug) Debug.v(id);
				
					int outcome = result.getRequestOutcome(id);
					
					// only successfully accepted requests are reported
					if (outcome == 0)
					{
						GameRequest decision = GetRequestById(id);
						if (decision != null) array.add(decision);
					}
				}
				
				// Released before encoding; only the copied GameRequest objects from gameRequests
				// are used after this point.
				result.release();
				
				RawOutputStream write = new RawOutputStream();
				write.writeShort(array.size());
				
				for (int i = 0; i < array.size(); i++)
				{
					GameRequest creq = array.get(i);				
					WriteGameRequest(write, creq);
				}
				
				byte[] data = write.toByteArray();
				write.close();
				
				Core.Callback(CALLBACK_REQUEST_UPDATE,  Base64.encode(data));
			}
		}
		catch (Exception ex)
		{
			Core.ex(ex);
		}
	}
	
	/**
	 * Only RESULT_OK with a non-null intent leads to accepting requests; a cancel or any other
	 * code only logs.
	 */
	private static final void ParseInboxActivityResult(final int resultCode, final Intent data)
	{
		if (Config.debug) Debug.v("GameServices.ParseInboxActivityResult");
		
		try
		{
			if (resultCode == Activity.RESULT_OK)
			{
				if (Config.debug) Debug.v("Inbox :: Selected");
	
				if (data != null)
				{
					ArrayList<GameRequest> array = Games.Requests.getGameRequestsFromInboxResponse(data);
					
					HandleGameRequests(array);
				}
			}
			else if (resultCode == Activity.RESULT_CANCELED)
			{
				if (Config.debug) Debug.v("Inbox :: Canceled");
			}
			else
			{
				if (Config.debug) Debug.v("Inbox :: Unknown");
			}
		}
		catch (Exception ex)
		{
			Core.ex(ex);
		}
	}
	
	/**
	 * Reports 1 for RESULT_OK, 2 for RESULT_CANCELED, and 0 for every other code, including 10007;
	 * the value is sent as a decimal string.
	 */
	private static final void ParseSendRequestActivityResult(final int resultCode)
	{
		if (Config.debug) Debug.v("GameServices.ParseSendRequestActivityResult");
		
		try
		{
			int outcome = 0;
			
			if (resultCode == Activity.RESULT_OK)
			{
				if (Config.debug) Debug.v("Request :: Success");
				
				outcome = 1;
			}
			else if (resultCode == Activity.RESULT_CANCELED)
			{
				if (Config.debug) Debug.v("Request :: Canceled");
				
				outcome = 2;
			}
			else if (resultCode == 10007)
			{
				if (Config.debug) Debug.v("Request :: Failed");
				
				outcome = 0;
			}
			else
			{
				if (Config.debug) Debug.v("Request :: Unknown");
				
				outcome = 0;
			}
			
			Core.Callback(CALLBACK_REQUEST_SENT, "" + outcome);
		}
		catch (Exception ex)
		{
			Core.ex(ex);
		}
	}
	
	/**
	 * The id goes out as a plain string, not Base64, unlike the other request callbacks.
	 */
	private static final void OnRequestRemoved(final String id)
	{
		if (Config.debug) Debug.v("GameServices.OnRequestRemoved");
		
		try
		{
			Core.Callback(CALLBACK_REQUEST_REMOVED, id);
		}
		catch (Exception ex)
		{
			Core.ex(ex);
		}
	}
	
	/**
	 * Fired through requestListener, which is registered only after sign-in; the payload is a
	 * single WriteGameRequest record with no count in front.
	 */
	private static final void OnRequestReceived(final GameRequest creq)
	{
		if (Config.debug) Debug.v("GameServices.OnRequestReceived");
		
		try
		{
			final RawOutputStream write = new RawOutputStream();
			WriteGameRequest(write, creq);
			
			final byte[] data = write.toByteArray();
			write.close();
			
			Core.Callback(CALLBACK_REQUEST_RECEIVED, Base64.encode(data));
		}
		catch (Exception ex)
		{
			Core.ex(ex);
		}
	}
	
	/**
	 * The screen returns under RESULT_INBOX_RESULT, so chosen requests go through
	 * ParseInboxActivityResult and HandleGameRequests.
	 */
	public static final void requests_showInbox()
	{	
		if (Config.debug) Debug.v("GameServices.requests_showInbox");
		
		try
		{
			if (gameHelper.isSignedIn())
			{
				gameHelper.WaitForResult();
				Core.activity.startActivityForResult(Games.Requests.getInboxIntent(gameHelper.getApiClient()), RESULT_INBOX_RESULT);
			}
		}
		catch (Exception ex)
		{
			Core.ex(ex);
		}
	}
	
    /**
     * reqType, data, reqCount and text go to the Games send screen unchanged, and the outcome
     * returns under RESULT_SEND_REQUEST.
     */
    public static final void requets_showSend(final int reqType, final byte[] data, final int reqCount, final byte[] icon, final String text)
    {
    	if (Config.debug) Debug.v("GameServices.requets_showSend");
    	
    	try
    	{
    		if (gameHelper.isSignedIn())
    		{
    			Bitmap iconBitmap = BitmapFromBytes(icon);
    			// A missing, empty or undecodable icon falls back to the app_icon drawable from
    			// the application resources.
    			if (iconBitmap == null) iconBitmap = BitmapFactory.decodeResource(Core.application.getResources(), Core.getRDrawable("app_icon"));
    			
    			gameHelper.WaitForResult();
    			Core.activity.startActivityForResult(Games.Requests.getSendIntent(gameHelper.getApiClient(), reqType, data, reqCount, iconBitmap, text), RESULT_SEND_REQUEST);
    		}
    	}
    	catch (Exception ex)
    	{
    		Core.ex(ex);
    	}
    }
}
