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
 * The list lasts one activity: its destroy empties it, and the game adds its banners again.
 */
final class AdManager {

    /**
     * A null entry is a removed banner's slot. An entry's position is the index the game uses.
     */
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

        // Until this runs, add, remove and the lifecycle calls do nothing.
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
     * The activity's new layout takes any banner added while no activity had one.
     */
    protected static final void onCreate(final RelativeLayout value) {
        if (Config.verbose) {
            Debug.v("AdManager.onCreate");
        }

        // The layout is stored before the loop, because hook does nothing without a layout.
        layout = value;
        if (ads == null) {
            return;
        }
        for (final AdLayout ad : ads) {
            try {
                // Each banner is hooked before its onCreate. An exception is caught per banner, so
                // one failing banner does not stop the others.
                hook(ad);
                ad.onCreate();
            } catch (final Exception e) {
                Core.ex(e);
            }
        }
    }

    /**
     * Each banner destroys its network view and leaves the list, since a destroyed layout must not
     * be reused: the next activity starts with no banner.
     */
    protected static final void onDestroy() {
        if (Config.verbose) {
            Debug.v("AdManager.onDestroy");
        }

        // The layout is dropped first, so nothing can be hooked into the destroyed activity.
        layout = null;
        if (ads == null) {
            return;
        }
        for (final AdLayout ad : ads) {
            try {
                ad.onDestroy();
                unhook(ad);
            } catch (final Exception e) {
                Core.ex(e);
            }
        }
        // The list is cleared after the loop, because clearing while iterating would throw. Null
        // slots go too, so indexes start again at 0.
        ads.clear();
    }

    protected static final void onPause() {
        if (Config.verbose) {
            Debug.v("AdManager.onPause");
        }

        if (ads == null) {
            return;
        }
        for (final AdLayout ad : ads) {
            try {
                ad.onPause();
            } catch (final Exception e) {
                Core.ex(e);
            }
        }
    }

    protected static final void onResume() {
        if (Config.verbose) {
            Debug.v("AdManager.onResume");
        }

        if (ads == null) {
            return;
        }
        for (final AdLayout ad : ads) {
            try {
                ad.onResume();
            } catch (final Exception e) {
                Core.ex(e);
            }
        }
    }

    protected static final void onStart() {
        if (Config.verbose) {
            Debug.v("AdManager.onStart");
        }

        if (ads == null) {
            return;
        }
        for (final AdLayout ad : ads) {
            try {
                ad.onStart();
            } catch (final Exception e) {
                Core.ex(e);
            }
        }
    }

    protected static final void onStop() {
        if (Config.verbose) {
            Debug.v("AdManager.onStop");
        }

        if (ads == null) {
            return;
        }
        for (final AdLayout ad : ads) {
            try {
                ad.onStop();
            } catch (final Exception e) {
                Core.ex(e);
            }
        }
    }

    protected static final void OnConfigurationChanged(final Configuration config) {
        if (Config.verbose) {
            Debug.v("AdManager.OnConfigurationChanged");
        }

        if (ads == null) {
            return;
        }
        for (final AdLayout ad : ads) {
            try {
                ad.onAdConfigurationChanged(config);
            } catch (final Exception e) {
                Core.ex(e);
            }
        }
    }

    ///////////////////////////////////////////////////////////
    // banners ////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////

    /**
     * Does nothing before onInitialize or after onTerminate. The banner takes the first empty slot,
     * or the next index.
     */
    protected static final void add(final AdLayout ad) {
        if (Config.debug) {
            Debug.v("AdManager.add");
        }

        if (ads == null || ad == null) {
            return;
        }
        // The first removed slot is taken: with slots [A, null, C] the new banner gets index 1.
        final int free = ads.indexOf(null);
        if (free >= 0) {
            ads.set(free, ad);
        } else {
            ads.add(ad);
        }
        // Hidden until the game shows it; one moved while shown stays shown.
        if (!ad.visible) {
            ad.setVisibility(View.GONE);
        }
        // hook needs the slot already taken. Without a layout it does nothing, and onCreate hooks
        // the banner later.
        hook(ad);
    }

    /**
     * Null for an index that was never given or whose banner was removed.
     */
    protected static final AdLayout get(final int index) {
        if (Config.debug) {
            Debug.v("AdManager.get");
        }

        // An index outside the list gives null, as does a removed slot through ads.get.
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
        // The slot is set to null rather than removed, so later indexes keep their positions:
        // removing A from [A, B] leaves B at 1.
        ads.set(index, null);
    }

    ///////////////////////////////////////////////////////////
    // placement //////////////////////////////////////////////
    ///////////////////////////////////////////////////////////

    /**
     * Places the banner in the layout by its adPos: top, bottom or centred vertically, and left,
     * right or centred horizontally. NO_GRAVITY (the x/y banners) adds no rule: the banner sits
     * at the top left and its own margins move the ad. A smart banner spans the layout's width.
     */
    private static void hook(final AdLayout ad) {
        if (layout == null) {
            return;
        }
        // Only the smart banner takes the layout's full width; every banner's height wraps its
        // content.
        final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ad.adType == AdType.SMARTBANNER ? RelativeLayout.LayoutParams.MATCH_PARENT : RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Example: TOP | CENTER_HORIZONTAL adds ALIGN_PARENT_TOP here and CENTER_HORIZONTAL below.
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
        // A view that still has a parent cannot be added again (addView throws), so it is taken
        // out first.
        unhook(ad);
        ad.lParams = lp;
        layout.addView(ad, lp);
        ad.hooked = true;
    }

    private static void unhook(final AdLayout ad) {
        // The banner is removed from whatever parent it has. A banner with no parent only has its
        // flag cleared.
        final ViewGroup parent = (ViewGroup) ad.getParent();
        if (parent != null) {
            parent.removeView(ad);
        }
        ad.hooked = false;
    }

}
