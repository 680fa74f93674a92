/*
 * Static entry point that the host's lifecycle hooks and game code call for banners, interstitials
 * and rewarded videos. Lifecycle hooks forward to AdManager, AdInterstitial and AdVideoReward.
 * Banners and interstitials are initialized and terminated with the application, while rewarded
 * videos are set up and torn down with the activity, alongside a full-screen layout created for
 * banners. Public calls that create or change ads wrap their work in a Runnable handed to
 * Core.postRunnable, so it is not done inline. The size getters, the header and expand settings
 * and isVideoLoaded act directly instead. Banners are looked up by index through AdManager.get,
 * and an unknown index gives 0 or does nothing.
 */
package up;

import android.content.Intent;
import android.content.res.Configuration;
import android.widget.RelativeLayout;

public final class Adskit {

    private Adskit() {
    }

    ///////////////////////////////////////////////////////////
    // layout /////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////

    protected static RelativeLayout layout;

    ///////////////////////////////////////////////////////////
    // class /////////////////////////////////////////////
    ///////////////////////////////////////////////////////////

    protected final static void Application_OnCreate(final PluginApplication app) {
        if (Config.verbose) {
            Debug.v("Adskit.Application_OnCreate");
        }

        // AdManager and AdInterstitial are initialized here at application level; AdVideoReward is
        // left to Activity_OnCreate.
        AdManager.onInitialize();
        AdInterstitial.onInitialize();

    }

    protected final static void Application_OnTerminate() {
        if (Config.verbose) {
            Debug.v("Adskit.Application_OnTerminate");
        }

        AdManager.onTerminate();
        AdInterstitial.onTerminate();

    }

    ///////////////////////////////////////////////////////////
    // class activity /////////////////////////////////////////
    ///////////////////////////////////////////////////////////

    protected final static void Activity_OnCreate(final PluginActivity activity) {
        if (Config.verbose) {
            Debug.v("Adskit.Activity_OnCreate");
        }

        // A RelativeLayout that fills the parent in both directions is added on top of the
        // activity's existing content, so banners placed in it can be aligned anywhere on the
        // screen.
        Adskit.layout = new RelativeLayout(activity);
        activity.addContentView(Adskit.layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // AdManager receives the layout before AdVideoReward is initialized.
        AdManager.onCreate(Adskit.layout);
        AdVideoReward.onInitialize();

    }

    protected final static void Activity_OnDestroy() {
        if (Config.verbose) {
            Debug.v("Adskit.Activity_OnDestroy");
        }

        // Each activity hook calls AdManager first and then AdVideoReward, where the latter takes
        // part; start and stop reach AdManager only.
        AdManager.onDestroy();
        AdVideoReward.onTerminate();

    }

    protected final static void Activity_OnPause() {
        if (Config.verbose) {
            Debug.v("Adskit.Activity_OnPause");
        }

        AdManager.onPause();
        AdVideoReward.onPause();

    }

    protected final static void Activity_OnResume() {
        if (Config.verbose) {
            Debug.v("Adskit.Activity_OnResume");
        }

        AdManager.onResume();
        AdVideoReward.onResume();

    }

    protected final static void Activity_OnStart() {
        if (Config.verbose) {
            Debug.v("Adskit.Activity_OnStart");
        }

        AdManager.onStart();

    }

    protected final static void Activity_OnStop() {
        if (Config.verbose) {
            Debug.v("Adskit.Activity_OnStop");
        }

        AdManager.onStop();

    }

    protected final static void Activity_OnActivityResult(final int requestCode, final int resultCode, final Intent data) {

    }

    protected final static void Activity_OnConfigurationChanged(final Configuration config) {
        if (Config.verbose) {
            Debug.v("Adskit.Activity_onConfigurationChanged");
        }

        AdManager.OnConfigurationChanged(config);

    }

    ///////////////////////////////////////////////////////////
    // class public ///////////////////////////////////////////
    ///////////////////////////////////////////////////////////

    public final static int getAdHeight(final int index) {
        if (Config.debug) {
            Debug.v("Adskit.getAdHeight");
        }

        // A missing index yields 0 rather than an exception, so the caller cannot tell an absent
        // ad from one of zero height.
        final AdLayout obj = AdManager.get(index);
        return obj == null ? 0 : obj.getHeight();
    }

    public final static int getAdWidth(final int index) {
        if (Config.debug) {
            Debug.v("Adskit.getAdWidth");
        }

        final AdLayout obj = AdManager.get(index);
        return obj == null ? 0 : obj.getWidth();
    }

    ///////////////////////////////////////////////////////////
    // extra config ///////////////////////////////////////////
    ///////////////////////////////////////////////////////////

    private static boolean _useHeader = false;

    public final static void setUseHeader(final boolean useHeader) {
        if (Config.debug) {
            Debug.v("Adskit.setUseHeader");
        }

        Adskit._useHeader = useHeader;
    }

    public final static boolean getUseHeader() {
        if (Config.debug) {
            Debug.v("Adskit.getUseHeader");
        }

        return Adskit._useHeader;
    }

    /**
     * Stored flag read back through getUseExpand; nothing else in this class reads it.
     */
    private static boolean _useExpand = false;

    public final static void setUseExpand(final boolean useExpand) {
        if (Config.debug) {
            Debug.v("Adskit.setUseExpand");
        }

        Adskit._useExpand = useExpand;
    }

    public final static boolean getUseExpand() {
        if (Config.debug) {
            Debug.v("Adskit.getUseExpand");
        }

        return Adskit._useExpand;
    }

    /**
     * Default value, returned by getExpandColor until setExpandColor replaces it.
     */
    private static int _expandColor = 0xff0e0e0e;

    public final static void setExpandColor(final int color) {
        if (Config.debug) {
            Debug.v("Adskit.setExpandColor");
        }

        Adskit._expandColor = color;
    }

    public final static int getExpandColor() {
        if (Config.debug) {
            Debug.v("Adskit.getExpandColor");
        }

        return Adskit._expandColor;
    }

    ///////////////////////////////////////////////////////////
    // Ads ////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////

    public final static void addAdView(final String id, final int provider, final int type, final int align) {
        if (Config.debug) {
            Debug.v("Adskit.addAdView");
        }
        // The layout is constructed inside the posted Runnable, so the ad does not exist yet when
        // addAdView returns; a getAdHeight call made straight afterwards can still return 0.
        Core.postRunnable(new Runnable() {
            public void run() {

                AdManager.add(new AdLayout_Hub(id, provider, type, align));
            }
        });
    }

    /**
     * Same as the aligned overload, except that the ad is placed at the x and y given instead of
     * by an alignment value.
     */
    public final static void addAdView(final String id, final int provider, final int type, final int x, final int y) {
        if (Config.debug) {
            Debug.v("Adskit.addAdView");
        }
        Core.postRunnable(new Runnable() {
            public void run() {

                AdManager.add(new AdLayout_Hub(id, provider, type, x, y));
            }
        });
    }

    public final static void setKeywords(final int index, final String keywords) {
        if (Config.debug) {
            Debug.v("Adskit.setKeywords");
        }
        // Unlike the show, hide, requery and move calls, this Runnable has no try/catch, so an
        // exception from splitString or setKeywords is not passed to Core.ex.
        Core.postRunnable(new Runnable() {
            public void run() {
                final AdLayout obj = AdManager.get(index);
                if (obj == null) {
                    return;
                }

                // The single keyword string is split by Core.splitString before it reaches the ad.
                obj.setKeywords(Core.splitString(keywords));
            }
        });
    }

    public final static void showAds(final int index) {
        if (Config.debug) {
            Debug.v("Adskit.showAds");
        }
        Core.postRunnable(new Runnable() {
            public void run() {
                // Exceptions from the lookup or from show are caught and passed to Core.ex rather
                // than escaping the posted Runnable.
                try {

                    final AdLayout obj = AdManager.get(index);
                    if (obj == null) {
                        return;
                    }

                    obj.show();

                } catch (final Exception e) {
                    Core.ex(e);
                }
            }
        });
    }

    public final static void hideAds(final int index) {
        if (Config.debug) {
            Debug.v("Adskit.hideAds");
        }
        Core.postRunnable(new Runnable() {
            public void run() {
                try {

                    final AdLayout obj = AdManager.get(index);
                    if (obj == null) {
                        return;
                    }

                    obj.hide();

                } catch (final Exception e) {
                    Core.ex(e);
                }
            }
        });
    }

    public final static void requeryAds(final int index) {
        if (Config.debug) {
            Debug.v("Adskit.requeryAds");
        }
        Core.postRunnable(new Runnable() {
            public void run() {
                try {

                    final AdLayout obj = AdManager.get(index);
                    if (obj == null) {
                        return;
                    }

                    obj.requery();

                } catch (final Exception e) {
                    Core.ex(e);
                }
            }
        });
    }

    public final static void moveAds(final int index, final int align) {
        if (Config.debug) {
            Debug.v("Adskit.moveAds");
        }
        Core.postRunnable(new Runnable() {
            public void run() {
                try {

                    final AdLayout obj = AdManager.get(index);
                    if (obj == null) {
                        return;
                    }

                    // re-add so the new position is applied
                    obj.adPos = align;
                    AdManager.remove(obj);
                    AdManager.add(obj);

                } catch (final Exception e) {
                    Core.ex(e);
                }
            }
        });
    }

    ///////////////////////////////////////////////////////////
    // Interstitials //////////////////////////////////////////
    ///////////////////////////////////////////////////////////

    public final static void addInterstitialAd(final String id) {
        if (Config.debug) {
            Debug.v("Adskit.addInterstitialAd");
        }
        // Interstitials are registered by id; later calls refer to them by index through
        // AdInterstitial.
        Core.postRunnable(new Runnable() {
            public void run() {
                AdInterstitial.add(id);
            }
        });
    }

    public final static void preloadInterstitialAd(final int index) {
        if (Config.debug) {
            Debug.v("Adskit.loadInterstitialAd");
        }
        Core.postRunnable(new Runnable() {
            public void run() {
                AdInterstitial.preload(index);
            }
        });
    }

    public final static void showInterstitialAd(final int index) {
        if (Config.debug) {
            Debug.v("Adskit.showInterstitialAd");
        }
        Core.postRunnable(new Runnable() {
            public void run() {
                AdInterstitial.show(index);
            }
        });
    }

    public final static void setInterstitialKeywords(final int index, final String keywords) {
        if (Config.debug) {
            Debug.v("Adskit.setInterstitialKeywords");
        }
        Core.postRunnable(new Runnable() {
            public void run() {
                AdInterstitial.setKeywords(index, Core.splitString(keywords));
            }
        });
    }

    ///////////////////////////////////////////////////////////
    // Videos /////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////

    public final static void setupVideo(final String adcolonyAppID, final String adcolonyZoneID) {
        // Both ids are passed through to AdVideoReward.setup as they are.
        if (Config.debug) {
            Debug.v("Adskit.setupVideo");
        }
        Core.postRunnable(new Runnable() {
            public void run() {
                AdVideoReward.setup(adcolonyAppID, adcolonyZoneID);
            }
        });
    }

    public final static void addVideo(final int network, final String id) {
        if (Config.debug) {
            Debug.v("Adskit.addVideo");
        }
        Core.postRunnable(new Runnable() {
            public void run() {
                // The network value decides how AdVideoReward handles the id; the id itself is
                // stored as given.
                AdVideoReward.add(network, id);
            }
        });
    }

    public final static void preloadVideo(final int index) {
        if (Config.debug) {
            Debug.v("Adskit.preloadVideo");
        }
        Core.postRunnable(new Runnable() {
            public void run() {
                AdVideoReward.preload(index);
            }
        });
    }

    public final static void showVideo(final int index) {
        if (Config.debug) {
            Debug.v("Adskit.showVideo");
        }
        Core.postRunnable(new Runnable() {
            public void run() {
                AdVideoReward.show(index);
            }
        });
    }

    /**
     * Runs directly on the caller's thread, so it can report not-loaded for a slot whose
     * preloadVideo Runnable has not run yet.
     */
    public final static boolean isVideoLoaded(final int index) {
        if (Config.debug) {
            Debug.v("Adskit.isVideoLoaded");
        }

        return AdVideoReward.isLoaded(index);
    }

}
