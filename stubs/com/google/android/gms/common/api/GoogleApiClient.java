/*
 * Stand-in for Google Play services (not served here): a client of the services it was built
 * with. connect() reports on the main looper through ConnectionCallbacks; each service's
 * stand-in may refuse a connect through its Connector.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a client from the Api entries given and connects it through the static connectors map,
 * which has no counterpart in Play services; this stub never calls onConnectionSuspended.
 */
public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	/**
	 * A service's side of connect: null lets the client connect, a ConnectionResult refuses it.
	 * onConnected gives the hint handed to ConnectionCallbacks; onDisconnect ends the service's
	 * session.
	 */
	public interface Connector {
		ConnectionResult connect(GoogleApiClient client);

		Bundle onConnected(GoogleApiClient client);

		void onDisconnect(GoogleApiClient client);
	}

	public static final class Builder {
		private final Context context;
		private final List<Api> apis = new ArrayList<Api>();
		private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
		private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

		public Builder(Context context) {
			this.context = context;
		}

		public Builder addApi(Api api) {
			apis.add(api);
			return this;
		}

		/**
		 * The options are ignored in this stub, unlike Play services, which applies them to that
		 * API.
		 */
		public Builder addApi(Api api, Object options) {
			return addApi(api);
		}

		/**
		 * The scope is dropped here, whereas Play services asks for it at sign-in.
		 */
		public Builder addScope(Scope scope) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks cb) {
			callbacks.add(cb);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener l) {
			failedListeners.add(l);
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}

	/** The Connector of each service, by the Api's name. */
	public static final java.util.Map<String, Connector> connectors = new java.util.HashMap<String, Connector>();

	private final Context context;
	private final List<Api> apis;
	private final List<ConnectionCallbacks> callbacks;
	private final List<OnConnectionFailedListener> failedListeners;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean connected;
	private boolean connecting;

	private GoogleApiClient(Builder b) {
		context = b.context;
		apis = b.apis;
		callbacks = b.callbacks;
		failedListeners = b.failedListeners;
	}

	public Context getContext() {
		return context;
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isConnecting() {
		return connecting;
	}

	public void connect() {
		if (connected || connecting) return;
		connecting = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!connecting) return;
				connecting = false;
				for (Api api : apis) {
					Connector c = connectors.get(api.name);
					ConnectionResult refused = c == null ? null : c.connect(GoogleApiClient.this);
					if (refused != null) {
						for (OnConnectionFailedListener l : failedListeners) l.onConnectionFailed(refused);
						return;
					}
				}
				connected = true;
				Bundle hint = null;
				for (Api api : apis) {
					Connector c = connectors.get(api.name);
					if (c != null && hint == null) hint = c.onConnected(GoogleApiClient.this);
				}
				for (ConnectionCallbacks cb : callbacks) cb.onConnected(hint);
			}
		});
	}

	public void disconnect() {
		connecting = false;
		if (!connected) return;
		connected = false;
		for (Api api : apis) {
			Connector c = connectors.get(api.name);
			if (c != null) c.onDisconnect(this);
		}
	}
}
