/*
 * Stand-in for the MoPub banner view (the SDK is not served here): it keeps its ad unit id and
 * keywords, and a load shows a plain 320x50 dp placeholder, the standard banner this stand-in
 * serves, on the main looper.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * A plain View here; the real MoPubView is a FrameLayout.
 */
public class MoPubView extends View {
	private String adUnitId;
	private String keywords;
	private boolean loading;

	public MoPubView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public String getKeywords() {
		return keywords;
	}

	public void loadAd() {
		loading = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (loading && adUnitId != null && adUnitId.length() > 0)
					setBackgroundColor(0xFFC0392B);
			}
		});
	}

	public void destroy() {
		loading = false;
		setBackgroundColor(0);
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		float d = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (320 * d), widthSpec), resolveSize((int) (50 * d), heightSpec));
	}
}
