/*
 * Wraps one Amazon interstitial with the same flow as the AdMob slot. load starts a fetch, and the
 * listener maps load and dismiss events to onSlotLoaded and onSlotClosed. Those set the loaded and
 * visible flags that show checks and report through Core.Callback with the index as a string.
 */
package up;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.InterstitialAd;

final class AdInterstitialSlot_Amazon extends AdInterstitialSlot
{
  protected String              adUnit;
  protected String              index;
  protected boolean             loaded;
  protected boolean             visible;
  protected InterstitialAd 		ads;
  protected String[]			keywords;
  
  public AdInterstitialSlot_Amazon(String adUnit, int index)
  {
    super(adUnit, index);
    this.adUnit 		= adUnit;
    this.index  		= "" + index;
    loaded      		= false;
    visible     		= false;
    // Amazon registration has to happen before the ad is created; EnsureLoading performs it only
    // the first time, for slots and banners alike.
    AdLayout_Amazon.EnsureLoading();
    ads         		= new InterstitialAd(Core.activity);
    ads.setListener(new AdListener()
    {
        @Override
        public void onAdLoaded(Ad ad, AdProperties properties)
        {
        	onSlotLoaded();
        }
        @Override
        public void onAdFailedToLoad(Ad ad, AdError error)
        {
        }
        @Override
        public void onAdExpanded(Ad ad)
        {
        }
        @Override
        public void onAdDismissed(Ad ad)
        {
        	onSlotClosed();
        }
        @Override
        public void onAdCollapsed(Ad ad)
        {
        }
    });           
  }
  
  @Override
  public void load()
  {
	loaded    = false;
    ads.loadAd();
  }
  @Override
  public void show()
  {
    if (!visible && loaded)
    {
      visible = true;
      ads.showAd();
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
