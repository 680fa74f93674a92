/*
 * Wraps one provider-specific ad layout as its only child and forwards the lifecycle, visibility,
 * keywords and configuration changes to it. The constructors record the settings, and createAdView
 * then builds a positioned or floating child. Provider code 4, or any Amazon device, selects
 * AdLayout_Amazon; codes 2, 3 and 5 select AdLayout_AdMobMediation, AdLayout_MoPub and
 * AdLayout_Facebook; anything else selects AdLayout_Debug. The child's dp size is copied up before
 * the layout params are built, because createLayoutParamsWW reads it.
 */
package up;

import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public final class AdLayout_Hub extends AdLayout {

	/**
	 * Created once in the constructor; the forwarding methods check it for null before calling it.
	 */
	private AdLayout ads;
	
	/**
	 * The raw type code is kept because the child constructors take the int rather than the
	 * AdType.
	 */
	private int adT;
	private boolean floating;
	private int adX;
	private int adY;
	private String adKey;
	
	// Banner
	public AdLayout_Hub(String id, int adprovider, int adtype, int position) {
    	super(Core.activity);
    	adType = AdType.get(adtype);
    	adProvider = adprovider;
		adT = adtype;
		adPos = position;
		adKey = id;
		floating = false;
		// In debug builds provider code 1 matches no branch, so AdLayout_Debug is used, except on
		// Amazon devices, where the Amazon check still wins.
		if (Config.debug) {
			if (!Core.IsAmazon()) {
				adProvider = 1;
			}
		}
		createAdView();
	}
	
	// Floating
	public AdLayout_Hub(String id, int adprovider, int adtype, int x, int y) {
    	super(Core.activity);
    	adType = AdType.get(adtype);
    	adProvider = adprovider;
		// Floating ads have no anchor; their placement comes from x and y, which are passed on to
		// the child.
		adPos = Gravity.NO_GRAVITY;
		adKey = id;
		adT = adtype;
		floating = true;
		adX = x;
		adY = y;
		if (Config.debug) {
			if (!Core.IsAmazon()) {
				adProvider = 1;
			}
		}
		createAdView();
	}
	
	private void createAdView2(int adtype, int x, int y) {
		// The Amazon test comes first, so on an Amazon device the provider code is ignored.
		if (adProvider == 4 || Core.IsAmazon()) {
			if(Config.debug)Debug.v("AdLayoutHub > Using Amazon");
            ads = new AdLayout_Amazon(adKey, adtype, x, y);
        }
		else if(adProvider == 2) {
			if(Config.debug)Debug.v("AdLayoutHub > Using AdMobMediation");
            ads = new AdLayout_AdMobMediation(adKey, adtype, x, y);
        }
		else if(adProvider == 3) {
			if(Config.debug)Debug.v("AdLayoutHub > Using MoPub");
			ads = new AdLayout_MoPub(adKey, adtype, x, y);
		}
		else if(adProvider == 5) {
			if(Config.debug)Debug.v("AdLayoutHub > Using Facebook");
			ads = new AdLayout_Facebook(adKey, adtype, x, y);
		}
		else {
			if(Config.debug)Debug.v("AdLayoutHub > Using Debug");
            ads = new AdLayout_Debug(adKey, adtype, x, y);
        }
		// Every branch assigns ads. The size is copied before createLayoutParamsWW because that
		// method reads theoricalWidth.
		if (ads != null) {
	        theoricalWidth = ads.theoricalWidth;
	        theoricalHeight = ads.theoricalHeight;
	        ads.setVisibility(View.VISIBLE);
	        addView(ads, createLayoutParamsWW());
        }
	}
	
	private void createAdView2(int adtype) {
		if (adProvider == 4 || Core.IsAmazon()) {
			if(Config.debug)Debug.v("AdLayoutHub > Using Amazon");
            ads = new AdLayout_Amazon(adKey, adtype, adPos);
        }
		else if(adProvider == 2) {
			if(Config.debug)Debug.v("AdLayoutHub > Using AdMobMediation");
            ads = new AdLayout_AdMobMediation(adKey, adtype, adPos);
        }
		else if(adProvider == 3) {
			if(Config.debug)Debug.v("AdLayoutHub > Using MoPub");
			ads = new AdLayout_MoPub(adKey, adtype, adPos);
		}
		else if(adProvider == 5) {
			if(Config.debug)Debug.v("AdLayoutHub > Using Facebook");
			ads = new AdLayout_Facebook(adKey, adtype, adPos);
		}
		else {
			if(Config.debug)Debug.v("AdLayoutHub > Using Debug");
            ads = new AdLayout_Debug(adKey, adtype, adPos);
        }
		if (ads != null) {
	        theoricalWidth = ads.theoricalWidth;
	        theoricalHeight = ads.theoricalHeight;
	        ads.setVisibility(View.VISIBLE);
	        addView(ads, createLayoutParamsWW());
        }
	}
	
	private void createAdView() {
		if (floating)
			createAdView2(adT, adX, adY);
		else
			createAdView2(adT);
	}

	/**
	 * There are three cases. Expand fills the screen width and uses the expand color as the
	 * background. An Amazon rectangle is fixed at 300 dp wide and 250 dp tall, or 270 dp when the
	 * header is on. Otherwise the child wraps its content, and a non-positive theoretical width,
	 * as with smart banners, fills the parent instead.
	 */
	private LinearLayout.LayoutParams createLayoutParamsWW() {
		LinearLayout.LayoutParams lp;
		if (UseExpand()) {
			this.setBackgroundColor(Adskit.getExpandColor());
	        lp = new LinearLayout.LayoutParams(Core.screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		else {
			this.setBackgroundColor(0);
			if (adType == AdType.RECTANGLE && Core.IsAmazon()) {
				lp = new LinearLayout.LayoutParams((int)Core.getDPI(300), (int)Core.getDPI(Adskit.getUseHeader()?270:250));
			}
			else {
				lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				if (this.theoricalWidth <= 0)
	        		lp.width = LinearLayout.LayoutParams.FILL_PARENT;
			}
		}
		return lp;
	}

	private boolean UseExpand() {
		// Rectangles never expand, even when expand is turned on globally.
		return Adskit.getUseExpand() && (adType != AdType.RECTANGLE);
	}
	
	//------------------------------------------------------------------------------------------------------
	
	public AdLayout getAdLayout() {
		if(Config.debug)Debug.v("AdLayoutHub.getAdLayout");
		return ads;
	}

	// ------------ //
	
	@Override
	public void onCreate() {
		if(Config.debug)Debug.v("AdLayoutHub.onCreate");
		// Start-up runs the base first and then the child, while onDestroy reverses this and tears
		// down the child before the base.
		super.onCreate();
		if (ads != null) ads.onCreate();
	}
	
	@Override
	public void onDestroy() {
		if(Config.debug)Debug.v("AdLayoutHub.onDestroy");
		if (ads != null) ads.onDestroy();
		super.onDestroy();
	}
	
	@Override
	public void onStart() {
		if(Config.debug)Debug.v("AdLayoutHub.onStart");
		super.onStart();
		if (ads != null) ads.onStart();
	}
	
	@Override
	public void onStop() {
		if(Config.debug)Debug.v("AdLayoutHub.onStop");
		super.onStop();
		if (ads != null) ads.onStop();
	}
	
	@Override
	public void onPause() {
		if(Config.debug)Debug.v("AdLayoutHub.onPause");
		super.onPause();
		if (ads != null) ads.onPause();
	}
	
	@Override
	public void onResume() {
		if(Config.debug)Debug.v("AdLayoutHub.onResume");
		super.onResume();
		if (ads != null) ads.onResume();
	}
	
	@Override
	protected void onShowCallback() {
		if(Config.debug)Debug.v("AdLayoutHub.onShowCallback");
		super.onShowCallback();
		if (ads != null) ads.onShowCallback();
	}
	
	@Override
	protected void onHideCallback() {
		if(Config.debug)Debug.v("AdLayoutHub.onHideCallback");
		super.onHideCallback();
		if (ads != null) ads.onHideCallback();
	}
	
	@Override
	protected void onRequery() {
		if(Config.debug)Debug.v("AdLayoutHub.onRequery");
		super.onRequery();
		if (ads != null) ads.onRequery();
	}
	
	@Override
	public void setKeywords(String[] keywords) {
		super.setKeywords(keywords);
		if (ads != null) ads.setKeywords(keywords);
	}
	
	@Override
	public void onAdConfigurationChanged(Configuration config) {
		if(Config.debug)Debug.v("AdLayoutHub.onAdConfigurationChanged");
		// The base View configuration handling runs first; the child then decides for itself
		// whether to rebuild, as the Facebook layout does only for smart banners.
		super.onConfigurationChanged(config);
		if (ads != null) ads.onAdConfigurationChanged(config);
	}
	
	@Override
	public void show() {
		if(Config.debug)Debug.v("AdLayoutHub.show");
		// The child's visible flag is updated before the base show runs; the Facebook layout's
		// onResume reads this flag to decide whether to reload.
		if (ads != null) ads.visible = true;
		super.show();
	}
	
	@Override
	public void hide() {
		if(Config.debug)Debug.v("AdLayoutHub.hide");
		// Clearing the child's flag stops a later resume from reloading an ad that is hidden.
		if (ads != null) ads.visible = false;
		super.hide();
	}
	
}
