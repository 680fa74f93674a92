/*
 * Static registry of rewarded-video slots addressed by index. Callers must run onInitialize to
 * create the list and setup to initialize the ad SDKs before add has any effect. After that,
 * preload, show and isLoaded forward to the slot at the given index. Every entry point checks the
 * ready flag and the list, and passes exceptions to Core.ex instead of propagating them.
 */
package up;

import com.google.android.gms.ads.MobileAds;
import com.jirbo.adcolony.AdColony;

import java.util.ArrayList;

final class AdVideoReward
{
	/**
	 * Set only after both SDK calls in setup succeed and cleared by onTerminate; while it is false
	 * every call returns early.
	 */
	private static boolean								ready;
	
	/**
	 * Each slot's list position is its public index and is handed to the slot when it is created.
	 */
	private static ArrayList< AdVideoRewardSlot >		slots;
	
	// =========================================================

	private	AdVideoReward() {}
	
	// =========================================================
	
	protected static final void onInitialize()
	{
		try
		{
			slots = new ArrayList<>();
		}
		catch ( Exception ex ) { Core.ex(ex); }
	}
	
	protected static final void onTerminate()
	{
		// Leaves the slots in place; later calls are blocked only until setup runs again.
		ready = false;
	}
	
	protected static final void setup ( String adcolonyAppID, String adcolonyZoneID )
	{
		try
		{
			MobileAds.initialize( Core.activity );
			AdColony.configure( Core.activity, "version:1.0,store:google", adcolonyAppID, adcolonyZoneID );
			// Reached only if neither initialization call throws, so a failed setup leaves the
			// registry unusable.
			ready = true;
		}
		catch (Exception ex) { Core.ex(ex); }
	}
	
	protected static final void add( int network, String uid )
	{
		try
		{
			if ( !ready ) { if ( Config.debug ) { Debug.e("AdVideoReward.add >> not ready"); } return; }
			if ( slots == null ) { if ( Config.debug ) { Debug.e("AdVideoReward.add >> array is empty"); } return; }
			// 2 = AdMob, 3 = Unity Ads, 4 = Facebook
			switch( network )
			{
				// The index is taken from the size before adding, so the third accepted slot gets
				// 2; unknown network codes add nothing and shift no indices.
				case 2: slots.add(new AdVideoRewardSlot_AdMob(uid, slots.size())); break;
				case 3: slots.add(new AdVideoRewardSlot_UnityAds(uid, slots.size())); break;
				case 4: slots.add(new AdVideoRewardSlot_Facebook(uid, slots.size())); break;
			}
		}
		catch (Exception ex) { Core.ex(ex); }
	}
	
	protected static final void preload( int i )
	{
		try
		{
			if ( !ready ) { if ( Config.debug ) { Debug.e("AdVideoReward.preload >> not ready"); } return; }
			if ( slots == null ) { if ( Config.debug ) { Debug.e("AdVideoReward.preload >> array is empty"); } return; }
			if ( i < 0 || i >= slots.size() ) { if ( Config.debug ) { Debug.e("AdVideoReward.preload >> index out of bounds"); } return; }
			slots.get(i).load();
		}
		catch (Exception ex) { Core.ex(ex); }
	}
	
	protected static final void show( int i )
	{
		try
		{
			if ( !ready ) { if ( Config.debug ) { Debug.e("AdVideoReward.show >> not ready"); } return; }
			if ( slots == null ) { if ( Config.debug ) { Debug.e("AdVideoReward.show >> array is empty"); } return; }
			if ( i < 0 || i >= slots.size() ) { if ( Config.debug ) { Debug.e("AdVideoReward.show >> index out of bounds"); } return; }
			slots.get(i).show();
		}
		catch (Exception ex) { Core.ex(ex); }
	}
	
	protected static final boolean isLoaded( int i )
	{
		try
		{
			if ( !ready ) { if ( Config.debug ) { Debug.e("AdVideoReward.isLoaded >> not ready"); } return false; }
			if ( slots == null ) { if ( Config.debug ) { Debug.e("AdVideoReward.isLoaded >> array is empty"); } return false; }
			if ( i < 0 || i >= slots.size() ) { if ( Config.debug ) { Debug.e("AdVideoReward.isLoaded >> index out of bounds"); } return false; }
			return slots.get(i).isVideoAdLoaded();
		}
		catch (Exception ex) { Core.ex(ex); }
		// Reached only when an exception was caught.
		return false;
	}
	
	// =========================================================
	
	protected static final void	onPause()
	{
		try
		{
			// Each network's static pause hook runs whether or not a slot of that network was
			// added.
			if ( !ready ) { return; }
			AdVideoRewardSlot_AdMob.onPause();
			AdVideoRewardSlot_Facebook.onPause();
			AdVideoRewardSlot_UnityAds.onPause();
		}
		catch (Exception ex) { Core.ex(ex); }
	}
	
	protected static final void onResume()
	{
		try
		{
			if ( !ready ) { return; }
			AdVideoRewardSlot_AdMob.onResume();
			AdVideoRewardSlot_Facebook.onResume();
			AdVideoRewardSlot_UnityAds.onResume();
		}
		catch (Exception ex) { Core.ex(ex); }
	}
	
	// =========================================================
	
} // AdVideoReward
