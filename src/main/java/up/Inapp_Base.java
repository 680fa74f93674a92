/*
 * Abstract billing backend contract: a state query plus lifecycle, product, purchase and consume
 * operations, with three state codes that getState reports.
 */
package up;

import android.content.Intent;

abstract class Inapp_Base {

   /**
    * Codes 0 to 2; Inapp.getState falls back to STATE_NOTAVAILABLE when no backend exists.
    */
   public static final int STATE_UNINITIALIZED = 0;
   public static final int STATE_READY = 1;
   public static final int STATE_NOTAVAILABLE = 2;

   public abstract int getState();

   public Inapp_Base( PluginActivity activity, String publicKey ) {
   }

   public abstract void onDestroy();

   public abstract void onActivityResult( int requestCode, int resultCode, Intent data );

   public abstract void addProduct( String sku );

   public abstract void loadProductDetails();

   public abstract void loadPurchaseDetails();

   public abstract void purchaseItem( String sku, String payload );

   public abstract void consumePurchase( String purchaseToken );
}
