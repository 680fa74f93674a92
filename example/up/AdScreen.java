/*
 * The start's look at the banners (what the person at the screen sees): where the ad view of
 * each shown banner lands in the banners' layout, and its size, printed when that changes.
 */
package up;

import android.view.View;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public final class AdScreen {
	private static final Map<AdLayout, String> seen = new IdentityHashMap<AdLayout, String>();

	/** One line for each shown banner that is new on screen or has moved since the last look. */
	public static List<String> changes() {
		List<String> lines = new ArrayList<String>();
		AdLayout hub;
		// Banners are numbered from 0 until AdManager.get returns null.
		for (int i = 0; (hub = AdManager.get(i)) != null; i++) {
			AdLayout ad = ((AdLayout_Hub) hub).getAdLayout();
			if (!hub.isShown() || ad.getChildCount() == 0) continue;
			// The ad view is taken as the layout's last child.
			View view = ad.getChildAt(ad.getChildCount() - 1);
			int[] base = new int[2], at = new int[2];
			Adskit.layout.getLocationInWindow(base);
			view.getLocationInWindow(at);
			// Measured from Adskit.layout, so the window's own offsets drop out.
			String line = "banner " + i + ": ad view at " + (at[0] - base[0]) + "," + (at[1] - base[1]) + ", " + view.getWidth() + "x" + view.getHeight();
			// put returns the previous line; a banner is listed only when its line changed.
			if (!line.equals(seen.put(hub, line))) lines.add(line);
		}
		return lines;
	}
}
