/*
 * Wraps one AdMob interstitial. load builds a request with any keywords and starts loading. The
 * listener turns load and close events into onSlotLoaded and onSlotClosed, which set the flags
 * that show checks and report to Core.Callback with the slot index as a string.
 */
package up;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

final class AdInterstitialSlot_AdMob extends AdInterstitialSlot
{
  protected String              adUnit;
  protected String              index;
  protected boolean             loaded;
  protected boolean             visible;
  protected InterstitialAd 		ads;
  protected String[]			keywords;
  
  public AdInterstitialSlot_AdMob(String adUnit, int index)
  {
    super(adUnit, index);
    this.adUnit 		= adUnit;
    this.index  		= "" + index;
    loaded      		= false;
    visible     		= false;
    ads         		= new InterstitialAd(Core.activity);
    ads.setAdUnitId(this.adUnit);
    ads.setAdListener(new AdListener()
	    {
	        @Override
	        public void onAdLoaded()
	        {
	        	onSlotLoaded();
	        }
	        @Override
	        public void onAdClosed()
	        {
	        	onSlotClosed();
	        }
	    });           
  }
  
  @Override
  public void load()
  {
	// Cleared until onAdLoaded fires, so show between a load request and its completion does
	// nothing; the listener handles no load failure, so a failed load keeps it false.
	loaded    = false;
	AdRequest.Builder rb = new AdRequest.Builder();
	if (keywords != null)
	{
		for (int i=0; i<keywords.length; i++)
			rb.addKeyword(keywords[i]);
	}
    AdRequest rq = rb.build();
    ads.loadAd(rq);
  }
  @Override
  public void show()
  {
    // visible blocks a second show until onAdClosed clears it.
    if (!visible && loaded)
    {
      visible = true;
      ads.show();
    }
  }
  @Override
  protected void onSlotLoaded()
  {
	loaded = true;  
    Core.Callback("Adskit_onInterstitialAdLoaded", index);
  }
  @Override
  protected void onSlotClosed()
  {
	visible = false;  
    Core.Callback("Adskit_onInterstitialAdClosed", index);
  }
}
