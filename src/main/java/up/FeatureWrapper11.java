/*
 * Adds software layer rendering for a view; a null view is ignored.
 */
package up;

import android.view.View;

class FeatureWrapper11 extends FeatureWrapper05 {

	public FeatureWrapper11() {
	}

	@Override
	public void setLayerTypeSoftware(View v) {
		if (v != null) {
			v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

}
