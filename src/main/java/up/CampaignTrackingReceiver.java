/*
 * Receives the campaign broadcast and forwards it to each enabled analytics version; with both
 * flags set, both handle the same intent.
 */
package up;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class CampaignTrackingReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Config.verbose) Debug.v("CampaignTrackingReceiver.onReceive");
		if (Core.useA1) Analytics_v1.onReceive(context, intent);
		if (Core.useA4) Analytics_v4.onReceive(context, intent);
	}
}
