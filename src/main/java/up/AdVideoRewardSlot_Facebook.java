/*
 * Wraps one Facebook rewarded video placement as an AdVideoRewardSlot and reports its events to
 * the host through Core.Callback, always passing the slot number as text. The constructor creates
 * the RewardedVideoAd and routes each listener event to a private handler. The handlers are the
 * only code that moves the loaded and shown flags back, and those flags guard load and show.
 * Callers are expected to call load, wait for the loaded callback, and then call show. After a
 * close or a failure both flags are false again, so the slot has to be loaded once more before it
 * can be shown.
 */
package up;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

final class AdVideoRewardSlot_Facebook extends AdVideoRewardSlot {

    /**
     * Counts constructed slots across the class; it is only incremented here, and the static
     * onPause and onResume read it.
     */
    private static int instances = 0;

    protected String placementId;
    /**
     * Slot number as decimal text (slot 2 becomes "2"), sent as the argument of every
     * Core.Callback from this slot.
     */
    protected String indexText;
    /**
     * True from the SDK's loaded event until a close or a load failure; show refuses to run while
     * it is false.
     */
    protected boolean loaded;
    /**
     * True from a successful show until a close or a load failure; it blocks both load and a
     * second show while the video is up.
     */
    protected boolean shown;
    protected RewardedVideoAd video;

    public AdVideoRewardSlot_Facebook(final String adUnitId, final int adSlot) {
        super(adUnitId, adSlot);
        AdVideoRewardSlot_Facebook.instances++;

        this.placementId = adUnitId;
        this.indexText = adSlot + "";
        this.loaded = false;
        this.shown = false;

        // Core.activity is read here, so it must already be set when a slot is constructed.
        video = new RewardedVideoAd(Core.activity, adUnitId);
        video.setAdListener(new RewardedVideoAdListener() {
            @Override
            public void onError(final Ad ad, final AdError adError) {
                AdVideoRewardSlot_Facebook.this.onVideoAdFailedToLoad(adError);
            }

            @Override
            public void onAdLoaded(final Ad ad) {
                // Rewarded video ad was loaded successfully.
                AdVideoRewardSlot_Facebook.this.onVideoAdLoaded();
            }

            @Override
            public void onAdClicked(final Ad ad) {
            }

            @Override
            public void onRewardedVideoCompleted() {
                // Rewarded Video View Complete - the video has been played to the end.
                AdVideoRewardSlot_Facebook.this.onVideoAdReward();
            }

            @Override
            public void onRewardedVideoClosed() {
                // The Rewarded Video ad was closed.
                AdVideoRewardSlot_Facebook.this.onVideoAdClosed();
                // A close is reported as two callbacks, closed and then left-application, in that
                // order, on every dismissal.
                AdVideoRewardSlot_Facebook.this.onVideoAdLeftApplication();
            }

            @Override
            public void onLoggingImpression(final Ad ad) {
                // Impression logged: report the video as opened and started.
                AdVideoRewardSlot_Facebook.this.onVideoAdOpened();
                // The SDK's impression event is the only point at which this slot reports the
                // video as both opened and started.
                AdVideoRewardSlot_Facebook.this.onVideoAdStarted();
            }
        });
    }

    @Override
    public void load() {
        // Trace: on a fresh slot both flags are false, so loadAd is requested. Once the loaded
        // event sets loaded to true, a repeat load returns early here until a close or a failure
        // resets it.
        if (this.loaded) {
            if (Config.debug) {
                Debug.e("AdVideoRewardSlot_Facebook.load >> already loaded");
            }
            return;
        }
        if (this.shown) {
            if (Config.debug) {
                Debug.e("AdVideoRewardSlot_Facebook.load >> already visible");
            }
            return;
        }

        this.shown = false;
        this.loaded = false;
        video.loadAd();
    }

    @Override
    public void show() {
        if (this.shown) {
            if (Config.debug) {
                Debug.e("AdVideoRewardSlot_Facebook.show >> already visible");
            }
            return;
        }

        // Showing needs a completed load; if show is called right after load but before the loaded
        // event, this branch returns without showing anything.
        if (!this.loaded) {
            if (Config.debug) {
                Debug.e("AdVideoRewardSlot_Facebook.show >> not loaded");
            }
            return;
        }

        // The flag is set before video.show(), so a second show call arriving meanwhile is
        // rejected by the first guard.
        this.shown = true;
        video.show();
    }

    @Override
    public boolean isVideoAdLoaded() {
        if (Config.debug) {
            Debug.v("AdVideoRewardSlot_Facebook.isVideoAdLoaded");
        }

        return this.loaded;
    }

    private void onVideoAdLoaded() {
        if (Config.debug) {
            Debug.v("AdVideoRewardSlot_Facebook.onVideoAdLoaded");
        }
        // The flag is set before the callback is sent, so a query made in response to the callback
        // already sees the slot as loaded.
        this.loaded = true;

        Core.Callback("Adskit_onVideoLoaded", this.indexText);
    }

    private void onVideoAdFailedToLoad(final AdError errorCode) {
        if (Config.debug) {
            Debug.v("AdVideoRewardSlot_Facebook.onVideoAdFailedToLoad");
        }
        // Clearing both flags lets the next load call go through to loadAd again.
        this.shown = false;
        this.loaded = false;

        if (Config.debug) {
            // The SDK's error text is only logged in debug builds; the callback carries just the
            // slot number.
            Debug.e(errorCode.getErrorMessage());
        }

        Core.Callback("Adskit_onVideoAdFailedToLoad", this.indexText);
    }

    private void onVideoAdClosed() {
        if (Config.debug) {
            Debug.v("AdVideoRewardSlot_Facebook.onVideoAdClosed");
        }
        this.shown = false;
        this.loaded = false;

        Core.Callback("Adskit_onVideoClosed", this.indexText);
    }

    /**
     * The reward callback leaves the flags untouched; they are reset only when the close event
     * arrives.
     */
    private void onVideoAdReward() {
        if (Config.debug) {
            Debug.v("AdVideoRewardSlot_Facebook.onVideoAdReward");
        }

        Core.Callback("Adskit_onVideoReward", this.indexText);
    }

    private void onVideoAdLeftApplication() {
        if (Config.debug) {
            Debug.v("AdVideoRewardSlot_Facebook.onVideoAdLeftApplication");
        }

        Core.Callback("Adskit_onVideoAdLeftApplication", this.indexText);
    }

    private void onVideoAdOpened() {
        if (Config.debug) {
            Debug.v("AdVideoRewardSlot_Facebook.onVideoAdOpened");
        }

        Core.Callback("Adskit_onVideoAdOpened", this.indexText);
    }

    private void onVideoAdStarted() {
        if (Config.debug) {
            Debug.v("AdVideoRewardSlot_Facebook.onVideoAdStarted");
        }

        Core.Callback("Adskit_onVideoStarted", this.indexText);
    }

    public final static void onPause() {
        if (AdVideoRewardSlot_Facebook.instances <= 0) {
            return;
        }

    }

    public final static void onResume() {
        if (AdVideoRewardSlot_Facebook.instances <= 0) {
            return;
        }

    }
}
