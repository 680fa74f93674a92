/*
 * Wraps a GoogleApiClient for Games and Drive app-folder access, turning its connection events
 * into sign-in success, failure and cancel calls on a listener. The constructor loads the
 * persisted auto-connect flag, and setup must run before the connection methods, since it builds
 * the client they all use. The host activity forwards onStart, onStop and onActivityResult to it.
 * onStart connects only when auto-connect is on and no activity result is awaited. A failed
 * connection that has a resolution launches it under request code 1000, and onActivityResult then
 * reconnects, cancels or fails depending on the answer.
 */
package up;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.request.GameRequest;

import java.util.ArrayList;

final class GameHelper {

   /**
    * Receives the outcome of each sign-in attempt; onSignInFailed also follows every disconnect
    * and every suspension.
    */
   public static interface GameHelperListener {
      public abstract void onSignInFailed();
      public abstract void onSignInSucceeded();
      public abstract void onSignInCanceled();
   }

   private static final int ACTIVITY_RESULT_RESOLVE = 1000;
   private static final String PREF_CONNECT_ME = "GameHelper.ConnectMe";

   private Activity mActivity = null;
   private ArrayList<GameRequest> mRequests = null;
   private GoogleApiClient mGoogleApiClient = null;
   private GameHelperListener mListener = null;
   private GoogleApiClient.ConnectionCallbacks mConnectionCallbacks = null;
   private GoogleApiClient.OnConnectionFailedListener mConnectionFailedListener = null;

   /**
    * Persisted copy of the auto-connect preference; it becomes true after a user-started sign-in,
    * and false after sign-out, a cancelled resolution or a reconnect request.
    */
   private boolean mConnectMe = false;
   /**
    * True from a user-started sign-in or WaitForResult until a connection succeeds or
    * onActivityResult finishes.
    */
   private boolean mWait = false;

   public GameHelper(Activity activity) {
      mConnectMe = Core.getPrefBoolean(PREF_CONNECT_ME, false);
      mActivity = activity;
   }

   /**
    * Writes the preference only when the value changes, so repeated calls with the same value
    * cause no storage write.
    */
   private void setConnectMe( boolean connectMe ) {
      if( mConnectMe != connectMe ) {
         Core.setPrefBoolean(PREF_CONNECT_ME, connectMe);
         mConnectMe = connectMe;
      }
   }

   public void setup(GameHelperListener listener) {
      if( Config.verbose ) {
         Debug.v("GameHelper.setup");
      }

      mListener = listener;

      mConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
         @Override
         public void onConnectionFailed( ConnectionResult connectionResult ) {
            GameHelper.this._onConnectionFailed(connectionResult);
         }
      };

      mConnectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
         @Override
         public void onConnectionSuspended( int cause ) {
            GameHelper.this._onConnectionSuspended(cause);
         }

         @Override
         public void onConnected( Bundle connectionHint ) {
            GameHelper.this._onConnected(connectionHint);
         }
      };

      // Builds one client with the Games API (Google+ not required) and the Drive app-folder
      // scope; setup does not call connect, so nothing connects until onStart or a sign-in.
      GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mActivity);

      builder.addConnectionCallbacks(mConnectionCallbacks);
      builder.addOnConnectionFailedListener(mConnectionFailedListener);

      Games.GamesOptions.Builder optionsBuilder = Games.GamesOptions.builder();
      optionsBuilder.setRequireGooglePlus(false);
      builder.addApi(Games.API, optionsBuilder.build());
      builder.addScope(Games.SCOPE_GAMES);


      builder.addApi(Drive.API);
      builder.addScope(Drive.SCOPE_APPFOLDER);

      mGoogleApiClient = builder.build();
   }

   public void enableDebugLog( boolean enabled ) {
   }

   public void setConnectOnStart( boolean connectOnStart ) {
   }

   /**
    * Keeps onStart from connecting. The flag is cleared at the end of the next onActivityResult,
    * or when the client connects.
    */
   public void WaitForResult() {
      mWait = true;
   }

   private void _onConnectionSuspended( int cause ) {
      if( Config.verbose ) {
         Debug.v("GameHelper._onConnectionSuspended");
      }

      if( mListener != null ) {
         mListener.onSignInFailed();
      }
   }

   private void _onConnected( Bundle connectionHint ) {
      if( Config.verbose ) {
         Debug.v("GameHelper._onConnected");
      }

      mWait = false;

      // With no hint, the list from an earlier connection is kept, so getRequests may return
      // requests already seen, or null if none ever arrived.
      if( connectionHint != null ) {
         mRequests = Games.Requests.getGameRequestsFromBundle(connectionHint);
      }

      if( mListener != null ) {
         mListener.onSignInSucceeded();
      }
   }

   private void _onConnectionFailed( ConnectionResult result ) {
      if( Config.verbose ) {
         Debug.v("GameHelper._onConnectionFailed");
      }

      // The resolution is started with request code 1000 and its answer arrives in
      // onActivityResult; the listener hears nothing until then.
      if( result.hasResolution() ) {
         try {
            result.startResolutionForResult(mActivity, ACTIVITY_RESULT_RESOLVE);
         }
         catch( IntentSender.SendIntentException e ) {
            // If the resolution cannot be launched, this retries the connection; another failure
            // lands back here.
            mGoogleApiClient.connect();
         }
      }
      else {
         if( mListener != null ) {
            mListener.onSignInFailed();
         }
      }
   }

   public boolean isSignedIn() {
      return (mGoogleApiClient.isConnected());
   }

   public boolean isConnecting() {
      return (mGoogleApiClient.isConnecting());
   }

   public void beginUserInitiatedSignIn() {
      if( Config.verbose ) {
         Debug.v("GameHelper.beginUserInitiatedSignIn");
      }

      // Skipped while a connection exists or is in progress, so a second tap does not restart it.
      if( !mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting() ) {
         // Example: a tap while disconnected sets the wait and auto-connect flags, and the connect
         // fails with a resolution. The resolution screen returns RESULT_OK to onActivityResult,
         // which connects, and _onConnected clears the wait and reports success. Any onStart while
         // the screen is up sees the wait and does not connect.
         mWait = true;

         setConnectMe(true);

         mGoogleApiClient.connect();
      }
   }

   public void signOut() {
      if( Config.verbose ) {
         Debug.v("GameHelper.signOut");
      }

      // Games.signOut goes through the client, so it runs before disconnect.
      Games.signOut(mGoogleApiClient);

      setConnectMe(false);

      disconnect();
   }

   public void disconnect() {
      if( Config.verbose ) {
         Debug.v("GameHelper.disconnect");
      }

      if( mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting() ) {
         mGoogleApiClient.disconnect();
      }

      // Reports failure even when nothing was connected, so listeners treat every disconnect or
      // sign-out as signed out.
      if( mListener != null ) {
         mListener.onSignInFailed();
      }
   }

   public GoogleApiClient getApiClient() {
      return (mGoogleApiClient);
   }

   /**
    * The parameter is not used; the activity given to the constructor stays in effect.
    */
   public void onStart( Activity activity ) {
      if( Config.verbose ) {
         Debug.v("GameHelper.onStart");
      }

      if( mConnectMe ) {
         if( !mWait ) {
            if( !mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting() ) {
               mGoogleApiClient.connect();
            }
         }
      }
   }

   public void onStop() {
      if( Config.verbose ) {
         Debug.v("GameHelper.onStop");
      }

      // Disconnects on every stop; a later onStart reconnects only if auto-connect is still on and
      // no result is awaited.
      if( mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting() ) {
         mGoogleApiClient.disconnect();
      }
   }

   public void onActivityResult( int request, int response, Intent data ) {
      if( Config.verbose ) {
         Debug.v("GameHelper.onActivityResult");
      }

      switch( request ) {
         case ACTIVITY_RESULT_RESOLVE:
            if( Config.verbose ) {
               Debug.v("GameHelper.ACTIVITY_RESULT_RESOLVE " + response);
            }

            // RESULT_OK reconnects unless a connection is already under way. RESULT_CANCELED turns
            // auto-connect off so later onStart calls stop trying. Any other code reports failure.
            if( response == Activity.RESULT_OK ) {
               if( !mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected() ) {
                  mGoogleApiClient.connect();
               }
            }
            else if( response == Activity.RESULT_CANCELED ) {
               setConnectMe(false);

               if( mListener != null ) {
                  mListener.onSignInCanceled();
               }
            }
            else if( mListener != null ) {
               mListener.onSignInFailed();
            }
            break;

         default:
            if( Config.verbose ) {
               Debug.v("GameHelper." + request + " " + response);
            }

            // 10001: the games activities ask for a reconnect
            if( response == 10001 ) {
               setConnectMe(false);
               disconnect();
            }
            else {
               // Other results, such as from games screens started after WaitForResult, reconnect
               // here only if auto-connect is on, because onStart skipped its connect while mWait
               // was set.
               if( mWait ) {
                  if( mConnectMe ) {
                     if( !mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting() ) {
                        mGoogleApiClient.connect();
                     }
                  }
               }
            }
            break;
      }

      // Whatever the branch, the wait ends here, so the next onStart resumes normal auto-connect.
      if( mWait ) {
         mWait = false;
      }
   }

   public ArrayList<GameRequest> getRequests() {
      return (mRequests);
   }
}
