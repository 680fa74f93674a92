package up;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Placeholder banner for debug builds and provider 1: one solid block of the AdType's size with
 * the ad id written in it, and no network behind it.
 */
public final class AdLayout_Debug extends AdLayout {

	private TextView						adView;
	private LinearLayout.LayoutParams		params;

	// Banner
	public AdLayout_Debug(String id, int adtype, int position) {
		super(Core.activity);
		if (Config.debug)Debug.v("AdLayout_Debug.createView");
		// Color 0 is transparent, so only the grey text block shows.
		this.setBackgroundColor(0);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

		adPos = position;
		adType = AdType.get(adtype);

		createAdView(id);
		// params comes from createAdView, so it must run first.
		this.addView(adView, params);
	}

	// Floating
	public AdLayout_Debug(String id, int adtype, int x, int y) {
		super(Core.activity);
		if (Config.debug)Debug.v("AdLayout_Debug.createView");
		this.setBackgroundColor(0);
		this.setOrientation(LinearLayout.VERTICAL);

		adType = AdType.get(adtype);

		createAdView(id);
		// x and y are the placeholder's left and top margins; no centring, so they are exact.
		marginLeft = x;
		marginTop = y;
		// params exists only after createAdView, hence the margins are set after it.
		params.setMargins(marginLeft, marginTop, 0, 0);
		this.addView(adView, params);
	}

	/**
	 * The nominal size is the AdType's, in dp; the smart banner's unknown size (-1) fills the
	 * width and takes the text's height.
	 */
	private void createAdView(String id) {
		theoricalWidth = adType.getWidth();
		theoricalHeight = adType.getHeight();
		// Example: 320 x 50 dp at density 1.5 asks for 480 x 75 px. A size of -1 or 0 falls back
		// to MATCH_PARENT for the width and WRAP_CONTENT for the height.
		params = new LinearLayout.LayoutParams(
				theoricalWidth <= 0 ? LinearLayout.LayoutParams.MATCH_PARENT : adType.getWidthInPixels(),
				theoricalHeight <= 0 ? LinearLayout.LayoutParams.WRAP_CONTENT : adType.getHeightInPixels());
		adView = new TextView(getContext());
		adView.setText(id);
		adView.setGravity(Gravity.CENTER);
		adView.setTextColor(Color.WHITE);
		adView.setBackgroundColor(0xFF808080);
	}

}
