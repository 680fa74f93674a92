/*
 * Stand-in for the support library's NotificationCompat (the served support-v4 has no build()):
 * its Builder hands each call on to android.app.Notification.Builder.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class NotificationCompat {
	public static class Builder {
		private final Notification.Builder builder;

		public Builder(Context context) {
			builder = new Notification.Builder(context);
		}

		public Builder setDefaults(int defaults) {
			builder.setDefaults(defaults);
			return this;
		}

		public Builder setSmallIcon(int icon) {
			builder.setSmallIcon(icon);
			return this;
		}

		public Builder setContentTitle(CharSequence title) {
			builder.setContentTitle(title);
			return this;
		}

		public Builder setContentText(CharSequence text) {
			builder.setContentText(text);
			return this;
		}

		public Builder setContentIntent(PendingIntent intent) {
			builder.setContentIntent(intent);
			return this;
		}

		public Notification build() {
			return builder.build();
		}
	}
}
