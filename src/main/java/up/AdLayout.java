/*
 * Base view for banner ads. It holds the shared size, margin, position and keyword state, plus a
 * visible flag that show, hide and requery use to call the onShowCallback, onHideCallback and
 * onRequery hooks only on a change of state. Subclasses create the ad view, override the lifecycle
 * methods that are empty here, and extend the hooks to send ad requests.
 */
package up;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public abstract class AdLayout extends LinearLayout
{
  /**
   * Tracks what show and hide last did, so show on a visible layout and hide on a hidden one are
   * ignored.
   */
  protected boolean                         visible;
  protected boolean                         hooked;
  /**
   * Ad size in density-independent units; subclasses set -1 for sizes that follow the screen.
   */
  protected int                             theoricalWidth;
  protected int                             theoricalHeight;
  protected int                             marginLeft;
  protected int                             marginTop;
  protected RelativeLayout.LayoutParams     lParams;
  protected AdType                          adType;
  protected int                             adPos;
  protected int                             adProvider;
  protected String[]						keywords;

  public AdLayout(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  public AdLayout(Context context)
  {
    this(context, null);
  }
  // Custom Event
  public void onStart()
  {
  }
  public void onStop()
  {
  }
  public void onPause()
  {
  }
  public void onResume()
  {
  }
  public void onCreate()
  {
  }
  public void onDestroy()
  {
  }
  public void onAdConfigurationChanged(Configuration newConfig)
  {
  }
  public void setKeywords(String[] keywords)
  {
	  this.keywords = keywords;
  }
  public String[] getKeywords()
  {
	  return keywords;
  }
  // In Pixels
  public int getPixelWidth()
  {
    // Example: 320 at density 1.5 gives 480; a width of -1 gives a negative result.
    return (int) ((float) theoricalWidth * Core.screenDensity);
  }
  // In Pixels
  public int getPixelHeight()
  {
    return (int) ((float) theoricalHeight * Core.screenDensity);
  }
  public void show()
  {
    if (!visible)
    {
      onShowCallback();
    }
  }
  public void hide()
  {
    if (visible)
    {
      onHideCallback();
    }
  }
  public void requery()
  {
    if (visible)
    {
      onRequery();
    }
  }
  // Internal Callback
  protected void onShowCallback()
  {
    setVisibility(View.VISIBLE);
    visible = true;
  }
  protected void onHideCallback()
  {
    setVisibility(View.GONE);
    visible = false;
  }
  protected void onRequery()
  {
  }
}
