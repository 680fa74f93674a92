/*
 * Feature query for the base level: asks the context's PackageManager, and answers false when the
 * context or manager is null.
 */
package up;

import android.content.Context;
import android.content.pm.PackageManager;

class FeatureWrapper05 extends FeatureWrapper {

	public FeatureWrapper05() {
	}

	@Override
	public boolean hasSystemFeature(Context ctx, String featureName) {
		if (ctx != null) {
			PackageManager pm = ctx.getPackageManager();
			if (pm != null) {
				return pm.hasSystemFeature(featureName);
			}
		}
		return false;
	}

}
