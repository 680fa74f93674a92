/*
 * Shows an ad from the com.facebook.ads SDK inside a vertical LinearLayout, either anchored by a
 * position code or floated at pixel offsets applied as margins. createAdView picks the SDK size,
 * the dp size and the layout params from the ad type, and is run again for smart banners when the
 * configuration changes. sendRequest is the single place that attaches children and loads: it
 * clears the layout, re-adds the optional "Sponsored Links" header (only for rectangles) above the
 * ad view, then calls loadAd. Pause detaches the views, while resume, show and requery all go back
 * through sendRequest.
 */
package up;

import android.content.res.Configuration;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

public final class AdLayout_Facebook extends AdLayout {

	private AdView 							adView;
	private String 							adBannerId;
	private LinearLayout.LayoutParams 		params;
	private TextView 						adLink;
	private LinearLayout.LayoutParams 		adLink_params;
	
	/**
	 * Builds the header only once, so the repeated calls from sendRequest reuse the same TextView
	 * and params. Width is theoricalWidth in dp times density (for example 300 at density 2.0
	 * gives 600 px), a non-positive width means fill parent, and height is fixed at 20 dp.
	 */
	private void createAdLink() {
		// SponsoredLinks
		if (adLink == null) {
			adLink = new TextView(getContext());
			adLink.setText("Sponsored Links");
			adLink.setGravity(Gravity.CENTER);
			adLink.setTextColor(0xFFB0B0B0);
			adLink.setBackgroundColor(0xFF0E0E0E);
			adLink_params = new LinearLayout.LayoutParams(0, 0);
	        if (this.theoricalWidth <= 0)
	        	adLink_params.width = LinearLayout.LayoutParams.FILL_PARENT;
	        else
		        adLink_params.width = (int) (this.theoricalWidth * Core.screenDensity);
	        adLink_params.height = (int) (20.0f * Core.screenDensity);
		}
	}
	
	// Banner
	public AdLayout_Facebook(String id, int adtype, int position) {
    	// createAdView must run before the addView calls because it creates both adView and
    	// params; the header is added first so it sits above the ad in the vertical layout.
    	super(Core.activity);
    	if (Config.debug)Debug.v("AdLayout_Facebook.createView");
    	this.setBackgroundColor(0);
    	this.setOrientation(LinearLayout.VERTICAL);
    	this.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

		adPos = position;
		adType = AdType.get(adtype);
    	adBannerId = id;

		createAdView(adType);

		if (useHeader()) {
        	createAdLink();
	        this.addView(adLink, adLink_params);
        }
        this.addView(adView, params);
	}
	
	// Floating
	public AdLayout_Facebook(String id, int adtype, int x, int y) {
    	super(Core.activity);
    	if (Config.debug)Debug.v("AdLayout_Facebook.createView");
    	this.setBackgroundColor(0);
    	this.setOrientation(LinearLayout.VERTICAL);
    	this.setGravity(Gravity.TOP | Gravity.LEFT);
    	
		adType = AdType.get(adtype);
    	adBannerId = id;

		createAdView(adType);

    	// These offsets are only stored here and become margins in sendRequest, so a floating ad
    	// is placed once the first request is sent.
    	marginLeft = x;
        marginTop = y;

		if (useHeader()) {
        	createAdLink();
	        this.addView(adLink, adLink_params);
        }
        this.addView(adView, params);
	}
	
	// ---------------------- INTERNAL ----------------------

	private void createAdView(AdType type) {
		// theoricalWidth and theoricalHeight are dp sizes that wrapping layouts read back; params
		// sets only the height, converted through Core.getDPI, and leaves the width to wrap.
		if (type == AdType.BANNER) {
			theoricalWidth = 320;
			theoricalHeight = 50;
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int)Core.getDPI(50));
			adView = new AdView(getContext(), adBannerId, AdSize.BANNER_320_50);
        }
        else if (type == AdType.RECTANGLE) {
        	theoricalWidth = 300;
			theoricalHeight = 250;
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int)Core.getDPI(250));
			adView = new AdView(getContext(), adBannerId, AdSize.RECTANGLE_HEIGHT_250);
        }
        else if (type == AdType.LEADERBOARD) {
        	theoricalWidth = 728;
			theoricalHeight = 90;
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int)Core.getDPI(90));
			adView = new AdView(getContext(), adBannerId, AdSize.BANNER_HEIGHT_90);
        }
        else if (type == AdType.LARGE_BANNER) {
        	theoricalWidth = 468;
			theoricalHeight = 60;
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int)Core.getDPI(60));
			adView = new AdView(getContext(), adBannerId, AdSize.BANNER_320_50);
        }
        else if (type == AdType.SMARTBANNER) {
        	// FILL_PARENT is a negative constant, so other code treats this width as "fill"
        	// through its width <= 0 checks.
        	theoricalWidth = LinearLayout.LayoutParams.FILL_PARENT;
			theoricalHeight = LinearLayout.LayoutParams.FILL_PARENT;
			// Chooses the smart banner height from the screen width in dp, dividing only when
			// density is nonzero. For example, 1080 px at 3.0 gives 360 dp, which takes the 50 dp
			// branch, while 1536 px at 2.0 gives 768 dp, which takes a 90 dp branch.
			float sw = Core.screenWidth;
			if (Core.screenDensity != 0)
				sw /= Core.screenDensity;
			if (sw >= 1024) {
				params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int)Core.getDPI(50));
				adView = new AdView(getContext(), adBannerId, AdSize.BANNER_HEIGHT_50);
			}
			else if (sw >= 728) {
				params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int)Core.getDPI(90));
				adView = new AdView(getContext(), adBannerId, AdSize.BANNER_HEIGHT_90);
			}
			else if (sw >= 600) {
				params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int)Core.getDPI(90));
				adView = new AdView(getContext(), adBannerId, AdSize.BANNER_HEIGHT_90);
			}
			else {
				params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int)Core.getDPI(50));
				adView = new AdView(getContext(), adBannerId, AdSize.BANNER_320_50);
			}
        }
        else {
        	// Any other type throws, so adView and params are always set once this method returns
        	// normally.
        	throw new RuntimeException("Bad AdType : " + type);
        }
		// The listener only logs in debug builds; a load error here does not trigger a retry or
		// change the layout.
		adView.setAdListener(new AdListener() {
			@Override
			public void onLoggingImpression(Ad ad) {
				if (Config.debug)Debug.v("AdLayout_Facebook.onLoggingImpression");
			}
			
			@Override
			public void onError(Ad ad, AdError error) {
				if (Config.debug)Debug.v("AdLayout_Facebook.onError " + error.getErrorMessage());
			}
			
			@Override
			public void onAdLoaded(Ad ad) {
				if (Config.debug)Debug.v("AdLayout_Facebook.onAdLoaded");
			}
			
			@Override
			public void onAdClicked(Ad ad) {
				if (Config.debug)Debug.v("AdLayout_Facebook.onAdClicked");
			}
		});

		Core.featureWrapper().setLayerTypeSoftware(adView);
		
	}
	
	private boolean useHeader() {
		// The header is used only for rectangles, and only when it is turned on globally through
		// Adskit.
		return Adskit.getUseHeader() && (adType == AdType.RECTANGLE);
	}
	
	@Override
	public void onPause() {
		if(Config.debug)Debug.v("AdLayout_Facebook.onPause");
		// Removes the views but keeps adView, so onResume can re-add it and load again.
		deleteAllView();
	}
    
	@Override
	public void onResume() {
		if(Config.debug)Debug.v("AdLayout_Facebook.onResume");
		// visible is the flag that a wrapping hub sets in show and hide, so a hidden ad does not
		// reload on resume.
		if (visible) {
			sendRequest();
		}
	}

	@Override
	public void onDestroy() {
		if(Config.debug)Debug.v("AdLayout_Facebook.onDestroy");
		deleteAllView();
		adView.destroy();
	}

	@Override
	public void onAdConfigurationChanged(Configuration config) {
		if(Config.debug)Debug.v("AdLayout_Facebook.onAdConfigurationChanged");
		// Only the smart banner depends on the screen width, so only it is rebuilt. The old view
		// is destroyed before createAdView replaces both adView and params.
		if (adType == AdType.SMARTBANNER) {
			removeAllViews();
			adView.destroy();
			adView = null;
			createAdView(adType);
			sendRequest();
		}
	}

	private void deleteAllView() {
		if (adView != null)
			removeAllViews();
	}
	
	public void sendRequest() {
		if(Config.debug)Debug.v("AdLayout_Facebook.sendRequest");
		if (adView != null) {
            // Clearing the children first keeps repeated requests from stacking duplicate views.
            deleteAllView();
			if(Config.debug)Debug.w("AdLayout_Facebook.sendRequest (ok)");
			// Margins are applied only when an offset is nonzero, so positioned banners keep their
			// params unchanged.
			if (marginLeft != 0 || marginTop != 0) {
				params.setMargins(marginLeft, marginTop, 0, 0);
			}
			if (useHeader()) {
				createAdLink();
				this.addView(adLink, adLink_params);
			}
			this.addView(adView, params);
			adView.loadAd();
		}
		else if(Config.debug)Debug.w("AdLayout_Facebook.sendRequest (no adview)");
	}
	
	@Override
	protected void onShowCallback() {
		if(Config.debug)Debug.v("AdLayout_Facebook.onShowCallback");
		super.onShowCallback();
		// The base handling runs first, then a fresh ad is loaded.
		sendRequest();
	}
	
	@Override
	protected void onRequery() {
		if(Config.debug)Debug.v("AdLayout_Facebook.onRequery");
		super.onRequery();
		sendRequest();
	}

}
