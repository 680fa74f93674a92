package up;

import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * Keeps the banners in the order they were added: a banner's position in the list is the index
 * the game passes to Adskit. Each banner is placed in the shared layout by its adPos and stays
 * hidden until shown. A removed banner leaves its slot empty, so the other indexes do not move,
 * and the next banner added takes the first empty slot (moveAds removes and adds the same one).
 */
final class AdManager {

    private static ArrayList<AdLayout> ads = null;
    private static RelativeLayout layout = null;

    private AdManager() {
    }

    ///////////////////////////////////////////////////////////
    // class //////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////

    protected static final void onInitialize() {
        if (Config.verbose) {
            Debug.v("AdManager.onInitialize");
        }

        ads = new ArrayList<AdLayout>();
    }

    protected static final void onTerminate() {
        if (Config.verbose) {
            Debug.v("AdManager.onTerminate");
        }

        ads = null;
        layout = null;
    }

    ///////////////////////////////////////////////////////////
    // activity ///////////////////////////////////////////////
    ///////////////////////////////////////////////////////////

    /**
     * The activity's new layout takes every banner already added, each moved out of the layout of
     * the activity before.
     */
    protected static final void onCreate(final RelativeLayout value) {
        if (Config.verbose) {
            Debug.v("AdManager.onCreate");
        }

        layout = value;
        each(ad -> {
            hook(ad);
            ad.onCreate();
        });
    }

    protected static final void onDestroy() {
        if (Config.verbose) {
            Debug.v("AdManager.onDestroy");
        }

        each(ad -> {
            ad.onDestroy();
            unhook(ad);
        });
        layout = null;
    }

    protected static final void onPause() {
        if (Config.verbose) {
            Debug.v("AdManager.onPause");
        }

        each(ad -> ad.onPause());
    }

    protected static final void onResume() {
        if (Config.verbose) {
            Debug.v("AdManager.onResume");
        }

        each(ad -> ad.onResume());
    }

    protected static final void onStart() {
        if (Config.verbose) {
            Debug.v("AdManager.onStart");
        }

        each(ad -> ad.onStart());
    }

    protected static final void onStop() {
        if (Config.verbose) {
            Debug.v("AdManager.onStop");
        }

        each(ad -> ad.onStop());
    }

    protected static final void OnConfigurationChanged(final Configuration config) {
        if (Config.verbose) {
            Debug.v("AdManager.OnConfigurationChanged");
        }

        each(ad -> ad.onAdConfigurationChanged(config));
    }

    private interface Call {
        void on(AdLayout ad) throws Exception;
    }

    /** Hands one change to every banner; a banner that fails does not stop the others. */
    private static void each(final Call call) {
        if (ads == null) {
            return;
        }
        for (final AdLayout ad : ads) {
            if (ad == null) {
                continue;
            }
            try {
                call.on(ad);
            } catch (final Exception e) {
                Core.ex(e);
            }
        }
    }

    ///////////////////////////////////////////////////////////
    // banners ////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////

    /**
     * Does nothing before onInitialize or after onTerminate. A banner already listed keeps its
     * index; a new one takes the first empty slot, or the next index.
     */
    protected static final void add(final AdLayout ad) {
        if (Config.debug) {
            Debug.v("AdManager.add");
        }

        if (ads == null || ad == null) {
            return;
        }
        if (!ads.contains(ad)) {
            final int free = ads.indexOf(null);
            if (free >= 0) {
                ads.set(free, ad);
            } else {
                ads.add(ad);
            }
        }
        // Hidden until the game shows it; one moved while shown stays shown.
        if (!ad.visible) {
            ad.setVisibility(View.GONE);
        }
        hook(ad);
    }

    /**
     * Null for an index that was never given or whose banner was removed.
     */
    protected static final AdLayout get(final int index) {
        if (Config.debug) {
            Debug.v("AdManager.get");
        }

        if (ads == null || index < 0 || index >= ads.size()) {
            return null;
        }
        return ads.get(index);
    }

    protected static final void remove(final AdLayout ad) {
        if (Config.debug) {
            Debug.v("AdManager.remove");
        }

        if (ads == null || ad == null) {
            return;
        }
        final int index = ads.indexOf(ad);
        if (index < 0) {
            return;
        }
        unhook(ad);
        ads.set(index, null);
    }

    ///////////////////////////////////////////////////////////
    // placement //////////////////////////////////////////////
    ///////////////////////////////////////////////////////////

    /**
     * Places the banner in the layout by its adPos: top, bottom or centred vertically, and left,
     * right or centred horizontally. NO_GRAVITY (the x/y banners) adds no rule: the banner sits
     * at the top left and its own margins move the ad.
     */
    private static void hook(final AdLayout ad) {
        if (layout == null) {
            return;
        }
        final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        switch (ad.adPos & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;
            case Gravity.BOTTOM:
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
            case Gravity.CENTER_VERTICAL:
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                break;
        }
        switch (ad.adPos & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case Gravity.RIGHT:
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            case Gravity.CENTER_HORIZONTAL:
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                break;
        }
        unhook(ad);
        ad.lParams = lp;
        layout.addView(ad, lp);
        ad.hooked = true;
    }

    private static void unhook(final AdLayout ad) {
        final ViewGroup parent = (ViewGroup) ad.getParent();
        if (parent != null) {
            parent.removeView(ad);
        }
        ad.hooked = false;
    }

}
