/*
 * Stand-in for the Google Mobile Ads banner view (the ads SDK is not served here): a plain
 * placeholder of its AdSize that shows in one colour once a request has loaded, on the main
 * looper.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
	private AdSize size = AdSize.BANNER;
	private String adUnitId;
	private AdRequest request;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize size) {
		this.size = size;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	/**
	 * The SDK throws IllegalStateException without an ad unit id; this stub just stays blank.
	 */
	public void loadAd(final AdRequest request) {
		this.request = request;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (AdView.this.request == request && adUnitId != null && adUnitId.length() > 0)
					setBackgroundColor(0xFF4A7BD0);
			}
		});
	}

	public void destroy() {
		request = null;
		setBackgroundColor(0);
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		float d = getResources().getDisplayMetrics().density;
		int w = size.width > 0 ? (int) (size.width * d) : MeasureSpec.getSize(widthSpec);
		int h = (int) ((size.height > 0 ? size.height : 50) * d);
		setMeasuredDimension(resolveSize(w, widthSpec), resolveSize(h, heightSpec));
	}
}
