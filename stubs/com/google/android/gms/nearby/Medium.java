/*
 * Stand-in for Google Play services Nearby Connections (not served here): an in-process medium.
 * Each connected client that uses Nearby.CONNECTIONS_API is an endpoint; clients in this process
 * that advertise and discover the same service id (the advertiser's manifest SERVICE_ID) find
 * each other, and requests, answers, reliable messages and disconnects pass between them on the
 * main looper. Each message is logged as it arrives.
 */
package com.google.android.gms.nearby;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.nearby.connection.AppMetadata;
import com.google.android.gms.nearby.connection.Connections;
import com.google.android.gms.nearby.connection.ConnectionsStatusCodes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Carries Nearby Connections traffic only between GoogleApiClients in this same process, unlike
 * the service, which reaches other devices over the network. onConnected gives each client an
 * endpoint id of the form endpoint-N, with N counting from 1. Each call finds its endpoint by the
 * client, so any Connections call made before the client connects throws IllegalStateException. An
 * advertiser and a discoverer of the same service id are paired whichever of them starts first.
 * Requests, responses, messages, losses and disconnects reach their listeners as posts on the main
 * looper, never inside the call that caused them.
 */
final class Medium implements Connections, GoogleApiClient.Connector {
	private static final String SERVICE_ID = "com.google.android.gms.nearby.connection.SERVICE_ID";

	/** One connected client: what it advertises, what it discovers, its requests and peers. */
	private static final class Endpoint {
		String id;
		GoogleApiClient client;
		String name;
		String advertisedServiceId;
		ConnectionRequestListener requestListener;
		Runnable advertisingTimeout;
		String discoveredServiceId;
		EndpointDiscoveryListener discoveryListener;
		Runnable discoveryTimeout;
		/** Requests waiting for this endpoint's answer, by asker id. */
		final Map<String, Request> requests = new HashMap<String, Request>();
		/** Connected endpoints, by id, with this side's listener for what they send. */
		final Map<String, MessageListener> peers = new HashMap<String, MessageListener>();
	}

	private static final class Request {
		final ConnectionResponseCallback callback;
		final MessageListener listener;

		Request(ConnectionResponseCallback callback, MessageListener listener) {
			this.callback = callback;
			this.listener = listener;
		}
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<String, Endpoint> endpoints = new LinkedHashMap<String, Endpoint>();
	private int nextId;

	// GoogleApiClient.Connector

	@Override
	public ConnectionResult connect(GoogleApiClient client) {
		return null;
	}

	@Override
	public Bundle onConnected(GoogleApiClient client) {
		Endpoint e = new Endpoint();
		e.id = "endpoint-" + (++nextId);
		e.client = client;
		endpoints.put(e.id, e);
		return null;
	}

	@Override
	public void onDisconnect(GoogleApiClient client) {
		Endpoint me = endpointOf(client);
		endpoints.remove(me.id);
		endAdvertising(me);
		endDiscovery(me);
		for (String peerId : new ArrayList<String>(me.peers.keySet())) disconnect(me, peerId);
		for (Endpoint other : endpoints.values()) other.requests.remove(me.id);
	}

	// Connections

	@Override
	public PendingResult<StartAdvertisingResult> startAdvertising(GoogleApiClient client, String name, AppMetadata appMetadata,
			long durationMillis, ConnectionRequestListener listener) {
		final Endpoint me = endpointOf(client);
		if (me.advertisedServiceId != null) return advertisingResult(ConnectionsStatusCodes.STATUS_ALREADY_ADVERTISING);
		String serviceId = serviceIdOf(client.getContext());
		if (serviceId == null) return advertisingResult(ConnectionsStatusCodes.STATUS_ERROR);
		me.name = name != null ? name : Build.MODEL;
		me.advertisedServiceId = serviceId;
		me.requestListener = listener;
		if (durationMillis > 0) {
			me.advertisingTimeout = new Runnable() {
				@Override
				public void run() {
					endAdvertising(me);
				}
			};
			handler.postDelayed(me.advertisingTimeout, durationMillis);
		}
		for (Endpoint other : endpoints.values()) {
			if (other != me && serviceId.equals(other.discoveredServiceId)) found(other, me);
		}
		return advertisingResult(ConnectionsStatusCodes.STATUS_OK);
	}

	@Override
	public void stopAdvertising(GoogleApiClient client) {
		endAdvertising(endpointOf(client));
	}

	@Override
	public PendingResult<Status> startDiscovery(GoogleApiClient client, String serviceId, long durationMillis,
			EndpointDiscoveryListener listener) {
		final Endpoint me = endpointOf(client);
		if (me.discoveredServiceId != null) return status(ConnectionsStatusCodes.STATUS_ALREADY_DISCOVERING);
		if (serviceId == null) return status(ConnectionsStatusCodes.STATUS_ERROR);
		me.discoveredServiceId = serviceId;
		me.discoveryListener = listener;
		if (durationMillis > 0) {
			me.discoveryTimeout = new Runnable() {
				@Override
				public void run() {
					endDiscovery(me);
				}
			};
			handler.postDelayed(me.discoveryTimeout, durationMillis);
		}
		for (Endpoint other : endpoints.values()) {
			if (other != me && serviceId.equals(other.advertisedServiceId)) found(me, other);
		}
		return status(ConnectionsStatusCodes.STATUS_OK);
	}

	@Override
	public void stopDiscovery(GoogleApiClient client, String serviceId) {
		Endpoint me = endpointOf(client);
		if (serviceId != null && serviceId.equals(me.discoveredServiceId)) endDiscovery(me);
	}

	@Override
	public PendingResult<Status> sendConnectionRequest(GoogleApiClient client, String name, String remoteEndpointId,
			final byte[] payload, ConnectionResponseCallback callback, MessageListener listener) {
		final Endpoint me = endpointOf(client);
		final Endpoint target = remoteEndpointId == null ? null : endpoints.get(remoteEndpointId);
		if (target == null || target.advertisedServiceId == null) return status(ConnectionsStatusCodes.STATUS_ERROR);
		target.requests.put(me.id, new Request(callback, listener));
		final ConnectionRequestListener requestListener = target.requestListener;
		final String askerName = name != null ? name : Build.MODEL;
		final String token = me.id + ">" + target.id;
		handler.post(new Runnable() {
			@Override
			public void run() {
				requestListener.onConnectionRequest(me.id, askerName, token, payload);
			}
		});
		return status(ConnectionsStatusCodes.STATUS_OK);
	}

	@Override
	public PendingResult<Status> acceptConnectionRequest(GoogleApiClient client, String remoteEndpointId, final byte[] payload,
			MessageListener listener) {
		final Endpoint me = endpointOf(client);
		final Request request = me.requests.remove(remoteEndpointId);
		Endpoint asker = remoteEndpointId == null ? null : endpoints.get(remoteEndpointId);
		if (request == null || asker == null) return status(ConnectionsStatusCodes.STATUS_NOT_CONNECTED_TO_ENDPOINT);
		me.peers.put(asker.id, listener);
		asker.peers.put(me.id, request.listener);
		handler.post(new Runnable() {
			@Override
			public void run() {
				request.callback.onConnectionResponse(me.id, new Status(ConnectionsStatusCodes.STATUS_OK), payload);
			}
		});
		return status(ConnectionsStatusCodes.STATUS_OK);
	}

	@Override
	public PendingResult<Status> rejectConnectionRequest(GoogleApiClient client, String remoteEndpointId) {
		final Endpoint me = endpointOf(client);
		final Request request = me.requests.remove(remoteEndpointId);
		if (request == null) return status(ConnectionsStatusCodes.STATUS_NOT_CONNECTED_TO_ENDPOINT);
		handler.post(new Runnable() {
			@Override
			public void run() {
				request.callback.onConnectionResponse(me.id, new Status(ConnectionsStatusCodes.STATUS_CONNECTION_REJECTED), null);
			}
		});
		return status(ConnectionsStatusCodes.STATUS_OK);
	}

	@Override
	public void sendReliableMessage(GoogleApiClient client, String remoteEndpointId, byte[] payload) {
		final Endpoint me = endpointOf(client);
		Endpoint peer = remoteEndpointId == null || !me.peers.containsKey(remoteEndpointId) ? null : endpoints.get(remoteEndpointId);
		final MessageListener listener = peer == null ? null : peer.peers.get(me.id);
		if (listener == null) return;
		final byte[] copy = payload.clone();
		handler.post(new Runnable() {
			@Override
			public void run() {
				Log.i("Nearby", "message " + me.id + " -> " + remoteEndpointId + " " + Arrays.toString(copy));
				listener.onMessageReceived(me.id, copy, true);
			}
		});
	}

	@Override
	public void disconnectFromEndpoint(GoogleApiClient client, String remoteEndpointId) {
		disconnect(endpointOf(client), remoteEndpointId);
	}

	// The medium

	private Endpoint endpointOf(GoogleApiClient client) {
		for (Endpoint e : endpoints.values()) {
			if (e.client == client) return e;
		}
		throw new IllegalStateException("GoogleApiClient is not connected yet.");
	}

	private static String serviceIdOf(Context context) {
		try {
			Bundle meta = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			return meta == null ? null : meta.getString(SERVICE_ID);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	private void found(final Endpoint discoverer, final Endpoint advertiser) {
		final EndpointDiscoveryListener listener = discoverer.discoveryListener;
		final String serviceId = advertiser.advertisedServiceId;
		final String name = advertiser.name;
		final String token = advertiser.id + "@" + discoverer.id;
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onEndpointFound(advertiser.id, serviceId, name, token);
			}
		});
	}

	private void endAdvertising(final Endpoint me) {
		if (me.advertisedServiceId == null) return;
		if (me.advertisingTimeout != null) handler.removeCallbacks(me.advertisingTimeout);
		for (Endpoint other : endpoints.values()) {
			if (other != me && me.advertisedServiceId.equals(other.discoveredServiceId)) {
				final EndpointDiscoveryListener listener = other.discoveryListener;
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onEndpointLost(me.id);
					}
				});
			}
		}
		me.advertisedServiceId = null;
		me.requestListener = null;
		me.advertisingTimeout = null;
	}

	private void endDiscovery(Endpoint me) {
		if (me.discoveryTimeout != null) handler.removeCallbacks(me.discoveryTimeout);
		me.discoveredServiceId = null;
		me.discoveryListener = null;
		me.discoveryTimeout = null;
	}

	private void disconnect(final Endpoint me, String remoteEndpointId) {
		if (remoteEndpointId == null || me.peers.remove(remoteEndpointId) == null) return;
		Endpoint peer = endpoints.get(remoteEndpointId);
		final MessageListener listener = peer == null ? null : peer.peers.remove(me.id);
		if (listener == null) return;
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onDisconnected(me.id);
			}
		});
	}

	private static PendingResult<Status> status(int code) {
		return new PendingResult<Status>(new Status(code));
	}

	private static PendingResult<StartAdvertisingResult> advertisingResult(int code) {
		final Status status = new Status(code);
		return new PendingResult<StartAdvertisingResult>(new StartAdvertisingResult() {
			@Override
			public Status getStatus() {
				return status;
			}
		});
	}
}
