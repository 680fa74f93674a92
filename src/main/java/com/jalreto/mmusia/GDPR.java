/*
 * Shows a consent dialog about ad data, but only when a remote check reports that the device is in
 * the EEA or in an unknown region. showConsent reads a stored flag, and if it is unset it saves
 * the context and listener in static fields. It then builds a Handler on the calling thread and
 * starts a background thread that runs checkEU. checkEU records its outcome in euResult and sends
 * a message, and the handler shows the popup only when that outcome is positive.
 */
package com.jalreto.mmusia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Google GDPR POPUP<br/>
 *
 */
public final class GDPR {

    /**
     * Both callbacks run on the handler's thread. Only onGDPRConsent follows a stored flag, so
     * after a quit the dialog can appear again on the next showConsent.
     */
    public interface OnEventListener {
        public void onGDPRConsent();
        public void onGDPRQuit();
    }

    private static final String TEXT_01 = "Dear Player,\n";
    private static final String TEXT_02 = "We care about your privacy and data security.\nWe keep this game free by showing ads.\n";
    private static final String TEXT_03 = "Can we continue to use your data\nto tailor ads for you?\n";
    private static final String TEXT_04 = "It also helps us fix bugs and optimise game's<br/>stability. For details, see our <a href=\"https://www.studio.example/privacypolicy/\">Privacy Policy</a>";

    private static final String BTN_YES = "Yes, I consent";
    private static final String BTN_NO = "No, let me quit";

    private static final String CHECK_URL = "https://adservice.google.com/getconfig/pubvendors";
    // System property that overrides CHECK_URL (a loopback stand-in in runs and tests).
    private static final String CHECK_URL_PROPERTY = "gdpr.check_url";
    /**
     * The reply body must equal this exact string. Any other bytes, even extra whitespace, count
     * as a non-matching reply.
     */
    private static final String CHECK_KEY = "{\"is_request_in_eea_or_unknown\":true}";
    /**
     * This is the key in the package-named private preferences. A value of 0 or no value means
     * ask, and 1 means never check again.
     */
    private static final String CHECK_PREF = "GDPRConsent";

    private static Context context = null;
    private static OnEventListener listener = null;
    private static Handler handler = null;
    /**
     * Holds 0 before any reply, 1 for a matching reply and -1 otherwise. Only checkEU writes it,
     * so it keeps its last value across calls.
     */
    private static int euResult = 0;

    public static void showConsent(Context pContext, OnEventListener pListener) {
        try {
            // Once the flag is 1, nothing is saved and no network call is made.
            int gdpr = pContext.getSharedPreferences(pContext.getPackageName(), Context.MODE_PRIVATE).getInt(CHECK_PREF, 0);
            if (gdpr == 0) {
                context = pContext;
                listener = pListener;
                // The Handler binds to the calling thread's Looper, so showConsent must run on a
                // thread that has one, such as the UI thread. Otherwise the constructor throws and
                // the catch below swallows the error.
                handler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message pMsg) {
                        if (pMsg.what == 1492 && euResult > 0) {
                            showPopup();
                        }
                        return false;
                    }
                });
                // The request runs off the calling thread because Android rejects network access
                // on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        checkEU();
                    }
                }).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Uses 160 dpi as the baseline and truncates the result. For example, at 480 dpi, 20 dp
     * becomes 3.0 × 20 = 60 px. The context must already be set.
     */
    private static int dpToPx(float pDip) {
        float px = (context.getResources().getDisplayMetrics().densityDpi / 160f) * pDip;
        return (int) px;
    }

    private static void showPopup() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            AlertDialog dialog = builder.create();

            LinearLayout v = new LinearLayout(context);
            v.setBackgroundColor(Color.WHITE);

            LinearLayout layout = new LinearLayout(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(dpToPx(20), dpToPx(20), dpToPx(20), dpToPx(20));
            layout.setLayoutParams(layoutParams);
            layout.setOrientation(LinearLayout.VERTICAL);
            v.addView(layout);

            TextView text1 = new TextView(context);
            text1.setText(TEXT_01);
            text1.setGravity(Gravity.LEFT);
            text1.setTextColor(0xFF0E0E0E);
            layout.addView(text1);

            TextView text2 = new TextView(context);
            text2.setText(TEXT_02);
            text2.setGravity(Gravity.CENTER);
            text2.setTextColor(0xFF0E0E0E);
            layout.addView(text2);

            TextView text3 = new TextView(context);
            text3.setText(TEXT_03);
            text3.setGravity(Gravity.CENTER);
            text3.setTypeface(null, Typeface.BOLD);
            text3.setTextColor(0xFF0E0E0E);
            layout.addView(text3);

            TextView text4 = new TextView(context);
            text4.setText(Html.fromHtml(TEXT_04));
            text4.setMovementMethod(LinkMovementMethod.getInstance());
            text4.setGravity(Gravity.CENTER);
            text4.setTextColor(0xFF0E0E0E);
            layout.addView(text4);

            dialog.setView(v);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Because the dialog is not cancelable, back presses and outside taps cannot close it,
            // so only the two buttons can.
            dialog.setCancelable(false);
            // This button stores the flag before it notifies the listener. commit writes
            // synchronously, so the flag is saved before onGDPRConsent runs.
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, BTN_YES, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (context != null) {
                        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt(CHECK_PREF, 1);
                        editor.commit();
                    }
                    if (listener != null) {
                        listener.onGDPRConsent();
                    }
                }
            });
            // This button stores nothing, so the check and the popup repeat on the next
            // showConsent.
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, BTN_NO, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onGDPRQuit();
                    }
                }
            });
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void checkEU() {
        try {
            HttpURLConnection c = (HttpURLConnection) (new URL(System.getProperty(CHECK_URL_PROPERTY, CHECK_URL))).openConnection();
            HttpURLConnection.setFollowRedirects(true);
            // Connecting and reading may each wait up to 3000 ms before throwing. A timeout sends
            // no message and leaves the flag unset.
            c.setConnectTimeout(3000);
            c.setReadTimeout(3000);
            c.connect();

            InputStream is = c.getInputStream();
            if (is != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int rd;
                while ((rd = is.read(buf)) != -1) {
                    baos.write(buf, 0, rd);
                }
                is.close();
                String str = new String(baos.toByteArray(), StandardCharsets.UTF_8);
                if (CHECK_KEY.equals(str)) {
                    euResult = 1;
                } else {
                    // A non-matching reply stores the same flag value as consent, so this device
                    // is not asked again.
                    euResult = -1;
                    if (context != null) {
                        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt(CHECK_PREF, 1);
                        editor.commit();
                    }
                }
            }
            c.disconnect();
            // The message is sent only after a complete read. If anything above throws, no message
            // is sent and euResult keeps its earlier value.
            if (handler != null) {
                handler.sendEmptyMessage(1492);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
