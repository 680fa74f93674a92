/*
 * Keeps a static list of scheduled notification alerts. The list is loaded from a file in the
 * app's files directory when the class initializes, and addAlert and clearAlerts rewrite the whole
 * file after every change. Each received broadcast runs checkAlerts, which turns every alert whose
 * time has passed into a notification, removes it and saves again. getAlerts serializes the list
 * to base64 for Core.Callback, and startup reads the tracking page extra from the launch intent.
 */
package up;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public final class PluginReceiver extends BroadcastReceiver {
    private static final String ALERTS_FILE = "alerts.dat";
    private static final String EXTRA_TRACK_PAGE = "trackPage";
    private static final String CALLBACK_ALERTS_LOADED = "Core_onAlertsLoaded";

    /**
     * Filled by loadAlerts during static initialization; all access goes through the static
     * methods below.
     */
    private static ArrayList<Alert> alerts = null;

    private static class Alert {
        /**
         * Epoch milliseconds; checkAlerts fires the alert once System.currentTimeMillis() reaches
         * it.
         */
        public long time;
        public String title;
        public String content;
        public String trackPage;
    }

    private static class AlertInputStream extends DataInputStream {
        public AlertInputStream(InputStream s) {
            super(s);
        }

        public final String readString() throws IOException {
            // The string is length-prefixed with an int. A length of zero or less reads back as
            // "", so a null written by writeString comes back as an empty string. The bytes are
            // decoded with the platform default charset, whereas writeString encodes UTF-8.
            int n = this.readInt();
            if (n > 0) {
                byte[] b = new byte[n];
                this.read(b, 0, n);
                return new String(b, 0, n);
            } else {
                return "";
            }
        }
    }

    private static class AlertOutputStream extends DataOutputStream {
        public AlertOutputStream(OutputStream s) {
            super(s);
        }

        public final void writeString(String s) throws IOException {
            // Null and the empty string are both stored as a length of 0 with no bytes.
            if (s == null) {
                this.writeInt(0);
            } else {
                byte[] b = s.getBytes("utf-8");
                this.writeInt(b.length);
                if (b.length > 0) {
                    this.write(b);
                }
            }
        }
    }

    static {
        // Runs once, when the class is first used. A load failure goes to Core.ex instead of being
        // thrown, so the class still initializes.
        try {
            loadAlerts();
        } catch (Exception e) {
            Core.ex(e);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any non-null intent triggers the check; its action and extras are not examined.
        if (intent != null) {
            try {
                checkAlerts();
            } catch (Exception e) {
                Core.ex(e);
            }
        }
    }

    protected static final void startup(Bundle savedInstanceState) {
        if (Config.debug) Debug.v("Core.startup");
        try {
            // Only runs when Core.useA is set. It reads the trackPage extra of the activity's
            // launch intent, the same key raiseAlert passes with each notification, and reports
            // that page to Analytics.
            if (Core.useA) {
                Intent i = Core.activity.getIntent();
                if ((i != null) && i.hasExtra(EXTRA_TRACK_PAGE)) {
                    String trackPage = i.getExtras().getString(EXTRA_TRACK_PAGE);
                    if (trackPage != null) {
                        Analytics.track(trackPage);
                    }
                }
            }
        } catch (Exception e) {
            Core.ex(e);
        }
    }

    protected static final void addAlert(long time, String title, String content, String trackPage) {
        // Appends without checking for duplicates or sorting by time, then rewrites the whole
        // file.
        if (alerts != null) {
            Alert a = new Alert();
            a.time = time;
            a.title = title;
            a.content = content;
            a.trackPage = trackPage;
            alerts.add(a);
            saveAlerts();
        }
    }

    protected static final void clearAlerts() {
        if (alerts != null) {
            alerts.clear();
            saveAlerts();
        }
    }

    protected static final void getAlerts() {
        if (alerts != null) {
            try {
                RawOutputStream s = new RawOutputStream();
                // The count is written with writeShort, unlike the file's writeInt; each alert
                // then follows as time, title, content and trackPage.
                s.writeShort(alerts.size());
                for (int i = 0; i < alerts.size(); i++) {
                    Alert a = alerts.get(i);
                    s.writeLong(a.time);
                    s.writeString(a.title);
                    s.writeString(a.content);
                    s.writeString(a.trackPage);
                }
                byte[] b = s.toByteArray();
                s.close();
                Core.Callback(CALLBACK_ALERTS_LOADED, Base64.encode(b));
            } catch (Exception e) {
                Core.ex(e);
            }
        }
    }

    private static final void loadAlerts() {
        // The list is replaced before reading. A missing file leaves it empty, and a read error
        // partway through keeps the alerts read so far.
        alerts = new ArrayList<Alert>();
        File file = new File(Core.application.getFilesDir(), ALERTS_FILE);
        try {
            if (file.exists()) {
                FileInputStream fileIn = new FileInputStream(file);
                AlertInputStream dataIn = new AlertInputStream(fileIn);
                try {
                    int n = dataIn.readInt();
                    for (int i = 0; i < n; i++) {
                        Alert a = new Alert();
                        a.time = dataIn.readLong();
                        a.title = dataIn.readString();
                        a.content = dataIn.readString();
                        a.trackPage = dataIn.readString();
                        alerts.add(a);
                    }
                } finally {
                    dataIn.close();
                    fileIn.close();
                }
            }
        } catch (Exception e) {
            Core.ex(e);
        }
    }

    /**
     * Overwrites the file in the layout loadAlerts expects: an int count, then for each alert a
     * long time and three length-prefixed strings.
     */
    private static final void saveAlerts() {
        if (alerts != null) {
            File file = new File(Core.application.getFilesDir(), ALERTS_FILE);
            try {
                FileOutputStream fileOut = new FileOutputStream(file);
                AlertOutputStream dataOut = new AlertOutputStream(fileOut);
                try {
                    dataOut.writeInt(alerts.size());
                    for (int i = 0; i < alerts.size(); i++) {
                        Alert a = alerts.get(i);
                        dataOut.writeLong(a.time);
                        dataOut.writeString(a.title);
                        dataOut.writeString(a.content);
                        dataOut.writeString(a.trackPage);
                    }
                } finally {
                    dataOut.close();
                    fileOut.close();
                }
            } catch (Exception e) {
                Core.ex(e);
            }
        }
    }

    private static final void checkAlerts() {
        if (alerts != null) {
            boolean needSave = false;
            long ct = System.currentTimeMillis();
            // Walks backwards so remove(i) never shifts an entry not yet visited. For example,
            // with three alerts where indexes 0 and 2 are due, index 2 is removed first, then 0,
            // and the alert at index 1 is still checked. Null entries are dropped too, and the
            // file is saved only if something was removed.
            for (int i = alerts.size() - 1; i >= 0; i--) {
                Alert a = alerts.get(i);
                if (a != null) {
                    if (a.time <= ct) {
                        alerts.remove(i);
                        raiseAlert(a);
                        needSave = true;
                    }
                } else {
                    alerts.remove(i);
                    needSave = true;
                }
            }
            if (needSave) {
                saveAlerts();
            }
        }
    }

    private static final void raiseAlert(Alert a) {
        if (a != null) {
            int resource_id = 0;
            // From KITKAT_WATCH (API 20) on, the "mmusia_notif" drawable is tried first. When no
            // lookup succeeds, giving 0, the "app_icon" drawable is used instead.
            if (Core.getAndroidSDKVersion() >= android.os.Build.VERSION_CODES.KITKAT_WATCH) {
                resource_id = Core.getRDrawable("mmusia_notif");
            }
            if (resource_id == 0) {
                resource_id = Core.getRDrawable("app_icon");
            }
            FeatureWrapper.Pair[] p = {
                    new FeatureWrapper.Pair(EXTRA_TRACK_PAGE, a.trackPage)
            };
            // The notification targets PluginActivity, uses FLAG_UPDATE_CURRENT with request code
            // 0, vibrates only if Core reports the permission, and carries the trackPage as an
            // extra for startup to read.
            Core.featureWrapper().sendNotification(
                    Core.application,
                    a.title,
                    a.content,
                    a.trackPage,
                    Core.HasVibratePermission(),
                    PluginActivity.class,
                    resource_id,
                    0,
                    PendingIntent.FLAG_UPDATE_CURRENT,
                    p
            );
        }
    }
}
