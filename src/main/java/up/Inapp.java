/*
 * Static front for in-app billing that holds one backend and forwards calls to it.
 * Activity_OnCreate picks the backend from the application's manifest meta-data: a true sandbox
 * flag chooses Inapp_Sandbox, otherwise Inapp_Google is used. While no backend exists, the
 * forwarding calls do nothing and getState reports not available. Each forwarding method logs when
 * verbose and hands any exception to Core.ex rather than letting it reach the caller.
 */
package up;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

public final class Inapp {

   /**
    * Stays null until Activity_OnCreate succeeds; if reading the meta-data or building the backend
    * throws, it keeps its earlier value and the calls below may be no-ops.
    */
   private static Inapp_Base mIap = null;

   private Inapp() {
   }

   protected final static void Application_OnCreate( PluginApplication app ) {

   }

   protected final static void Application_OnTerminate() {
   }

   protected final static void Activity_OnPause() {
   }

   protected final static void Activity_OnResume() {
   }

   protected final static void Activity_OnStart() {
   }

   protected final static void Activity_OnStop() {
   }

   protected final static void Activity_OnConfigurationChanged( Configuration newConfig ) {
   }

   protected final static void Activity_OnCreate( PluginActivity activity ) {
      if( Config.verbose ) {
         Debug.v("Inapp.Activity_OnCreate");
      }

      try {
         PackageManager mPManager = activity.getPackageManager();
         // GET_META_DATA is needed for the application info to carry the manifest meta-data bundle
         // read below.
         ApplicationInfo mAInfo = mPManager.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
         BundleEx mBundle = new BundleEx(mAInfo);

         String mPublicKey = mBundle.gs("INAPP_PUBLICKEY", null);
         Boolean mSandbox = mBundle.gb("INAPP_SANDBOX", false);

         // A true sandbox value builds Inapp_Sandbox, otherwise Inapp_Google; both receive the
         // same key string.
         if( mSandbox ) {
            mIap = new Inapp_Sandbox(activity, mPublicKey);
         }
         else {
            mIap = new Inapp_Google(activity, mPublicKey);
         }
      }
      catch( Exception e ) {
         Core.ex(e);
      }
   }

   protected final static void Activity_OnDestroy() {
      if( Config.verbose ) {
         Debug.v("Inapp.Activity_OnDestroy");
      }

      try {
         // Backend teardown; for the Google backend this unbinds the billing service.
         if( mIap != null ) {
            mIap.onDestroy();
         }
      }
      catch( Exception e ) {
         Core.ex(e);
      }
   }

   protected final static void Activity_OnActivityResult( int requestCode, int resultCode, Intent data ) {
      if( Config.verbose ) {
         Debug.v("Inapp.Activity_OnActivityResult");
      }

      try {
         if( mIap != null ) {
            mIap.onActivityResult(requestCode, resultCode, data);
         }
      }
      catch( Exception e ) {
         Core.ex(e);
      }
   }

   /**
    * Products are registered before loadProductDetails, which in the Google backend queries all
    * added products in one request.
    */
   public final static void addProduct( String mSku ) {
      if( Config.verbose ) {
         Debug.v("Inapp.addProduct");
      }

      try {
         if( mIap != null ) {
            mIap.addProduct(mSku);
         }
      }
      catch( Exception e ) {
         Core.ex(e);
      }
   }

   public final static void loadProductDetails() {
      if( Config.verbose ) {
         Debug.v("Inapp.loadProductDetails");
      }

      try {
         if( mIap != null ) {
            mIap.loadProductDetails();
         }
      }
      catch( Exception e ) {
         Core.ex(e);
      }
   }

   public final static void loadPurchaseDetails() {
      if( Config.verbose ) {
         Debug.v("Inapp.loadPurchaseDetails");
      }

      try {
         if( mIap != null ) {
            mIap.loadPurchaseDetails();
         }
      }
      catch( Exception e ) {
         Core.ex(e);
      }
   }

   /**
    * Purchase, detail and consume results come back through Core.Callback inside the backend, not
    * as return values here.
    */
   public final static void purchaseItem( String mSku, String mPayload ) {
      if( Config.verbose ) {
         Debug.v("Inapp.purchaseItem");
      }

      try {
         if( mIap != null ) {
            mIap.purchaseItem(mSku, mPayload);
         }
      }
      catch( Exception e ) {
         Core.ex(e);
      }
   }

   public final static void consumePurchase( String mToken ) {
      if( Config.verbose ) {
         Debug.v("Inapp.consumePurchase");
      }

      try {
         if( mIap != null ) {
            mIap.consumePurchase(mToken);
         }
      }
      catch( Exception e ) {
         Core.ex(e);
      }
   }

   /**
    * Reports STATE_NOTAVAILABLE when no backend was created or the query throws; otherwise returns
    * the backend's own state.
    */
   public final static int getState() {
      if( Config.verbose ) {
         Debug.v("Inapp.getState");
      }

      try {
         if( mIap != null ) {
            return (mIap.getState());
         }
      }
      catch( Exception e ) {
         Core.ex(e);
      }

      return (Inapp_Base.STATE_NOTAVAILABLE);
   }
}
