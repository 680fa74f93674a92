/*
 * Stand-in for Google Play services Nearby Connections (not served here): the calls a client
 * makes to advertise, discover, connect to and message endpoints, and the listeners that hear
 * back. Nearby.Connections answers them through an in-process medium.
 */
package com.google.android.gms.nearby.connection;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * Fewer calls than the real interface, which also sends unreliable messages, stops all endpoints
 * and reports the local endpoint and device ids.
 */
public interface Connections {
	interface StartAdvertisingResult extends Result {
	}

	interface ConnectionRequestListener {
		void onConnectionRequest(String remoteEndpointId, String remoteEndpointName, String connectionToken, byte[] payload);
	}

	interface EndpointDiscoveryListener {
		void onEndpointFound(String endpointId, String serviceId, String endpointName, String token);

		void onEndpointLost(String endpointId);
	}

	interface ConnectionResponseCallback {
		void onConnectionResponse(String remoteEndpointId, Status status, byte[] payload);
	}

	interface MessageListener {
		void onMessageReceived(String remoteEndpointId, byte[] payload, boolean isReliable);

		void onDisconnected(String remoteEndpointId);
	}

	PendingResult<StartAdvertisingResult> startAdvertising(GoogleApiClient client, String name, AppMetadata appMetadata,
			long durationMillis, ConnectionRequestListener listener);

	void stopAdvertising(GoogleApiClient client);

	PendingResult<Status> startDiscovery(GoogleApiClient client, String serviceId, long durationMillis,
			EndpointDiscoveryListener listener);

	void stopDiscovery(GoogleApiClient client, String serviceId);

	PendingResult<Status> sendConnectionRequest(GoogleApiClient client, String name, String remoteEndpointId, byte[] payload,
			ConnectionResponseCallback callback, MessageListener listener);

	PendingResult<Status> acceptConnectionRequest(GoogleApiClient client, String remoteEndpointId, byte[] payload,
			MessageListener listener);

	PendingResult<Status> rejectConnectionRequest(GoogleApiClient client, String remoteEndpointId);

	void sendReliableMessage(GoogleApiClient client, String remoteEndpointId, byte[] payload);

	void disconnectFromEndpoint(GoogleApiClient client, String remoteEndpointId);
}
