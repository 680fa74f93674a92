/*
 * Shows an Amazon banner in a vertical layout, optionally with a "Sponsored Links" header above
 * medium rectangles, and performs the one-time Amazon ad registration shared with interstitial
 * slots. Each constructor registers if needed, builds the ad view and its layout params, and adds
 * the children. Show, requery, resume while visible, and smart-banner configuration changes call
 * sendRequest. sendRequest clears the children, applies margins, adds the header and ad view back
 * and then starts loading. Pause removes the children, and destroy also releases the ad view.
 */
package up;

import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;

public final class AdLayout_Amazon extends AdLayout
{
    private static final int                      FP = LinearLayout.LayoutParams.MATCH_PARENT;
    private static final int                      WC = LinearLayout.LayoutParams.WRAP_CONTENT;

    /**
     * Static, so the registration state and the key are shared by every banner and interstitial
     * slot in the process.
     */
    private static boolean                        adLoaded			= false;
    private static String                         adKey				= null;
    private static boolean                        adDebug             = false;

    private com.amazon.device.ads.AdLayout        adView;
    private LinearLayout.LayoutParams         	  adLink_params;
    private LinearLayout.LayoutParams             params;
    private TextView						      adLink;
    private String                                adBannerId;

    /**
     * Registers the app key from Core.metaAmazonKey and turns logging and test mode on or off with
     * Core.getDebug. The adLoaded flag makes later calls return at once, so each setting comes
     * from the first call only.
     */
    public static void EnsureLoading()
    {
	  if (!adLoaded)
	  {
		adKey		= Core.metaAmazonKey;
		adDebug		= Core.getDebug();
	    AdRegistration.enableLogging(adDebug);
	    AdRegistration.enableTesting(adDebug);	  
	    AdRegistration.setAppKey(adKey);
	    adLoaded = true;
	  }
    }
    
    /**
     * The parameter adKey shadows the static field, so adBannerId receives the caller's key, not
     * the registration key; registration runs before any Amazon view is made.
     */
    public AdLayout_Amazon(String adKey, int adType, int adPos)
    {
        super(Core.activity);
        if (Config.debug) Debug.v("AdLayoutAmazon.createView");
        EnsureLoading();
        
        setBackgroundColor(Color.TRANSPARENT);
        setOrientation(VERTICAL);      
        setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        this.adPos          = adPos;
        this.adType         = AdType.get(adType);
        this.adBannerId     = adKey;

        createAdView(this.adType);
        
        if (useHeader())
        {
            createAdLink();
            addView(adLink, adLink_params);
        }
        addView(adView, params);        
    }
    /**
     * Free-position variant: x and y become left and top margins applied on each request.
     */
    public AdLayout_Amazon(String adKey, int adType, int x, int y)
    {
        super(Core.activity);
        if (Config.debug) Debug.v("AdLayoutAmazon.createView");
        EnsureLoading();
      
        setBackgroundColor(Color.TRANSPARENT);
        setOrientation(VERTICAL);      
        setGravity(Gravity.TOP | Gravity.LEFT);

        this.adType           = AdType.get(adType);
        this.adBannerId       = adKey;                

        createAdView(this.adType);
        // Set after createAdView; the constructor adds the ad view without margins, and they take
        // effect on the first sendRequest.
        marginLeft = x;
        marginTop  = y;

        if (useHeader())
        {
            createAdLink();
            addView(adLink, adLink_params);
        }
        addView(adView, params);        
    }
    private void createAdLink()
    {
        if (adLink == null)
        {
            adLink = new TextView(getContext());
            adLink.setText("Sponsored Links");
            adLink.setGravity(Gravity.CENTER);
            adLink.setTextColor(0xFFB0B0B0);
            adLink.setBackgroundColor(0xFF0E0E0E);      
            adLink_params = new LinearLayout.LayoutParams(0, 0);
            // Same header sizing as the AdMob layout: 300 dp at density 2.0 gives a header 600 px
            // wide and 40 px high, and a non-positive width stretches to the parent.
            if (theoricalWidth <= 0)
                adLink_params.width = FP;
            else
                adLink_params.width = (int)((float)theoricalWidth * Core.screenDensity);
            adLink_params.height    = (int)(20 * Core.screenDensity);
        }        
    }
    private void createAdView(AdType adType)
    {   
        // Each fixed type records its dp size and pairs a wrap-content width with a height from
        // Core.getDPI. Leaderboard and large banner request SIZE_AUTO from Amazon while keeping
        // their fixed height.
        if (adType == AdType.BANNER)
        {
            theoricalWidth  = 320;
            theoricalHeight = 50;
            params          = new LinearLayout.LayoutParams(WC, (int)Core.getDPI(50));
            adView          = new com.amazon.device.ads.AdLayout(getContext(), AdSize.SIZE_320x50);
        }
        else if (adType == AdType.RECTANGLE)
        {
            theoricalWidth  = 300;
            theoricalHeight = 250;
            params          = new LinearLayout.LayoutParams(WC, (int)Core.getDPI(250));
            adView          = new com.amazon.device.ads.AdLayout(getContext(), AdSize.SIZE_300x250);
        }
        else if (adType == AdType.LEADERBOARD)
        {
            theoricalWidth  = 728;
            theoricalHeight = 90;
            params          = new LinearLayout.LayoutParams(WC, (int)Core.getDPI(90));
            adView          = new com.amazon.device.ads.AdLayout(getContext(), AdSize.SIZE_AUTO);
        }
        else if (adType == AdType.LARGE_BANNER)
        {
            theoricalWidth    = 468;
            theoricalHeight   = 60;
            params            = new LinearLayout.LayoutParams(WC, (int)Core.getDPI(60));
            adView            = new com.amazon.device.ads.AdLayout(getContext(), AdSize.SIZE_AUTO);
        }
        else if (adType == AdType.SMARTBANNER)
        {
            theoricalWidth    = -1;
            theoricalHeight   = -1;
            // Screen width in dp picks the smart size, and each choice fills the parent's width.
            // Example: 1440 px at density 3.0 is 480 dp, below 600, so 320x50 is used; 1280 px at
            // density 1.0 reaches 1024 and gets 1024x50.
            float sw		  = 0.0f;
            // A density of 0 would divide by zero, so the raw pixel width is used instead.
            if (Core.screenDensity != 0.0f)
            	sw = (float)Core.screenWidth  / Core.screenDensity;
            else
            	sw = (float)Core.screenWidth;
            if (sw >= 1024)	// xlarge
            {
                params          = new LinearLayout.LayoutParams(FP, (int)Core.getDPI(50));    
                adView          = new com.amazon.device.ads.AdLayout(getContext(), AdSize.SIZE_1024x50);
            }
            else if (sw >= 728)	// large
            {
                params          = new LinearLayout.LayoutParams(FP, (int)Core.getDPI(90));    
                adView          = new com.amazon.device.ads.AdLayout(getContext(), AdSize.SIZE_728x90);
            }
            else if (sw >= 600)	// medium
            {
                params          = new LinearLayout.LayoutParams(FP, (int)Core.getDPI(90));    
                adView          = new com.amazon.device.ads.AdLayout(getContext(), AdSize.SIZE_600x90);
            }
            else // small
            {
                params          = new LinearLayout.LayoutParams(FP, (int)Core.getDPI(50));    
                adView          = new com.amazon.device.ads.AdLayout(getContext(), AdSize.SIZE_320x50);
            }
        }
        else
        {
            // Unknown types throw before adView is assigned, so the constructor fails.
            throw new RuntimeException("Bad AdType : "+adType);
        }
        Core.featureWrapper().setLayerTypeSoftware(adView);
    }   
    private boolean useHeader()
    {
        // The header appears only when enabled in Adskit and only for medium rectangles.
        return(Adskit.getUseHeader() && adType == AdType.RECTANGLE);
    }
    // Event
    @Override
    public void onPause()
    {
        if (Config.debug) Debug.v("AdLayoutAmazon.onPause");
        // Removes the children while paused; onResume re-adds them only if the layout is visible.
        deleteAllView();
    }
    @Override
    public void onResume()
    {
        if (Config.debug) Debug.v("AdLayoutAmazon.onResume");
        if (visible)
            sendRequest();
    }
    @Override
    public void onDestroy()
    {
        if (Config.debug) Debug.v("AdLayoutAmazon.onDestroy");
        deleteAllView();
        adView.destroy();
    }
    @Override
    public void onAdConfigurationChanged(Configuration newConfig)
    {
        if (Config.debug) Debug.v("AdLayoutAmazon.onAdConfigurationChanged");
        // Only the smart banner's size depends on screen width, so it alone is rebuilt for the new
        // width and re-requested.
        if (adType == AdType.SMARTBANNER)
        {
            removeAllViews();
            adView.destroy();
            adView = null;
            createAdView(adType);
            sendRequest();
        }
    }
    private void deleteAllView()
    {
        if (adView != null)
        {
            removeAllViews();
        }
    }
    public void sendRequest()
    {
        if (Config.debug) Debug.v("AdLayoutAmazon.sendRequest");
        if (adView != null)
        {
            // Clearing first lets the header and ad view be added again without duplicates.
            deleteAllView();
            if (Config.debug) Debug.w("AdLayoutAmazon.sendRequest (ok)");
            if (marginLeft != 0 || marginTop != 0)
            {
                // Set on params, which the ad view is added with below: a view rebuilt on a
                // configuration change has none of its own yet.
                params.setMargins(marginLeft, marginTop, 0, 0);
            }
            // Unlike the AdMob layout, the views are attached before loadAd is called.
            if (useHeader())
            {
                createAdLink();
                addView(adLink, adLink_params);
            }
            addView(adView, params);
            adView.loadAd();
        }
        else if (Config.debug) Debug.w("AdLayoutAmazon.sendRequest (no adview)");
    }
    // Internal Callback
    @Override
    protected void onShowCallback()
    {
        if (Config.debug) Debug.v("AdLayoutAmazon.onShowCallback");
        super.onShowCallback();
        // Every show starts a fresh load after the base class makes the layout visible.
        sendRequest();
    }
    // Internal Callback
    @Override
    protected void onRequery()
    {
        if (Config.debug) Debug.v("AdLayoutAmazon.onRequery");
        super.onRequery();
        // Reached only while visible; reloads the ad in place.
        sendRequest();
    }
}
