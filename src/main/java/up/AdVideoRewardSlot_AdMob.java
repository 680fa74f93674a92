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
	 * Counts every AdMob slot ever created and is never decremented; pause and resume act once it
	 * is above zero.
	 */
	private	static	int						_c = 0;
	protected		String					_a;
	protected		String					_i;
	protected		RewardedVideoAd			_v;
	protected		boolean					_s;
	protected		boolean					_l;
	
	public	AdVideoRewardSlot_AdMob( final String uid, final int i )
	{
		super(uid, i);
		_c++;
		_a = uid;
		// Index as a string, passed to every callback so the caller can tell slots apart.
		_i = ""+i;
		_l = false;
		_s = false;
		// Gets the rewarded-video instance for the activity and attaches a listener; another slot
		// calling this may replace that listener.
		_v = MobileAds.getRewardedVideoAdInstance( Core.activity );
		_v.setRewardedVideoAdListener( new RewardedVideoAdListener()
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
		// A second load is refused while an ad is loaded or showing; the flags reset only on close
		// or load failure.
		if ( _l ) { if ( Config.debug ) { Debug.e("AdVideoRewardSlot_AdMob.load >> already loaded"); } return; }
		if ( _s ) { if ( Config.debug ) { Debug.e("AdVideoRewardSlot_AdMob.load >> already visible"); } return; }
		_s = false;
		_l = false;
		AdRequest.Builder builder = new AdRequest.Builder();
		// request with the "_noRefresh" extra set
		Bundle extras = new Bundle();
		// Marks the request with the "_noRefresh" extra through the AdMob adapter bundle.
		extras.putBoolean("_noRefresh", true);
		AdRequest request = builder.addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
		_v.loadAd( _a, request );
	}
	
	public void	show()
	{
		if ( _s ) { if ( Config.debug ) { Debug.e("AdVideoRewardSlot_AdMob.show >> already visible"); } return; }
		if ( !_l ) { if ( Config.debug ) { Debug.e("AdVideoRewardSlot_AdMob.show >> not loaded"); } return; }
		// Set before showing so a repeated call during playback is rejected.
		_s = true;
		_v.show();
	}
	
	public boolean isVideoAdLoaded()
	{
		if ( Config.debug ) { Debug.v("AdVideoRewardSlot_AdMob.isVideoAdLoaded"); }
		return _l;
	}
	
	private void onVideoAdLoaded()
	{
		if ( Config.debug ) { Debug.v("AdVideoRewardSlot_AdMob.onVideoAdLoaded"); }
		// Only this callback enables show; isVideoAdLoaded reports this flag, not the SDK state.
		_l = true;
		Core.Callback("Adskit_onVideoLoaded", _i);
	}
	
	private void onVideoAdFailedToLoad()
	{
		if ( Config.debug ) { Debug.v("AdVideoRewardSlot_AdMob.onVideoAdFailedToLoad"); }
		_s = false;
		_l = false;
		Core.Callback("Adskit_onVideoAdFailedToLoad", _i);
	}
	
	private void onVideoAdClosed()
	{
		if ( Config.debug ) { Debug.v("AdVideoRewardSlot_AdMob.onVideoAdClosed"); }
		// Clearing both flags lets the next load request a new ad.
		_s = false;
		_l = false;
		Core.Callback("Adskit_onVideoClosed", _i);
	}
	
	private void onVideoAdReward()
	{
		if ( Config.debug ) { Debug.v("AdVideoRewardSlot_AdMob.onVideoAdReward"); }
		Core.Callback("Adskit_onVideoReward", _i);
	}
	
	private void onVideoAdLeftApplication()
	{
		if ( Config.debug ) { Debug.v("AdVideoRewardSlot_AdMob.onVideoAdLeftApplication"); }
		Core.Callback("Adskit_onVideoAdLeftApplication", _i);
	}
	
	private void onVideoAdOpened()
	{
		if ( Config.debug ) { Debug.v("AdVideoRewardSlot_AdMob.onVideoAdOpened"); }
		Core.Callback("Adskit_onVideoAdOpened", _i);
	}
	
	private void onVideoAdStarted()
	{
		if ( Config.debug ) { Debug.v("AdVideoRewardSlot_AdMob.onVideoAdStarted"); }
		Core.Callback("Adskit_onVideoStarted", _i);
	}
	
	public static final void onPause()
	{
		// AdColony is paused and resumed for AdMob slots as well.
		if ( _c > 0 ) { AdColony.pause(); }
	}
	
	public static final void onResume()
	{
		if ( _c > 0 ) { AdColony.resume( Core.activity ); }
	}
	
} // AdVideoRewardSlot_AdMob
