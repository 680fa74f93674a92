package com.jalreto.mmusia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Cross-promotion of the studio's other games.<br/>
 * The games ship with the app in the assets, one file per language (mmusia/games_fr.json,
 * mmusia/games_en.json): Init reads them and picks the app of the day, launch shows it,
 * launchBeforeExit lists the games, and choosing a game opens its store page.
 */
public final class MMUSIA {

    /**
     * Store pages are Amazon's when set, Google Play's otherwise; set before Init.
     */
    public static boolean IS_AMAZON = false;

    /**
     * The loaded promotion; null until Init has read at least one game.
     */
    public static MMUSIA api = null;

    /**
     * The language fills the %s: "fr" reads mmusia/games_fr.json. A language with no such file
     * throws inside Init, which catches it, so api stays null.
     */
    private static final String DATA_FILE = "mmusia/games_%s.json";
    private static final String URL_GOOGLE = "market://details?id=";
    private static final String URL_AMAZON = "amzn://apps/android?p=";
    /**
     * The game id is appended to this prefix, so id 7 is counted under the key
     * "MMUSIAAppOfTheDayClick_7".
     */
    private static final String CLICK_PREF = "MMUSIAAppOfTheDayClick_";

    public String appodayName;
    public String appodayIconUrl;
    public int appodayId;
    public String appodayUrl;

    /**
     * Texts of the data file for the screens, in the file's language.
     */
    public String titleNews;
    public String titleOthers;
    public String titleMore;
    public String buttonGet;
    public String buttonClose;

    /**
     * The promoted games, in the order of the data file, without the running app itself.
     */
    public final List<Game> games = new ArrayList<Game>();

    /**
     * This is set only when the list holds a game, and before api. launch reads it only through
     * api, so it is never null there.
     */
    private Game appOfTheDay;

    public static final class Game {
        public final int id;
        public final String name;
        public final String packageName;
        public final String icon;
        public final String text;

        /**
         * The keys id, name, package and icon are required, and a missing one throws. Init then
         * stops at that game, and games listed earlier stay in the list without api being set. A
         * missing text becomes the empty string.
         */
        Game(JSONObject o) throws Exception {
            id = o.getInt("id");
            name = o.getString("name");
            packageName = o.getString("package");
            icon = o.getString("icon");
            text = o.optString("text", "");
        }
    }

    /**
     * refCom, notifAllowed (MMUSIA_NOTIF), fromActivity, version (from MMUSIA_SERVER) and promoSkip
     * (MMUSIA_PROMOSKIP) are the caller's settings for a promotion server and its notifications;
     * the games here come from the assets, so Init uses none of them.
     */
    public void Init(Context context, String language, String refCom, boolean notifAllowed, boolean fromActivity, int version, int promoSkip) {
        try {
            // A missing key or an unreadable file ends up in the catch below. api then stays null,
            // and launch, launchBeforeExit and the more-games screen show nothing.
            JSONObject data = new JSONObject(readAsset(context, String.format(DATA_FILE, language)));
            titleNews = data.getString("news");
            titleOthers = data.getString("others");
            titleMore = data.getString("more");
            buttonGet = data.getString("get");
            buttonClose = data.getString("close");
            JSONArray list = data.getJSONArray("games");
            for (int i = 0; i < list.length(); i++) {
                Game g = new Game(list.getJSONObject(i));
                // The running app is left out so it never promotes itself. If it is the only game
                // in the file, the list stays empty and api stays null.
                if (!g.packageName.equals(context.getPackageName())) {
                    games.add(g);
                }
            }
            if (games.size() > 0) {
                // One game a day, going round the list: the day count since 1970 (UTC) modulo
                // the number of games.
                long day = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis());
                // Example: day 19000 with 3 games gives 19000 % 3 = 1, the second game. The
                // remainder is always below games.size(), so the int cast keeps it whole.
                appOfTheDay = games.get((int) (day % games.size()));
                appodayName = appOfTheDay.name;
                appodayIconUrl = appOfTheDay.icon;
                appodayId = appOfTheDay.id;
                appodayUrl = storeUrl(appOfTheDay);
                // api is set last, once the app of the day and its fields are filled.
                api = this;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the app of the day; the number passed is kept but not used.
     */
    public static void launch(final Activity activity, int count) {
        // api is read once, so every later step uses the same instance.
        final MMUSIA m = api;
        if (m == null || activity == null) {
            return;
        }
        final Game g = m.appOfTheDay;
        AlertDialog.Builder ad = new AlertDialog.Builder(activity);
        ad.setTitle(m.titleNews);
        // The icon is drawn 48 dp square, which is 72 px at density 1.5.
        ad.setIcon(MCommon.getAssetDrawableResize(activity, MCommon.getAssetDrawable(activity, g.icon), dpi(48), dpi(48)));
        ad.setMessage(g.name + "\n\n" + g.text);
        ad.setPositiveButton(m.buttonGet, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openStore(activity, g);
            }
        });
        ad.setNegativeButton(m.buttonClose, null);
        ad.setCancelable(true);
        ad.show();
    }

    /**
     * Lists the games, as shown before the game exits; the number passed is kept but not used.
     */
    public static void launchBeforeExit(final Activity activity, int count) {
        final MMUSIA m = api;
        if (m == null || activity == null) {
            return;
        }
        // The names follow the order of games, so the position the list reports in onClick indexes
        // m.games directly.
        String[] names = new String[m.games.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = m.games.get(i).name;
        }
        AlertDialog.Builder ad = new AlertDialog.Builder(activity);
        ad.setTitle(m.titleOthers);
        ad.setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openStore(activity, m.games.get(which));
            }
        });
        ad.setNegativeButton(m.buttonClose, null);
        ad.setCancelable(true);
        ad.show();
    }

    /**
     * Records a click on the app of the day: one counter per game id, in the app's preferences.
     */
    public static void LAppOfTheDay(Activity activity, int id) {
        // The preferences file is named after the app's package.
        SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // With no entry yet the count starts from 0, so the first click stores 1.
        editor.putInt(CLICK_PREF + id, prefs.getInt(CLICK_PREF + id, 0) + 1);
        // commit writes at once, on the calling thread.
        editor.commit();
    }

    /**
     * Converts dp to pixels at the screen's density, rounded: 48 dp at 1.5 gives 72 px.
     */
    public static int dpi(int dp) {
        // The system resources give the device's screen density, whatever the caller's context.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static String storeUrl(Game g) {
        return (IS_AMAZON ? URL_AMAZON : URL_GOOGLE) + g.packageName;
    }

    public static void openStore(Context context, Game g) {
        try {
            // A device with no app for the store link throws here. The exception is caught, so the
            // tap does nothing.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl(g))));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String readAsset(Context context, String fileName) throws Exception {
        // The whole asset is read in 1 KB chunks and decoded as UTF-8. The stream is closed in
        // finally, even when a read throws.
        InputStream is = context.getAssets().open(fileName);
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int rd;
            while ((rd = is.read(buf)) != -1) {
                baos.write(buf, 0, rd);
            }
            return new String(baos.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            is.close();
        }
    }
}
