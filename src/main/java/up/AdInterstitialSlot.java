/*
 * Base type for one interstitial slot: callers load and show it, and provider events report loaded
 * and closed.
 */
package up;

abstract class AdInterstitialSlot
{
    public AdInterstitialSlot(String adUnit, int index)
    {
    }
    
    public    abstract void    load();
    public    abstract void    show();
    
    protected abstract void    onSlotLoaded();
    protected abstract void    onSlotClosed();
}
