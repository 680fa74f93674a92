/*
 * Holds the implementations for the oldest SDK level. The feature check always answers false, the
 * two view calls do nothing, and sendNotification posts a notification that opens cls with the
 * given extras. Subclasses override these methods for later SDK levels.
 */
package up;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * What runs on the oldest SDK; each subclass adds the calls of the SDK level its name gives.
 */
class FeatureWrapper {

	/**
	 * One extra put on the notification's intent.
	 */
	public static class Pair {
		public String key;
		public String value;

		public Pair(String key, String value) {
			this.key = key;
			this.value = value;
		}
	}

	public FeatureWrapper() {
	}

	public boolean hasSystemFeature(Context ctx, String featureName) {
		// Callers must treat every feature as absent at this level.
		return false;
	}

	public void setLayerTypeSoftware(View v) {
	}

	public void setSystemUiVisibility(View v) {
	}

	public void sendNotification(Context ctx, String title, String message, String tickerText, boolean ledBlink, Class<?> cls, int icon, int notifId, int flags, Pair extra[]) {
		NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			Intent i = new Intent(ctx, cls);
			// NEW_TASK is needed because ctx may be an application context rather than an
			// activity.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (extra != null) {
				for (Pair p : extra) {
					i.putExtra(p.key, p.value);
				}
			}
			// When ledBlink is set, DEFAULT_ALL asks for sound, vibration and lights; otherwise
			// only sound is used.
			Notification n = new Notification.Builder(ctx).setSmallIcon(icon).setTicker(tickerText)
					.setContentTitle(title).setContentText(message)
					.setDefaults(ledBlink ? Notification.DEFAULT_ALL : Notification.DEFAULT_SOUND)
					.setContentIntent(PendingIntent.getActivity(ctx, 0, i, flags)).build();
			// Posting again with the same notifId replaces the notification already shown under
			// that id.
			notificationManager.notify(notifId, n);
		}
	}
}
