/*
 * Wraps the Nearby Connections API of Google Play services for one peer-to-peer link. The
 * GoogleApiClient built in the constructor is connected in onStart and torn down in onStop. Its
 * callbacks move an int state through idle, ready, advertising, discovering and connected, and
 * each change is reported to the optional OnEventListener. One device advertises and the other
 * discovers. Each found endpoint or incoming request is shown as a Connect/No dialog, and a
 * successful connect or accept records the peer's endpoint id, which sendMessage and ping then
 * use.
 */
package up;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.connection.AppIdentifier;
import com.google.android.gms.nearby.connection.AppMetadata;
import com.google.android.gms.nearby.connection.Connections;
import com.google.android.gms.nearby.connection.ConnectionsStatusCodes;

import java.util.ArrayList;
import java.util.List;

public final class NearbyApi {
    /**
     * Gets one of the StateEnum values after each transition, and every received payload except
     * the one-byte ping.
     */
    public interface OnEventListener {
        void OnStateChanged(int state);

        void OnReceiveMessage(byte[] msg);
    }

    /**
     * Timeouts in milliseconds passed to startAdvertising and startDiscovery.
     */
    public static class TimeOutEnum {
        public static final long TIMEOUT_ADVERTISE = 30000;
        public static final long TIMEOUT_DISCOVER = 30000;
    }

    /**
     * Plain int constants, not a Java enum; mState, getState and OnStateChanged all carry one of
     * these five values.
     */
    public static class StateEnum {
        public static final int STATE_IDLE = 1023;
        public static final int STATE_READY = 1024;
        public static final int STATE_ADVERTISING = 1025;
        public static final int STATE_DISCOVERING = 1026;
        public static final int STATE_CONNECTED = 1027;
    }

    /**
     * The "%1" is filled with String.replace, not a format call, so the endpoint name goes in
     * literally: a name of "Tablet" gives "Do you want to connect to Tablet ?".
     */
    private static final String STRING_MESSAGE = "Do you want to connect to %1 ?";
    private static final String STRING_TITLE = "Connection Request";
    private static final String STRING_NO = "No";
    private static final String STRING_CONNECT = "Connect";

    /**
     * Holds the one zero byte that ping sends. onMeMessageReceived drops any payload equal to it,
     * so an application message of exactly that single byte is never delivered either.
     */
    private byte[] mPing = null;
    private ResultCallback<Status> mStartDiscoveryResult = null;
    private ResultCallback<Connections.StartAdvertisingResult> mAdvertisingResult = null;
    private OnEventListener mListener = null;

    /**
     * Only the newest dialog is kept here, so onMeEndpointLost can dismiss only that one.
     */
    private AlertDialog mAlertDialog = null;
    private GoogleApiClient mGoogleApiClient = null;
    private Connections.MessageListener mMessageListener = null;
    private Connections.EndpointDiscoveryListener mEndpointDiscoveryListener = null;
    private Connections.ConnectionResponseCallback mConnectionResponseCallback = null;
    private Connections.ConnectionRequestListener mConnectionRequestListener = null;
    private GoogleApiClient.ConnectionCallbacks mConnectionCallbacks = null;
    private GoogleApiClient.OnConnectionFailedListener mConnectionFailedListener = null;

    private String mServiceId = null;
    private Activity mContext = null;
    private String mPackageName = null;
    /**
     * Set only when a connect or accept succeeds; sendMessage and ping always address this
     * endpoint.
     */
    private String mOtherEndpointId = null;
    /**
     * Starts at STATE_IDLE and is changed only by the Play services callbacks below, never
     * directly by the public start methods.
     */
    private int mState;

    public NearbyApi(Activity context) {
        if (Config.debug) {
            Debug.d("NearbyApi(...)");
        }

        mPing = new byte[1];
        mPing[0] = 0;
        mContext = context;
        mPackageName = context.getPackageName();
        mState = StateEnum.STATE_IDLE;
        mServiceId = Core.metaNearbyServiceId;
        // Each anonymous listener only forwards to a private method of this class, so all the
        // handling logic lives in those named methods.
        mStartDiscoveryResult = new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                OnStartDiscoveryResult(status);
            }
        };
        mAdvertisingResult = new ResultCallback<Connections.StartAdvertisingResult>() {
            @Override
            public void onResult(Connections.StartAdvertisingResult result) {
                OnStartAdvertisingResult(result);
            }
        };
        mConnectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnectionSuspended(int cause) {
                onMeConnectionSuspended(cause);
            }

            @Override
            //init complete, now ready
            public void onConnected(Bundle connectionHint) {
                onMeConnected(connectionHint);
            }
        };
        mConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult result) {
                onMeConnectionFailed(result);
            }
        };
        mConnectionRequestListener = new Connections.ConnectionRequestListener() {
            @Override
            public void onConnectionRequest(String remoteEndpointId,
                                            String remoteEndpointName, String connectionToken, byte[] payload) {
                onMeConnectionRequest(remoteEndpointId, remoteEndpointName, connectionToken, payload);
            }
        };
        mMessageListener = new Connections.MessageListener() {
            @Override
            public void onMessageReceived(String remoteEndpointId, byte[] payload, boolean isReliable) {
                onMeMessageReceived(remoteEndpointId, payload, isReliable);
            }

            @Override
            public void onDisconnected(String remoteEndpointId) {
                onMeDisconnected(remoteEndpointId);
            }
        };
        mEndpointDiscoveryListener = new Connections.EndpointDiscoveryListener() {
            @Override
            public void onEndpointLost(String endpointId) {
                onMeEndpointLost(endpointId);
            }

            @Override
            public void onEndpointFound(String endpointId, String serviceId, String endpointName, String token) {
                onMeEndpointFound(endpointId, serviceId, endpointName, token);
            }
        };
        mConnectionResponseCallback = new Connections.ConnectionResponseCallback() {
            @Override
            public void onConnectionResponse(String endpointId, Status status, byte[] payload) {
                onMeConnectionResponse(endpointId, status, payload);
            }
        };
        // The failure and connection callbacks are registered before build(). connect() is not
        // called here but in onStart, so nothing reaches the listener until then.
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context);
        builder.addOnConnectionFailedListener(mConnectionFailedListener);
        builder.addConnectionCallbacks(mConnectionCallbacks);
        builder.addApi(Nearby.CONNECTIONS_API);
        mGoogleApiClient = builder.build();
    }

    /**
     * Dismisses whatever dialog is showing without comparing endpointId, so losing any endpoint
     * closes the current prompt. State is left unchanged.
     */
    private void onMeEndpointLost(String endpointId) {
        if (Config.debug) {
            Debug.d("NearbyApi.onMeEndpointLost(...)");
        }

        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }

    private void onMeEndpointFound(final String endpointId, String serviceId, final String endpointName, String token) {
        if (Config.debug) {
            Debug.d("NearbyApi.onMeEndpointFound(...)");
        }

        // Every found endpoint gets a new dialog that cannot be cancelled, and it replaces the
        // reference to any earlier dialog. "Connect" sends a request through connectTo; "No" only
        // closes the dialog.
        mAlertDialog = new AlertDialog.Builder(mContext).setTitle(STRING_TITLE).setMessage(STRING_MESSAGE.replace("%1", endpointName)).setCancelable(false)
                .setPositiveButton(STRING_CONNECT, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        connectTo(endpointId, endpointName);
                    }
                }).setNegativeButton(STRING_NO, null).create();
        mAlertDialog.show();
    }

    //alert dialog with two buttons accept or reject
    private void onMeConnectionRequest(final String remoteEndpointId, final String remoteEndpointName, String connectionToken,
                                       byte[] payload) {
        // Runs on the advertising side when a discoverer asks to connect.
        if (Config.debug) {
            Debug.d("NearbyApi.onMeConnectionRequest(...)");
        }

        // "Connect" accepts the request through connectFrom. "No" calls rejectConnectionRequest
        // rather than just closing the dialog, so the request is explicitly refused.
        mAlertDialog = new AlertDialog.Builder(mContext).setTitle(STRING_TITLE).setMessage(STRING_MESSAGE.replace("%1", remoteEndpointName)).setCancelable(false)
                .setPositiveButton(STRING_CONNECT, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        connectFrom(remoteEndpointId, remoteEndpointName);
                    }
                }).setNegativeButton(STRING_NO, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Nearby.Connections.rejectConnectionRequest(mGoogleApiClient, remoteEndpointId);
                    }
                }).create();
        mAlertDialog.show();
    }

    private void connectTo(String remoteEndpointId, String remoteEndpointName) {
        if (Config.debug) {
            Debug.d("NearbyApi.connectTo(...)");
        }

        // No local name or extra payload is sent with the request. The connected state is set
        // later, in onMeConnectionResponse. Registering mMessageListener here routes the peer's
        // messages and disconnect to onMeMessageReceived and onMeDisconnected.
        String name = null;
        byte[] payload = null;
        Nearby.Connections.sendConnectionRequest(mGoogleApiClient, name, remoteEndpointId, payload,
                mConnectionResponseCallback, mMessageListener);
    }

    private void connectFrom(final String remoteEndpointId, String remoteEndpointName) {
        if (Config.debug) {
            Debug.d("NearbyApi.connectFrom(...)");
        }

        byte[] payload = null;
        // Accepting registers the same message listener. State moves to STATE_CONNECTED only in
        // the result callback on success; a failed accept changes nothing and raises no event.
        Nearby.Connections.acceptConnectionRequest(mGoogleApiClient,
                remoteEndpointId, payload, mMessageListener).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        if (status.isSuccess()) {
                            mOtherEndpointId = remoteEndpointId;
                            mState = StateEnum.STATE_CONNECTED;
                            if (mListener != null) {
                                mListener.OnStateChanged(mState);
                            }
                        }
                    }
                });
    }

    /**
     * Requester-side counterpart of the accept result in connectFrom. A non-success status, such
     * as a rejection, leaves state and mOtherEndpointId untouched and raises no event.
     */
    private void onMeConnectionResponse(String remoteEndpointId, Status status, byte[] payload) {
        if (Config.debug) {
            Debug.d("NearbyApi.onMeConnectionResponse(...)");
        }

        if (status.isSuccess()) {
            mOtherEndpointId = remoteEndpointId;
            mState = StateEnum.STATE_CONNECTED;
            if (mListener != null) {
                mListener.OnStateChanged(mState);
            }
        }
    }

    /**
     * A suspended Play services link drops the state to idle even if a peer was connected;
     * mOtherEndpointId keeps its old value.
     */
    private void onMeConnectionSuspended(int cause) {
        if (Config.debug) {
            Debug.d("NearbyApi.onMeConnectionSuspended(...)");
        }

        mState = StateEnum.STATE_IDLE;
        if (mListener != null) {
            mListener.OnStateChanged(mState);
        }
    }

    /**
     * The ConnectionResult is ignored and no resolution is attempted; the state just returns to
     * idle.
     */
    private void onMeConnectionFailed(ConnectionResult result) {
        if (Config.debug) {
            Debug.d("NearbyApi.onMeConnectionFailed(...)");
        }

        mState = StateEnum.STATE_IDLE;
        if (mListener != null) {
            mListener.OnStateChanged(mState);
        }
    }

    /**
     * Reached once connect() from onStart completes; only from here does the state show that the
     * client can advertise or discover.
     */
    private void onMeConnected(Bundle connectionHint) {
        if (Config.debug) {
            Debug.d("NearbyApi.onMeConnected(...)");
        }

        mState = StateEnum.STATE_READY;
        if (mListener != null) {
            mListener.OnStateChanged(mState);
        }
    }

    private void onMeMessageReceived(String remoteEndpointId, byte[] payload, boolean isReliable) {
        // The test matches only a payload of length 1 holding 0. An empty array fails it and is
        // passed to the listener. isReliable and the sender id are not forwarded.
        if (payload.length == 1 && payload[0] == 0) {
            //ping, not passed on
        } else {
            if (Config.debug) Debug.d("NearbyApi.onMeMessageReceived");
            if (mListener != null) {
                mListener.OnReceiveMessage(payload);
            }
        }
    }

    private void onMeDisconnected(String remoteEndpointId) {
        if (Config.debug) {
            Debug.d("NearbyApi.onMeDisconnected(...)");
        }

        // Falls back to READY rather than IDLE because only the peer link ended and the client
        // stays connected.
        mState = StateEnum.STATE_READY;
        if (mListener != null) {
            mListener.OnStateChanged(mState);
        }
    }

    public void onStart() {
        if (Config.debug) {
            Debug.d("NearbyApi.onStart(...)");
        }

        mGoogleApiClient.connect();
    }

    public void onStop() {
        if (Config.debug) {
            Debug.d("NearbyApi.onStop(...)");
        }

        // Stops only the activity matching the current state before disconnecting the client.
        // mState is not reset here; a later onStart leads to onMeConnected, which sets READY
        // again.
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                if (mState == StateEnum.STATE_DISCOVERING) {
                    Nearby.Connections.stopDiscovery(mGoogleApiClient, mServiceId);
                } else if (mState == StateEnum.STATE_ADVERTISING) {
                    Nearby.Connections.stopAdvertising(mGoogleApiClient);
                } else if (mState == StateEnum.STATE_CONNECTED) {
                    Nearby.Connections.disconnectFromEndpoint(mGoogleApiClient, mOtherEndpointId);
                }

                mGoogleApiClient.disconnect();
            }
        }
    }

    public void startAdvertising() {
        if (Config.debug) {
            Debug.d("NearbyApi.startAdvertising(...)");
        }

        // The AppMetadata carries only this app's package name. The local name argument is null,
        // and advertising ends after TIMEOUT_ADVERTISE, 30000 ms.
        List<AppIdentifier> appIdentifierList = new ArrayList<>();
        appIdentifierList.add(new AppIdentifier(mPackageName));
        AppMetadata appMetadata = new AppMetadata(appIdentifierList);
        Nearby.Connections.startAdvertising(mGoogleApiClient, null, appMetadata, TimeOutEnum.TIMEOUT_ADVERTISE,
                mConnectionRequestListener).setResultCallback(mAdvertisingResult);
    }

    public void startDiscovery() {
        if (Config.debug) {
            Debug.d("NearbyApi.startDiscovery(...)");
        }

        // Discovery is limited to mServiceId and ends after TIMEOUT_DISCOVER, 30000 ms. The state
        // changes only when OnStartDiscoveryResult runs.
        Nearby.Connections.startDiscovery(mGoogleApiClient, mServiceId, TimeOutEnum.TIMEOUT_DISCOVER,
                mEndpointDiscoveryListener).setResultCallback(mStartDiscoveryResult);
    }

    private void OnStartAdvertisingResult(Connections.StartAdvertisingResult result) {
        if (Config.debug) {
            Debug.d("NearbyApi.OnStartAdvertisingResult(...)");
        }

        // Success means ADVERTISING. STATUS_ALREADY_ADVERTISING keeps the current state with no
        // event. Any other failure falls back to READY and reports it.
        if (result.getStatus().isSuccess()) {
            mState = StateEnum.STATE_ADVERTISING;
            if (mListener != null) {
                mListener.OnStateChanged(mState);
            }
        } else {
            //already advertising
            if (result.getStatus().getStatusCode() == ConnectionsStatusCodes.STATUS_ALREADY_ADVERTISING) {
                //do nothing
            } else {
                mState = StateEnum.STATE_READY;
                if (mListener != null) {
                    mListener.OnStateChanged(mState);
                }
            }
        }
    }

    private void OnStartDiscoveryResult(Status status) {
        if (Config.debug) {
            Debug.d("NearbyApi.OnStartDiscoveryResult(...)");
        }

        // Same three-way rule as OnStartAdvertisingResult: success gives DISCOVERING,
        // STATUS_ALREADY_DISCOVERING changes nothing, and any other failure gives READY.
        if (status.isSuccess()) {
            mState = StateEnum.STATE_DISCOVERING;
            if (mListener != null) {
                mListener.OnStateChanged(mState);
            }
        } else {
            //already discovering
            if (status.getStatusCode() == ConnectionsStatusCodes.STATUS_ALREADY_DISCOVERING) {
                //do nothing
            } else {
                mState = StateEnum.STATE_READY;
                if (mListener != null) {
                    mListener.OnStateChanged(mState);
                }
            }
        }
    }

    public void ping() {
        if (Config.debug) {
            Debug.d("NearbyApi.ping(...)");
        }

        // Only the client link is checked, not mState, so the ping goes to whatever
        // mOtherEndpointId last held.
        if (mGoogleApiClient.isConnected()) {
            Nearby.Connections.sendReliableMessage(mGoogleApiClient, mOtherEndpointId, mPing);
        }
    }

    public void sendMessage(final byte[] msg) {
        if (Config.debug) {
            Debug.d("NearbyApi.sendMessage(...)");
        }

        // A null message is ignored without error. Otherwise it goes through the same client check
        // and to the same peer as ping.
        if (msg != null) {
            if (mGoogleApiClient.isConnected()) {
                Nearby.Connections.sendReliableMessage(mGoogleApiClient, mOtherEndpointId, msg);
            }
        }
    }

    public void setOnEventListener(OnEventListener listener) {
        mListener = listener;
    }

    public OnEventListener getOnEventListener() {
        return mListener;
    }

    public int getState() {
        return mState;
    }
}
