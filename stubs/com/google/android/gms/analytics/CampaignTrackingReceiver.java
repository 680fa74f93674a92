/*
 * Stand-in for Google Play services analytics' campaign receiver (not served here): it takes the
 * campaign referrer from an install-referrer broadcast and keeps it.
 */
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {
	public static String referrer;

	@Override
	public void onReceive(Context context, Intent intent) {
		String r = intent.getStringExtra("referrer");
		if ("com.android.vending.INSTALL_REFERRER".equals(intent.getAction()) && r != null) {
			referrer = r;
			Log.i("CampaignTrackingReceiver", "campaign " + r);
		}
	}
}
