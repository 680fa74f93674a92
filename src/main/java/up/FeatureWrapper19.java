/*
 * Adds sticky immersive full screen, which hides the status and navigation bars and lays content
 * out beneath them.
 */
package up;

import android.view.View;

class FeatureWrapper19 extends FeatureWrapper11 {

	public FeatureWrapper19() {
	}

	@Override
	public void setSystemUiVisibility(final View v) {
		if (v != null) {
			v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			v.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					// When the full-screen flag has been cleared, the same flags are applied again
					// so the bars hide once more; this listener replaces any listener the view
					// had.
					if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
						v.setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
					}
				}
			});
		}
	}
}
