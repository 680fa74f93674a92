/*
 * Keeps a static list of interstitial ad slots and routes calls to them by position. onInitialize
 * creates the list and onTerminate drops it. In between, add appends a slot whose provider follows
 * Core.IsAmazon, and preload, show and setKeywords act on the slot at a given index. Before
 * initialization or after termination every call does nothing, an out-of-range index is ignored,
 * and any exception is handed to Core.ex.
 */
package up;

import java.util.ArrayList;

final class AdInterstitial
{
    private static ArrayList<AdInterstitialSlot>                                slots      = null;

    private AdInterstitial() {}

    protected static final void onInitialize()
    {
        slots			= new ArrayList<AdInterstitialSlot>();
    }
    protected static final void onTerminate()
    {
        slots			= null;
    }
    protected static final void add(String adUnit)
    {
        try
        {
            if (slots != null)
            {
                // The slot's index is the list size before appending, so the first slot gets 0,
                // and that number comes back in its load and close callbacks.
                if (Core.IsAmazon())
                    slots.add(new AdInterstitialSlot_Amazon(adUnit, slots.size()));
                else
                    slots.add(new AdInterstitialSlot_AdMob(adUnit, slots.size()));
            }           
        }
        catch (Exception e)
        {
            Core.ex(e);
        }   
    }
    protected static final void preload(int index)
    {
        try
        {
            if (slots != null)
            {
                if (index >= 0 && index < slots.size())
                    slots.get(index).load();
            }
        }
        catch (Exception e)
        {
            Core.ex(e);
        }
    }
    protected static final void show(int index)
    {
        try
        {
            if (slots != null)
            {
                if (index >= 0 && index < slots.size())
                    slots.get(index).show();
            }
        }
        catch (Exception e)
        {
            Core.ex(e);
        }
    }
    protected static final void setKeywords(int index, String[] keywords)
    {
    	try
    	{
    		if (slots != null)
    		{
    		    if (index >= 0 && index < slots.size())
    		    {
    		    	// Only AdMob slots take keywords, and they are read on that slot's next load,
    		    	// so set them before preload.
    		    	if (!Core.IsAmazon())
    		    		((AdInterstitialSlot_AdMob)(slots.get(index))).keywords = keywords; 
    		    }
    		}
    	}
    	catch (Exception e)
    	{
    		Core.ex(e);
    	}
    }
}
