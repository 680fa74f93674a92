/*
 * Google Play in-app billing backend that talks to the Play Store billing service over a bound
 * AIDL interface. The constructor binds the service when it is installed. When the service
 * connects, isBillingSupported sets the state to ready or not available and reports yes or no
 * through Core.Callback. Product details, owned purchases and purchase results are written into a
 * RawOutputStream buffer, Base64-encoded and sent through Core.Callback, with an empty string on
 * failure. Each purchase record carries a flag from an RSA SHA1 signature check against the
 * configured public key.
 */
package up;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONObject;

final class Inapp_Google extends Inapp_Base {

   private String mPackageName;
   private String mKey;
   /**
    * STATE_UNINITIALIZED until the service connects, then READY or NOTAVAILABLE; a disconnect
    * returns it to UNINITIALIZED. Every billing call except addProduct does nothing unless the
    * state is READY.
    */
   private int mState;
   private Context mContext;
   /**
    * Product IDs registered with addProduct, without duplicates, sent as the ITEM_ID_LIST of each
    * details query.
    */
   private ArrayList<String> mSku;
   /**
    * Null until the service connects and again after a disconnect; READY is only set after this is
    * assigned, so the READY checks below also guard its use.
    */
   private IInAppBillingService mService;
   private ServiceConnection mConnection;

   @Override
   public int getState() {
      return (mState);
   }

   public Inapp_Google( PluginActivity activity, String publicKey ) {
      super(activity, publicKey);

      try {
         if( Config.verbose ) {
            Debug.v("Inapp.Activity_OnCreate");
         }

         mKey = publicKey;
         mState = STATE_UNINITIALIZED;
         mSku = new ArrayList<String>();
         mPackageName = activity.getPackageName();
         mContext = activity.getApplicationContext();
      }
      catch( Exception e ) {
         Core.ex(e);

         return;
      }

      try {
         mConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected( ComponentName name ) {
               Inapp_Google.this.handleServiceDisconnected(name);
            }

            @Override
            public void onServiceConnected( ComponentName name, IBinder service ) {
               Inapp_Google.this.handleServiceConnected(name, service);
            }
         };

         Intent mIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
         mIntent.setPackage("com.android.vending");

         // Binding is attempted only when the Play Store package offers the billing service;
         // otherwise nothing connects, the state stays UNINITIALIZED and billing calls do nothing.
         if( !mContext.getPackageManager().queryIntentServices(mIntent, 0).isEmpty() ) {
            mContext.bindService(mIntent, mConnection, Context.BIND_AUTO_CREATE);
         }
      }
      catch( Exception e ) {
      }
   }

   private void handleServiceDisconnected( ComponentName name ) {
      mState = STATE_UNINITIALIZED;
      mService = null;
   }

   /**
    * Wraps the binder in the billing interface, then asks whether in-app items are supported. A
    * zero response means READY; any other response or a remote failure means NOTAVAILABLE. The
    * outcome goes out as Inapp_onBillingSupported yes or no.
    */
   private void handleServiceConnected( ComponentName name, IBinder service ) {
      try {
         mService = IInAppBillingService.Stub.asInterface(service);

         try {
            int response = mService.isBillingSupported(3, mPackageName, "inapp");

            if( response == 0 ) {
               mState = STATE_READY;

               Core.Callback("Inapp_onBillingSupported", "yes");
            }
            else {
               mState = STATE_NOTAVAILABLE;

               Core.Callback("Inapp_onBillingSupported", "no");
            }
         }
         catch( RemoteException e ) {
            mState = STATE_NOTAVAILABLE;

            Core.Callback("Inapp_onBillingSupported", "no");
         }
      }
      catch( Exception e ) {
         Core.ex(e);
      }
   }

   @Override
   public void onDestroy() {
      try {
         // Unbinds only after a service connection has arrived; if the bind was never made or
         // never connected, nothing is unbound.
         if( (mService != null) && (mContext != null) ) {
            mContext.unbindService(mConnection);
         }
      }
      catch( Exception e ) {
         Core.ex(e);
      }
   }

   @Override
   public void onActivityResult( int requestCode, int resultCode, Intent data ) {
      // request code used when starting the buy intent in purchaseItem
      if( requestCode == 21121978 ) {
         try {
            // A missing RESPONSE_CODE reads as -1 and, like any nonzero code, ends in an empty
            // Inapp_onPurchase.
            int response = data.getIntExtra("RESPONSE_CODE", -1);
            if( response == 0 ) {
               String mPurchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
               String mDataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

               try {
                  RawOutputStream mRaw = new RawOutputStream();
                  JSONObject mObject = new JSONObject(mPurchaseData);

                  // Record layout, shared with loadPurchaseDetails: eight strings in the order
                  // autoRenewing, orderId, packageName, productId, purchaseTime, purchaseState,
                  // developerPayload, purchaseToken, then the signature flag. Missing JSON fields
                  // become empty strings through optString.
                  mRaw.writeString(mObject.optString("autoRenewing"));
                  mRaw.writeString(mObject.optString("orderId"));
                  mRaw.writeString(mObject.optString("packageName"));
                  mRaw.writeString(mObject.optString("productId"));
                  mRaw.writeString(mObject.optString("purchaseTime"));
                  mRaw.writeString(mObject.optString("purchaseState"));
                  mRaw.writeString(mObject.optString("developerPayload"));
                  mRaw.writeString(mObject.optString("purchaseToken"));

                  // The verification result travels with the record instead of rejecting it, so
                  // the receiver decides what to do with an unverified purchase.
                  mRaw.writeBoolean(verifyPurchase(mKey, mPurchaseData, mDataSignature));

                  byte[] mBuffer = mRaw.toByteArray();
                  mRaw.close();

                  Core.Callback("Inapp_onPurchase", Base64.encode(mBuffer));

                  return;
               }
               catch( Exception e ) {
               }
            }

            // Reached on a nonzero response, or when building the record throws, for example on
            // unparsable purchase JSON; the empty string signals failure.
            Core.Callback("Inapp_onPurchase", "");
         }
         catch( Exception e ) {
            Core.ex(e);
         }
      }
   }

   @Override
   public void addProduct( String sku ) {
      try {
         if( !mSku.contains(sku) ) {
            mSku.add(sku);
         }
      }
      catch( Exception e ) {
         Core.ex(e);
      }
   }

   @Override
   public void loadProductDetails() {
      try {
         if( mState == STATE_READY ) {
            Bundle mBuffer = new Bundle();
            mBuffer.putStringArrayList("ITEM_ID_LIST", mSku);

            try {
               Bundle mSkuDetails = mService.getSkuDetails(3, mPackageName, "inapp", mBuffer);

               int response = mSkuDetails.getInt("RESPONSE_CODE");
               if( response == 0 ) {
                  ArrayList<String> mDetails = mSkuDetails.getStringArrayList("DETAILS_LIST");
                  RawOutputStream mRaw = new RawOutputStream();
                  // Layout: a count, then seven strings per product: productId, type, price,
                  // price_amount_micros, price_currency_code, title, description. Example: two
                  // products give a count of 2 followed by fourteen strings.
                  mRaw.writeInt(mDetails.size());

                  for( String mDetail : mDetails ) {
                     JSONObject mObject = new JSONObject(mDetail);

                     mRaw.writeString(mObject.optString("productId"));
                     mRaw.writeString(mObject.optString("type"));
                     mRaw.writeString(mObject.optString("price"));
                     mRaw.writeString(mObject.optString("price_amount_micros"));
                     mRaw.writeString(mObject.optString("price_currency_code"));
                     mRaw.writeString(mObject.optString("title"));
                     mRaw.writeString(mObject.optString("description"));
                  }

                  byte[] mBuffer0 = mRaw.toByteArray();
                  mRaw.close();

                  Core.Callback("Inapp_onProductDetails", Base64.encode(mBuffer0));

                  return;
               }
            }
            catch( Exception e ) {
            }

            // Reached on a nonzero response or on any exception during the query or parsing; the
            // empty string tells the receiver nothing was loaded.
            Core.Callback("Inapp_onProductDetails", "");
         }
      }
      catch( Exception e ) {
         Core.ex(e);
      }
   }

   @Override
   public void loadPurchaseDetails() {
      try {
         if( mState == STATE_READY ) {
            try {
               ArrayList<String> mSignature = new ArrayList<String>();
               ArrayList<String> mPurchase = new ArrayList<String>();
               String mToken = null;

               // Pages through owned items: each reply may carry a continuation token that
               // requests the next page. The loop ends when a reply has no token, or on a nonzero
               // response, which keeps the items from earlier pages. Example: pages of three and
               // one items give four records.
               do {
                  Bundle mData = mService.getPurchases(3, mPackageName, "inapp", mToken);

                  int response = mData.getInt("RESPONSE_CODE");
                  if( response == 0 ) {
                     // Despite the names, the first list holds the purchase JSON strings and the
                     // second their signatures; the two are paired by index.
                     ArrayList<String> ownedSkus = mData.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                     ArrayList<String> purchaseDataList = mData.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                     mToken = mData.getString("INAPP_CONTINUATION_TOKEN");

                     for( int i = 0; i < ownedSkus.size(); ++i ) {
                        mPurchase.add(ownedSkus.get(i));
                        mSignature.add(purchaseDataList.get(i));
                     }
                  }
                  else {
                     mToken = null;
                  }
               }
               while( mToken != null );

               RawOutputStream mRaw = new RawOutputStream();
               // Layout: the purchase count, then for each purchase the same eight strings and
               // signature flag as a purchase result in onActivityResult.
               mRaw.writeInt(mPurchase.size());

               for( int i = 0; i < mPurchase.size(); ++i ) {
                  JSONObject mObject = new JSONObject(mPurchase.get(i));

                  mRaw.writeString(mObject.optString("autoRenewing"));
                  mRaw.writeString(mObject.optString("orderId"));
                  mRaw.writeString(mObject.optString("packageName"));
                  mRaw.writeString(mObject.optString("productId"));
                  mRaw.writeString(mObject.optString("purchaseTime"));
                  mRaw.writeString(mObject.optString("purchaseState"));
                  mRaw.writeString(mObject.optString("developerPayload"));
                  mRaw.writeString(mObject.optString("purchaseToken"));

                  mRaw.writeBoolean(verifyPurchase(mKey, mPurchase.get(i), mSignature.get(i)));
               }

               byte[] mBuffer = mRaw.toByteArray();
               mRaw.close();

               Core.Callback("Inapp_onPurchaseDetails", Base64.encode(mBuffer));

               return;
            }
            catch( Exception e ) {
            }

            // Any exception, such as unparsable JSON or signature and data lists of different
            // lengths, discards every page and sends an empty string.
            Core.Callback("Inapp_onPurchaseDetails", "");
         }
      }
      catch( Exception e ) {
         Core.ex(e);
      }
   }

   @Override
   public void purchaseItem( String mSku, String mPayload ) {
      try {
         if( mState == Inapp_Base.STATE_READY ) {
            try {
               // A zero response yields a PendingIntent that is launched on Core.activity with
               // request code 21121978; the purchase outcome then arrives in onActivityResult, not
               // here.
               Bundle mBuyIntent = mService.getBuyIntent(3, mPackageName, mSku, "inapp", mPayload);

               int response = mBuyIntent.getInt("RESPONSE_CODE");
               if( response == 0 ) {
                  PendingIntent mPending = mBuyIntent.getParcelable("BUY_INTENT");
                  Core.activity.startIntentSenderForResult(mPending.getIntentSender(), 21121978, new Intent(), 0, 0, 0);

                  return;
               }
            }
            catch( Exception e ) {
            }

            // Reached on a nonzero response or when the intent cannot be obtained or launched; the
            // empty Inapp_onPurchase ends the attempt.
            Core.Callback("Inapp_onPurchase", "");
         }
      }
      catch( Exception e ) {
         Core.ex(e);
      }
   }

   @Override
   public void consumePurchase( String mToken ) {
      try {
         if( mState == STATE_READY ) {
            try {
               // A zero response reports true; any other response or an exception reports false,
               // both as Inapp_onConsumePurchase.
               int response = mService.consumePurchase(3, mPackageName, mToken);

               if( response == 0 ) {
                  Core.Callback("Inapp_onConsumePurchase", "true");

                  return;
               }
            }
            catch( Exception e ) {
            }

            Core.Callback("Inapp_onConsumePurchase", "false");
         }
      }
      catch( Exception e ) {
         Core.ex(e);
      }
   }

   private final static boolean verifyPurchase( String mPublicKey, String mData, String mSignature ) {
      // Null or empty purchase data, key or signature fails verification outright.
      if( !TextUtils.isEmpty(mData) && !TextUtils.isEmpty(mPublicKey) && !TextUtils.isEmpty(mSignature) ) {
         // A key that does not decode or parse gives null, and verify then throws inside its try
         // and returns false.
         PublicKey mKey = generatePublicKey(mPublicKey);

         return (verify(mKey, mData, mSignature));
      }
      else {
         return (false);
      }
   }

   private final static PublicKey generatePublicKey( String mEncodedPublicKey ) {
      try {
         // Expects the Base64 text of an X.509-encoded RSA public key; any decode or parse error
         // returns null.
         byte[] mDecodedKey = Base64.decode(mEncodedPublicKey);
         KeyFactory mFactory = KeyFactory.getInstance("RSA");

         return (mFactory.generatePublic(new X509EncodedKeySpec(mDecodedKey)));
      }
      catch( Exception mException ) {
      }

      return (null);
   }

   private final static boolean verify( PublicKey mPublicKey, String mSignedData, String mSignature ) {
      try {
         Signature mSignatureAlgorithm = Signature.getInstance("SHA1withRSA");
         mSignatureAlgorithm.initVerify(mPublicKey);
         // The data is converted to bytes with the platform default charset, and the signature is
         // Base64-decoded before the SHA1withRSA check; any exception counts as not verified.
         mSignatureAlgorithm.update(mSignedData.getBytes());
         if( mSignatureAlgorithm.verify(Base64.decode(mSignature)) ) {
            return (true);
         }
      }
      catch( Exception e ) {
      }

      return (false);
   }
}
