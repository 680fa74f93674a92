/*
 * Wraps a MoPub banner view in a transparent, horizontally centred linear layout, placed either by
 * a position code or by pixel margins. Each constructor builds the view through createAdView and
 * then attaches it. sendRequest detaches the view, applies margins and keywords, starts a load and
 * attaches it again. The lifecycle hooks decide when that happens: pause detaches the view, resume
 * reloads it only while visible, destroy releases it, and a configuration change rebuilds only the
 * full-width smart banner.
 */
package up;

import android.content.res.Configuration;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.mopub.mobileads.MoPubView;

/**
  *  Ad layout for MoPub network
  */
public final class AdLayout_MoPub extends AdLayout
{
	/**
	 * Built by createAdView together with adView and reused for every re-attach; sendRequest
	 * writes the margins into these params in place.
	 */
	private LinearLayout.LayoutParams	params;
	private MoPubView					adView;
	private String						adBannerId;
	
	// =========================================================
	
	public	AdLayout_MoPub( String unitId, int type, int pos )
	{
		super(Core.activity);
		if ( Config.debug ) Debug.v("AdLayoutMoPub.createView");
		setBackgroundColor(0x00000000);
		setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
		adPos = pos;
		adType = AdType.get(type);
		adBannerId = unitId;
		createAdView(adType);
		addView( adView, params );
	}

	/**
	 * Places the ad by inherited left and top margins instead of a position code; the margins take
	 * effect only when sendRequest runs, not at construction.
	 */
	public	AdLayout_MoPub( String unitId, int type, int x, int y )
	{
		super(Core.activity);
		if ( Config.debug ) Debug.v("AdLayoutMoPub.createView");
		setBackgroundColor(0x00000000);
		setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
		adType = AdType.get(type);
		adBannerId = unitId;
		createAdView(adType);
		marginLeft = x;
		marginTop = y;
		addView( adView, params );
	}
	
	/**
	 * Sets the nominal size and builds a fresh view carrying the unit id, so adBannerId must be
	 * assigned before this runs. AdType.get only yields the five types handled here, so the final
	 * throw is not reached from the shown callers.
	 */
	private void createAdView( AdType type )
	{
		if (type == AdType.BANNER)
		{
			theoricalWidth = 320;
			theoricalHeight = 50;
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			adView = new MoPubView(getContext());
			adView.setAdUnitId(adBannerId);
		}
		else if ( type == AdType.RECTANGLE )
		{
			theoricalWidth = 300;
			theoricalHeight = 250;
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			adView = new MoPubView(getContext());
			adView.setAdUnitId(adBannerId);
		}
		else if ( type == AdType.LEADERBOARD )
		{
			theoricalWidth = 728;
			theoricalHeight = 90;
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			adView = new MoPubView(getContext());
			adView.setAdUnitId(adBannerId);
		}
		else if ( type == AdType.LARGE_BANNER )
		{
			theoricalWidth = 468;
			theoricalHeight = 60;
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			adView = new MoPubView(getContext());
			adView.setAdUnitId(adBannerId);
		}
		else if ( type == AdType.SMARTBANNER )
		{
			// -1 marks no fixed size; the view instead spans the parent's width through
			// MATCH_PARENT.
			theoricalWidth = -1;
			theoricalHeight = -1;
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			adView = new MoPubView(getContext());
			adView.setAdUnitId(adBannerId);
		}
		else { throw new RuntimeException("Bad AdType : "+type.getName()); }
		Core.featureWrapper().setLayerTypeSoftware(adView);
	}
	
	// =========================================================
	
	public void	onPause()
	{
		if ( Config.debug ) Debug.v("AdLayoutMoPub.onPause");
		deleteAllView();
	}
	
	public void onResume()
	{
		if ( Config.debug ) Debug.v("AdLayoutMoPub.onResume");
		// Reloads only if the layout is flagged visible; a hidden ad stays detached after a pause.
		if ( visible ) sendRequest();
	}
	
	public void	onDestroy()
	{
		if ( Config.debug ) Debug.v("AdLayoutMoPub.onDestroy");
		deleteAllView();
		adView.destroy();
	}
	
	public void onAdConfigurationChanged( Configuration conf )
	{
		if ( Config.debug ) Debug.v("AdLayoutMoPub.onAdConfigurationChanged");
		// Only the smart banner's width follows the parent, so it alone is destroyed, rebuilt and
		// reloaded; fixed-size views are left untouched.
		if ( adType == AdType.SMARTBANNER )
		{
			removeAllViews();
			adView.destroy();
			adView = null;
			createAdView(adType);
			sendRequest();
		}
	}
	
    // =========================================================
    
	private void deleteAllView()
	{
		// Removes every child of this layout, not just the ad view, and does nothing before a view
		// exists.
		if ( adView != null ) { removeAllViews(); }
	}
	
	// =========================================================
	
	public void	sendRequest()
	{
		if ( Config.debug ) Debug.v("AdLayoutMoPub.sendRequest");
		if ( adView != null )
		{
			// Detaching first keeps the addView below from adding a view that already has a
			// parent, which Android rejects with an exception.
			deleteAllView();
			
			if ( Config.debug ) Debug.w("AdLayoutMoPub.sendRequest (ok)");
			// Zero margins are left alone, so a layout placed by position code keeps its default
			// params; x=10, y=0 still sets margins (10, 0, 0, 0).
			if ( marginLeft != 0 || marginTop != 0 )
			{
				params.setMargins( marginLeft, marginTop, 0, 0 );
			}
			
			if ( keywords != null )
			{
				// Joins the keywords with commas and no spaces, so {"game","puzzle"} becomes
				// "game,puzzle"; an empty array gives an empty string.
				String t = "";
				for (int i = 0; i < keywords.length; i++)
				{
					if (i > 0) { t += ","; }
					t += keywords[i];
				}
				adView.setKeywords(t);
			}
			
			adView.loadAd();
			addView( adView, params );
		}
		else if ( Config.debug ) Debug.w("AdLayoutMoPub.sendRequest (no adview)");
	}
	
	// =========================================================
	
	protected void onShowCallback()
	{
		if ( Config.debug ) Debug.v("AdLayoutMoPub.onShowCallback");
		super.onShowCallback();
		sendRequest();
	}
	
	protected void onRequery()
	{
		if ( Config.debug ) Debug.v("AdLayoutMoPub.onRequery");
		super.onRequery();
		sendRequest();
	}
	
	// =========================================================
	
} // AdLayout_MoPub
