/*
 * Stand-in for the Facebook Audience Network banner view (the SDK is not served here): a plain
 * placeholder of its AdSize; a load shows it and reports loaded (or an error, without a placement
 * id) on the main looper.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View implements Ad {
	private final String placementId;
	private final AdSize size;
	private AdListener listener;
	private boolean loading;

	public AdView(Context context, String placementId, AdSize size) {
		super(context);
		this.placementId = placementId;
		this.size = size;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		loading = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!loading)
					return;
				if (placementId == null || placementId.length() == 0) {
					if (listener != null)
						listener.onError(AdView.this, new AdError("no placement id"));
					return;
				}
				setBackgroundColor(0xFF3B5998);
				if (listener != null)
					listener.onAdLoaded(AdView.this);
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
		int w = size.width > 0 ? (int) (size.width * d) : MeasureSpec.getSize(widthSpec);
		setMeasuredDimension(resolveSize(w, widthSpec), resolveSize((int) (size.height * d), heightSpec));
	}
}
