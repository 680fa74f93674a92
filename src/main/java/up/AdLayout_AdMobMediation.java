/*
 * Shows an AdMob banner of a fixed or smart size inside a vertical layout, optionally with a
 * "Sponsored Links" header above medium rectangles. A constructor builds the AdView and adds the
 * children. Each show, requery, resume while visible, or smart-banner configuration change calls
 * sendRequest. sendRequest clears the children, builds a request with family flags and keywords,
 * applies any margins, starts the load and adds the header and ad view back. Pause removes the
 * children, and destroy also releases the AdView.
 */
package up;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public final class AdLayout_AdMobMediation extends AdLayout
{
    /**
     * Shorthand for the layout-param constants used for the header width and the ad view params.
     */
    private static final int                  FP = LinearLayout.LayoutParams.MATCH_PARENT;
    private static final int                  WC = LinearLayout.LayoutParams.WRAP_CONTENT;

    private AdView							  adView;
    private LinearLayout.LayoutParams         adLink_params;
    private LinearLayout.LayoutParams         params;
    private TextView						  adLink;
    private String                            adBannerId;
    
    /**
     * Centered variant: content is top-centered, margins stay 0 so sendRequest applies none, and
     * no ad is requested until the layout is shown.
     */
    public AdLayout_AdMobMediation(String adKey, int adType, int adPos)
    {
        super(Core.activity);
        if (Config.debug) Debug.v("AdMobMediationLayout.createView");
      
        setBackgroundColor(Color.TRANSPARENT);
        setOrientation(VERTICAL);      
        setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        this.adPos          = adPos;
        this.adType         = AdType.get(adType);
        this.adBannerId     = adKey;

        // createAdView sets theoricalWidth, which createAdLink reads, so it has to run first.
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
    public AdLayout_AdMobMediation(String adKey, int adType, int x, int y)
    {
        super(Core.activity);
        if (Config.debug) Debug.v("AdMobMediationLayout.createView");
      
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
            // Header width matches the ad: 300 dp at density 2.0 gives 600 px, and a non-positive
            // width (smart banner) stretches to the parent. Height is 20 dp, which is 40 px at
            // that density.
            if (theoricalWidth <= 0)
                adLink_params.width = FP;
            else
                adLink_params.width = (int)((float)theoricalWidth * Core.screenDensity);
            adLink_params.height    = (int)(20 * Core.screenDensity);
        }        
    }
    private void createAdView(AdType adType)
    {   
        // Each branch records the size in dp for getPixelWidth and the header, then makes a fresh
        // AdView with the matching size and this layout's ad unit; an unknown type throws.
        if (adType == AdType.BANNER)
        {
            theoricalWidth  = 320;
            theoricalHeight = 50;
            params          = new LinearLayout.LayoutParams(WC, WC);
            adView          = new AdView(getContext());
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(adBannerId);
        }
        else if (adType == AdType.RECTANGLE)
        {
            theoricalWidth  = 300;
            theoricalHeight = 250;
            params          = new LinearLayout.LayoutParams(WC, WC);
            adView          = new AdView(getContext());
            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            adView.setAdUnitId(adBannerId);
        }
        else if (adType == AdType.LEADERBOARD)
        {
            theoricalWidth  = 728;
            theoricalHeight = 90;
            params          = new LinearLayout.LayoutParams(WC, WC);
            adView          = new AdView(getContext());
            adView.setAdSize(AdSize.LEADERBOARD);
            adView.setAdUnitId(adBannerId);
        }
        else if (adType == AdType.LARGE_BANNER)
        {
            theoricalWidth    = 468;
            theoricalHeight   = 60;
            params            = new LinearLayout.LayoutParams(WC, WC);
            adView            = new AdView(getContext());
            adView.setAdSize(AdSize.FULL_BANNER);
            adView.setAdUnitId(adBannerId);
        }
        else if (adType == AdType.SMARTBANNER)
        {
            // -1 marks a size that depends on the screen, which is why only this type is rebuilt
            // on configuration changes.
            theoricalWidth    = -1;
            theoricalHeight   = -1;
            params            = new LinearLayout.LayoutParams(WC, WC);
            adView            = new AdView(getContext());
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(adBannerId);
        }
        else
        {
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
        if (Config.debug) Debug.v("AdMobMediationLayout.onPause");
        // Removes the ad from the layout while paused; onResume adds it back only if the layout is
        // visible.
        deleteAllView();
    }
    @Override
    public void onResume()
    {
        if (Config.debug) Debug.v("AdMobMediationLayout.onResume");
        if (visible)
            sendRequest();
    }
    @Override
    public void onDestroy()
    {
        if (Config.debug) Debug.v("AdMobMediationLayout.onDestroy");
        deleteAllView();
        adView.destroy();
    }
    @Override
    public void onAdConfigurationChanged(Configuration newConfig)
    {
        if (Config.debug) Debug.v("AdMobMediationLayout.onAdConfigurationChanged");
        // Only the smart banner's size depends on screen width, so only it is destroyed, recreated
        // for the new width and re-requested.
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
        if (Config.debug) Debug.v("AdMobMediationLayout.sendRequest");
        if (adView != null)
        {
            // Clearing first lets the header and ad view be added again below without duplicating
            // them.
            deleteAllView();
            if (Config.debug) Debug.w("AdMobMediationLayout.sendRequest (ok)");
            AdRequest.Builder rb = new AdRequest.Builder();
            // Apps designed for families add the AdMob adapter extra and tag the request for
            // child-directed treatment.
            if (Core.metaForFamilies)
            {
            	Bundle extras = new Bundle();
            	extras.putBoolean("is_designed_for_families", true);
            	rb.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            	rb.tagForChildDirectedTreatment(true);
            }
            if (keywords != null)
            {
            	for (int i=0; i<keywords.length; i++)
            		rb.addKeyword(keywords[i]);
            }
            AdRequest rq = rb.build();
              
            // Both are 0 for the centered constructor or a free position at the origin, and params
            // then keep no margins.
            if (marginLeft != 0 || marginTop != 0)
            {
                // Set on params, which the ad view is added with below: a view rebuilt on a
                // configuration change has none of its own yet.
                params.setMargins(marginLeft, marginTop, 0, 0);
            }
            adView.loadAd(rq);
            if (useHeader())
            {
                createAdLink();
                addView(adLink, adLink_params);
            }
            addView(adView, params);
        }
        else if (Config.debug) Debug.w("AdMobMediationLayout.sendRequest (no adview)");
    }
    // Internal Callback
    @Override
    protected void onShowCallback()
    {
        if (Config.debug) Debug.v("AdMobMediationLayout.onShowCallback");
        super.onShowCallback();
        // Every show starts a fresh ad request after the base class makes the layout visible.
        sendRequest();
    }
    // Internal Callback
    @Override
    protected void onRequery()
    {
        if (Config.debug) Debug.v("AdMobMediationLayout.onRequery");
        super.onRequery();
        // requery reaches here only while visible, and it reloads the ad in place.
        sendRequest();
    }
}
