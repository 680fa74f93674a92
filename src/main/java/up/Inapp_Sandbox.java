/*
 * Simulates in-app billing entirely in memory. addProduct registers product ids with placeholder
 * metadata, and a purchase confirmed in a dialog is appended to mPrc. consumePurchase removes a
 * purchase by its token. Every result goes back through Core.Callback, either as a Base64 encoding
 * of RawOutputStream fields or as an empty string or "false" on failure. mSta gates every call
 * except addProduct: the constructor sets it ready and onDestroy resets it.
 */
package up;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

final class Inapp_Sandbox extends Inapp_Base {

	/**
	 * STATE_READY means usable; every public operation except addProduct is a no-op while it is
	 * STATE_UNINITIALIZED, including after onDestroy.
	 */
	private int mSta = STATE_UNINITIALIZED;
	private String mPkg;
	private Context mCtx;
	/**
	 * Ids already registered; addProduct checks this list to ignore duplicates.
	 */
	private ArrayList<String> mSku = new ArrayList<String>();
	/**
	 * Products in registration order, which fixes both the order of product details and the number
	 * in each title.
	 */
	private ArrayList<Product> mPdt = new ArrayList<Product>();
	/**
	 * Purchases exist only in this list; consumePurchase removes them and nothing else keeps them.
	 */
	private ArrayList<Purchase> mPrc = new ArrayList<Purchase>();
	/**
	 * Set in the constructor and cleared in onDestroy; nothing else here reads it.
	 */
	private Object mSrv;

	@Override
	public int getState() {
		return mSta;
	}

	public Inapp_Sandbox(PluginActivity activity, String lKey)
	{
		// There is no service to connect to, so the object is ready at once and reports billing
		// supported before the constructor returns.
		super(activity, lKey);
		mPkg = activity.getPackageName();
		mCtx = activity.getApplicationContext();
		mSrv = new Object();
		mSta = STATE_READY;
		Core.Callback("Inapp_onBillingSupported", "yes");
	}
	@Override
	public void onDestroy()
	{
		// Resetting state first makes every later gated call return without a callback.
		mSta = STATE_UNINITIALIZED;
		if (mSrv != null && mCtx != null)
		{
			mSrv = null;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}
	@Override
	public void addProduct(String id)
	{
		// A repeated id is ignored, so it keeps its first title; the third distinct id registered
		// gets "Product n°3".
		if (!mSku.contains(id))
		{
			Product p = new Product();
			p.productId = id;
			p.description = "Description";
			p.title = "Product n°" + (mPdt.size() + 1);
			p.price = "0.99€";
			p.price_amount_micros = "990000";
			p.price_currency_code = "EUR";
			p.type = "inapp";
			mPdt.add(p);
			mSku.add(id);
		}
	}
	@Override
	public void loadProductDetails()
	{
		if (mSta == STATE_READY)
		{
			try
			{
				RawOutputStream dd = new RawOutputStream();
				// Layout is an int count followed by seven strings per product in this order, and
				// a reader must decode them in the same order.
				dd.writeInt(mPdt.size());
				for (int i = 0; i < mPdt.size(); i++)
				{
					Product p = mPdt.get(i);
					dd.writeString(p.productId);
					dd.writeString(p.type);
					dd.writeString(p.price);
					dd.writeString(p.price_amount_micros);
					dd.writeString(p.price_currency_code);
					dd.writeString(p.title);
					dd.writeString(p.description);
				}
				byte[] b = dd.toByteArray();
				dd.close();
				Core.Callback("Inapp_onProductDetails", Base64.encode(b));
			}
			catch (Exception e)
			{
				// An empty payload reports that encoding failed.
				Core.Callback("Inapp_onProductDetails", "");
			}
		}
	}
	@Override
	public void loadPurchaseDetails()
	{
		if (mSta == STATE_READY)
		{
			try
			{
				RawOutputStream dd = new RawOutputStream();
				// Each purchase is eight strings followed by a boolean true, the same layout the
				// purchase callback sends for a single purchase without the count.
				dd.writeInt(mPrc.size());
				for (int i = 0; i < mPrc.size(); i++)
				{
					Purchase p = mPrc.get(i);
					dd.writeString(p.autoRenewing);
					dd.writeString(p.orderId);
					dd.writeString(p.packageName);
					dd.writeString(p.productId);
					dd.writeString(p.purchaseTime);
					dd.writeString(p.purchaseState);
					dd.writeString(p.developerPayload);
					dd.writeString(p.purchaseToken);
					dd.writeBoolean(true);
				}
				byte[] b = dd.toByteArray();
				dd.close();
				Core.Callback("Inapp_onPurchaseDetails", Base64.encode(b));
			}
			catch (Exception e)
			{
				Core.Callback("Inapp_onPurchaseDetails", "");
			}
		}
	}
	@Override
	public void purchaseItem(final String sku, final String extra)
	{
		if (mSta == STATE_READY)
		{
			// If no product matches or an exception is thrown, the flow falls through to an empty
			// Inapp_onPurchase callback.
			Core.postRunnable(new Runnable() {
				@Override
				public void run()
				{
					try
					{
						final Product p = getItem(sku);
						if (p != null)
						{
							if (Config.verbose)
								Debug.e("Inapp item found " + sku);
							AlertDialog.Builder ad = new AlertDialog.Builder(Core.activity);
							ad.setCancelable(true);
							ad.setTitle("Purchase");
							ad.setMessage("Purchase " + p.productId + " for " + p.price + " ?");
							ad.setIcon(android.R.drawable.ic_dialog_info);
							// Cancelling the dialog, which setCancelable allows, reports an empty
							// purchase.
							ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog)
								{
									Core.Callback("Inapp_onPurchase", "");
								}
							});
							ad.setPositiveButton("BUY", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
									Purchase u = new Purchase();
									u.autoRenewing = "false";
									u.developerPayload = extra;
									// orderId and purchaseTime are both the current time to the
									// second; the token is the product id followed by the current
									// millisecond count.
									u.orderId = df.format(new Date());
									u.packageName = mPkg;
									u.productId = p.productId;
									u.purchaseState = "0";
									u.purchaseTime = df.format(new Date());
									u.purchaseToken = p.productId + System.currentTimeMillis();
									// The purchase is stored before encoding, so
									// loadPurchaseDetails lists it even if the callback below
									// fails and is swallowed.
									mPrc.add(u);
									try
									{
										RawOutputStream dd = new RawOutputStream();
										dd.writeString(u.autoRenewing);
										dd.writeString(u.orderId);
										dd.writeString(u.packageName);
										dd.writeString(u.productId);
										dd.writeString(u.purchaseTime);
										dd.writeString(u.purchaseState);
										dd.writeString(u.developerPayload);
										dd.writeString(u.purchaseToken);
										dd.writeBoolean(true);
										byte[] b = dd.toByteArray();
										dd.close();
										Core.Callback("Inapp_onPurchase", Base64.encode(b));
									}
									catch (Exception e)
									{
									}
								}
							});
							ad.show();
							// Returning here skips the failure callback; the dialog listeners now
							// deliver the result.
							return;
						} else
							if (Config.verbose)
								Debug.e("Inapp item not found " + sku);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					Core.Callback("Inapp_onPurchase", "");
				}
			});
		}
	}
	@Override
	public void consumePurchase(String token)
	{
		if (mSta == STATE_READY)
		{
			try
			{
				// Only the first purchase with a matching token is removed, and the loop returns
				// at once, so removing by index is safe. A null or unknown token reports "false".
				for (int i = 0; i < mPrc.size(); i++)
				{
					Purchase p = mPrc.get(i);
					if (p.purchaseToken.equals(token))
					{
						mPrc.remove(i);
						Core.Callback("Inapp_onConsumePurchase", "true");
						return;
					}
				}
			}
			catch (Exception e)
			{
			}
			Core.Callback("Inapp_onConsumePurchase", "false");
		}
	}
	/**
	 * Linear search that returns the first product with this id, or null when none matches.
	 */
	private Product getItem(String sku)
	{
		synchronized (mPdt)
		{
			for (int i = 0; i < mPdt.size(); i++)
			{
				Product p = mPdt.get(i);
				if (p.productId.equals(sku))
				{
					return p;
				}
			}
		}
		return null;
	}
	/**
	 * Field order matches the order loadProductDetails writes them.
	 */
	private static class Product {

		public String productId;
		public String type;
		public String price;
		public String price_amount_micros;
		public String price_currency_code;
		public String title;
		public String description;
	}
	/**
	 * Field order matches the order purchases are serialized.
	 */
	private static class Purchase {

		public String autoRenewing;
		public String orderId;
		public String packageName;
		public String productId;
		public String purchaseTime;
		public String purchaseState;
		public String developerPayload;
		public String purchaseToken;
	}
}
