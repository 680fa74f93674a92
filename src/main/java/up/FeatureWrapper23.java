/*
 * Posts a notification that opens the given activity class in a new task, with the extra pairs
 * copied into its intent.
 */
package up;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

class FeatureWrapper23 extends FeatureWrapper19 {

	@Override
	public void sendNotification(Context ctx, String title, String message, String tickerText, boolean ledBlink, Class<?> cls, int icon, int notifId, int flags, FeatureWrapper.Pair extra[]) {
		NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			Intent i = new Intent(ctx, cls);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (extra != null) {
				for (int h = 0; h < extra.length; h++) {
					i.putExtra(extra[h].key, extra[h].value);
				}
			}
			// The request code is 0 and extras are ignored when matching pending intents, so flags
			// decides whether an earlier one for the same class keeps its old extras.
			PendingIntent pi = PendingIntent.getActivity(ctx, 0, i, flags);
			NotificationCompat.Builder n = new NotificationCompat.Builder(ctx);
			// ledBlink adds vibration and lights to the default sound.
			if (ledBlink) {
				n.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
			} else {
				n.setDefaults(Notification.DEFAULT_SOUND);
			}
			n.setSmallIcon(icon);
			n.setContentTitle(title);
			n.setContentText(message);
			n.setContentIntent(pi);
			// A repeated notifId replaces the notification already shown under it.
			notificationManager.notify(notifId, n.build());
		}
	}

}
