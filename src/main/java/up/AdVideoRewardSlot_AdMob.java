/*
 * Drives a single AdMob rewarded video through load, show and close, reporting each SDK event back
 * to Core as a named callback that carries the slot's index. The loaded and shown flags form a
 * small state machine. load runs only from the idle state and show only once loaded, while closing
 * or a failed load returns the slot to idle so it can be loaded again. Static pause and resume
 * forward to AdColony once any instance has been constructed.
 */
package up;

import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.jirbo.adcolony.AdColony;

final class AdVideoRewardSlot_AdMob extends AdVideoRewardSlot
{
	/**
	 * Counts constructions across all slots and is not decreased in this class, so the AdColony
	 * hooks keep running once the first slot exists.
	 */
	private	static	int						instances = 0;
	protected		String					adUnitId;
	/**
	 * The slot's position as text, such as "2", sent as the argument of every callback.
	 */
	protected		String					indexText;
	protected		RewardedVideoAd			video;
	protected		boolean					shown;
	protected		boolean					loaded;
	
	public	AdVideoRewardSlot_AdMob( final String uid, final int i )
	{
		super(uid, i);
		instances++;
		adUnitId = uid;
		indexText = ""+i;
		loaded = false;
		shown = false;
		video = MobileAds.getRewardedVideoAdInstance( Core.activity );
		// Each SDK event is routed to a private handler that updates the flags before calling back
		// to Core.
		video.setRewardedVideoAdListener( new RewardedVideoAdListener()
		{
			public void onRewardedVideoAdFailedToLoad(int errorCode) { onVideoAdFailedToLoad(); }
			public void onRewardedVideoAdClosed() { onVideoAdClosed(); }
			public void onRewarded(RewardItem reward) { onVideoAdReward(); }
			public void onRewardedVideoAdLeftApplication() { onVideoAdLeftApplication(); }
			public void onRewardedVideoStarted() { onVideoAdStarted(); }
			public void onRewardedVideoAdOpened() { onVideoAdOpened(); }
			public void onRewardedVideoAdLoaded() { onVideoAdLoaded(); }
		});
	}
	
	public void load()
	{
		if ( loaded ) { if ( Config.debug ) { Debug.e("AdVideoRewardSlot_AdMob.load >> already loaded"); } return; }
		// Rejects a reload while an ad is on screen; shown clears only when the ad closes or fails
		// to load.
		if ( shown ) { if ( Config.debug ) { Debug.e("AdVideoRewardSlot_AdMob.load >> already visible"); } return; }
		shown = false;
		loaded = false;
		AdRequest.Builder builder = new AdRequest.Builder();
		Bundle extras = new Bundle();
		extras.putBoolean("_noRefresh", true);
		AdRequest request = builder.addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
		video.loadAd( adUnitId, request );
	}
	
	public void	show()
	{
		if ( shown ) { if ( Config.debug ) { Debug.e("AdVideoRewardSlot_AdMob.show >> already visible"); } return; }
		if ( !loaded ) { if ( Config.debug ) { Debug.e("AdVideoRewardSlot_AdMob.show >> not loaded"); } return; }
		// Set before showing so a second show call during playback is ignored; loaded stays true
		// until close, so isVideoAdLoaded still reports true while the video plays.
		shown = true;
		video.show();
	}
	
	public boolean isVideoAdLoaded()
	{
		if ( Config.debug ) { Debug.v("AdVideoRewardSlot_AdMob.isVideoAdLoaded"); }
		return loaded;
	}
	
	private void onVideoAdLoaded()
	{
		if ( Config.debug ) { Debug.v("AdVideoRewardSlot_AdMob.onVideoAdLoaded"); }
		loaded = true;
		Core.Callback("Adskit_onVideoLoaded", indexText);
	}
	
	private void onVideoAdFailedToLoad()
	{
		if ( Config.debug ) { Debug.v("AdVideoRewardSlot_AdMob.onVideoAdFailedToLoad"); }
		shown = false;
		loaded = false;
		Core.Callback("Adskit_onVideoAdFailedToLoad", indexText);
	}
	
	private void onVideoAdClosed()
	{
		if ( Config.debug ) { Debug.v("AdVideoRewardSlot_AdMob.onVideoAdClosed"); }
		shown = false;
		loaded = false;
		Core.Callback("Adskit_onVideoClosed", indexText);
	}
	
	private void onVideoAdReward()
	{
		if ( Config.debug ) { Debug.v("AdVideoRewardSlot_AdMob.onVideoAdReward"); }
		// A reward leaves both flags untouched; the slot becomes reusable only after the close
		// event.
		Core.Callback("Adskit_onVideoReward", indexText);
	}
	
	private void onVideoAdLeftApplication()
	{
		if ( Config.debug ) { Debug.v("AdVideoRewardSlot_AdMob.onVideoAdLeftApplication"); }
		Core.Callback("Adskit_onVideoAdLeftApplication", indexText);
	}
	
	private void onVideoAdOpened()
	{
		if ( Config.debug ) { Debug.v("AdVideoRewardSlot_AdMob.onVideoAdOpened"); }
		Core.Callback("Adskit_onVideoAdOpened", indexText);
	}
	
	private void onVideoAdStarted()
	{
		if ( Config.debug ) { Debug.v("AdVideoRewardSlot_AdMob.onVideoAdStarted"); }
		Core.Callback("Adskit_onVideoStarted", indexText);
	}
	
	public static final void onPause()
	{
		// Pauses AdColony, which AdVideoReward.setup configures, once at least one slot has been
		// built.
		if ( instances > 0 ) { AdColony.pause(); }
	}
	
	public static final void onResume()
	{
		if ( instances > 0 ) { AdColony.resume( Core.activity ); }
	}
	
} // AdVideoRewardSlot_AdMob
