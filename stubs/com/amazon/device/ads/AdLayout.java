/*
 * Stand-in for the Amazon ads SDK's banner view (not served here): a plain placeholder of its
 * AdSize that shows in one colour once a load has run on the main looper.
 */
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdLayout extends View implements Ad {
	private final AdSize size;
	private boolean loading;

	public AdLayout(Context context, AdSize size) {
		super(context);
		this.size = size;
	}

	public void loadAd() {
		loading = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (loading)
					setBackgroundColor(0xFFE08A1E);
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
		int h = size.height > 0 ? (int) (size.height * d) : MeasureSpec.getSize(heightSpec);
		setMeasuredDimension(resolveSize(w, widthSpec), resolveSize(h, heightSpec));
	}
}
