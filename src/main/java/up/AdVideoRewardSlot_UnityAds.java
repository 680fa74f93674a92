/*
 * Drives Unity Ads rewarded video through the AdVideoRewardSlot interface and reports events to
 * Core.Callback with the slot number as text. Every constructor calls UnityAds.initialize, using
 * the id as the game id and passing its own listener, which maps SDK events onto private handlers.
 * Those handlers set or clear the loaded and shown flags that gate load and show. A finished video
 * is reported differently depending on whether it was completed or not. After any finish the flags
 * are cleared, so the slot reports as not loaded until the ready event fires again.
 */
package up;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

final class AdVideoRewardSlot_UnityAds extends AdVideoRewardSlot {

    /**
     * Counts constructed slots; only the constructor increments it, and the static onPause and
     * onResume check it.
     */
    protected static int instances = 0;

    protected String gameId;
    /**
     * Slot number as decimal text (slot 4 becomes "4"), used as the argument of every callback
     * from this slot.
     */
    protected String indexText;
    protected boolean loaded;
    protected boolean shown;

    public AdVideoRewardSlot_UnityAds(final String adUnitId, final int adSlot) {
        super(adUnitId, adSlot);
        AdVideoRewardSlot_UnityAds.instances++;

        this.gameId = adUnitId;
        this.indexText = adSlot + "";
        this.loaded = false;
        this.shown = false;

        // Core.activity must already be set here; the listener registered in this call is the one
        // through which this slot receives all of its events.
        UnityAds.initialize(Core.activity, this.gameId, new IUnityAdsListener() {
            @Override
            public void onUnityAdsError(final UnityAds.UnityAdsError error, final String message) {
                AdVideoRewardSlot_UnityAds.this.onVideoAdFailedToLoad();
            }

            @Override
            public void onUnityAdsFinish(final String placementId, final UnityAds.FinishState finishState) {
                // A completed view sends reward and then closed. Any other finish state sends
                // closed and then left-application, with no reward.
                if (finishState == UnityAds.FinishState.COMPLETED) {
                    AdVideoRewardSlot_UnityAds.this.onVideoAdReward();
                    AdVideoRewardSlot_UnityAds.this.onVideoAdClosed();
                } else {
                    AdVideoRewardSlot_UnityAds.this.onVideoAdClosed();
                    AdVideoRewardSlot_UnityAds.this.onVideoAdLeftApplication();
                }
            }

            @Override
            public void onUnityAdsReady(final String placementId) {
                // The placementId argument is not compared with anything, so a ready event for any
                // placement marks this slot loaded.
                AdVideoRewardSlot_UnityAds.this.onVideoAdLoaded();
            }

            @Override
            public void onUnityAdsStart(final String placementId) {
                AdVideoRewardSlot_UnityAds.this.onVideoAdOpened();
                AdVideoRewardSlot_UnityAds.this.onVideoAdStarted();
            }
        });
    }

    @Override
    public void load() {
        if (this.loaded) {
            if (Config.debug) {
                Debug.e("AdVideoRewardSlot_UnityAds.load >> already loaded");
            }
            return;
        }
        if (this.shown) {
            if (Config.debug) {
                Debug.e("AdVideoRewardSlot_UnityAds.load >> already visible");
            }
            return;
        }

        this.shown = false;
        this.loaded = false;
        // The result of isReady is not stored; loaded becomes true only when onUnityAdsReady
        // fires.
        UnityAds.isReady();
    }

    @Override
    public void show() {
        if (this.shown) {
            if (Config.debug) {
                Debug.e("AdVideoRewardSlot_UnityAds.show >> already visible");
            }
            return;
        }

        // Both flags must be in the right state and the SDK must report ready before UnityAds.show
        // is reached.
        if (!this.loaded) {
            if (Config.debug) {
                Debug.e("AdVideoRewardSlot_UnityAds.show >> not loaded");
            }
            return;
        }

        // shown is set only when the SDK is ready and shows the video; otherwise nothing is
        // displayed and the slot can be shown again once the SDK is ready.
        if (UnityAds.isReady()) {
            this.shown = true;
            UnityAds.show(Core.activity);
        }
    }

    @Override
    public boolean isVideoAdLoaded() {
        if (Config.debug) {
            Debug.v("AdVideoRewardSlot_UnityAds.isVideoAdLoaded");
        }

        return this.loaded;
    }

    private void onVideoAdLoaded() {
        if (Config.debug) {
            Debug.v("AdVideoRewardSlot_UnityAds.onVideoAdLoaded");
        }
        // The flag is set before the callback, so a query made in response to the loaded callback
        // already sees true.
        this.loaded = true;

        Core.Callback("Adskit_onVideoLoaded", this.indexText);
    }

    private void onVideoAdFailedToLoad() {
        if (Config.debug) {
            Debug.v("AdVideoRewardSlot_UnityAds.onVideoAdFailedToLoad");
        }
        // A reported error clears both flags even while a video is showing, which lets load and
        // show be tried again.
        this.shown = false;
        this.loaded = false;

        Core.Callback("Adskit_onVideoAdFailedToLoad", this.indexText);
    }

    private void onVideoAdClosed() {
        if (Config.debug) {
            Debug.v("AdVideoRewardSlot_UnityAds.onVideoAdClosed");
        }
        // Both flags are reset on every finish, whether the video was completed or not, so a
        // further show needs a new ready event first.
        this.shown = false;
        this.loaded = false;

        Core.Callback("Adskit_onVideoClosed", this.indexText);
    }

    private void onVideoAdReward() {
        if (Config.debug) {
            Debug.v("AdVideoRewardSlot_UnityAds.onVideoAdReward");
        }

        // The reward callback changes no state; in the completed path the closed handler runs
        // right after it and resets the flags.
        Core.Callback("Adskit_onVideoReward", this.indexText);
    }

    private void onVideoAdLeftApplication() {
        if (Config.debug) {
            Debug.v("AdVideoRewardSlot_UnityAds.onVideoAdLeftApplication");
        }

        Core.Callback("Adskit_onVideoAdLeftApplication", this.indexText);
    }

    private void onVideoAdOpened() {
        if (Config.debug) {
            Debug.v("AdVideoRewardSlot_UnityAds.onVideoAdOpened");
        }

        Core.Callback("Adskit_onVideoAdOpened", this.indexText);
    }

    private void onVideoAdStarted() {
        if (Config.debug) {
            Debug.v("AdVideoRewardSlot_UnityAds.onVideoAdStarted");
        }

        Core.Callback("Adskit_onVideoStarted", this.indexText);
    }

    public final static void onPause() {
        if (AdVideoRewardSlot_UnityAds.instances <= 0) {
            return;
        }

    }

    public final static void onResume() {
        if (AdVideoRewardSlot_UnityAds.instances <= 0) {
            return;
        }

    }
}
