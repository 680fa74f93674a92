/*
 * Static bridge between plugin lifecycle hooks and the MMUSIA library. Both application and
 * activity creation read manifest meta-data into static fields. They then post an MMUSIA Init that
 * uses those fields, and a missing MMUSIA_REF_COM throws PluginException. The public show, send
 * and log methods route calls to MMUSIA screens, an app-of-the-day callback, a WebView about
 * dialog or AskForRateManager. Most run through Core.postRunnable, and exceptions go to Core.ex.
 * The other lifecycle hooks do nothing.
 */
package up;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalreto.mmusia.MCommon;
import com.jalreto.mmusia.MMUSIA;
import com.jalreto.mmusia.activities.MMUSIAMoreGamesActivity;
import com.unity3d.player.UnityPlayer;

import java.util.Locale;

public final class Mmusia
{
  /**
   * No instances; everything is static.
   */
  private Mmusia()
  {
    super();
  }
  private static String ref_com;
  /**
   * At most one of these three flags is true, because each compares the same MMUSIA_SERVER string.
   */
  private static boolean notreTemps;
  private static boolean xilam;
  private static boolean api42;
  /**
   * Defaults to true from meta-data but is forced to false on Google TV.
   */
  private static boolean notifAllowed;
  private static int promoSkip;
  /**
   * Runs at application start; the activity path repeats the setup with fromActivity set to true.
   */
  protected static final void Application_OnCreate(PluginApplication application)
  {
    if (Config.verbose)
    {
      Debug.v("Mmusia.Application_OnCreate");
    }
    startFromContext(application, false);
  }
  protected static final void Application_OnTerminate()
  {
  }
  protected static final void Activity_OnCreate(PluginActivity activity)
  {
    if (Config.verbose)
    {
      Debug.v("Mmusia.Activity_OnCreate");
    }
    // Repeats the full meta-data read and Init, this time flagged as coming from an activity.
    startFromContext(activity, true);
  }
  protected static final void Activity_OnDestroy()
  {
  }
  protected static final void Activity_OnPause()
  {
  }
  protected static final void Activity_OnResume()
  {
  }
  protected static final void Activity_OnStart()
  {
  }
  protected static final void Activity_OnStop()
  {
  }
  protected static final void Activity_OnActivityResult(int requestCode, int resultCode, Intent data)
  {
  }
  protected static final void Activity_OnConfigurationChanged(Configuration config)
  {
  }
  private static final void startFromContext(Context context, boolean fromActivity)
  {
    try
    {
      PackageManager pm = context.getPackageManager();
      ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      // Defaults when a key is absent: notifications on, server "", promo skip 0; the reference
      // has no default and must be present.
      BundleEx bd = new BundleEx(ai);
      ref_com = bd.gs("MMUSIA_REF_COM", null);
      notifAllowed = bd.gb("MMUSIA_NOTIF", true);
      String server = bd.gs("MMUSIA_SERVER", "");
      promoSkip = bd.gi("MMUSIA_PROMOSKIP", 0);
      notreTemps = "BP".equals(server);
      xilam = "XL".equals(server);
      api42 = "API42".equals(server);
      if (notifAllowed && Core.IsGoogleTV())
      {
        notifAllowed = false;
      }
      // Only this case escapes to the caller, rethrown at the first catch. Any other failure, such
      // as a missing package, is printed and Init is skipped.
      if (ref_com == null || ref_com.length() == 0)
      {
        throw new PluginException("MMUSIA_REF_COM not found !!");
      }
      // server variant selects the MMUSIA version passed to Init
      int ver = 0;
      // For example, "XL" gives ver 3, "API42" gives 2, "BP" gives 1 and any other value,
      // including the empty default, gives 0.
      if (notreTemps)
      {
        ver = 1;
      }
      if (api42)
      {
        ver = 2;
      }
      if (xilam)
      {
        ver = 3;
      }
      initialize(context, ref_com, fromActivity, ver);
    }
    catch (PluginException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  /**
   * notifAllowed and promoSkip are read from the static fields when the runnable runs, not when it
   * is posted, so a later startFromContext call can change what an earlier post uses.
   */
  private static final void initialize(final Context context, final String ref_com, final boolean fromActivity, final int ver)
  {
    if (Config.debug)
    {
      Debug.v("Mmusia.Initialize");
    }
    Core.postRunnable(new Runnable()
    {
      public void run()
      {
        try
        {
          MMUSIA.IS_AMAZON = Core.metaIsAmazon;
          // On KITKAT_WATCH or later the dedicated mmusia_notif drawable is used when present, and
          // a zero resource id counts as absent. Older versions always use app_icon.
          if (Core.getAndroidSDKVersion() >= android.os.Build.VERSION_CODES.KITKAT_WATCH)
          {
            int i = Core.getRDrawable("mmusia_notif");
            if (i != 0)
            {
              MCommon.iconFileName = "mmusia_notif";
            }
            else
            {
              MCommon.iconFileName = "app_icon";
            }
          }
          else
          {
            MCommon.iconFileName = "app_icon";
          }
          String lg;
          // Only French gets "fr"; any other language, such as "de", falls back to "en".
          if (Locale.getDefault().getLanguage().equals("fr"))
          {
            lg = "fr";
          }
          else
          {
            lg = "en";
          }
          new MMUSIA().Init(context, lg, ref_com, notifAllowed, fromActivity, ver, promoSkip);
        }
        catch (Exception e)
        {
          Core.ex(e);
        }
      }
    });
  }
  public static final void showAbout(final String title, final String html)
  {
    if (Config.debug)
    {
      Debug.v("Mmusia.showAbout");
    }
    Core.postRunnable(new Runnable()
    {
      public void run()
      {
        try
        {
          AlertDialog.Builder ad = new AlertDialog.Builder(Core.activity);
          WebView web = new WebView(Core.activity);
          // The html is rendered as page content with about:blank as its history URL.
          web.loadDataWithBaseURL(null, html, "text/html", "utf-8", "about:blank");
          web.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
          ad.setView(web);
          ad.setCancelable(true);
          ad.setTitle(title);
          // The dialog is shown first so that set() can hand it to the anonymous client, which is
          // built and attached in one expression.
          AlertDialog ald = ad.show();
          WebViewClient mWebViewClient = new WebViewClient()
          {
            AlertDialog ald;
            public WebViewClient set(AlertDialog ald)
            {
              this.ald = ald;
              return this;
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
              // "close://" dismisses the dialog, any other link opens externally
              if (url.equals("close://"))
              {
                ald.dismiss();
              }
              else
              {
                try
                {
                  view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                catch (Exception e)
                {
                }
              }
              // Returning true stops the WebView from navigating itself; a link that no activity
              // can open is silently ignored.
              return (true);
            }
          }.set(ald);
          web.setWebViewClient(mWebViewClient);
          // Replacing the view with zero spacing and clearing the parent's padding lets the page
          // fill the dialog; a null parent throws and is passed to Core.ex.
          ald.setView(web, 0, 0, 0, 0);
          ((ViewGroup) web.getParent()).setPadding(0, 0, 0, 0);
        }
        catch (Exception e)
        {
          Core.ex(e);
        }
      }
    });
  }
  public static final void showMoreGames()
  {
    if (Config.debug)
    {
      Debug.v("Mmusia.showMoreGames");
    }
    try
    {
      // Unlike the posted methods, this and the next two call straight from the caller's thread.
      Core.activity.startActivity(new Intent(Core.activity, MMUSIAMoreGamesActivity.class));
    }
    catch (Exception e)
    {
      Core.ex(e);
    }
  }
  public static final void showOtherGames()
  {
    if (Config.debug)
    {
      Debug.v("Mmusia.showOtherGames");
    }
    try
    {
      MMUSIA.launchBeforeExit(Core.activity, 999999);
    }
    catch (Exception e)
    {
      Core.ex(e);
    }
  }
  public static final void showNews()
  {
    if (Config.debug)
    {
      Debug.v("Mmusia.showNews");
    }
    try
    {
      MMUSIA.launch(Core.activity, 999999);
    }
    catch (Exception e)
    {
      Core.ex(e);
    }
  }
  public static final void sendAppOfTheDay()
  {
    if (Config.debug)
    {
      Debug.v("Mmusia.sendAppOfTheDay");
    }
    Core.postRunnable(new Runnable()
    {
      public void run()
      {
        try
        {
          // With no MMUSIA.api the callback sends "NOAPPOFDAY"; otherwise it joins name, icon URL,
          // id and URL with a section-sign separator in that order.
          if (MMUSIA.api != null)
          {
            Core.Callback("Mmusia_AppOfTheDayReady", MMUSIA.api.appodayName + "\u00A7" + MMUSIA.api.appodayIconUrl + "\u00A7" + MMUSIA.api.appodayId + "\u00A7" + MMUSIA.api.appodayUrl);
          }
          else
          {
            Core.Callback("Mmusia_AppOfTheDayReady", "NOAPPOFDAY");
          }
        }
        catch (Exception e)
        {
          Core.ex(e);
        }
      }
    });
  }
  public static final void logAppOfDayClick(final String idstr)
  {
    if (Config.debug)
    {
      Debug.v("Mmusia.logAppOfDayClick");
    }
    Core.postRunnable(new Runnable()
    {
      public void run()
      {
        try
        {
          // A non-numeric idstr throws NumberFormatException, which goes to Core.ex, so no click
          // is logged.
          MMUSIA.LAppOfTheDay(UnityPlayer.currentActivity, Integer.parseInt(idstr));
        }
        catch (Exception e)
        {
          Core.ex(e);
        }
      }
    });
  }
  public static final void showAsk4Rate()
  {
    if (Config.debug)
    {
      Debug.v("Mmusia.showAsk4Rate");
    }
    Core.postRunnable(new Runnable()
    {
      public void run()
      {
        try
        {
          // Like startAsk4Rate, this only posts the AskForRateManager call and sends any exception
          // to Core.ex.
          AskForRateManager.show();
        }
        catch (Exception e)
        {
          Core.ex(e);
        }
      }
    });
  }
  public static final void startAsk4Rate()
  {
    if (Config.debug)
    {
      Debug.v("Mmusia.startAskForRate");
    }
    Core.postRunnable(new Runnable()
    {
      public void run()
      {
        try
        {
          AskForRateManager.start();
        }
        catch (Exception e)
        {
          Core.ex(e);
        }
      }
    });
  }
}
